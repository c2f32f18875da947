/*
 * Opens the bed tab after login and waits for the four ward rows loaded from the server. It
 * compares each row's texts, joined by InfoClinicFragmentTest.rows, using the clinic-queue row ids
 * that the ward list binds to. A pause and resume then reloads the list, and the test checks that
 * no new Volley threads appear.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class InfoBedFragmentTest extends AppTestBase {

    @Test
    public void bedTabListsWardsFromBedJson() throws Exception {
        login("budi", "rahasia123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.action_bed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the bottom-bar item must also mark the bed tab as selected.
        assertEquals(R.id.action_bed, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        RecyclerView wards = main.findViewById(R.id.rv_fib);
        // The ward list fills only when the server's answer arrives on the main looper.
        waitFor(() -> wards.getAdapter().getItemCount() == 4);
        // Each row reads class, ward name, then capacity, available and used with their labels. In
        // every expected row, used is capacity minus available, for example 6 - 2 = 4.
        assertEquals(List.of("VIP | Bangsal Mawar | Kapasitas | 6 | Tersedia | 2 | Terpakai | 4",
                "Kelas I | Bangsal Melati | Kapasitas | 10 | Tersedia | 4 | Terpakai | 6",
                "Kelas II | Bangsal Anggrek | Kapasitas | 16 | Tersedia | 0 | Terpakai | 16",
                "Kelas III | Bangsal Kenanga | Kapasitas | 24 | Tersedia | 9 | Terpakai | 15"),
                InfoClinicFragmentTest.rows(wards, R.id.tv_icq_clinic_code, R.id.tv_icq_clinic_name, R.id.tv_icq_now_label,
                        R.id.tv_icq_now, R.id.tv_icq_total_label, R.id.tv_icq_total, R.id.tv_icq_finished_label,
                        R.id.tv_icq_finished));

        // each resume loads the list again on the app's one request queue
        long threads = volleyThreads();
        // Pause then resume makes the tab load again, and the wait sees the four rows return.
        controller.pause().resume();
        waitFor(() -> wards.getAdapter().getItemCount() == 4);
        // An unchanged thread count shows that the reload reused the app's existing request queue.
        assertEquals(threads, volleyThreads());
    }
}
