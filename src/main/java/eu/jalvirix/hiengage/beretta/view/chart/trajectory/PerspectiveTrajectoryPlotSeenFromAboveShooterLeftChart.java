/*
 * Builds the top-down chart of a clay's flight, with the shooter on the left. setupPlot fixes the
 * axes and turns off zoom and highlighting. drawPerformanceAssistance then fills one LineData with
 * labelled half-circle distance rings and the dashed clay path. When all six hit and miss
 * percentiles exist, it adds a green hit band and a red miss band, shifted to opposite sides of
 * the path, each with a dot and a distance label. The data is handed to the chart only when the
 * performance carries a trajectory map.
 */
package eu.jalvirix.hiengage.beretta.view.chart.trajectory;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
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

public class PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart extends AbstractTrajectoryChart {

    public PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart(LineChart lineChart) {
        super(lineChart);
    }

    /**
     * The x axis spans 0 to TRAJECTORY_PLOT_LENGTH and both y axes span plus and minus that
     * length, so every plot shares one fixed frame. Dragging stays on while scaling and
     * highlighting are off.
     */
    @Override
    protected void setupPlot() {
        lineChart.getDescription().setEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setDrawGridBackground(false);

        YAxis rightYAxis = lineChart.getAxisRight();
        rightYAxis.setEnabled(true);
        rightYAxis.setDrawAxisLine(true);
        rightYAxis.setDrawGridLines(true);

        lineChart.getXAxis().setDrawAxisLine(true);

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);

        lineChart.getXAxis().setAxisMinimum(0);
        lineChart.getXAxis().setAxisMaximum(TRAJECTORY_PLOT_LENGTH);
        lineChart.getAxisRight().setAxisMinimum(-TRAJECTORY_PLOT_LENGTH);
        lineChart.getAxisRight().setAxisMaximum(TRAJECTORY_PLOT_LENGTH);
        lineChart.getAxisLeft().setAxisMinimum(-TRAJECTORY_PLOT_LENGTH);
        lineChart.getAxisLeft().setAxisMaximum(TRAJECTORY_PLOT_LENGTH);

        // This avoids (-) sign along the axis
        IAxisValueFormatter invertIndex = (value, axis) -> {
            // The cast truncates toward zero before abs, so -12.7 is labelled "12".
            return String.valueOf ( Math.abs( ( int ) value ) );
        };
        lineChart.getAxisRight().setValueFormatter(invertIndex);
        lineChart.getAxisLeft().setValueFormatter(invertIndex);

        // This shifts the axis labelling
        IAxisValueFormatter shiftIndex = (value, axis) -> String.valueOf ( ( int ) (value + TRAJECTORY_PLOT_OFFSET) );
        // Labels show the shooter-relative distance rather than the raw x, e.g. x = 0 reads "15"
        // and x = 40 reads "55".
        lineChart.getXAxis().setValueFormatter(shiftIndex);

