/*
 * Draws Compak series bars and picks the grid image from the shot layout of the selected specialty
 * mode. The mode is looked up in the shared runtime storage and its per-shot pull types are
 * encoded as a pattern string. CompakDoublesConfiguration.fromString maps that string to a
 * configuration, which is then matched to a drawable. Missing mode data, or a configuration with
 * no case below, falls back to unknown_code.
 */
package eu.jalvirix.hiengage.beretta.ui.chart.series.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.series.CompakSeriesBarsAdapter;
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.PullType;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.series.CompakDoublesConfiguration;

import java.util.Map;

public class CompakSeriesBarChart extends BaseSeriesBarChart {

    public CompakSeriesBarChart(LinearLayout root) {
        super(root);
        // Replaces the base adapter created by super(), so bars are drawn by the Compak adapter.
        adapter = new CompakSeriesBarsAdapter(barChart);
    }

    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer specialtyModeId) {
        CompakDoublesConfiguration configuration;
        Log.d("getImageFromSpecialtyMo", "modeId " + specialtyModeId);

        // Any missing link in the lookup chain (id, storage map, mode entry, mode code) returns
        // unknown_code, so the cast and description read below only run on a present entry.
        if (specialtyModeId == null || runtimeStorageManager.getModesForModeId() == null || runtimeStorageManager.getModesForModeId().get(specialtyModeId) == null || ((SpecialtyModeDescriptionModel) runtimeStorageManager.getModesForModeId().get(specialtyModeId)).getModeCode() == null) {
            return ContextCompat.getDrawable(context, R.drawable.unknown_code);
        } else {
            // The mode description is a map keyed by shot number, starting at 1.
            configuration = extractCompakModeType(((SpecialtyModeDescriptionModel) runtimeStorageManager.getModesForModeId().get(specialtyModeId)).getModeDescription());

            // Each layout has an "_at_shot" drawable for the double-on-shot variant and a plain
            // drawable for the simultaneous variant.
            switch (configuration) {
                case FIVE_SINGLES:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_1);
                case DOUBLE_THREE_SINGLES:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_2_at_shot);
                case DOUBLE_THREE_SINGLES_SIM:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_2);
                case TWO_DOUBLES_ONE_SINGLE:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_3_at_shot);
                case TWO_DOUBLES_ONE_SINGLE_SIM:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_3);
                case SINGLE_DOUBLE_TWO_SINGLES:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_4_at_shot);
                case SINGLE_DOUBLE_TWO_SINGLES_SIM:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_4);
                case SINGLE_TWO_DOUBLES:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_5_at_shot);
                case SINGLE_TWO_DOUBLES_SIM:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_5);
                case TWO_SINGLES_DOUBLES_SINGLE:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_6_at_shot);
                case TWO_SINGLES_DOUBLES_SINGLE_SIM:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_6);
                case THREE_SINGLES_DOUBLE:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_7_at_shot);
                case THREE_SINGLES_DOUBLE_SIM:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_7);
                case DOUBLE_SINGLE_DOUBLE:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_8_at_shot);
                case DOUBLE_SINGLE_DOUBLE_SIM:
                    return ContextCompat.getDrawable(context, R.drawable.compak_code_8);
                // DEFAULT and any other unlisted value fall through to unknown_code below.
                default:
                    break;
            }

        }

        return ContextCompat.getDrawable(context, R.drawable.unknown_code);
    }

    // Builds a pull pattern ("|" single, "[]" double on shot, "{}" simultaneous double) from the
    // first complete line of five entries; doubles count as two targets towards the line's five.
    private static CompakDoublesConfiguration extractCompakModeType(Map<Integer, ModeDescriptionModel> modesForModeId) {
        // Tries up to five lines; the first line whose shots are all present decides the pattern,
        // and later lines are never read.
        for (int line = 0; line < 5; line++) {
            int i = 0;
            int targets = 0;
            String typeString = "";
            boolean allNotNull = true;

            // Stops at five entries or five targets; with a double at shot 1 and singles at 2–4
            // the targets reach 2+1+1+1 = 5 after four entries, giving "[]|||".
            for (; i < 5 && targets < 5 && allNotNull; i++) {
                int shot = line * 5 + i + 1;
                ModeDescriptionModel shotInfo = modesForModeId.get(shot);
                // A missing shot abandons this line and moves to the next one.
                if (shotInfo == null) {
                    allNotNull = false;
                    break;
                }

                if (shotInfo.getPullType().isDouble()) {
                    if (shotInfo.getPullType() == PullType.DOUBLE_ON_SHOT) {
                        typeString = typeString + "[]";
                    } else {
                        typeString = typeString + "{}";
                    }
                    // Extra increment so a double counts as two targets.
                    targets++;
                } else {
                    typeString = typeString + "|";
                }
                targets++;
            }

            // Reached with allNotNull true even when fewer than five entries were read, because
            // the targets limit ended the line.
            if (allNotNull) {
                Log.d("extractCompakModeType", "pullConfiguration " + typeString);
                return CompakDoublesConfiguration.fromString(typeString);
            }
        }

        // No line had all its shots present.
        return CompakDoublesConfiguration.DEFAULT;
    }

    /**
     * Selection has no effect on Compak bars.
     */
    @Override
    public void setSelected(Integer shotNumber) {

    }
}
