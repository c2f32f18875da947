/*
 * Holds a record of three strings and an int and passes it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel mirror each other field by field, so the
 * values must stay in the same order in both. CREATOR is the hook that Android, and Pegawai's list
 * reading, use to rebuild entries.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Jadwal implements Parcelable {
    private String kdHariPoliklinik;
    private String kdHari;
    private String nmHari;
    /**
     * Stays 0 when the no-argument constructor is used and no setter runs afterwards.
     */
    private int urutHari;

    public Jadwal() {
    }

    public Jadwal(String kdHariPoliklinik, String kdHari, String nmHari, int urutHari) {
        this.kdHariPoliklinik = kdHariPoliklinik;
        this.kdHari = kdHari;
        this.nmHari = nmHari;
        this.urutHari = urutHari;
    }

    /**
     * Reads in the exact order writeToParcel wrote: kdHariPoliklinik, kdHari, nmHari, then
     * urutHari. Reordering either side shifts every later value into the wrong field.
     */
    protected Jadwal(Parcel in) {
        kdHariPoliklinik = in.readString();
        kdHari = in.readString();
        nmHari = in.readString();
        urutHari = in.readInt();
    }

    public static final Creator<Jadwal> CREATOR = new Creator<Jadwal>() {
        @Override
        public Jadwal createFromParcel(Parcel in) {
            return new Jadwal(in);
        }

        @Override
        public Jadwal[] newArray(int size) {
            return new Jadwal[size];
        }
    };

    public String getKdHariPoliklinik() {
        return kdHariPoliklinik;
    }

    public void setKdHariPoliklinik(String kdHariPoliklinik) {
        this.kdHariPoliklinik = kdHariPoliklinik;
    }

    public String getKdHari() {
        return kdHari;
    }

    public void setKdHari(String kdHari) {
        this.kdHari = kdHari;
    }

    public String getNmHari() {
        return nmHari;
    }

    public void setNmHari(String nmHari) {
        this.nmHari = nmHari;
    }

    public int getUrutHari() {
        return urutHari;
    }

    public void setUrutHari(int urutHari) {
        this.urutHari = urutHari;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kdHariPoliklinik);
        dest.writeString(kdHari);
        dest.writeString(nmHari);
        dest.writeInt(urutHari);
    }
}
