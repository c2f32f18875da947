/*
 * Carries a flat record of eighteen values, fourteen strings followed by four ints, between
 * Android components as a Parcelable. No value is computed or checked here: constructors and
 * setters store what they are given. The Parcel constructor rebuilds an instance by reading the
 * values back in the order writeToParcel wrote them, and CREATOR connects the two. Any new field
 * therefore has to be added at the same position in the value constructor, the Parcel constructor
 * and writeToParcel.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * There is no equals or hashCode, so two instances holding identical values are still distinct
 * objects to collections and comparisons.
 */
public class JadwalDetail implements Parcelable {
    private String kdInstitusi;
    private String kdppk;
    private String nmInstitusi;
    private String kdHariPoliklinik;
    private String bukaLayanan;
    private String tutupLayanan;
    private String kdPoliklinik;
    private String nmPoliklinik;
    private String desPoliklinik;
    private String tgl;
    private String nmHari;
    private String kdPegawai;
    private String nmPegawai;
    private String kdPegPoliklinik;
    private int urutHari;
    /**
     * kuota, dipesan and tersedia are three separate ints; nothing in this class derives tersedia
     * from the other two, so changing one through its setter leaves the others as they were.
     */
    private int kuota;
    private int dipesan;
    private int tersedia;

    /**
     * Leaves every string null and every int 0. writeString accepts null and readString returns it
     * as null, so such an instance still survives a parcel round trip unchanged.
     */
    public JadwalDetail() {
    }

    /**
     * Assigns parameters one to one. With urutHari 2, kuota 10, dipesan 3 and tersedia 7 it stores
     * exactly those numbers, with no check that 3 plus 7 equals 10 or that any of them is
     * non-negative.
     */
    public JadwalDetail(String kdInstitusi, String kdppk, String nmInstitusi, String kdHariPoliklinik, String bukaLayanan, String tutupLayanan, String kdPoliklinik, String nmPoliklinik, String desPoliklinik, String tgl, String nmHari, String kdPegawai, String nmPegawai, String kdPegPoliklinik, int urutHari, int kuota, int dipesan, int tersedia) {
        this.kdInstitusi = kdInstitusi;
        this.kdppk = kdppk;
        this.nmInstitusi = nmInstitusi;
        this.kdHariPoliklinik = kdHariPoliklinik;
        this.bukaLayanan = bukaLayanan;
        this.tutupLayanan = tutupLayanan;
        this.kdPoliklinik = kdPoliklinik;
        this.nmPoliklinik = nmPoliklinik;
        this.desPoliklinik = desPoliklinik;
        this.tgl = tgl;
        this.nmHari = nmHari;
        this.kdPegawai = kdPegawai;
        this.nmPegawai = nmPegawai;
        this.kdPegPoliklinik = kdPegPoliklinik;
        this.urutHari = urutHari;
        this.kuota = kuota;
        this.dipesan = dipesan;
        this.tersedia = tersedia;
    }

    /**
     * Mirrors writeToParcel: fourteen readString calls, then four readInt calls. Parcel data
     * carries no field names, so if one read is removed or moved, for example tgl read before
     * desPoliklinik, every value after it lands in the wrong field.
     */
    protected JadwalDetail(Parcel in) {
        kdInstitusi = in.readString();
        kdppk = in.readString();
        nmInstitusi = in.readString();
        kdHariPoliklinik = in.readString();
        bukaLayanan = in.readString();
        tutupLayanan = in.readString();
        kdPoliklinik = in.readString();
        nmPoliklinik = in.readString();
        desPoliklinik = in.readString();
        tgl = in.readString();
        nmHari = in.readString();
        kdPegawai = in.readString();
        nmPegawai = in.readString();
        kdPegPoliklinik = in.readString();
        urutHari = in.readInt();
        kuota = in.readInt();
        dipesan = in.readInt();
        tersedia = in.readInt();
    }

