/*
 * Plays one YouTube video, whose id or URL arrives in the launching intent's "VidUrl" extra,
 * inside a YouTubePlayerView. onCreate reads the system auto-rotate setting and the API key from
 * shared preferences, then starts player initialization with this activity as the callback. On
 * success the player is kept in YPlayer, the video is loaded and fullscreen flags are set. On
 * failure a recovery dialog or a status message is shown, and a finished recovery dialog leads
 * back to a retry through onActivityResult. Orientation changes toggle fullscreen on the stored
 * player.
 */
package net.calroren.tennisbook.addVideos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {

    private static final String TAG = "youtubeActivity";
    /**
     * Sensor-based portrait lets the device flip between normal and upside-down portrait; API
     * levels below 9 lack the sensor constants, so plain portrait is used there, and the landscape
     * constant below follows the same rule.
     */
    @SuppressLint("InlinedApi")
    private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < 9
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    @SuppressLint("InlinedApi")
    private static final int LANDSCAPE_ORIENTATION = Build.VERSION.SDK_INT < 9
            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    /**
     * Passed to the recovery dialog so onActivityResult can tell that a result came back from that
     * dialog.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Read once in onCreate and used only to choose the fullscreen flags after initialization.
     */
    private boolean mAutoRotation = false;
    /**
     * Null until onInitializationSuccess runs, which is why onConfigurationChanged checks it
     * first.
     */
    private YouTubePlayer YPlayer;
    private String YoutubeDeveloperKey;
    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        // Order matters: prefs must be assigned before getApiKey reads it, and the key must be
        // read before setYoutubeViewPlayer passes it to initialize. An exception is reported
        // rather than crashing, leaving the player uninitialized.
        try {
            getScreenRotation();
            prefs = getSharedPreferences("my_preferences", 0);
            getApiKey();
            setYoutubeViewPlayer();
            Analytics.sendScreen("VIDEO PLAY");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.d("YoutubeActivityError", "onCreate() returned: " + e);
            Analytics.sendCrashReport(e);
        }
    }

    private void setYoutubeViewPlayer() {
        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(YoutubeDeveloperKey, this);
    }

    private void getApiKey() {
        YoutubeDeveloperKey = prefs.getString("tennis_book.videos_api_key", "");
    }

    /**
     * The setting is 1 when auto-rotate is on; a missing setting defaults to 0, so it counts as
     * off.
     */
    private void getScreenRotation() {
        mAutoRotation = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        try {
            YPlayer = player;

            YPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);

            // When wasRestored is true the player brought back its own state, so loading again
            // would restart the video.
            if (!wasRestored) {
                YPlayer.loadVideo(getIntent().getStringExtra("VidUrl"));
            }
            // Flags added here combine with the one added above, so the player keeps
            // always-fullscreen-in-landscape in either branch.
            if (mAutoRotation) {
                YPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE
                        | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
                        | YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT |
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
            } else {
                YPlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI |
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION |
                        YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onInitializationSuccess: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        try {
            // Landscape forces fullscreen and portrait leaves it; any other orientation value
            // changes nothing. The null check covers a rotation before initialization succeeds or
            // after it fails.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && YPlayer != null) {
                YPlayer.setFullscreen(true);
            }
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT && YPlayer != null) {
                YPlayer.setFullscreen(false);
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onConfigurationChanged: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // A user-recoverable error opens the library's dialog, whose outcome returns through
        // onActivityResult with RECOVERY_DIALOG_REQUEST; other errors only show a status message
        // with the reason text.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            MyMessage.showStatusMessages(String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString()), MyMessage.MSG_LENGTH, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retries whatever the resultCode is, reusing the key read in onCreate.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            //Retry initialization if user performed a recovery action
            try {
                getYouTubePlayerProvider().initialize(YoutubeDeveloperKey, this);
            } catch (Exception e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "onActivityResult: ", e);
                Analytics.sendCrashReport(e);
            }
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        try {
            // Fullscreen locks the activity to landscape and leaving it locks to portrait, using
            // the API-level-dependent constants above.
            if (isFullscreen) {
                setRequestedOrientation(LANDSCAPE_ORIENTATION);
            } else {
                setRequestedOrientation(PORTRAIT_ORIENTATION);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onFullscreen: ", e);
            Analytics.sendCrashReport(e);
        }

    }

}
