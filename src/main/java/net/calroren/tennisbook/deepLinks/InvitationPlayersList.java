/*
 * Holds one invited player's fields as given to the constructor; every field is set once and is
 * only read back through the getters.
 */
package net.calroren.tennisbook.deepLinks;

/**
 * One invited player. confirm is the player's answer as a number (0 not yet, 1 confirmed).
 */
class InvitationPlayersList {

    private String id;
    private String name;
    private String img;
    private String token;
    private int confirm;

    /**
     * The constructor is package-private, so only code in the deepLinks package can create
     * entries, and no setter changes them afterwards.
     */
    InvitationPlayersList(String id, String name, String img, String token, int confirm) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.token = token;
        this.confirm = confirm;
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

    public String getToken() {
        return token;
    }

    public int getConfirm() {
        return confirm;
    }
}
