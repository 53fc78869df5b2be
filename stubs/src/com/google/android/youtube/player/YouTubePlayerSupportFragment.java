// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: an empty Fragment that initializes a RecordingYouTubePlayer once added.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener pendingListener;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    // Like the real fragment, a call made before the fragment is added is answered once it starts.
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        pendingListener = listener;
        if (isAdded())
            initializePending();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingListener != null)
            initializePending();
    }

    private void initializePending() {
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        if (result == YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationSuccess(this, new RecordingYouTubePlayer(), false);
        } else {
            listener.onInitializationFailure(this, result);
        }
    }
}
