/*
 * Follows a booking from its creation through the booking history list into TicketActivity. It
 * checks the ticket's texts, the QR code image, the saved JPEG and a booking that has no queue
 * number. The booking is made on the server with OrderActivityTest.book. Clicking the history row
 * yields the intent that starts the ticket screen, and that intent's HasilBooking extra is altered
 * and reused for the last case.
 */
package id.co.drarano.rsisitihajar.Activities;

import static id.co.drarano.rsisitihajar.Activities.OrderActivityTest.book;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import id.co.drarano.rsisitihajar.Activities.Akun.BookingHistoryActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest extends AppTestBase {

    @Test
    public void showsBookingWithQrCodeAndSavesIt() throws Exception {
        JSONObject booking = book(login("budi", "rahasia123"), "P002", "D002", "asuransi bpjs");
        BookingHistoryActivity history = Robolectric.buildActivity(BookingHistoryActivity.class).setup().get();
        RecyclerView rv = history.findViewById(R.id.rv_abh);
        // The history screen loads its rows from the server, so the first row exists only after
        // the answer arrives.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        row(rv, 0).performClick();
        // The intent that the row click would start is captured and used to build TicketActivity,
        // so the ticket gets exactly the extra the app passes.
        Intent intent = shadowOf(history).getNextStartedActivity();
        TicketActivity t = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();

        String tgl = ((HasilBooking) intent.getParcelableExtra("HasilBooking")).getTglDaftar();
        String date = ((TextView) t.findViewById(R.id.tv_at_tanggal)).getText().toString();
        // tglDaftar is year first, as the substrings show: the day is taken from index 8 and the
        // year from the first four characters. The screen shows the day, a three-letter month word
        // and then the year.
        assertTrue(date, date.matches(tgl.substring(8) + " \\w{3} " + tgl.substring(0, 4)));
        assertEquals(Arrays.asList("Kode Booking", booking.getString("kd_qr"), "Nama Pasien", "Sri Wahyuni", "No. RM", "000124",
                "Klinik", "Poliklinik Anak", "Tanggal Pelayanan", date, "No. Antrian", booking.getString("no_antrian")),
                texts(t.findViewById(R.id.tic_at)));

        // The QR image is read back from the ImageView and decoded with ZXing. PURE_BARCODE is
        // passed because the bitmap holds only the code, and the decoded text must equal kd_qr.
        Bitmap qr = ((BitmapDrawable) ((ImageView) t.findViewById(R.id.iv_at_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(booking.getString("kd_qr"), new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());

        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // The folder is created first because the save writes its file there.
        download.mkdirs();   // there on every device
        t.findViewById(R.id.btn_at_simpan).performClick();
        Intent view = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        // The saved image is handed over as a content URI, and the read-permission flag below lets
        // the viewer open it.
        assertEquals("content", view.getData().getScheme());   // since Android 7 a file address may not leave the app
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI's last segment is the file name under Download, which is the save time with a
        // .jpg extension.
        File saved = new File(download, view.getData().getLastPathSegment());
        assertTrue(saved.getName(), saved.getName().matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.jpg"));
        // The bytes read through the content URI must match the file's size and start with FF D8,
        // the JPEG start-of-image marker.
        byte[] jpeg = t.getContentResolver().openInputStream(view.getData()).readAllBytes();
        assertEquals(jpeg.length, Files.size(saved.toPath()));
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        HasilBooking none = intent.getParcelableExtra("HasilBooking");
        // A queue number equal to the text null is shown as a dash.
        none.setNoAntrian("null");   // a booking without a queue number yet
        TicketActivity noQueue = Robolectric.buildActivity(TicketActivity.class, new Intent(intent).putExtra("HasilBooking", none)).setup().get();
        assertEquals("-", ((TextView) noQueue.findViewById(R.id.tv_at_no_antrian)).getText().toString());
    }
}
