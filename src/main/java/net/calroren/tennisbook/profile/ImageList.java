package net.calroren.tennisbook.profile;

/**
 * One gallery image. The id "loading" marks the loading row, and a url_thumb of "defaultMan" or
 * "defaultWoman" stands for the built-in placeholder picture.
 */
public class ImageList {

    private String id;
    private String url;
    private String url_thumb;
    private String ismain;

    public ImageList(String id, String url, String url_thumb, String ismain) {
        this.id = id;
        this.url = url;
        this.url_thumb = url_thumb;
        this.ismain = ismain;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_thumb() {
        return url_thumb;
    }
}
