/*
 * Fills MPAndroidChart bar charts that show one shooting series as a row of equal-height bars,
 * with the color of each bar encoding a shot or clay result, and fills the label grids beside
 * them. The list-of-shots overloads look up each shot by its number. The Series overloads walk the
 * pulls in the order given by the mode description from RuntimeStorageManager and hand each bar to
 * generateSkeetBar or generateTrapBar, which append to shared values and colorValues lists. Most
 * populate methods refresh the chart's first data set when one exists and otherwise create it. The
 * remaining helpers map shot directions, specialties and mode codes to images and platform
 * numbers.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieShot;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static eu.jalvirix.hiengage.beretta.model.data.Attempt.AttemptType.NO_TARGET;

/**
 * Only static methods and no fields, so each call works solely on the chart, layouts and
 * RuntimeStorageManager data it is given or reads.
 */
public class ChartUtils {

    /**
     * Helper method to set up a Bar Chart on creation with default parameters
     *
     * @param chart         Bar Chart that has to be set up
     * @param specialtyType Specialty Type of the series (currently not used)
     */
    public static void setupSerieRowBarChart(BarChart chart, SpecialtyType specialtyType) {

        Context context = chart.getContext();

        // All four chart decorations are switched off, so only the bars, their drawn values and
        // their icons remain visible.
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        // Touch and pinch zoom are disabled, which makes the row a fixed display that the user
        // cannot pan or scale.
        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);

        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        // Values and icons are drawn above each bar. With the 120 maximum set below, a full bar of
        // 100 leaves 20 units of headroom for them.
        chart.setDrawValueAboveBar(true);
        chart.setHighlightFullBarEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        // The range is fixed at 0 to 120 rather than fitted to the data, so a full bar of 100 has
        // the same height on every row whatever the row contains.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(120f);

        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

    }


    /**
     * Modify the Bar Chart in order to show the Series Data for Skeet mode
     *
     * @param chart Bar Chart for showing data
     * @param shots Series data represented as a List of Shots
     */
    public static void setSkeetRowBarData(BarChart chart, List<ShootingSerieShot> shots) {
        Context context = chart.getContext();

        // Every bar built here is a single value, so each slot adds exactly one entry and one
        // color, and the two lists stay index-aligned.
        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<Integer> colorValues = new ArrayList<>();

        ShootingSerieShot shot;
        // Always builds 25 slots with x from 0 to 24 and asks for shot number i + 1. A shorter
        // list leaves the remaining slots as placeholders, and shots numbered above 25 are never
        // shown.
        for (int i = 0; i < 25; i++) {
            shot = GenericUtils.seriesContainsShot(shots, i + 1);
            if (shot != null) {
                // Every bar has height 100, so only the color carries the result: red for
                // NEGATIVE, green for POSITIVE_FIRST_SHOT and light gray for any other status.
                switch (shot.getStatusEnum()) {
                    case NEGATIVE:
                        values.add(new BarEntry(i, 100f));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorRed));
                        break;
                    case POSITIVE_FIRST_SHOT:
                        values.add(new BarEntry(i, 100));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                        break;
                    default:
                        values.add(new BarEntry(i, 100f));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorLightGray));
                        break;
                }
            } else {
                // No shot carries this number, so a darker gray placeholder marks the slot as not
                // yet shot.
                values.add(new BarEntry(i, 100f));
                colorValues.add(ContextCompat.getColor(context, R.color.colorGray));
            }
        }

        // When the chart already holds data, the entries and colors are swapped and both the data
        // and chart are notified.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set.setValues(values);
            set.setColors(colorValues);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {

            // First fill of this chart: it builds the single data set that later calls find at
            // index 0 and refresh in place.
            BarDataSet set = new BarDataSet(values, "set1");

            // The (0, -10) offset shifts entry icons from their default spot above the bar.
            // Entries built in this method carry no icon.
            set.setIconsOffset(new MPPointF(0, -10));

            set.setDrawValues(true);
            set.setDrawIcons(true);
            set.setColors(colorValues);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            BarData data = new BarData(dataSets);

            // White value text at size 15. The Series overload for Skeet uses 12.
            data.setValueTextColor(Color.WHITE);
            data.setValueTextSize(15f);
            data.setDrawValues(true);
            chart.setData(data);
        }
        chart.getXAxis().setCenterAxisLabels(true);
        chart.invalidate();

    }

    /**
     * Appends one bar at currentPosition to values and its colors to colorValues, and writes the
     * repetition counts for the clay into the two labels. When clay is null, pull and lastAttempt
     * are never read, so callers may pass null for them.
     */
    private static void generateSkeetBar(Context context,
                                         Clay clay,
                                         TextView seriesRowDoublePositive,
                                         TextView seriesRowDoubleNegative,
                                         Pull pull,
                                         Attempt lastAttempt,
                                         int currentPosition,
                                         ArrayList<BarEntry> values,
                                         ArrayList<Integer> colorValues) {

        if (clay != null) {

            // Counts the repetitions and no-target clays attached to this clay, skipping those
            // whose attempt is NO_TARGET. Only first-shot hits and misses are counted; other
            // results fall through the default branch.
            int posCounter = 0;
            int negCounter = 0;

            for (Clay positiveOrNegativeClay : clay.getClayRepetitionsAndNTs().values()) {
                if (positiveOrNegativeClay.getAttempt().getAttemptType() != NO_TARGET)
                    switch (positiveOrNegativeClay.getClayResult()) {
                        case POSITIVE_FIRST_SHOT:
                            posCounter++;
                            break;
                        case NEGATIVE:
                            negCounter++;
                            break;
                        default:
                            break;
                    }
            }

            // Each label shows a plus sign and the count, or stays empty at zero. For example, two
            // first-shot repetitions and one missed repetition give "+2" and "+1".
            seriesRowDoublePositive.setText(posCounter > 0 ? "+" + posCounter : "");
            seriesRowDoubleNegative.setText(negCounter > 0 ? "+" + negCounter : "");

            // When the pull had repetitions or no-targets, the bar is drawn as a stacked 1 plus 99
            // instead of a single 100. The total height is the same, and the formatter in
            // setSkeetRowBarData labels the 1-high segment with "R".
            boolean shouldHaveExtraGraphicObject = pull.hasRepetitions() || pull.hasNoTargets();

            ShotResultType clayResult = clay.getClayResult();
            // If the last attempt was a no-target and an earlier clay exists, the bar shows that
            // earlier clay's result instead of the no-target one.
            if (lastAttempt.getAttemptType() == NO_TARGET && clay.getPreviousClay() != null) {
                clayResult = clay.getPreviousClay().getClayResult();
            }

            // colorValues receives one color per stack segment in order. A stacked result
            // therefore adds two colors and a plain bar adds one.
            switch (clayResult) {
                case NEGATIVE:
                    if (shouldHaveExtraGraphicObject) {
                        values.add(new BarEntry(currentPosition, new float[]{1, 99}));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorRed));
                    } else {
                        values.add(new BarEntry(currentPosition, 100));
                    }
                    // Shared by both branches: this is the only color of a plain bar, or the color
                    // of the 99 segment of a stacked one.
                    colorValues.add(ContextCompat.getColor(context, R.color.colorRed));
                    break;
                case POSITIVE_FIRST_SHOT:
                    if (shouldHaveExtraGraphicObject) {
                        values.add(new BarEntry(currentPosition, new float[]{1f, 99f}));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                    } else {
                        values.add(new BarEntry(currentPosition, 100));
                    }
                    colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                    break;
                // Any other result is drawn as a single light gray bar, with no stacked form,
                // whether or not the pull had repetitions.
                default:
                    values.add(new BarEntry(currentPosition, 100));
                    colorValues.add(ContextCompat.getColor(context, R.color.colorLightGray));
                    break;
            }

        } else {
            // No clay yet: a dark gray placeholder bar, and both labels are cleared so that values
            // from an earlier refresh do not remain.
            values.add(new BarEntry(currentPosition, 100));
            colorValues.add(ContextCompat.getColor(context, R.color.colorGray));
            seriesRowDoublePositive.setText("");
            seriesRowDoubleNegative.setText("");
        }
    }

    /**
     * Modify the Bar Chart in order to show the Series Data for Skeet mode (along with the done clays grid)
     *
     * @param chart Bar Chart to be populated and refreshed
     */
    public static void setSkeetRowBarData(BarChart chart, Series series, LinearLayout gridContainer) {
        Context context = chart.getContext();
        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<Integer> colorValues = new ArrayList<>();

        // Read at the start, but used only at the end to decide whether the repetition grid is
        // shown.
        boolean hasRepetitions = series.hasRepetitions();

        LinearLayout fstContainer = gridContainer.findViewById(R.id.fstRepContainer);
        LinearLayout sndContainer = gridContainer.findViewById(R.id.sndRepContainer);
        LinearLayout msdContainer = gridContainer.findViewById(R.id.msdRepContainer);
        // The Skeet grid uses only the first-shot and missed rows, so the second-shot row is
        // hidden here. The Trap overload fills all three rows.
        sndContainer.setVisibility(View.GONE);

        TextView seriesRowDoublePositive;
        TextView seriesRowDoubleNegative;

        // Looks up the series' mode by its id. If no description exists, the loop and padding are
        // skipped entirely: the chart receives no entries and the labels keep their previous text.
        Map<Integer, SpecialtyModeDescriptionModel> modesForModeId =
                RuntimeStorageManager.getInstance().getModesForModeId();

        SpecialtyModeDescriptionModel specialtyModeDescriptionModel =
                modesForModeId.get(series.getModeId());

        if (specialtyModeDescriptionModel != null) {
            Map<Integer, ModeDescriptionModel> modeDescription = specialtyModeDescriptionModel.getModeDescription();

            Map<Integer, Pull> pulls = series.getPulls();

            Pull pull;
            ModeDescriptionModel modeDescriptionModel;

            // Both counters are 1-based. currentPull keys modeDescription and pulls, while
            // currentPosition is the slot, with bar x and grid child index equal to
            // currentPosition - 1.
            int currentPull = 1;
            int currentPosition = 1;

            // Stops once every described pull has been placed or slot 25 has been passed,
            // whichever comes first.
            while (currentPull<=modeDescription.size() && currentPosition <= 25) {
                modeDescriptionModel = modeDescription.get(currentPull);
                pull = pulls.get(currentPull);

                // Grid cells are taken by child index, so each grid row must hold at least as many
                // TextView children as there are slots.
                seriesRowDoublePositive = (TextView) fstContainer.getChildAt(currentPosition - 1);
                seriesRowDoubleNegative = (TextView) msdContainer.getChildAt(currentPosition - 1);

                if(modeDescriptionModel != null){
                    // A pull with an attempt is drawn from clay 1 of its last attempt, and that
                    // attempt is also what generateSkeetBar checks for no-target.
                    if (pull != null && pull.getLastAttempt() != null) {
                        Attempt lastAttempt = pull.getLastAttempt();
                        generateSkeetBar(context, lastAttempt.getClaysMap().get(1), seriesRowDoublePositive, seriesRowDoubleNegative, pull, lastAttempt, currentPosition - 1, values, colorValues);
                        // A double pull draws clay 2 in the next slot and advances currentPosition
                        // once more. Example: a single then a double puts bars at x 0, 1 and 2,
                        // leaving currentPosition at 4.
                        if(modeDescriptionModel.getPullType().isDouble()){
                            seriesRowDoublePositive = (TextView) fstContainer.getChildAt(currentPosition);
                            seriesRowDoubleNegative = (TextView) msdContainer.getChildAt(currentPosition);
                            generateSkeetBar(context, lastAttempt.getClaysMap().get(2), seriesRowDoublePositive, seriesRowDoubleNegative, pull, lastAttempt, currentPosition, values, colorValues);
                            currentPosition++;
                        }
                    } else {
                        // A pull with no result yet still reserves its slots, two for a double, so
                        // every later pull keeps its position in the row.
                        generateSkeetBar(context, null, seriesRowDoublePositive, seriesRowDoubleNegative, pull, null, currentPosition - 1, values, colorValues);
                        if(modeDescriptionModel.getPullType().isDouble()) {
                            seriesRowDoublePositive = (TextView) fstContainer.getChildAt(currentPosition);
                            seriesRowDoubleNegative = (TextView) msdContainer.getChildAt(currentPosition);
                            generateSkeetBar(context, null, seriesRowDoublePositive, seriesRowDoubleNegative, pull, null, currentPosition, values, colorValues);
                            currentPosition++;
                        }
                    }
                }

                currentPosition++;
                currentPull++;
            }


            // Pads the remaining slots up to 25 with gray bars and cleared labels. Example: a loop
            // ending at currentPosition 21 adds bars at x 20 to 24.
            for (int i = currentPosition; i < 26; i++) {
                values.add(new BarEntry(i - 1, 100));
                colorValues.add(ContextCompat.getColor(context, R.color.colorGray));

                seriesRowDoublePositive = (TextView) fstContainer.getChildAt(i - 1);
                seriesRowDoubleNegative = (TextView) msdContainer.getChildAt(i - 1);

                seriesRowDoublePositive.setText("");
                seriesRowDoubleNegative.setText("");
            }

        }


        // The whole grid is shown only when the series has repetitions. Its labels are filled
        // either way.
        if (hasRepetitions) {
            gridContainer.setVisibility(View.VISIBLE);
        } else {
            gridContainer.setVisibility(View.GONE);
        }


        // Clears any extra top and bottom offset so the bars keep the full chart height.
        chart.setExtraBottomOffset(0);
        chart.setExtraTopOffset(0);

        // Reusing the existing set keeps its formatter, so only the entries and colors change
        // here.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set.setValues(values);
            set.setColors(colorValues);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            BarDataSet set = new BarDataSet(values, "set1");

            set.setIconsOffset(new MPPointF(0, -10));

            set.setDrawValues(true);
            set.setDrawIcons(true);
            set.setColors(colorValues);
            // Stacked values are formatted per segment. The value 1 occurs only as the base
            // segment from generateSkeetBar, so it gets "R" and loses its icon, and every other
            // value, including plain 100 bars, draws no text. Example: a missed clay with
            // repetitions, {1, 99}, shows "R" on the small red base.
            set.setValueFormatter(
                    (value, entry, dataSetIndex, viewPortHandler) -> {
                        if (value == 1f) {
                            entry.setIcon(null);
                            return "R";
                        } else {
                            return "";
                        }
                    }
            );

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            BarData data = new BarData(dataSets);

            data.setValueTextColor(Color.WHITE);
            // Size 12 rather than the 15 used by the list-of-shots overload.
            data.setValueTextSize(12f);
            data.setDrawValues(true);
            chart.setData(data);
        }
        chart.getXAxis().setCenterAxisLabels(true);
        chart.invalidate();

    }

    /**
     * Modify the Bar Chart in order to show the Series Data for Trap mode (along with the done clays grid)
     *
     * @param chart Bar Chart to be populated and refreshed
     * @param shots Series data represented as a List of Shots
     */
    public static void setTrapRowBarData(BarChart chart, List<ShootingSerieShot> shots) {
        Context context = chart.getContext();

        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<Integer> colorValues = new ArrayList<>();

        ShootingSerieShot shot;
        Drawable drawable;
        // The same fixed 25 slots as the Skeet list version, with shot number i + 1 at x = i.
        for (int i = 0; i < 25; i++) {
            shot = GenericUtils.seriesContainsShot(shots, i + 1);
            if (shot != null) {
                // Reset on every iteration so no icon carries over from the previous shot. Only
                // center, left and right directions yield an image; other directions give null and
                // no icon.
                drawable = null;
                if (shot.getShotType() != null) {
                    drawable = getImageFromShotType(context, shot.getShotType().getShotTypeEnum());
                }
                // First-shot hits and misses become full bars that carry the direction icon. A
                // second-shot hit is split into two segments instead.
                switch (shot.getStatusEnum()) {
                    case NEGATIVE:
                        values.add(new BarEntry(i, 100f, drawable));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorRed));
                        break;
                    case POSITIVE_FIRST_SHOT:
                        values.add(new BarEntry(i, 100, drawable));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                        break;
                    case POSITIVE_SECOND_SHOT:
                        // A second-shot hit is stacked as 60 green under 40 yellow, a total of
                        // 100, so two colors are pushed in segment order. The entry has no icon at
                        // creation; the formatter below attaches one.
                        values.add(new BarEntry(i, new float[]{60, 40}));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorYellow));
                        break;
                    default:
                        values.add(new BarEntry(i, 100f));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorLightGray));
                        break;
                }
            } else {
                values.add(new BarEntry(i, 100f));
                colorValues.add(ContextCompat.getColor(context, R.color.colorGray));
            }

        }

        // Reusing the existing set replaces entries and colors; the formatter is applied just on
        // first creation in the else branch.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet set = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set.setValues(values);
            set.setColors(colorValues);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {

            BarDataSet set = new BarDataSet(values, "set1");


            set.setIconsOffset(new MPPointF(0, -10));

            set.setDrawValues(true);
            set.setDrawIcons(true);
            set.setColors(colorValues);
            // Runs per stack segment. The 60 segment clears the entry's icon and is labelled "2".
            // The 40 segment looks the shot up again by x + 1, because x starts at 0 and shot
            // numbers at 1, and sets its direction icon on the entry. Full bars get no text and
            // keep the icon given at construction.
            set.setValueFormatter(new IValueFormatter() {
                                      @Override
                                      public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                          if (value == 60f) {
                                              entry.setIcon(null);
                                              return "2";
                                          } else if (value == 40f) {
                                              ShootingSerieShot shot = GenericUtils.seriesContainsShot(shots, (int) entry.getX() + 1);
                                              if (shot != null && shot.getShotType() != null) {
                                                  entry.setIcon(getImageFromShotType(context, shot.getShotType().getShotTypeEnum()));
                                              }
                                          }
                                          return "";
                                      }
                                  }

            );

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);

            BarData data = new BarData(dataSets);

            data.setValueTextColor(Color.WHITE);
            // White value text at size 15, used for the "2" labels on split bars.
            data.setValueTextSize(15f);
            data.setDrawValues(true);
            chart.setData(data);
        }
        chart.getXAxis().setCenterAxisLabels(true);
        chart.invalidate();

    }


    /**
     * The Trap form of generateSkeetBar. It adds a second-shot hit count and a third label, and
     * reads the pull through the clay's own attempt rather than from a parameter.
     */
    private static void generateTrapBar(Context context,
                                        Clay clay,
                                        TextView seriesRowSinglePositive,
                                        TextView seriesRowDoublePositive,
                                        TextView seriesRowDoubleNegative,
                                        int currentPosition,
                                        ArrayList<BarEntry> values,
                                        ArrayList<Integer> colorValues) {

        if (clay != null) {

            // Counts repetitions and no-target clays attached to this clay, skipping NO_TARGET
            // attempts. First-shot hits, second-shot hits and misses are counted separately.
            int posFstCounter = 0;
            int posSndCounter = 0;
            int negCounter = 0;

            for (Clay positiveOrNegativeClay : clay.getClayRepetitionsAndNTs().values()) {
                if (positiveOrNegativeClay.getAttempt().getAttemptType() != NO_TARGET)
                    switch (positiveOrNegativeClay.getClayResult()) {
                        case POSITIVE_FIRST_SHOT:
                            posFstCounter++;
                            break;
                        case POSITIVE_SECOND_SHOT:
                            posSndCounter++;
                            break;
                        case NEGATIVE:
                            negCounter++;
                            break;
                        default:
                            break;
                    }
            }

            // Example: one first-shot, two second-shot and no missed repetitions give "+1", "+2"
            // and an empty third label.
            seriesRowSinglePositive.setText(posFstCounter > 0 ? "+" + posFstCounter : "");
            seriesRowDoublePositive.setText(posSndCounter > 0 ? "+" + posSndCounter : "");
            seriesRowDoubleNegative.setText(negCounter > 0 ? "+" + negCounter : "");

            // True when the pull had repetitions or no-targets. It then adds a 1-high base segment
            // under each bar, keeping the total height at 100.
            boolean shouldHaveExtraGraphicObject = clay.getAttempt().getPull().hasRepetitions() || clay.getAttempt().getPull().hasNoTargets();

            //Used when graphic showed depends of the immediate previous clay. This occurs when the current clay is a NT
            ShotResultType clayResult = clay.getClayResult();
            if (clay.getAttempt().getAttemptType() == NO_TARGET && clay.getPreviousClay() != null) {
                clayResult = clay.getPreviousClay().getClayResult();
            }

            // colorValues receives one color per stack segment, in order. Example: a second-shot
            // hit with repetitions becomes {1, 59, 40} with green, green and yellow. Without
            // repetitions it becomes {60, 40} with green and yellow.
            switch (clayResult) {
                case NEGATIVE:
                    if (shouldHaveExtraGraphicObject) {
                        values.add(new BarEntry(currentPosition, new float[]{1, 99}));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorRed));
                    } else {
                        values.add(new BarEntry(currentPosition, 100));
                    }
                    colorValues.add(ContextCompat.getColor(context, R.color.colorRed));
                    break;
                case POSITIVE_FIRST_SHOT:
                    if (shouldHaveExtraGraphicObject) {
                        values.add(new BarEntry(currentPosition, new float[]{1f, 99f}));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                    } else {
                        values.add(new BarEntry(currentPosition, 100));
                    }
                    colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                    break;
                case POSITIVE_SECOND_SHOT:
                    if (shouldHaveExtraGraphicObject) {
                        values.add(new BarEntry(currentPosition, new float[]{1, 59, 40}));
                        colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                    } else {
                        values.add(new BarEntry(currentPosition, new float[]{60, 40}));
                    }
                    colorValues.add(ContextCompat.getColor(context, R.color.colorGreen));
                    colorValues.add(ContextCompat.getColor(context, R.color.colorYellow));
                    break;
                // Any other result is a single light gray bar, with no stacked form.
                default:
                    values.add(new BarEntry(currentPosition, 100));
                    colorValues.add(ContextCompat.getColor(context, R.color.colorLightGray));
                    break;
            }

        } else {
            // No clay yet: a dark gray placeholder, and all three labels are cleared.
            values.add(new BarEntry(currentPosition, 100));
            colorValues.add(ContextCompat.getColor(context, R.color.colorGray));
            seriesRowSinglePositive.setText("");
            seriesRowDoublePositive.setText("");
            seriesRowDoubleNegative.setText("");
        }
    }

    /**
     * Modify the Bar Chart in order to show the Series Data for Trap mode (along with the done clays grid,
     * shown only when the series has repetitions)
     *
     * @param chart Bar Chart to be populated and refreshed
     */
    public static void setTrapRowBarData(BarChart chart, Series series, LinearLayout gridContainer) {
        Map<Integer, Pull> pulls = series.getPulls();

        Context context = chart.getContext();

        ArrayList<BarEntry> values = new ArrayList<>();
        ArrayList<Integer> colorValues = new ArrayList<>();

        boolean hasRepetitions = series.hasRepetitions();

        // Trap uses all three grid rows: first-shot hits, second-shot hits and misses.
        LinearLayout fstContainer = gridContainer.findViewById(R.id.fstRepContainer);
        LinearLayout sndContainer = gridContainer.findViewById(R.id.sndRepContainer);
        LinearLayout msdContainer = gridContainer.findViewById(R.id.msdRepContainer);

        TextView seriesRowSinglePositive;
        TextView seriesRowDoublePositive;
        TextView seriesRowDoubleNegative;

        Pull pull;

        Map<Integer, SpecialtyModeDescriptionModel> modesForModeId =
                RuntimeStorageManager.getInstance().getModesForModeId();

        SpecialtyModeDescriptionModel specialtyModeDescriptionModel =
                modesForModeId.get(series.getModeId());

        // If the series' mode has no description, no bars are built and the labels keep their
        // previous text.
        if (specialtyModeDescriptionModel != null) {
            Map<Integer, ModeDescriptionModel> modeDescription = specialtyModeDescriptionModel.getModeDescription();

            int currentPull = 1;
            int currentPosition = 1;
            // Each Trap pull takes exactly one slot. The mode description is used here only for
            // its size, which bounds the number of pulls placed.
            while (currentPull<=modeDescription.size() && currentPosition <= 25) {
                pull = pulls.get(currentPull);

                seriesRowSinglePositive = (TextView) fstContainer.getChildAt(currentPosition - 1);
                seriesRowDoublePositive = (TextView) sndContainer.getChildAt(currentPosition - 1);
                seriesRowDoubleNegative = (TextView) msdContainer.getChildAt(currentPosition - 1);

                // Only clay 1 of the last attempt is drawn. A pull without an attempt gets a gray
                // placeholder through the null-clay path.
                if (pull != null && pull.getLastAttempt() != null) {
                    Attempt lastAttempt = pull.getLastAttempt();
                    generateTrapBar(context, lastAttempt.getClaysMap().get(1), seriesRowSinglePositive, seriesRowDoublePositive, seriesRowDoubleNegative, currentPosition - 1, values, colorValues);
                } else {
                    generateTrapBar(context, null, seriesRowSinglePositive, seriesRowDoublePositive, seriesRowDoubleNegative, currentPosition - 1, values, colorValues);
                }
                currentPosition++;
                currentPull++;
            }


            // Pads up to 25 slots with gray bars and blanked labels.
            for (int i = currentPosition; i < 26; i++) {
                values.add(new BarEntry(i - 1, 100));
                colorValues.add(ContextCompat.getColor(context, R.color.colorGray));

                seriesRowSinglePositive = (TextView) fstContainer.getChildAt(i - 1);
                seriesRowDoublePositive = (TextView) sndContainer.getChildAt(i - 1);
                seriesRowDoubleNegative = (TextView) msdContainer.getChildAt(i - 1);

                seriesRowSinglePositive.setText("");
                seriesRowDoublePositive.setText("");
                seriesRowDoubleNegative.setText("");
            }

        }

        if (hasRepetitions) {
            gridContainer.setVisibility(View.VISIBLE);
        } else {
            gridContainer.setVisibility(View.GONE);
        }

        // Unlike the other populate methods, this always builds a fresh data set and replaces the
        // chart's data. Values are hidden, and no formatter or icon offset is set.
        BarDataSet set = new BarDataSet(values, "set1");
        set.setDrawValues(false);
        set.setColors(colorValues);
        chart.setData(new BarData(set));
        chart.getXAxis().setCenterAxisLabels(true);
        chart.invalidate();

    }

    /**
     * @param context  App Context
     * @param shotType The ENUM Shot Direction to get the image from
     * @return Image depending on the desired Shot Direction
     */
    public static Drawable getImageFromShotType(Context context, ShotDirection shotType) {
        Drawable drawable;
        // Only CENTER, LEFT and RIGHT have an image here. Every other direction returns null, so
        // callers must accept a missing icon.
        switch (shotType) {
            case CENTER:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_center_shot_small);
                break;
            case LEFT:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_left_shot_small);
                break;
            case RIGHT:
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_right_shot_small);
                break;
            default:
                drawable = null;
                break;
        }
        return drawable;

    }

    /**
     * @param context  App Context
     * @param shotType The ENUM Shot Direction to get the image from
     * @return Image, rotated depending on the desired Shot Direction
     */
    public static Bitmap getImageFromShotType2(Context context, ShotDirection shotType) {
        // Reuses four base images, rotating some of them so that several directions share one
        // picture. Quartering going-away shots reuse the straight left and right images without
        // rotation, and unlisted directions return null.
        switch (shotType) {
            case QUARTERING_GOING_AWAY_L:
            case LEFT:
                return rotateDrawable(context, R.drawable.ic_left_shot_small, 0);
            case RIGHT:
            case QUARTERING_GOING_AWAY_R:
                return rotateDrawable(context, R.drawable.ic_right_shot_small, 0);
            case CENTER:
            case GOING_AWAY:
                return rotateDrawable(context, R.drawable.ic_center_shot_small, 0);
            case CROSSING_R:
                return rotateDrawable(context, R.drawable.ic_center_shot_small, 90);
            case QUARTERING_INCOMER_R:
                return rotateDrawable(context, R.drawable.ic_right_shot_small, 90);
            case INCOMER:
                return rotateDrawable(context, R.drawable.ic_center_shot_small, 180);
            case QUARTERING_INCOMER_L:
                return rotateDrawable(context, R.drawable.ic_left_shot_small, -90);
            case CROSSING_L:
                return rotateDrawable(context, R.drawable.ic_center_shot_small, -90);
            case TEAL:
                return rotateDrawable(context, R.drawable.ic_teal_shot_small, 0);
            default:
                return null;
        }
    }

    /**
     * Decodes the image resource and draws it, rotated by the given degrees, onto a new ARGB_8888
     * bitmap whose width and height are swapped relative to the source.
     */
    private static Bitmap rotateDrawable(Context context, int assetRef, int anglesOfRotation) {
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), assetRef);
        // The canvas is the source height wide and the source width high, and rotation pivots on
        // (h/2, h/2). Example: a 30-wide, 40-high image gives a 40x30 canvas with pivot (20, 20).
        // At 90 degrees a point (x, y) lands at (40 - y, x), exactly filling the canvas. At 0 the
        // image is simply drawn at the origin.
        Bitmap bmOverlay = Bitmap.createBitmap(image.getHeight(), image.getWidth(), Bitmap.Config.ARGB_8888);
        int canvasCenter = image.getHeight() / 2;
        Canvas canvas = new Canvas(bmOverlay);
        canvas.rotate(anglesOfRotation, canvasCenter, canvasCenter);
        canvas.drawBitmap(image, 0, 0, null);

        return bmOverlay;

    }

    /**
     * @param context       App Context
     * @param specialtyType The ENUM Specialty Type used to calculate the resulting image
     * @param modeId        It's an integer contains a specific value for a mode. This is used only on Skeet mode
     * @return A Drawable represented the top grid image for a set series
     */
    public static Drawable getImageFromSpecialtyMode(Context context, SpecialtyType specialtyType, Integer modeId) {
        Drawable grid;
        // Both Trap specialties share one platform image. Skeet depends on the mode, and any other
        // specialty returns null.
        switch (specialtyType) {
            case TRAP:
            case UNIVERSAL_TRAP:
                grid = ContextCompat.getDrawable(context, R.drawable.trap_platf2);
                break;
            case SKEET:
                grid = getTopGridForSkeetMode(context, modeId);
                break;
            default:
                grid = null;
        }

        return grid;
    }

    private static Drawable getTopGridForSkeetMode(Context context, Integer modeId) {

        RuntimeStorageManager runtimeStorageManager = RuntimeStorageManager.getInstance();

        // Each link of the lookup is checked before the switch, since a switch on a null string
        // would throw. Any missing piece falls through to the unknown-code image.
        if(modeId != null && runtimeStorageManager.getModesForModeId() != null
                && runtimeStorageManager.getModesForModeId().get(modeId) != null
                && runtimeStorageManager.getModesForModeId().get(modeId).getModeCode() != null) {
            String currentSkeetModeCode = runtimeStorageManager
                    .getModesForModeId().get(modeId).getModeCode();

            // Maps each known Skeet mode code to its own image. An unrecognised code gets the same
            // unknown-code image as a failed lookup.
            switch (currentSkeetModeCode) {
                case "SK_code_1":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_1);
                case "SK_code_4":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_4);
                case "SK_code_14_final_10_odd":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_10_odd);
                case "SK_code_14_final_10_even":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_10_even);
                case "SK_code_14_final_playoff":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_playoff);
                case "SK_code_25":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_25);
                case "SK_code_14_final_20":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_14_final_20);
                case "SK_code_14_playoff":
                    return ContextCompat.getDrawable(context, R.drawable.sk_code_14_playoff);
                default:
                    return ContextCompat.getDrawable(context, R.drawable.unknown_code);
            }
        }

        return ContextCompat.getDrawable(context, R.drawable.unknown_code);

    }


    /**
     * @param context    App Context
     * @param gridLayout Layout for adding the text fields used to set up the grid layout
     * @param modeId     Mode used to find the starting platform
     * @return A Map with key an integer value corresponding to the position in the grid, and as value
     * the corresponding text field
     */
    public static Map<Integer, TextView> initializeGridLayout(Context context,
                                                              LinearLayout gridLayout,
                                                              Integer modeId) {
        // Builds 25 platform-number cells, adds them to gridLayout in order and returns them keyed
        // 1 to 25 by slot.
        Map<Integer, TextView> gridCells = new HashMap<>();
        int height = (int) GenericUtils.getPixelFromDip(context, 15);
        // The same params object is shared by all cells. Each is 15 dp high, and weight 1.0 gives
        // every cell an equal share of the spare space along the layout's orientation.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height, 1.0f);
        int firstPlatform = getStartingPlatform(modeId);
        TextView seriesRowPlatform;
        int currentPlatform = firstPlatform;
        // The numbering starts at the mode's first platform and wraps after 5. Example: a start of
        // 4 gives 4, 5, 1, 2, 3, 4 and so on up to slot 25.
        for (int i = 1; i <= 25; i++) {
            // Platforms cycle from 1 to 5
            if (currentPlatform == 6) {
                currentPlatform = 1;
            }

            seriesRowPlatform = new TextView(context);
            seriesRowPlatform.setLayoutParams(layoutParams);

            seriesRowPlatform.setText(String.valueOf(currentPlatform));

            seriesRowPlatform.setGravity(Gravity.CENTER);
            seriesRowPlatform.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            seriesRowPlatform.setTextSize(COMPLEX_UNIT_SP, 12);
            seriesRowPlatform.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            seriesRowPlatform.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

            gridLayout.addView(seriesRowPlatform);

            gridCells.put(i, seriesRowPlatform);
            currentPlatform++;
        }
        return gridCells;
    }

    /**
     * Returns the platform number of pull 1 in the mode's description, or 1 when the mode id, the
     * mode map, the mode, its description, pull 1 or its platform number is missing.
     */
    private static int getStartingPlatform(Integer modeId) {
        Map<Integer, SpecialtyModeDescriptionModel> modesForModeId =
                RuntimeStorageManager.getInstance().getModesForModeId();
        if (modeId != null && modesForModeId != null && modesForModeId.get(modeId) != null) {
            SpecialtyModeDescriptionModel specialtyModeDescriptionModel =
                    modesForModeId.get(modeId);
            if(specialtyModeDescriptionModel != null && specialtyModeDescriptionModel.getModeDescription() != null) {
                ModeDescriptionModel modeDescriptionModel =
                        specialtyModeDescriptionModel.getModeDescription().get(1);
                if (modeDescriptionModel == null) {
                    return 1;
                } else {
                    if (modeDescriptionModel.getPlatformNumber() == null) return 1;
                    else return modeDescriptionModel.getPlatformNumber();
                }
            }
        }
        return 1;
    }

}
