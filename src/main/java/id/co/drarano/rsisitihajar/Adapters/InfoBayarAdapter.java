/*
 * Shows a numbered list of payment notes, where each row pairs a one-based number with the string
 * at that position in keteranganList. The list passed in is read directly on every bind and count,
 * so any change to it needs a RecyclerView notify call to show up.
 */
package id.co.drarano.rsisitihajar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.co.drarano.rsisitihajar.R;

import java.util.List;

public class InfoBayarAdapter extends RecyclerView.Adapter<InfoBayarAdapter.ViewHolder> {

    private Context context;
    /**
     * Each string becomes one row, in list order.
     */
    private List<String> keteranganList;

    public InfoBayarAdapter(Context context, List<String> keteranganList) {
        this.context = context;
        this.keteranganList = keteranganList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_keterangan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position, keteranganList.get(position));
    }

    @Override
    public int getItemCount() {
        return keteranganList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNomor;
        private TextView tvKeterangan;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNomor = itemView.findViewById(R.id.tv_ik_nomor);
            tvKeterangan = itemView.findViewById(R.id.tv_ik_keterangan);
        }

        private void setData(int position, String keterangan) {
            // Positions are zero-based, so the note at position 0 is labelled "1" and the one at
            // position 9 is labelled "10".
            tvNomor.setText(String.valueOf(position + 1));
            tvKeterangan.setText(keterangan);
        }
    }
}
