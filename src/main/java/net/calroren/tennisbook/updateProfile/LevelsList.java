package net.calroren.tennisbook.updateProfile;

/**
 * One playing level from the cached levels response.
 */
public class LevelsList {

    private String id, title;

    public LevelsList(String id, String title) {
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
