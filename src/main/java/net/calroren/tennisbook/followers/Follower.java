package net.calroren.tennisbook.followers;

/**
 * One follower or followed user. The id "loadfollow" marks the loading row at the end of the
 * list. iFollow, followsMe and status are 0/1 flags as the server sends them.
 */
public class Follower {

    private String id, name, fullname, img;
    private int iFollow, followsMe, status;

    public Follower(String id, String name, String fullname, String img, int iFollow, int followsMe, int status) {
        this.id = id;
        this.name = name;
        this.fullname = fullname;
        this.img = img;
        this.iFollow = iFollow;
        this.followsMe = followsMe;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullname() {
        return fullname;
    }

    public String getImg() {
        return img;
    }

    public int getiFollow() {
        return iFollow;
    }

    public void setiFollow(int iFollow) {
        this.iFollow = iFollow;
    }

    public int getFollowsMe() {
        return followsMe;
    }

    public int getStatus() {
        return status;
    }
}
