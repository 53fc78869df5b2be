/*
 * Value holder for one status step, with four strings set by a package-private constructor and
 * read back through getters; it has no setters.
 */
package net.calroren.tennisbook.myStatus;

/**
 * One profile status step. status is "1" when done, "0" when not.
 */
class MyStatusList {

    private String title;
    private String descr;
    /**
     * Kept as text, not a boolean, so callers test it by string equality.
     */
    private String status;
    private String type;

    MyStatusList(String title, String descr, String status, String type) {
        this.title = title;
        this.descr = descr;
        this.status = status;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
