/*
 * Shows a list of Sample objects as item_clinic rows. Each row's left block is tinted with a color
 * picked by row position from the primary_colors string array. Each row also gets two text fields
 * filled from the Sample.
 */
package id.co.drarano.rsisitihajar.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.co.drarano.rsisitihajar.Models.Sample;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;

import java.util.List;

public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.ViewHolder> {
    private List<Sample> sampleList;

    private Context context;

    /**
     * The context is used both to inflate rows and to look up the color array in setColor.
     */
    public SampleAdapter(Context context, List<Sample> sampleList) {
        this.context = context;
        this.sampleList = sampleList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_clinic, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Sample sample = sampleList.get(position);
        // The color depends only on position, not on the Sample. Recoloring on every bind keeps a
        // recycled row from keeping the color of its earlier position.
        holder.setColor(position);
        holder.setData(sample);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return sampleList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout leftLayout;
        private TextView tvCode, tvTitle, tvSubtitle;

        public ViewHolder(View view) {
            super(view);

            leftLayout = view.findViewById(R.id.ll_ic_code);
            tvCode = view.findViewById(R.id.tv_ic_code);
            tvTitle = view.findViewById(R.id.tv_ic_clinic_name);
            tvSubtitle = view.findViewById(R.id.tv_ic_clinic_note);
        }

        /**
         * The string array is read from resources on every bind. GeneralHelper.getColor picks one
         * entry for the position. Color.parseColor throws IllegalArgumentException if that entry
         * is not a parsable color string.
         */
        private void setColor(int position) {
            String[] primaryColors = context.getResources().getStringArray(R.array.primary_colors);
            String color = GeneralHelper.getColor(primaryColors, position);
            leftLayout.setBackgroundColor(Color.parseColor(color));
        }

        private void setData(Sample data) {
            tvTitle.setText(data.getUrlPicture());
            tvSubtitle.setText(data.getText());
        }
    }
}
