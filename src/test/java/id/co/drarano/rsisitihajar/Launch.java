/*
 * Runs FirstActivity once under Robolectric and prints what appears after the first loading
 * finishes. start grants the activity's permissions, builds it, then polls while the progress
 * dialog shows. It then prints the server setting, the screen texts, any other dialog and the next
 * started activity. main runs the test through JUnitCore and turns the result into the exit code.
 */
package id.co.drarano.rsisitihajar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import id.co.drarano.rsisitihajar.Activities.Login.FirstActivity;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;

/**
 * The app's start here: opens the launcher FirstActivity under Robolectric, against the server
 * that the server.url setting names, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        // Exits with 0 when the test passed and 1 otherwise, so scripts can check the result.
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permissions FirstActivity lists beforehand, so no permission prompt stands in
        // the way of its start.
        shadowOf(app).grantPermissions(FirstActivity.permissions());
        Activity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The latest dialog right after setup is taken to be the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls at most 200 times with a 50 ms sleep, about ten seconds, and idles the main looper
        // each time so that posted callbacks run. It stops early when there is no dialog or it has
        // closed.
        for (int i = 0; i < 200 && progress != null && progress.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Server: " + GeneralHelper.SERVER_URL);
        System.out.println("Screen: " + AppTestBase.texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog other than the progress one is printed, and when both are null the
        // first test short-circuits.
        if (dialog != progress && dialog.isShowing()) {
            System.out.println("Dialog: " + AppTestBase.texts(dialog.getWindow().getDecorView()));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Prints the activity the launcher started, if there is one.
        if (next != null) System.out.println("Opens: " + next.getComponent().getClassName());
    }
}
