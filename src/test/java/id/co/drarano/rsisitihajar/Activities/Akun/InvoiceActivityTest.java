/*
 * Drives the invoice screen under Robolectric. A logged-in account books one general-pay visit and
 * one insured visit, and the general-pay booking codes are read back in list order. The screen is
 * then opened from the account menu and checked row by row. Row clicks must open payment for an
 * unpaid bill and only show a refusal for a paid one. A pause/resume cycle must reload exactly the
 * same rows.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import static id.co.drarano.rsisitihajar.Activities.Akun.BookingHistoryActivityTest.bookings;
import static id.co.drarano.rsisitihajar.Activities.Akun.BookingHistoryActivityTest.started;
import static id.co.drarano.rsisitihajar.Activities.OrderActivityTest.book;
import static id.co.drarano.rsisitihajar.Activities.OrderActivityTest.refusal;
import static id.co.drarano.rsisitihajar.Activities.OrderActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import id.co.drarano.rsisitihajar.Activities.InfoBayarActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest extends AppTestBase {

    /** On a device set to Indonesian, where the system's own day names are not the English ones. */
    @Test
    @Config(qualifiers = "in")
    public void listsUmumBillsAndOpensPaymentOrSaysPaid() throws Exception {
        String key = login("budi", "rahasia123");
        // The general-pay booking's code is kept because row 0 is expected to be this unpaid
        // booking, and its click must hand this code to the payment screen.
        String unpaid = book(key, "P001", "D001", "umum").getString("kd_booking");
        book(key, "P002", "D002", "asuransi bpjs");
        JSONArray all = bookings(key);
        List<String> umum = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            // Only cara_bayar "umum" bookings are collected, so the insured booking must not be
            // listed. Their order is what row positions are matched against, which is why indexOf
            // finds the paid row below.
            if (all.getJSONObject(i).getString("cara_bayar").equals("umum")) umum.add(all.getJSONObject(i).getString("kd_booking"));
        }

        // Account menu entry 2 must start InvoiceActivity, and that same intent builds the
        // activity so it gets the menu's extras.
        Intent intent = shadowOf(accountMenu(2)).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<InvoiceActivity> controller = Robolectric.buildActivity(InvoiceActivity.class, intent).setup();
        InvoiceActivity a = controller.get();
        RecyclerView rv = a.findViewById(R.id.rv_ai);
        waitFor(() -> rv.getAdapter().getItemCount() == umum.size());
        List<String> rows = rows(rv);
        // The device qualifier is "in", so dates must use Indonesian day names. A new booking's
        // date is not fixed, so only its shape is matched, as in "Senin, 04 Mar 2024".
        String day = "(Senin|Selasa|Rabu|Kamis|Jumat|Sabtu|Minggu), \\d\\d \\w{3} \\d{4}";
        assertTrue(rows.get(0), rows.get(0).matches("Sri Wahyuni\\|Poliklinik Penyakit Dalam\\|" + day + "\\|Rp\\. 75\\.000\\|belum lunas"));
        int paid = umum.indexOf("BK0001");
        assertEquals("Ahmad Hidayat|Poliklinik Penyakit Dalam|Senin, 04 Mar 2024|Rp. 75.000|lunas", rows.get(paid));
        // No log message may contain the patient name shown on the paid row.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("Ahmad Hidayat"));

        row(rv, 0).performClick();
        assertEquals(unpaid, started(a, InfoBayarActivity.class).getKdBooking());
        row(rv, paid).performClick();
        assertEquals("Anda sudah melunasi tagihan ini. Terimakasih!", refusal());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Pausing and resuming mid-scroll reloads the list. Comparing with the first load proves a
        // reload replaces the rows rather than appending to them.
        scrollWhile(rv, () -> controller.pause().resume());   // back from the payment screen
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(rows, rows(rv));
    }
}
