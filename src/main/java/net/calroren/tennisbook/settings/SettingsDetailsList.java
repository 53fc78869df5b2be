/*
 * Data holder for one row of SettingsDetailsAdapter. It carries a type key, an icon resource id, a
 * name, details text, a description and four Boolean flags that choose what the row shows. The
 * adapter reads hasDetails directly as a field and everything else through getters. The flags are
 * boxed Booleans that the adapter tests in if statements, so a null flag throws
 * NullPointerException when the row is bound.
 */
package net.calroren.tennisbook.settings;

class SettingsDetailsList {

    /**
     * Package-visible because the adapter reads this field directly rather than calling
     * getHasDetails.
     */
    Boolean hasDetails;
    /**
     * The adapter compares this with "tutorialSettings" by calling equals on it, so it must be
     * non-null.
     */
    private String type;
    /**
     * A drawable resource id passed to setImageResource.
     */
    private int img;
    private String name;
    private String details;
    private String descr;
    private Boolean hasCheckBox;
    private Boolean isEnabled;
    private Boolean lineVisible;

    /**
     * The four Boolean flags come last, in the order hasDetails, hasCheckBox, isEnabled,
     * lineVisible; swapping them changes what the row shows without any compile error.
     */
    SettingsDetailsList(String type, int img, String name, String details, String descr, Boolean hasDetails, Boolean hasCheckBox, Boolean isEnabled, Boolean lineVisible) {
        this.type = type;
        this.img = img;
        this.name = name;
        this.details = details;
        this.descr = descr;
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

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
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

    /**
     * The checkbox's checked state when the row is bound.
     */
    public Boolean getEnabled() {
        return isEnabled;
    }

    public void setEnabled(Boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Controls whether the adapter shows the divider line under the row.
     */
    Boolean getLineVisible() {
        return lineVisible;
    }

    public void setLineVisible(Boolean lineVisible) {
        this.lineVisible = lineVisible;
    }
}
