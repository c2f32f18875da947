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

    public void setNamaDokter(String namaDokter) {
        this.namaDokter = namaDokter;
    }

    public String getNmInstitusi() {
        return nmInstitusi;
    }

    public void setNmInstitusi(String nmInstitusi) {
        this.nmInstitusi = nmInstitusi;
    }

    public String getKdPoli() {
        return kdPoli;
    }

    public void setKdPoli(String kdPoli) {
        this.kdPoli = kdPoli;
    }

    public String getNmPoliklinik() {
        return nmPoliklinik;
    }

    public void setNmPoliklinik(String nmPoliklinik) {
        this.nmPoliklinik = nmPoliklinik;
    }

    public int getPkPoliklinik() {
        return pkPoliklinik;
    }

    public void setPkPoliklinik(int pkPoliklinik) {
        this.pkPoliklinik = pkPoliklinik;
    }

    public int getPkPegawai() {
        return pkPegawai;
    }

    public void setPkPegawai(int pkPegawai) {
        this.pkPegawai = pkPegawai;
    }

    public int getSekarang() {
        return sekarang;
    }

    public void setSekarang(int sekarang) {
        this.sekarang = sekarang;
    }

    public int getSelesai() {
        return selesai;
    }

    public void setSelesai(int selesai) {
        this.selesai = selesai;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
