package id.co.drarano.rsisitihajar.Activities.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest extends AppTestBase {

    @Test
    public void opensWithLoginAndRegister() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(FirstActivity.permissions());
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();

        View actions = activity.findViewById(R.id.ll_af_action);
        waitFor(() -> actions.getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.btn_af_login).isShown());
        assertTrue(activity.findViewById(R.id.btn_af_register).isShown());
        assertEquals("", app.getSharedPreferences(FirstActivity.PREF_LOGIN, 0).getString(FirstActivity.PL_LOGIN_KEY, null));
    }
}
