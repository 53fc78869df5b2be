/*
 * Plain value for one selectable ladder as received: id, name, players-left count, availability
 * flag and players. All are strings, fixed after construction since there are no setters.
 */
package net.calroren.tennisbook.newMatch;

class SelectLadderList {

    String id;
    String name;
    private String playersLeft;
    /**
     * SelectLadderAdapter treats only "yes" as available.
     */
    private String available;

    String players;

    SelectLadderList(String id, String name, String playerLeft, String available, String players){
        this.id = id;
        this.name = name;

        this.playersLeft = playerLeft;
        this.available = available;
        this.players = players;

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlayersLeft() {
        return playersLeft;
    }

    public String getAvailable() {
        return available;
    }

    public String getPlayers() {
        return players;
    }
}
