/*
 * Chooses the grid image for compak series charts by reading the mode's pull descriptions from the
 * shared runtime storage, reducing one row of them to a pattern string and mapping the resulting
 * configuration to a drawable. Bar data goes to a compak-specific adapter that replaces the base
 * one.
 */
package eu.jalvirix.hiengage.beretta.view.chart.seriesBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.PullType;
import eu.jalvirix.hiengage.beretta.model.data.series.CompakDoublesConfiguration;
import eu.jalvirix.hiengage.beretta.view.adapter.series.CompakSeriesBarsAdapter;

import java.util.Map;

public class CompakSeriesBarChart extends BaseSeriesBarChart {

    public CompakSeriesBarChart(LinearLayout mainView) {
        super(mainView);
        // Replaces the adapter the base constructor created, so setData feeds this one.
        adapter = new CompakSeriesBarsAdapter(barChart);
    }

    @Override
    public Drawable getImageFromSpecialtyMode(Context context, Integer modeId) {
        Drawable resultDrawable;
        Log.d("getImageFromSpecialtyMo", "modeId " + modeId);
        // Starts with the unknown-code image, which is returned whenever the mode id, the mode
        // map, the mode entry or its mode code is missing, or the configuration has no case below,
        // such as DEFAULT.
        resultDrawable = ContextCompat.getDrawable(context, R.drawable.unknown_code);
        if (modeId != null && runtimeStorageManager.getModesForModeId() != null) {
            if (runtimeStorageManager.getModesForModeId().get(modeId) != null) {
                if (runtimeStorageManager.getModesForModeId().get(modeId).getModeCode() != null) {
                    // The mode code only gates this branch; the configuration itself is derived
                    // from the mode's per-pull descriptions.
                    CompakDoublesConfiguration configuration = extractCompakModeType(runtimeStorageManager.getModesForModeId().get(modeId).getModeDescription());
                    switch (configuration) {
                        // Each layout has two images: the _SIM constant maps to compak_code_N and
                        // the plain constant to compak_code_N_at_shot, while FIVE_SINGLES maps
                        // only to compak_code_1.
                        case DOUBLE_SINGLE_DOUBLE_SIM:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_8);
                            break;
                        case DOUBLE_SINGLE_DOUBLE:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_8_at_shot);
                            break;
                        case THREE_SINGLES_DOUBLE_SIM:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_7);
                            break;
                        case THREE_SINGLES_DOUBLE:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_7_at_shot);
                            break;
                        case TWO_SINGLES_DOUBLES_SINGLE_SIM:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_6);
                            break;
                        case TWO_SINGLES_DOUBLES_SINGLE:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_6_at_shot);
                            break;
                        case SINGLE_TWO_DOUBLES_SIM:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_5);
                            break;
                        case SINGLE_TWO_DOUBLES:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_5_at_shot);
                            break;
                        case SINGLE_DOUBLE_TWO_SINGLES_SIM:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_4);
                            break;
                        case SINGLE_DOUBLE_TWO_SINGLES:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_4_at_shot);
                            break;
                        case TWO_DOUBLES_ONE_SINGLE_SIM:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_3);
                            break;
                        case TWO_DOUBLES_ONE_SINGLE:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_3_at_shot);
                            break;
                        case DOUBLE_THREE_SINGLES_SIM:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_2);
                            break;
                        case DOUBLE_THREE_SINGLES:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_2_at_shot);
                            break;
                        case FIVE_SINGLES:
                            resultDrawable = ContextCompat.getDrawable(context, R.drawable.compak_code_1);
                            break;

                    }
                }
            }
        }
        return resultDrawable;
    }

    /**
     * Builds the pattern from the first of rows 0 to 4 whose read entries are all present, with
     * 1-based keys so row r, column c reads key r*5+c+1; if no row is complete it returns DEFAULT.
     */
    private static CompakDoublesConfiguration extractCompakModeType(Map<Integer, ModeDescriptionModel> modeDescription) {

        String pullConfiguration = "";
        int pull = 0;
        outerloop:
        for (int row = 0; row < 5; row++) {
            // Both are reset per row so a row abandoned midway leaves no partial pattern behind.
            pull = 0;
            pullConfiguration = "";
            // pull counts pulls rather than entries, so the loop stops once five pulls are covered
            // even if fewer than five columns were read.
            for (int column = 0; column < 5 && pull < 5; column++, pull++) {
                ModeDescriptionModel modeDescriptionModel = modeDescription.get(row * 5 + column + 1);
                if (modeDescriptionModel == null) {
                    // incomplete row: try the next one
                    continue outerloop;
                }
                // A double adds a second pull on top of the loop's own increment. Example: single,
                // double on shot, single, single gives |, [], |, | with pull reaching 5 after four
                // entries, so the pattern is |[]|| and the fifth entry is not read.
                if (modeDescriptionModel.getPullType().isDouble()) {
                    if (modeDescriptionModel.getPullType() == PullType.DOUBLE_ON_SHOT) {
                        pullConfiguration += "[]";
                    } else {
                        pullConfiguration += "{}";
                    }
                    pull++;
                } else {
                    pullConfiguration += "|";
                }
            }
            Log.d("extractCompakModeType", "pullConfiguration " + pullConfiguration);
            // Returns after the first row that completes, so later rows never affect the result.
            return CompakDoublesConfiguration.fromString(pullConfiguration);
        }
        return CompakDoublesConfiguration.DEFAULT;
    }

    @Override
    public void setSelected(Integer targetNumber) {
    }
}
