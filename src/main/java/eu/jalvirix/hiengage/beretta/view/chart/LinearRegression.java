/*
 * Fits a least-squares line to chart entries and returns it as two entries at the smallest and
 * largest x, which is enough to draw the trend as one segment; shorter inputs bypass the fit.
 */
package eu.jalvirix.hiengage.beretta.view.chart;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinearRegression {

    private static float computeY(float x, double slope, double intercept) {
        return (float)(slope * x + intercept);
    }

    public static List<Entry> compute(List<Entry> entryList) {
        int n;
        double sumx = 0.0f, sumy = 0.0f;
        List<Float> xList = new ArrayList<>();
        List<Float> yList = new ArrayList<>();
        // Null gives a new empty list; a one-element list is returned as the same object, not as a
        // copy.
        if(entryList != null && entryList.size() >=2 ) {
            n = 0;
            for (Entry entry : entryList) {
                float x = entry.getX();
                float y = entry.getY();
                xList.add(x);
                yList.add(y);
                sumx += x;
                sumy += y;
                n++;
            }
        } else return entryList != null && entryList.size() == 1 ? entryList: new ArrayList<>();

        // x range, then xbar and ybar
        float minX = (float) Collections.min(xList);
        float maxX = (float) Collections.max(xList);

        double xbar = sumx / n;
        double ybar = sumy / n;
        // second pass: compute summary statistics
        double xxbar = 0.0, xybar = 0.0;
        for (int i = 0; i < n; i++) {
            float x = xList.get(i);
            float y = yList.get(i);
            xxbar += (x - xbar) * (x - xbar);
            xybar += (x - xbar) * (y - ybar);
        }
        // E.g. points (0,10) and (2,20) give xbar 1, ybar 15, xxbar 2 and xybar 10, so the slope
        // is 5 and the intercept 10. When every x is equal both sums are 0, and 0.0/0.0 makes the
        // slope NaN.
        double beta1 = xybar / xxbar;
        double beta0 = ybar - beta1 * xbar;

        // print results
        System.out.println("y = " + beta1 + " * x + " + beta0);
        List<Entry> minMaxEntry = new ArrayList<>();
        minMaxEntry.add(new Entry(minX, computeY(minX, beta1, beta0)));
        minMaxEntry.add(new Entry(maxX, computeY(maxX, beta1, beta0)));
        return minMaxEntry;
    }
}
