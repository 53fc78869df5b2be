/*
 * Holds one search result: the video id, thumbnail URL, title, channel name and description. They
 * are set once in the constructor and read by the adapter and fragment.
 */
package net.calroren.tennisbook.addVideos;

class SearchVideosList {
    private String videoId;
    private String img;
    private String title;
    private String channel;
    private String decsr;

    /**
     * Argument order is id, image URL, title, channel, description.
     */
    SearchVideosList(String videoId, String img, String title, String channel, String decsr) {
        this.videoId = videoId;
        this.img = img;
        this.title = title;
        this.channel = channel;
        this.decsr = decsr;
    }

    String getVideoId() {
        return videoId;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    String getChannel() {
        return channel;
    }

    String getDecsr() {
        return decsr;
    }
}
