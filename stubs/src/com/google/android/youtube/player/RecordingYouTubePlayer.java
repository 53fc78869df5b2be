// Stand-in player for the YouTube Android Player API: plays nothing and records the video it was asked to load.
package com.google.android.youtube.player;

public class RecordingYouTubePlayer implements YouTubePlayer {

    private String videoId;
    private YouTubePlayer.OnFullscreenListener fullscreenListener;

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
    }

    // A single video, never a playlist.
    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (fullscreenListener != null)
            fullscreenListener.onFullscreen(fullscreen);
    }

    @Override
    public void addFullscreenControlFlag(int controlFlag) {
    }

    @Override
    public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
        fullscreenListener = listener;
    }
}
