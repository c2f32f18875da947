/*
 * Shows a list of HasilBooking records as item_invoice rows and passes a tapped row's record to
 * the hosting context. The constructor requires that context to implement OnShowInfoBayar. Each
 * row shows the name of the first Pasien, the name of the first Poliklinik, the day and date from
 * tglDaftar, the total formatted as rupiah, and the payment status. Item count and items are read
 * from the list passed to the constructor.
 */
package id.co.drarano.rsisitihajar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.Pasien;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;

import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.ViewHolder> {
    private List<HasilBooking> hasilBookingList;
    private OnShowInfoBayar listener;

    private Context context;

    /**
     * Throws ClassCastException if the context does not implement OnShowInfoBayar. This means the
     * click handler in onBindViewHolder always has a listener. The same context is later used to
     * inflate rows.
     */
    public InvoiceAdapter(Context context, List<HasilBooking> hasilBookingList) {
        if (context instanceof OnShowInfoBayar) {
            listener = (OnShowInfoBayar) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnShowInfoBayar!");
        }

        this.context = context;
        this.hasilBookingList = hasilBookingList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the anonymous listener can capture it. The listener is replaced on
        // every bind, so a recycled row reports the record it currently shows.
        final HasilBooking  hasilBooking = hasilBookingList.get(position);
        holder.setData(hasilBooking);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShowInfoBayar(hasilBooking);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hasilBookingList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNama, tvKlinik, tvTanggal, tvTotal, tvStatus;

        public ViewHolder(View view) {
            super(view);

            tvNama = view.findViewById(R.id.tv_ii_nama);
            tvKlinik = view.findViewById(R.id.tv_ii_klinik);
            tvTanggal = view.findViewById(R.id.tv_ii_tanggal);
            tvTotal = view.findViewById(R.id.tv_ii_total);
            tvStatus = view.findViewById(R.id.tv_ii_status);
        }

        /**
         * Only the first Pasien and first Poliklinik are shown. Both lists must hold at least one
         * entry, or get(0) throws IndexOutOfBoundsException.
         */
        private void setData(HasilBooking hasilBooking) {
            List<Pasien> pasienList = hasilBooking.getPasienList();
            List<Poliklinik> poliklinikList = hasilBooking.getPoliklinikList();
            Pasien pasien = pasienList.get(0);
            Poliklinik poliklinik = poliklinikList.get(0);

            // Both strings come from the same tglDaftar value and are joined below as "day, date".
            String day = GeneralHelper.getIndonesianDayFromSQLDate(hasilBooking.getTglDaftar());
            String tanggal = GeneralHelper.sqlDateToIndonesianSimpleDate(hasilBooking.getTglDaftar());

            tvNama.setText(pasien.getNmPasien());
            tvKlinik.setText(poliklinik.getNmPoliklinik());
            tvTanggal.setText(day + ", " + tanggal);
            // The text is the literal prefix "Rp. " followed by GeneralHelper's formatting of the
            // double total.
            tvTotal.setText("Rp. " + GeneralHelper.doubleToRupiah(hasilBooking.getTotalBiaya()));
            tvStatus.setText(hasilBooking.getStatusBayar());
        }
    }

    /**
     * Implemented by the context passed to the constructor. It receives the exact HasilBooking
     * bound to the tapped row.
     */
    public interface OnShowInfoBayar {
        void onShowInfoBayar(HasilBooking hasilBooking);
    }
}
