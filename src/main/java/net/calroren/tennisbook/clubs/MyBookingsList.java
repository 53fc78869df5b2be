/*
 * Holds one booking as seven strings fixed at construction: the player's id, name, image path and
 * status, plus the date and the start and end hours, each exposed through a getter.
 */
package net.calroren.tennisbook.clubs;

class MyBookingsList {

    private String playerId;
    private String playerName;
    private String playerImg;
    private String playerStatus;
    private String date;
    private String hourFrom;
    private String hourTo;

    /**
     * Arguments come in field order and are stored as given, with no parsing, trimming or null
     * checks.
     */
    MyBookingsList(String pPlId, String pName, String pImg, String pStatus, String pDate,
                   String pFrom, String pTo) {
        this.playerId = pPlId;
        this.playerName = pName;
        this.playerImg = pImg;
        this.playerStatus = pStatus;
        this.date = pDate;
        this.hourFrom = pFrom;
        this.hourTo = pTo;
    }

    String getPlayerId() { return playerId;}

    String getPlayerName() {
        return playerName;
    }

    String getPlayerImg() {return playerImg;}

    String getPlayerStatus() {
        return playerStatus;
    }

    public String getDate() {
        return date;
    }

    String getHourFrom() {
        return hourFrom;
    }

    String getHourTo() {
        return hourTo;
    }
}
