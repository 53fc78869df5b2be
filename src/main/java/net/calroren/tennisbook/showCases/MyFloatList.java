package net.calroren.tennisbook.showCases;

/**
 * One entry of the floating tutorial menu. type identifies the tutorial and img is a drawable
 * resource id.
 */
public class MyFloatList {

    private String type, title;
    private int img;

    public MyFloatList(String type, String title, int img) {
        this.type = type;
        this.title = title;
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }
}
