/*
 * Public value holder for one search result. Unlike its other values, the follow state can change
 * after construction through setIfollow.
 */
package net.calroren.tennisbook.newMatch;

/**
 * One player search result. The ids "noResults" and "loadplayers" mark the empty-result row and
 * the loading row.
 */
public class SearchPlayersList {

    /**
     * Two string fields declared on one line; the id is what callers check against the marker ids.
     */
    private String id, name;
    private String firstname;
    private String lastname;
    private String searchKey;
    private String img;
    private String nation_id;
    /**
     * Unlike the string fields, a number, read and written as an int.
     */
    private int ifollow;
    private int isClub;

    public SearchPlayersList(String id, String name, String firstname, String lastname, String searchKey, String img, String nation_id, int ifollow, int isClub) {
        this.id = id;
        this.name = name;
        this.firstname = firstname;
        this.lastname = lastname;
        this.searchKey = searchKey;
        this.img = img;
        this.nation_id = nation_id;
        this.ifollow = ifollow;
        this.isClub = isClub;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getImg() {
        return img;
    }

    public String getNation_id() {
        return nation_id;
    }

    public int getIfollow() {
        return ifollow;
    }

    /**
     * Updates this row only; any other object for the same player keeps its old value.
     */
    public void setIfollow(int ifollow) {
        this.ifollow = ifollow;
    }
}
