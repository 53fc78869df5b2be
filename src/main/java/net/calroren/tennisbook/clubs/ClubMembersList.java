package net.calroren.tennisbook.clubs;

/**
 * One club member row, every value kept as the String the server sent. The id "loadmembs" marks
 * the loading row at the end of the list.
 */
public class ClubMembersList {

    private String id, name, img;
    private String token;
    private String confirmed;
    private String nationId;
    private String status;

    public ClubMembersList(String id, String name, String img, String token, String confirmed, String nationId, String status) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.token = token;
        this.confirmed = confirmed;
        this.nationId = nationId;
        this.status = status;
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

    public String getConfirmed() {
        return confirmed;
    }

    public String getNationId() {
        return nationId;
    }

    public String getStatus() {
        return status;
    }
}
