package net.calroren.tennisbook.firebaseDB;

/**
 * A user as stored under tennis_book:users/id. Firebase maps it through the getters and setters,
 * so the property names are the database keys.
 */
public class FirebaseDbUser {

    private long id;
    private String firstName;
    private String lastName;
    private int userType;
    private int levelId;
    private int age;
    private int handId;
    /**
     * 1 means an active account; the chat and profile screens open only for it.
     */
    private int userStatus;
    private int nationalityId;
    private String lastOnline;

    /**
     * Needed by Firebase to build the object from a snapshot.
     */
    public FirebaseDbUser() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHandId() {
        return handId;
    }

    public void setHandId(int handId) {
        this.handId = handId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(int nationalityId) {
        this.nationalityId = nationalityId;
    }

    public String getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(String lastOnline) {
        this.lastOnline = lastOnline;
    }
}
