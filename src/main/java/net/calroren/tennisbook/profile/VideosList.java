package net.calroren.tennisbook.profile;

/**
 * One video row. url holds the YouTube video id, and isMain is "1" for the main video. The id
 * "loading" marks the loading row.
 */
public class VideosList {

    private String id;
    private String url;
    private String videoTitle;
    private String isMain;

    public VideosList(String id, String url, String videoTitle, String isMain) {
        this.id = id;
        this.url = url;
        this.videoTitle = videoTitle;
        this.isMain = isMain;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getIsMain() {
        return isMain;
    }
}
