/*
 * Mutable holder for one comment row. The constructor fills all nine fields, and each field has a
 * plain getter and setter with no checks or derived values; the comments adapter reads it to
 * render a row.
 */
package net.calroren.tennisbook.wallPost.wallComments;

public class WallComment {

    private long comment_id;
    private int is_club;
    /**
     * The adapter compares this with both the viewing user's ID and the wall post author's ID to
     * decide whether the row's info button shows.
     */
    private long user_id;
    /**
     * The adapter shows this as the commenter's name.
     */
    private String search_key;
    /**
     * The adapter loads this path with Picasso; an empty string makes the row show the default
     * profile icon instead.
     */
    private String image;
    private int nationality_id;
    private int ifollow;
    /**
     * Passed to TimeAgo.getDuration to produce the row's relative time text.
     */
    private long date;
    private String comment;

    public WallComment(long comment_id, int is_club, long user_id, String search_key, String image,
                        int nationality_id, int ifollow, long date, String comment) {
        this.comment_id = comment_id;
        this.is_club = is_club;
        this.user_id = user_id;
        this.search_key = search_key;
        this.image = image;
        this.nationality_id = nationality_id;
        this.ifollow = ifollow;
        this.date = date;
        this.comment = comment;
    }

    public long getComment_id() { return comment_id; }

    public void setComment_id(long comment_id) { this.comment_id = comment_id; }

    public int getIs_club() { return is_club; }

    public void setIs_club(int is_club) { this.is_club = is_club; }

    public long getUser_id() { return user_id; }

    public void setUser_id(long user_id) { this.user_id = user_id; }

    public String getSearch_key() { return search_key; }

    public void setSearch_key(String search_key) { this.search_key = search_key; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public int getNationality_id() { return nationality_id; }

    public void setNationality_id(int nationality_id) { this.nationality_id = nationality_id; }

    public int getIfollow() { return ifollow; }

    public void setIfollow(int ifollow) { this.ifollow = ifollow; }

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }
}
