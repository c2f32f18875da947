/*
 * Renders a booking ticket from the "HasilBooking" intent extra: clinic, service date, queue
 * number, patient name, medical-record number and booking code. The booking code is also drawn as
 * a QR code. The save button captures the whole window as a JPEG in the external Download folder
 * and then opens it in a viewer through a FileProvider content URI. Any failure in capturing,
 * writing or opening the image is caught and reported with a toast.
 */
package id.co.drarano.rsisitihajar.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.zxing.WriterException;

import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.JadwalDetail;
import id.co.drarano.rsisitihajar.Models.Pasien;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Views.TicketView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class TicketActivity extends AppCompatActivity {
    private final String TAG = TicketActivity.class.getSimpleName();
    private GeneralHelper helper;
    private TicketView ticketView;
    private ProgressBar progressBar;
    private TextView tvKlinik, tvTanggalPelayanan,tvAntrian, tvError, tvNamaPasien,
            tvKdBooking, tvNoRM;
    private ImageView ivQRCode;
    private Button btnSimpan;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        helper = new GeneralHelper(this);
        Intent intent = getIntent();
        JadwalDetail jb =  intent.getParcelableExtra("JadwalDetail");
        Pasien pasien = intent.getParcelableExtra("Pasien");
        String jenisPasien = intent.getStringExtra("CaraBayar");
        HasilBooking hb = intent.getParcelableExtra("HasilBooking");

        // The booking result must hold at least one clinic and one patient; only the first of each
        // is shown, and an empty list throws here.
        Poliklinik poliklinik = hb.getPoliklinikList().get(0);
        Pasien p = hb.getPasienList().get(0);
        // The booking's SQL-format date is converted by the helper into a short Indonesian date
        // for display.
        String tanggalPelayanan = helper.sqlDateToIndonesianSimpleDate(hb.getTglDaftar());
        tvKlinik = (TextView)findViewById(R.id.tv_at_klinik);
        tvAntrian = (TextView)findViewById(R.id.tv_at_no_antrian);
        tvTanggalPelayanan = (TextView)findViewById(R.id.tv_at_tanggal);
        tvError = (TextView)findViewById(R.id.tv_at_error);
        ticketView = (TicketView) findViewById(R.id.tic_at);
        progressBar = (ProgressBar)findViewById(R.id.pb_at);
        ivQRCode = (ImageView)findViewById(R.id.iv_at_qrcode);
        tvNoRM = (TextView)findViewById(R.id.tv_at_no_rm);
        tvNamaPasien = (TextView)findViewById(R.id.tv_at_nama);
        tvKdBooking = (TextView)findViewById(R.id.tv_at_kode_booking);
        btnSimpan = findViewById(R.id.btn_at_simpan);


        //set ticket
        tvNoRM.setText(p.getNoRm());
        tvNamaPasien.setText(p.getNmPasien());
        tvKdBooking.setText(hb.getKdQR());
        tvKlinik.setText(poliklinik.getNmPoliklinik());
        tvTanggalPelayanan.setText(tanggalPelayanan);
        // A missing queue number, or the literal string "null" in any case, is shown as "-".
        tvAntrian.setText((hb.getNoAntrian() == null || hb.getNoAntrian().equalsIgnoreCase("null")) ? "-" : hb.getNoAntrian());

        try {
            // If encoding fails, the error is only printed and the QR image stays empty while the
            // rest of the ticket is still shown.
            Bitmap qrCode = helper.TextToImageEncode(hb.getKdQR());
            ivQRCode.setImageBitmap(qrCode);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The ticket is revealed and the spinner hidden straight after filling, since all the data
        // comes from the intent rather than from a request.
        ticketView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot();
            }
        });
    }




    /**
     * Switches to the error state: the error text shows while both the ticket and the spinner are
     * hidden.
     */
    private void showNoTicket(){
        tvError.setVisibility(View.VISIBLE);
        ticketView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    private void takeScreenshot() {
        Date now = new Date();
        // "hh" is a 12-hour field with no AM/PM marker, so a capture at 21:05:07 gets the hour
        // part "09" in its file name.
        CharSequence nowFormatted = DateFormat.format("yyyy-MM-dd_hh-mm-ss", now);

        try {
            // image path in the Download folder of external storage
            String mPath = Environment.getExternalStorageDirectory().toString() + "/Download/" + nowFormatted + ".jpg";

            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache must be on for getDrawingCache to return the rendered window, and
            // the bitmap is taken before the cache is switched off again.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 is the top JPEG quality setting, trading file size for the sharpest text
            // and QR code.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();

            // Called inside the try, so failures while opening the viewer are caught by the same
            // handler as write failures.
            openScreenshot(imageFile);
        } catch (Throwable e) {
            // errors may come out of file handling or opening the image
            e.printStackTrace();
            Toast.makeText(this, "Gagal menyimpan tiket", Toast.LENGTH_SHORT).show();
        }
    }

    private void openScreenshot(File imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared as package name plus ".fileprovider",
        // and its path config must cover the Download folder; otherwise this throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
        intent.setDataAndType(uri, "image/*");
        // Grants the receiving viewer temporary read access to the content URI; without it the
        // viewer cannot open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the stay/slide_down animation pair to the transition taking place as this screen
        // pauses.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
