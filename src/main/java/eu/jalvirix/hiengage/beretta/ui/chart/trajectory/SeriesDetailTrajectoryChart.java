/*
 * Draws a top-down range chart on the MPAndroidChart LineChart held by the parent class. It shows
 * concentric distance arcs with numeric labels, and drawShotStats adds shot markers and one
 * series' flight path. Vertical values are stored shifted down by TRAJECTORY_PLOT_OFFSET, and the
 * axis formatters add it back, so labels read true distances while the plotted window starts at
 * zero. setupPlot lays out the axes and arcs. drawShotStats replaces all chart data with arcs plus
 * shots, and tap highlighting follows the constructor flag.
 */
package eu.jalvirix.hiengage.beretta.ui.chart.trajectory;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import eu.jalvirix.hiengage.beretta.CustomMarkerView;
import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SeriesDetailTrajectoryChart extends AbstractTrajectoryChart {
    /**
     * Assigned before additionalSetup runs, because that method reads it to turn tap highlighting
     * on or off.
     */
    private final Boolean enableTap;

    public SeriesDetailTrajectoryChart(LineChart chart, Boolean enableTap) {
        super(chart);
        this.enableTap = enableTap;
        additionalSetup();
    }

    @Override
    protected void setupPlot() {
        // disable description text
        lineChart.getDescription().setEnabled(false);

        // enable touch gestures
        lineChart.setDragEnabled(true);
        // Dragging stays on, but scaling is off here and again per axis below, so the view keeps
        // its fixed axis window.
        lineChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);

        lineChart.setDrawGridBackground(false);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(true);

        XAxis xAxis = lineChart.getXAxis();

        xAxis.setDrawAxisLine(true);

        Legend leg = lineChart.getLegend();
        leg.setEnabled(false);

        // Dragging never moves the highlight; only taps do, and only when enableTap allows it.
        lineChart.setHighlightPerDragEnabled(false);

        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);

        lineChart.getXAxis().setAxisMinimum(-40);
        lineChart.getXAxis().setAxisMaximum(40);
        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates and drops the sign so both halves of the symmetric axis read alike,
                // e.g. -30.7 is labelled "30".
                return String.valueOf(Math.abs((int) value));
            }
        });

        IAxisValueFormatter yAxisFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Adds back the offset that every stored y value had subtracted, so a stored 0 is
                // labelled with the offset itself.
                return String.valueOf((int) (value + TRAJECTORY_PLOT_OFFSET));
            }
        };
        lineChart.getAxisRight().setValueFormatter(yAxisFormatter);
        lineChart.getAxisLeft().setValueFormatter(yAxisFormatter);
        // Both vertical axes span 0 to 40 in stored units, which is the offset up to the offset
        // plus 40 in labelled distance.
        lineChart.getAxisRight().setAxisMinimum(0);
        lineChart.getAxisRight().setAxisMaximum(40);
        lineChart.getAxisLeft().setAxisMinimum(0);
        lineChart.getAxisLeft().setAxisMaximum(40);
        // Entry values are drawn only while the entry count stays under this limit, and the seven
        // arcs alone hold 507 points.
        lineChart.setMaxVisibleValueCount(1000);

        LineData data = new LineData();
        List<Float> radiusList = new ArrayList<>();
        List<Entry> iconEntries = new ArrayList<>();

        // Each label point sits on its own arc at roughly the same angle, e.g. 36.7² + 41² ≈ 55²
        // and 17.4² + 17.9² ≈ 25², with the text stored as the entry's data.
        radiusList.add(55f);
        iconEntries.add(new Entry(-36.7f, 41-TRAJECTORY_PLOT_OFFSET, "55"));
        radiusList.add(50f);
        iconEntries.add(new Entry(-33.5f, 37.2f-TRAJECTORY_PLOT_OFFSET, "50"));
        radiusList.add(45f);
        iconEntries.add(new Entry(-30.3f, 33.3f-TRAJECTORY_PLOT_OFFSET, "45"));
        radiusList.add(40f);
        iconEntries.add(new Entry(-27.1f, 29.5f-TRAJECTORY_PLOT_OFFSET, "40"));
        radiusList.add(35f);
        iconEntries.add(new Entry(-23.8f, 25.6f-TRAJECTORY_PLOT_OFFSET, "35"));
        radiusList.add(30f);
        iconEntries.add(new Entry(-20.6f, 21.8f-TRAJECTORY_PLOT_OFFSET, "30"));
        radiusList.add(25f);
        iconEntries.add(new Entry(-17.4f, 17.9f-TRAJECTORY_PLOT_OFFSET, "25"));

        for (Float r : radiusList){
            data.addDataSet(drawTopHalfCircle(r));
        }

        data.addDataSet(addTransparentPoints(iconEntries));

        // set data
        lineChart.setData(data);
        lineChart.invalidate();
    }

    private void additionalSetup(){
        lineChart.setHighlightPerTapEnabled(enableTap);
    }

    /**
     * Builds the upper half of a circle centred on the origin, sampled once per horizontal unit
     * and clipped to the axis range, as a dark-gray dashed line.
     */
    private LineDataSet drawTopHalfCircle(float radius) {
        List<Entry> semicircle = new ArrayList<>();

        // x starts at -radius and steps by whole units, so whole-number radii give whole-number
        // samples and both ends of the arc are reached.
        for (float x = -radius; x <= radius; x += 1.0f) {
            // Keeps only samples inside the ±40 axis range: radius 55 yields x from -40 to 40 (81
            // points), with y about 37.7 at the edges, while radius 25 keeps all 51.
            if (x < -40 || x > 40) {
                continue;
            }

            float y = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(x, 2));

            if (y < -20) {
                continue;
            }

            // Shifted like every stored y, so the offset formatter labels it with its true height.
            semicircle.add(new Entry(x, y-TRAJECTORY_PLOT_OFFSET));
        }

        ILineDataSet iDottedDataSet = addColoredDashedLine(semicircle, ContextCompat.getColor(lineChart.getContext(), R.color.colorDarkGray));
        return (LineDataSet) iDottedDataSet;
    }

    /**
     * Rebuilds the chart from scratch with arcs, labels, the series trajectory and shot markers.
     * Only the two shot sets can be highlighted, so a tap selects a shot and shows the marker
     * view. The map must not be null, but either shot list may be null and is then left out.
     */
    public void drawShotStats(List<TrajectoryCoordinate> correctShots, List<TrajectoryCoordinate> wrongShots,
                              Map<String, TrajectoryCoordinate> map) {
        LineData data = new LineData();
        List<Float> radiusList = new ArrayList<>();
        List<Entry> iconEntries = new ArrayList<>();

        radiusList.add(55f);
        iconEntries.add(new Entry(-36.7f, 41-TRAJECTORY_PLOT_OFFSET, "55"));
        radiusList.add(50f);
        iconEntries.add(new Entry(-33.5f, 37.2f-TRAJECTORY_PLOT_OFFSET, "50"));
        radiusList.add(45f);
        iconEntries.add(new Entry(-30.3f, 33.3f-TRAJECTORY_PLOT_OFFSET, "45"));
        radiusList.add(40f);
        iconEntries.add(new Entry(-27.1f, 29.5f-TRAJECTORY_PLOT_OFFSET, "40"));
        radiusList.add(35f);
        iconEntries.add(new Entry(-23.8f, 25.6f-TRAJECTORY_PLOT_OFFSET, "35"));
        radiusList.add(30f);
        iconEntries.add(new Entry(-20.6f, 21.8f-TRAJECTORY_PLOT_OFFSET, "30"));
        radiusList.add(25f);
        iconEntries.add(new Entry(-17.4f, 17.9f-TRAJECTORY_PLOT_OFFSET, "25"));

        for (Float r : radiusList){
            LineDataSet dataSet = drawTopHalfCircle(r);
            dataSet.setHighlightEnabled(false);
            dataSet.setDrawHighlightIndicators(false);
            data.addDataSet(dataSet);
        }

        LineDataSet transparentDataSet = addTransparentPoints(iconEntries);
        transparentDataSet.setHighlightEnabled(false);
        transparentDataSet.setDrawHighlightIndicators(false);
        data.addDataSet(transparentDataSet);

        // Returns null when the map holds fewer than two coordinates, and then no path is drawn.
        LineDataSet xyDataSet = addTrajectorySeenFromAboveShooterBottom(map, ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack));

        if (xyDataSet != null) {
            xyDataSet.setHighlightEnabled(false);
            xyDataSet.setDrawHighlightIndicators(false);
            data.addDataSet(xyDataSet);
        }

        Drawable redDrawable = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.ic_plus_red);
        Drawable blackDrawable = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.ic_plus);

        if (correctShots != null) {
            LineDataSet dataSet = addIconsFromAboveShooterBottom(correctShots, blackDrawable);
            dataSet.setHighlightEnabled(true);
            dataSet.setDrawHighlightIndicators(true);
            data.addDataSet(dataSet);
        }

        if (wrongShots != null) {
            LineDataSet dataSet = addIconsFromAboveShooterBottom(wrongShots, redDrawable);
            dataSet.setHighlightEnabled(true);
            dataSet.setDrawHighlightIndicators(true);
            data.addDataSet(dataSet);
        }

        lineChart.setTouchEnabled(true);

        CustomMarkerView mv = new CustomMarkerView (lineChart.getContext(), R.layout.custom_marker_view_layout);
        lineChart.setMarkerView(mv);

        // set data
        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Reduces a series keyed by time strings to one straight dashed segment. It runs from the
     * first to the last coordinate that passes isPointInsideCircle with radius offset plus 40.
     * Coordinate z becomes the horizontal value and x the vertical one.
     */
    private LineDataSet addTrajectorySeenFromAboveShooterBottom(Map<String, TrajectoryCoordinate> seriesHashMap, Integer color) {
        if (seriesHashMap.size() < 2) return null;

        List<Entry> trajectory = new ArrayList<>();

        // This is the time of the last expected sample, at one sample per hundredth of a second:
        // 300 entries give 3.0.
        float lastIndex = seriesHashMap.size() * 0.01f;
        TrajectoryCoordinate trajectoryCoordinate = null;

        for (int i = 0; ; i++) {
            float currentTime = i / 100f;
            // Stops at that time or at DURATION_LIMIT, whichever comes first; with 300 entries and
            // a larger limit, i runs from 0 to 299.
            if (!(currentTime < lastIndex) || !(currentTime < DURATION_LIMIT)) break;

            // Keys are looked up as two-decimal strings with a dot whatever the device locale,
            // e.g. i = 5 gives "0.05". Times with no entry are skipped.
            TrajectoryCoordinate coordinate = seriesHashMap.get(String.format(Locale.ENGLISH, "%.2f", currentTime));

            if (coordinate == null) continue;
            Float x = coordinate.z;
            Float y = coordinate.x;

            if (!isPointInsideCircle(x, y, TRAJECTORY_PLOT_OFFSET + 40)) continue;

            // Only the first inside point is added here; later ones only replace the end
            // candidate. A single inside point therefore yields two equal entries, and no inside
            // point yields an empty set.
            if (trajectory.size() == 0) trajectory.add(new Entry(x, y));
            trajectoryCoordinate = coordinate;
        }

        // the line ends at the last coordinate found inside the circle
        if (trajectoryCoordinate != null) trajectory.add(new Entry(trajectoryCoordinate.z, trajectoryCoordinate.x));

        return addColoredDashedLine(trajectory, color);
    }

    /**
     * Creates one icon entry per shot that lies inside the same circle, with the computed distance
     * plus "m" stored as its data; shots outside are dropped.
     */
    private LineDataSet addIconsFromAboveShooterBottom(List<TrajectoryCoordinate> trajectory, Drawable icon) {
        List<Entry> entries = new ArrayList<>();

        for (TrajectoryCoordinate coord : trajectory) {
            if (isPointInsideCircle(coord.z, coord.x, TRAJECTORY_PLOT_OFFSET + 40))
                entries.add(new Entry(coord.z, coord.x, icon, computeDistance(coord) + "m"));
        }

        return addIcons(entries);
    }
}