    /**
     * Android calls createFromParcel to unmarshal a single JadwalDetail and newArray when it needs
     * a typed array, whose slots start as null.
     */
    public static final Creator<JadwalDetail> CREATOR = new Creator<JadwalDetail>() {
        @Override
        public JadwalDetail createFromParcel(Parcel in) {
            return new JadwalDetail(in);
        }

        @Override
        public JadwalDetail[] newArray(int size) {
            return new JadwalDetail[size];
        }
    };

    public String getKdInstitusi() {
        return kdInstitusi;
    }

    public void setKdInstitusi(String kdInstitusi) {
        this.kdInstitusi = kdInstitusi;
    }

    public String getKdppk() {
        return kdppk;
    }

    public void setKdppk(String kdppk) {
        this.kdppk = kdppk;
    }

    public String getNmInstitusi() {
        return nmInstitusi;
    }

    public void setNmInstitusi(String nmInstitusi) {
        this.nmInstitusi = nmInstitusi;
    }

    public String getKdHariPoliklinik() {
        return kdHariPoliklinik;
    }

    public void setKdHariPoliklinik(String kdHariPoliklinik) {
        this.kdHariPoliklinik = kdHariPoliklinik;
    }

    public String getBukaLayanan() {
        return bukaLayanan;
    }

    public void setBukaLayanan(String bukaLayanan) {
        this.bukaLayanan = bukaLayanan;
    }

    public String getTutupLayanan() {
        return tutupLayanan;
    }

    public void setTutupLayanan(String tutupLayanan) {
        this.tutupLayanan = tutupLayanan;
    }

    public String getKdPoliklinik() {
        return kdPoliklinik;
    }

    public void setKdPoliklinik(String kdPoliklinik) {
        this.kdPoliklinik = kdPoliklinik;
    }

    public String getNmPoliklinik() {
        return nmPoliklinik;
    }

    public void setNmPoliklinik(String nmPoliklinik) {
        this.nmPoliklinik = nmPoliklinik;
    }

    public String getDesPoliklinik() {
        return desPoliklinik;
    }

    public void setDesPoliklinik(String desPoliklinik) {
        this.desPoliklinik = desPoliklinik;
    }

    public String getTgl() {
        return tgl;
    }

    public void setTgl(String tgl) {
        this.tgl = tgl;
    }

    public String getNmHari() {
        return nmHari;
    }

    public void setNmHari(String nmHari) {
        this.nmHari = nmHari;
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

    public String getKdPegPoliklinik() {
        return kdPegPoliklinik;
    }

    public void setKdPegPoliklinik(String kdPegPoliklinik) {
        this.kdPegPoliklinik = kdPegPoliklinik;
    }

    public int getUrutHari() {
        return urutHari;
    }

    public void setUrutHari(int urutHari) {
        this.urutHari = urutHari;
    }

    public int getKuota() {
        return kuota;
    }

    public void setKuota(int kuota) {
        this.kuota = kuota;
    }

    public int getDipesan() {
        return dipesan;
    }

    public void setDipesan(int dipesan) {
        this.dipesan = dipesan;
    }

    public int getTersedia() {
        return tersedia;
    }

    public void setTersedia(int tersedia) {
        this.tersedia = tersedia;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written first and ints last, matching the read order. The flags argument is
        // not consulted because nothing nested is written.
        dest.writeString(kdInstitusi);
        dest.writeString(kdppk);
        dest.writeString(nmInstitusi);
        dest.writeString(kdHariPoliklinik);
        dest.writeString(bukaLayanan);
        dest.writeString(tutupLayanan);
        dest.writeString(kdPoliklinik);
        dest.writeString(nmPoliklinik);
        dest.writeString(desPoliklinik);
        dest.writeString(tgl);
        dest.writeString(nmHari);
        dest.writeString(kdPegawai);
        dest.writeString(nmPegawai);
        dest.writeString(kdPegPoliklinik);
        dest.writeInt(urutHari);
        dest.writeInt(kuota);
        dest.writeInt(dipesan);
        dest.writeInt(tersedia);
    }
}
