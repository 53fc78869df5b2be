package net.calroren.tennisbook.profile;

/**
 * One opponent or followed user shown as an avatar. status 1 means the profile can be opened.
 */
public class MyOpponentsList {

    private String id, name, img;
    private int status;

    public MyOpponentsList(String id, String name, String img, int status) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getStatus() {
        return status;
    }
}
