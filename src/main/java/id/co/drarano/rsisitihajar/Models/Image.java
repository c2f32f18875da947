/*
 * Wraps a single picture address so it can travel inside a Parcel, written and read back as one
 * string.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Address of one picture, carried through a Parcel to ImageSliderFragment.
 */
public class Image implements Parcelable {
    private String imageUrl;

    public Image(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the one string writeToParcel wrote; a null address is written and read back as null.
     */
    protected Image(Parcel in) {
        imageUrl = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild Image objects and arrays.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
    }
}
