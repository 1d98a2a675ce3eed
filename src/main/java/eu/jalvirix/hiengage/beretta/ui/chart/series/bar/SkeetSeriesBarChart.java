/*
 * Draws skeet series bars and picks the grid image by matching the selected mode's code string,
 * read from shared runtime storage, against a fixed set of skeet codes. Any missing lookup step or
 * unlisted code yields unknown_code. Shot selection keeps the base no-op.
 */
package eu.jalvirix.hiengage.beretta.ui.chart.series.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.series.SkeetSeriesBarsAdapter;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;

public class SkeetSeriesBarChart extends BaseSeriesBarChart {

    public SkeetSeriesBarChart(LinearLayout root) {
        super(root);
        // The adapter receives the whole root layout, replacing the base adapter built on the bar
        // container.
        adapter = new SkeetSeriesBarsAdapter(root);
    }

    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer specialtyModeId) {
        // The whole chain is checked first so the cast and getModeCode() in the switch run only on
        // an entry that exists with a non-null code.
        if (specialtyModeId == null || runtimeStorageManager.getModesForModeId() == null || runtimeStorageManager.getModesForModeId().get(specialtyModeId) == null || ((SpecialtyModeDescriptionModel) runtimeStorageManager.getModesForModeId().get(specialtyModeId)).getModeCode() == null)
            return ContextCompat.getDrawable(context, R.drawable.unknown_code);
        else switch (((SpecialtyModeDescriptionModel) runtimeStorageManager.getModesForModeId().get(specialtyModeId)).getModeCode()) {
            case "SK_code_1":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_1);

            case "SK_code_4":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_4);

            case "SK_code_25":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_25);

            case "SK_code_14_final_playoff":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_playoff);

            case "SK_code_14_final_20":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_20);

            case "SK_code_14_final_10_even":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_10_even);

            case "SK_code_14_final_10_odd":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_10_odd);

            case "SK_code_14_playoff":
                return ContextCompat.getDrawable(context, R.drawable.sk_code_14_playoff);

            // Codes with no drawable of their own, including other skeet codes, show the unknown
            // image.
            default:
                return ContextCompat.getDrawable(context, R.drawable.unknown_code);
        }
    }
}
