package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Stand-in for MPAndroidChart's MarkerView: a view made from a layout that a chart draws at the
 * entry the user touched, after handing it that entry.
 */
public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * Called with the touched entry before each draw; subclasses show its data in their views.
     */
    public void refreshContent(Entry e) {
    }

    /**
     * Where the marker's top left corner goes, relative to the touched point.
     */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /**
     * Lays the marker out at its own size and draws it at the point plus its offset, kept inside
     * the chart's width and height.
     */
    public void draw(Canvas canvas, float posX, float posY, int chartWidth, int chartHeight) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        MPPointF offset = getOffset();
        float x = Math.max(0, Math.min(posX + offset.x, chartWidth - getWidth()));
        float y = Math.max(0, Math.min(posY + offset.y, chartHeight - getHeight()));
        canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restore();
    }
}
