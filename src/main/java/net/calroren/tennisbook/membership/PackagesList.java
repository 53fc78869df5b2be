/*
 * Value holder for one membership package, built once through a package-private constructor.
 * Getters read back the id, both images, the price and the buy button's text and colour, and no
 * setter exists.
 */
package net.calroren.tennisbook.membership;

/**
 * One membership package as the server sends it. Every value stays a string.
 */
class PackagesList {

    private String id;
    private String type;
    private String title;
    private String descr;
    private String img;
    private String fullImg;
    /**
     * Price stays text, so any arithmetic needs the caller to parse it first.
     */
    private String price;
    private String byBtnText;
    /**
     * Colour also stays text, to be parsed by whoever applies it.
     */
    private String buyBtnColor;
    private String userType;
    private boolean isSelected;

    PackagesList(String id, String type, String title, String descr, String img, String fullImg, String price, String byBtnText, String buyBtnColor, String userType, boolean isSelected) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.descr = descr;
        this.img = img;
        this.fullImg = fullImg;
        this.price = price;
        this.byBtnText = byBtnText;
        this.buyBtnColor = buyBtnColor;
        this.userType = userType;
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getFullImg() {
        return fullImg;
    }

    public String getPrice() {
        return price;
    }

    public String getBuyBtnColor() {
        return buyBtnColor;
    }

    public String getByBtnText() {
        return byBtnText;
    }
}
