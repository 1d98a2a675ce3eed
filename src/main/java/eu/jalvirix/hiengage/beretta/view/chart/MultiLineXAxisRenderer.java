/*
 * Renders x-axis labels over several lines: each label is split on newlines and each line is drawn
 * with its own paint, coloured from the array passed in. The first line sits at the axis position,
 * one blank line height follows, and line i is drawn i+1 text heights lower.
 */
package eu.jalvirix.hiengage.beretta.view.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MultiLineXAxisRenderer extends XAxisRenderer {
    protected Paint[] mAxisLabelPaints;

    public MultiLineXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, int[] axisLabelColors) {
        super(viewPortHandler, xAxis, trans);
        // Each paint copies the base label paint and changes only the colour, so text size and
        // typeface follow the axis settings.
        mAxisLabelPaints = new Paint[axisLabelColors.length];
        for (int i = 0; i < axisLabelColors.length; i++) {
            mAxisLabelPaints[i] = new Paint(mAxisLabelPaint); //you can do your own fonts setup here.
            mAxisLabelPaints[i].setColor(axisLabelColors[i]);
        }
    }

    @Override
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        // A label must have no more lines than colours were given, since line i uses paint i; e.g.
        // "12\nMon" needs two colours.
        String[] lines = formattedLabel.split("\n");
        Utils.drawXAxisValue(c, lines[0], x, y , mAxisLabelPaints[0], anchor, angleDegrees);
        Utils.drawXAxisValue(c, "", x, y + mAxisLabelPaint.getTextSize(), mAxisLabelPaints[0], anchor, angleDegrees);
        for (int i = 1; i < lines.length; i++) {
            Utils.drawXAxisValue(c, lines[i], x, y + (i+1) * mAxisLabelPaint.getTextSize(), mAxisLabelPaints[i], anchor, angleDegrees);
        }
    }
}
