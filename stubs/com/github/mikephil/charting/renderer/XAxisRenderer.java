package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's XAxisRenderer: draws the x axis of a chart (axis line, grid lines
 * and, through drawLabel, the formatter's labels under the data), for the x window in view.
 */
public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected Paint mAxisLabelPaint;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(xAxis.getTextSize()));
        mAxisLabelPaint.setColor(xAxis.getTextColor());
        linePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    /**
     * Height the labels take under the data.
     */
    public float getLabelHeight() {
        Paint.FontMetrics fm = mAxisLabelPaint.getFontMetrics();
        return fm.descent - fm.ascent + Utils.convertDpToPixel(4f);
    }

    /**
     * Draws the grid lines at the label positions and the axis line along the bottom.
     */
    public void renderLines(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        linePaint.setColor(mXAxis.getGridColor());
        if (mXAxis.isDrawGridLinesEnabled()) {
            for (float value : mXAxis.getLabelPositions(mTrans.getXMin(), mTrans.getXMax())) {
                float x = mTrans.getPixelX(value);
                if (x >= content.left && x <= content.right) {
                    c.drawLine(x, content.top, x, content.bottom, linePaint);
                }
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            // The axis line takes the text colour here; the library draws it in the axis's own
            // line colour.
            linePaint.setColor(mXAxis.getTextColor());
            c.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
        }
    }

    /**
     * Draws the label of each position in view, centred under it.
     */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        MPPointF anchor = new MPPointF(0.5f, 0f);
        float y = content.bottom + Utils.convertDpToPixel(3f);
        for (float value : mXAxis.getLabelPositions(mTrans.getXMin(), mTrans.getXMax())) {
            float x = mTrans.getPixelX(value);
            if (x >= content.left - 1f && x <= content.right + 1f) {
                drawLabel(c, mXAxis.getFormattedLabel(value), x, y, anchor, 0f);
            }
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
