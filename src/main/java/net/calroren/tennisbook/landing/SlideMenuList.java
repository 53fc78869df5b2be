package net.calroren.tennisbook.landing;

/**
 * One slide menu row. type decides the action and the row layout ("split" rows are section titles).
 */
class SlideMenuList {

    private String id;
    private String title;
    private String header;
    private String img;
    private String type;

    SlideMenuList(String id, String title, String header, String img, String type, String extra) {
        this.id = id;
        this.title = title;
        this.header = header;
        this.img = img;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }

    public String getHeader() {
        return header;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
