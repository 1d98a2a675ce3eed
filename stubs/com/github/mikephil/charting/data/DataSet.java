package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MPAndroidChart's DataSet: the entries of one series with their label, colours, axis
 * and value-text settings; keeps the entries' x and y bounds.
 */
public class DataSet<E extends Entry> {

    private List<E> values;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private boolean drawValues = true;
    private boolean drawIcons = true;
    private boolean highlightEnabled = true;
    private IValueFormatter valueFormatter;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private MPPointF iconsOffset = new MPPointF(0f, 0f);
    private float formSize = 8f;
    private float formLineWidth = 3f;
    private DashPathEffect formLineDashEffect;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DataSet(List<E> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
        colors.add(Color.rgb(64, 120, 200));
        calcMinMax();
    }

    public void setValues(List<E> values) {
        this.values = values != null ? values : new ArrayList<>();
        calcMinMax();
    }

    public List<E> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Works out the bounds of the entries again (after they were changed).
     */
    public void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (E e : values) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int c : colors) {
            this.colors.add(c);
        }
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    /**
     * The colour at index, the colours repeating when there are fewer.
     */
    public int getColor(int index) {
        // An empty colour list gives black in this stub, unlike MPAndroidChart, where taking the
        // index modulo a list size of zero throws an ArithmeticException.
        return colors.isEmpty() ? Color.BLACK : colors.get(index % colors.size());
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawIcons(boolean enabled) {
        drawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return drawIcons;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Value text size in dp.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /**
     * Icon offset in dp from where the icon would sit.
     */
    public void setIconsOffset(MPPointF offset) {
        // This stub keeps the given offset object, so later changes to it move the icons;
        // MPAndroidChart copies its x and y into its own offset instead.
        iconsOffset = offset;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormLineWidth(float width) {
        formLineWidth = width;
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
        formLineDashEffect = effect;
    }

    /**
     * Labels this set shows in the legend, each with the colour of the same index.
     */
    public String[] getLegendLabels() {
        return label == null || label.isEmpty() ? new String[0] : new String[]{label};
    }

    /**
     * Draws the legend form of the label at index, its left edge at x, centred on y.
     */
    public void drawForm(Canvas c, float x, float y, int index, boolean line) {
        float size = Utils.convertDpToPixel(formSize);
        paint.setColor(getColor(index));
        if (line) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.convertDpToPixel(formLineWidth));
            paint.setPathEffect(formLineDashEffect);
            c.drawLine(x, y, x + size, y, paint);
            paint.setPathEffect(null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(x, y - size / 2, x + size, y + size / 2, paint);
        }
    }

    /**
     * The text of a value: the formatter's, else the value with at most one decimal.
     */
    protected String formatValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        }
        // Without a formatter this stub prints whole values with no decimal (5 gives "5"), unlike
        // MPAndroidChart's default formatter, which keeps one decimal and groups thousands (5
        // gives "5.0", 1234 gives "1,234.0").
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }

    /**
     * Draws a value text centred on x, its baseline at y.
     */
    protected void drawValueText(Canvas c, String text, float x, float y) {
        if (text == null || text.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(valueTextColor);
        paint.setTextSize(Utils.convertDpToPixel(valueTextSize));
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText(text, x, y, paint);
    }

    protected float getValueTextHeight() {
        paint.setTextSize(Utils.convertDpToPixel(valueTextSize));
        return -paint.ascent();
    }

    /**
     * Draws an entry's icon (when icons are on) centred on (x, y) plus the icons offset.
     */
    protected void drawIcon(Canvas c, Entry entry, float x, float y) {
        Drawable icon = entry.getIcon();
        if (!drawIcons || icon == null) {
            return;
        }
        int w = Math.max(1, icon.getIntrinsicWidth());
        int h = Math.max(1, icon.getIntrinsicHeight());
        int left = Math.round(x + Utils.convertDpToPixel(iconsOffset.x) - w / 2f);
        int top = Math.round(y + Utils.convertDpToPixel(iconsOffset.y) - h / 2f);
        icon.setBounds(left, top, left + w, top + h);
        icon.draw(c);
    }
}
