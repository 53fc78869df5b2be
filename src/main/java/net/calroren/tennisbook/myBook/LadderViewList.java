/*
 * Value holder for one ladder row, with a getter for each of its six strings and no setters.
 */
package net.calroren.tennisbook.myBook;

/**
 * One ladder standing row. confirmed is "0" or "1".
 */
class LadderViewList {

    /**
     * Kept as text, so sorting rows by position as strings would put "10" before "2"; numeric
     * order needs parsing first.
     */
    private String position;
    private String userId;
    private String name;
    private String name_full;
    private String img;
    private String confirmed;

    LadderViewList(String position, String userId, String name, String name_full, String img, String confirmed) {
        this.position = position;
        this.userId = userId;
        this.name = name;
        this.name_full = name_full;
        this.img = img;
        this.confirmed = confirmed;
    }

    public String getPosition() {
        return position;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getName_full() {
        return name_full;
    }

    public String getImg() {
        return img;
    }

    public String getConfirmed() {
        return confirmed;
    }
}
