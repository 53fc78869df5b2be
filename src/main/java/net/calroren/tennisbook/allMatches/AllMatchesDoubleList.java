/*
 * Holds one doubles match as plain fields filled once through the constructor, for
 * AllMatchesDoubleAdapter to read. It carries match metadata, two score strings and four players.
 * Each player has a short name, full name, image string and nation. Six fields can be changed
 * later through setters; the rest are fixed after construction.
 */
package net.calroren.tennisbook.allMatches;

class AllMatchesDoubleList {

    /**
     * The Integer fields are boxed and may hold null. Unboxing getMatchID, getConfirmed or
     * getCanEdit into an int throws on null.
     */
    private Integer matchID;
    private String matchDate;
    /**
     * Stored as text; the adapter compares it with "1" to "4" using equals, so null here makes its
     * bind throw.
     */
    private String courtId;
    private Integer confirmed;
    /**
     * The adapter compares this case-sensitively with "Day" and "Night", which choose the
     * background and text colours.
     */
    private String timeOfDay;
    private String declineId;
    private String declineReason;
    private String matchType;
    private String matchTitle;
    private Integer canEdit;
    private String declined;
    private String status;
    /**
     * Kept as strings and shown verbatim in the score labels, with no parsing.
     */
    private String score1;
    private String score2;
    /**
     * Every player uses the same four-field pattern. The short name fills the row label, and the
     * image string goes to Picasso. The full name and nation are not read by the adapter.
     */
    private String player1_small;
    private String player1_full;
    private String player1Img;
    private String player1Nation;
    private String player2_small;
    private String player2_full;
    private String player2Img;
    private String player2Nation;
    private String player3_small;
    private String player3_full;
    private String player3Img;
    private String player3Nation;
    private String player4_small;
    private String player4_full;
    private String player4Img;
    private String player4Nation;
    private String details;
    private String matchCreatorId;

    /**
     * Arguments are assigned positionally in field order, with no validation or copying; nulls are
     * stored as given. Most neighbouring parameters are Strings, so swapping two at a call site
     * still compiles and silently mislabels the data.
     */
    AllMatchesDoubleList(Integer matchID, String matchDate, String courtId, Integer confirmed, String timeOfDay, String declineId, String declineReason, String matchType, String matchTitle, Integer canEdit, String declined, String status, String score1, String score2, String player1_small, String player1_full, String player1Img, String player1Nation, String player2_small, String player2_full, String player2Img, String player2Nation, String player3_small, String player3_full, String player3Img, String player3Nation, String player4_small, String player4_full, String player4Img, String player4Nation, String details, String matchCreatorId) {
        this.matchID = matchID;
        this.matchDate = matchDate;
        this.courtId = courtId;
        this.confirmed = confirmed;
        this.timeOfDay = timeOfDay;
        this.declineId = declineId;
        this.declineReason = declineReason;
        this.matchType = matchType;
        this.matchTitle = matchTitle;
        this.canEdit = canEdit;
        this.declined = declined;
        this.status = status;
        this.score1 = score1;
        this.score2 = score2;
        this.player1_small = player1_small;
        this.player1_full = player1_full;
        this.player1Img = player1Img;
        this.player1Nation = player1Nation;
        this.player2_small = player2_small;
        this.player2_full = player2_full;
        this.player2Img = player2Img;
        this.player2Nation = player2Nation;
        this.player3_small = player3_small;
        this.player3_full = player3_full;
        this.player3Img = player3Img;
        this.player3Nation = player3Nation;
        this.player4_small = player4_small;
        this.player4_full = player4_full;
        this.player4Img = player4Img;
        this.player4Nation = player4Nation;
        this.details = details;
        this.matchCreatorId = matchCreatorId;
    }

    Integer getMatchID() {
        return matchID;
    }

    String getMatchDate() {
        return matchDate;
    }

    String getCourtId() {
        return courtId;
    }

    public Integer getConfirmed() {
        return confirmed;
    }

    /**
     * Only confirmed, matchType, status, score1, score2 and details have setters. These values can
     * change after construction, for example after a score is entered.
     */
    public void setConfirmed(Integer confirmed) {
        this.confirmed = confirmed;
    }

    String getTimeOfDay() {
        return timeOfDay;
    }

    String getDeclineId() {
        return declineId;
    }

    String getDeclineReason() {
        return declineReason;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getMatchTitle() {
        return matchTitle;
    }

    Integer getCanEdit() {
        return canEdit;
    }

    public String getDeclined() {
        return declined;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScore1() {
        return score1;
    }

    public void setScore1(String score1) {
        this.score1 = score1;
    }

    public String getScore2() {
        return score2;
    }

    public void setScore2(String score2) {
        this.score2 = score2;
    }

    String getPlayer1_small() {
        return player1_small;
    }

    public String getPlayer1_full() {
        return player1_full;
    }

    String getPlayer1Img() {
        return player1Img;
    }

    String getPlayer1Nation() {
        return player1Nation;
    }

    String getPlayer2_small() {
        return player2_small;
    }

    public String getPlayer2_full() {
        return player2_full;
    }

    String getPlayer2Img() {
        return player2Img;
    }

    String getPlayer2Nation() {
        return player2Nation;
    }

    String getPlayer3_small() {
        return player3_small;
    }

    public String getPlayer3_full() {
        return player3_full;
    }

    String getPlayer3Img() {
        return player3Img;
    }

    String getPlayer3Nation() {
        return player3Nation;
    }

    String getPlayer4_small() {
        return player4_small;
    }

    public String getPlayer4_full() {
        return player4_full;
    }

    String getPlayer4Img() {
        return player4Img;
    }

    String getPlayer4Nation() {
        return player4Nation;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    String getMatchCreatorId() {
        return matchCreatorId;
    }
}
