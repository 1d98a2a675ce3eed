/*
 * Draws a top-down trajectory chart for a shot series: a fixed backdrop of seven dashed upper
 * half-circles of radius 25 to 55 in steps of 5, each labelled by a transparent point on its arc,
 * plus, through drawShotStats, a trajectory line and cross icons for samples outside the
 * horizontal or vertical field of view. Coordinates become MPAndroidChart Entry lists, which
 * inherited helpers turn into LineDataSets collected into one LineData set on the shared
 * lineChart. Backdrop heights are shifted down by TRAJECTORY_PLOT_OFFSET, and the y-axis formatter
 * adds it back for display.
 */
package eu.jalvirix.hiengage.beretta.view.chart.trajectory;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import eu.jalvirix.hiengage.beretta.CustomMarkerView;
import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SeriesDetailTrajectoryChart extends AbstractTrajectoryChart
{
    /**
     * Passed to setHighlightPerTapEnabled, which takes a primitive boolean, so a null value fails
     * with a NullPointerException on unboxing.
     */
    private final Boolean enableTap;

    public SeriesDetailTrajectoryChart(LineChart lineChart, Boolean enableTap)
    {
        super(lineChart);

        this.enableTap = enableTap;

        additionalSetup();
    }

    /**
     * Sets up a drag-only viewport with zoom and scaling disabled and draws the empty backdrop;
     * the axis settings persist when drawShotStats later swaps in new data.
     */
    @Override
    protected void setupPlot()
    {
        lineChart.getDescription().setEnabled(false);

        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        lineChart.setDrawGridBackground(false);

        lineChart.getAxisRight().setEnabled(true);
        lineChart.getAxisRight().setDrawAxisLine(true);
        lineChart.getAxisRight().setDrawGridLines(true);
        lineChart.getXAxis().setDrawAxisLine(true);

        lineChart.getLegend().setEnabled(false);
        lineChart.setHighlightPerDragEnabled(false);

        lineChart.setScaleXEnabled(false);
        lineChart.setScaleYEnabled(false);

        lineChart.getXAxis().setAxisMinimum(-40f);
        lineChart.getXAxis().setAxisMaximum(40f);

        lineChart.getXAxis().setValueFormatter((value, axis) ->
        {
            // Truncates toward zero and drops the sign, so -36.7 becomes -36 and is shown as 36,
            // giving the same labels on both sides of the centre line.
            int smallValue = (int) value;

            return String.valueOf(Math.abs(smallValue));
        });

        IAxisValueFormatter formatter = (value, axis) ->
        {
                // Undoes the downward shift applied to plotted heights, so a label shows the
                // height before TRAJECTORY_PLOT_OFFSET was subtracted, truncated to an integer.
                int smallValue = (int) (value + TRAJECTORY_PLOT_OFFSET);

                return String.valueOf(smallValue);
        };

        lineChart.getAxisRight().setValueFormatter(formatter);
        lineChart.getAxisLeft().setValueFormatter(formatter);

        lineChart.getAxisRight().setAxisMinimum(0.0f);
        lineChart.getAxisRight().setAxisMaximum(40);
        lineChart.getAxisLeft().setAxisMinimum(0.0f);
        lineChart.getAxisLeft().setAxisMaximum(40);

        // MPAndroidChart draws value labels only while the total entry count stays below this
        // limit; the backdrop alone has 514 entries (81 for each radius from 55 down to 40, then
        // 71, 61 and 51, plus seven label points).
        lineChart.setMaxVisibleValueCount(1000);

        LineData data = new LineData();
        List<LineDataSet> overlayCircles= new ArrayList<>();
        List<Entry> transparentPoints = new ArrayList<>();

        List<Float> values = new ArrayList<>();

        // 55
        values.add(55f);
        // Each label point lies on its own arc on the left side: for radius 55, the square root of
        // 36.7² + 41² is about 55.0; its height gets the same offset as the arc so the two stay
        // together.
        transparentPoints.add(new Entry(-36.7f, 41f - TRAJECTORY_PLOT_OFFSET, "55"));
        // 50
        values.add(50f);
        transparentPoints.add(new Entry(-33.5f, 37.2f - TRAJECTORY_PLOT_OFFSET, "50"));
        // 45
        values.add(45f);
        transparentPoints.add(new Entry(-30.3f, 33.3f - TRAJECTORY_PLOT_OFFSET, "45"));
        // 40
        values.add(40f);
        transparentPoints.add(new Entry(-27.1f, 29.5f - TRAJECTORY_PLOT_OFFSET, "40"));
        // 35
        values.add(35f);
        transparentPoints.add(new Entry(-23.8f, 25.6f - TRAJECTORY_PLOT_OFFSET, "35"));
        // 30
        values.add(30f);
        transparentPoints.add(new Entry(-20.6f, 21.8f - TRAJECTORY_PLOT_OFFSET, "30"));
        // 25
        values.add(25f);
        transparentPoints.add(new Entry(-17.4f, 17.9f - TRAJECTORY_PLOT_OFFSET, "25"));

        // prepare set
        for (Float value : values)
        {
            overlayCircles.add(drawTopHalfCircle(value));
        }

        for (LineDataSet set : overlayCircles)
        {
            data.addDataSet(set);
        }

        LineDataSet transpPointsDataSet = addTransparentPoints(transparentPoints);

        data.addDataSet(transpPointsDataSet);

        lineChart.setData(data);

        lineChart.invalidate();
    }

    private void additionalSetup()
    {
        lineChart.setHighlightPerTapEnabled(enableTap);
    }

    /**
     * Samples the upper half of a circle centred at the origin at whole-number x steps, keeping
     * only x within the -40..40 axis range; radius 55 gives 81 points with height sqrt(3025 -
     * 1600) ≈ 37.7 at both ends, while radius 25 gives 51 points ending at height 0.
     */
    private LineDataSet drawTopHalfCircle(float radius)
    {
        List<Entry> sampleList = new ArrayList<>();

        for (float x = -radius; x <= radius; x += 1)
        {
            if (x >= -40 && x <= 40)
            {
                float y = (float) Math.sqrt(Math.pow(radius, 2) - Math.pow(x, 2));

                if (y >= -20)
                {
                    // Shifted by the same offset as the label points, so the y formatter shows the
                    // unshifted height.
                    sampleList.add(new Entry(x, y - TRAJECTORY_PLOT_OFFSET));
                }
            }
        }

        return addColoredDashedLine(sampleList, ContextCompat.getColor(lineChart.getContext(), R.color.colorDarkGray));
    }

    /**
     * Rebuilds the whole chart on each call: the same backdrop with highlighting off, then the
     * trajectory line, then one icon set per non-null list; the icon sets are the only
     * highlightable ones.
     */
    public void drawShotStats(List<TrajectoryCoordinate> outOfHorizontalFov,
                              List<TrajectoryCoordinate> outOfVerticalFov,
                              Map<String, TrajectoryCoordinate> trajectorySamples)
    {
        LineData data = new LineData();
        List<LineDataSet> overlayCircles= new ArrayList<>();
        List<Entry> transparentPoints = new ArrayList<>();

        List<Float> values = new ArrayList<>();

        // 55
        values.add(55f);
        transparentPoints.add(new Entry(-36.7f, 41f - TRAJECTORY_PLOT_OFFSET, "55"));
        // 50
        values.add(50f);
        transparentPoints.add(new Entry(-33.5f, 37.2f - TRAJECTORY_PLOT_OFFSET, "50"));
        // 45
        values.add(45f);
        transparentPoints.add(new Entry(-30.3f, 33.3f - TRAJECTORY_PLOT_OFFSET, "45"));
        // 40
        values.add(40f);
        transparentPoints.add(new Entry(-27.1f, 29.5f - TRAJECTORY_PLOT_OFFSET, "40"));
        // 35
        values.add(35f);
        transparentPoints.add(new Entry(-23.8f, 25.6f - TRAJECTORY_PLOT_OFFSET, "35"));
        // 30
        values.add(30f);
        transparentPoints.add(new Entry(-20.6f, 21.8f - TRAJECTORY_PLOT_OFFSET, "30"));
        // 25
        values.add(25f);
        transparentPoints.add(new Entry(-17.4f, 17.9f - TRAJECTORY_PLOT_OFFSET, "25"));

        // prepare set
        for (Float value : values)
        {
            LineDataSet dataSet = drawTopHalfCircle(value);

            dataSet.setHighlightEnabled(false);
            dataSet.setDrawHighlightIndicators(false);

            overlayCircles.add(dataSet);
        }

        for (LineDataSet set : overlayCircles)
        {
            data.addDataSet(set);
        }

        LineDataSet transpPointsDataSet = addTransparentPoints(transparentPoints);

        transpPointsDataSet.setHighlightEnabled(false);
        transpPointsDataSet.setDrawHighlightIndicators(false);

        data.addDataSet(transpPointsDataSet);

        // Null when there are fewer than two samples, in which case the chart shows only the
        // backdrop and icons.
        LineDataSet lineDataSet = addTrajectorySeenFromAboveShooterBottom(trajectorySamples, ContextCompat.getColor(lineChart.getContext(), R.color.colorBlack));

        if (lineDataSet != null)
        {
            lineDataSet.setHighlightEnabled(false);
            lineDataSet.setDrawHighlightIndicators(false);

            data.addDataSet(lineDataSet);
        }

        // Gray crosses mark coordinates outside the horizontal field of view, red ones those
        // outside the vertical field of view.
        Drawable redCross = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.ic_plus_red);

        Drawable grayCross = ContextCompat.getDrawable(lineChart.getContext(), R.drawable.ic_plus);

        if (outOfHorizontalFov != null)
        {
            LineDataSet iconLineDataSet = addIconsFromAboveShooterBottom(outOfHorizontalFov, grayCross);

            iconLineDataSet.setHighlightEnabled(true);
            iconLineDataSet.setDrawHighlightIndicators(true);

            data.addDataSet(iconLineDataSet);
        }

        if (outOfVerticalFov != null)
        {
            LineDataSet iconLineDataSet = addIconsFromAboveShooterBottom(outOfVerticalFov, redCross);

            iconLineDataSet.setHighlightEnabled(true);
            iconLineDataSet.setDrawHighlightIndicators(true);

            data.addDataSet(iconLineDataSet);
        }

        lineChart.setTouchEnabled(true);

        CustomMarkerView mv = new CustomMarkerView(lineChart.getContext(), R.layout.custom_marker_view_layout);

        lineChart.setMarkerView(mv);

        lineChart.setData(data);
        lineChart.invalidate();
    }

    /**
     * Reduces the time-keyed samples to a straight line from the first to the last sample within a
     * circle of radius TRAJECTORY_PLOT_OFFSET + 40; heights use coordinate.x as is, without the
     * offset shift.
     */
    private LineDataSet addTrajectorySeenFromAboveShooterBottom(Map<String, TrajectoryCoordinate> trajectorySamples, Integer trajectoryColor)
    {
        LineDataSet lineDataSet;

        if (trajectorySamples.size() < 2)
        {
            return null;
        }

        List<Entry> values = new ArrayList<>();

        // Dividing by 100 in the loop makes this the same as i < size: 250 samples give a limit of
        // 2.5, so keys 0.00 to 2.49 are tried unless DURATION_LIMIT stops earlier.
        float limit = 0.01f * trajectorySamples.size();

        TrajectoryCoordinate last = null;

        // samples are keyed by their time in hundredths of a second; keep only first and last point inside the plot
        for (int i = 0; i / 100.0f < limit && (i / 100.0f < DURATION_LIMIT); i++)
        {
            // Locale.ENGLISH keeps a dot as the decimal separator on every device, so keys format
            // like 1.05 and match the map; a missing key is simply skipped.
            TrajectoryCoordinate coordinate = trajectorySamples.get(String.format(Locale.ENGLISH, "%.2f", i / 100.0f));

            if (coordinate != null && isPointInsideCircle(coordinate.z, coordinate.x, TRAJECTORY_PLOT_OFFSET + 40f))
            {
                if (values.size() == 0)
                {
                    values.add(new Entry(coordinate.z, coordinate.x));
                }

                last = coordinate;
            }
        }

        // When exactly one sample is inside, it is added twice; when none is, an empty list goes
        // to addColoredDashedLine.
        if (last != null)
        {
            values.add(new Entry(last.z, last.x));
        }

        lineDataSet = addColoredDashedLine(values, trajectoryColor);

        return lineDataSet;
    }

    /**
     * Turns each coordinate inside the same circle into an icon entry whose data is the computed
     * distance with an m suffix; coordinates outside are dropped.
     */
    private LineDataSet addIconsFromAboveShooterBottom(List<TrajectoryCoordinate> additionalInfoList,
                                                       Drawable icon)
    {
        List<Entry> values = new ArrayList<>();

        for (TrajectoryCoordinate coordinate : additionalInfoList)
        {
            if (isPointInsideCircle(coordinate.z, coordinate.x, TRAJECTORY_PLOT_OFFSET + 40f))
            {
                values.add(new Entry(coordinate.z,
                                     coordinate.x,
                                     icon,
                                     computeDistance(coordinate) + "m"));
            }
        }

        return addIcons(values);
    }
}
