/*
 * Value holder for one club result, filled once by a package-private constructor and read back
 * through a getter for each of its ten fields. It has no setters, so nothing changes it
 * afterwards.
 */
package net.calroren.tennisbook.invite;

/**
 * One club returned for an invite. Every value stays a string; price is the court price per hour.
 */
class FindClubList {

    private String id;
    private String title;
    private String street;
    /**
     * Kept as text as received, so any unit or rounding comes with the value rather than from this
     * class.
     */
    private String distance;
    private String price;
    private String img;
    private String geox;
    private String geoy;
    private String ownerId;
    private String timeToResponse;

    /**
     * Takes ten positional string arguments, so swapping distance and price, for example, compiles
     * without error and stores each under the other's field.
     */
    FindClubList(String id, String title, String street, String distance, String price, String img, String geox, String geoy, String ownerId, String timeToResponse) {
        this.id = id;
        this.title = title;
        this.street = street;
        this.distance = distance;
        this.price = price;
        this.img = img;
        this.geox = geox;
        this.geoy = geoy;
        this.ownerId = ownerId;
        this.timeToResponse = timeToResponse;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStreet() {
        return street;
    }

    public String getDistance() {
        return distance;
    }

    public String getPrice() {
        return price;
    }

    public String getImg() {
        return img;
    }

    public String getGeox() {
        return geox;
    }

    public String getGeoy() {
        return geoy;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getTimeToResponse() {
        return timeToResponse;
    }
}
