package eu.jalvirix.hiengage.beretta.view.chart.trajectory;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryCoordinate;
import eu.jalvirix.hiengage.beretta.view.chart.AbstractChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base for trajectory charts. Trajectory maps are keyed by elapsed time in seconds, formatted with
 * two decimals in the English locale (for example "0.35"). Lookups must use that same format, or
 * every get returns null.
 */
public abstract class AbstractTrajectoryChart extends AbstractChart {

    /**
     * Upper bound, in seconds, of every time loop here. Samples at or beyond 2.70 s are never
     * plotted.
     */
    public static float DURATION_LIMIT = 2.7f;

    protected final static float TRAJECTORY_PLOT_LENGTH = 40.0f;
    /**
     * Horizontal shift of the shooter in plot units. Plotted x values subtract it, and the
     * distance and axis-label code add it back.
     */
    protected static float TRAJECTORY_PLOT_OFFSET = 15.0f;
    protected static float TRAJECTORY_AVG_SHOOTER_HEIGHT = 1.6f;
    protected static float OFFSET_SEEN_FROM_SIDE = 1.0f;
    public AbstractTrajectoryChart(LineChart lineChart) {
        super(lineChart);
    }

    /**
     * Draws one half of a circle centred at (-TRAJECTORY_PLOT_OFFSET, 0). When color is true it
     * draws the upper half (positive y), otherwise the lower half. x advances in whole units, so a
     * radius of 25 gives 26 points. The last point always lands on y = 0 only when the radius is
     * an integer.
     */
    protected LineDataSet drawRightHalfCircle(float radius,boolean color) {
        int x;
        float y;
        List<Entry> entries = new ArrayList<>();

        for(x=0; x<=radius;x++){
            y = (float) Math.sqrt(Math.pow(radius,2) - Math.pow(x,2));
            if (color) {
                entries.add(new Entry(x - TRAJECTORY_PLOT_OFFSET, y));
            } else {
                entries.add(new Entry(x - TRAJECTORY_PLOT_OFFSET, -y));
            }
        }
        return addColoredDashedLine(entries, ContextCompat.getColor(lineChart.getContext(), R.color.colorDarkGray));

    }

