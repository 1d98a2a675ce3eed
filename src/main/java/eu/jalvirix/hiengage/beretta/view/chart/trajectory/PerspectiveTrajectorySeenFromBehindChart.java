/*
 * Draws trajectories as seen from behind on an MPAndroidChart LineChart, with fixed ranges of x
 * -12 to 12 and y 0 to 6. Each public plot method builds a new LineData, puts the filled
 * background shapes first, adds one or more trajectories, then replaces the chart data. For each
 * trajectory, plotTrajectory takes a point every tenth time step (0.1 s) and draws it as a clay
 * mark. The mark's size and alpha shrink as its distance from the origin grows, relative to the
 * first point. It then adds a line through the same sampled points.
 */
package eu.jalvirix.hiengage.beretta.view.chart.trajectory;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.Trajectories;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PerspectiveTrajectorySeenFromBehindChart extends AbstractTrajectoryChart {

    public PerspectiveTrajectorySeenFromBehindChart(LineChart chart) {
        super(chart);
    }

    /**
     * x labels are blanked, and both y axes use the same 0–6 range, so the background shapes line
     * up with the fixed view.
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
        xAxis.setDrawAxisLine(false);

        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);

        lineChart.getXAxis().setAxisMinimum(-12f);
        lineChart.getXAxis().setAxisMaximum(12f);
        lineChart.getXAxis().setValueFormatter((value, axis) -> "");

        lineChart.getAxisRight().setAxisMinimum(0f);
        lineChart.getAxisRight().setAxisMaximum(6f);

        lineChart.getAxisLeft().setAxisMinimum(0f);
        lineChart.getAxisLeft().setAxisMaximum(6f);

        lineChart.setMaxVisibleValueCount(1000);
    }

    public void plotTrajectoryLineChart(Trajectories trajectory) {
        LineData lineData = new LineData();

        addBackgroundToPerspectivePlot(lineData);

        plotTrajectory(trajectory, lineData);

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * With an empty list, only the background is drawn.
     */
    public void plotTrajectories(List<Trajectories> trajectories) {
        LineData lineData = new LineData();

        addBackgroundToPerspectivePlot(lineData);
        for (Trajectories trajectory : trajectories) {
            plotTrajectory(trajectory, lineData);
        }

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Builds two filled shapes whose line color is fully transparent, so only their fills show:
     * set2 is a lower band up to y 1.35, and set1 is a taller outline up to y 5.8.
     */
    private void addBackgroundToPerspectivePlot(LineData lineData) {

        List<Entry> background = new ArrayList<>();
        background.add(new Entry(-12f, 0f));
        background.add(new Entry(-11f, 1.35f));
        background.add(new Entry(-11f, 5.8f));
        background.add(new Entry(11f, 5.8f));
        background.add(new Entry(11f, 1.35f));
        background.add(new Entry(12, 0));

        LineDataSet set1 = new LineDataSet(background, "");
        set1.setDrawIcons(true);

        set1.setDrawCircleHole(false);
        set1.setDrawCircles(false);
        set1.setDrawValues(false);

        set1.setColor(Color.parseColor("#00000000"));
        set1.setMode(LineDataSet.Mode.LINEAR);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.parseColor("#bdcce6ff"));

        List<Entry> ground = new ArrayList<>();
        ground.add(new Entry(-12f, 0f));
        ground.add(new Entry(-11f, 1.35f));
        ground.add(new Entry(11f, 1.35f));
        ground.add(new Entry(12, 0));

        LineDataSet set2 = new LineDataSet(ground, "");
        set2.setDrawIcons(true);

        set2.setDrawCircleHole(false);
        set2.setDrawCircles(false);
        set2.setDrawValues(false);

        set2.setColor(Color.parseColor("#00000000"));
        set2.setMode(LineDataSet.Mode.LINEAR);
        set2.setDrawFilled(true);
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.grass_gradient);
            set2.setFillDrawable(drawable);
        } else {
            set2.setFillColor(Color.parseColor("#05B805"));
        }

        // set2 is added first, so set1's fill is drawn over it where the two overlap.
        lineData.addDataSet(set2);
        lineData.addDataSet(set1);
    }

    /**
     * Appends this trajectory's data sets to the shared lineData, using the lost color when isLost
     * is set.
     */
    private void plotTrajectory(Trajectories trajectory, LineData lineData) {

        int colorCode = ContextCompat.getColor(lineChart.getContext(), R.color.magentaClay);

        if (trajectory.isLost)
            colorCode = ContextCompat.getColor(lineChart.getContext(), R.color.colorRed);

        Map<String, TrajectoryCoordinate> claysTrajectory = new HashMap<>();
        Map<String, TrajectoryCoordinate> actualLineTrajectory = new HashMap<>();
        // Unlike the side chart, this uses size times 0.01 with no minus one.
        float durationInSec = trajectory.trajectory.size() * 0.01f; // seconds
        int lastColorCode = colorCode;
        double lastClayFactorSize = 4f;

        // Needs the "0.00" key, whose distance sets the size scale; without it, this trajectory
        // adds nothing.
        TrajectoryCoordinate firstTrajectoryPoint = trajectory.trajectory.get(String.format(Locale.ENGLISH, "%.2f", 0f));
        if (firstTrajectoryPoint == null)
            return;

        // The distance is the Euclidean norm plus 15, and the angle is the one 0.11 subtends at
        // that distance. For a first point at the origin, that is atan(0.11 / 15), about 0.0073
        // rad.
        double distanceFromOrigin = Math.sqrt(Math.pow(firstTrajectoryPoint.x.floatValue(), 2) + Math.pow(firstTrajectoryPoint.y.floatValue(), 2) + Math.pow(firstTrajectoryPoint.z.floatValue(), 2)) + 15;
        double firstPointTan = Math.atan(0.11 / distanceFromOrigin);

        float startTimeSec = -1;
        for (int i = 0; (float)i/100 < durationInSec && (float)i/100 < DURATION_LIMIT; i++) {
            float currentTimeSec = (float)i/100;
            String currentTime = String.format(Locale.ENGLISH, "%.2f", currentTimeSec);
            TrajectoryCoordinate currentCoordinate = trajectory.trajectory.get(currentTime);

            if (currentCoordinate == null)
                continue;

            // Only every tenth step (0.1 s) is kept. claysTrajectory is reset in the same
            // iteration at the block further down, so each clay data set holds a single point.
            if (i % 10 == 0) {
                claysTrajectory.put(currentTime, currentCoordinate);
                actualLineTrajectory.put(currentTime, currentCoordinate);
                if (startTimeSec == -1) {
                    startTimeSec = Float.parseFloat(currentTime);
                }
            }

            double distanceFromByList = Math.sqrt(
                    Math.pow(currentCoordinate.x.floatValue(), 2) + Math.pow(currentCoordinate.y.floatValue(), 2) + Math.pow(currentCoordinate.z.floatValue(), 2)
            ) + 15;

            double thetaByList = Math.atan(0.11 / distanceFromByList);
            // For small angles, the ratio is close to first distance over current distance, so the
            // size starts at 4 and halves to about 2 when the distance doubles. The same ratio
            // sets the alpha.
            double clayFactorSize = (thetaByList / firstPointTan) * 4f;

            int currentColorCode = adjustAlpha(colorCode, (float) (thetaByList / firstPointTan));

            lastColorCode = currentColorCode;
            lastClayFactorSize = clayFactorSize;

            if (i % 10 == 0) {
                // Clays whose size falls below 1, about four times the first distance, are not
                // drawn.
                if (clayFactorSize >= 1) {
                    lineData.addDataSet(
                            addColoredClaysSeenFromBehind(claysTrajectory, currentColorCode, clayFactorSize, startTimeSec, 10)
                    );
                }

                claysTrajectory = new HashMap<>();
                startTimeSec = -1;
            }
        }

        if (claysTrajectory.size() > 0) {
            lineData.addDataSet(
                    addColoredClaysSeenFromBehind(claysTrajectory, lastColorCode, lastClayFactorSize, startTimeSec, 10)
            );
        }

        // The line through all 0.1 s samples uses the full color and is added after the clays, so
        // it is drawn over them.
        lineData.addDataSet(
                addColoredTrajectorySeenFromBehind(actualLineTrajectory, colorCode,0f)
        );
    }
}
