package net.calroren.tennisbook.updateProfile;

/**
 * One court surface from the cached courts response.
 */
public class CourtsList {

    private String id, name, icon;

    public CourtsList(String id, String name, String icon) {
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
}