    /**
     * factor is expected in [0,1]; for example, 0.5 gives alpha round(127.5) = 128. The RGB
     * channels are kept unchanged.
     */
    protected int adjustAlpha(int color, float factor) {
        int a = Math.round(0xff * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(a, red, green, blue);
    }

    /**
     * This gives the distance from the shooter point (0,0,0) to a given point
     * defined by its coordinates (x,y,z).
     * @param x x-Coordinate of the given point.
     * @param y y-Coordinate of the given point.
     * @param z z-Coordinate of the given point.
     * @return Euclidean distance from the origin (0,0,0) to the given point (x,y,z).
     */
    protected int computeDistance(float x, float y, float z) {
        return (int) Math.round(Math.sqrt(Math.pow(x,2) + Math.pow(y,2) + Math.pow(z,2)));
    }

    /**
     * This gives the distance from the shooter point (0,0,0) to a given point
     * defined by its coordinates.
     * @param coordinate The point whose distance from the origin is computed.
     * @return Euclidean distance.
     */
    protected int computeDistance(TrajectoryCoordinate coordinate) {
        // Moves the point into shooter-relative space before measuring: x is shifted by the plot
        // offset and y is lowered by the average shooter height. For example, (0, 1.6, 3) becomes
        // (15, 0, 3), and round(sqrt(225 + 9)) = 15.
        return computeDistance(coordinate.x + TRAJECTORY_PLOT_OFFSET, coordinate.y - TRAJECTORY_AVG_SHOOTER_HEIGHT, coordinate.z);
    }

    /**
     * This draws colored rings at sampled points of the clay trajectory seen from behind.
     * @param points Is the collection of all points defining the trajectory of the clay.
     * @param lineColor Is the color of the rings.
     * @param lineWidth Is the radius of the rings.
     * @param duration Is the starting duration of measured trajectory.
     * @param increment Is the step, in hundredths of a second, between subsequent samples of the first pass.
     * @return The full dataset to be plotted on the chart.
     */
    protected LineDataSet addColoredClaysSeenFromBehind(Map<String, TrajectoryCoordinate> points, Integer lineColor, double lineWidth, Float duration, int increment) {
        float durationF;
        List<Entry> entries = new ArrayList<>();
        int firstDurationInt;

        // An empty map yields null rather than an empty dataset, so callers must handle null.
        if (points.size() < 1) return null;

        // Each map entry extends the window by 0.1 s. With start 0.50 and 4 points, the window
        // ends at 0.90, further capped by DURATION_LIMIT.
        float durationEnd = duration + 0.1f * points.size();
        firstDurationInt = (int) (duration * 100);
        // First pass: sample every `increment` hundredths from the truncated start. increment must
        // be positive, or the loop never ends.
        for (int d = firstDurationInt; ((durationF = d / 100.0F) < durationEnd) && (durationF < DURATION_LIMIT); d+=increment) {
            TrajectoryCoordinate point = points.get(String.format(Locale.ENGLISH, "%.2f",durationF));
            if (point!=null) entries.add(new Entry(point.z1, 0.5f + point.y1));
        }

        // Second pass: a fixed 0.1 s step from the rounded start. Keys hit by both passes are
        // added twice, which is harmless because the points are drawn as rings.
        firstDurationInt = Math.round(duration * 100);
        for (int d = firstDurationInt; ((durationF = d / 100.0F) < durationEnd) && (durationF < DURATION_LIMIT); d+=10) {
            TrajectoryCoordinate point = points.get(String.format(Locale.ENGLISH, "%.2f",durationF));
            if (point!=null) entries.add(new Entry(point.z1, 0.5f + point.y1));
        }

        return addColoredRings(entries, lineColor, (float) lineWidth);
    }

    /**
     * This draws a colored solid line following the trajectory of the clay seen from behind.
     * @param points Is the collection of all points defining the trajectory of the clay.
     * @param lineColor Is the color of the plotted line.
     * @param duration Is the starting duration of measured trajectory.
     * @return The full dataset to be plotted on the chart.
     */
    protected LineDataSet addColoredTrajectorySeenFromBehind(Map<String, TrajectoryCoordinate> points, Integer lineColor, Float duration) {
        float durationF;
        List<Entry> entries = new ArrayList<>();
        int firstDurationInt;


        // The window ignores the map size and runs to DURATION_LIMIT. Times that are missing from
        // the map are simply skipped.
        float durationEnd = DURATION_LIMIT;
        firstDurationInt = (int) (duration * 100);
        for (int d = firstDurationInt; ((durationF = d / 100.0F) < durationEnd) && (durationF < DURATION_LIMIT); d++) {
            TrajectoryCoordinate point = points.get(String.format(Locale.ENGLISH, "%.2f",durationF));
            if (point!=null) entries.add(new Entry(point.z1, 0.5f + point.y1));
        }
        return addColoredSolidLine(entries, lineColor);
    }


    /**
     * This generates a transparent dataset that only draws the icons of the given points
     * @param points Is the list of points to chart
     * @return The icons dataset
     */
    protected LineDataSet addIcons(List<Entry> points) {
        // The chart library expects entries sorted by x. The sort reorders the caller's list in
        // place.
        Collections.sort(points, new EntryXComparator());
        LineDataSet scatterDataSet = new LineDataSet(points, "");
        scatterDataSet.setDrawIcons(true);
        scatterDataSet.setDrawCircles(false);
        scatterDataSet.enableDashedLine(0f,1f,0f);
        // This passes the resource id itself, not a resolved color int.
        scatterDataSet.setColor(R.color.transparent);
        scatterDataSet.setDrawValues(false);
        return scatterDataSet;
    }

    /**
     * This generates a colored solid dot at the given point on a chart
     * @param points Is the list of points to chart
     * @param lineColor Is the color of the dot
     * @return The colored solid dot
     */
    protected LineDataSet addColoredDots(List<Entry> points, Integer lineColor, boolean columnAlign) {
        Collections.sort(points, new EntryXComparator());
        LineDataSet scatterDataSet = new LineDataSet(points, "");
        scatterDataSet.setDrawIcons(true);
        scatterDataSet.enableDashedLine(0f,1f,0f);
        scatterDataSet.setDrawCircles(true);
        scatterDataSet.setCircleColor(lineColor);
        scatterDataSet.setDrawCircleHole(false);
        scatterDataSet.setDrawValues(false);
        scatterDataSet.setFormLineWidth(0f);
        scatterDataSet.setValueTextSize(11);
        scatterDataSet.setFormSize(0f);
        return scatterDataSet;
    }

    /**
     * This generates a colored dot of the given radius at the given point on a chart
     * @param points Is the list of points to chart
     * @param lineColor Is the color of the dot
     * @param radius Is the radius of the dot
     * @return The colored dot
     */
    protected LineDataSet addColoredRings(List<Entry> points, Integer lineColor, float radius) {
        Collections.sort(points, new EntryXComparator());
        LineDataSet scatterDataSet = new LineDataSet(points, "");
        scatterDataSet.setDrawIcons(true);
        scatterDataSet.enableDashedLine(0f,1f,0f);
        scatterDataSet.setDrawCircles(true);
        scatterDataSet.setCircleColor(lineColor);
        scatterDataSet.setDrawValues(false);
        scatterDataSet.setCircleRadius(radius);

        scatterDataSet.setDrawCircleHole(false);
        return scatterDataSet;
    }

    /**
     * This checks if a given point is inside a circle of a given radius or not.
     * @param x x-Coordinate of the point
     * @param y y-Coordinate of the point
     * @param radius Is the given radius of the circle
     * @return True if the point is within the circle, false if it is outside.
     */
    protected boolean isPointInsideCircle(Float x, Float y, Float radius) {
        // compares the distance of the point from the centre of the circle
        return Math.sqrt(Math.pow(x,2) + Math.pow(y+TRAJECTORY_PLOT_OFFSET,2)) <= radius;
    }

    /**
     * This generates a colored dashed line through multiple given points on a chart
     * @param points Is the list of points constituting the line
     * @param lineColor Is the color of the line
     * @return The colored dashed line
     */
    protected LineDataSet addColoredDashedLine(List<Entry> points, Integer lineColor) {
        Collections.sort(points, new EntryXComparator());
        LineDataSet lineDataSet = new LineDataSet(points, "");
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15f);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.enableDashedLine(10, 4, 0);
        lineDataSet.setColor(lineColor);
        return lineDataSet;
    }


