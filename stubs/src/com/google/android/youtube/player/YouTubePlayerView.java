// Stand-in for the YouTube Android Player API's YouTubePlayerView: an empty View that initializes a RecordingYouTubePlayer.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The listener is answered at once, inside this call, and the key is ignored, while the
        // YouTube Android Player API answers later, after binding the YouTube service.
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        if (result == YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationSuccess(this, new RecordingYouTubePlayer(), false);
        } else {
            listener.onInitializationFailure(this, result);
        }
    }
}
