/*
 * Runs a clinic reservation as a chain of fragments in one container: a clinic leads to its
 * doctors, a doctor to their schedule, and a schedule to the patient entry form. The chosen
 * Poliklinik is handed along at every step. Each step replaces the previous fragment and is pushed
 * on the back stack, so Back or Up walks back one step. When the form reports success or asks for
 * a new patient, the activity hands off to the next screen and finishes.
 */
package id.co.drarano.rsisitihajar.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.co.drarano.rsisitihajar.Fragments.Order.ClinicFragment;
import id.co.drarano.rsisitihajar.Fragments.Order.DoctorFragment;
import id.co.drarano.rsisitihajar.Fragments.Order.EntryOrder2Fragment;
import id.co.drarano.rsisitihajar.Fragments.Order.ScheduleFragment;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.JadwalDetail;
import id.co.drarano.rsisitihajar.Models.Pasien;
import id.co.drarano.rsisitihajar.Models.Pegawai;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;

public class OrderActivity extends AppCompatActivity implements ClinicFragment.OnClinicClicked,
        DoctorFragment.OnDoctorClicked, ScheduleFragment.OnScheduleClicked, EntryOrder2Fragment.OnReservationSuccess, EntryOrder2Fragment.OnPasienBaruClicked {

    private final String TAG = "OrderActivity";
    private String tagFragment = "";
    private GeneralHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        getSupportActionBar().setTitle("Reservasi Klinik");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        helper = new GeneralHelper(this);

        // Adds the clinic list only on a fresh start; after recreation the restored fragment and
        // back stack are kept.
        if (savedInstanceState == null) {
            tagFragment = "Klinik";
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_order,
                            ClinicFragment.newInstance(),
                            tagFragment)
                    .commit();
        }
    }


    //======================= BERSAMA CLINIC FRAGMENT ==========================
    @Override
    public void onClinicClicked(Poliklinik poliklinik) {

        tagFragment = "Dokter";
        // The back stack entry lets Back return from the doctor list to the clinic list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_order,
                        DoctorFragment.newInstance(poliklinik),
                        tagFragment)
                .addToBackStack(null)
                .commit();
    }


    //========================= BERSAMA DOCTOR FRAGMENT ==========================
    @Override
    public void onDoctorClicked(Pegawai pegawai, Poliklinik poliklinik) {

        tagFragment = "Jadwal";
        // Passes both the doctor and the clinic, since the schedule step and the steps after it
        // still need the Poliklinik.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_order,
                        ScheduleFragment.newInstance(pegawai, poliklinik),
                        tagFragment)
                .addToBackStack(null)
                .commit();
    }


    //========================= BERSAMA SCHEDULE FRAGMENT ============================
    @Override
    public void onScheduleClicked(JadwalDetail jadwalDetail, Poliklinik poliklinik) {

        tagFragment = "Pasien";
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_order,
                        EntryOrder2Fragment.newInstance(jadwalDetail, poliklinik),
                        tagFragment)
                .addToBackStack(null)
                .commit();
    }


    /**
     * Up works like Back: it pops one step, and on the clinic step, where the back stack is empty,
     * it closes the activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onReservationSuccess(JadwalDetail jadwalDetail, Pasien pasien, String caraBayar, HasilBooking hb) {
        // For example, caraBayar "Umum" goes to InfoBayarActivity with only the booking result,
        // and any other value goes straight to TicketActivity with the schedule, patient, payment
        // method and result.
        if (caraBayar.equalsIgnoreCase("umum")){
            Intent i = new Intent(this, InfoBayarActivity.class);
            i.putExtra("HasilBooking", hb);
            startActivity(i);
        }
        else {
            Intent i = new Intent(this, TicketActivity.class);
            i.putExtra("JadwalDetail", jadwalDetail);
            i.putExtra("Pasien", pasien);
            i.putExtra("CaraBayar", caraBayar);
            i.putExtra("HasilBooking", hb);
            startActivity(i);
        }

        // Finishing in both branches drops the reservation steps, so Back from the next screen
        // does not return to the completed form.
        finish();
    }


    @Override
    public void onPasienBaruClicked() {
        startActivity(new Intent(this, PasienBaruActivity.class));
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
        // Finishing here discards the steps chosen so far rather than keeping them to return to
        // from PasienBaruActivity.
        finish();
    }
}
