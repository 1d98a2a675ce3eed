/*
 * Keeps the look settings of one line series and draws the series itself: each entry is mapped to
 * pixels through the Transformer, the points are joined into one path by the chosen mode, and that
 * path is then filled, stroked and marked with circles, value texts and icons.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet: a series drawn as a line through its entries (straight
 * or smoothed), with optional circles, fill under the line, icons and value texts.
 */
public class LineDataSet extends DataSet<Entry> {

    /**
     * How the line runs between two entries: straight, a smooth curve following the
     * neighbouring entries (CUBIC_BEZIER), or one leaving and reaching each entry horizontally.
     */
    public enum Mode { LINEAR, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    /**
     * The curve strength is fixed at 0.2 here, while the library's default is also 0.2 but can be
     * changed with setCubicIntensity.
     */
    private static final float SMOOTHNESS = 0.2f;

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 1f;
    private float dashLength;
    private float dashSpace;
    private float dashPhase;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private int circleColor = Color.rgb(64, 120, 200);
    private int circleHoleColor = Color.WHITE;
    private float circleRadius = 4f;
    private float circleHoleRadius = 2f;
    private boolean drawFilled;
    private int fillColor = Color.rgb(64, 120, 200);
    private Drawable fillDrawable;
    private boolean drawHighlightIndicators = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Line width in dp.
     */
    public void setLineWidth(float width) {
        // The width is kept as given, whereas the library caps it at 10 dp.
        lineWidth = width;
    }

    /**
     * Draws the line in dashes of lineLength dp with gaps of spaceLength dp; a length of zero
     * leaves the line out.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashLength = lineLength;
        dashSpace = spaceLength;
        dashPhase = phase;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    /**
     * Circle radius in dp.
     */
    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    /**
     * Same as setCircleRadius.
     */
    public void setCircleSize(float size) {
        setCircleRadius(size);
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setFillColor(int color) {
        fillColor = color;
        fillDrawable = null;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public boolean isDrawHighlightIndicatorsEnabled() {
        return drawHighlightIndicators;
    }

    /**
     * Draws fill, line, circles, value texts (when drawValueTexts) and icons of this set.
     */
    public void draw(Canvas c, Transformer t, ViewPortHandler viewPortHandler, int dataSetIndex, boolean drawValueTexts) {
        List<Entry> entries = getValues();
        if (entries.isEmpty()) {
            return;
        }
        int n = entries.size();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = t.getPixelX(entries.get(i).getX());
            ys[i] = t.getPixelY(entries.get(i).getY());
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            if (mode == Mode.LINEAR) {
                path.lineTo(xs[i], ys[i]);
            } else if (mode == Mode.HORIZONTAL_BEZIER) {
                float midX = (xs[i - 1] + xs[i]) / 2f;
                path.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
            } else {
                // leaves and reaches each entry along the line joining its neighbours
                int before = Math.max(0, i - 2);
                int after = Math.min(n - 1, i + 1);
                path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * SMOOTHNESS, ys[i - 1] + (ys[i] - ys[before]) * SMOOTHNESS,
                        xs[i] - (xs[after] - xs[i - 1]) * SMOOTHNESS, ys[i] - (ys[after] - ys[i - 1]) * SMOOTHNESS, xs[i], ys[i]);
            }
        }
        if (drawFilled && entries.size() > 1) {
            RectF content = viewPortHandler.getContentRect();
            Path fill = new Path(path);
            fill.lineTo(xs[n - 1], content.bottom);
            fill.lineTo(xs[0], content.bottom);
            fill.close();
            if (fillDrawable != null) {
                c.save();
                c.clipPath(fill);
                fillDrawable.setBounds(Math.round(content.left), Math.round(content.top), Math.round(content.right), Math.round(content.bottom));
                fillDrawable.draw(c);
                c.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                // The fill colour is drawn at full opacity here, whereas the library draws it with
                // a fill alpha (85 by default).
                c.drawPath(fill, paint);
            }
        }
        boolean dashed = dashLength > 0f || dashSpace > 0f;
        if (!dashed || dashLength > 0f) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Utils.convertDpToPixel(lineWidth));
            paint.setColor(getColor(0));
            paint.setPathEffect(dashed ? new DashPathEffect(new float[]{Utils.convertDpToPixel(dashLength),
                    Utils.convertDpToPixel(dashSpace)}, Utils.convertDpToPixel(dashPhase)) : null);
            c.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        float radius = Utils.convertDpToPixel(circleRadius);
        float textOffset = (drawCircles ? radius : 0f) + Utils.convertDpToPixel(3f);
        for (int i = 0; i < n; i++) {
            Entry e = entries.get(i);
            float x = xs[i];
            float y = ys[i];
            if (drawCircles) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circleColor);
                c.drawCircle(x, y, radius, paint);
                if (drawCircleHole && circleHoleRadius < circleRadius) {
                    paint.setColor(circleHoleColor);
                    c.drawCircle(x, y, Utils.convertDpToPixel(circleHoleRadius), paint);
                }
            }
            if (drawValueTexts && isDrawValuesEnabled()) {
                drawValueText(c, formatValue(e.getY(), e, dataSetIndex, viewPortHandler), x, y - textOffset);
            }
            drawIcon(c, e, x, y);
        }
    }
}
