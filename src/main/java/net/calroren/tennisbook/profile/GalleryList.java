/*
 * Holds an image URL or default-image marker together with its id, and makes the pair Parcelable
 * so that GalleryActivity can receive a whole list as an intent extra.
 */
package net.calroren.tennisbook.profile;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryList implements Parcelable{
    private String image;
    private String imgId;

    public GalleryList(String image,String imgId) {
        this.image = image;
        this.imgId=imgId;
    }

    String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public static final Creator<GalleryList> CREATOR = new Creator<GalleryList>() {
        @Override
        public GalleryList createFromParcel(Parcel in) {
            return new GalleryList(in);
        }

        @Override
        public GalleryList[] newArray(int size) {
            return new GalleryList[size];
        }
    };

    /**
     * Reads the two strings in the same order writeToParcel writes them; changing the order in one
     * place requires changing it in the other.
     */
    private GalleryList(Parcel in) {
        image = in.readString();
        imgId=in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(imgId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
