/*
 * Feeds three days into DailyStatsChart on a plain CombinedChart, then checks the chart data and
 * the real pixels drawn. The data checks look at the number of line sets, one derived hit value
 * and the bar entry count. The chart is then measured, laid out and drawn into a bitmap. The
 * bitmap is scanned for pixels of the first-shot colour and the hit-line colour. Native graphics
 * mode is needed so that drawing produces real pixels.
 */
package eu.jalvirix.hiengage.beretta.view.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.DailyStatsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The daily stats chart of the performance screens, fed with days as the server sends them, keeps
 * its lines and stacked bars and draws them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyStatsChartTest {

    @Test
    public void keepsTheDaysAndDrawsTheirBarsAndHitLine() {
        Context context = RuntimeEnvironment.getApplication();
        CombinedChart chart = new CombinedChart(context);
        // The wrapper writes its data into the given chart, which is read back through
        // chart.getData().
        DailyStatsChart dailyStatsChart = new DailyStatsChart(chart);

        dailyStatsChart.updateData(Arrays.asList(
                new DailyStatsModel("2024-03-04", 80f, 25f, 25, 18, 4, 3, 72f, 16f, 12f),
                new DailyStatsModel("2024-03-11", 70f, 50f, 50, 30, 5, 15, 60f, 10f, 30f),
                new DailyStatsModel("2024-03-20", 90f, 25f, 25, 22, 1, 2, 88f, 4f, 8f)));

        CombinedData data = chart.getData();
        assertEquals(3, data.getLineData().getDataSetCount());
        // the hit percentage is first plus second hit of the day
        assertEquals(88f, data.getLineData().getDataSetByIndex(1).getValues().get(0).getY(), 0.001f);
        // The first bar set holds one entry per day, three in all.
        assertEquals(3, data.getBarData().getDataSetByIndex(0).getValues().size());

        // Chart.onDraw returns early while the width or height is 0, so the chart must be measured
        // and laid out before draw.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        // ARGB_8888 keeps full colour ints, so pixels can be compared exactly with the resource
        // colours.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        int firstShot = ContextCompat.getColor(context, R.color.colorGreenPA);
        int hitLine = ContextCompat.getColor(context, R.color.colorPrimary);
        int firstShotPixels = 0;
        int hitLinePixels = 0;
        // Only exact colour matches are counted, so blended anti-aliased edges do not count. The
        // thresholds below only require that a solid area of each colour was drawn.
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 400; y++) {
                int pixel = bitmap.getPixel(x, y);
                firstShotPixels += pixel == firstShot ? 1 : 0;
                hitLinePixels += pixel == hitLine ? 1 : 0;
            }
        }
        assertTrue("first-shot parts of the bars drawn: " + firstShotPixels, firstShotPixels > 500);
        assertTrue("hit percentage line drawn: " + hitLinePixels, hitLinePixels > 50);
    }
}
