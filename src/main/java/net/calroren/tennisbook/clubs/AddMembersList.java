package net.calroren.tennisbook.clubs;

/**
 * One picked player in the strip of members about to be added.
 */
public class AddMembersList {

    private String id, name, img;

    public AddMembersList(String id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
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
}
