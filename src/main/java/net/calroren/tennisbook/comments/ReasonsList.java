package net.calroren.tennisbook.comments;

/**
 * One selectable reason, for a report or a decline.
 */
public class ReasonsList {

    private String id, title;

    public ReasonsList(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
