/*
 * Holds one player's line of a match score as strings: identity, names, total, five set scores and
 * a tie-break value. It implements Parcelable so that scores can be passed through Android
 * parcels. writeToParcel and the private Parcel constructor handle the same eleven fields in the
 * same order, and CREATOR rebuilds single instances and arrays from a parcel.
 */
package net.calroren.tennisbook.newMatch;

import android.os.Parcel;
import android.os.Parcelable;

class ScoreList implements Parcelable{

    /**
     * Package-private as well as exposed through getId and setId; ScoreAdapter compares it with
     * the walkover id.
     */
    String id;
    private String nickname;
    private String firstname;
    private String lastname;
    private String timebreak;

    /**
     * Kept as a string. ScoreAdapter parses it with Integer.parseInt whenever it is non-empty, so
     * a non-empty value must be a whole number.
     */
    private String sum;
    private String set1;
    private String set2;
    private String set3;
    private String set4;
    private String set5;

    ScoreList(String id, String nickname, String firstname, String lastname, String sum, String set1, String set2, String set3, String set4, String set5, String timebreak){
        this.id = id;
        this.nickname = nickname;
        this.firstname = firstname;
        this.lastname = lastname;
        this.sum = sum;
        this.set1 = set1;
        this.set2 = set2;
        this.set3 = set3;
        this.set4 = set4;
        this.set5 = set5;
        this.timebreak = timebreak;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, because a parcel holds
     * values by position, not by name. A new field has to be added at the same place in both
     * methods.
     */
    private ScoreList(Parcel in) {
        id = in.readString();
        nickname = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        sum = in.readString();
        set1 = in.readString();
        set2 = in.readString();
        set3 = in.readString();
        set4 = in.readString();
        set5 = in.readString();
        timebreak = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    String getSum() {
        return sum;
    }

    void setSum(String sum) {
        this.sum = sum;
    }

    String getSet1() {
        return set1;
    }

    void setSet1(String set1) {
        this.set1 = set1;
    }

    String getSet2() {
        return set2;
    }

    void setSet2(String set2) {
        this.set2 = set2;
    }

    String getSet3() {
        return set3;
    }

    void setSet3(String set3) {
        this.set3 = set3;
    }

    String getSet4() {
        return set4;
    }

    void setSet4(String set4) {
        this.set4 = set4;
    }

    String getSet5() {
        return set5;
    }

    void setSet5(String set5) {
        this.set5 = set5;
    }

    public String getTimebreak() {
        return timebreak;
    }

    public void setTimebreak(String timebreak) {
        this.timebreak = timebreak;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nickname);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(sum);
        dest.writeString(set1);
        dest.writeString(set2);
        dest.writeString(set3);
        dest.writeString(set4);
        dest.writeString(set5);
        dest.writeString(timebreak);
    }


    /**
     * The Parcelable system finds this static field by its name to recreate objects; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<ScoreList> CREATOR = new Creator<ScoreList>() {
        @Override
        public ScoreList createFromParcel(Parcel in) {
            return new ScoreList(in);
        }

        @Override
        public ScoreList[] newArray(int size) {
            return new ScoreList[size];
        }
    };
}
