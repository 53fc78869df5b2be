/*
 * Holds one ladder row parsed from the server's JSON, with every field kept as the raw String.
 * MyLaddersFragment builds these objects in its response callback and reads them back when a row
 * is tapped.
 */
package net.calroren.tennisbook.myBook;

class MyLaddersList {
    /**
     * id and name are package-private, so code in this package can read them directly as well as
     * through the getters.
     */
    String id;
    String name;
    private String date;
    /**
     * Kept as the server's string value; it is not converted to a boolean.
     */
    private String isOwner;
    private String players;
    private String inviteNumber;
    /**
     * scoreType, ownerId and ownerName are filled with optString, so they are "" when the JSON
     * omits them.
     */
    private String scoreType;
    private String ownerId;
    private String ownerName;

    MyLaddersList(String id, String name, String date, String isOwner, String players, String inviteNumber, String scoreType, String ownerId, String ownerName) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.isOwner = isOwner;
        this.players = players;
        this.inviteNumber = inviteNumber;
        this.scoreType = scoreType;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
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
    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }
    String getIsOwner() {
        return isOwner;
    }

    public void setIsOwner(String isOwner) {
        this.isOwner = isOwner;
    }
    public String getPlayers() {
        return players;
    }
    public void setPlayers(String cred) {
        this.players = cred;
    }

    String getInviteNumber() {
        return inviteNumber;
    }
    public void setInviteNumber(String cred) {
        this.inviteNumber = cred;
    }
    String getScoreType() {
        return scoreType;
    }
    public void setScoreType(String cred) {
        this.scoreType = cred;
    }

    public String getOwnerId() {
        return ownerId;
    }
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

     String getOwnerName() {
        return ownerName;
    }
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

}
