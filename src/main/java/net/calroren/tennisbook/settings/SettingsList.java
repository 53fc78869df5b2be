/*
 * Holds the data for one settings row: a type key used for routing, an icon resource id, a label,
 * detail text and four boolean flags, each with a getter and setter.
 */
package net.calroren.tennisbook.settings;

class SettingsList {
    private String type;
    private String name;
    private String details;
    /**
     * The flags are boxed Booleans, so they can hold null.
     */
    private Boolean lineVisible;
    private Boolean hasCheckBox;
    /**
     * Unlike the other fields, hasDetails has package access, so code in this package can read it
     * without the getter.
     */
    Boolean hasDetails;
    private Boolean isEnabled;
    private int img;

    /**
     * The argument order differs from the field order: img comes second, and the flags follow as
     * hasDetails, hasCheckBox, isEnabled, lineVisible; swapping two Boolean arguments still
     * compiles, so callers must keep this order.
     */
    SettingsList(String type, int img, String name, String details,
                 Boolean hasDetails, Boolean hasCheckBox, Boolean isEnabled,  Boolean lineVisible) {

        this.type = type;
        this.img = img;
        this.name = name;
        this.details = details;
        this.hasDetails = hasDetails;
        this.hasCheckBox = hasCheckBox;
        this.isEnabled = isEnabled;
        this.lineVisible = lineVisible;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Boolean getHasDetails() {
        return hasDetails;
    }

    public void setHasDetails(Boolean hasDetails) {
        this.hasDetails = hasDetails;
    }

    Boolean getHasCheckBox() {
        return hasCheckBox;
    }

    public void setHasCheckBox(Boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public Boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    Boolean getLineVisible() {
        return lineVisible;
    }

    public void setLineVisible(Boolean lineVisible) {
        this.lineVisible = lineVisible;
    }
}
