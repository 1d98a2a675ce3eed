/*
 * Shows one coloured bar per KpiPercentLost entry, picking the bar background from the entry's
 * current percentage. Callers fill the list with updateData or appendData, or edit single
 * positions with add, remove and deleteItemByPosition; clear fills 25 placeholder rows without
 * notifying the view. Each bind resets the recycled bar to the clear background before recolouring
 * it, so a row never keeps a previous item's colour.
 */
package eu.jalvirix.hiengage.beretta.view.adapter.kpi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.kpi.KpiPercentLost;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class KpiLostBarsAdapter extends RecyclerView.Adapter<KpiLostBarsAdapter.ViewHolder>{

    /**
     * Backing list; its size is the item count, and positions passed to the edit methods index
     * straight into it, so out-of-range positions throw.
     */
    List<KpiPercentLost> data = new ArrayList<>();
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View bar;

        public ViewHolder(View v) {
            super(v);
            bar = v.findViewById(R.id.bar);
        }
    }

    public KpiLostBarsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor context with the parent's, which onBindViewHolder then uses to
        // load drawables.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.kpi_lost_bar_item, parent, false);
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

        KpiPercentLost item = data.get(position);

        //holders setup
        Drawable clear_bg = ContextCompat.getDrawable(context, R.drawable.rounded_red_background_kpi3_clear);
        // Reset first: a recycled holder may still carry a warning or critical background, and
        // entries with a null current percentage keep this clear one.
        holder.bar.setBackground(clear_bg);


        double rounded = 0;

        if(item.current_percentage != null) {

            try{
                String p;
                // Values below 10 keep one decimal and others none, and the parsed text drives the
                // thresholds; e.g. 10.4 becomes 10, which is not above 10, so the bar gets the
                // warning background. If parsing fails the raw value is used.
                if(item.current_percentage < 10){
                    p = GenericUtils.getOneDecimalsValue(item.current_percentage);
                } else {
                    p = GenericUtils.getZeroDecimalsValue(item.current_percentage);
                }
                rounded = GenericUtils.df_one_digit.parse(p).doubleValue();
            } catch (ParseException e){
                rounded = item.current_percentage.doubleValue();
            }

            // Strictly greater: above 10 is critical, above 4 up to 10 is warning, anything else
            // stays clear.
            if(rounded > 10){
                Drawable critical = ContextCompat.getDrawable(context, R.drawable.rounded_red_background_kpi3_critical);
                holder.bar.setBackground(critical);
            } else if(rounded > 4){
                Drawable warn = ContextCompat.getDrawable(context, R.drawable.rounded_red_background_kpi3_warning);
                holder.bar.setBackground(warn);
            }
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
        // All 25 rows reference one default instance; no notify call is made, so the view changes
        // only on a later notify.
        if(data != null){
            data.clear();
            KpiPercentLost i = new KpiPercentLost();
            for(int k=0; k < 25; k++){
                data.add(i);
            }
        }
    }

    private void addAll(List<KpiPercentLost> list) {
        // Null or empty input adds nothing, so updateData with it leaves the list empty.
        if(list == null || list.size() == 0){
            return;
        }
        data.addAll(list);
    }

    public void updateData(List<KpiPercentLost> values) {
        data.clear();
        addAll(values);
        notifyDataSetChanged();
    }

    public void appendData(List<KpiPercentLost> items) {
        addAll(items);
        notifyDataSetChanged();
    }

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
