/*
 * Shows a new-patient registration record, passed in as the "pasienBaru" parcelable extra, in a
 * form of text fields. onCreate binds every view and then calls setData once, which maps the
 * record onto the fields, the confirmation button and the avatar. The activity is also the scroll
 * listener of its NestedScrollView: the floating layout hides while the content is scrolled down
 * and reappears otherwise. Fields whose source value is unrecognised or whose list is empty are
 * left at their layout defaults.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingLayout;

import id.co.drarano.rsisitihajar.Models.DataPasienBaru;
import id.co.drarano.rsisitihajar.R;

public class BiodataPasienBaruActivity extends AppCompatActivity implements NestedScrollView.OnScrollChangeListener{
    private final String TAG = BiodataPasienBaruActivity.class.getSimpleName();

    private NestedScrollView nv;
    private ImageView avatar;
    private TextView tvNoRM;
    private EditText etNama, etNik, etTanggalLahir, etAlamat, etRT, etRW, etPendidikan, etPekerjaan,
        etAgama, etKecamatan, etKabupaten, etProvinsi, etNamaOrtu, etNamaSutri, etGender, etDesa;
    private FloatingLayout fl;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biodata_pasien_baru);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Data Pasien Baru");

        Intent intent = getIntent();
        // setData dereferences this record without a null check, so callers must always supply the
        // "pasienBaru" extra.
        DataPasienBaru dpb = intent.getParcelableExtra("pasienBaru");
        // Logs the record as JSON through Gson so the whole received object can be inspected.
        Log.e(TAG, "pasienBaru: " + new Gson().toJson(dpb));

        nv = (NestedScrollView)findViewById(R.id.nsv_apbp);
        fl = (FloatingLayout)findViewById(R.id.floating_layout_abpb);
        fab = (FloatingActionButton)findViewById(R.id.fab_abpb_status);
        avatar = (ImageView)findViewById(R.id.iv_abpb_avatar);
        tvNoRM = (TextView)findViewById(R.id.tv_abpb_norm);
        etNama = (EditText)findViewById(R.id.et_abpb_nama);
        etNik = (EditText)findViewById(R.id.et_abpb_nik);
        etGender = (EditText)findViewById(R.id.et_abpb_gender);
        etTanggalLahir = (EditText)findViewById(R.id.et_abpb_tgl_lahir);
        etNamaOrtu = (EditText)findViewById(R.id.et_abpb_ortu);
        etNamaSutri = (EditText)findViewById(R.id.et_abpb_sutri);
        etAgama = (EditText)findViewById(R.id.et_abpb_agama);
        etPendidikan = (EditText)findViewById(R.id.et_abpb_pendidikan);
        etPekerjaan = (EditText)findViewById(R.id.et_abpb_pekerjaan);
        etAlamat = (EditText)findViewById(R.id.et_abpb_alamat);
        etRT = (EditText)findViewById(R.id.et_abpb_rt);
        etRW = (EditText)findViewById(R.id.et_abpb_rw);
        etDesa = (EditText)findViewById(R.id.et_abpb_desa);
        etKecamatan = (EditText)findViewById(R.id.et_abpb_kecamatan);
        etKabupaten = (EditText)findViewById(R.id.et_abpb_kabupaten);
        etProvinsi = (EditText)findViewById(R.id.et_abpb_provinsi);

        setData(dpb);

        // Registered after setData so scroll events only arrive once the content is filled in.
        nv.setOnScrollChangeListener(this);

    }

    /**
     * Every getter used here must return non-null values, since each is dereferenced directly; the
     * record is copied into the views and nothing is written back.
     */
    private void setData(DataPasienBaru data) {
        // Confirmation status drives the button. Empty gives red with a close icon; "ya" in any
        // case gives primary colour with a check; "tidak" gives grey with a close icon. Any other
        // non-empty value leaves the button as the layout defines it.
        if(data.getKonfirmasiRegPasien().isEmpty()){
            fab.setFabIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_black_24dp, null));
            fab.setFabColor(ResourcesCompat.getColor(getResources(), R.color.colorAccentRed, null));
            fab.setFabText("Belum Dikonfirmasi");
        } else {
            if(data.getKonfirmasiRegPasien().toLowerCase().equalsIgnoreCase("ya")){
                fab.setFabIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check_black_24dp, null));
                fab.setFabColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                fab.setFabText("Sudah Dikonfirmasi");
            } else if(data.getKonfirmasiRegPasien().toLowerCase().equalsIgnoreCase("tidak")){
                fab.setFabIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_close_black_24dp, null));
                fab.setFabColor(ResourcesCompat.getColor(getResources(), R.color.medium_grey, null));
                fab.setFabText("Belum Dikonfirmasi");
            }
        }

        //avatar
        if(data.getKdJenisKelamin().equalsIgnoreCase("L")){
            // From API 21 the drawable is resolved against the activity theme; older versions use
            // the single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                avatar.setImageDrawable(getResources().getDrawable(R.drawable.man_avatar, getTheme()));
            } else {
                avatar.setImageDrawable(getResources().getDrawable(R.drawable.man_avatar));
            }

            etGender.setText("Laki-laki");
        } else if(data.getKdJenisKelamin().equalsIgnoreCase("P")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                avatar.setImageDrawable(getResources().getDrawable(R.drawable.woman_avatar, getTheme()));
            } else {
                avatar.setImageDrawable(getResources().getDrawable(R.drawable.woman_avatar));
            }

            etGender.setText("Perempuan");
        }
        // An empty medical-record number hides the label entirely, so no bare "No RM : " prefix is
        // shown.
        if(data.getNoRM().isEmpty()){
            tvNoRM.setText("");
            tvNoRM.setVisibility(View.GONE);
        } else {
            tvNoRM.setText("No RM : " + data.getNoRM());
            tvNoRM.setVisibility(View.VISIBLE);
        }

        // Falls back to the registration name when the patient name is empty; for example,
        // nmPasien "" and nmRegPasien "X" shows "X".
        etNama.setText(data.getNmPasien().isEmpty() ? data.getNmRegPasien() : data.getNmPasien());
        etNik.setText(data.getNoId());
        etTanggalLahir.setText(data.getTglLahir());
        etNamaOrtu.setText(data.getNmOrtu());
        etNamaSutri.setText(data.getNmSuamiIstri());

        // Each lookup list contributes only its first element's value; an empty list leaves the
        // field unchanged instead of throwing.
        if(data.getAgamaList().size()>0){
            etAgama.setText(data.getAgamaList().get(0).getValue());
        }

        if(data.getPendidikanList().size()>0){
            etPendidikan.setText(data.getPendidikanList().get(0).getValue());
        }

        if(data.getPekerjaanList().size()>0){
            etPekerjaan.setText(data.getPekerjaanList().get(0).getValue());
        }

        etAlamat.setText(data.getAlamat());
        etRT.setText(data.getRt());
        etRW.setText(data.getRw());

        if(data.getDesaList().size()>0){
            etDesa.setText(data.getDesaList().get(0).getValue());
        }

        if(data.getKecamatanList().size()>0){
            etKecamatan.setText(data.getKecamatanList().get(0).getValue());
        }
        if(data.getKabupatenList().size()>0){
            etKabupaten.setText(data.getKabupatenList().get(0).getValue());
        }
        if(data.getProvinsiList().size()>0){
            etProvinsi.setText(data.getProvinsiList().get(0).getValue());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // scrollY greater than oldScrollY means the content moved down; an equal value counts as
        // scrolling up and keeps the floating layout visible.
        if (scrollY > oldScrollY) {
            //scrolling down the content
            fl.setVisibility(View.GONE);
        } else {
            //scrolling up the content
            fl.setVisibility(View.VISIBLE);
        }
    }
}
