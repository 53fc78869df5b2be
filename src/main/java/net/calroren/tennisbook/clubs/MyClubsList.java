/*
 * Holds one club row parsed from the clubs response, with every value kept as the raw string from
 * the JSON. MyClubsFragment fills it in the response handler and reads id, title and ownerId when
 * a row is tapped.
 */
package net.calroren.tennisbook.clubs;

class MyClubsList {

    String id, title, img, members;
    private String courts, usersScore, score;
    private String ownerId;

    /**
     * The argument order follows the response keys: usersScore is taken from "user_voted" and
     * score from "average".
     */
    MyClubsList(String id, String ownerId, String title, String img, String members, String courts, String usersScore, String score) {
        this.id = id;
        this.ownerId = ownerId;
        this.title = title;
        this.img = img;
        this.members = members;
        this.courts = courts;
        this.usersScore = usersScore;
        this.score = score;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getCourts() {
        return courts;
    }

    public void setCourts(String courts) {
        this.courts = courts;
    }

    /**
     * Returns the value taken from "user_voted"; this getter is package-private, unlike the
     * others.
     */
    String getUsersScore() {
        return usersScore;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
