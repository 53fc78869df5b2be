// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil: the service counts as present when the YouTube app is.
package com.google.android.youtube.player;

import android.content.Context;

public class YouTubeApiServiceUtil {

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeIntents.isYouTubeInstalled(context)
                ? YouTubeInitializationResult.SUCCESS
                : YouTubeInitializationResult.SERVICE_MISSING;
    }
}
