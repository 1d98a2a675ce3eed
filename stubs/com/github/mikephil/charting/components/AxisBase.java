package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Locale;

/**
 * Stand-in for MPAndroidChart's AxisBase: what an axis shares (range, label positions, lines,
 * colours, formatter), and the label positions and texts worked out from it.
 */
public abstract class AxisBase {

    private boolean enabled = true;
    private int textColor = Color.DKGRAY;
    /**
     * Fixed light grey here; MPAndroidChart defaults to grey and has setGridColor.
     */
    private final int gridColor = Color.LTGRAY;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;
    private float granularity;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float[] specificLabelPositions;
    private boolean showSpecificLabelPositions;
    private boolean centerAxisLabels;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    /**
     * Label text size in dp.
     */
    public float getTextSize() {
        // Fixed here; MPAndroidChart's setTextSize can change it from the same 10 dp default.
        return 10f;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /**
     * The axis start: the minimum set on it, else the given one (from the data).
     */
    public float resolveMinimum(float dataMinimum) {
        return Float.isNaN(axisMinimum) ? dataMinimum : axisMinimum;
    }

    public float resolveMaximum(float dataMaximum) {
        return Float.isNaN(axisMaximum) ? dataMaximum : axisMaximum;
    }

    /**
     * Smallest step between two labels; setting it turns it on.
     */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setLabelCount(int count) {
        // Floor of 1 and no ceiling here; MPAndroidChart clamps the count to 2 through 25.
        labelCount = Math.max(1, count);
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setSpecificLabelPositions(float[] positions) {
        specificLabelPositions = positions;
    }

    public void setShowSpecificLabelPositions(boolean show) {
        showSpecificLabelPositions = show;
    }

    /**
     * Puts each computed label halfway to the next position.
     */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    /**
     * Values between from and to where labels and grid lines go: the specific positions when
     * they are shown, else round steps (1, 2 or 5 times a power of ten, at least the granularity
     * when on) giving about labelCount labels.
     */
    public float[] getLabelPositions(float from, float to) {
        if (showSpecificLabelPositions && specificLabelPositions != null) {
            return specificLabelPositions;
        }
        float raw = (to - from) / labelCount;
        if (!(raw > 0f) || Float.isInfinite(raw)) {
            return new float[]{from};
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double step = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
        if (granularityEnabled && step < granularity) {
            step = granularity;
        }
        double first = Math.ceil(from / step) * step;
        int count = (int) Math.min(1000, Math.floor((to - first) / step) + 1);
        float[] positions = new float[Math.max(0, count)];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = (float) (first + i * step + (centerAxisLabels ? step / 2 : 0));
        }
        return positions;
    }

    /**
     * The label of a value: the formatter's text, else the value with at most one decimal.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }
}
