/*
 * Lists new-patient registrations with the name, the medical record number, a full address and a
 * confirmation status, and gives each row a link that explains how to confirm. The constructor
 * requires the Context to implement ShowDataPasienBaru and uses it as the row-tap callback.
 * Tapping the confirmation text opens an AlertDialog instead: a success message with the record
 * number when konfirmasiRegPasien is "ya", and otherwise instructions formatted with the
 * registration code. setData derives the status label and its color, and builds the address from
 * the street, RT, RW and the first entry of each region list.
 */
package id.co.drarano.rsisitihajar.Adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import id.co.drarano.rsisitihajar.Models.DataPasienBaru;
import id.co.drarano.rsisitihajar.Models.KeyValue;
import id.co.drarano.rsisitihajar.R;

import java.util.List;

public class DataPasienBaruAdapter extends RecyclerView.Adapter<DataPasienBaruAdapter.ViewHolder> {

    private ShowDataPasienBaru listener;
    private Context context;
    private List<DataPasienBaru> pasienBaruList;

    public interface ShowDataPasienBaru {
        void onClickPasienBaru(DataPasienBaru pasienBaru);
    }

    public DataPasienBaruAdapter(Context context, List<DataPasienBaru> pasienBaruList) {
        // Throws ClassCastException at construction when the Context lacks the callback, instead
        // of failing on a later tap.
        if (!(context instanceof ShowDataPasienBaru)) {
            throw new ClassCastException(context.toString() + " must implement ShowDataPasienBaru!");
        }

        this.listener = (ShowDataPasienBaru) context;
        this.context = context;
        this.pasienBaruList = pasienBaruList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_invoice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DataPasienBaru pasienBaru = pasienBaruList.get(position);

        holder.setData(pasienBaru);

        // The link text is clickable and has its own listener, so a tap on it opens a dialog and
        // does not reach the row listener below.
        holder.tvCaraKonfirmasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching ignores case, so "YA" or "Ya" also count as confirmed; any other value,
                // including an empty one, shows the instructions dialog with the registration
                // code.
                if (pasienBaru.getKonfirmasiRegPasien().toLowerCase().equalsIgnoreCase("ya")) {
                    callDialogSuccess(pasienBaru.getNoRM());
                } else {
                    callDialogErr(pasienBaru.getKdRegPasien());
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickPasienBaru(pasienBaru);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pasienBaruList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNama;
        private TextView tvNoRM;
        private TextView tvAlamat;
        private TextView tvCaraKonfirmasi;
        private TextView tvStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            tvNama = itemView.findViewById(R.id.tv_ii_nama);
            tvNoRM = itemView.findViewById(R.id.tv_ii_klinik);
            tvAlamat = itemView.findViewById(R.id.tv_ii_tanggal);
            tvCaraKonfirmasi = itemView.findViewById(R.id.tv_ii_total);
            tvStatus = itemView.findViewById(R.id.tv_ii_status);

            // Set once per holder: the address may wrap to three lines, and the link text and
            // color never change, so setData does not touch them.
            tvAlamat.setMaxLines(3);
            tvCaraKonfirmasi.setText(context.getResources().getString(R.string.cara_konfirmasi_text));
            tvCaraKonfirmasi.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.secondaryText, null));
            tvCaraKonfirmasi.setClickable(true);
        }

        private void setData(DataPasienBaru pasienBaru) {
            List<KeyValue> provinsiList = pasienBaru.getProvinsiList();
            List<KeyValue> kabupatenList = pasienBaru.getKabupatenList();
            List<KeyValue> kecamatanList = pasienBaru.getKecamatanList();
            List<KeyValue> desaList = pasienBaru.getDesaList();

            String provinsi = "";
            String kabupaten = "";
            String kecamatan = "";
            String desa = "";

            // Falls back to nmRegPasien whenever nmPasien is an empty string.
            String nama = pasienBaru.getNmPasien().isEmpty() ? pasienBaru.getNmRegPasien() : pasienBaru.getNmPasien();
            String status = "Belum Dikonfirmasi";

            // Status mapping: empty gives "Belum Dikonfirmasi" in red, "ya" gives "Sudah
            // Dikonfirmasi" in the primary color, "tidak" keeps "Belum Dikonfirmasi" in the
            // secondary text color, and any other value blanks the label and leaves the previous
            // text color as it was.
            if (pasienBaru.getKonfirmasiRegPasien().isEmpty()) {
                tvStatus.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorAccentRed, null));
            } else if (pasienBaru.getKonfirmasiRegPasien().toLowerCase().equalsIgnoreCase("ya")) {
                //sudah konfirmasi
                status = "Sudah Dikonfirmasi";
                tvStatus.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
            } else if (pasienBaru.getKonfirmasiRegPasien().toLowerCase().equalsIgnoreCase("tidak")) {
                tvStatus.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.secondaryText, null));
            } else {
                status = "";
            }

            // Only the first item of each region list is used; an empty list leaves that part as
            // an empty string, so it is skipped when the address is built below.
            if (provinsiList.size() > 0) {
                provinsi = provinsiList.get(0).getValue();
            }

            if (kabupatenList.size() > 0) {
                kabupaten = kabupatenList.get(0).getValue();
            }

            if (kecamatanList.size() > 0) {
                kecamatan = kecamatanList.get(0).getValue();
            }

            if (desaList.size() > 0) {
                desa = desaList.get(0).getValue();
            }

            // Parts are added from the smallest region to the largest, each only when non-empty;
            // with alamat "A", RT "01", RW "02", desa "D", an empty kecamatan and kabupaten "K",
            // the result is "A, RT 01, RW 02, D, KAB. K" before upper-casing.
            String alamat = pasienBaru.getAlamat() + ", RT " + pasienBaru.getRt() + ", RW " + pasienBaru.getRw();
            if (!desa.isEmpty()) {
                alamat += ", " + desa;
            }

            if (!kecamatan.isEmpty()) {
                alamat += ", KEC. " + kecamatan;
            }

            if (!kabupaten.isEmpty()) {
                alamat += ", KAB. " + kabupaten;
            }

            if (!provinsi.isEmpty()) {
                alamat += ", PROV. " + provinsi;
            }

            tvNama.setText(nama.toUpperCase());
            tvAlamat.setText(alamat.toUpperCase());
            tvNoRM.setText(pasienBaru.getNoRM().isEmpty() ? "NO RM : -" : "NO RM : " + pasienBaru.getNoRM());
            tvStatus.setText(status.toUpperCase());
        }
    }

    /**
     * Shown for confirmed registrations; the message resource is formatted with the record number,
     * and setCancelable(false) means only OK closes the dialog.
     */
    private void callDialogSuccess(String noRM) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(R.string.konfirmasi_sudah_title_dialog))
                .setMessage(String.format(context.getResources().getString(R.string.isi_sudah_dikonfirmasi), noRM))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shown for unconfirmed registrations; the instructions resource is formatted with the
     * registration code and, as with the success dialog, only OK closes it.
     */
    private void callDialogErr(String kode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(context.getResources().getString(R.string.cara_konfirmasi_title_dialog))
                .setMessage(String.format(context.getResources().getString(R.string.cara_konfirmasi), kode))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
