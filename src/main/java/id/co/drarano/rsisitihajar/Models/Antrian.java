/*
 * Holds one doctor's queue state for a clinic as values set once by the constructor and read
 * through getters; nothing changes them afterwards.
 */
package id.co.drarano.rsisitihajar.Models;

/**
 * Queue state of one doctor in a clinic. sekarang is -1 when no number is being served.
 */
public class Antrian {
    private String namaDokter;
    private String nmInstitusi;
    private String kdPoli;
    private String nmPoliklinik;
    private int pkPoliklinik;
    private int pkPegawai;
    private int sekarang;
    private int selesai;
    private int total;

    /**
     * Six of the nine arguments are ints in a row, so swapping sekarang, selesai and total still
     * compiles. No check ties the three counts together; keeping them consistent is up to the
     * caller.
     */
    public Antrian(String namaDokter, String nmInstitusi, String kdPoli, String nmPoliklinik, int pkPoliklinik, int pkPegawai, int sekarang, int selesai, int total) {
        this.namaDokter = namaDokter;
        this.nmInstitusi = nmInstitusi;
        this.kdPoli = kdPoli;
        this.nmPoliklinik = nmPoliklinik;
        this.pkPoliklinik = pkPoliklinik;
        this.pkPegawai = pkPegawai;
        this.sekarang = sekarang;
        this.selesai = selesai;
        this.total = total;
    }

    public String getNamaDokter() {
        return namaDokter;
    }

    public String getKdPoli() {
        return kdPoli;
    }

    public String getNmPoliklinik() {
        return nmPoliklinik;
    }

    public int getPkPoliklinik() {
        return pkPoliklinik;
    }

    public int getSekarang() {
        return sekarang;
    }

    public int getSelesai() {
        return selesai;
    }

    public int getTotal() {
        return total;
    }

}
