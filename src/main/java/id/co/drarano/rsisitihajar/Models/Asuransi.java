/*
 * Pairs an insurer's code with its name; both are fixed by the constructor and only read
 * afterwards.
 */
package id.co.drarano.rsisitihajar.Models;

/**
 * Insurer from master/asuransi.
 */
public class Asuransi {
    private String kdAsuransi;
    private String nmAsuransi;

    public Asuransi(String kdAsuransi, String nmAsuransi) {
        this.kdAsuransi = kdAsuransi;
        this.nmAsuransi = nmAsuransi;
    }

    public String getKdAsuransi() {
        return kdAsuransi;
    }

    public String getNmAsuransi() {
        return nmAsuransi;
    }

}
