/*
 * Holds one confirmed league match as LeagueResultsFragment.getResults parses it. Its fields are
 * the match id, both players' names and ids, the round, both scores, the confirmed flag and the
 * walkover fields, all kept as the raw strings from the games JSON. In the fragment, getRound
 * groups rows under round headers and getMatchId picks the match whose details are requested on a
 * tap.
 */
package net.calroren.tennisbook.myBook;

class LeagueResultsList {
    /**
     * Package-visible, unlike the other fields; getResults only builds rows where this is "1".
     */
    String confirmed;

    private String matchId;
    private String user1;
    private String user2;
    private String user1Id;
    private String user2Id;
    private String round;
    private String score1;
    private String score2;
    /**
     * walkoverStatus and walkoverId hold the walkover and walkover_player_id JSON fields.
     */
    private String walkoverStatus;
    private String walkoverId;

    /**
     * The arguments must follow the order in which getResults passes the JSON fields; all eleven
     * are Strings, so swapping two of them still compiles.
     */
    LeagueResultsList(String matchId, String user1, String user2, String user1Id,
                      String user2Id, String round, String score1, String score2, String confirmed, String walkoverStatus,
                      String walkoverId) {
        this.matchId = matchId;
        this.user1 = user1;
        this.user2 = user2;
        this.user1Id = user1Id;
        this.user2Id = user2Id;
        this.round = round;
        this.score1 = score1;
        this.score2 = score2;
        this.confirmed = confirmed;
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

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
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

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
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
