/*
 * Series bar chart for skeet modes that picks its grid image from the mode code stored for the
 * given mode id in the shared runtime storage, and sends bar data to a skeet adapter built from
 * the whole layout. Target selection keeps the base class's no-op.
 */
package eu.jalvirix.hiengage.beretta.view.chart.seriesBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.adapter.series.SkeetSeriesBarsAdapter;

public class SkeetSeriesBarChart extends BaseSeriesBarChart {

    public SkeetSeriesBarChart(LinearLayout mainView) {
        super(mainView);
        // Replaces the base adapter; the base constructor has already set the shared
        // runtimeStorageManager read below.
        adapter = new SkeetSeriesBarsAdapter(mainView);
    }

    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer modeId) {
        // The unknown-code image is the result when the mode id, mode map, mode entry or mode code
        // is missing, or when the code matches none of the eight cases.
        Drawable resultDrawable = ContextCompat.getDrawable(context, R.drawable.unknown_code);
        if (modeId != null && runtimeStorageManager.getModesForModeId() != null && runtimeStorageManager.getModesForModeId().get(modeId) != null) {
            if (runtimeStorageManager.getModesForModeId().get(modeId).getModeCode() != null) {
                String modeCode = runtimeStorageManager.getModesForModeId().get(modeId).getModeCode();
                // Matching is an exact, case-sensitive string switch, so each code must be spelled
                // exactly as below; each maps to the drawable of the same name in lower case.
                switch (modeCode) {
                    case "SK_code_1":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_1);
                        break;
                    case "SK_code_4":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_4);
                        break;
                    case "SK_code_14_final_10_odd":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_10_odd);
                        break;
                    case "SK_code_14_final_10_even":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_10_even);
                        break;
                    case "SK_code_25":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_25);
                        break;
                    case "SK_code_14_final_20":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_20);
                        break;
                    case "SK_code_14_final_playoff":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_playoff);
                        break;
                    case "SK_code_14_playoff":
                        resultDrawable = ContextCompat.getDrawable(context, R.drawable.sk_code_14_playoff);
                        break;

                }
            }
        }
        return resultDrawable;
    }
}
