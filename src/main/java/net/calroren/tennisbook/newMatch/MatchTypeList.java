package net.calroren.tennisbook.newMatch;

/**
 * One match type for the new match pager. games is the JSON array text of the user's games of that type.
 */
class MatchTypeList {

    private String id;
    private String name;
    private String enable;
    private String games;

    MatchTypeList(String id, String name, String enable, String games) {
        this.id = id;
        this.name = name;
        this.enable = enable;
        this.games = games;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnable() {
        return enable;
    }

    public String getGames() {
        return games;
    }
}
