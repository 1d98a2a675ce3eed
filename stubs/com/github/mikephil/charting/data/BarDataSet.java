package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's BarDataSet: a series drawn as bars from zero, stacked bars part on
 * part. Colours are used in turn, one per bar part.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private String[] stackLabels;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    /**
     * Names of the stack parts, shown in the legend in the parts' colours.
     */
    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }

    @Override
    public String[] getLegendLabels() {
        return stackLabels != null ? stackLabels : super.getLegendLabels();
    }

    /**
     * Bars stand on zero, so zero is inside the y bounds.
     */
    @Override
    public float getYMin() {
        return Math.min(0f, super.getYMin());
    }

    @Override
    public float getYMax() {
        return Math.max(0f, super.getYMax());
    }

    /**
     * Draws the bars barWidth wide (in x units) and their value texts (when drawValueTexts):
     * a single bar's above or inside its top, each stacked part's in the part's middle; then each
     * bar's icon at its top.
     */
    public void draw(Canvas c, Transformer t, ViewPortHandler viewPortHandler, int dataSetIndex, boolean drawValueTexts,
                     float barWidth, boolean valueAboveBar) {
        int colorIndex = 0;
        float textHeight = getValueTextHeight();
        float gap = Utils.convertDpToPixel(3f);
        for (BarEntry e : getValues()) {
            float left = t.getPixelX(e.getX() - barWidth / 2f);
            float right = t.getPixelX(e.getX() + barWidth / 2f);
            float centerX = (left + right) / 2f;
            float[] parts = e.getYVals() != null ? e.getYVals() : new float[]{e.getY()};
            float base = 0f;
            for (float part : parts) {
                float from = t.getPixelY(base);
                float to = t.getPixelY(base + part);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getColor(colorIndex++));
                c.drawRect(left, Math.min(from, to), right, Math.max(from, to), paint);
                if (drawValueTexts && isDrawValuesEnabled() && e.getYVals() != null) {
                    drawValueText(c, formatValue(part, e, dataSetIndex, viewPortHandler), centerX, (from + to) / 2f + textHeight / 2f);
                }
                base += part;
            }
            float top = t.getPixelY(e.getY());
            if (drawValueTexts && isDrawValuesEnabled() && e.getYVals() == null) {
                float y = valueAboveBar ? top - gap : top + gap + textHeight;
                drawValueText(c, formatValue(e.getY(), e, dataSetIndex, viewPortHandler), centerX, y);
            }
            drawIcon(c, e, centerX, top);
        }
    }
}
