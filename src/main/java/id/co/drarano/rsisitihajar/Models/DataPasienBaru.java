/*
 * Carries a new patient's registration, fifteen strings and seven lists of KeyValue lookup
 * entries, from one screen to another inside a Parcel. The full constructor builds it from parsed
 * data, and on the receiving side CREATOR calls the Parcel constructor to rebuild it.
 * writeToParcel and that constructor must visit the fields in the same order and with matching
 * types, because a Parcel stores values without names. Nothing changes an instance once built; the
 * getters only read.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * New-patient registration from pasien/registrasi, carried through a Parcel to
 * BiodataPasienBaruActivity. Each lookup list holds at most the first entry sent.
 */
public class DataPasienBaru implements Parcelable {
    private String kdRegPasien;
    private String noRM;
    private String noId;
    private String nmPasien;
    private String nmRegPasien;
    private String kdJenisKelamin;
    private String nmJenisKelamin;
    private String tglLahir;
    private String usia;
    private String nmOrtu;
    private String nmSuamiIstri;
    private String alamat;
    private String rt;
    private String rw;
    private String konfirmasiRegPasien;
    private List<KeyValue> agamaList;
    private List<KeyValue> pendidikanList;
    private List<KeyValue> pekerjaanList;
    private List<KeyValue> provinsiList;
    private List<KeyValue> kabupatenList;
    private List<KeyValue> kecamatanList;
    private List<KeyValue> desaList;

    /**
     * Keeps the given lists by reference, so changes a caller later makes to one of them show
     * through the matching getter.
     */
    public DataPasienBaru(String kdRegPasien, String noRM, String noId, String nmPasien, String nmRegPasien, String kdJenisKelamin, String nmJenisKelamin, String tglLahir, String usia, String nmOrtu, String nmSuamiIstri, String alamat, String rt, String rw, String konfirmasiRegPasien, List<KeyValue> agamaList, List<KeyValue> pendidikanList, List<KeyValue> pekerjaanList, List<KeyValue> provinsiList, List<KeyValue> kabupatenList, List<KeyValue> kecamatanList, List<KeyValue> desaList) {
        this.kdRegPasien = kdRegPasien;
        this.noRM = noRM;
        this.noId = noId;
        this.nmPasien = nmPasien;
        this.nmRegPasien = nmRegPasien;
        this.kdJenisKelamin = kdJenisKelamin;
        this.nmJenisKelamin = nmJenisKelamin;
        this.tglLahir = tglLahir;
        this.usia = usia;
        this.nmOrtu = nmOrtu;
        this.nmSuamiIstri = nmSuamiIstri;
        this.alamat = alamat;
        this.rt = rt;
        this.rw = rw;
        this.konfirmasiRegPasien = konfirmasiRegPasien;
        this.agamaList = agamaList;
        this.pendidikanList = pendidikanList;
        this.pekerjaanList = pekerjaanList;
        this.provinsiList = provinsiList;
        this.kabupatenList = kabupatenList;
        this.kecamatanList = kecamatanList;
        this.desaList = desaList;
    }

    /**
     * Reads fifteen strings, kdRegPasien through konfirmasiRegPasien, then the seven lists,
     * agamaList through desaList, exactly as writeToParcel wrote them. Adding or moving a field on
     * one side only makes every later read pick up the wrong value.
     */
    protected DataPasienBaru(Parcel in) {
        kdRegPasien = in.readString();
        noRM = in.readString();
        noId = in.readString();
        nmPasien = in.readString();
        nmRegPasien = in.readString();
        kdJenisKelamin = in.readString();
        nmJenisKelamin = in.readString();
        tglLahir = in.readString();
        usia = in.readString();
        nmOrtu = in.readString();
        nmSuamiIstri = in.readString();
        alamat = in.readString();
        rt = in.readString();
        rw = in.readString();
        konfirmasiRegPasien = in.readString();
        // Each list is rebuilt entry by entry through KeyValue.CREATOR; a list written as null
        // reads back as null, not as an empty list, so these getters may return null.
        agamaList = in.createTypedArrayList(KeyValue.CREATOR);
        pendidikanList = in.createTypedArrayList(KeyValue.CREATOR);
        pekerjaanList = in.createTypedArrayList(KeyValue.CREATOR);
        provinsiList = in.createTypedArrayList(KeyValue.CREATOR);
        kabupatenList = in.createTypedArrayList(KeyValue.CREATOR);
        kecamatanList = in.createTypedArrayList(KeyValue.CREATOR);
        desaList = in.createTypedArrayList(KeyValue.CREATOR);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling; without it an
     * instance cannot be read back from a Parcel or an Intent extra.
     */
    public static final Creator<DataPasienBaru> CREATOR = new Creator<DataPasienBaru>() {
        @Override
        public DataPasienBaru createFromParcel(Parcel in) {
            return new DataPasienBaru(in);
        }

        @Override
        public DataPasienBaru[] newArray(int size) {
            return new DataPasienBaru[size];
        }
    };

    public String getKdRegPasien() {
        return kdRegPasien;
    }

    public String getNoRM() {
        return noRM;
    }

    public String getNoId() {
        return noId;
    }

    public String getNmPasien() {
        return nmPasien;
    }

    public String getNmRegPasien() {
        return nmRegPasien;
    }

    public String getKdJenisKelamin() {
        return kdJenisKelamin;
    }

    public String getNmJenisKelamin() {
        return nmJenisKelamin;
    }

    public String getTglLahir() {
        return tglLahir;
    }

    public String getNmOrtu() {
        return nmOrtu;
    }

    public String getNmSuamiIstri() {
        return nmSuamiIstri;
    }

    public String getAlamat() {
        return alamat;
    }

    public String getRt() {
        return rt;
    }

    public String getRw() {
        return rw;
    }

    public String getKonfirmasiRegPasien() {
        return konfirmasiRegPasien;
    }

    public List<KeyValue> getAgamaList() {
        return agamaList;
    }

    public List<KeyValue> getPendidikanList() {
        return pendidikanList;
    }

    public List<KeyValue> getPekerjaanList() {
        return pekerjaanList;
    }

    public List<KeyValue> getProvinsiList() {
        return provinsiList;
    }

    public List<KeyValue> getKabupatenList() {
        return kabupatenList;
    }

    public List<KeyValue> getKecamatanList() {
        return kecamatanList;
    }

    public List<KeyValue> getDesaList() {
        return desaList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout the protected constructor reads back;
        // null strings are allowed and come back as null.
        dest.writeString(kdRegPasien);
        dest.writeString(noRM);
        dest.writeString(noId);
        dest.writeString(nmPasien);
        dest.writeString(nmRegPasien);
        dest.writeString(kdJenisKelamin);
        dest.writeString(nmJenisKelamin);
        dest.writeString(tglLahir);
        dest.writeString(usia);
        dest.writeString(nmOrtu);
        dest.writeString(nmSuamiIstri);
        dest.writeString(alamat);
        dest.writeString(rt);
        dest.writeString(rw);
        dest.writeString(konfirmasiRegPasien);
        // Each list goes as a count followed by every KeyValue's own writeToParcel output, so a
        // change to KeyValue's layout changes this one too. A null list is written as a marker and
        // read back as null.
        dest.writeTypedList(agamaList);
        dest.writeTypedList(pendidikanList);
        dest.writeTypedList(pekerjaanList);
        dest.writeTypedList(provinsiList);
        dest.writeTypedList(kabupatenList);
        dest.writeTypedList(kecamatanList);
        dest.writeTypedList(desaList);
    }
}
