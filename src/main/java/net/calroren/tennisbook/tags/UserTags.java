/*
 * Holds one user entry in the tagging lists: id, name, full name, image URL, four integer flags
 * and a selection state the UI toggles. Being Serializable, an instance can be put whole into a
 * Bundle or Intent extra. UserTagsAdapter gives two values special meaning: an id of "loadfollow"
 * marks a placeholder row, and an empty img shows the default avatar.
 */
package net.calroren.tennisbook.tags;

import java.io.Serializable;

public class UserTags implements Serializable {
    /**
     * All mutable through setters. UserTagsAdapter calls equals on id and img, so both are
     * expected to be non-null there.
     */
    private String id, name, fullname, img;
    /**
     * Stored exactly as given; no range is checked.
     */
    private int iFollow, followsMe, status, allowTag;
    /**
     * Drives the blue name and tick in UserTagsAdapter. After setSelected, the adapter must be
     * notified for the row to redraw.
     */
    private boolean isSelected;

    public UserTags(String id, String name, String fullname, String img, int iFollow, int followsMe, int status,int allowTag, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.fullname = fullname;
        this.img = img;
        this.iFollow = iFollow;
        this.followsMe = followsMe;
        this.status = status;
        this.allowTag = allowTag;
        this.isSelected = isSelected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public void setFollowsMe(int followsMe) {
        this.followsMe = followsMe;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAllowTag() {
        return allowTag;
    }

    public void setAllowTag(int allowTag) {
        this.allowTag = allowTag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
