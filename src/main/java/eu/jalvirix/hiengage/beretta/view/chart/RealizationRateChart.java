/*
 * Plots a history of realization rates as a percentage line in which each point sits at its rank
 * in time rather than at its timestamp. The base constructor triggers setupPlot, which styles the
 * chart with an empty label map. updateData converts the models to entries, replaces each
 * timestamp with its index 1..n and labels that index with its month and year. It then restyles
 * the axes with those labels through setupLineChartWithLabels and hands the entries to
 * setupLineChartData, which draws the line and a marker on the newest point.
 */
package eu.jalvirix.hiengage.beretta.view.chart;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.EntryXComparator;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.RealizationRateHistoricalModel;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RealizationRateChart extends AbstractChart {

    public RealizationRateChart(LineChart lineChart) {
        super(lineChart);
    }

    @Override
    protected void setupPlot() {
        // Runs from the superclass constructor, so the x axis shows no labels until updateData
        // supplies a map.
        setupLineChartWithLabels(new HashMap<>());
    }

    /**
     * The formatter looks the axis value up as an exact Float key, so only the labelled
     * whole-number positions get text.
     */
    private void setupLineChartWithLabels(final HashMap<Float, String> labels) {
        setupTrapLineChart((value, axis) -> {
            if (labels.get(value) != null) {
                return labels.get(value);
            }
            return "";
        });
    }


    /**
     * Applied again on every update; it resets the x axis formatter and the styling but does not
     * touch data.
     */
    private void setupTrapLineChart(IAxisValueFormatter iAxisValueFormatter) {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(ContextCompat.getColor(lineChart.getContext(), R.color.colorTextGray));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelCount(4);
        xAxis.setGranularity(1f);
        // The x axis starts at 1 because updateData places the first entry at index 1.
        xAxis.setAxisMinimum(1f);
        xAxis.setValueFormatter(iAxisValueFormatter);
        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0);
        // Rates are plotted on a fixed 0 to 100 scale with labels every 25, shown as whole
        // percents such as "50%".
        leftAxis.setAxisMaximum(100f);

        leftAxis.setSpecificLabelPositions(new float[]{0f, 25f, 50f, 75f, 100f});
        leftAxis.setShowSpecificLabelPositions(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(25f);
        leftAxis.setValueFormatter((value, axis) -> ((int) value) + "%");
        leftAxis.setTextColor(ContextCompat.getColor(lineChart.getContext(), R.color.colorTextGray));

        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        // Dragging is the only interaction: scaling is off on both axes and neither taps nor drags
        // highlight.
        lineChart.setDragEnabled(true);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);


    }

    private void setupLineChartData(List<Entry> trapPlatesEntries) {

        // The list is copied before sorting, but the Entry objects themselves are shared with the
        // caller.
        List<Entry> entries = new ArrayList<Entry>(trapPlatesEntries);

        List<Entry> lastEntry = new ArrayList<Entry>();

        LineData data = new LineData();
        // With no entries nothing is set, and the chart keeps any data it already had before the
        // redraw.
        if (entries.size() > 0) {
            //line through all entries
            Collections.sort(entries, new EntryXComparator());
            LineDataSet set = new LineDataSet(entries, "");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set.setDrawValues(false);
            set.setLineWidth(2f);
            set.setDrawCircles(false);
            set.setColor(ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack));
            data.addDataSet(set);

            //second single point with colored circle
            lastEntry.add(entries.get(entries.size() - 1));
            Collections.sort(lastEntry, new EntryXComparator());
            LineDataSet set1 = new LineDataSet(lastEntry, "");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1.setDrawValues(false);
            set1.setLineWidth(2f);
            set1.setColor(ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack));
            // Only this one-point set draws circles, so the newest value alone is marked, with a
            // black ring around a coloured hole.
            set1.setDrawCircles(true);
            set1.setDrawCircleHole(true);
            set1.setCircleColor(ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack));
            set1.setCircleColorHole(ContextCompat.getColor(lineChart.getContext(), R.color.colorGreenPA));
            set1.setCircleRadius(6.0f);
            set1.setCircleHoleRadius(4f);
            data.addDataSet(set1);

            //axis range when you have only one data
            if(trapPlatesEntries.size() == 1) {
                // A single entry at x 1 gets an axis from 0 to 2, so it sits in the middle of the
                // plot.
                lineChart.getXAxis().setAxisMinimum(0);
                lineChart.getXAxis().setAxisMaximum(2);
                lineChart.setData(data);
                lineChart.moveViewToX((trapPlatesEntries.get(0).getX()));
            } else {
                // With n entries at x 1..n the axis runs from 1 to n.
                lineChart.getXAxis().setAxisMinimum(1);
                lineChart.getXAxis().setAxisMaximum(trapPlatesEntries.size());
                lineChart.setData(data);
                // At most 4 index units are visible at once; this comes after setData, as the
                // library expects.
                lineChart.setVisibleXRangeMaximum(4f);
                // The left edge of the view moves to the last x minus 4, so with 10 entries the
                // view shows 6 to 10, the newest points.
                lineChart.moveViewToX((trapPlatesEntries.get(trapPlatesEntries.size() - 1).getX()) - 4f);
            }

        }
        lineChart.invalidate();

    }




    /**
     * An empty list still restyles the axes and reaches setupLineChartData, which then adds no
     * data.
     */
    public void updateData(List<RealizationRateHistoricalModel> listRealizationRateHistorical) {
        //one entry per historical value, x is the timestamp
        ArrayList<Entry> entries = new ArrayList<>();
        for(RealizationRateHistoricalModel realizationRateHistorical: listRealizationRateHistorical) {
            // intValue drops any fraction of the rate, and the timestamp is held in a float with a
            // 24-bit significand, so values between 2^40 and 2^41 ms are rounded to a multiple of
            // 131,072 ms.
            float yValue = realizationRateHistorical.getRealizationRate().intValue();
            float xValue = realizationRateHistorical.getUTCTimeMillis().longValue();
            Entry entry = new Entry(xValue, yValue);
            entries.add(entry);

        }
        //replace the timestamps with consecutive indexes on the x axis, each labelled with its month
        HashMap<Float, String> labels = new HashMap<>();
        // Sorting by timestamp first means index i holds the i-th oldest value; e.g. three values
        // become x 1, 2 and 3.
        Collections.sort(entries, new EntryXComparator());
        for(int i=1; i<=entries.size(); i++) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The month is read from the timestamp in UTC before setX overwrites it with the
            // index, so these two steps must stay in this order.
            labels.put((float)i, sdf.format(new Date((long)entries.get(i-1).getX())));
            entries.get(i-1).setX((float)i);

        }


        // The labels are installed before the data is set, so the formatter already knows the new
        // indexes when the chart redraws.
        setupLineChartWithLabels(labels);
        setupLineChartData(entries);


    }

}
