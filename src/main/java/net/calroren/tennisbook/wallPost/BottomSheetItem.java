package net.calroren.tennisbook.wallPost;

/**
 * One action row of a bottom sheet. id names the action for the click handler, and icon is a
 * drawable resource id (0 for none).
 */
public class BottomSheetItem {

    private String id, title, descr;
    private int icon;

    public BottomSheetItem(String id, String title, String descr, int icon) {
        this.id = id;
        this.title = title;
        this.descr = descr;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescr() {
        return descr;
    }

    public int getIcon() {
        return icon;
    }
}
