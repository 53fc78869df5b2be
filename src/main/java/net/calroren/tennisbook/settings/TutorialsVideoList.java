/*
 * Holds one tutorial video: the package-private constructor stores title, url and img, and the
 * three getters return them unchanged, with nothing setting a field afterwards.
 */
package net.calroren.tennisbook.settings;

/**
 * One tutorial video. img is the thumbnail URL.
 */
class TutorialsVideoList {

    private String title;
    private String url;
    private String img;

    TutorialsVideoList(String title, String url, String img) {
        this.title = title;
        this.url = url;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
