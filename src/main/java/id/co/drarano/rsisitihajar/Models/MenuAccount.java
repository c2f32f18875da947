/*
 * Pairs an int resource id with a menu label string and passes the pair between Android components
 * as a Parcelable, writing resId before menu and reading them back in that same order.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuAccount implements Parcelable {
    /**
     * Stored as given; nothing here checks that it refers to an existing resource, and the
     * no-argument constructor leaves it 0.
     */
    private int resId;
    private String menu;

    public MenuAccount() {
    }

    public MenuAccount(int resId, String menu) {
        this.resId = resId;
        this.menu = menu;
    }

    protected MenuAccount(Parcel in) {
        resId = in.readInt();
        menu = in.readString();
    }

    public static final Creator<MenuAccount> CREATOR = new Creator<MenuAccount>() {
        @Override
        public MenuAccount createFromParcel(Parcel in) {
            return new MenuAccount(in);
        }

        @Override
        public MenuAccount[] newArray(int size) {
            return new MenuAccount[size];
        }
    };

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
        dest.writeString(menu);
    }
}
