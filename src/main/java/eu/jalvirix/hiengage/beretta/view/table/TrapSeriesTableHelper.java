/*
 * Builds the trap-shooting version of a series results table on top of BaseSeriesTableHelper,
 * which drives the drawing and calls back into these overrides. For each clay it renders a row
 * with sequence number, platform, direction arrow, the two shot times and a coloured result
 * circle, and wires click and long-click editing unless the trainer point of view is active. After
 * the rows it appends summary rows that average shot times per outcome and total the counted
 * clays. While drawing, it also records per pull the triangle view and sequence-number views so
 * callers can reach them through getPullsTrajectoryMap.
 */
package eu.jalvirix.hiengage.beretta.view.table;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.Shot;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;
import eu.jalvirix.hiengage.beretta.model.data.StatusStat;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditGenericSingleBaseShotResultDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditHandmadeGenericSingleShotResultDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trap-specific table helper; isTrainerPov turns off every editing hook and selectable background,
 * and isSeriesCreation picks the hand-made edit dialog and drops selectable shot headers.
 */
public class TrapSeriesTableHelper extends BaseSeriesTableHelper {

    /**
     * Keyed by pull number; emptied at the start of each drawTable and refilled as the base class
     * calls addRowsForPull, so it only describes the rows currently on screen.
     */
    private final Map<Integer, TableTrajectoryHelper> pullsTrajectoryMap = new HashMap<>();
    /**
     * May be null, in which case taps on a row's direction cell do nothing.
     */
    OnShow3DTrajectory listener3DTrajectory;

    /**
     * The 3D trajectory listener is the only extra input; everything else is handed to the base
     * helper unchanged.
     */
    public TrapSeriesTableHelper(
            Activity context,
            TableLayout tableLayout,
            EditBaseShotDialog.OnEditShotListener listener,
            OnShow3DTrajectory listener3DTrajectory,
            boolean isTrainerPov,
            boolean isSeriesCreation
    ) {
        super(context, tableLayout, listener, isTrainerPov, isSeriesCreation);
        this.listener3DTrajectory = listener3DTrajectory;
    }

    /**
     * Returns the live map, not a copy, so its contents change on every redraw.
     */
    public Map<Integer, TableTrajectoryHelper> getPullsTrajectoryMap() {
        return pullsTrajectoryMap;
    }

    /**
     * Inflates the trap header and marks which header cells look selectable for the current mode.
     */
    @Override
    TableRow createTableHeaderRow() {
        TableRow headerRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_header_trap, null);

        TextView layoutType = (TextView) headerRow.findViewById(R.id.type);
        TextView layoutFirstShot = (TextView) headerRow.findViewById(R.id.shoot1);
        TextView layoutSecondShot = (TextView) headerRow.findViewById(R.id.shoot2);
        TextView layoutResult = (TextView) headerRow.findViewById(R.id.result);

        // Trainers get plain headers throughout; otherwise the type and result headers always look
        // selectable.
        if (!isTrainerPov) {
            // Shot-time headers are only styled as selectable outside series creation.
            if (!isSeriesCreation) {
                layoutFirstShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
                layoutSecondShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
            }
            layoutType.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
            layoutResult.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
        }

