package id.co.drarano.rsisitihajar.Utils;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and calls onPermissionsGranted once all of them are granted. When
 * one is refused, a Snackbar shows the given text with a button that asks again.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    private int stringId;

    public abstract void onPermissionsGranted(int requestCode);

    /**
     * Asks only for the permissions not granted yet. If all are granted already,
     * onPermissionsGranted is called at once.
     */
    public void requestAppPermissions(final String[] requestedPermissions, final int stringId, final int requestCode) {
        this.stringId = stringId;

        List<String> notGranted = new ArrayList<>();
        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }

        if (notGranted.isEmpty()) {
            onPermissionsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, notGranted.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an empty result means the request was cancelled, which counts as refused
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            Snackbar.make(findViewById(android.R.id.content), stringId, Snackbar.LENGTH_INDEFINITE)
                    .setAction("IZINKAN", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestAppPermissions(permissions, stringId, requestCode);
                        }
                    })
                    .show();
        }
    }
}