        // MPAndroidChart draws value labels only while a data set has fewer entries than this
        // count, so the high cap keeps the ring labels and distance labels visible.
        lineChart.setMaxVisibleValueCount(2000);
    }

    /**
     * Rebuilds the whole chart from scratch on each call. Datasets are added in drawing order, so
     * later ones (side bands, dots, labels) paint over the rings and the dashed path.
     */
    public void drawPerformanceAssistance(TrajectoryPerformance performance) {
        LineData data = new LineData();

        TrajectoryCoordinate corrected4_0;
        List<Entry> entries = new ArrayList<>();
        List<Float> circles = new ArrayList<>();

        // LEFT SIDE LEGENDS INFO
        circles.add(55.0f);
        // Each label's x is shifted by the same offset as the rings, so it lines up with the ring
        // drawn in that frame. The third Entry argument is the text that addTransparentPoints'
        // formatter shows.
        entries.add(new Entry(41.0f - TRAJECTORY_PLOT_OFFSET, -36.7f,"55"));
        circles.add(50.0f);
        entries.add(new Entry(37.2f - TRAJECTORY_PLOT_OFFSET, -33.5f,"50"));
        circles.add(45.0f);
        entries.add(new Entry(33.3f - TRAJECTORY_PLOT_OFFSET, -30.3f,"45"));
        circles.add(40.0f);
        entries.add(new Entry(29.5f - TRAJECTORY_PLOT_OFFSET, -27.1f,"40"));
        circles.add(35.0f);
        entries.add(new Entry(25.6f - TRAJECTORY_PLOT_OFFSET, -23.8f,"35"));
        circles.add(30.0f);
        entries.add(new Entry(21.8f - TRAJECTORY_PLOT_OFFSET, -20.6f,"30"));
        circles.add(25.0f);
        entries.add(new Entry(17.9f - TRAJECTORY_PLOT_OFFSET, -17.4f,"25"));

        // DRAW LEGEND CIRCLES
        for (Float circle : circles) {
            // Each radius needs two datasets, the upper and lower halves, which together form a
            // right half circle centred at (-TRAJECTORY_PLOT_OFFSET, 0). drawRightHalfCircle
            // samples whole-number x from 0 to the radius, e.g. 26 points per half for radius 25.
            data.addDataSet(drawRightHalfCircle(circle, true));
            data.addDataSet(drawRightHalfCircle(circle, false));

        }

        // DRAW LEGEND INFO
        data.addDataSet(addTransparentPoints(entries));

        // Without a trajectory map, setData is never reached, so the chart keeps whatever it
        // showed before and the ring data built above is dropped.
        if ((performance.getTrajectory() != null) && (performance.getTrajectory().trajectory != null)) {
            TrajectoryCoordinate coordinate;

            Map<String, TrajectoryCoordinate> clayTrajectory = performance.getTrajectory().trajectory;
            // All six percentiles must be present. Otherwise the else branch draws only the dashed
            // clay path.
            if ((performance.getHit_25_percentile() != null) && (performance.getHit_50_percentile() != null) && (performance.getHit_75_percentile() != null) &&
                    (performance.getMissed_50_percentile() != null) && (performance.getMissed_25_percentile() != null) && (performance.getMissed_75_percentile() != null)) {

                TrajectoryCoordinate corrected1 = performance.getHit_25_percentile().correctedCoordinate;
                TrajectoryCoordinate corrected2 = performance.getHit_50_percentile().correctedCoordinate;
                TrajectoryCoordinate corrected3 = performance.getHit_75_percentile().correctedCoordinate;
                // computeDistance shifts x by +TRAJECTORY_PLOT_OFFSET and y by
                // -TRAJECTORY_AVG_SHOOTER_HEIGHT, then rounds to whole metres, e.g. "23m".
                String hit_5_meters = String.valueOf(computeDistance(corrected2)) + "m";
                List<Entry> hitsCenter = new ArrayList<>();

                TrajectoryCoordinate corrected31 = performance.getMissed_25_percentile().correctedCoordinate;
                TrajectoryCoordinate corrected32 = performance.getMissed_50_percentile().correctedCoordinate;
                TrajectoryCoordinate corrected33 = performance.getMissed_75_percentile().correctedCoordinate;
                String miss_5_meters = String.valueOf(computeDistance(corrected32)) + "m";
                List<Entry> missCenter = new ArrayList<>();

                float durationF;
                Map<String, TrajectoryCoordinate> points1 = new HashMap<>();
                Map<String, TrajectoryCoordinate> points3 = new HashMap<>();

                List<Entry> trajectory = new ArrayList<>();

                float durationStart1 = -1;
                float durationStart3 = -1;

                // Keys are durations formatted to two decimals. With 271 entries durationEnd is
                // 2.70, so keys from "0.00" up to about "2.69" are looked up. Unlike the else
                // branch, this loop has no DURATION_LIMIT cap.
                float durationEnd = (float) (clayTrajectory.size()-1) * 0.01f;

                for (int d = 0; ((durationF = d / 100.0F) < durationEnd) ; d++) {
                    String firstDuration = String.format(Locale.ENGLISH, "%.2f", durationF) ;
                    coordinate = clayTrajectory.get(firstDuration);
                    // Gaps in the key sequence are skipped rather than ending the loop.
                    if (coordinate == null) continue;
                    trajectory.add(new Entry(coordinate.x, -coordinate.z));

                    // TRIM above direction (hit case)
                    corrected4_0 = coordinate;
                    // Only points whose x lies strictly between the 25th and 75th hit percentiles
                    // go into the green band. If corrected1.x is not below corrected3.x, the map
                    // stays empty and no green line is drawn. The -1 sentinel records the first
                    // qualifying time, which becomes the band's start duration.
                    if ((corrected4_0.x > corrected1.x) && (corrected4_0.x < corrected3.x)) {
                        points1.put(firstDuration, corrected4_0);
                        if (durationStart1 == -1) durationStart1 = Float.parseFloat(firstDuration);
                    }
                    // TRIM above direction (miss case)
                    if ((corrected4_0.x > corrected31.x) && (corrected4_0.x < corrected33.x)) {
                        // Same selection for the red band, using the 25th and 75th miss
                        // percentiles.
                        points3.put(firstDuration, corrected4_0);
                        if (durationStart3 == -1) durationStart3 = Float.parseFloat(firstDuration);
                    }

                }

                // DRAW CLAY TRAJECTORY
                data.addDataSet(addColoredDashedLine(trajectory, ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack)));

                Entry lastOfClayTrajectory;

                // An empty path, when no key matched, skips all side bands and markers.
                if (trajectory.size()!=0) {

                    // RETRIEVE LAST COORDINATE OF THE CLAY
                    lastOfClayTrajectory = trajectory.get(trajectory.size()-1);

                    // Compute in x-z plane the angle to the line passing through the base of the point with the origin
                    double originAlpha = Math.atan2(lastOfClayTrajectory.getY(),lastOfClayTrajectory.getX());
                    // Shift by pi/2 to have the direction to the right of the bisecting line
                    originAlpha += (Math.PI / 2) ;

                    // (widthR, heightR) is a unit vector perpendicular to the line from the origin
                    // to the path's last point. Green uses it and red its negation, so the bands
                    // sit one unit on either side. E.g. a last point at (20, 0) gives alpha =
                    // pi/2, so green moves up by 1 and red down by 1.
                    float widthR = (float) Math.cos(originAlpha);
                    float widthL = -widthR;
                    float heightR = (float) Math.sin(originAlpha);
                    float heightL = -heightR;

                    // DRAW SIDES TRAJECTORY POINTS FROM ABOVE
                    if (points1.size()>0) data.addDataSet(addColoredSolidLineSeenFromAbove(points1, widthR, heightR, ContextCompat.getColor(lineChart.getContext(), R.color.colorGreenPA), durationStart1));

                    // DRAW HITS DISTANCE MARKERS
                    hitsCenter.add(new Entry(corrected2.x + widthR, -corrected2.z + heightR, hit_5_meters));
                    // The hit dot gets the same perpendicular shift as the green band, so it sits
                    // on that line.
                    data.addDataSet(addColoredDots(hitsCenter, ContextCompat.getColor(lineChart.getContext(), R.color.colorGreenPA), false));

                    // DRAW SIDES TRAJECTORY POINTS FROM ABOVE
                    if (points3.size()>0) data.addDataSet(addColoredSolidLineSeenFromAbove(points3, widthL, heightL, ContextCompat.getColor(lineChart.getContext(), R.color.colorRedPA), durationStart3));

                    // DRAW MISSES DISTANCE MARKERS
                    missCenter.add(new Entry(corrected32.x + widthL, -corrected32.z + heightL, miss_5_meters));
                    // The miss dot is shifted with widthL/heightL to sit on the red band.
                    data.addDataSet(addColoredDots(missCenter, ContextCompat.getColor(lineChart.getContext(), R.color.colorRedPA), true));

                    List<Entry> distance = new ArrayList<>();
                    // Text labels are pushed farther along the perpendicular, 2.5 units on the
                    // green side and 4.5 units on the red side (-widthR equals widthL), so they
                    // clear the dots.
                    distance.add(new Entry(corrected2.x + 2.5f * widthR, -corrected2.z + 2.5f * heightR, hit_5_meters));
                    distance.add(new Entry(corrected32.x - 4.5f * widthR, -corrected32.z - 4.5f * heightR, miss_5_meters));
                    data.addDataSet(addTransparentPoints(distance));
                }
            } else {
                List<Entry> trajectory = new ArrayList<>();
                float durationF;
                float durationEnd = (float) (clayTrajectory.size()-1) * 0.01f;
                // This fallback caps the path at DURATION_LIMIT seconds, e.g. key "2.69" is the
                // last one read once durationEnd is at least 2.70.
                for (int d = 0; ((durationF = d / 100.0F) < durationEnd) && (durationF < DURATION_LIMIT); d++) {
                    coordinate = clayTrajectory.get(String.format(Locale.ENGLISH, "%.2f",durationF));
                    if (coordinate == null) continue;
                    trajectory.add(new Entry(coordinate.x, -coordinate.z));
                }

                // DRAW CLAY TRAJECTORY
                data.addDataSet(addColoredDashedLine(trajectory, ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack)));

            }
            // setData replaces any previous datasets, and invalidate forces the redraw.
            lineChart.setData(data);
            lineChart.invalidate();
        }
    }
}
