/*
 * Lists past bookings as schedule-style rows showing the clinic, the patient name, the day and
 * date of registration, the payment method and the booking status. The hosting Context is the
 * click target: the constructor casts it to OnShowTicket, and each bound row forwards a tap with
 * its HasilBooking to that callback. For each position, setColor tints the side strip, the
 * verified-user icon and the status texts with one color, and setData fills the texts from the
 * first patient and first clinic of the booking.
 */
package id.co.drarano.rsisitihajar.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.Pasien;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;

import java.util.List;

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.ViewHolder> {

    private OnShowTicket listener;
    private Context context;
    private List<HasilBooking> hasilBookingList;

    public interface OnShowTicket {
        void onShowTicket(HasilBooking hasilBooking);
    }

    public BookingHistoryAdapter(Context context, List<HasilBooking> hasilBookingList) {
        // Fails early with ClassCastException when the Context does not implement OnShowTicket, so
        // a missing callback shows up at construction instead of on the first tap.
        if (!(context instanceof OnShowTicket)) {
            throw new ClassCastException(context.toString() + " must implement OnShowTicket!");
        }

        this.listener = (OnShowTicket) context;
        this.context = context;
        this.hasilBookingList = hasilBookingList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reuses the item_schedule layout, so the view ids below are named after what that layout
        // shows rather than what this adapter puts in them.
        View view = inflater.inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final HasilBooking hasilBooking = hasilBookingList.get(position);

        holder.setColor(position);
        holder.setData(hasilBooking);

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
        private TextView tvKlinik;
        private TextView tvNamaPasien;
        private TextView tvTanggal;
        private TextView tvCaraBayar;
        private TextView tvStatus;
        private TextView tvIgnore;
        private View view;
        private ImageView ivIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            // Go by what each field displays here: tv_is_doctor holds the patient name,
            // tv_is_quota the day and date, tv_is_time the payment method, tv_is_day the status
            // and tv_is_date is left empty.
            view = itemView.findViewById(R.id.view_is);
            tvKlinik = itemView.findViewById(R.id.tv_is_clinic);
            tvNamaPasien = itemView.findViewById(R.id.tv_is_doctor);
            tvTanggal = itemView.findViewById(R.id.tv_is_quota);
            tvCaraBayar = itemView.findViewById(R.id.tv_is_time);
            tvStatus = itemView.findViewById(R.id.tv_is_day);
            tvIgnore = itemView.findViewById(R.id.tv_is_date);
            ivIcon = itemView.findViewById(R.id.iv_is_calendar);
        }

        private void setColor(int position) {
            String[] colors = context.getResources().getStringArray(R.array.primary_colors_complete);
            String color = GeneralHelper.getColor(colors, position);

            view.setBackgroundColor(Color.parseColor(color));

            // From API 21 the theme-aware getDrawable overload is used; older versions fall back
            // to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_verified_user_black_24dp, context.getTheme()));
            } else {
                ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_verified_user_black_24dp));
            }

            // The same parsed color tints the icon and the two status texts, so they match the
            // strip for this position.
            ivIcon.setColorFilter(Color.parseColor(color));
            tvStatus.setTextColor(Color.parseColor(color));
            tvIgnore.setTextColor(Color.parseColor(color));
        }

        private void setData(HasilBooking hasilBooking) {
            List<Pasien> pasienList = hasilBooking.getPasienList();
            List<Poliklinik> poliklinikList = hasilBooking.getPoliklinikList();

            Pasien pasien = pasienList.get(0);
            Poliklinik poliklinik = poliklinikList.get(0);

            // Both parts come from the booking's tglDaftar through GeneralHelper and are joined
            // below as "day, date".
            String dayName = GeneralHelper.getIndonesianDayFromSQLDate(hasilBooking.getTglDaftar());
            String date = GeneralHelper.sqlDateToIndonesianSimpleDate(hasilBooking.getTglDaftar());

            tvKlinik.setText(poliklinik.getNmPoliklinik());
            tvNamaPasien.setText(pasien.getNmPasien());
            tvTanggal.setText(dayName + ", " + date);
            tvCaraBayar.setText(hasilBooking.getCaraBayar());

            tvStatus.setText(hasilBooking.getStatusBooking());
            // The date slot of the reused layout is cleared on every bind, so text from a recycled
            // row never stays visible.
            tvIgnore.setText("");
        }
    }
}
