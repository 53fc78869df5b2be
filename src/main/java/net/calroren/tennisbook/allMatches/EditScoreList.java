package net.calroren.tennisbook.allMatches;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One player's set scores while a match score is being edited, passed between screens as a
 * Parcelable. Every value is a String; an empty string means the set is not played yet.
 */
public class EditScoreList implements Parcelable {

    private String sum;
    private String set1;
    private String set2;
    private String set3;
    private String set4;
    private String set5;
    private String timebreak;

    public EditScoreList(String sum, String set1, String set2, String set3, String set4, String set5, String timebreak) {
        this.sum = sum;
        this.set1 = set1;
        this.set2 = set2;
        this.set3 = set3;
        this.set4 = set4;
        this.set5 = set5;
        this.timebreak = timebreak;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private EditScoreList(Parcel in) {
        sum = in.readString();
        set1 = in.readString();
        set2 = in.readString();
        set3 = in.readString();
        set4 = in.readString();
        set5 = in.readString();
        timebreak = in.readString();
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getSet1() {
        return set1;
    }

    public void setSet1(String set1) {
        this.set1 = set1;
    }

    public String getSet2() {
        return set2;
    }

    public void setSet2(String set2) {
        this.set2 = set2;
    }

    public String getSet3() {
        return set3;
    }

    public void setSet3(String set3) {
        this.set3 = set3;
    }

    public String getSet4() {
        return set4;
    }

    public void setSet4(String set4) {
        this.set4 = set4;
    }

    public String getSet5() {
        return set5;
    }

    public void setSet5(String set5) {
        this.set5 = set5;
    }

    public void setTimebreak(String timebreak) {
        this.timebreak = timebreak;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the read order in EditScoreList(Parcel).
        dest.writeString(sum);
        dest.writeString(set1);
        dest.writeString(set2);
        dest.writeString(set3);
        dest.writeString(set4);
        dest.writeString(set5);
        dest.writeString(timebreak);
    }

    public static final Creator<EditScoreList> CREATOR = new Creator<EditScoreList>() {
        @Override
        public EditScoreList createFromParcel(Parcel in) {
            return new EditScoreList(in);
        }

        @Override
        public EditScoreList[] newArray(int size) {
            return new EditScoreList[size];
        }
    };
}
