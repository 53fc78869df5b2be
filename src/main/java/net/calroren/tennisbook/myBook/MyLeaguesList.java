/*
 * Value holder for one league, built once through a package-private constructor with thirteen
 * positional string arguments. Getters return most of its values, and with no setters each row
 * stays as received.
 */
package net.calroren.tennisbook.myBook;

/**
 * One league row as the server sends it. Every value stays a string.
 */
class MyLeaguesList {

    private String id;
    private String name;
    private String rounds;
    private String status;
    private String labelStatus;
    /**
     * A colour held as text; it must be parsed before a view can use it.
     */
    private String labelStatusColor;
    private String games;
    private String scores;
    private String date;
    /**
     * Kept as text rather than a boolean, so callers compare it as a string.
     */
    private String showMessage;
    private String message;
    private String ownerName;
    private String ownerId;

    /**
     * With thirteen string arguments in a row, passing ownerName and ownerId in the wrong order
     * still compiles.
     */
    MyLeaguesList(String id, String name, String rounds, String status, String labelStatus, String labelStatusColor, String games, String scores, String date, String showMessage, String message, String ownerName, String ownerId) {
        this.id = id;
        this.name = name;
        this.rounds = rounds;
        this.status = status;
        this.labelStatus = labelStatus;
        this.labelStatusColor = labelStatusColor;
        this.games = games;
        this.scores = scores;
        this.date = date;
        this.showMessage = showMessage;
        this.message = message;
        this.ownerName = ownerName;
        this.ownerId = ownerId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRounds() {
        return rounds;
    }

    public String getStatus() {
        return status;
    }

    public String getLabelStatus() {
        return labelStatus;
    }

    public String getLabelStatusColor() {
        return labelStatusColor;
    }

    public String getDate() {
        return date;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
