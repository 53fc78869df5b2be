/*
 * Value holder for one invite row, built once through a package-private constructor. It has no
 * setters, and each stored value is a string read back by its own getter.
 */
package net.calroren.tennisbook.invite;

/**
 * One player that can be invited. A row with id "loadinvite" is the loading placeholder.
 */
class InviteList {

    /**
     * Callers test this against the placeholder id, so a real player id must differ from that
     * marker.
     */
    private String id;
    private String img;
    private String name;
    private String hand;
    private String level;
    private String distance;
    /**
     * Kept as text, so ordering ages by string comparison puts "9" after "10".
     */
    private String age;
    private String nationId;
    /**
     * Also kept as text, in whatever form the caller passed it.
     */
    private String lastOnline;
    private String genderId;

    InviteList(String id, String img, String name, String hand, String level, String distance, String extra1, String extra2, String age, String nationId, String lastOnline, String genderId) {
        this.id = id;
        this.img = img;
        this.name = name;
        this.hand = hand;
        this.level = level;
        this.distance = distance;
        this.age = age;
        this.nationId = nationId;
        this.lastOnline = lastOnline;
        this.genderId = genderId;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getHand() {
        return hand;
    }

    public String getLevel() {
        return level;
    }

    public String getDistance() {
        return distance;
    }

    public String getAge() {
        return age;
    }

    public String getNationId() {
        return nationId;
    }

    public String getLastOnline() {
        return lastOnline;
    }

    public String getGenderId() {
        return genderId;
    }
}
