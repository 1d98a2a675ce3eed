/*
 * MPAndroidChart x-axis renderer that draws each label as several lines, split on newline
 * characters, with each line in its own color. The constructor copies the axis label paint once
 * per color, so size and typeface are fixed at construction time. Later changes to mAxisLabelPaint
 * affect only the spacing between lines.
 */
package eu.jalvirix.hiengage.beretta.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MultiLineXAxisRenderer extends XAxisRenderer {

    /**
     * Index i holds the paint for line i of a label; colors must have at least one entry and at
     * least as many entries as any label has lines.
     */
    protected Paint mAxisLabelPaints[];

    public MultiLineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, int colors[]) {
        super(viewPortHandler, xAxis, trans);

        //Copy the paint objects of the superclass to the new objects
        mAxisLabelPaints = new Paint[colors.length];
        for(int i = 0; i < colors.length; i++) {
            mAxisLabelPaints[i] = new Paint(mAxisLabelPaint);
            mAxisLabelPaints[i].setColor(colors[i]);
        }
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {

        //split on linebreak and draw each line on its own row changing the font color as well
        String lines[] = formattedLabel.split("\n");
        Utils.drawXAxisValue(c, lines[0], x, y, mAxisLabelPaints[0], anchor, angleDegrees);
        // Each step down is the base paint's text size, and an empty line is drawn after the first
        // line, so the second text line sits two steps below the first. With a 30 px text size,
        // lines land at y, y+60 and y+90.
        y += mAxisLabelPaint.getTextSize();
        Utils.drawXAxisValue(c, "", x, y, mAxisLabelPaints[0], anchor, angleDegrees);
        for(int i = 1; i < lines.length; i++) {
            y += mAxisLabelPaint.getTextSize();
            Utils.drawXAxisValue(c, lines[i], x, y, mAxisLabelPaints[i], anchor, angleDegrees);
        }
    }

}
