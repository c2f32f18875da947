/*
 * Checks the home screen that MainActivity shows: institution details, the coming-bookings list,
 * the bills list and the links that open other screens. Bookings are made first through post with
 * book, then the activity is built and the test waits until its lists fill. Rows are clicked with
 * tap, which returns the intent that the click started, going through the pay-first dialog when
 * one appears. codes taps every row of a list to collect the booking codes in display order. The
 * second test starts from a newly registered account with no bookings and reloads the screen with
 * pause then resume.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import id.co.drarano.rsisitihajar.Activities.Akun.BookingHistoryActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.InvoiceActivity;
import id.co.drarano.rsisitihajar.Activities.InfoBayarActivity;
import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.Activities.OrderActivity;
import id.co.drarano.rsisitihajar.Activities.TicketActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class ProfilFragmentTest extends AppTestBase {

    /** Books the person's first free date of Penyakit Dalam, fromDay days on from today; returns kd_booking. */
    static String book(String key, String kdPerson, int fromDay, String caraBayar, String kdAsuransi) throws Exception {
        // Tries each date from fromDay up to 13 days ahead, and on each date doctor PP01 before
        // PP02. The first reply that carries a data array ends the search, so a date that gives an
        // error moves on to the next doctor or day. For example, fromDay 1 with PP01 refused and
        // PP02 accepted books tomorrow with PP02.
        for (int day = fromDay; day < 14; day++) {
            for (String kdPeg : new String[]{"PP01", "PP02"}) {
                JSONObject r = post("booking/poliklinik/tambah", key, new JSONObject().put("kd_person", kdPerson)
                        .put("kd_pasien", "PSN0002").put("kd_peg_poliklinik", kdPeg).put("cara_bayar", caraBayar)
                        .put("kd_asuransi", kdAsuransi).put("tgl_daftar", LocalDate.now().plusDays(day).toString()));
                if (r.has("data")) return r.getJSONArray("data").getJSONObject(0).getString("kd_booking");
            }
        }
        // Reached only when every date and doctor pair in the range was refused.
        throw new AssertionError("no free schedule");
    }

    /**
     * Each tap consumes the started intent for that row, so nothing is left queued for later
     * reads. Every row must already be laid out, because findViewHolderForAdapterPosition gives
     * null for a row without a bound view holder.
     */
    private static List<String> codes(RecyclerView rv) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The HasilBooking extra of the started intent gives each row's kd_booking, so the
            // list order is the display order.
            codes.add(((HasilBooking) tap(rv, i).getParcelableExtra("HasilBooking")).getKdBooking());
        }
        return codes;
    }

    /** Taps a row; for the pay-first dialog taps its OK. Returns the started activity's intent. */
    private static Intent tap(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The list's context must be the MainActivity itself, or this cast throws.
        MainActivity activity = (MainActivity) rv.getContext();
        // getNextStartedActivity removes the intent from the shadow's queue, and null means the
        // click started nothing directly.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) return started;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no direct start, the latest alert dialog must be the pay-first one with exactly
        // this message, or the assertion fails.
        assertEquals("Segera lunasi tagihan anda untuk mendapatkan nomor antrian!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the OK click posted before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This can still be null if OK started nothing, and callers then fail when they read the
        // component.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsInstitutionUpcomingBookingsAndBills() throws Exception {
        String key = login("budi", "rahasia123");
        List<String> umum = new ArrayList<>();
        // Inserting at index 0 keeps umum newest first, so umum.get(0) is the fourth booking made.
        for (int i = 0; i < 4; i++) umum.add(0, book(key, "PRS0001", 1, "umum", ""));
        // Made after the four umum ones, so it is the newest booking and uses kd_asuransi "2".
        String penjamin = book(key, "PRS0001", 1, "penjamin", "2");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView riwayat = activity.findViewById(R.id.rv_fp_riwayat);
        RecyclerView tagihan = activity.findViewById(R.id.rv_fp_tagihan);
        TextView nama = activity.findViewById(R.id.tv_fp_nama_rs);
        // The bookings and the institution name fill in separately, so the wait covers both before
        // anything is read.
        waitFor(() -> riwayat.getAdapter().getItemCount() > 0 && nama.getText().length() > 0);

        assertEquals("RUMAH SAKIT SEHAT SENTOSA", nama.getText().toString());
        assertEquals("JL. MERDEKA NO. 10, SEMARANG TENGAH, KOTA SEMARANG",
                ((TextView) activity.findViewById(R.id.tv_fp_alamat_rs)).getText().toString());
        // Robolectric's WebView shadow keeps the data of the last loadDataWithBaseURL call, so the
        // HTML can be checked without rendering it.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webview_fp_pengumuman)).getLastLoadDataWithBaseURL().data
                .contains("Pendaftaran online dibuka setiap hari."));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webview_fp_syarat_ketentuan)).getLastLoadDataWithBaseURL().data
                .contains("<li>Pasien BPJS membawa kartu dan surat rujukan.</li>"));
        assertTrue(activity.findViewById(R.id.nsv_fp_pengumuman).isShown());
        assertTrue(activity.findViewById(R.id.nsv_fp_syarat_ketentuan).isShown());

        // newest three coming bookings (the seeded past booking BK0001 never shows); a row has the
        // patient's initials on its list colour, name, clinic and date, bills their total
        View row = riwayat.findViewHolderForAdapterPosition(1).itemView;
        // Only the first three texts of the row are compared, so any texts after them are not
        // checked here.
        assertEquals(List.of("SW", "Sri Wahyuni", "Poliklinik Penyakit Dalam"), texts(row).subList(0, 3));
        assertEquals(Color.parseColor("#1976D2"), ((ColorDrawable) row.findViewById(R.id.tv_ih_code).getBackground()).getColor());
        // In the bookings list the total view of a row stays hidden.
        assertFalse(row.findViewById(R.id.tv_ih_total).isShown());
        assertTrue(texts(tagihan.findViewHolderForAdapterPosition(0).itemView).contains("Rp. 75.000"));

        // a covered booking opens its ticket, an unpaid umum one asks to pay first, then payment info
        Intent ticket = tap(riwayat, 0);
        // Row 0 is the penjamin booking because it is the newest, and it opens its ticket without
        // a dialog.
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(penjamin, ((HasilBooking) ticket.getParcelableExtra("HasilBooking")).getKdBooking());
        // Row 1 is an unpaid umum booking, and tap checks the pay-first message before OK leads to
        // InfoBayarActivity.
        assertEquals(InfoBayarActivity.class.getName(), tap(riwayat, 1).getComponent().getClassName());
        // Of the five bookings only three show, so the two oldest umum ones are left out.
        assertEquals(List.of(penjamin, umum.get(0), umum.get(1)), codes(riwayat));
        // a bill opens payment info straight away
        ShadowAlertDialog.reset();
        Intent bill = tap(tagihan, 0);
        assertEquals(InfoBayarActivity.class.getName(), bill.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The bills list holds the three newest umum bookings, and the penjamin booking, though
        // newest, is not among them.
        assertEquals(umum.subList(0, 3), codes(tagihan));

        // the two "more" links and the floating button
        activity.findViewById(R.id.ll_fp_riwayat).performClick();
        // Each click is followed at once by reading the next started intent, so the three intents
        // cannot be mixed up.
        assertEquals(BookingHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_fp_tagihan).performClick();
        assertEquals(InvoiceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.floating_layout_fp).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeHidesTheCardsWithoutComingBookingsAndShowsThemOnResumeWithANewOneAndTodaysVisit() throws Exception {
        // Username and phone number are taken from nanoTime so that register is not refused for a
        // name or number already in use.
        String user = "home" + System.nanoTime() % 100000000, phone = "08" + System.nanoTime() % 10000000000L;
        post("register", null, new JSONObject().put("nm_depan", "Rina").put("username", user).put("no_hp", phone).put("password", "rahasia1"));
        // Activates the account with the last one-time code kept for this phone.
        post("register/konfirmasi", null, new JSONObject().put("no_hp", phone).put("token", server.lastSms(phone)));
        String key = login(user, "rahasia1");
        // Reads the kd_person kept under LoginPref after login, or an empty string when none is
        // kept.
        String kdPerson = RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", 0).getString("kd_person", "");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View riwayat = activity.findViewById(R.id.cv_fp_riwayat), tagihan = activity.findViewById(R.id.cv_fp_tagihan);
        RecyclerView rvRiwayat = activity.findViewById(R.id.rv_fp_riwayat);
        // A fresh account has no bookings, so the bookings card is expected to become GONE.
        waitFor(() -> riwayat.getVisibility() == View.GONE);
        assertEquals(View.GONE, tagihan.getVisibility());

        // a booking made meanwhile (as with the Reservasi button) shows both cards when Home resumes;
        // a name with a leading and a doubled space still gives its initials
        String later = book(key, kdPerson, 1, "umum", "");
        // The second pasien row is renamed, and the finally block puts its name back even if the
        // wait fails.
        JsonObject patient = db().getAsJsonArray("pasien").get(1).getAsJsonObject();
        patient.addProperty("nm_pasien", " Sri  Wahyuni");
        try {
            // Pausing then resuming the activity makes the home screen load its data again.
            controller.pause().resume();
            waitFor(() -> riwayat.getVisibility() == View.VISIBLE);
        } finally {
            patient.addProperty("nm_pasien", "Sri Wahyuni");
        }
        assertEquals(View.VISIBLE, tagihan.getVisibility());
        // A leading space and a doubled space in the name must still give the initials SW.
        assertEquals("SW", texts(row(rvRiwayat, 0)).get(0));
        // Only the booking made after the first load shows.
        assertEquals(List.of(later), codes(rvRiwayat));

        // a visit booked for today is a coming one too
        String today = book(key, kdPerson, 0, "umum", "");
        // book may move to a later day, so this checks that the booking really landed today before
        // its position is tested.
        assertEquals(LocalDate.now().toString(), post("booking/poliklinik", key, new JSONObject().put("kd_booking", today))
                .getJSONArray("data").getJSONObject(0).getString("tgl_daftar"));
        controller.pause().resume();
        // Waits until the reload has added today's booking to the one already shown.
        waitFor(() -> rvRiwayat.getAdapter().getItemCount() == 2);
        assertEquals(List.of(today, later), codes(rvRiwayat));
        // Both bookings are unpaid umum ones, so both show as bills in the same order.
        assertEquals(List.of(today, later), codes(activity.findViewById(R.id.rv_fp_tagihan)));
    }
}
