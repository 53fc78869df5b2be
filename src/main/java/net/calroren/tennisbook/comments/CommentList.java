/*
 * Holds one comment row's seven values, which are set only in the constructor and read through
 * getters. A fromId of "loadcoms" turns the entry into a loader placeholder in CommentAdapter
 * rather than a comment. CommentAdapter reads the id, author, image, date and text, but not status
 * or token.
 */
package net.calroren.tennisbook.comments;

class CommentList {

    private String fromId;
    private int status;
    private String from;
    private String img;
    private String cdate;
    private String descr;
    private String token;

    CommentList(String fromId, int status, String from, String img, String cdate, String descr, String token) {
        this.fromId = fromId;
        this.status = status;
        this.from = from;
        this.img = img;
        this.cdate = cdate;
        this.descr = descr;
        this.token = token;
    }

    String getFromId() {
        return fromId;
    }

    public int getStatus() {
        return status;
    }

    public String getFrom() {
        return from;
    }

    public String getImg() {
        return img;
    }

    String getCdate() {
        return cdate;
    }

    public String getDescr() {
        return descr;
    }

    public String getToken() {
        return token;
    }
}
