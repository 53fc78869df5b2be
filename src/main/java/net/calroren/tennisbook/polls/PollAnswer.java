package net.calroren.tennisbook.polls;

import java.util.HashMap;

/**
 * One poll answer as stored under tennis_book:polls_answers/post_id/id. Firebase maps it through
 * the getters and setters, so the property names are the database keys. votes maps
 * "user_id_" + user id to the vote time in milliseconds; votesCount is kept beside it.
 */
public class PollAnswer {

    private long id;
    private String post_id;
    private String text;
    /**
     * "adding" while the answer is only on the create screen, "view" once it is stored.
     */
    private String mode;
    private HashMap<String, Long> votes;
    private int votesCount;

    /**
     * Needed by Firebase to build the object from a snapshot.
     */
    public PollAnswer() {
    }

    public PollAnswer(long id, String post_id, String text, String mode, HashMap<String, Long> votes, int votesCount) {
        this.id = id;
        this.post_id = post_id;
        this.text = text;
        this.mode = mode;
        this.votes = votes;
        this.votesCount = votesCount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public HashMap<String, Long> getVotes() {
        return votes;
    }

    public void setVotes(HashMap<String, Long> votes) {
        this.votes = votes;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public void setVotesCount(int votesCount) {
        this.votesCount = votesCount;
    }
}
