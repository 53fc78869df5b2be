/*
 * Value holder for one message, built once through a package-private constructor and not changed
 * afterwards, since it has no setter. Callers read the sender id and image, the time, the body and
 * the section date through getters.
 */
package net.calroren.tennisbook.inbox;

/**
 * One message of a conversation. showDate is the date text of the section the message belongs to.
 */
class MessageReplyList {

    private String id;
    private String fromUserId;
    private String fromName;
    private String fromUserImg;
    private String toUserId;
    private String toImg;
    private String toName;
    private String date;
    private String time;
    private String body;
    private String isRead;
    private long timestamp;
    private String showDate;

    /**
     * Of the thirteen positional arguments only timestamp is a long, and showDate comes after it,
     * so the section date text is the last argument rather than sitting next to date and time.
     */
    MessageReplyList(String id, String fromUserId, String fromName, String fromUserImg, String toUserId, String toImg, String toName, String date, String time, String body, String isRead, long timestamp, String showDate) {
        this.id = id;
        this.fromUserId = fromUserId;
        this.fromName = fromName;
        this.fromUserImg = fromUserImg;
        this.toUserId = toUserId;
        this.toImg = toImg;
        this.toName = toName;
        this.date = date;
        this.time = time;
        this.body = body;
        this.isRead = isRead;
        this.timestamp = timestamp;
        this.showDate = showDate;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getFromUserImg() {
        return fromUserImg;
    }

    public String getTime() {
        return time;
    }

    public String getBody() {
        return body;
    }

    public String getShowDate() {
        return showDate;
    }
}
