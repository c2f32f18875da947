/*
 * Holds a record of eight strings and moves it between Android components as a Parcelable.
 * Instances come from one of two public constructors, which differ only in whether alamat is set,
 * or from CREATOR when a Parcel is unmarshalled; the no-argument constructor is private.
 * writeToParcel and the Parcel constructor handle all eight fields in one fixed order, including
 * alamat even when it is null.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Pasien implements Parcelable {
    private String kdPasien;
    private String kdInstitusi;
    private String noRm;
    private String nmPasien;
    private String tglLahir;
    private String kdJenisKelamin;
    private String nmJenisKelamin;
    private String alamat;

    /**
     * Private, so outside this class a Pasien can only be built with values or from a Parcel. This
     * constructor itself would leave all eight fields null.
     */
    private Pasien() {
    }

    /**
     * Leaves alamat null. writeToParcel still writes that null and readString returns null for it,
     * so the eight-string layout holds and alamat comes back as null after a round trip.
     */
    public Pasien(String kdPasien, String kdInstitusi, String noRm, String nmPasien, String tglLahir, String kdJenisKelamin, String nmJenisKelamin) {
        this.kdPasien = kdPasien;
        this.kdInstitusi = kdInstitusi;
        this.noRm = noRm;
        this.nmPasien = nmPasien;
        this.tglLahir = tglLahir;
        this.kdJenisKelamin = kdJenisKelamin;
        this.nmJenisKelamin = nmJenisKelamin;
    }

    public Pasien(String kdPasien, String kdInstitusi, String noRm, String nmPasien, String tglLahir, String kdJenisKelamin, String nmJenisKelamin, String alamat) {
        this.kdPasien = kdPasien;
        this.kdInstitusi = kdInstitusi;
        this.noRm = noRm;
        this.nmPasien = nmPasien;
        this.tglLahir = tglLahir;
        this.kdJenisKelamin = kdJenisKelamin;
        this.nmJenisKelamin = nmJenisKelamin;
        this.alamat = alamat;
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them. alamat is last in both, so
     * it can be left out of a constructor call without shifting any other field.
     */
    protected Pasien(Parcel in) {
        kdPasien = in.readString();
        kdInstitusi = in.readString();
        noRm = in.readString();
        nmPasien = in.readString();
        tglLahir = in.readString();
        kdJenisKelamin = in.readString();
        nmJenisKelamin = in.readString();
        alamat = in.readString();
    }

    public static final Creator<Pasien> CREATOR = new Creator<Pasien>() {
        @Override
        public Pasien createFromParcel(Parcel in) {
            return new Pasien(in);
        }

        @Override
        public Pasien[] newArray(int size) {
            return new Pasien[size];
        }
    };

    public String getKdPasien() {
        return kdPasien;
    }

    public void setKdPasien(String kdPasien) {
        this.kdPasien = kdPasien;
    }

    public String getKdInstitusi() {
        return kdInstitusi;
    }

    public void setKdInstitusi(String kdInstitusi) {
        this.kdInstitusi = kdInstitusi;
    }

    public String getNoRm() {
        return noRm;
    }

    public void setNoRm(String noRm) {
        this.noRm = noRm;
    }

    public String getNmPasien() {
        return nmPasien;
    }

    public void setNmPasien(String nmPasien) {
        this.nmPasien = nmPasien;
    }

    public String getTglLahir() {
        return tglLahir;
    }

    public void setTglLahir(String tglLahir) {
        this.tglLahir = tglLahir;
    }

    public String getKdJenisKelamin() {
        return kdJenisKelamin;
    }

    public void setKdJenisKelamin(String kdJenisKelamin) {
        this.kdJenisKelamin = kdJenisKelamin;
    }

    public String getNmJenisKelamin() {
        return nmJenisKelamin;
    }

    public void setNmJenisKelamin(String nmJenisKelamin) {
        this.nmJenisKelamin = nmJenisKelamin;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kdPasien);
        dest.writeString(kdInstitusi);
        dest.writeString(noRm);
        dest.writeString(nmPasien);
        dest.writeString(tglLahir);
        dest.writeString(kdJenisKelamin);
        dest.writeString(nmJenisKelamin);
        dest.writeString(alamat);
    }
}
