package net.calroren.tennisbook.polls;

/**
 * A poll as stored under tennis_book:polls/postId. Firebase maps it through the getters and
 * setters, so the property names are the database keys. Times are in milliseconds, and an
 * expireTimestamp of 0 means the poll never expires.
 */
public class PostPoll {

    private String postId;
    private String userId;
    private String question;
    private long timestamp;
    private long expireTimestamp;

    /**
     * Needed by Firebase to build the object from a snapshot.
     */
    public PostPoll() {
    }

    public PostPoll(String postId, String userId, String question, long timestamp, long expireTimestamp) {
        this.postId = postId;
        this.userId = userId;
        this.question = question;
        this.timestamp = timestamp;
        this.expireTimestamp = expireTimestamp;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }
}
