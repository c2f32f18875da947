/*
 * Checks the new-patient registration list reached from the account menu, and the details screen
 * each row opens. A uniquely named registration is posted first so that it shows as the last,
 * unconfirmed row below a seeded confirmed one. openFromAccountMenu fills the controller and rows
 * fields, and every row, status, error and color helper reads them, so it must run first. Further
 * tests cover the confirmation-help dialogs, the empty-list message and the message for an unknown
 * login key.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class PasienBaruDataActivityTest extends AppTestBase {

    /**
     * Expected address line of the seeded confirmed registration, which the list shows joined and
     * in upper case.
     */
    private static final String SEEDED_ADDRESS = "JL. PANDANARAN NO. 5, RT 003, RW 002, SEKAYU, KEC. SEMARANG TENGAH, "
            + "KAB. KOTA SEMARANG, PROV. JAWA TENGAH";

    /**
     * Set anew by each openFromAccountMenu call, and read by every helper that needs the list
     * activity.
     */
    private ActivityController<PasienBaruDataActivity> controller;
    private RecyclerView rows;

    @Test
    public void listsRegistrationsAndOpensDetails() throws Exception {
        // nanoTime keeps the name unique across runs, so the added registration is recognisable
        // even with earlier ones still stored.
        String name = "Andi " + System.nanoTime();
        addRegistration(login("budi", "rahasia123"), name);
        openFromAccountMenu();
        // The newly added registration is expected at the end of the list, so its row is the last
        // adapter position.
        int last = rows.getAdapter().getItemCount() - 1;
        assertEquals(Arrays.asList("SRI WAHYUNI", "NO RM : 000124", SEEDED_ADDRESS, "Lihat cara konfirmasi",
                "SUDAH DIKONFIRMASI"), texts(row(0)));
        // Status colour tells the states apart: colorPrimary for confirmed here, colorAccentRed
        // for unconfirmed at the last row.
        assertEquals(color(R.color.colorPrimary), status(0).getCurrentTextColor());
        // The list upper-cases the name and shows "NO RM : -" while no record number exists.
        assertEquals(Arrays.asList(name.toUpperCase(), "NO RM : -", "JL. MAWAR 3, RT 001, RW 004, BACIRO, "
                + "KEC. GONDOKUSUMAN, KAB. KOTA YOGYAKARTA, PROV. DI YOGYAKARTA", "Lihat cara konfirmasi",
                "BELUM DIKONFIRMASI"), texts(row(last)));
        assertEquals(color(R.color.colorAccentRed), status(last).getCurrentTextColor());

        row(0).performClick();
        BiodataPasienBaruActivity details = openDetails();
        // The details keep mixed case and prefix the record number with "No RM : ".
        assertEquals(Arrays.asList("No RM : 000124", "Sri Wahyuni", "3374015505900002", "Perempuan", "1990-05-15",
                "SUPARMAN", "BUDI PRASETYO", "Islam", "S1", "Karyawan Swasta", "JL. PANDANARAN NO. 5", "003", "002",
                "Sekayu", "Semarang Tengah", "Kota Semarang", "Jawa Tengah", "Sudah Dikonfirmasi"), texts(content(details)));
        // The status button repeats the list's colour for the same state.
        assertFab(details, R.color.colorPrimary);

        // back from the details, or pulled, the list loads again, without doubling its rows
        scrollWhile(rows, () -> controller.pause().resume());
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // onRefresh is the pull-to-refresh path, also triggered during a scroll.
        scrollWhile(rows, controller.get()::onRefresh);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // After two reloads the count must still be last + 1, so reloads replace the list instead
        // of doubling it.
        assertEquals(last + 1, rows.getAdapter().getItemCount());
        row(last).performClick();
        details = openDetails();
        // The birth date posted as "2001-2-3" comes back zero-padded as "2001-02-03". Unlike the
        // confirmed record, no record-number line leads the list.
        assertEquals(Arrays.asList(name, "3374019999000001", "Laki-laki", "2001-02-03", "", "", "Kristen", "SMP",
                "Wiraswasta", "JL. MAWAR 3", "001", "004", "Baciro", "Gondokusuman", "Kota Yogyakarta", "DI Yogyakarta",
                "Belum Dikonfirmasi"), texts(content(details)));
        // Without a record number its view is GONE rather than blank.
        assertEquals(View.GONE, details.findViewById(R.id.tv_abpb_norm).getVisibility());
        assertFab(details, R.color.colorAccentRed);
    }

    @Test
    public void confirmationLabelTellsHowToConfirmOrTheRecordNumber() throws Exception {
        // The returned kd_reg_pasien is the code the confirmation help tells the user to send
        // after "#".
        String code = addRegistration(login("budi", "rahasia123"), "Andi " + System.nanoTime());
        openFromAccountMenu();
        // tv_ii_total holds the "Lihat cara konfirmasi" label. Clicking it opens a dialog whose
        // wording depends on whether the row is confirmed.
        row(rows.getAdapter().getItemCount() - 1).findViewById(R.id.tv_ii_total).performClick();
        assertDialog("Tata Cara Konfirmasi Pasien Baru",
                "Kirim WA ke nomor 0800 0000 0000 dengan isian #" + code + " dan lampirkan foto KTP / KK");
        row(0).findViewById(R.id.tv_ii_total).performClick();
        assertDialog("Pasien Sudah Dikonfirmasi", "Pendaftaran pasien baru sudah dikonfirmasi. Nomor RM anda: 000124");
        // Label clicks must open only dialogs, never the details screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void saysWhyNothingIsListed() throws Exception {
        // The remainder keeps the phone suffix to at most eight digits, and nanoTime keeps both
        // phone and username new on each run.
        String phone = "0857" + (System.nanoTime() % 100000000L);
        String user = "u" + System.nanoTime();
        post("register", null, new JSONObject().put("nm_depan", "Tono").put("username", user).put("no_hp", phone)
                .put("password", "rahasia123"));
        // Registration only becomes usable after confirming it with the last SMS token sent to
        // that phone.
        post("register/konfirmasi", null, new JSONObject().put("no_hp", phone).put("token", server.lastSms(phone)));
        login(user, "rahasia123");
        // A fresh account has no registrations, so the wait is for the error view instead of list
        // children.
        openFromAccountMenu(() -> error().isShown());
        assertEquals("Tidak ada data pasien baru", error().getText().toString());

        // a login key the stand-in no longer knows: its message is shown
        controller.get().getSharedPreferences("LoginPref", 0).edit().putString("login_key", "stale").apply();
        // Resuming reloads with the replaced key. The failure message appears in the same error
        // view as the empty-list message.
        controller.pause().resume();
        // The wait matches only the start of the message, so it ends as soon as the reload fails.
        waitFor(() -> error().getText().toString().startsWith("Login key"));
        assertEquals("Login key tidak valid, silakan login kembali", error().getText().toString());
    }

    /**
     * Posts one registration with the given login key and returns the kd_reg_pasien of the first
     * entry in the response's data array.
     */
    private String addRegistration(String loginKey, String name) throws Exception {
        JSONObject body = new JSONObject().put("kd_institusi", "0195R029").put("nm_depan", name)
                .put("pk_kategori_pasien", "0").put("no_id", "3374019999000001").put("kd_jenis_kelamin", "L")
                .put("pk_agama", 2).put("tgl_lahir", "2001-2-3").put("alamat", "JL. MAWAR 3").put("rt", "001")
                .put("rw", "004").put("pk_kelurahan", 34710101).put("pk_kecamatan", 347101).put("pk_kabupaten", 3471)
                .put("pk_provinsi", 34).put("pk_pendidikan", 2).put("pk_pekerjaan", 3).put("kd_person", "PRS0001");
        return post("pasien/registrasi/tambah", loginKey, body).getJSONArray("data").getJSONObject(0)
                .getString("kd_reg_pasien");
    }

    private void openFromAccountMenu() {
        // By default the list counts as loaded once the RecyclerView has at least one child view.
        openFromAccountMenu(() -> rows.getChildCount() > 0);
    }

    /** Akun tab of the home screen, then its fourth entry "Data Pasien Baru". */
    private void openFromAccountMenu(BooleanSupplier loaded) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_account);
        // The account tab's menu list is created after the tab switch, so it must exist before its
        // rows can be read.
        waitFor(() -> main.findViewById(R.id.recycler_view) != null);
        RecyclerView menu = main.findViewById(R.id.recycler_view);
        // Position 3 is the fourth menu entry, and its holder exists only once the menu adapter
        // has bound it.
        waitFor(() -> menu.findViewHolderForAdapterPosition(3) != null);
        assertEquals("Data Pasien Baru", texts(menu.findViewHolderForAdapterPosition(3).itemView).get(0));
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The intent started by the menu click builds the list activity, so it receives exactly
        // what the menu sends.
        controller = Robolectric.buildActivity(PasienBaruDataActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        rows = controller.get().findViewById(R.id.rv);
        waitFor(loaded);
    }

    private View row(int position) {
        // A holder exists only for bound positions near the visible range, so the list scrolls
        // there first and waits for the bind.
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView status(int position) {
        return row(position).findViewById(R.id.tv_ii_status);
    }

    private TextView error() {
        return controller.get().findViewById(R.id.tv_error);
    }

    private BiodataPasienBaruActivity openDetails() {
        // The intent is taken from the list activity's started-activity queue, so each call
        // consumes one started details screen.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BiodataPasienBaruActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BiodataPasienBaruActivity.class, intent).setup().get();
    }

    private static View content(BiodataPasienBaruActivity details) {
        // The content root lets texts() gather every text on the details screen in layout order.
        return details.findViewById(android.R.id.content);
    }

    private void assertFab(BiodataPasienBaruActivity details, int colorId) {
        FloatingActionButton fab = details.findViewById(R.id.fab_abpb_status);
        // The status button's background must be a plain ColorDrawable of the state colour.
        assertEquals(color(colorId), ((ColorDrawable) fab.getBackground()).getColor());
        // Index 0 of the compound drawables is the left one, which must hold an icon.
        assertNotNull(fab.getCompoundDrawables()[0]);
    }

    private int color(int id) {
        return ContextCompat.getColor(controller.get(), id);
    }

    private static void assertDialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The positive button closes the dialog, and the wait ensures it is gone before the next
        // click opens another.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }
}
