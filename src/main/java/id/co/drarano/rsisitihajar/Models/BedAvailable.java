/*
 * Holds one ward's name, class and bed counts, fixed at construction and read through getters.
 */
package id.co.drarano.rsisitihajar.Models;

/**
 * Beds of one ward from bed.json. InfoBedFragment passes kapasitas less tersedia as terpakai.
 */
public class BedAvailable {
    private String namaBangsal;
    private String kelas;
    private String kode;
    private int kapasitas;
    private int tersedia;
    private int terpakai;

    /**
     * terpakai is stored as passed, not computed, so it equals kapasitas less tersedia only if the
     * caller makes it so: kapasitas 10 and tersedia 4 need terpakai 6.
     */
    public BedAvailable(String namaBangsal, String kelas, String kode, int kapasitas, int tersedia, int terpakai) {
        this.namaBangsal = namaBangsal;
        this.kelas = kelas;
        this.kode = kode;
        this.kapasitas = kapasitas;
        this.tersedia = tersedia;
        this.terpakai = terpakai;
    }

    public String getNamaBangsal() {
        return namaBangsal;
    }

    public String getKelas() {
        return kelas;
    }

    public int getKapasitas() {
        return kapasitas;
    }

    public int getTersedia() {
        return tersedia;
    }

    public int getTerpakai() {
        return terpakai;
    }

}
