/*
 * Holds a record of seven strings plus a list of Jadwal entries and moves it, list included,
 * between Android components as a Parcelable. writeToParcel writes the strings and then the list
 * through writeTypedList, which calls each Jadwal's own writeToParcel. The Parcel constructor
 * reads the strings in the same order and rebuilds the list with Jadwal.CREATOR. Because the list
 * is nested, any change to Jadwal's parcel layout changes Pegawai parcels too.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Pegawai implements Parcelable {
    private String kdInstitusi;
    private String kdPoliklinik;
    private String kdPegawai;
    private String nmPegawai;
    private String nmPoliklinik;
    private String pkPegawai;
    private String pkPoliklinik;
    /**
     * Held by reference: the constructor, getter and setter pass the same List object along, so
     * changes made through one holder are seen through the others.
     */
    private List<Jadwal> jadwalList;

    /**
     * Leaves every field null, jadwalList included.
     */
    public Pegawai() {
    }

    public Pegawai(String kdInstitusi, String kdPoliklinik, String kdPegawai, String nmPegawai, String nmPoliklinik, String pkPegawai, String pkPoliklinik, List<Jadwal> jadwalList) {
        this.kdInstitusi = kdInstitusi;
        this.kdPoliklinik = kdPoliklinik;
        this.kdPegawai = kdPegawai;
        this.nmPegawai = nmPegawai;
        this.nmPoliklinik = nmPoliklinik;
        this.pkPegawai = pkPegawai;
        this.pkPoliklinik = pkPoliklinik;
        this.jadwalList = jadwalList;
    }

    protected Pegawai(Parcel in) {
        kdInstitusi = in.readString();
        kdPoliklinik = in.readString();
        kdPegawai = in.readString();
        nmPegawai = in.readString();
        nmPoliklinik = in.readString();
        pkPegawai = in.readString();
        pkPoliklinik = in.readString();
        // Reads a count first. writeTypedList writes -1 for a null list, and createTypedArrayList
        // then returns null, so a null jadwalList stays null rather than becoming empty. With two
        // entries it reads the count 2 and calls Jadwal.CREATOR twice.
        jadwalList = in.createTypedArrayList(Jadwal.CREATOR);
    }

    public static final Creator<Pegawai> CREATOR = new Creator<Pegawai>() {
        @Override
        public Pegawai createFromParcel(Parcel in) {
            return new Pegawai(in);
        }

        @Override
        public Pegawai[] newArray(int size) {
            return new Pegawai[size];
        }
    };

    public String getKdInstitusi() {
        return kdInstitusi;
    }

    public void setKdInstitusi(String kdInstitusi) {
        this.kdInstitusi = kdInstitusi;
    }

    public String getKdPoliklinik() {
        return kdPoliklinik;
    }

    public void setKdPoliklinik(String kdPoliklinik) {
        this.kdPoliklinik = kdPoliklinik;
    }

    public String getKdPegawai() {
        return kdPegawai;
    }

    public void setKdPegawai(String kdPegawai) {
        this.kdPegawai = kdPegawai;
    }

    public String getNmPegawai() {
        return nmPegawai;
    }

    public void setNmPegawai(String nmPegawai) {
        this.nmPegawai = nmPegawai;
    }

    public String getNmPoliklinik() {
        return nmPoliklinik;
    }

    public void setNmPoliklinik(String nmPoliklinik) {
        this.nmPoliklinik = nmPoliklinik;
    }

    public String getPkPegawai() {
        return pkPegawai;
    }

    public void setPkPegawai(String pkPegawai) {
        this.pkPegawai = pkPegawai;
    }

    public String getPkPoliklinik() {
        return pkPoliklinik;
    }

    public void setPkPoliklinik(String pkPoliklinik) {
        this.pkPoliklinik = pkPoliklinik;
    }

    public List<Jadwal> getJadwalList() {
        return jadwalList;
    }

    public void setJadwalList(List<Jadwal> jadwalList) {
        this.jadwalList = jadwalList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kdInstitusi);
        dest.writeString(kdPoliklinik);
        dest.writeString(kdPegawai);
        dest.writeString(nmPegawai);
        dest.writeString(nmPoliklinik);
        dest.writeString(pkPegawai);
        dest.writeString(pkPoliklinik);
        // Must stay after the seven strings, since the Parcel constructor reads the list last.
        dest.writeTypedList(jadwalList);
    }
}