    /**
     * This generates transparent points labelled with the text stored in each entry
     * @param points Is the list of points to chart
     * @return The labelled transparent points
     */
    protected LineDataSet addTransparentPoints(List<Entry> points) {
        Collections.sort(points, new EntryXComparator());
        LineDataSet dataSet = new LineDataSet(points, "");
        // Each entry's data must be a String label, otherwise the cast throws while rendering.
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> (String) entry.getData());
        dataSet.setDrawIcons(true);
        dataSet.enableDashedLine(0f,1f,0f);
        dataSet.setColor(R.color.transparent);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setFormLineWidth(0f);
        dataSet.setFormSize(0f);
        dataSet.setValueTextSize(11);
        dataSet.setDrawValues(true);

        return dataSet;
    }

    /**
     * This generates a coloured solid line seen from above through multiple given points on a chart
     * @param points Is the list of points constituting the line
     * @param color Is the color of the line
     * @param durationStart Is the starting duration of the line in seconds
     * @return The coloured solid line
     */
    protected LineDataSet addColoredSolidLineSeenFromAbove(Map<String, TrajectoryCoordinate> points, float ox, float oy, Integer color, Float durationStart) {
        float durationF;
        List<Entry> entries = new ArrayList<>();

        // The window is one hundredth of a second per map entry, starting at durationStart. ox and
        // oy shift the whole line sideways from the centre trajectory.
        float durationEnd = durationStart + 0.01f * points.size();
        for (int d = (int) (durationStart * 100); ((durationF = d / 100.0F) < durationEnd) && (durationF < DURATION_LIMIT); d++) {
            TrajectoryCoordinate point = points.get(String.format(Locale.ENGLISH, "%.2f",durationF));
            if (point!=null) entries.add(new Entry(point.x+ox, -point.z+oy));
        }

        return addColoredSolidLine(entries, color);
    }

    /**
     * This generates a coloured solid line seen from the side through multiple given points on a chart
     * @param points Is the list of points constituting the line
     * @param durationStart Is the starting duration of the line in seconds
     * @return The coloured solid line
     */
    protected LineDataSet addColoredSolidLineSeenFromSide(Map<String, TrajectoryCoordinate> points, Integer color, Float durationStart) {
        float durationF;
        List<Entry> entries = new ArrayList<>();

        float durationEnd = durationStart + 0.01f * points.size();
        float trim = OFFSET_SEEN_FROM_SIDE;
        int color2 = ContextCompat.getColor(lineChart.getContext(), R.color.colorRedPA);
        // The red line is offset downward and every other color upward, so that the two side lines
        // do not overlap. Comparing boxed Integers with == only matches for small cached values;
        // here it relies on identity.
        if (color == color2) trim = -OFFSET_SEEN_FROM_SIDE;
        // Starts at time 0 regardless of durationStart, which only moves the end of the window.
        for (int d = 0; ((durationF = d / 100.0F) < durationEnd) && (durationF < DURATION_LIMIT); d++) {
            TrajectoryCoordinate point = points.get(String.format(Locale.ENGLISH, "%.2f",durationF));
            if (point!=null) entries.add(new Entry(point.x, point.y + 0.5f + trim));
        }

        return addColoredSolidLine(entries, color);
    }

    /**
     * This generates a colored solid line through multiple given points on a chart
     * @param points Is the list of points constituting the line
     * @param lineColor Is the color of the line
     * @return The coloured solid line
     */
    protected LineDataSet addColoredSolidLine(List<Entry> points, Integer lineColor) {
        Collections.sort(points, new EntryXComparator());
        LineDataSet lineDataSet = new LineDataSet(points, "");
        lineDataSet.setDrawIcons(true);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setColor(lineColor);
        return lineDataSet;
    }

}
