/*
 * Feeds a sticky-header list in which each ShootingDay in data is a section and each of its
 * ShootingDaySerie entries is a row. updateData replaces the day list and updateSeries then asks
 * the adapter to refresh, so new data needs both calls in that order. Each header shows the day's
 * zone name. Each row shows time, id, weather, a running number, specialty, statistics and a bar
 * chart chosen by specialty type. Tapping a row passes the serie's id, running number, type and
 * specialty code back to the DailyViewActivity.
 */
package eu.jalvirix.hiengage.beretta.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.data.ShootingDay;
import eu.jalvirix.hiengage.beretta.model.data.ShootingDaySerie;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TotStat;
import eu.jalvirix.hiengage.beretta.model.data.factory.SeriesFactory;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.temperatureConverter.TemperatureConverter;
import eu.jalvirix.hiengage.beretta.view.activity.DailyViewActivity;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.BaseSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.CompakSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.PagedSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.SkeetSeriesBarChart;
import eu.jalvirix.hiengage.beretta.view.chart.seriesBar.TrapSeriesBarChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class SeriesStickyAdapter extends SectioningAdapter {

    /**
     * Captured when an item holder is created and reused by every item bind; header binding reads
     * the context from its parent instead.
     */
    private Context context;
    /**
     * Used both to read the Session setting for frequent repetitions and as the target of row
     * clicks.
     */
    private DailyViewActivity activity;

    /**
     * Singleton whose mode-id map resolves the skeet mode label in the series type text.
     */
    private RuntimeStorageManager runtimeStorageManager;

    public SeriesStickyAdapter(DailyViewActivity activity) {
        this.activity = activity;
        runtimeStorageManager = RuntimeStorageManager.getInstance();
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        // Item binding reads strings through this field, so an item holder must have been created
        // before any item is bound, which RecyclerView's create-then-bind order gives.
        this.context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.daily_row,
                parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.header_daily_view,
                        parent, false);
        return new HeaderViewHolder(view);
    }

    /**
     * Builds a Series from the serie through SeriesFactory, which supplies the derived values
     * (compak code, frequent repetitions, bar data, mode id, scheme). Each optional view is set
     * visible in one branch and gone in another so a recycled holder never keeps the previous
     * row's state.
     */
    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        ShootingDaySerie serie = data.get(sectionIndex).getShootingDaySerie().get(itemIndex);
        Series series = SeriesFactory.createSeries(serie);

        // The formula treats getItemCount() minus two positions per section as the total series
        // count N and numbers rows downward across all days. With days of 3 and 2 series (N = 5),
        // day 0 item 0 gives 5 and item 2 gives 3; day 1 item 0 gives 5 - 0 - 3 = 2 and item 1
        // gives 1.
        int normalizedItemIndex = getItemCount() - ((getNumberOfSections() * 2)) - itemIndex - getPreviousItemsNumber(sectionIndex);

        Calendar calendar = serie.getCalendarCreatedAt();
        SpecialtyType type = serie.getShootingSerieSpecialty().getType();

        holder.hourTextView.setText(context.getString(R.string.hours, GenericUtils.getHourFormat(calendar.getTime())));
        holder.seriesIdTextView.setText(context.getString(R.string.id, String.valueOf(serie.getId())));

        // Without meteo data the weather icon and divider are hidden and both readings show a
        // dash; with meteo each reading falls back to a dash on its own.
        if (serie.getShootingSerieMeteo() != null) {
            // WEATHER IMAGE
            if (serie.getShootingSerieMeteo().getOpenWeatherId() != null) {
                holder.weatherImageView.setVisibility(View.VISIBLE);
                holder.weatherDivider.setVisibility(View.VISIBLE);
                holder.weatherImageView.setImageDrawable(GenericUtils.getWeatherImage(context, serie.getShootingSerieMeteo().getOpenWeatherId()));
            } else {
                // hide
                holder.weatherImageView.setVisibility(View.GONE);
                holder.weatherDivider.setVisibility(View.GONE);
            }
            // TEMPERATURE
            if (serie.getShootingSerieMeteo().getTemperature() != null) {
                // The stored value is converted to the user's unit, formatted with no decimals and
                // followed by that unit's symbol.
                holder.temperatureTextView.setText(context.getString(R.string.temperature, GenericUtils.df_zero_digit.format(TemperatureConverter.getInstance().convertTemperatureForUI(serie.getShootingSerieMeteo().getTemperature().floatValue())), TemperatureConverter.getInstance().getTemperatureSymbol(context)));
            } else {
                holder.temperatureTextView.setText(" - ");
            }
            // HUMIDITY
            if (serie.getShootingSerieMeteo().getHumidity() != null) {
                holder.humidityTextView.setText(context.getString(R.string.percentage,
                        GenericUtils.df_zero_digit.format(serie.getShootingSerieMeteo().getHumidity()),
                        context.getString(R.string.percent)));
            } else {
                holder.humidityTextView.setText(" - ");
            }
        } else {
            holder.weatherImageView.setVisibility(View.GONE);
            holder.weatherDivider.setVisibility(View.GONE);
            holder.temperatureTextView.setText(" - ");
            holder.humidityTextView.setText(" - ");
        }

        // A serie with no category is labelled as IOT_MADE, still carrying the same running
        // number.
        if (serie.getShootingSerieCategory() != null) {
            holder.seriesNumtextView.
                    setText(SerieCategoryType.
                            getDisplayName(context, serie.getShootingSerieCategory().getCategoryTypeEnum(), String.valueOf(normalizedItemIndex)));
        } else {
            holder.seriesNumtextView.
                    setText(SerieCategoryType.
                            getDisplayName(context, SerieCategoryType.IOT_MADE,
                                    String.valueOf(normalizedItemIndex)));
        }

        holder.specialtytextView.setText((SpecialtyType.getDisplayName(context, serie.getShootingSerieSpecialty().getType(), series.getCompakSpecialtyCode())));

        // A new chart object is built on the holder's container at every bind, so the chart always
        // matches this row's specialty.
        switch (type) {
            // CASE DEFAULT, TRAP AND UNIVERSAL_TRAP
            case DEFAULT:
            case TRAP:
            case UNIVERSAL_TRAP:
                holder.seriesBarChart = new TrapSeriesBarChart(holder.barChartContainer);
                break;

            // CASE SKEET
            case SKEET:
                holder.seriesBarChart = new SkeetSeriesBarChart(holder.barChartContainer);
                break;

            // CASE COMPAK
            case COMPAK:
                Integer compakType = serie.getShootingSerieSpecialtyCodeId();
                CompakSpecialtyCode.fromInteger(compakType);

                // CASE COMPAK CUSTOM
                if (series.isCompakCustom()) {
                    holder.seriesBarChart = new PagedSeriesBarChart(holder.barChartContainer, false);
                } else {
                    holder.seriesBarChart = new CompakSeriesBarChart(holder.barChartContainer);
                }
                break;
        }

        TotStat serieStat = serie.getTot_stat();
        // Only the tot_stat repetitions count turns on repetitions in the chart; frequent
        // repetitions add to the labels but not to this flag.
        boolean showRepetitionsInChart = false;

        if (serieStat != null) {
            // Show repetitions into chart only if Repetition count exists
            showRepetitionsInChart = serieStat.getRepetitionsCount() > 0;
            final TotStat totStat = serie.getTot_stat();
            holder.averagetextView.setText(String.valueOf(totStat.getValidCount()));
            // Frequent repetitions count as zero unless the session enables them, so turning the
            // setting off removes them from both the summary and the badge.
            final int frequentRepetitionsCount = !Session.getInstance(activity).isFrequentRepetitionsEnabled()
                    ? 0 : series.getFrequentRepetitionsCount();

            // The summary appears when there are repetitions or no-target shots, while the badge
            // needs the combined count. Example: repetitions 0, no-target 1, frequent 0 shows the
            // summary and hides the badge; repetitions 2 plus frequent 1 shows the badge with 3.
            if (totStat.getRepetitionsCount() > 0 || totStat.getNoTargetCount() > 0) {
                holder.repetitionsLayout.setVisibility(View.VISIBLE);

                // Display totStat values
                Integer totStatTotCount = totStat.getTotCount();
                holder.totValueTextView.setText(String.format(context.getString(R.string.equals_integer),totStatTotCount));
                Integer totStatRepCount = totStat.getRepetitionsCount() + frequentRepetitionsCount;
                holder.repetitionsValueTextView.setText(String.format(context.getString(R.string.equals_integer),totStatRepCount));
                holder.ntValueTextView.setText(String.format(context.getString(R.string.equals_integer),totStat.getNoTargetCount()));

                // Display repetition badge
                if ((totStat.getRepetitionsCount() + frequentRepetitionsCount) > 0) {
                    holder.seriesRepetitionsTextView.setVisibility(View.VISIBLE);
                    holder.seriesRepetitionsValueTextView.setVisibility(View.VISIBLE);
                    holder.seriesRepetitionsValueTextView.setText(String.valueOf(totStat.getRepetitionsCount() + frequentRepetitionsCount));
                } else {
                    // Hide repetition badge
                    holder.seriesRepetitionsTextView.setVisibility(View.GONE);
                    holder.seriesRepetitionsValueTextView.setVisibility(View.GONE);
                }
            } else {
                // Hide repetitions summary and repetition badge
                holder.repetitionsLayout.setVisibility(View.GONE);
                holder.seriesRepetitionsTextView.setVisibility(View.GONE);
                holder.seriesRepetitionsValueTextView.setVisibility(View.GONE);
            }
        } else {
            // No statistics at all: the average shows a dash and both repetition views are hidden.
            holder.averagetextView.setText(" - ");
            holder.repetitionsLayout.setVisibility(View.GONE);
            holder.seriesRepetitionsTextView.setVisibility(View.GONE);
            holder.seriesRepetitionsValueTextView.setVisibility(View.GONE);
        }

        // Bars are filled only when the series reports it is ready; otherwise the freshly built
        // chart is left without data.
        if (series.isReadyToBeRendered()) {
            setBarData(holder.seriesBarChart, series, showRepetitionsInChart);
        }

        // set seriesTypeTextView
        holder.specialtytextView.setText((SpecialtyType.getDisplayName(context, serie.getShootingSerieSpecialty().getType(), series.getCompakSpecialtyCode())));
        if (serie.getShootingSerieSpecialty() == null) {
            holder.seriesTypeTextView.setText("");
        } else {
            // Made visible first because the COMPAK branch hides it and the holder may come back
            // from a compak row.
            holder.seriesTypeTextView.setVisibility(View.VISIBLE);
            switch (series.getSpecialty()) {
                case SKEET:
                    // The skeet label comes from the mode code found by the series mode id; an
                    // unknown id leaves the text empty.
                    SpecialtyModeDescriptionModel mode = runtimeStorageManager.getModesForModeId().get(series.getModeId());
                    if (mode != null) {
                        String modeCode = mode.getModeCode();
                        holder.seriesTypeTextView.setText(GenericUtils.getModeMessageFromCode(context, modeCode));
                    } else {
                        holder.seriesTypeTextView.setText("");
                    }
                    break;
                case COMPAK:
                    holder.seriesTypeTextView.setVisibility(View.GONE);
                    break;
                default:
                    // Trap-type series show their scheme text, or nothing when no scheme is set.
                    if (series.getScheme() != null) {
                        String schemeDisplay = series.getScheme();
                        holder.seriesTypeTextView.setText(schemeDisplay);
                    } else {
                        holder.seriesTypeTextView.setText("");
                    }
            }
        }

        String fieldNumberDisplay;

        // The field label is shown only when both the field and its number exist; otherwise the
        // view is hidden.
        if (serie.getShootingSerieField() != null && serie.getShootingSerieField().getFieldNumber() != null) {
            fieldNumberDisplay = String.valueOf(serie.getShootingSerieField().getFieldNumber());
            holder.fieldNumbertextView.setVisibility(View.VISIBLE);
            holder.fieldNumbertextView.setText(context.getString(R.string.field, fieldNumberDisplay));
        } else {
            holder.fieldNumbertextView.setVisibility(View.GONE);
        }

        String competitionMode =
                CompetitionType.getDisplayName(context, serie.getShootingSerieCompetition().getType());

        holder.seriesCompetitiontextView.setText(competitionMode);
        // The lambda captures this bind's values, so the detail request uses the same running
        // number shown in the row label.
        holder.buttonLayout.setOnClickListener(v -> activity.getSerieDetailFromServer(serie.getId(), normalizedItemIndex, type, serie.getShootingSerieSpecialtyCodeId()));
    }

    /**
     * Builds the header label from the day's zone, falling back to the user zone, and to an empty
     * string when neither exists.
     */
    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        ShootingDay shootingDay = data.get(sectionIndex);
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        String tavName = "";
        if (shootingDay.getShootingDayZone() != null) {
            tavName = shootingDay.getShootingDayZone().getName();
            // The city is appended only when it is non-null and not empty, giving a label such as
            // "Name - City"; otherwise the zone name stands alone.
            if (shootingDay.getShootingDayZone().getCity() != null && !shootingDay.getShootingDayZone().getCity().equals("")) {
                tavName = tavName + " - " + shootingDay.getShootingDayZone().getCity();
            }
        } else {
            if (shootingDay.getShootingDayUserZone() != null) {
                tavName = shootingDay.getShootingDayUserZone().getName();
            }
        }

        holder.tavTextView.setText(tavName);
    }

    /**
     * Holds the single label of a header_daily_view header.
     */
    public static class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView tavTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tavTextView = itemView.findViewById(R.id.tavTextView);
        }
    }

    /**
     * Caches the views of one daily_row so binds avoid repeated lookups; seriesBarChart is
     * replaced on every bind rather than set here.
     */
    public static class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        public RelativeLayout button;
        public RelativeLayout buttonLayout;
        public TextView seriesNumtextView;
        public TextView averagetextView;
        public TextView specialtytextView ;
        public TextView fieldNumbertextView;
        public TextView seriesCompetitiontextView ;
        public TextView seriesTypeTextView;

        LinearLayout barChart;
        LinearLayout barChartContainer;

        BaseSeriesBarChart seriesBarChart;

        public TextView toggleTextView;

        public ImageView weatherImageView;
        public View weatherDivider;
        public TextView temperatureTextView;
        public TextView humidityTextView;
        public TextView hourTextView;
        public TextView seriesIdTextView;
        TextView seriesRepetitionsTextView;
        TextView seriesRepetitionsValueTextView;

        LinearLayout repetitionsLayout;
        TextView totValueTextView;
        TextView repetitionsValueTextView;
        TextView ntValueTextView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.button);
            buttonLayout = itemView.findViewById(R.id.buttonLayout);
            seriesNumtextView = itemView.findViewById(R.id.seriesNumTextView);
            averagetextView = itemView.findViewById(R.id.seriesAvgTextView);
            specialtytextView = itemView.findViewById(R.id.disciplineTextView);
            fieldNumbertextView = itemView.findViewById(R.id.fieldNumTextView);
            seriesCompetitiontextView = itemView.findViewById(R.id.seriesModeTextView);
            seriesTypeTextView = itemView.findViewById(R.id.seriesTypeTextView);

            barChart = itemView.findViewById(R.id.barChart);
            barChartContainer = itemView.findViewById(R.id.barChartContainer);
            toggleTextView = itemView.findViewById(R.id.tableTextView);

            weatherImageView = itemView.findViewById(R.id.weatherImageView);
            weatherDivider = itemView.findViewById(R.id.weatherDivider);
            temperatureTextView = itemView.findViewById(R.id.temperatureTextView);
            humidityTextView = itemView.findViewById(R.id.humidityTextView);
            hourTextView = itemView.findViewById(R.id.hourTextView);

            seriesIdTextView = itemView.findViewById(R.id.seriesIdTextView);

            seriesRepetitionsTextView = itemView.findViewById(R.id.repetitionsBadgeTextView);
            seriesRepetitionsValueTextView = itemView.findViewById(R.id.repetitionsBadgeValueTextView);

            repetitionsLayout = itemView.findViewById(R.id.repetitionsSummaryLayout);
            totValueTextView = itemView.findViewById(R.id.totValueTextView);
            repetitionsValueTextView = itemView.findViewById(R.id.repetitionsValueTextView);
            ntValueTextView = itemView.findViewById(R.id.ntValueTextView);
        }
    }

    /**
     * Each element is one section; its order sets both section order and the running numbers
     * computed in onBindItemViewHolder.
     */
    private final List<ShootingDay> data = new ArrayList<>();

    private void clear() {
        data.clear();
    }

    /**
     * Null or empty input adds nothing, so updateData with null leaves the adapter empty instead
     * of failing.
     */
    private void addAll(List<ShootingDay> results) {
        // Null or empty results add nothing
        if (results == null || results.size() == 0) {
            return;
        }
        data.addAll(results);
    }

    /**
     * Replaces the content without notifying the adapter; updateSeries must follow for the list to
     * redraw.
     */
    public void updateData(List<ShootingDay> response) {
        clear();
        addAll(response);
    }

    /**
     * Tells the sectioning adapter that every section changed, which makes it recount sections and
     * items from data.
     */
    public void updateSeries() {
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Sums the series of every day before sectionIndex; with days of 3, 2 and 4 series, section 2
     * gives 5 and section 0 gives 0.
     */
    private int getPreviousItemsNumber(int sectionIndex) {
        int result = 0;
        for (int i = 0; i < sectionIndex; i++) {
            result += getNumberOfItemsInSection(i);
        }

        return result;
    }

    @Override
    public int getNumberOfSections() {
        return data.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // A day's row count is the size of its serie list.
        return data.get(sectionIndex).getShootingDaySerie().size();
    }

    /**
     * Passes the bar values, the mode id and whether repetitions are drawn to the chart built for
     * this row.
     */
    private void setBarData(BaseSeriesBarChart barChart, Series series, boolean showRepetitions) {
        barChart.setData(series.getBarsData(), series.getModeId(), showRepetitions);
    }

    /**
     * No section has a footer, so the row numbering needs to remove only header positions.
     */
    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    /**
     * Every day gets a header; the running number subtracts two adapter positions per section on
     * the basis of this header-only layout.
     */
    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }
}
