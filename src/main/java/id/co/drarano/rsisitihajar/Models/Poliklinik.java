/*
 * Holds a record of nine strings and a list of Image objects and passes it between Android
 * components as a Parcelable. The two value constructors differ only in publikBPJS, and neither
 * sets gbrPoliklinik. The list is therefore only filled through setGbrPoliklinik or when an
 * instance is rebuilt from a Parcel. writeToParcel places the list between pkPoliklinik and
 * publikBPJS, and the Parcel constructor reads it at exactly that point with Image.CREATOR.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Poliklinik implements Parcelable {
    private String kdInstitusi;
    private String kdPoliklinik;
    private String nmPoliklinik;
    private String desPoliklinik;
    private String bukaPoliklinik;
    private String tutupPoliklinik;
    private String kdPoli;
    private String pkPoliklinik;
    /**
     * Not a constructor argument; it stays null until setGbrPoliklinik is called, and the getter
     * returns the stored reference itself.
     */
    private List<Image> gbrPoliklinik;
    private String publikBPJS;

    public Poliklinik() {
    }

    /**
     * Leaves publikBPJS and gbrPoliklinik null. writeToParcel still writes both, as a null string
     * and as a -1 list count, and both come back as null.
     */
    public Poliklinik(String kdInstitusi, String kdPoliklinik, String nmPoliklinik, String desPoliklinik, String bukaPoliklinik, String tutupPoliklinik, String kdPoli, String pkPoliklinik) {
        this.kdInstitusi = kdInstitusi;
        this.kdPoliklinik = kdPoliklinik;
        this.nmPoliklinik = nmPoliklinik;
        this.desPoliklinik = desPoliklinik;
        this.bukaPoliklinik = bukaPoliklinik;
        this.tutupPoliklinik = tutupPoliklinik;
        this.kdPoli = kdPoli;
        this.pkPoliklinik = pkPoliklinik;
    }

    /**
     * Same as the eight-argument constructor plus publikBPJS; gbrPoliklinik still stays null.
     */
    public Poliklinik(String kdInstitusi, String kdPoliklinik, String nmPoliklinik, String desPoliklinik, String bukaPoliklinik, String tutupPoliklinik, String kdPoli, String pkPoliklinik, String publikBPJS) {
        this.kdInstitusi = kdInstitusi;
        this.kdPoliklinik = kdPoliklinik;
        this.nmPoliklinik = nmPoliklinik;
        this.desPoliklinik = desPoliklinik;
        this.bukaPoliklinik = bukaPoliklinik;
        this.tutupPoliklinik = tutupPoliklinik;
        this.kdPoli = kdPoli;
        this.pkPoliklinik = pkPoliklinik;
        this.publikBPJS = publikBPJS;
    }

    protected Poliklinik(Parcel in) {
        kdInstitusi = in.readString();
        kdPoliklinik = in.readString();
        nmPoliklinik = in.readString();
        desPoliklinik = in.readString();
        bukaPoliklinik = in.readString();
        tutupPoliklinik = in.readString();
        kdPoli = in.readString();
        pkPoliklinik = in.readString();
        // Reads the element count written by writeTypedList and then that many Image entries; it
        // returns null when the count is -1. This read sits between pkPoliklinik and publikBPJS,
        // so moving it on only one side would make publikBPJS be read from list data.
        gbrPoliklinik = in.createTypedArrayList(Image.CREATOR);
        publikBPJS = in.readString();
    }

    /**
     * Used by Android, and by any typed-list read of Poliklinik entries, to rebuild instances;
     * newArray returns an array whose slots are null.
     */
    public static final Creator<Poliklinik> CREATOR = new Creator<Poliklinik>() {
        @Override
        public Poliklinik createFromParcel(Parcel in) {
            return new Poliklinik(in);
        }

        @Override
        public Poliklinik[] newArray(int size) {
            return new Poliklinik[size];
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

    public String getBukaPoliklinik() {
        return bukaPoliklinik;
    }

    public void setBukaPoliklinik(String bukaPoliklinik) {
        this.bukaPoliklinik = bukaPoliklinik;
    }

    public String getTutupPoliklinik() {
        return tutupPoliklinik;
    }

    public void setTutupPoliklinik(String tutupPoliklinik) {
        this.tutupPoliklinik = tutupPoliklinik;
    }

    public String getKdPoli() {
        return kdPoli;
    }

    public void setKdPoli(String kdPoli) {
        this.kdPoli = kdPoli;
    }

    public String getPkPoliklinik() {
        return pkPoliklinik;
    }

    public void setPkPoliklinik(String pkPoliklinik) {
        this.pkPoliklinik = pkPoliklinik;
    }

    public List<Image> getGbrPoliklinik() {
        return gbrPoliklinik;
    }

    public void setGbrPoliklinik(List<Image> gbrPoliklinik) {
        this.gbrPoliklinik = gbrPoliklinik;
    }

    public String getPublikBPJS() {
        return publikBPJS;
    }

    public void setPublikBPJS(String publikBPJS) {
        this.publikBPJS = publikBPJS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kdInstitusi);
        dest.writeString(kdPoliklinik);
        dest.writeString(nmPoliklinik);
        dest.writeString(desPoliklinik);
        dest.writeString(bukaPoliklinik);
        dest.writeString(tutupPoliklinik);
        dest.writeString(kdPoli);
        dest.writeString(pkPoliklinik);
        // Each Image is written through its own writeToParcel, so any change to Image's parcel
        // layout changes the bytes that follow here, including publikBPJS.
        dest.writeTypedList(gbrPoliklinik);
        dest.writeString(publikBPJS);
    }
}
