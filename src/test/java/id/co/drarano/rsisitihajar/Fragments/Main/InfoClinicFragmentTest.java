/*
 * Checks the clinic tab's list, its search, and the DoctorQueueActivity that a clinic row opens,
 * plus recovery from a failed load. The first test searches clinics, opens the matching one, and
 * compares each doctor's queue figures with the server's own monitoring answer for today. The
 * second test starts with a bad login key so the first load shows the error view, then restores
 * the key and resumes so the list appears. rows() also serves InfoBedFragmentTest.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import id.co.drarano.rsisitihajar.Activities.InfoClinic.DoctorQueueActivity;
import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class InfoClinicFragmentTest extends AppTestBase {

    /** Per row, the texts of the given views joined by " | ". */
    static List<String> rows(RecyclerView rv, int... ids) {
        // Lays out each row through row(), so rows below the screen are read too. The first text
        // has no separator before it.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            StringBuilder s = new StringBuilder();
            for (int id : ids) s.append(s.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
            rows.add(s.toString());
        }
        return rows;
    }

    @Test
    public void clinicsWithSearchOpenDoctorQueuesWithSearch() throws Exception {
        // The key is kept so the test can ask the server for the same monitoring data that the
        // screen shows.
        String key = login("budi", "rahasia123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_antrian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView clinics = main.findViewById(R.id.rv_fic);
        waitFor(() -> clinics.getAdapter().getItemCount() == 3);
        assertEquals(List.of("PD | Poliklinik Penyakit Dalam", "AN | Poliklinik Anak", "GG | Poliklinik Gigi"),
                rows(clinics, R.id.tv_ic_code, R.id.tv_ic_clinic_name));

        ((EditText) main.findViewById(R.id.et_fic_search)).setText("DALAM");
        waitFor(() -> clinics.getAdapter().getItemCount() == 1);
        row(clinics, 0).performClick();
        // The intent from the clicked row is used to build the queue screen, so it receives the
        // clinic chosen here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DoctorQueueActivity.class.getName(), intent.getComponent().getClassName());

        // today's queue per doctor: D001 works Mon/Wed/Fri (3 at the counter, 2 done), D004 the
        // other days (1 at the counter, none done); a doctor off today serves nobody ("-")
        ActivityController<DoctorQueueActivity> controller = Robolectric.buildActivity(DoctorQueueActivity.class, intent).setup();
        DoctorQueueActivity queue = controller.get();
        RecyclerView doctors = queue.findViewById(R.id.rv_adq);
        waitFor(() -> doctors.getAdapter().getItemCount() == 2);
        // Today's monitoring for pk_poliklinik 1, fetched directly, supplies the totals that the
        // screen must repeat.
        JSONArray data = post("poliklinik/monitoring", key, new JSONObject().put("pk_poliklinik", "1")
                .put("tgl_daftar", LocalDate.now().toString())).getJSONArray("data");
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday, so odd values below 7 are Monday,
        // Wednesday and Friday. For example, Wednesday is 3 and gives true, while Sunday is 7 and
        // gives false.
        boolean d001 = LocalDate.now().getDayOfWeek().getValue() % 2 == 1 && LocalDate.now().getDayOfWeek().getValue() < 7;
        String total1 = data.getJSONObject(0).getJSONObject("monitoring").getString("total");
        String total4 = data.getJSONObject(1).getJSONObject("monitoring").getString("total");
        // Each row reads doctor name, now serving, finished and total. The doctor not working
        // today shows - | 0 | 0.
        assertEquals(List.of("dr. Ahmad Fauzi, Sp.PD | " + (d001 ? "3 | 2 | " + total1 : "- | 0 | 0"),
                        "dr. Dewi Lestari, Sp.PD | " + (d001 ? "- | 0 | 0" : "1 | 0 | " + total4)),
                rows(doctors, R.id.tv_icq_clinic_name, R.id.tv_icq_now, R.id.tv_icq_finished, R.id.tv_icq_total));

        // the doctor search ignores case
        ((EditText) queue.findViewById(R.id.et_adq_search)).setText("Dewi");
        waitFor(() -> doctors.getAdapter().getItemCount() == 1);
        assertEquals("dr. Dewi Lestari, Sp.PD", rows(doctors, R.id.tv_icq_clinic_name).get(0));

        // each resume loads the queues again on the app's one request queue
        long threads = volleyThreads();
        // Resuming reloads the queues, and the wait sees both doctors again.
        controller.pause().resume();
        waitFor(() -> doctors.getAdapter().getItemCount() == 2);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void clinicsShowWhenALaterLoadFindsThem() throws Exception {
        String key = login("budi", "rahasia123");
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", 0);
        // An invalid key makes the first clinic load fail, so the fragment shows its error view
        // instead of the list.
        pref.edit().putString("login_key", "salah").apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.action_antrian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView clinics = main.findViewById(R.id.rv_fic);
        View error = main.findViewById(R.id.tv_fic_error);
        waitFor(error::isShown);

        pref.edit().putString("login_key", key).apply();
        // With the valid key restored, resuming reloads the list. The list then becomes visible
        // and the error view is hidden.
        controller.pause().resume();
        waitFor(() -> clinics.getAdapter().getItemCount() == 3);
        assertTrue(clinics.isShown());
        assertFalse(error.isShown());
    }
}
