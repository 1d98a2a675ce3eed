/*
 * Draws a side view of one shot's trajectory on an MPAndroidChart LineChart. setupPlot fixes the
 * axes, and drawPerformanceAssistance builds a new LineData from a TrajectoryPerformance and
 * replaces the chart's data. The trajectory map is keyed by times formatted to two decimals, one
 * every 0.01 s. When all six hit and miss percentiles are present, it draws a dashed full path,
 * then green and red solid segments where x lies strictly between the 25th and 75th percentile x,
 * dots labelled with a distance, and transparent label points. Otherwise it draws only the dashed
 * path, cut at DURATION_LIMIT.
 */
package eu.jalvirix.hiengage.beretta.view.chart.trajectory;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryCoordinate;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryPerformance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PerspectiveTrajectoryPlotSeenFromSideChart extends AbstractTrajectoryChart {

    public PerspectiveTrajectoryPlotSeenFromSideChart(LineChart chart) {
        super(chart);
    }

    /**
     * Turns off zoom, tap and drag highlighting and the legend, so the view stays at the fixed
     * ranges set below.
     */
    @Override
    protected void setupPlot() {
        lineChart.getDescription().setEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDrawGridBackground(false);

        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setEnabled(true);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawGridLines(true);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawAxisLine(true);

        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);

        lineChart.getXAxis().setAxisMinimum(0f);
        lineChart.getXAxis().setAxisMaximum(40f);

        // The cast truncates toward zero, so 3.9 shows as "3". Both y axes share this formatter,
        // range 0–16 and granularity 4, so left and right ticks match at 0, 4, 8, 12, 16.
        IAxisValueFormatter yAxisFormatter = (value, axis) -> String.valueOf((int) value);

        lineChart.getAxisRight().setValueFormatter(yAxisFormatter);
        lineChart.getAxisRight().setAxisMinimum(0f);
        lineChart.getAxisRight().setAxisMaximum(16f);
        lineChart.getAxisRight().setGranularityEnabled(true);
        lineChart.getAxisRight().setGranularity(4f);

        lineChart.getAxisLeft().setValueFormatter(yAxisFormatter);
        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisLeft().setAxisMaximum(16f);
        lineChart.getAxisLeft().setGranularityEnabled(true);
        lineChart.getAxisLeft().setGranularity(4f);

        // Only the label is shifted by TRAJECTORY_PLOT_OFFSET; entry x values stay unshifted, so x
        // 0 is labelled as the offset.
        lineChart.getXAxis().setValueFormatter((value, axis) -> String.valueOf((int) (value + TRAJECTORY_PLOT_OFFSET)));

        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.setMaxVisibleValueCount(2000);
    }

    /**
     * Builds every data set into a fresh LineData and swaps it in at the end, so nothing from a
     * previous call is kept.
     */
    public void drawPerformanceAssistance(TrajectoryPerformance data) {
        LineData lineData = new LineData();

        // Returns before setData, so the chart keeps whatever it showed before.
        if (data.getTrajectory() == null || data.getTrajectory().trajectory == null) {
            return;
        }

        Map<String, TrajectoryCoordinate> trajectoryData = data.getTrajectory().trajectory;

        // All six percentiles are required; if any one is null, the else branch draws only the
        // plain trajectory.
        if (data.getHit_25_percentile() != null && data.getHit_50_percentile() != null && data.getHit_75_percentile() != null && data.getMissed_50_percentile() != null && data.getMissed_25_percentile() != null && data.getMissed_75_percentile() != null) {

            TrajectoryCoordinate hit25PercentileCoordinate = data.getHit_25_percentile().correctedCoordinate;
            TrajectoryCoordinate hit50PercentileCoordinate = data.getHit_50_percentile().correctedCoordinate;
            TrajectoryCoordinate hit75PercentileCoordinate = data.getHit_75_percentile().correctedCoordinate;

            String hitDistance = computeDistance(hit50PercentileCoordinate) + "m";
            List<Entry> hitDots = new ArrayList<>();
            // The +0.5 matches the lift applied to every trajectory point below.
            // OFFSET_SEEN_FROM_SIDE raises the hit dot, and the miss dot is lowered by the same
            // amount, so the two stay apart when their 50th percentiles are close.
            hitDots.add(new Entry(hit50PercentileCoordinate.x.floatValue(), hit50PercentileCoordinate.y.floatValue() + 0.5f + OFFSET_SEEN_FROM_SIDE, hitDistance));

            TrajectoryCoordinate miss25PercentileCoordinate = data.getMissed_25_percentile().correctedCoordinate;
            TrajectoryCoordinate miss50PercentileCoordinate = data.getMissed_50_percentile().correctedCoordinate;
            TrajectoryCoordinate miss75PercentileCoordinate = data.getMissed_75_percentile().correctedCoordinate;

            String missDistance = computeDistance(miss50PercentileCoordinate) + "m";
            List<Entry> missDots = new ArrayList<>();
            missDots.add(new Entry(miss50PercentileCoordinate.x.floatValue(), miss50PercentileCoordinate.y.floatValue() + 0.5f - OFFSET_SEEN_FROM_SIDE, missDistance));

            Map<String, TrajectoryCoordinate> selectedTrajectoryHit = new HashMap<>();
            Map<String, TrajectoryCoordinate> selectedTrajectoryMiss = new HashMap<>();
            List<Entry> trajectoryEntries = new ArrayList<>();

            // Assumes keys run from "0.00" in 0.01 s steps, so with 301 entries the loop covers
            // times 0.00 up to below 3.00.
            float durationInSec = (trajectoryData.size() - 1) * 0.01f; // seconds
            float startTimeHitSec = -1;
            float startTimeMissSec = -1;
            for (int i = 0; (float)i/100 < durationInSec ; i++) {
                float currentTimeSec = (float)i/100;
                // Locale.ENGLISH forces a dot separator, so keys such as "0.05" still match on
                // devices whose locale writes a decimal comma.
                String currentTime = String.format(Locale.ENGLISH, "%.2f", currentTimeSec);
                TrajectoryCoordinate currentCoordinate = trajectoryData.get(currentTime);

                // Missing keys are skipped, so gaps in the map just leave gaps in the entries.
                if (currentCoordinate == null)
                    continue;

                trajectoryEntries.add(new Entry(currentCoordinate.x.floatValue(), currentCoordinate.y.floatValue() + 0.5f));

                // The bounds are strict and use only x. If hit25.x is not below hit75.x, no point
                // qualifies and the green segment is left out below. The -1 sentinel is replaced
                // by the first qualifying time only.
                if (currentCoordinate.x > hit25PercentileCoordinate.x && currentCoordinate.x < hit75PercentileCoordinate.x) {
                    selectedTrajectoryHit.put(currentTime, currentCoordinate);

                    if (startTimeHitSec == -1) {
                        // Parsing the formatted key gives the start time rounded to two decimals,
                        // the same form as the map keys.
                        startTimeHitSec = Float.parseFloat(currentTime);
                    }
                }

                if (currentCoordinate.x > miss25PercentileCoordinate.x && currentCoordinate.x < miss75PercentileCoordinate.x) {
                    selectedTrajectoryMiss.put(currentTime, currentCoordinate);

                    if (startTimeMissSec == -1) {
                        startTimeMissSec = Float.parseFloat(currentTime);
                    }
                }
            }

            // Sets are added in drawing order, so later ones appear over earlier ones: the dashed
            // path first, then each colored segment followed by its dot.
            lineData.addDataSet(
                    addColoredDashedLine(trajectoryEntries,
                            ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack))
            );
            if (selectedTrajectoryHit.size() > 0)
            lineData.addDataSet(
                    addColoredSolidLineSeenFromSide(selectedTrajectoryHit,
                            ContextCompat.getColor(lineChart.getContext(), R.color.colorGreenPA),
                            startTimeHitSec
                    )
            );

            lineData.addDataSet(
                    addColoredDots(hitDots,
                            ContextCompat.getColor(lineChart.getContext(), R.color.colorGreenPA),false)
            );

            if (selectedTrajectoryMiss.size() > 0)
                lineData.addDataSet(
                    addColoredSolidLineSeenFromSide(selectedTrajectoryMiss,
                            ContextCompat.getColor(lineChart.getContext(), R.color.colorRedPA),
                            startTimeMissSec
                    )
            );

            lineData.addDataSet(
                    addColoredDots(missDots,
                            ContextCompat.getColor(lineChart.getContext(), R.color.colorRedPA),true)
            );

            // These points carry the distance labels: the hit label sits one unit above the hit
            // dot.
            List<Entry> hitAndMissPoints = new ArrayList<>();
            hitAndMissPoints.add(new Entry(hit50PercentileCoordinate.x.floatValue(), hit50PercentileCoordinate.y.floatValue() + 0.5f + OFFSET_SEEN_FROM_SIDE + 1, hitDistance));

            // The miss label goes 6 units lower; when that is not above zero, it is clamped to 0,
            // the y axes' minimum, so it stays on the chart.
            float intersectionY = miss50PercentileCoordinate.y + 0.5f + OFFSET_SEEN_FROM_SIDE - 6;
            if (intersectionY > 0) {
                hitAndMissPoints.add(new Entry(miss50PercentileCoordinate.x.floatValue(),
                        intersectionY,
                        missDistance));
            } else {
                hitAndMissPoints.add(new Entry(miss50PercentileCoordinate.x.floatValue(),
                        0,
                        missDistance));
            }

            lineData.addDataSet(
                    addTransparentPoints(hitAndMissPoints)
            );

        } else {
            // Unlike the percentile branch, this path also stops at DURATION_LIMIT.
            List<Entry> trajectoryEntries = new ArrayList<>();

            float durationInSec = (trajectoryData.size() - 1) * 0.01f; // seconds
            for (int i = 0; (float)i/100 < durationInSec && (float)i/100 < DURATION_LIMIT; i++) {
                float currentTimeSec = (float)i/100;
                String currentTime = String.format(Locale.ENGLISH, "%.2f", currentTimeSec);
                TrajectoryCoordinate currentCoordinate = trajectoryData.get(currentTime);

                if (currentCoordinate == null)
                    continue;

                trajectoryEntries.add(new Entry(currentCoordinate.x.floatValue(), currentCoordinate.y.floatValue() + 0.5f));
            }

            lineData.addDataSet(
                    addColoredDashedLine(trajectoryEntries,
                            ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack))
            );
        }

        // invalidate is needed after setData for the chart to redraw with the new sets.
        lineChart.setData(lineData);
        lineChart.invalidate();
    }
}
