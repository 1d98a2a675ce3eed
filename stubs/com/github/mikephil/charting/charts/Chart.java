package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's chart base view (LineChart, BarChart and CombinedChart share it).
 * It keeps the data given to it and draws it plainly on its canvas: the x range of the data (or
 * the axis' own ends, or the window set by the visible range and moveViewToX) across the view, each
 * y axis' range up the view, grid and limit lines, the data sets, the axes' formatted labels, the
 * legend, and the marker at a tapped entry. Dragging scrolls a window narrower than the data; the
 * stand-in never zooms.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

    protected T data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * The description is kept but never drawn in this stub, while MPAndroidChart draws an enabled
     * description's text at the bottom right.
     */
    private final Description description = new Description();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer leftTransformer = new Transformer(viewPortHandler);
    private final Transformer rightTransformer = new Transformer(viewPortHandler);
    private final XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler, xAxis, leftTransformer);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MarkerView marker;
    private Entry highlighted;
    private DataSet<?> highlightedSet;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private boolean drawGridBackground;
    protected boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float requestedLeftX = Float.NaN;
    private float extraTopOffset;
    private float extraBottomOffset;
    private float fullXMin;
    private float fullXMax;
    private float downX;
    private float lastX;
    private boolean dragged;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        highlightedSet = null;
        invalidate();
    }

    /**
     * The data given by setData; null before it and after clear().
     */
    public T getData() {
        return data;
    }

    public void clear() {
        setData(null);
    }

    /**
     * Takes in changes made to the data's entries (bounds worked out again) and redraws.
     */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setMarkerView(MarkerView markerView) {
        marker = markerView;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * Value texts are drawn only while the data holds at most this many entries.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * Shows at most this much of the x range at once; the rest is reached by dragging.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    /**
     * Shows at most maxXRange of the x range at once. The stand-in never zooms in, so a window
     * is never narrower than the whole range and minXRange bounds nothing.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        visibleXRangeMaximum = maxXRange;
    }

    /**
     * Scrolls the window so that it starts at xValue (as far as the range allows).
     */
    public void moveViewToX(float xValue) {
        requestedLeftX = xValue;
        invalidate();
    }

    /**
     * Extra room above the data, in dp.
     */
    public void setExtraTopOffset(float offset) {
        extraTopOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    /**
     * The stand-in never zooms, so pinch zoom is always off.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * The stand-in never zooms, so scaling is always off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub; in MPAndroidChart this turns scaling along the x axis on or off.
     */
    public void setScaleXEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub; in MPAndroidChart this turns scaling along the y axis on or off.
     */
    public void setScaleYEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub; in MPAndroidChart this turns zooming on a double tap on or off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * The stand-in draws no bar shadows.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /**
     * A tap highlights the nearest entry, for bars as for lines.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /**
     * Half of the room the data needs left of its first and right of its last x (half a bar).
     */
    protected abstract float getXPadding();

    /**
     * Draws the data sets inside the content rectangle.
     */
    protected abstract void drawData(Canvas canvas);

    /**
     * Draws each set of the list: lines through line entries, bars for bar entries.
     */
    protected void drawDataSets(Canvas canvas, List<? extends DataSet<? extends Entry>> sets, float barWidth) {
        boolean valueTexts = data.getEntryCount() <= maxVisibleValueCount;
        for (int i = 0; i < sets.size(); i++) {
            DataSet<? extends Entry> set = sets.get(i);
            Transformer t = transformerFor(set);
            if (set instanceof LineDataSet) {
                ((LineDataSet) set).draw(canvas, t, viewPortHandler, i, valueTexts);
            } else if (set instanceof BarDataSet) {
                ((BarDataSet) set).draw(canvas, t, viewPortHandler, i, valueTexts, barWidth, drawValueAboveBar);
            }
        }
    }

    private Transformer transformerFor(DataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightTransformer : leftTransformer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart draws its no-data text in the
        // middle of the view.
        if (data == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float[] x = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getValues().isEmpty()) {
                continue;
            }
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
            x[0] = Math.min(x[0], set.getXMin());
            x[1] = Math.max(x[1], set.getXMax());
            y[0] = Math.min(y[0], set.getYMin());
            y[1] = Math.max(y[1], set.getYMax());
        }
        float[] dataX = range(x, null);
        fullXMin = xAxis.resolveMinimum(dataX[0] - getXPadding());
        fullXMax = Math.max(xAxis.resolveMaximum(dataX[1] + getXPadding()), fullXMin + 1f);
        float window = Math.min(fullXMax - fullXMin, visibleXRangeMaximum);
        float windowLeft = Float.isNaN(requestedLeftX) ? fullXMin
                : Math.max(fullXMin, Math.min(requestedLeftX, fullXMax - window));
        float[] leftRange = axisRange(axisLeft, range(left, right));
        float[] rightRange = axisRange(axisRight, range(right, left));
        layoutContent(leftRange, rightRange);
        leftTransformer.prepare(windowLeft, windowLeft + window, leftRange[0], leftRange[1]);
        rightTransformer.prepare(windowLeft, windowLeft + window, rightRange[0], rightRange[1]);

        RectF content = viewPortHandler.getContentRect();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        xAxisRenderer.renderLines(canvas);
        drawYAxis(canvas, axisLeft, leftTransformer, true);
        drawYAxis(canvas, axisRight, rightTransformer, false);
        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        xAxisRenderer.renderAxisLabels(canvas);
        drawHighlight(canvas);
        if (legend.isEnabled()) {
            float height = drawLegend(null, 0f);
            drawLegend(canvas, legend.isDrawInside() ? content.bottom - height : getHeight() - height);
        }
    }

    /**
     * A drag scrolls a window narrower than the x range (when dragging is on) or else, when on,
     * highlights as it goes; a tap highlights the nearest entry when highlight per tap is on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                lastX = x;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.abs(x - downX) > Utils.convertDpToPixel(8f);
                float windowLeft = leftTransformer.getXMin();
                if (dragEnabled && leftTransformer.getXMax() - windowLeft < fullXMax - fullXMin) {
                    requestedLeftX = windowLeft - (x - lastX) * leftTransformer.getXValuePerPixel();
                    invalidate();
                } else if (dragged && highlightPerDrag) {
                    highlightAt(x, event.getY());
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && highlightPerTap) {
                    highlightAt(x, event.getY());
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Highlights the entry drawn nearest to the pixel (within 24dp) among the sets whose
     * highlighting is on, or none.
     */
    private void highlightAt(float px, float py) {
        // The 24dp reach belongs to this stub; in MPAndroidChart the default maximum highlight
        // distance is 500dp and can be changed with setMaxHighlightDistance.
        float best = Utils.convertDpToPixel(24f);
        highlighted = null;
        highlightedSet = null;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Transformer t = transformerFor(set);
            for (Entry e : set.getValues()) {
                float d = (float) Math.hypot(t.getPixelX(e.getX()) - px, t.getPixelY(e.getY()) - py);
                if (d <= best) {
                    best = d;
                    highlighted = e;
                    highlightedSet = set;
                }
            }
        }
        invalidate();
    }

    /**
     * Draws the cross lines through the highlighted entry (for line sets that want them) and the
     * marker at it.
     */
    private void drawHighlight(Canvas canvas) {
        if (highlighted == null) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        Transformer t = transformerFor(highlightedSet);
        float x = t.getPixelX(highlighted.getX());
        float y = t.getPixelY(highlighted.getY());
        if (highlightedSet instanceof LineDataSet && ((LineDataSet) highlightedSet).isDrawHighlightIndicatorsEnabled()) {
            paint.setColor(Color.rgb(255, 187, 115));
            paint.setStrokeWidth(Utils.convertDpToPixel(1f));
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (marker != null) {
            marker.refreshContent(highlighted);
            marker.draw(canvas, x, y, getWidth(), getHeight());
        }
    }

    /**
     * The span of own (min, max) or, when own holds no data, of other; 0..1 when neither does.
     */
    private static float[] range(float[] own, float[] other) {
        if (own[0] <= own[1]) {
            return new float[]{own[0], own[1]};
        }
        return other != null && other[0] <= other[1] ? new float[]{other[0], other[1]} : new float[]{0f, 1f};
    }

    private static float[] axisRange(YAxis axis, float[] dataRange) {
        float min = axis.resolveMinimum(dataRange[0]);
        float max = axis.resolveMaximum(dataRange[1]);
        return new float[]{min, max > min ? max : min + 1f};
    }

    private void layoutContent(float[] leftRange, float[] rightRange) {
        float pad = Utils.convertDpToPixel(8f);
        float left = pad + labelWidth(axisLeft, leftRange);
        float right = getWidth() - pad - labelWidth(axisRight, rightRange);
        float top = pad + Utils.convertDpToPixel(extraTopOffset);
        float bottom = getHeight() - pad - Utils.convertDpToPixel(extraBottomOffset);
        if (xAxis.isEnabled()) {
            bottom -= xAxisRenderer.getLabelHeight();
        }
        if (legend.isEnabled() && !legend.isDrawInside()) {
            bottom -= drawLegend(null, 0f);
        }
        viewPortHandler.setContentRect(left, top, Math.max(left + 1f, right), Math.max(top + 1f, bottom));
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        float width = 0f;
        for (float value : axis.getLabelPositions(range[0], range[1])) {
            width = Math.max(width, paint.measureText(axis.getFormattedLabel(value)));
        }
        return width + Utils.convertDpToPixel(4f);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, Transformer t, boolean leftSide) {
        RectF content = viewPortHandler.getContentRect();
        paint.setStrokeWidth(Utils.convertDpToPixel(1f));
        for (LimitLine line : axis.getLimitLines()) {
            paint.setColor(line.getLineColor());
            float y = t.getPixelY(line.getLimit());
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (!axis.isEnabled()) {
            return;
        }
        float edge = leftSide ? content.left : content.right;
        paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = leftSide ? edge - Utils.convertDpToPixel(4f) : edge + Utils.convertDpToPixel(4f);
        for (float value : axis.getLabelPositions(t.getYMin(), t.getYMax())) {
            float y = t.getPixelY(value);
            if (y < content.top - 1f || y > content.bottom + 1f) {
                continue;
            }
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getFormattedLabel(value), textX, y - (paint.ascent() + paint.descent()) / 2f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getTextColor());
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }
    }

    /**
     * Lays out the legend (a form and label per legend label of each set) in centred rows,
     * a new row when word wrap is on and a row is full; draws it from top when canvas is given.
     * Returns its height.
     */
    private float drawLegend(Canvas canvas, float top) {
        float gap = Utils.convertDpToPixel(6f);
        float rowHeight = -paint.ascent() + paint.descent() + gap;
        List<LegendItem> items = new ArrayList<>();
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            String[] labels = set.getLegendLabels();
            for (int i = 0; i < labels.length; i++) {
                items.add(new LegendItem(set, i, labels[i],
                        Utils.convertDpToPixel(set.getFormSize()) + gap / 2 + paint.measureText(labels[i]) + gap));
            }
        }
        int rows = 0;
        int rowStart = 0;
        float rowWidth = 0f;
        for (int k = 0; k <= items.size(); k++) {
            float width = k < items.size() ? items.get(k).width : 0f;
            boolean full = k == items.size() || (legend.isWordWrapEnabled() && rowWidth + width > getWidth() - 2 * gap);
            if (full && k > rowStart) {
                if (canvas != null) {
                    // Rows are always centred in this stub; MPAndroidChart's legend is
                    // left-aligned by default and follows setHorizontalAlignment.
                    float x = (getWidth() - rowWidth) / 2f;
                    float centerY = top + rows * rowHeight + rowHeight / 2f;
                    for (LegendItem item : items.subList(rowStart, k)) {
                        item.set.drawForm(canvas, x, centerY, item.index, legend.getForm() == Legend.LegendForm.LINE);
                        paint.setColor(Color.BLACK);
                        canvas.drawText(item.label, x + Utils.convertDpToPixel(item.set.getFormSize()) + gap / 2,
                                centerY - (paint.ascent() + paint.descent()) / 2f, paint);
                        x += item.width;
                    }
                }
                rows++;
                rowStart = k;
                rowWidth = 0f;
            }
            rowWidth += width;
        }
        return rows * rowHeight;
    }

    private static final class LegendItem {
        final DataSet<? extends Entry> set;
        final int index;
        final String label;
        final float width;

        LegendItem(DataSet<? extends Entry> set, int index, String label, float width) {
            this.set = set;
            this.index = index;
            this.label = label;
            this.width = width;
        }
    }
}
