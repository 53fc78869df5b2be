/*
 * Holds one match result as strings, set together through the constructor, with a getter and
 * setter for each field. TourResultsAdapter reads the names, ids, scores and walkover fields. The
 * scores stay as text and are parsed only at display time.
 */
package net.calroren.tennisbook.myBook;

class TourResultsList {
    /**
     * id and confirmed are package-visible, so code in this package can read them without the
     * getters.
     */
    String id;
    
    private String game;
    
    private String user1_id;
    
    private String user1_name;
    
    private String user2_id;
    
    private String user2_name;
    
    /**
     * Expected to hold integer text; the adapter bolds a winner only when both scores parse.
     */
    private String score1;
    
    private String score2;
    
    String confirmed;
    
    private String gametoupd;
    
    private String round;
    
    private String roundCaption;
    
    /**
     * The adapter treats exactly "1" as a walkover, and it must not be null when the row is bound.
     */
    private String walkOver;
    
    /**
     * Compared by equals against user1_id and user2_id to pick the walkover winner.
     */
    private String walkOverId;
    
    /**
     * Every parameter is a String, so the compiler cannot catch arguments passed in the wrong
     * order; the order must match this signature.
     */
    TourResultsList(String id, String game, String user1_id, String
            user1_name, String user2_id, String user2_name, String score1, String score2, String confirmed, String gametoupd,
                    String round, String roundCaption,
                    String walkOver, String walkOverId) {
        this.id = id;
        this.game = game;
        this.user1_id = user1_id;
        this.user1_name = user1_name;
        this.user2_id = user2_id;
        this.user2_name = user2_name;
        this.score1 = score1;
        this.score2 = score2;
        this.confirmed = confirmed;
        this.gametoupd = gametoupd;
        this.round = round;
        this.roundCaption = roundCaption;
        this.walkOver = walkOver;
        this.walkOverId = walkOverId;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getGame() {
        return game;
    }
    
    public void setGame(String game) {
        this.game = game;
    }
    
    String getUser1_id() {
        return user1_id;
    }
    
    public void setUser1_id(String user1_id) {
        this.user1_id = user1_id;
    }
    
    String getUser1_name() {
        return user1_name;
    }
    
    public void setUser1_name(String user1_name) {
        this.user1_name = user1_name;
    }
    
    String getUser2_id() {
        return user2_id;
    }
    
    public void setUser2_id(String user2_id) {
        this.user2_id = user2_id;
    }
    
    String getUser2_name() {
        return user2_name;
    }
    
    public void setUser2_name(String user2_name) {
        this.user2_name = user2_name;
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
    
    public String getGametoupd() {
        return gametoupd;
    }
    
    public void setGametoupd(String gametoupd) {
        this.gametoupd = gametoupd;
    }
    
    public String getRound() {
        return round;
    }
    
    public void setRound(String round) {
        this.round = round;
    }
    
    String getRoundCaption() {
        return roundCaption;
    }
    
    public void setRoundCaption(String roundCaption) {
        this.roundCaption = roundCaption;
    }
    
    String getWalkOver() {
        return walkOver;
    }
    
    public void setWalkOver(String walkOver) {
        this.walkOver = walkOver;
    }
    
    public String getWalkOverId() {
        return walkOverId;
    }
    
    public void setWalkOverId(String walkOverId) {
        this.walkOverId = walkOverId;
    }
}
