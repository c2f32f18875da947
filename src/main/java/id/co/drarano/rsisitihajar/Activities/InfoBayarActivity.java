/*
 * Shows payment instructions for one booking that the caller passes in. onCreate reads the
 * HasilBooking extra, formats its total as rupiah and puts it, with the booking code, into two
 * instruction lines. The text is built once in onCreate, and the screen slides down when it goes
 * away.
 */
package id.co.drarano.rsisitihajar.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;

public class InfoBayarActivity extends AppCompatActivity {

    private final String TAG = "InfoBayarActivity";
    private TextView tvKet1, tvKet2, tvKodeBank, tvNoRekening;
    private TextView tvKet3, tvNamaBank, tvAtasNama, tvNoTelepon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_bayar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Tata Cara Pembayaran");

        tvKet1 = findViewById(R.id.tv_aib_ket_1);
        tvKet2 = findViewById(R.id.tv_aib_ket_2);
        tvKet3 = findViewById(R.id.tv_aib_ket_3);

        // The Parcelable is read under the key "HasilBooking", which is the key that both
        // MainActivity and OrderActivity use when they open this screen.
        HasilBooking hasilBooking = getIntent().getParcelableExtra("HasilBooking");

        tvKet1.setText("Transfer Rp. "+ GeneralHelper.doubleToRupiah(hasilBooking.getTotalBiaya())+" ke Bank Mandiri dengan nomor rekening yang tertera di atas.");
        tvKet2.setText("Kirim kode booking anda ("+hasilBooking.getKdQR()+") dan bukti pembayaran ke nomor whatsapp yang tertera di atas.");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stay/slide_down pair reverses the slide_up/stay animation that MainActivity uses to
        // open this screen.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
