package net.calroren.tennisbook.search;

/**
 * One search result. type "1" is a player, "2" a club; the ids "loadmoresearch", "noResults" and
 * "isVisitor" mark special rows.
 */
class SearchAnyList {

    private String id;
    private String name;
    private String img;
    private String type;
    private String nationId;
    private String ownerId;

    SearchAnyList(String id, String name, String img, String type, String nationId, String ownerId) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.type = type;
        this.nationId = nationId;
        this.ownerId = ownerId;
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

    public String getType() {
        return type;
    }

    public String getNationId() {
        return nationId;
    }

    public String getOwnerId() {
        return ownerId;
    }
}
