/*
 * Shows booked visits as list rows, each with the patient's initials on a colored badge, the
 * patient's name, the clinic name and the formatted registration date. onBindViewHolder takes the
 * HasilBooking at the position, colors the badge by position, fills the texts through the
 * ViewHolder and sends a row tap to the OnShowTicket callback given by the caller. The tagihan
 * flag is fixed at construction and decides whether rows also show the total cost in rupiah.
 */
package id.co.drarano.rsisitihajar.Adapters;

import android.content.Context;
import android.graphics.Color;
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

public class ActiveBookingAdapter extends RecyclerView.Adapter<ActiveBookingAdapter.ViewHolder> {

    private Context context;
    private List<HasilBooking> hasilBookingList;
    private OnShowTicket listener;
    /**
     * When true, setData makes the total-cost view visible and fills it with the booking's
     * totalBiaya, prefixed with "Rp. ".
     */
    private boolean tagihan;

    /**
     * Receives the tapped booking; the adapter has no fallback, so the listener passed in must be
     * non-null for taps to work.
     */
    public interface OnShowTicket {
        void onShowTicket(HasilBooking hasilBooking);
    }

    public ActiveBookingAdapter(Context context, List<HasilBooking> hasilBookingList, OnShowTicket listener, boolean tagihan) {
        this.context = context;
        this.hasilBookingList = hasilBookingList;
        this.listener = listener;
        this.tagihan = tagihan;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows use the item_history layout; passing the parent with attachToRoot false gives the
        // row the parent's layout params without adding it to the parent twice.
        View view = inflater.inflate(R.layout.item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener below can capture this exact booking, which is the
        // one handed to onShowTicket.
        final HasilBooking hasilBooking = hasilBookingList.get(position);

        holder.setColor(position);
        holder.setData(hasilBooking, tagihan);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowTicket(hasilBooking);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hasilBookingList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvKode;
        private TextView tvTitle;
        private TextView tvSubtitle;
        private TextView tvKet;
        private TextView tvTotal;

        public ViewHolder(View itemView) {
            super(itemView);
            tvKode = itemView.findViewById(R.id.tv_ih_code);
            tvTitle = itemView.findViewById(R.id.tv_ih_title);
            tvSubtitle = itemView.findViewById(R.id.tv_ih_subtitle);
            tvKet = itemView.findViewById(R.id.tv_ih_ket);
            tvTotal = itemView.findViewById(R.id.tv_ih_total);
        }

        private void setColor(int position) {
            // The badge color is whatever GeneralHelper.getColor returns for the
            // primary_colors_complete string array and this position; Color.parseColor throws if
            // that string is not a valid color.
            String[] colors = context.getResources().getStringArray(R.array.primary_colors_complete);
            String color = GeneralHelper.getColor(colors, position);

            tvKode.setBackgroundColor(Color.parseColor(color));
        }

        private void setData(HasilBooking hasilBooking, boolean tagihan) {
            List<Pasien> pasienList = hasilBooking.getPasienList();
            List<Poliklinik> poliklinikList = hasilBooking.getPoliklinikList();

            // Only the first patient and first clinic are shown; both lists must hold at least one
            // item or get(0) throws.
            Pasien pasien = pasienList.get(0);
            Poliklinik poliklinik = poliklinikList.get(0);
            String kode = "";

            // initials of up to the first three words of the patient's name
            String[] names = pasien.getNmPasien().trim().split("\\s+");
            for (int i = 0; i < names.length; i++) {
                if (i < 3) {
                    // For "  Siti Nur Hajar Ahmad " the trimmed split gives four words and the
                    // badge reads "SNH"; the name must be non-blank, because a blank name splits
                    // into one empty word whose charAt(0) throws.
                    kode += names[i].charAt(0);
                }
            }

            tvKode.setText(kode);
            tvTitle.setText(pasien.getNmPasien());
            tvSubtitle.setText(poliklinik.getNmPoliklinik());
            tvKet.setText(GeneralHelper.sqlDateToIndonesianSimpleDate2(hasilBooking.getTglDaftar()));

            if (tagihan) {
                tvTotal.setVisibility(View.VISIBLE);
                tvTotal.setText("Rp. " + GeneralHelper.doubleToRupiah(hasilBooking.getTotalBiaya()));
            }
        }
    }
}
