/*
 * Marks days flagged both imported and standard with two dots side by side, orange on the left and
 * blue on the right. It uses the same date keys and the same false-for-missing rule as the
 * single-dot decorators. The dots are drawn by the inner CustomDotSpan, which moves its dot
 * sideways by a fixed offset.
 */
package eu.jalvirix.hiengage.beretta.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.HashMap;

public class StandardAndImportedDayDecorator implements DayViewDecorator {

    private HashMap<String, Boolean> hashMapStandardDates;
    private HashMap<String, Boolean> hashMapImportedDates;
    private Context context;

    public StandardAndImportedDayDecorator(Context context, HashMap<String, Boolean> standardHash, HashMap<String, Boolean> importedHash) {
        this.hashMapStandardDates = standardHash;
        this.hashMapImportedDates = importedHash;
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        String dateKey = GenericUtils.server_date_format.format(day.getDate());

        // A day is decorated only when both flags are true; if either key is missing, the day gets
        // no decoration.
        Boolean imported = hashMapImportedDates.get(dateKey) == null ? false : hashMapImportedDates.get(dateKey);
        Boolean standard = hashMapStandardDates.get(dateKey) == null ? false : hashMapStandardDates.get(dateKey);

        return imported && standard;
    }


    @Override
    public void decorate(DayViewFacade view) {
        // Each dot sits 4 dp from the centre, to the left for orange and to the right for blue,
        // which leaves the dots 8 dp apart centre to centre.
        float dpCentered = GenericUtils.getPixelFromDip(context, 4);
        float radius = GenericUtils.getPixelFromDip(context, 3);
        CustomDotSpan orange = new CustomDotSpan(radius,-dpCentered,ContextCompat.getColor(context, R.color.colorOrange));
        CustomDotSpan blue = new CustomDotSpan(radius,dpCentered,ContextCompat.getColor(context, R.color.colorBlueDotGestgare));
        view.addSpan(orange);
        view.addSpan(blue);
    }

    /**
     * Draws one filled circle under a line of text, shifted sideways by offset pixels.
     */
    public class CustomDotSpan implements LineBackgroundSpan {
        private final float radius;
        private final int color;
        private final float offset;

        public CustomDotSpan(float radius, float offset,int color) {
            this.radius = radius;
            this.offset = offset;
            this.color = color;
        }

        @Override
        public void drawBackground(
                Canvas c,
                Paint p,
                int left,
                int right,
                int top,
                int baseline,
                int bottom,
                CharSequence charSequence,
                int start,
                int end,
                int lineNum) {
            // The paint passed in is also used for other drawing, so its colour is saved here and
            // restored after the circle.
            int oldColor = p.getColor();

            // A colour of 0 keeps the paint's current colour.
            if (this.color != 0) {
                p.setColor(this.color);
            }

            // Centre x is the line's middle, using integer division, plus the offset, and centre y
            // is one radius below bottom so the dot's top touches the line's bottom; e.g. left 0,
            // right 100 and offset -8 give x 42.
            c.drawCircle((left + right) / 2+offset, bottom + this.radius, this.radius, p);
            p.setColor(oldColor);
        }
    }
}
