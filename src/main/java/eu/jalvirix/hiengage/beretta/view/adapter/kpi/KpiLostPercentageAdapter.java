/*
 * Shows a table of lost percentages, one row per KpiPercentLost entry, with a title, the current
 * and previous percentage, and colours driven by the current value. The showPlatformRotation flag,
 * fixed at construction, chooses between range titles (1-5, 6-10, …) with thresholds of 30 and 20,
 * and plain numbered titles with thresholds of 10 and 4; it also sets how many placeholder rows
 * clear creates. Each bind first resets text and colours to defaults, then overrides them only
 * when the current percentage is non-null.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.kpi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.kpi.KpiPercentLost;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class KpiLostPercentageAdapter extends RecyclerView.Adapter<KpiLostPercentageAdapter.ViewHolder>{

    List<KpiPercentLost> data = new ArrayList<>();
    private Context context;
    /**
     * Boxed Boolean unboxed in onBindViewHolder and clear, so it must not be null.
     */
    private final Boolean showPlatformRotation;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView currentLostPercentage;
        public TextView pastLostPercentage;

        public ViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.title);
            currentLostPercentage = (TextView) v.findViewById(R.id.current_lost_rotation_text);
            pastLostPercentage = (TextView) v.findViewById(R.id.past_lost_rotation_text);
        }
    }

    public KpiLostPercentageAdapter(Context context, Boolean showPlatformRotation) {
        this.context = context;
        this.showPlatformRotation = showPlatformRotation;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.kpi_lost_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        return viewHolder;
    }

    @Override
    public void onViewRecycled(ViewHolder holder){
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The same red at falling opacity: alpha 255 for critical, 127 for warning, 63 for normal.
        final int red_critical = Color.argb(255, 255, 0, 0);
        final int red_warning= Color.argb(127, 255, 0, 0);
        final int red_normal = Color.argb(63, 255, 0, 0);
        final int white = Color.argb(255, 255, 255, 255);

        KpiPercentLost item = data.get(position);

        //holders setup
        String title = "";
        int threshold_red = 0;
        int threshold_amber = 0;

        if(showPlatformRotation){
            // Range title from position: position 2 gives a=10, b=15, then a=11, so the title is
            // 11-15.
            int a = position*5;
            int b = a + 5;
            a += 1;
            title = a + "-" + b;
            threshold_red = 30;
            threshold_amber = 20;
        } else {
            threshold_red = 10;
            threshold_amber = 4;
            title = (position+1) + "";
        }

        holder.title.setText(title);
        // Defaults for every bind, since holders are recycled; a row whose current percentage is
        // null keeps the dashes, normal colours and clear title background.
        holder.currentLostPercentage.setText("-");
        holder.pastLostPercentage.setText("-");

        holder.currentLostPercentage.setTextColor(red_normal);
        holder.title.setTextColor(red_normal);
        Drawable clear_bg = ContextCompat.getDrawable(context, R.drawable.rounded_red_background_kpi3_clear);
        holder.title.setBackground(clear_bg);

        holder.pastLostPercentage.setTextColor(red_normal);

        double rounded = 0;

        if(item.current_percentage != null) {

            try{
                String p;
                if(item.current_percentage < 10){
                    p = GenericUtils.getOneDecimalsValue(item.current_percentage);
                } else {
                    p = GenericUtils.getZeroDecimalsValue(item.current_percentage);
                }
                // Rounds as the displayed text does (one decimal under 10, none from 10 up) and
                // compares the parsed result; falls back to the raw value if parsing fails.
                rounded = GenericUtils.df_one_digit.parse(p).doubleValue();
            } catch (ParseException e){
                rounded = item.current_percentage.doubleValue();
            }
            setPercentageIfNotNull(holder.currentLostPercentage, item.current_percentage);
            // The previous percentage is shown only when the current one is non-null; a null
            // previous keeps its dash.
            setPercentageIfNotNull(holder.pastLostPercentage, item.previous_percentage);

            // Strictly greater than the threshold: in platform-rotation mode 30.4 shows as 30,
            // which is not above 30 but is above 20, so the row gets warning colours and white
            // title text.
            if(rounded > threshold_red){
                holder.currentLostPercentage.setTextColor(red_critical);
                holder.title.setTextColor(white);
                Drawable critical = ContextCompat.getDrawable(context, R.drawable.rounded_red_background_kpi3_critical);
                holder.title.setBackground(critical);
                holder.pastLostPercentage.setTextColor(red_critical);
            } else if(rounded > threshold_amber){
                holder.currentLostPercentage.setTextColor(red_warning);
                holder.title.setTextColor(white);
                Drawable warn = ContextCompat.getDrawable(context, R.drawable.rounded_red_background_kpi3_warning);
                holder.title.setBackground(warn);
                holder.pastLostPercentage.setTextColor(red_warning);
            }
        }
    }

    /**
     * Writes the value with one decimal under 10 and none otherwise, plus a percent sign; null
     * leaves the element's current text.
     */
    void setPercentageIfNotNull(TextView element, Float value){
        if(value != null){
            String str = (value < 10)? GenericUtils.getOneDecimalsValue(value) : GenericUtils.getZeroDecimalsValue(value);
            element.setText(str + "%");
        }
    }


    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void add(KpiPercentLost item, int position) {
        data.add(position, item);
        notifyItemInserted(position);
    }

    public void clear() {
        if(data != null){
            data.clear();
            KpiPercentLost i = new KpiPercentLost();
            // Placeholder rows: 5 in platform-rotation mode, matching titles 1-5 to 21-25,
            // otherwise 25; all rows share one default instance and nothing is notified.
            int max_platform = 25;
            if(showPlatformRotation) {
                max_platform = 5;
            }
            for(int k=0; k < max_platform; k++){
                data.add(i);
            }
        }
    }

    private void addAll(List<KpiPercentLost> list) {
        if(list == null || list.size() == 0){
            return;
        }
        data.addAll(list);
    }


    /**
     * Replaces the contents and redraws everything; null or empty values leave the table empty.
     */
    public void updateData(List<KpiPercentLost> values) {
        data.clear();
        addAll(values);
        notifyDataSetChanged();
    }

    public void appendData(List<KpiPercentLost> items) {
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Unlike remove, triggers a full redraw rather than a single removal notification.
     */
    public void deleteItemByPosition(int itemPosition) {
        data.remove(itemPosition);
        notifyDataSetChanged();
    }

    public KpiPercentLost getItemAtPosition(int itemPosition) {
        return data.get(itemPosition);
    }


    @Override
    public int getItemCount() {
        return data.size();
    }
}
