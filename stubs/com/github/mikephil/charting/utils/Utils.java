package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

/**
 * Stand-in for MPAndroidChart's Utils: unit conversion, the running SDK level and the drawing of
 * one x axis label.
 */
public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Uses the system density; the library returns dp unchanged before Utils.init.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Draws text so that the point (x, y) falls at the anchor's fraction of the text's width and
     * height (0.5, 0 puts it at the middle of the top edge), turned by angleDegrees around that
     * point.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor,
                                      float angleDegrees) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float width = paint.measureText(text);
        float height = fm.descent - fm.ascent;
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        c.save();
        if (angleDegrees != 0f) {
            c.rotate(angleDegrees, x, y);
        }
        c.drawText(text, x - width * anchor.x, y - height * anchor.y - fm.ascent, paint);
        c.restore();
        paint.setTextAlign(align);
    }
}