        return headerRow;
    }

    /**
     * Lets the base class create the pull's rows, then collects the sequence-number TextViews of
     * those rows into a TableTrajectoryHelper stored under the pull number.
     */
    @Override
    protected ImageView addRowsForPull(int pull, List<TableRow> listRows, List<TableRow> listRowsSplit) {
        // A fresh helper per call, so a repeated pull number replaces the earlier entry in the
        // map.
        TableTrajectoryHelper helper = new TableTrajectoryHelper();
        // The triangle comes from the base implementation and is passed back unchanged after being
        // recorded.
        ImageView triangle = super.addRowsForPull(pull, listRows, listRowsSplit);
        helper.triangle = triangle;

        List<TextView> listSeqNum = new ArrayList<>();
        for (TableRow row : listRows) {
            TextView seqNum = (TextView) getFirstCellOfTableRow(row).getChildAt(0);
            listSeqNum.add(seqNum);
        }
        // Split rows are only included when the row's first cell wraps a RelativeLayout, the shape
        // that holds a sequence number; other split rows are skipped.
        for (TableRow row : listRowsSplit) {
            if (((LinearLayout) row.getChildAt(0)).getChildAt(0) instanceof RelativeLayout) {
                TextView seqNum = (TextView) getFirstCellOfTableRow(row).getChildAt(0);
                listSeqNum.add(seqNum);
            }
        }
        helper.listOfSeqNumViewByPull = listSeqNum;
        pullsTrajectoryMap.put(pull, helper);

        return helper.triangle;
    }

    /**
     * Inflates one summary row: a result circle for the outcome, average first and second shot
     * times, and a count.
     */
    private TableRow createStatsRow(
            ShotResultType shotResultType,
            float avgFirstShot,
            float avgSecondShot,
            int totCount
    ) {
        TableRow resultRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_result_trap, null);

        TextView result = (TextView) resultRow.findViewById(R.id.shot);

        // DEFAULT leaves the circle without a background, which marks the overall total row.
        switch (shotResultType) {

            case POSITIVE_FIRST_SHOT:
                result.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                break;
            case POSITIVE_SECOND_SHOT:
                result.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));
                // The second-shot circle carries a small bold "2" so it can be told apart from the
                // first-shot circle beyond colour alone.
                result.setText("2");
                result.setTextSize(10f);
                result.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                break;
            case NEGATIVE:
                result.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                break;
            default:
                break;
        }

        TextView avgFirst = (TextView) resultRow.findViewById(R.id.sparo1_avg);

        // A zero average shows "-", which is what an outcome with no clays produces.
        avgFirst.setText(avgFirstShot != 0 ? GenericUtils.getTwoDecimalsValue(avgFirstShot) : "-");
        // Per-outcome rows get the filled border; the DEFAULT total row gets bold text on the
        // plain border instead, the same rule repeated below for the second average and the count.
        if (!shotResultType.equals(ShotResultType.DEFAULT)) {
            avgFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            avgFirst.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            avgFirst.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }
        TextView avgSecond = (TextView) resultRow.findViewById(R.id.sparo2_avg);
        avgSecond.setText(avgSecondShot != 0 ? GenericUtils.getTwoDecimalsValue(avgSecondShot) : "-");
        if (!shotResultType.equals(ShotResultType.DEFAULT)) {
            avgSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            avgSecond.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            avgSecond.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }
        TextView totShot = (TextView) resultRow.findViewById(R.id.tot);
        if (!shotResultType.equals(ShotResultType.DEFAULT)) {
            totShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            totShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            totShot.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }
        totShot.setText(String.valueOf(totCount));

        return resultRow;
    }

    /**
     * Appends four summary rows, each followed by a divider: first-try, second-try and missed
     * averages computed here, then the overall row from totalStat.
     */
    @Override
    protected void createStatsRows() {
        // Both statistic sources are needed; if either is missing no summary rows are added at
        // all.
        if (stats == null || totalStat == null) {
            return;
        }
        // These hold sums of time multiplied by count, turned into weighted means after the loop.
        float avgFirstShotFirstTry = 0.0f, avgSecondShotFirstTry = 0.0f;
        float avgFirstShotSecondTry = 0.0f, avgSecondShotSecondTry = 0.0f;
        float avgFirstShotMissed = 0.0f, avgSecondShotMissed = 0.0f;

        int firstTryCount = 0, secondTryCount = 0, missedCount = 0;
        // Each StatusStat is one group of clays with a shared status, count and shot times; groups
        // with the same status are merged. Example: first_try groups (count 2, first time 1.0) and
        // (count 3, first time 1.5) sum to 6.5 over 5 clays, giving an average of 1.3.
        for (StatusStat stat : stats) {

            // Statuses other than the three listed fall through and are not counted in any row.
            switch (stat.getStatus()) {
                case "first_try":
                    firstTryCount += stat.getCount();
                    avgFirstShotFirstTry += stat.getFirstShotTime() * stat.getCount();
                    avgSecondShotFirstTry += stat.getSecondShotTime() * stat.getCount();
                    break;
                case "second_try":
                    secondTryCount += stat.getCount();
                    avgFirstShotSecondTry += stat.getFirstShotTime() * stat.getCount();
                    avgSecondShotSecondTry += stat.getSecondShotTime() * stat.getCount();
                    break;
                case "missed":
                    missedCount += stat.getCount();
                    avgFirstShotMissed += stat.getFirstShotTime() * stat.getCount();
                    avgSecondShotMissed += stat.getSecondShotTime() * stat.getCount();
                    break;
            }
        }

        // With a zero count the sum is passed as is; every term was multiplied by a zero count, so
        // it is 0 and the row shows "-" instead of dividing by zero.
        TableRow firstTryRow = createStatsRow(
                ShotResultType.fromString("first_try"),
                firstTryCount != 0 ? avgFirstShotFirstTry / firstTryCount : avgFirstShotFirstTry,
                firstTryCount != 0 ? avgSecondShotFirstTry / firstTryCount : avgSecondShotFirstTry,
                firstTryCount);
        // Appending at getChildCount places the summary after all clay rows already added.
        tableLayout.addView(firstTryRow, tableLayout.getChildCount());
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));


        TableRow secondTryRow = createStatsRow(
                ShotResultType.fromString("second_try"),
                secondTryCount != 0 ? avgFirstShotSecondTry / secondTryCount : avgFirstShotSecondTry,
                secondTryCount != 0 ? avgSecondShotSecondTry / secondTryCount : avgSecondShotSecondTry,
                secondTryCount);
        tableLayout.addView(secondTryRow, tableLayout.getChildCount());
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));


        TableRow missedRow = createStatsRow(
                ShotResultType.fromString("missed"),
                missedCount != 0 ? avgFirstShotMissed / missedCount : avgFirstShotMissed,
                missedCount != 0 ? avgSecondShotMissed / missedCount : avgSecondShotMissed,
                missedCount
        );
        tableLayout.addView(missedRow, tableLayout.getChildCount());
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));

        // The total row takes its averages straight from totalStat and counts all clays except
        // no-target ones, e.g. 25 total with 2 no-target shows 23.
        TableRow resultRow = createStatsRow(
                ShotResultType.DEFAULT,
                totalStat.getFirstShotTime().floatValue(),
                totalStat.getSecondShotTime().floatValue(),
                totalStat.getTotCount().intValue() - totalStat.getNoTargetCount().intValue()
        );
        tableLayout.addView(resultRow, tableLayout.getChildCount());
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));
    }

    /**
     * Builds one clay row; a null clay yields a placeholder row with dashes and a gray circle and
     * no editing.
     */
    @Override
    protected TableRow createTableRow(boolean isFrequentRepetitions, boolean isPullRow, int number, Clay clay) {
        TableRow resultRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_row_trap, null);

        TextView seqNum = (TextView) resultRow.findViewById(R.id.seqNum);
        seqNum.setText(String.valueOf(number));

        TextView platform = (TextView) resultRow.findViewById(R.id.platform);
        // A platform of null or 0 is shown as "-".
        if (clay != null && clay.getAttempt().getPlatform() != null && clay.getAttempt().getPlatform() != 0) {
            platform.setText(String.valueOf(clay.getAttempt().getPlatform()));
        } else {
            platform.setText("-");
        }
        RelativeLayout typeLayout = (RelativeLayout) resultRow.findViewById(R.id.typeLayout);
        TextView type = (TextView) resultRow.findViewById(R.id.arrow);

        // Direction drawing, editing and the 3D trajectory tap are only wired when the clay has a
        // direction.
        if (clay != null && clay.getDirection() != null) {
            if (!isTrainerPov) {
                setupShotTypeEditing(typeLayout, clay);
            }
            // The listener is checked at tap time, so a null listener just makes the tap a no-op.
            typeLayout.setOnClickListener(v -> {
                if (listener3DTrajectory != null) {
                    listener3DTrajectory.show3DTrajectory(clay);
                }
            });

            // LEFT, CENTER and RIGHT show an arrow drawable; DEFAULT shows "-" and other values
            // leave the cell empty.
            switch (clay.getDirection()) {

                case LEFT:
                    type.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_left_shot_small));
                    break;
                case CENTER:
                    type.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_center_shot_small));
                    break;
                case RIGHT:
                    type.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_right_shot_small));
                    break;
                case DEFAULT:
                    type.setText("-");
                    break;
                default:
                    type.setText("");
                    break;
            }
        }

        TextView timeOne = (TextView) resultRow.findViewById(R.id.sparo1);

        // The first shot time is read only when shot 1 exists; otherwise it stays 0 and renders as
        // "-".
        float sparo1Value = 0;
        if (clay != null) {
            if (clay.getShot(1) != null) {
                sparo1Value = clay.getShotTime(1);
            }
        }

        // Shot times whose reliability is not OK are drawn in red as a warning.
        if (clay != null && clay.getShot(1) != null && clay.getShot(1).getReliability() != Shot.Reliability.OK) {
            timeOne.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }

        timeOne.setText(sparo1Value != 0 ? GenericUtils.getTwoDecimalsValue(sparo1Value) : "-");

        // Editing is only offered for a real time; a "-" cell stays plain since there is no value
        // to change.
        if(clay != null && !timeOne.getText().toString().equals("-")) {
            if (!isTrainerPov) {
                setupShotTimeEditing(timeOne,clay,true);
                timeOne.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
            } else {
                timeOne.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            }
        } else {
            timeOne.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }
        float sparo2Value = 0;

        TextView timeTwo = (TextView) resultRow.findViewById(R.id.sparo2);

        // The second shot time is read whenever a clay exists; a 0 result is shown as "-".
        if (clay != null) {
            sparo2Value = clay.getShotTime(2);
        }
        // The second time starts gray and is only switched to red below when its reliability is
        // not OK.
        timeTwo.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));

        if (clay != null && clay.getShot(2) != null && clay.getShot(2).getReliability() != Shot.Reliability.OK) {
            timeTwo.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }
        timeTwo.setText(sparo2Value != 0 ? GenericUtils.getTwoDecimalsValue(sparo2Value) : "-");
        if(clay != null && !timeTwo.getText().toString().equals("-")) {
            if (!isTrainerPov) {
                setupShotTimeEditing(timeTwo,clay, false);
                timeTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
            } else {
                timeTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            }
        } else {
            timeTwo.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }

        RelativeLayout status = (RelativeLayout) resultRow.findViewById(R.id.status_relativeLayout);
        TextView tot = (TextView) resultRow.findViewById(R.id.tot);

        // The early return skips the attempt and result handling, which both dereference the clay.
        if (clay == null) {
            tot.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
            return resultRow;
        }

        // Sets the symbol and status editing according to the attempt type; the result switch
        // afterwards sets the circle and may replace this text.
        switch (clay.getAttempt().getAttemptType()) {
            case VALID:
                // Under frequent repetitions a valid attempt in a pull with repetitions shows the
                // repetition symbol and keeps the caller's isFrequentRepetitions flag for editing;
                // otherwise editing gets false.
                if (clay.getAttempt().getPull().hasRepetitions() &&
                        Session.getInstance(context).isFrequentRepetitionsEnabled()) {
                    tot.setText(context.getString(R.string.r_symb));
                    tot.setTextSize(10);
                    if(!isTrainerPov) {
                        setupStatusEditing(status, clay, isFrequentRepetitions);
                    }
                } else if(!isTrainerPov) {
                    setupStatusEditing(status, clay, false);
                }
                break;
            // Repetition attempts always show the repetition symbol.
            case REPETITION:
                tot.setText(context.getString(R.string.r_symb));
                tot.setTextSize(10);
                if(!isTrainerPov) {
                    setupStatusEditing(status, clay, isFrequentRepetitions);
                }
                break;
            // No-target attempts show their symbol in bold, with no result circle set later.
            case NO_TARGET:
                tot.setText(context.getString(R.string.nt_symb));
                tot.setTextSize(10);
                tot.setTypeface(null, Typeface.BOLD);
                // The symbol is coloured from the previous clay's result only when the previous
                // attempt was a different type; with no previous type, a previous no-target, or no
                // previous clay it stays black.
                if (clay.getAttempt().getPreviousAttemptType() == null ||
                        clay.getAttempt().getPreviousAttemptType().equals(Attempt.AttemptType.NO_TARGET)) {
                    tot.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                } else {
                    if (clay.getPreviousClay() != null) {
                        switch (clay.getPreviousClay().getClayResult()) {
                            case POSITIVE_FIRST_SHOT:
                                tot.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                                break;
                            case POSITIVE_SECOND_SHOT:
                                tot.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
                                break;
                            case NEGATIVE:
                                tot.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                break;
                            default:
                                tot.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                                break;
                        }
                    } else {
                        tot.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    }
                }
                // No-target attempts remain editable so the outcome can still be corrected.
                if(!isTrainerPov) {
                    setupStatusEditing(status, clay, isFrequentRepetitions);
                }
                break;
            default:
                break;
        }

        // Chooses the circle background from the clay result; no-target attempts are excluded so
        // their coloured symbol stands alone.
        switch (clay.getClayResult()) {

            case POSITIVE_FIRST_SHOT:
                if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NO_TARGET) {
                    tot.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                }
                break;
            case POSITIVE_SECOND_SHOT:
                if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NO_TARGET) {
                    tot.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));
                    // The "2" label is put on valid attempts unless the pull has repetitions, this
                    // is the last attempt and frequent repetitions are on; in that case the
                    // repetition symbol set above stays.
                    if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID &&
                            (!clay.getAttempt().getPull().hasRepetitions() ||
                            !clay.isLastAttempt() ||
                            !Session.getInstance(context).isFrequentRepetitionsEnabled())) {
                        tot.setText("2");
                        tot.setTextSize(10);
                        tot.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                    }
                }
                break;
            // A miss gets a red circle only for valid or repetition attempts.
            case NEGATIVE:
                if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID ||
                        clay.getAttempt().getAttemptType() == Attempt.AttemptType.REPETITION) {
                    tot.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                }
                break;
            case DEFAULT:
                tot.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
                break;
            default:
                break;
        }


        return resultRow;
    }

    /**
     * Long-pressing the status cell opens the result edit dialog for this clay, reporting changes
     * through the shared edit listener.
     */
    @Override
    protected void setupStatusEditing(RelativeLayout status, Clay clay, boolean isFrequentRepetitions) {
        status.setOnLongClickListener((v) -> {
            // During series creation the hand-made variant of the dialog is used.
            if (isSeriesCreation) {
                new EditHandmadeGenericSingleShotResultDialog(context, clay, listener).show();
            } else {
                new EditGenericSingleBaseShotResultDialog(context, clay, listener).show();
            }
            return true;
        });
    }

    /**
     * Clearing first keeps entries from a previous draw from surviving when the redrawn table has
     * fewer pulls.
     */
    @Override
    protected void drawTable() {
        pullsTrajectoryMap.clear();
        super.drawTable();
    }

    /**
     * Per-pull record of the pull's triangle view and the sequence-number TextViews of its rows,
     * filled in addRowsForPull.
     */
    public static class TableTrajectoryHelper {

        public ImageView triangle;
        public List<TextView> listOfSeqNumViewByPull;

        public TableTrajectoryHelper() {
        }
    }

    /**
     * Callback fired when the user taps a clay's direction cell to see its trajectory in 3D.
     */
    public interface OnShow3DTrajectory {
        void show3DTrajectory(Clay clay);
    }
}
