/*
 * Checks that back presses in MainActivity retrace the bottom navigation history. After visiting
 * three tabs in order, each back press must show the previous tab's fragment and select its menu
 * item, ending at ProfilFragment on the home item. The main looper is idled after every click and
 * back press, so the fragment transactions have run before the frame is inspected.
 */
package id.co.drarano.rsisitihajar.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.Fragments.Main.AccountFragment;
import id.co.drarano.rsisitihajar.Fragments.Main.InfoBedFragment;
import id.co.drarano.rsisitihajar.Fragments.Main.InfoClinicFragment;
import id.co.drarano.rsisitihajar.Fragments.Main.ProfilFragment;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void backShowsTheEarlierTabAndMarksIt() throws Exception {
        login("budi", "rahasia123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView bnv = main.findViewById(R.id.bottom_navigation);
        // Visited after the starting home tab, so the history is action_home, action_antrian,
        // action_bed, then action_account.
        for (int tab : new int[]{R.id.action_antrian, R.id.action_bed, R.id.action_account}) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AccountFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main).getClass());

        // Each pair holds the fragment expected after one back press and the menu item that must
        // then be selected, in the reverse of the visit order.
        Object[][] back = {{InfoBedFragment.class, R.id.action_bed}, {InfoClinicFragment.class, R.id.action_antrian},
                {ProfilFragment.class, R.id.action_home}};
        for (Object[] step : back) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(step[0], main.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main).getClass());
            assertEquals(step[1], bnv.getSelectedItemId());
        }
    }
}
