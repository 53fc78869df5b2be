/*
 * Mutable holder for one selectable league: id, name, players left, availability flag and players,
 * all strings, each with a getter and a setter. SelectLeagueAdapter reads the name and compares
 * the availability flag with "yes" to label the row.
 */
package net.calroren.tennisbook.newMatch;

class SelectLeagueList {

    String id;
    String name;
    private String players_left;
    private String available;
    /**
     * Package-private like id and name, so code in this package can read it directly as well as
     * through the getter.
     */
    String players;

    SelectLeagueList(String id, String name, String players_left, String available, String players){
        this.id = id;
        this.name = name;
        this.players_left = players_left;
        this.available = available;
        this.players = players;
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

    public String getPlayers_left() {
        return players_left;
    }

    public void setPlayers_left(String players_left) {
        this.players_left = players_left;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getPlayers() {
        return players;
    }

    public void setPlayers(String players) {
        this.players = players;
    }

}
