/*
 * Holds one tutorial row for display, built by a single package-private constructor call and read
 * back through plain getters.
 */
package net.calroren.tennisbook.settings;

/**
 * One tutorial settings row. icon is a drawable resource id.
 */
class TutorialsList {

    private String type;
    private String name;
    private int icon;
    private String descr;
    private boolean enabled;
    private boolean lineVisible;

    TutorialsList(String type, String name, int icon, String descr, boolean enabled, boolean lineVisible) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.descr = descr;
        this.enabled = enabled;
        this.lineVisible = lineVisible;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getDescr() {
        return descr;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getLineVisible() {
        return lineVisible;
    }

    /**
     * enabled is the only field that changes after construction; the other five keep the values
     * the constructor gave them.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
