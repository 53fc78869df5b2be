/*
 * Holds the values of one past match exactly as passed to the constructor, and has no setters.
 * HistoryAdapter reads the date, both nicknames, both scores and the confirmed flag to fill one
 * history row.
 */
package net.calroren.tennisbook.newMatch;

/**
 * Java object that is attached to every match in the past matches list in the recyclerview.
 */

class HistoryList {

    private String match_id, match_date, court_id, time_of_day, user_1_nickname, user_2_nickname, confirmed;
    /**
     * Boxed, so they can be null; HistoryAdapter compares them with >, which unboxes them, so a
     * null score throws and ends that row's bind in its catch.
     */
    private Integer user_1_score, user_2_score;

    /**
     * Each player's score comes before that player's nickname, so callers must keep this order.
     */
    HistoryList(String match_id, String match_date, String court_id, String time_of_day, Integer user_1_score, String user_1_nickname, Integer user_2_score, String user_2_nickname, String confirmed) {

        this.match_id = match_id;
        this.match_date = match_date;
        this.court_id = court_id;
        this.time_of_day = time_of_day;
        this.user_1_score = user_1_score;
        this.user_1_nickname = user_1_nickname;
        this.user_2_score = user_2_score;
        this.user_2_nickname = user_2_nickname;
        this.confirmed = confirmed;
    }

    String getMatch_id() {
        return match_id;
    }

    public String getMatch_date() {
        return match_date;
    }

    public String getCourt_id() {
        return court_id;
    }

    String getTime_of_day() {
        return time_of_day;
    }

    Integer getUser_1_score() {
        return user_1_score;
    }

    String getUser_1_nickname() {
        return user_1_nickname;
    }

    Integer getUser_2_score() {
        return user_2_score;
    }

    String getUser_2_nickname() {
        return user_2_nickname;
    }

    public  String getConfirmed() {
        return confirmed;
    }


}
