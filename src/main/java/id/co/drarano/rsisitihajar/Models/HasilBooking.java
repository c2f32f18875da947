/*
 * Holds one booking as the server describes it: seventeen strings, the total cost as a double, and
 * lists of Pasien and Poliklinik. It passes between screens inside a Parcel. An instance is built
 * either empty or from parsed fields, and CREATOR rebuilds it on the receiving side through the
 * Parcel constructor. writeToParcel and that constructor must agree on field order and types,
 * since a Parcel carries no names. noAntrian is the only field with a setter; every other value
 * stays as built.
 */
package id.co.drarano.rsisitihajar.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Booking returned by booking/poliklinik, with its patients and clinics. Carried through a Parcel
 * to the ticket and payment screens.
 */
public class HasilBooking implements Parcelable {
    private String kdAsuransi;
    private String kdBooking;
    private String noAntrian;
    private String kdPoliklinik;
    private String tglDaftar;
    private String waktuBooking;
    private String kdPegawai;
    private String statusBooking;
    private String kdPerson;
    private String kdPasien;
    private String kdQR;
    private String urutBooking;
    private String noRujukan;
    private String waktuKonfirmasi;
    private String estimasi;
    private String caraBayar;
    private String statusBayar;
    private double totalBiaya;
    private List<Pasien> pasienList;
    private List<Poliklinik> poliklinikList;

    /**
     * Leaves every string and list null and totalBiaya 0.0; afterwards only noAntrian can be set.
     */
    public HasilBooking() {
    }

    public HasilBooking(String kdAsuransi, String kdBooking, String noAntrian, String kdPoliklinik, String tglDaftar, String waktuBooking, String kdPegawai, String statusBooking, String kdPerson, String kdPasien, String kdQR, String urutBooking, String noRujukan, String waktuKonfirmasi, String estimasi, String caraBayar, String statusBayar, double totalBiaya, List<Pasien> pasienList, List<Poliklinik> poliklinikList) {
        this.kdAsuransi = kdAsuransi;
        this.kdBooking = kdBooking;
        this.noAntrian = noAntrian;
        this.kdPoliklinik = kdPoliklinik;
        this.tglDaftar = tglDaftar;
        this.waktuBooking = waktuBooking;
        this.kdPegawai = kdPegawai;
        this.statusBooking = statusBooking;
        this.kdPerson = kdPerson;
        this.kdPasien = kdPasien;
        this.kdQR = kdQR;
        this.urutBooking = urutBooking;
        this.noRujukan = noRujukan;
        this.waktuKonfirmasi = waktuKonfirmasi;
        this.estimasi = estimasi;
        this.caraBayar = caraBayar;
        this.statusBayar = statusBayar;
        this.totalBiaya = totalBiaya;
        this.pasienList = pasienList;
        this.poliklinikList = poliklinikList;
    }

    /**
     * Reads the seventeen strings from kdAsuransi to statusBayar, then totalBiaya, then the two
     * lists, in writeToParcel's order. Reading a string where the double was written, or the
     * reverse, would shift every later value.
     */
    protected HasilBooking(Parcel in) {
        kdAsuransi = in.readString();
        kdBooking = in.readString();
        noAntrian = in.readString();
        kdPoliklinik = in.readString();
        tglDaftar = in.readString();
        waktuBooking = in.readString();
        kdPegawai = in.readString();
        statusBooking = in.readString();
        kdPerson = in.readString();
        kdPasien = in.readString();
        kdQR = in.readString();
        urutBooking = in.readString();
        noRujukan = in.readString();
        waktuKonfirmasi = in.readString();
        estimasi = in.readString();
        caraBayar = in.readString();
        statusBayar = in.readString();
        totalBiaya = in.readDouble();
        // Pasien and Poliklinik rebuild each entry through their own CREATOR; a list written as
        // null comes back as null.
        pasienList = in.createTypedArrayList(Pasien.CREATOR);
        poliklinikList = in.createTypedArrayList(Poliklinik.CREATOR);
    }

    public static final Creator<HasilBooking> CREATOR = new Creator<HasilBooking>() {
        @Override
        public HasilBooking createFromParcel(Parcel in) {
            return new HasilBooking(in);
        }

        @Override
        public HasilBooking[] newArray(int size) {
            return new HasilBooking[size];
        }
    };

    public String getKdAsuransi() {
        return kdAsuransi;
    }

    public String getKdBooking() {
        return kdBooking;
    }

    public String getNoAntrian() {
        return noAntrian;
    }

    /**
     * Changes only this instance; a copy already written to a Parcel or Intent keeps the old
     * number.
     */
    public void setNoAntrian(String noAntrian) {
        this.noAntrian = noAntrian;
    }

    public String getKdPoliklinik() {
        return kdPoliklinik;
    }

    public String getTglDaftar() {
        return tglDaftar;
    }

    public String getKdPegawai() {
        return kdPegawai;
    }

    public String getStatusBooking() {
        return statusBooking;
    }

    public String getKdPasien() {
        return kdPasien;
    }

    public String getKdQR() {
        return kdQR;
    }

    public String getNoRujukan() {
        return noRujukan;
    }

    public String getCaraBayar() {
        return caraBayar;
    }

    public String getStatusBayar() {
        return statusBayar;
    }

    public double getTotalBiaya() {
        return totalBiaya;
    }

    public List<Pasien> getPasienList() {
        return pasienList;
    }

    public List<Poliklinik> getPoliklinikList() {
        return poliklinikList;
    }

    @Override
    public int describeContents() {
        // Returns 0 since the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the layout the Parcel constructor reads back; moving or
        // adding a field here needs the same change there.
        dest.writeString(kdAsuransi);
        dest.writeString(kdBooking);
        dest.writeString(noAntrian);
        dest.writeString(kdPoliklinik);
        dest.writeString(tglDaftar);
        dest.writeString(waktuBooking);
        dest.writeString(kdPegawai);
        dest.writeString(statusBooking);
        dest.writeString(kdPerson);
        dest.writeString(kdPasien);
        dest.writeString(kdQR);
        dest.writeString(urutBooking);
        dest.writeString(noRujukan);
        dest.writeString(waktuKonfirmasi);
        dest.writeString(estimasi);
        dest.writeString(caraBayar);
        dest.writeString(statusBayar);
        dest.writeDouble(totalBiaya);
        // Each list is written as a count and then each element's own writeToParcel output, so a
        // change in the Pasien or Poliklinik layout also changes this one's.
        dest.writeTypedList(pasienList);
        dest.writeTypedList(poliklinikList);
    }
}
