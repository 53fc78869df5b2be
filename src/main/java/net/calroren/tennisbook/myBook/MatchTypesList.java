package net.calroren.tennisbook.myBook;

/**
 * One match type (ladder, tournament, league) for the My Book pager. enable and subscription are "0" or "1".
 */
class MatchTypesList {

    private String id;
    private String name;
    private String enable;
    private String games;
    private String tips;
    private String subscription;

    MatchTypesList(String id, String name, String enable, String games, String tips, String subscription) {
        this.id = id;
        this.name = name;
        this.enable = enable;
        this.games = games;
        this.tips = tips;
        this.subscription = subscription;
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

    public String getSubscription() {
        return subscription;
    }
}
