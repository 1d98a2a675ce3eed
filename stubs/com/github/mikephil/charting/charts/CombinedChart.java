package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;

/**
 * Stand-in for MPAndroidChart's CombinedChart: line and bar data on one chart, drawn kind by kind
 * in the draw order (bars, then lines, unless set otherwise).
 */
public class CombinedChart extends Chart<CombinedData> {

    /**
     * Kinds of data a combined chart draws, in the order given. The stand-in holds line and bar
     * data only; the other kinds have no data to draw.
     */
    public enum DrawOrder { LINE, BAR, BUBBLE, CANDLE, SCATTER }

    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    @Override
    protected float getXPadding() {
        return data.getBarData() != null ? data.getBarData().getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        LineData lineData = data.getLineData();
        BarData barData = data.getBarData();
        // Only LINE and BAR are drawn here, while MPAndroidChart also draws bubble, candle and
        // scatter data.
        for (DrawOrder kind : drawOrder) {
            if (kind == DrawOrder.LINE && lineData != null) {
                drawDataSets(canvas, lineData.getDataSets(), 0f);
            } else if (kind == DrawOrder.BAR && barData != null) {
                drawDataSets(canvas, barData.getDataSets(), barData.getBarWidth());
            }
        }
    }
}
