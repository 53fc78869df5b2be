package net.calroren.tennisbook.newMatch;

/**
 * One court surface page of the new match pager.
 */
class MatchSurfacesList {

    private String id;
    private String name;

    MatchSurfacesList(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
