/*
 * Shows each doctor's queue as a colored row with the clinic code, the doctor and clinic names,
 * the current, total and finished numbers, and the device's current day and time. It keeps two
 * lists: antrianList holds every item, and filteredAntrianList is what the RecyclerView draws, so
 * getItemCount and onBindViewHolder read only the filtered one. getFilter narrows the list by
 * doctor name, and publishResults swaps the result in and refreshes the whole list.
 */
package id.co.drarano.rsisitihajar.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.co.drarano.rsisitihajar.Models.Antrian;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DoctorQueueAdapter extends RecyclerView.Adapter<DoctorQueueAdapter.ViewHolder> implements Filterable {

    private Context context;
    private List<Antrian> antrianList;
    /**
     * Starts as the same list object as antrianList and is later replaced, never edited in place,
     * by publishResults.
     */
    private List<Antrian> filteredAntrianList;

    public DoctorQueueAdapter(Context context, List<Antrian> antrianList) {
        this.context = context;
        this.antrianList = antrianList;
        this.filteredAntrianList = antrianList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_clinic_queue, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Antrian antrian = filteredAntrianList.get(position);

        holder.setColor(position);
        holder.setData(antrian);
    }

    @Override
    public int getItemCount() {
        return filteredAntrianList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android runs performFiltering on a worker thread and
        // publishResults on the main thread, which is why the list swap and notifyDataSetChanged
        // happen in publishResults.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // constraint must be non-null, because toString is called on it directly.
                String querySearch = constraint.toString();
                List<Antrian> matchingAntrianList;

                // An empty query restores the full list. Otherwise a doctor is kept when the
                // lower-cased name contains the lower-cased query, so "Budi" matches "dr. Budi".
                if (querySearch.isEmpty()) {
                    matchingAntrianList = antrianList;
                } else {
                    List<Antrian> filteringAntrianList = new ArrayList<>();

                    for (Antrian antrian : antrianList) {
                        if (antrian.getNamaDokter().toLowerCase().contains(querySearch.toLowerCase())) {
                            filteringAntrianList.add(antrian);
                        }
                    }

                    matchingAntrianList = filteringAntrianList;
                }

                FilterResults results = new FilterResults();
                results.values = matchingAntrianList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores a List<Antrian>;
                // notifyDataSetChanged redraws every row, since no per-item change is computed.
                filteredAntrianList = (List<Antrian>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView tvKode;
        private TextView tvNamaDokter;
        private TextView tvNamaPoliklinik;
        private TextView tvDay;
        private TextView tvTime;
        private TextView tvNow;
        private TextView tvTotal;
        private TextView tvFinished;

        public ViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.ll_icq);
            tvKode = itemView.findViewById(R.id.tv_icq_clinic_code);
            tvNamaDokter = itemView.findViewById(R.id.tv_icq_clinic_name);
            tvNamaPoliklinik = itemView.findViewById(R.id.tv_icq_info);
            tvDay = itemView.findViewById(R.id.tv_icq_day);
            tvTime = itemView.findViewById(R.id.tv_icq_time);
            tvNow = itemView.findViewById(R.id.tv_icq_now);
            tvTotal = itemView.findViewById(R.id.tv_icq_total);
            tvFinished = itemView.findViewById(R.id.tv_icq_finished);
        }

        private void setColor(int position) {
            String[] colors = context.getResources().getStringArray(R.array.primary_colors_complete);
            String color = GeneralHelper.getColor(colors, position);

            // Each position gets its row background from GeneralHelper.getColor over
            // primary_colors_complete.
            layout.setBackgroundColor(Color.parseColor(color));
        }

        private void setData(Antrian antrian) {
            tvNamaDokter.setText(antrian.getNamaDokter());
            tvNamaPoliklinik.setText(antrian.getNmPoliklinik());
            tvKode.setText(antrian.getKdPoli());
            // A negative sekarang is shown as "-", so -1 displays a dash while 0 displays "0".
            tvNow.setText(antrian.getSekarang() < 0 ? "-" : String.valueOf(antrian.getSekarang()));
            tvTotal.setText(String.valueOf(antrian.getTotal()));
            tvFinished.setText(String.valueOf(antrian.getSelesai()));

            // The day and time come from the device clock at bind time, not from the Antrian, so
            // rows bound together show the same values, and those values change only when rows are
            // bound again.
            Calendar calendar = Calendar.getInstance();
            int dayCode = calendar.get(Calendar.DAY_OF_WEEK);
            String dayName = "";

            // Maps Calendar.DAY_OF_WEEK to Indonesian day names; for example, a Wednesday gives
            // Calendar.WEDNESDAY and the label "Rabu".
            if (dayCode == Calendar.SUNDAY) {
                dayName = "Minggu";
            } else if (dayCode == Calendar.MONDAY) {
                dayName = "Senin";
            } else if (dayCode == Calendar.TUESDAY) {
                dayName = "Selasa";
            } else if (dayCode == Calendar.WEDNESDAY) {
                dayName = "Rabu";
            } else if (dayCode == Calendar.THURSDAY) {
                dayName = "Kamis";
            } else if (dayCode == Calendar.FRIDAY) {
                dayName = "Jumat";
            } else if (dayCode == Calendar.SATURDAY) {
                dayName = "Sabtu";
            }

            tvDay.setText(dayName);

            // HH:mm is the 24-hour clock with minutes, so 14:05 shows as "14:05"; the formatter
            // uses the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String time = sdf.format(calendar.getTime());

            tvTime.setText(time);
        }
    }
}
