/*
 * Opens the account tab of MainActivity after login and taps each menu row in turn, collecting the
 * row labels and the activity each tap starts. The first seven rows start a screen. The last row
 * only shows a confirmation dialog, and the final assertions check that it is showing while
 * nothing was started.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import id.co.drarano.rsisitihajar.Activities.Akun.AnnouncementActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.BookingHistoryActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.ChangePasswordActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.InvoiceActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.PasienBaruDataActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.TermAndConditionActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.UserProfilActivity;
import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest extends AppTestBase {

    @Test
    public void menuEntriesOpenTheirScreensAndLogoutAsksFirst() throws Exception {
        login("budi", "rahasia123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_account).performClick();
        // Idling the main looper lets the tab switch finish, so the account fragment's list is
        // attached before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = main.findViewById(R.id.recycler_view);

        List<String> labels = new ArrayList<>();
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // row() lays out the whole list at a large height, so rows that fall below the screen
            // still have views to read and tap.
            labels.addAll(texts(row(menu, i)));
            row(menu, i).performClick();
            // Only the first seven rows start an activity. Each getNextStartedActivity call
            // consumes one started intent, so the collected classes follow the tap order.
            if (i < 7) opened.add(Class.forName(shadowOf(main).getNextStartedActivity().getComponent().getClassName()));
        }
        assertEquals(List.of("Profil", "Riwayat", "Tagihan", "Data Pasien Baru", "Syarat dan Ketentuan", "Pengumuman",
                "Ganti Password", "Keluar"), labels);
        assertEquals(List.of(UserProfilActivity.class, BookingHistoryActivity.class, InvoiceActivity.class,
                PasienBaruDataActivity.class, TermAndConditionActivity.class, AnnouncementActivity.class,
                ChangePasswordActivity.class), opened);

        // "Keluar" only asks; nothing is opened and the login stays until "Ya"
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apakah anda ingin keluar dari aplikasi?", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        // Null here means the last row started nothing, because every earlier intent was already
        // consumed in the loop.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
