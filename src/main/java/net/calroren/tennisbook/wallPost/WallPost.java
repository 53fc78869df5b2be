/*
 * A mutable data holder for one wall post: author, text, media links, web preview, counters,
 * repost details, location and tagged users. All state is set through one positional constructor
 * and then read or changed through plain getters and setters, none of which validates or derives
 * anything. Counters such as likes and int flags such as i_like are stored as given, so a caller
 * that changes one, for example after a like, must update the related values itself.
 */
package net.calroren.tennisbook.wallPost;

import java.util.ArrayList;

import net.calroren.tennisbook.tags.WallTagUsers;

public class WallPost {
    /**
     * A numeric id stored as a long, while user_id is an int.
     */
    private long id ;
    private int user_id ;
    /**
     * The String token is the value the wall callbacks pass around as wallPostToken to identify a
     * post.
     */
    private String token ;
    private int post_type_id ;
    /**
     * Stored as a long, with no unit fixed by this class.
     */
    private long date ;
    private String name ;
    private String fullname ;
    private String user_img ;
    private String descr ;
    private String thumb ;
    private String image ;
    private String video  ;
    private String video_title ;
    private String url ;
    /**
     * likes, reposts and comments are long counters, and i_like is an int flag rather than a
     * boolean.
     */
    private long likes ;
    private int i_like ;
    private long reposts ;
    private long comments ;
    /**
     * is_club, is_repost and i_repost are likewise int flags, kept exactly as passed.
     */
    private int is_club ;
    private long owner_club_id ;
    private String web_title ;
    private String web_descr ;
    private String web_img ;
    private double thumb_ratio ;
    private int is_repost ;
    private String respost_name ;
    /**
     * A String, although id is a long.
     */
    private String repost_id ;
    private String repost_img ;
    /**
     * latitude and longitude are boxed Double, so either may be null, and reading one into a
     * double then throws NullPointerException.
     */
    private Double latitude ;
    private Double longitude ;
    private String loc_name ;
    private int i_repost ;

    /**
     * The only boolean field. Its accessors are named isUnfollowed and setUnfollowed.
     */
    private boolean isUnfollowed ;

    /**
     * tag_count is stored separately from tag_users and is never checked against the list's size.
     */
    private int tag_count ;
    private ArrayList<WallTagUsers> tag_users ;

    /**
     * The arguments are positional, and many share a type (String, int, long), so a swapped pair
     * still compiles. Keep every call site in the same order as this parameter list.
     */
    public WallPost(long id, int user_id, String token, int post_type_id, long date, String name, String fullname, String user_img, String descr, String thumb, String image, String video, String video_title, String url, long likes, int i_like, long reposts, long comments, int is_club, long owner_club_id, String web_title, String web_descr, String web_img, double thumb_ratio, int is_repost, String respost_name, String repost_id, String repost_img, Double latitude, Double longitude, String loc_name, int i_repost, boolean isUnfollowed, int tag_count, ArrayList<WallTagUsers> tag_users) {
        this.id = id;
        this.user_id = user_id;
        this.token = token;
        this.post_type_id = post_type_id;
        this.date = date;
        this.name = name;
        this.fullname = fullname;
        this.user_img = user_img;
        this.descr = descr;
        this.thumb = thumb;
        this.image = image;
        this.video = video;
        this.video_title = video_title;
        this.url = url;
        this.likes = likes;
        this.i_like = i_like;
        this.reposts = reposts;
        this.comments = comments;
        this.is_club = is_club;
        this.owner_club_id = owner_club_id;
        this.web_title = web_title;
        this.web_descr = web_descr;
        this.web_img = web_img;
        this.thumb_ratio = thumb_ratio;
        this.is_repost = is_repost;
        this.respost_name = respost_name;
        this.repost_id = repost_id;
        this.repost_img = repost_img;
        this.latitude = latitude;
        this.longitude = longitude;
        this.loc_name = loc_name;
        this.i_repost = i_repost;
        // Set from the boolean argument; it has no relation to the int flags above.
        this.isUnfollowed = isUnfollowed;
        this.tag_count = tag_count;
        // Stores the list reference itself, so later changes the caller makes to that list show up
        // in this post.
        this.tag_users = tag_users;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getPost_type_id() {
        return post_type_id;
    }

    public void setPost_type_id(int post_type_id) {
        this.post_type_id = post_type_id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLikes() {
        return likes;
    }

    /**
     * Replaces the count as given; nothing here changes i_like to match.
     */
    public void setLikes(long likes) {
        this.likes = likes;
    }

    public int getI_like() {
        return i_like;
    }

    /**
     * Not tied to likes, so updating one leaves the other as it was.
     */
    public void setI_like(int i_like) {
        this.i_like = i_like;
    }

    public long getReposts() {
        return reposts;
    }

    /**
     * Independent of i_repost, which has its own setter.
     */
    public void setReposts(long reposts) {
        this.reposts = reposts;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public int getIs_club() {
        return is_club;
    }

    public void setIs_club(int is_club) {
        this.is_club = is_club;
    }

    public long getOwner_club_id() {
        return owner_club_id;
    }

    public void setOwner_club_id(long owner_club_id) {
        this.owner_club_id = owner_club_id;
    }

    public String getWeb_title() {
        return web_title;
    }

    public void setWeb_title(String web_title) {
        this.web_title = web_title;
    }

    public String getWeb_descr() {
        return web_descr;
    }

    public void setWeb_descr(String web_descr) {
        this.web_descr = web_descr;
    }

    public String getWeb_img() {
        return web_img;
    }

    public void setWeb_img(String web_img) {
        this.web_img = web_img;
    }

    public double getThumb_ratio() {
        return thumb_ratio;
    }

    public void setThumb_ratio(double thumb_ratio) {
        this.thumb_ratio = thumb_ratio;
    }

    public int getIs_repost() {
        return is_repost;
    }

    public void setIs_repost(int is_repost) {
        this.is_repost = is_repost;
    }

    public String getRespost_name() {
        return respost_name;
    }

    public void setRespost_name(String respost_name) {
        this.respost_name = respost_name;
    }

    public String getRepost_id() {
        return repost_id;
    }

    public void setRepost_id(String repost_id) {
        this.repost_id = repost_id;
    }

    public String getRepost_img() {
        return repost_img;
    }

    public void setRepost_img(String repost_img) {
        this.repost_img = repost_img;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getLoc_name() {
        return loc_name;
    }

    public void setLoc_name(String loc_name) {
        this.loc_name = loc_name;
    }

    public int getI_repost() {
        return i_repost;
    }

    public void setI_repost(int i_repost) {
        this.i_repost = i_repost;
    }

    public boolean isUnfollowed() {
        return isUnfollowed;
    }

    /**
     * Assigns the field without a this prefix because the parameter has a different name.
     */
    public void setUnfollowed(boolean unfollowed) {
        isUnfollowed = unfollowed;
    }

    public int getTag_count() {
        return tag_count;
    }

    public void setTag_count(int tag_count) {
        this.tag_count = tag_count;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it affect this
     * post.
     */
    public ArrayList<WallTagUsers> getTag_users() {
        return tag_users;
    }

    /**
     * Keeps the given reference without copying it.
     */
    public void setTag_users(ArrayList<WallTagUsers> tag_users) {
        this.tag_users = tag_users;
    }
}
