/*
 * Holds one player choice as five strings given to the constructor: id, name, the image address
 * the adapter loads with Picasso, a game id, and the nation matched against country ids.
 */
package net.calroren.tennisbook.newMatch;

public class SelectPlayerList {

    /**
     * id and name are package-private, so other classes in this package can read or change them
     * without the getters.
     */
    String id, name;
    private String img;
    private String gameId;
    private String nation;

    public SelectPlayerList(String id, String name, String img, String gameId, String nation) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.gameId = gameId;
        this.nation = nation;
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

    public String getGameId() {
        return gameId;
    }

    public String getNation() {
        return nation;
    }

}
