/*
 * Drives a sticky-header list in which each section is one importable battery with a header. Each
 * item is one series in that battery, drawn as a bar chart with the shooter index, the
 * positive-shot count and an import button. updateData replaces the sections and asks the library
 * to redraw them, and the section and item counts are read from the same list. The import button
 * hands the series' session id and the button view to the hosting activity, which acts as the
 * IImportableSession listener. The import type of the series chooses between the SD Lite and IoT
 * import calls.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.series.ImportType;
import eu.jalvirix.hiengage.beretta.model.data.series.ImportableSeries;
import eu.jalvirix.hiengage.beretta.model.data.series.ImportableSeriesBattery;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.activity.seriesImport.IImportableSession;
import eu.jalvirix.hiengage.beretta.view.activity.seriesImport.ImportableSessionsActivity;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.BaseSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.ImportableSeriesBarChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zakariya.stickyheaders.SectioningAdapter;

public class SeriesImportAdapter extends SectioningAdapter {

    /**
     * One entry per section, in section order, and each entry's getShootingSeries list gives that
     * section's items.
     */
    private final List<ImportableSeriesBattery> data = new ArrayList<>();
    private ImportableSessionsActivity activity;
    private Context context;
    private RuntimeStorageManager runtimeStorageManager;
    /**
     * Same object as activity, used through the import interface.
     */
    private IImportableSession listener;

    public SeriesImportAdapter(ImportableSessionsActivity activity) {
        super();
        this.activity = activity;
        listener = activity;
        runtimeStorageManager = RuntimeStorageManager.getInstance();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.sd_lite_row, parent, false);

        return new ItemViewHolder(view);
    }

    @NonNull
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sd_lite_header_row, parent, false);

        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder holder, int sectionIndex, int itemIndex, int itemType) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // sectionIndex picks the battery and itemIndex picks the series within it, matching
        // getNumberOfSections and getNumberOfItemsInSection.
        ImportableSeries barChartData = data.get(sectionIndex).getShootingSeries().get(itemIndex);
        // A new chart wrapper is built on each bind around the recycled holder's layout, before
        // the data is set.
        viewHolder.seriesBarChart = new ImportableSeriesBarChart(viewHolder.barChart);
        viewHolder.seriesBarChart.setData(barChartData.getBarsData(), null, false);
        // The empty-string prefix turns the numbers into text, so setText does not treat them as
        // resource ids.
        viewHolder.platform.setText("" + barChartData.getShooterIndex());
        viewHolder.tot.setText("" + barChartData.getPositiveShotsNumber());

        // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not the
        // series was already imported.
        viewHolder.import_btn.setVisibility(barChartData.isAlreadyImported() ? View.INVISIBLE : View.VISIBLE);

        // The click listener is replaced on every bind, so a recycled row always imports the
        // series it currently shows.
        viewHolder.import_btn.setOnClickListener(v -> {

            if (barChartData.getImportType() == ImportType.SD_LITE) {
                // The SD Lite path passes null as its second argument; both paths pass the button
                // view to the listener.
                listener.importSdLiteSession(barChartData.getSessionId(), null, viewHolder.import_btn);
            } else {
                listener.importIotSession(barChartData.getSessionId(), viewHolder.import_btn);
            }
        });
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder holder, int sectionIndex, int itemType) {
        ImportableSeriesBattery item = data.get(sectionIndex);
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

        // A missing heat id shows as "ID: -".
        String heatId = item.getShootingHeatId() != null ? "ID: " + item.getShootingHeatId() : "ID: -";
        String heatTime = "";

        if (item.getCreatedAt() != null) {
            // The pattern gives a two-digit day and month, a four-digit year, a literal H, then
            // 24-hour hours and minutes. Without a creation date the time text stays empty.
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy 'H' HH:mm", Locale.getDefault());
            heatTime = dateTimeFormatter.format(item.getCreatedAt().getTime());
        }

        viewHolder.heatId.setText(heatId);
        viewHolder.heatTimeTv.setText(heatTime);

        // GONE frees the logo's space for batteries of any other import type.
        viewHolder.liteLogo.setVisibility(item.getImportType() == ImportType.SD_LITE ? View.VISIBLE : View.GONE);
    }

    //Clean all elements of the recycler
    private void clear() {
        data.clear();

    }

    private void addAll(List<ImportableSeriesBattery> list) {
        if (list == null || list.size() == 0)
            return;

        data.addAll(list);
    }

    /**
     * A null or empty list leaves no sections, and the refresh runs either way.
     */
    public void updateData(ArrayList<ImportableSeriesBattery> newItems) {
        clear();
        addAll(newItems);
        notifyAllSectionsDataSetChanged();

    }

    @Override
    public int getNumberOfSections() {
        return data.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return data.get(sectionIndex).getShootingSeries().size();
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * Every section gets a header and none gets a footer, so onBindHeaderViewHolder runs once for
     * each section.
     */
    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    public static class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        LinearLayout barChart;
        BaseSeriesBarChart seriesBarChart;
        TextView platform;
        TextView tot;
        ImageView import_btn;

        public ItemViewHolder(View itemView) {
            super(itemView);

            barChart = itemView.findViewById(R.id.barChart);
            platform = itemView.findViewById(R.id.platform);
            tot = itemView.findViewById(R.id.tot);
            import_btn = itemView.findViewById(R.id.import_btn);

        }
    }

    public static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView heatId;
        TextView heatTimeTv;
        TextView liteLogo;

        public HeaderViewHolder(View view) {
            super(view);

            heatId = view.findViewById(R.id.heat_id);
            heatTimeTv = view.findViewById(R.id.heat_time_tv);
            liteLogo = view.findViewById(R.id.liteLogo);
        }
    }
}
