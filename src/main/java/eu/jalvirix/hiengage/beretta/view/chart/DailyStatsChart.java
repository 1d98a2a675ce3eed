/*
 * Builds a combined bar-and-line chart of daily shooting results in which each day is one x unit.
 * The constructor applies fixed styling once through setup. updateData then turns a list of daily
 * models into three line sets and one stacked bar per day: average clays is read on the left axis,
 * and hit percentage and its regression trend on the right axis. It also fixes a window of 31 days
 * with date labels at month starts. Month boundaries come from getFirstDayOfTheMonth, which the
 * range logic and createLabels both use.
 */
package eu.jalvirix.hiengage.beretta.view.chart;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.DailyStatsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DailyStatsChart {

    CombinedChart chart;
    /**
     * Milliseconds per day, 86,400,000, which still fits in an int; day coordinates are converted
     * to and from epoch milliseconds with it.
     */
    private final int MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;

    public DailyStatsChart(CombinedChart chart) {
        this.chart = chart;
        setup();
    }

    /**
     * Runs from the constructor and sets only styling and axis rules, no data, so nothing is
     * plotted until updateData supplies a non-empty list.
     */
    public void setup() {
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        // draw lines behind bars
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.SCATTER
        });

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.LINE);

        YAxis rightAxis = chart.getAxisRight();
        // The right axis holds percentages: its range runs to 105 so a 100% point is not drawn on
        // the top edge, while labels stay at the five fixed positions 0 to 100 in steps of 25.
        rightAxis.setAxisMinimum(0f);
        rightAxis.setAxisMaximum(105f);
        rightAxis.setSpecificLabelPositions(new float[]{0f, 25f, 50f, 75f, 100f});
        rightAxis.setShowSpecificLabelPositions(true);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setGranularity(25f);
        rightAxis.setDrawGridLines(true);
        // A limit line at 105 in the grid colour draws a closing line along the top of the plot,
        // where no labelled grid line falls.
        LimitLine limitLine = new LimitLine(105f);
        limitLine.setLineColor(rightAxis.getGridColor());
        rightAxis.addLimitLine(limitLine);

        // Labels print as whole percents by truncation, e.g. 75.0 becomes "75%"; a negative value
        // gives an empty label.
        rightAxis.setValueFormatter((value, axis) -> {
            int valueInt = (int) value;
            if (valueInt < 0) return "";
            return "" + valueInt + "%";
        });

        // The left axis carries both the bar counts and the average clays line; its maximum is set
        // from the data in updateData.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);

        // Granularity 1 keeps x steps at whole days, matching the day coordinates used for every
        // entry.
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.invalidate();

    }


    /**
     * An empty list leaves the chart unchanged, because no setData call is reached; the list
     * itself must not be null.
     */
    public void updateData(List<DailyStatsModel> dailyStatsModelList) {
        if (dailyStatsModelList.size() > 0) {
            ArrayList<Entry> avgPlates = new ArrayList<>();
            ArrayList<Entry> hitPercentage = new ArrayList<>();
            ArrayList<BarEntry> stackedBars = new ArrayList<>();

            float minHitPercentage = 100f;
            float maxHitPercentage = 0f;
            float maxHitAndMissed = 0f;
            //x coordinates of the days, used to compute the axis range
            List<Float> dates = new ArrayList<>();
            for (DailyStatsModel dailyStats : dailyStatsModelList) {
                // Every set uses this same day value as x, so the bar and the line points for one
                // day line up vertically.
                float dayAsXCoordinate = dailyStats.getUTCTimeDay();
                dates.add(dayAsXCoordinate);

                float avgPlate = dailyStats.getAvgPlates();
                avgPlates.add(new Entry(dayAsXCoordinate, avgPlate));

                // The plotted hit percentage is the sum of the first- and second-shot percentages
                // and is read on the right axis.
                float yPercentage = dailyStats.getFirstHitPercentage() + dailyStats.getSecondHitPercentage();
                hitPercentage.add(new Entry(dayAsXCoordinate, yPercentage));
                if (yPercentage < minHitPercentage) minHitPercentage = yPercentage;
                if (yPercentage > maxHitPercentage) maxHitPercentage = yPercentage;

                //add the stacked bar data
                float[] stacks = {
                        dailyStats.getDailyMissed().floatValue(),
                        dailyStats.getDailySecondHit().floatValue(),
                        dailyStats.getDailyFirstHit().floatValue()
                };
                // Stack values go bottom to top as missed, second hit, first hit; generateBarData
                // gives stack labels and colours in that same order, so the three must stay
                // aligned.
                stackedBars.add(new BarEntry(dayAsXCoordinate, stacks));
                // The bar height is the sum of the three counts as whole numbers; the tallest day
                // sets the left axis scale below.
                float currentMaxHitAndMissed = dailyStats.getDailyFirstHit().intValue() + dailyStats.getDailySecondHit().intValue() + dailyStats.getDailyMissed().intValue();
                if (currentMaxHitAndMissed > maxHitAndMissed) {
                    maxHitAndMissed = currentMaxHitAndMissed;
                }
            }
            CombinedData combinedData = new CombinedData();
            LineData lineData = new LineData();
            // The three line sets are added in this order, which is also their legend order; each
            // generator sorts its list by x.
            lineData.addDataSet(generateAvgDayPlatesLineDataSet(avgPlates));
            lineData.addDataSet(generateHitPercentageLineDataSet(hitPercentage));
            lineData.addDataSet(generateHitPercentageLinearRegressionLineDataSet(hitPercentage));
            combinedData.setData(lineData);
            // CombinedData holds line and bar data side by side, so setting the BarData does not
            // drop the LineData set just before.
            combinedData.setData(generateBarData(stackedBars));

            // The left axis maximum is 1.5 times the tallest day, so the tallest bar reaches two
            // thirds of the height; e.g. 40 total shots gives a maximum of 60. If every day has
            // zero counts the maximum is 0 as well.
            chart.getAxisLeft().setAxisMaximum(maxHitAndMissed * 3 / 2);
            //XAxis labels and correct range specifying
            final XAxis xAxis = chart.getXAxis();
            // Collections.min and max need a non-empty list, which the size check above ensures.
            float minDayInCoordinates = (float) Collections.min(dates);
            float maxDayInCoordinates = (float) Collections.max(dates);
            float daysToDisplay = 31;
            //if there are less than (daysToDisplay) days of data shown, show the rest starting from the first of the month
            if ((maxDayInCoordinates - minDayInCoordinates) < daysToDisplay) {
                // For a short span the window starts at the first of the earliest month;
                // getFirstDayOfTheMonth returns milliseconds and long division turns them back
                // into a whole day number. E.g. days 19005 to 19010 in a month starting on day
                // 19000 give a minimum of 19000, a span of 10, a diff of 21 and a maximum of
                // 19031.
                minDayInCoordinates = getFirstDayOfTheMonth(minDayInCoordinates) / MILLIS_IN_A_DAY;
                float diff = daysToDisplay - (maxDayInCoordinates - minDayInCoordinates);
                // diff is positive only while the new span is under 31 days; if moving the start
                // back already made the span 31 or more, the maximum stays as it is.
                if (diff > 0) {
                    maxDayInCoordinates = maxDayInCoordinates + diff;
                }
            }
            final Map<Float, String> labels = createLabels(minDayInCoordinates, maxDayInCoordinates);

            // The label keys are copied into a float array in map order; the LinkedHashMap keeps
            // months in creation order, which is ascending.
            Set<Float> keys = labels.keySet();
            float[] floatKeys = new float[keys.size()];
            int counter = 0;
            for (Float currentKey : keys) {
                floatKeys[counter] = currentKey;
                counter++;
            }
            xAxis.setSpecificLabelPositions(floatKeys);
            xAxis.setShowSpecificLabelPositions(true);


            // The formatter is asked only at the specific positions, so the value matches a map
            // key exactly; any other value gets an empty label.
            xAxis.setValueFormatter((value, axis) -> {
                if (labels.get(value) != null) {
                    return labels.get(value);
                }
                return "";
            });


            //add paddings
            xAxis.setAxisMinimum(minDayInCoordinates);
            xAxis.setAxisMaximum(maxDayInCoordinates);
            chart.setVisibleXRange(daysToDisplay, daysToDisplay);
            // Half a day of padding on each side keeps the first and last bars, 0.8 wide and
            // centred on their day, fully inside the axis.
            xAxis.setAxisMinimum(minDayInCoordinates - 0.5f);
            xAxis.setAxisMaximum(maxDayInCoordinates + 0.5f);
            // The left edge of the view is moved to the last day; the library limits the view to
            // the axis range, so the view settles on the last 31 days.
            chart.moveViewToX(maxDayInCoordinates);

            // Tapping the chart highlights nothing.
            combinedData.setHighlightEnabled(false);

            // Data is set only after every axis is configured, then invalidate redraws.
            chart.setData(combinedData);
            chart.invalidate();
        }
    }

    /**
     * Sorts the caller's list in place by x, since the line renderer needs ascending x; this
     * filled grey line is read on the left axis together with the bars.
     */
    private LineDataSet generateAvgDayPlatesLineDataSet(List<Entry> data) {
        Collections.sort(data, new EntryXComparator());
        LineDataSet set = new LineDataSet(data, chart.getContext().getString(R.string.daily_stats_legend_avg_clays));

        set.setDrawFilled(true);
        set.setLineWidth(1f);
        set.setColor(ContextCompat.getColor(chart.getContext(), R.color.colorTextGray));
        set.setFillColor(ContextCompat.getColor(chart.getContext(), R.color.colorLightGray1));
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setFormLineWidth(1f);
        set.setFormSize(15f);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        return set;
    }

    /**
     * Same in-place sort; this solid line with small solid dots in the primary colour is read on
     * the right percentage axis.
     */
    private LineDataSet generateHitPercentageLineDataSet(List<Entry> data) {
        Collections.sort(data, new EntryXComparator());
        LineDataSet set = new LineDataSet(data, chart.getContext().getString(R.string.daily_stats_legend_hit_percentage));

        int colorPrimary = ContextCompat.getColor(chart.getContext(), R.color.colorPrimary);
        set.setColor(colorPrimary);
        set.setLineWidth(2.5f);
        set.setDrawValues(false);
        set.setDrawCircles(true);
        set.setCircleColor(colorPrimary);
        set.setDrawCircleHole(false);
        set.setCircleSize(1.25f);
        set.setFormLineWidth(2.5f);
        set.setFormSize(15f);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return set;
    }

    /**
     * The regression returns only two endpoints, so the trend is drawn as one dashed straight
     * segment across the data's x range on the right axis; the legend shape uses the same 5-on,
     * 5-off dash.
     */
    private LineDataSet generateHitPercentageLinearRegressionLineDataSet(List<Entry> data) {
        List<Entry> entries = LinearRegression.compute(data);
        Collections.sort(entries, new EntryXComparator());
        LineDataSet set = new LineDataSet(entries, chart.getContext().getString(R.string.daily_stats_legend_lin_regression));
        int colorRedPa = ContextCompat.getColor(chart.getContext(), R.color.colorRedPA);
        set.setColor(colorRedPa);
        set.setLineWidth(1.5f);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.enableDashedLine(5f, 5f, 0f);
        set.setFormLineWidth(1.5f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{5f, 5f}, 0f));
        set.setFormSize(15f);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        return set;
    }

    /**
     * The empty set label makes the legend show the three stack labels, one per stack colour,
     * instead; bars are 0.8 of a day wide, leaving a gap between neighbouring days.
     */
    private BarData generateBarData(ArrayList<BarEntry> barDataEntries) {
        BarDataSet set1 = new BarDataSet(barDataEntries, "");
        set1.setStackLabels(new String[]{
                chart.getContext().getString(R.string.daily_stats_legend_missed),
                chart.getContext().getString(R.string.daily_stats_legend_second_shot),
                chart.getContext().getString(R.string.daily_stats_legend_first_shot)});

        set1.setColors(ContextCompat.getColor(chart.getContext(), R.color.colorRedPA),
                ContextCompat.getColor(chart.getContext(), R.color.colorYellow),
                ContextCompat.getColor(chart.getContext(), R.color.colorGreenPA));

        set1.setDrawValues(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarData d = new BarData(set1);
        d.setBarWidth(0.8f);
        return d;
    }


    /**
     * Builds one label per month start, keyed by the day coordinate of that month's first day and
     * formatted as day/month/year in UTC.
     */
    private Map<Float, String> createLabels(float minDayInCoordinates, float maxDayInCoordinates) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        final Map<Float, String> labels = new LinkedHashMap<>();


        long minDateMillis = getFirstDayOfTheMonth(minDayInCoordinates);
        long maxDateMillis = getFirstDayOfTheMonth(maxDayInCoordinates);
        // The first four factors multiply as int (86,400,000, no overflow), then 31L makes the
        // product a long.
        long nextMonth = 24 * 60 * 60 * 1000 * 31L;
        while (minDateMillis <= maxDateMillis) {

            // Each pass snaps back to the first of the month before recording it; because no month
            // exceeds 31 days, adding 31 days to a first always lands in the following month, e.g.
            // 1 January plus 31 days is 1 February.
            minDateMillis = getFirstDayOfTheMonth((int) (minDateMillis / MILLIS_IN_A_DAY));
            labels.put((float) (int) (minDateMillis / MILLIS_IN_A_DAY), sdf.format(minDateMillis));
            minDateMillis += nextMonth;

        }
        return labels;

    }

    /**
     * Truncates the day coordinate to a whole day, converts it to epoch milliseconds and sets the
     * day of month to 1 in the device's default time zone, keeping the time of day; the result is
     * in milliseconds, not days.
     */
    private Long getFirstDayOfTheMonth(float dayInCoordinates) {
        Calendar date = Calendar.getInstance();
        long t = (long) dayInCoordinates * MILLIS_IN_A_DAY;
        date.setTimeInMillis(t);
        date.set(Calendar.DAY_OF_MONTH, 1);
        return date.getTimeInMillis();
    }


}
