/*
 * Row of the club picker; unlike its other values, the selection flag can change after
 * construction.
 */
package net.calroren.tennisbook.invite;

/**
 * One club the match can be booked at. isSelected marks the club currently picked.
 */
class BookClubsList {

    private String id;
    private String name;
    private String img;
    /**
     * Coordinates stay text, so callers parse them before doing any arithmetic.
     */
    private String geox;
    private String geoy;
    private String timeToResponse;
    /**
     * Package-private, so classes in this package may set it directly as well as through
     * setSelected.
     */
    boolean isSelected;

    BookClubsList(String id, String name, String img, String geox, String geoy, String timeToResponse, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.geox = geox;
        this.geoy = geoy;
        this.timeToResponse = timeToResponse;
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public String getTimeToResponse() {
        return timeToResponse;
    }

    public boolean getSelected() {
        return isSelected;
    }

    /**
     * Changes only this row; clearing the flag on a previously picked club is left to the caller.
     */
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
