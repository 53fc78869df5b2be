/*
 * Value holder for one alert, filled once through a package-private constructor so only inbox
 * classes can build it. It has no setters, so its fields stay as given.
 */
package net.calroren.tennisbook.inbox;

/**
 * One inbox alert. time is the formatted timestamp, timestamp the raw value.
 */
class AlertsList {

    private String token;
    private String date;
    private String time;
    private String title;
    private String subtitle;
    private String body;
    /**
     * Kept as a string, not a boolean, exactly as the caller hands it in.
     */
    private String isRead;
    private String type;
    private String clubID;
    private String matchType;
    private long timestamp;

    /**
     * All eleven arguments are positional and the first ten are strings, so swapping two of them
     * still compiles but stores each value under the other's field.
     */
    AlertsList(String token, String date, String time, String title, String subtitle, String body, String isRead, String type, String clubID, String matchType, long timestamp) {
        this.token = token;
        this.date = date;
        this.time = time;
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.isRead = isRead;
        this.type = type;
        this.clubID = clubID;
        this.matchType = matchType;
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public String getClubID() {
        return clubID;
    }

    public String getMatchType() {
        return matchType;
    }
}
