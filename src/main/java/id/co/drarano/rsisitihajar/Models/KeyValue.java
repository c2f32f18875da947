/*
 * Holds an int id with its name and can travel inside a Parcel, written as the int followed by the
 * string.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Id and name of a lookup entry (religion, education, job, region). A key of -1 means none
 * is chosen.
 */
public class KeyValue implements Parcelable {
    private int key;
    private String value;

    public KeyValue(int key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads key then value, the same order writeToParcel uses; switching either side would read
     * the int out of the string's bytes.
     */
    protected KeyValue(Parcel in) {
        key = in.readInt();
        value = in.readString();
    }

    /**
     * DataPasienBaru's typed lists use this creator to rebuild each entry.
     */
    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeString(value);
    }
}
