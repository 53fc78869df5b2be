/*
 * Holds one league game as the string values read from the games JSON in
 * LeagueProgramFragment.getProgram. LeagueProgramAdapter displays it, and the fragment's click
 * handlers read its match id and confirmed flag. Every value, including the scores, the round and
 * the confirmed flag, is kept as a string exactly as received.
 */
package net.calroren.tennisbook.myBook;

class LeagueProgramList{

    private String matchId;
    private String user1;
    private String user2;
    private String user1Id;
    private String user2Id;
    private String round;
    private String sc1;
    private String sc2;
    private String matchType;
    private String walkoverStatus;
    private String walkoverId;

    /**
     * Visible within the package as well as through getConfirmed; the fragment compares it with
     * "1" and "0" to choose between opening the match details and scheduling a date.
     */
    String confirmed;

    /**
     * The argument order must match the call in getProgram, which passes match_type into comp
     * (stored as matchType), followed by walkover and walkover_player_id.
     */
    LeagueProgramList(String matchId, String user1, String user2, String user1Id, String user2Id, String round, String sc1, String sc2, String confirmed, String comp, String walkoverStatus, String walkoverId) {
        this.matchId = matchId;
        this.user1 = user1;
        this.user2 = user2;
        this.user1Id = user1Id;
        this.user2Id = user2Id;
        this.round = round;
        this.sc1 = sc1;
        this.sc2 = sc2;
        this.confirmed = confirmed;
        this.matchType = comp;
        this.walkoverStatus = walkoverStatus;
        this.walkoverId = walkoverId;
    }

    String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    String getUser1() {
        return user1;
    }

    public void setUser1(String user1) {
        this.user1 = user1;
    }

    String getUser2() {
        return user2;
    }

    public void setUser2(String user2) {
        this.user2 = user2;
    }

    String getUser1Id() {
        return user1Id;
    }

    public void setUser1Id(String user1Id) {
        this.user1Id = user1Id;
    }

    String getUser2Id() {
        return user2Id;
    }

    public void setUser2Id(String user2Id) {
        this.user2Id = user2Id;
    }

    /**
     * Used as the header title for the first game of each block of rows.
     */
    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    String getSc1() {
        return sc1;
    }

    public void setSc1(String sc1) {
        this.sc1 = sc1;
    }

    String getSc2() {
        return sc2;
    }

    public void setSc2(String sc2) {
        this.sc2 = sc2;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    String getWalkoverStatus() {
        return walkoverStatus;
    }

    public void setWalkoverStatus(String walkoverStatus) {
        this.walkoverStatus = walkoverStatus;
    }

    String getWalkoverId() {
        return walkoverId;
    }

    public void setWalkoverId(String walkoverId) {
        this.walkoverId = walkoverId;
    }
}
