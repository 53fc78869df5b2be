/*
 * Value holder for one article, with four strings set once by a package-private constructor and
 * read back through getters.
 */
package net.calroren.tennisbook.news;

/**
 * One RSS article.
 */
class NewsRssList {

    private String title;
    private String link;
    private String description;
    /**
     * Date stays text as received, so sorting by it compares strings, not times.
     */
    private String date;

    NewsRssList(String title, String link, String description, String date) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
