package net.calroren.tennisbook.newMatch;

/**
 * One game the match can be added to. available is "yes" or "no".
 */
class SelectTournamentList {

    private String id;
    private String name;
    private String playwith;
    private String available;

    SelectTournamentList(String id, String name, String playwith, String available) {
        this.id = id;
        this.name = name;
        this.playwith = playwith;
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlaywith() {
        return playwith;
    }

    public String getAvailable() {
        return available;
    }
}
