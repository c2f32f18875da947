/*
 * Tests the booking history screen against the server. Two new bookings, one umum and one covered
 * by insurance, must appear newest first. Tapping the insured booking opens its ticket, while the
 * umum one first shows a pay-first dialog whose confirm button leads to the payment screen. A pull
 * to refresh, and then a pause and resume, must each give back the same rows.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import static id.co.drarano.rsisitihajar.Activities.OrderActivityTest.book;
import static id.co.drarano.rsisitihajar.Activities.OrderActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import id.co.drarano.rsisitihajar.Activities.InfoBayarActivity;
import id.co.drarano.rsisitihajar.Activities.TicketActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class BookingHistoryActivityTest extends AppTestBase {

    /** budi's bookings as the app asks for them (first page of 20, newest first). */
    public static JSONArray bookings(String key) throws Exception {
        // index 0 and limit 20 ask for the first page only, so the count compared later covers
        // only what this page returns.
        JSONObject paging = new JSONObject().put("index", 0).put("limit", 20);
        return post("booking/poliklinik", key, new JSONObject().put("kd_person", "PRS0001").put("paging", paging))
                .getJSONArray("data");
    }

    /**
     * Takes the next activity the given one started, asserts it is target, and returns its
     * HasilBooking extra. getNextStartedActivity consumes that intent, so a second call looks at
     * the one after it.
     */
    public static HasilBooking started(Activity a, Class<?> target) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next.getParcelableExtra("HasilBooking");
    }

    @Test
    public void listsBookingsAndOpensTicketOrPayFirst() throws Exception {
        String key = login("budi", "rahasia123");
        String unpaid = book(key, "P001", "D001", "umum").getString("kd_booking");
        String covered = book(key, "P002", "D002", "asuransi bpjs").getString("kd_booking");
        // Counted after both bookings exist, so the screen must show these two plus any bookings
        // the account already had on the first page.
        int n = bookings(key).length();

        Intent intent = shadowOf(accountMenu(1)).getNextStartedActivity();
        assertEquals(BookingHistoryActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BookingHistoryActivity> controller = Robolectric.buildActivity(BookingHistoryActivity.class, intent).setup();
        BookingHistoryActivity h = controller.get();
        RecyclerView rv = h.findViewById(R.id.rv_abh);
        // Rows arrive from the server asynchronously; the test waits until the adapter holds the
        // same count as the direct request.
        waitFor(() -> rv.getAdapter().getItemCount() == n);
        List<String> rows = rows(rv);
        // Matches an Indonesian weekday name, a comma, a two-digit day, a three-letter month word
        // and a four-digit year.
        String day = "(Senin|Selasa|Rabu|Kamis|Jumat|Sabtu|Minggu), \\d\\d \\w{3} \\d{4}";
        // The insured booking was made last and must come first, which checks the newest-first
        // order; the pattern expects the fields joined by | with an empty final field.
        assertTrue(rows.get(0), rows.get(0).matches("Sri Wahyuni\\|Poliklinik Anak\\|" + day + "\\|asuransi bpjs\\|aktif\\|"));
        assertTrue(rows.get(1), rows.get(1).matches("Sri Wahyuni\\|Poliklinik Penyakit Dalam\\|" + day + "\\|umum\\|aktif\\|"));

        row(rv, 0).performClick();
        assertEquals(covered, started(h, TicketActivity.class).getKdBooking());
        row(rv, 1).performClick();
        // The umum booking is not paid, so a dialog appears instead of the ticket.
        AlertDialog payFirst = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Segera lunasi tagihan anda untuk mendapatkan nomor antrian!", shadowOf(payFirst).getMessage().toString());
        payFirst.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The payment screen is not started at once on the button press; peek waits for it without
        // consuming the intent that started then takes.
        waitFor(() -> shadowOf(h).peekNextStartedActivity() != null);
        assertEquals(unpaid, started(h, InfoBayarActivity.class).getKdBooking());

        SwipeRefreshLayout pull = h.findViewById(R.id.sr_abh);
        scrollWhile(rv, h::onRefresh);   // what the layout calls at the end of a pull
        waitFor(() -> !pull.isRefreshing());
        // A reload must replace the list, not append to it: the same rows in the same order after
        // the refresh.
        assertEquals(rows, rows(rv));
        scrollWhile(rv, () -> controller.pause().resume());   // back from the ticket
        // Waits for any reload started on resume, then expects the rows unchanged.
        waitFor(() -> !pull.isRefreshing());
        assertEquals(rows, rows(rv));
    }
}
