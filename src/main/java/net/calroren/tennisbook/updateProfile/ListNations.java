/*
 * Holds one nation row's id, name and icon as the package-private constructor sets them; the
 * getters only read these three fields back.
 */
package net.calroren.tennisbook.updateProfile;

/**
 * One nation or country row.
 */
class ListNations {

    private String id;
    private String name;
    private String icon;

    ListNations(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
