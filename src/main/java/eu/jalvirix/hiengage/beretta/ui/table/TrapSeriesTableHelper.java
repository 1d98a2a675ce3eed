/*
 * Builds the trap-specific rows of a shot table on top of BaseSeriesTableHelper. It makes a
 * six-column header, one row per clay and summary rows that average shot times for each result.
 * addRowsForPull lets the base class build a pull's rows. It then records the returned triangle
 * ImageView and the sequence-number TextViews of those rows in pullsTrajectoryMap, keyed by the
 * circular pull index. drawTable empties that map before the base redraw, so it only describes the
 * current drawing. Editing handlers and selectable backgrounds are attached only when isTrainerPov
 * is false.
 */
package eu.jalvirix.hiengage.beretta.ui.table;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.Attempt;
import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.Shot;
import eu.jalvirix.hiengage.beretta.models.ShotResultType;
import eu.jalvirix.hiengage.beretta.models.StatusStat;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrapSeriesTableHelper extends BaseSeriesTableHelper {

    /**
     * Per-pull record filled in addRowsForPull: the triangle view returned by the base class and
     * the sequence-number views of every row belonging to that pull.
     */
    public static class TableTrajectoryHelper {

        /**
         * The ImageView returned by the base addRowsForPull for this pull, kept so callers can
         * reach it via getPullsTrajectoryMap.
         */
        public ImageView triangle;

        /**
         * Ordered with the pull's own rows first, then the repetition rows whose first cell is a
         * RelativeLayout, in the order the two input lists give them.
         */
        public List<TextView> listOfSeqNumViewByPull;

    }

    /**
     * Keyed by circular pull index; a second addRowsForPull call with the same index replaces the
     * earlier entry, and drawTable empties the map before each redraw.
     */
    private final Map<Integer, TableTrajectoryHelper> pullsTrajectoryMap = new HashMap<>();

    public TrapSeriesTableHelper(Activity context, TableLayout seriesTableLayout, BaseSeriesTableHelper.OnEditShotListener listener, boolean isSeriesCreation, boolean isTrainerPov) {
        super(context, seriesTableLayout, listener, isSeriesCreation, isTrainerPov);
    }

    /**
     * Returns the live field rather than a copy, so callers see entries added or cleared by later
     * redraws.
     */
    public Map<Integer, TableTrajectoryHelper> getPullsTrajectoryMap() {
        return pullsTrajectoryMap;
    }

    @Override
    protected Integer[] getHeaderTitlesResources() {
        // The column order here must match the cell order added in createTableRow (sequence,
        // platform, shot type, first time, second time, status) and createStatsRow, since each row
        // is a weighted LinearLayout rather than real TableLayout columns.
        return new Integer[]{R.string.sequence, R.string.platform_num, R.string.type, R.string.shoot1, R.string.shoot2, R.string.result};
    }

    @Override
    TableRow createTableHeaderRow() {
        // The whole header is a single LinearLayout inside the TableRow, with each title cell
        // weighted 1.0, so columns share the width equally instead of relying on TableLayout
        // column sizing.
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
        tableRow.setGravity(Gravity.CENTER);
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        for (String columnTitle : headerTitles) {
            TextView columnTitleView = new TextView(context);
            columnTitleView.setTextSize(9);
            columnTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            columnTitleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            columnTitleView.setText(columnTitle);
            columnTitleView.setLayoutParams(cellLayoutParams);
            columnTitleView.setGravity(Gravity.CENTER);
            // A column gets the selectable header background only when isColumnEditable accepts
            // its title and the table is not in trainer POV; everything else gets the plain
            // border.
            if (isColumnEditable(columnTitle) && !isTrainerPov) {
                columnTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
            } else {
                columnTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background));
            }
            // The same 24dp width and height is applied to the cells of data rows and summary
            // rows, keeping header and body cells the same size.
            columnTitleView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
            columnTitleView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
            rowLayout.addView(columnTitleView);
        }
        tableRow.addView(rowLayout);
        return tableRow;
    }

    @Override
    boolean isColumnEditable(String columnTitle) {
        // Matching is done on the localized header text, so the list is rebuilt from string
        // resources on each call and compared by String equality with the title passed in.
        List<String> editableColumnTitles;
        // Outside series creation, the two shot-time columns are editable as well. During series
        // creation, only the type and result columns are.
        if (!isSeriesCreation) {
            editableColumnTitles = new ArrayList<String>() {{
                add(context.getString(R.string.type));
                add(context.getString(R.string.shoot1));
                add(context.getString(R.string.shoot2));
                add(context.getString(R.string.result));
            }};
        } else {
            editableColumnTitles = new ArrayList<String>() {{
                add(context.getString(R.string.type));
                add(context.getString(R.string.result));
            }};
        }
        return editableColumnTitles.contains(columnTitle);
    }

    @Override
    protected ImageView addRowsForPull(int circularPullIndex, List<TableRow> listOfPullRows, List<TableRow> listOfRepetitionRows) {
        TableTrajectoryHelper tableTrajectoryData = new TableTrajectoryHelper();
        // The base class creates the rows and fills the two lists. This override only collects
        // references from them afterwards, so it depends on those lists already holding the built
        // rows.
        tableTrajectoryData.triangle = super.addRowsForPull(circularPullIndex, listOfPullRows, listOfRepetitionRows);

        List<TextView> rowAllSeqNumViews = new ArrayList<>();
        for (TableRow tableRowPair : listOfPullRows) {
            // The cast expects the first child of the row's first cell to be a TextView holding
            // the sequence number; a row of any other shape throws ClassCastException here.
            rowAllSeqNumViews.add((TextView) getFirstCellOfTableRow(tableRowPair).getChildAt(0));
        }

        for (TableRow tableRowPair : listOfRepetitionRows) {
            // Every repetition row's first child is cast to LinearLayout. Only rows whose leading
            // cell is a RelativeLayout, the shape createTableRow gives its sequence cell,
            // contribute a sequence-number view; others are skipped.
            LinearLayout tableRow = ((LinearLayout) tableRowPair.getChildAt(0));
            if (tableRow.getChildAt(0) instanceof RelativeLayout) {
                rowAllSeqNumViews.add((TextView) getFirstCellOfTableRow(tableRowPair).getChildAt(0));
            }
        }
        tableTrajectoryData.listOfSeqNumViewByPull = rowAllSeqNumViews;

        // Stored under the circular index, so a pull drawn again under the same index overwrites
        // its previous helper.
        pullsTrajectoryMap.put(circularPullIndex, tableTrajectoryData);

        return tableTrajectoryData.triangle;
    }

    // Summary row: result marker, average first/second shot times and number of attempts for the given result type
    private TableRow createStatsRow(ShotResultType shotResultType, float firstShotTime, float secondShotTime, int count) {
        // Converts 15dp to pixels with rounding, e.g. density 2.0 gives 15 * 2.0 + 0.5 = 30.5,
        // truncated to 30px; this is the size of the round result marker.
        int mergedWidth = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
        tableRow.setGravity(Gravity.CENTER);

        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        // The two leading cells are blank so the marker lands under the type column, the two times
        // under the shot columns and the count under the result column.
        TextView sequenceEmptyView = new TextView(context);
        sequenceEmptyView.setLayoutParams(cellLayoutParams);
        sequenceEmptyView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        sequenceEmptyView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        TextView platformEmptyView = new TextView(context);
        platformEmptyView.setLayoutParams(cellLayoutParams);
        platformEmptyView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        platformEmptyView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        RelativeLayout resultRelativeLayout = new RelativeLayout(context);
        resultRelativeLayout.setLayoutParams(cellLayoutParams);
        TextView resultView = new TextView(context);
        // DEFAULT is used for the overall total row, and it falls through without a background, so
        // that row shows no marker.
        switch (shotResultType) {
            case POSITIVE_FIRST_SHOT:
                resultView.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                break;
            case POSITIVE_SECOND_SHOT:
                resultView.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));
                resultView.setText("2");
                resultView.setTextSize(10);
                resultView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                break;
            case NEGATIVE:
                resultView.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                break;
            default:
                break;
        }
        resultRelativeLayout.addView(resultView);
        // The params are set after addView with a square mergedWidth size and then given
        // CENTER_IN_PARENT, so the circle is centred in its cell.
        resultView.setLayoutParams(new RelativeLayout.LayoutParams(mergedWidth, mergedWidth));
        RelativeLayout.LayoutParams layoutParamsResult = (RelativeLayout.LayoutParams) resultView.getLayoutParams();
        layoutParamsResult.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        resultView.setLayoutParams(layoutParamsResult);
        resultView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        resultView.setGravity(Gravity.CENTER);
        resultView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        resultView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        TextView firstShotTimeView = new TextView(context);
        firstShotTimeView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        firstShotTimeView.setLayoutParams(cellLayoutParams);
        // A value of exactly 0 is shown as "-", so a category with no attempts and a real average
        // of 0 look the same.
        firstShotTimeView.setText(firstShotTime != 0f ? GenericUtils.getTwoDecimalsValue(firstShotTime) : "-");
        firstShotTimeView.setGravity(Gravity.CENTER);
        firstShotTimeView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        firstShotTimeView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        // The total row (DEFAULT) is shown with bold times on the plain border background;
        // per-result rows use the shaded border background with normal weight.
        if (shotResultType != ShotResultType.DEFAULT) {
            firstShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            firstShotTimeView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            firstShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }

        TextView secondShotTimeView = new TextView(context);
        secondShotTimeView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        secondShotTimeView.setLayoutParams(cellLayoutParams);
        secondShotTimeView.setText(secondShotTime != 0f ? GenericUtils.getTwoDecimalsValue(secondShotTime) : "-");
        secondShotTimeView.setGravity(Gravity.CENTER);
        secondShotTimeView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        secondShotTimeView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        if (shotResultType != ShotResultType.DEFAULT) {
            secondShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        } else {
            secondShotTimeView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            secondShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }

        TextView countView = new TextView(context);
        countView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        countView.setLayoutParams(cellLayoutParams);
        countView.setGravity(Gravity.CENTER);
        countView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        countView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        // Both branches print the same count; only the background drawable differs between the
        // total row and the per-result rows.
        if (shotResultType != ShotResultType.DEFAULT) {
            countView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
            countView.setText(String.valueOf(count));
        } else {
            countView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            countView.setText(String.valueOf(count));
        }

        rowLayout.addView(sequenceEmptyView);
        rowLayout.addView(platformEmptyView);
        rowLayout.addView(resultRelativeLayout);
        rowLayout.addView(firstShotTimeView);
        rowLayout.addView(secondShotTimeView);
        rowLayout.addView(countView);
        tableRow.addView(rowLayout);

        return tableRow;
    }

    @Override
    protected void createStatsRows() {

        // Both the per-status list and the total are needed. If either is missing, no summary rows
        // are added.
        if (stats == null || totalStat == null) {
            return;
        }

        // Each "Elapsed" sum collects first-shot time times count, and each "Score" sum collects
        // second-shot time times count, giving count-weighted sums that are divided by the
        // category count below.
        float attemptsWithOneShotElapsed = 0;
        float attemptsWithOneShotScore = 0;

        float attemptsWithTwoShotElapsed = 0;
        float attemptsWithTwoShotScore = 0;

        float attemptsWithNegativeElapsed = 0;
        float attemptsWithNegativeScore = 0;

        int attemptsWithOneShot = 0;
        int attemptsWithTwoShot = 0;
        int attemptsWithNegative = 0;
        // The loop variable shadows the stats field. Statuses other than "first_try", "second_try"
        // and "missed" are ignored. Example: entries of first_try with count 3 and first time 0.5,
        // then count 1 and first time 0.9, give an Elapsed sum of 1.5 + 0.9 = 2.4 over 4 attempts.
        for (StatusStat stats : stats) {
            switch (stats.getStatus()) {
                case "first_try":
                    attemptsWithOneShot += stats.getCount();
                    attemptsWithOneShotElapsed += stats.getFirstShotTime() * stats.getCount();
                    attemptsWithOneShotScore += stats.getSecondShotTime() * stats.getCount();
                    break;
                case "second_try":
                    attemptsWithTwoShot += stats.getCount();
                    attemptsWithTwoShotElapsed += stats.getFirstShotTime() * stats.getCount();
                    attemptsWithTwoShotScore += stats.getSecondShotTime() * stats.getCount();
                    break;
                case "missed":
                    attemptsWithNegative += stats.getCount();
                    attemptsWithNegativeElapsed += stats.getFirstShotTime() * stats.getCount();
                    attemptsWithNegativeScore += stats.getSecondShotTime() * stats.getCount();
                    break;

            }
        }

        // Divides the sums by the count to get averages, e.g. 2.4 / 4 = 0.6. When the count is 0,
        // the raw sum is passed instead, which avoids 0/0 = NaN; with no matching entries that sum
        // is 0, and createStatsRow shows "-". Inserting at getChildCount() appends the row at the
        // end of the table.
        tableLayout.addView(createStatsRow(ShotResultType.fromString("first_try"), attemptsWithOneShot != 0 ? attemptsWithOneShotElapsed / attemptsWithOneShot : attemptsWithOneShotElapsed, attemptsWithOneShot != 0 ? attemptsWithOneShotScore / attemptsWithOneShot : attemptsWithOneShotScore, attemptsWithOneShot), tableLayout.getChildCount());
        // A dark gray divider follows every summary row, including the last one.
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));

        tableLayout.addView(createStatsRow(ShotResultType.fromString("second_try"), attemptsWithTwoShot != 0 ? attemptsWithTwoShotElapsed / attemptsWithTwoShot : attemptsWithTwoShotElapsed, attemptsWithTwoShot != 0 ? attemptsWithTwoShotScore / attemptsWithTwoShot : attemptsWithTwoShotScore, attemptsWithTwoShot), tableLayout.getChildCount());
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));


        tableLayout.addView(createStatsRow(ShotResultType.fromString("missed"), attemptsWithNegative != 0 ? attemptsWithNegativeElapsed / attemptsWithNegative : attemptsWithNegativeElapsed, attemptsWithNegative != 0 ? attemptsWithNegativeScore / attemptsWithNegative : attemptsWithNegativeScore, attemptsWithNegative), tableLayout.getChildCount());
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));

        // The total row takes its times directly from totalStat. Its count leaves out no-target
        // attempts, e.g. 25 total with 2 no-targets shows 23.
        tableLayout.addView(createStatsRow(ShotResultType.DEFAULT, totalStat.getFirstShotTime().floatValue(), totalStat.getSecondShotTime().floatValue(), totalStat.getTotCount() - totalStat.getNoTargetCount()), tableLayout.getChildCount());
        tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 6));
    }

    @Override
    protected TableRow createTableRow(boolean editable, boolean editableForType, int sequenceNumber, Clay clay) {
        int mergedWidth = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
        tableRow.setGravity(Gravity.CENTER);

        LinearLayout rowLayout = new LinearLayout(context);
        // Generated IDs are needed because the ConstraintSet below addresses views only by ID.
        rowLayout.setId(View.generateViewId());
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

        RelativeLayout sequenceRelativeLayout = new RelativeLayout(context);
        sequenceRelativeLayout.setLayoutParams(cellLayoutParams);
        ConstraintLayout sequenceConstraintLayout = new ConstraintLayout(context);
        sequenceRelativeLayout.addView(sequenceConstraintLayout);
        sequenceConstraintLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        sequenceConstraintLayout.setId(View.generateViewId());
        ConstraintSet set = new ConstraintSet();
        // The set is cloned from the still-empty layout. The connections added afterwards take
        // effect only when applyTo runs, after the TextView has been added.
        set.clone(sequenceConstraintLayout);
        TextView sequenceTitleView = new TextView(context);
        sequenceTitleView.setId(View.generateViewId());
        sequenceTitleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        sequenceTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        sequenceTitleView.setText(String.valueOf(sequenceNumber));
        sequenceTitleView.setGravity(Gravity.CENTER);
        sequenceTitleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sequenceTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        sequenceConstraintLayout.addView(sequenceTitleView);
        set.connect(sequenceConstraintLayout.getId(), ConstraintSet.TOP, sequenceTitleView.getId(), ConstraintSet.TOP);
        set.connect(sequenceConstraintLayout.getId(), ConstraintSet.BOTTOM, sequenceTitleView.getId(), ConstraintSet.BOTTOM);
        set.connect(sequenceConstraintLayout.getId(), ConstraintSet.LEFT, sequenceTitleView.getId(), ConstraintSet.LEFT);
        set.connect(sequenceConstraintLayout.getId(), ConstraintSet.RIGHT, sequenceTitleView.getId(), ConstraintSet.RIGHT);
        set.applyTo(sequenceConstraintLayout);

        rowLayout.addView(sequenceRelativeLayout);

        TextView platformTitle = new TextView(context);
        platformTitle.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        platformTitle.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        // Shows "-" when there is no clay, or when the attempt's platform is null or 0; otherwise
        // it shows the platform number.
        platformTitle.setText(clay != null && clay.getAttempt().getPlatform() != null && clay.getAttempt().getPlatform() != 0 ? String.valueOf(clay.getAttempt().getPlatform()) : "-");
        platformTitle.setGravity(Gravity.CENTER);
        platformTitle.setLayoutParams(cellLayoutParams);
        platformTitle.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        platformTitle.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        platformTitle.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        rowLayout.addView(platformTitle);


        RelativeLayout shotRelativeLayout = new RelativeLayout(context);
        shotRelativeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
        shotRelativeLayout.setLayoutParams(cellLayoutParams);

        TextView shotTitleView = new TextView(context);
        shotRelativeLayout.addView(shotTitleView);
        // The cast works because adding the TextView to a RelativeLayout without params gives it
        // default RelativeLayout.LayoutParams; reading the params before addView would return
        // null.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shotTitleView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        shotTitleView.setLayoutParams(layoutParams);
        // Only a clay with a direction gets type editing and the 3D-trajectory click. Without a
        // direction, the cell keeps its selectable background but has no listener and no icon.
        if (clay != null && clay.getDirection() != null) {
            if (!isTrainerPov) {
                setupShotTypeEditing(shotRelativeLayout, clay);
            }
            shotRelativeLayout.setOnClickListener((v) -> listener.show3DTrajectory(clay));
            switch (clay.getDirection()) {
                case LEFT:
                    shotTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_left_shot_small));
                    break;
                case RIGHT:
                    shotTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_right_shot_small));
                    break;
                case CENTER:
                    shotTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_center_shot_small));
                    break;
                // A DEFAULT direction shows "-" instead of an icon, while any other unlisted value
                // leaves the cell text empty.
                case DEFAULT:
                    shotTitleView.setText("-");
                    break;
                default:
                    shotTitleView.setText("");
                    break;
            }
        }

        rowLayout.addView(shotRelativeLayout);

        // The first time is read only when shot 1 exists; with no clay or no shot it stays 0 and
        // is shown as "-".
        float timeSec = clay != null && clay.getShot(1) != null ? clay.getShotTime(1) : 0;
        TextView firstShotTimeView = new TextView(context);
        firstShotTimeView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        firstShotTimeView.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        // A shot whose reliability is anything other than OK has its time shown in red.
        if (clay != null && clay.getShot(1) != null && clay.getShot(1).getReliability() != Shot.Reliability.OK) {
            firstShotTimeView.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }
        firstShotTimeView.setLayoutParams(cellLayoutParams);
        firstShotTimeView.setText(timeSec != 0f ? GenericUtils.getTwoDecimalsValue(timeSec) : "-");
        firstShotTimeView.setGravity(Gravity.CENTER);
        firstShotTimeView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        firstShotTimeView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        // Time editing depends on the displayed text: only a non-"-" value gets a handler and a
        // selectable border. The boolean passed to setupShotTimeEditing tells which shot is edited
        // (true for the first, false for the second).
        if (clay != null && !firstShotTimeView.getText().toString().equals("-") && !isTrainerPov) {
            setupShotTimeEditing(firstShotTimeView, clay, true);
            firstShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
        } else {
            firstShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }

        // Unlike the first time, this value is read with clay.getShotTime(2) for any non-null
        // clay, and 0 again maps to "-".
        float scoreValue = clay != null ? clay.getShotTime(2) : 0f;
        TextView secondShotTimeView = new TextView(context);
        secondShotTimeView.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        if (clay != null && clay.getShot(2) != null && clay.getShot(2).getReliability() != Shot.Reliability.OK) {
            secondShotTimeView.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }
        secondShotTimeView.setText(scoreValue != 0f ? GenericUtils.getTwoDecimalsValue(scoreValue) : "-");
        secondShotTimeView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        if (clay != null && !secondShotTimeView.getText().toString().equals("-") && !isTrainerPov) {
            setupShotTimeEditing(secondShotTimeView, clay, false);
            secondShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
        } else {
            secondShotTimeView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        }
        secondShotTimeView.setLayoutParams(cellLayoutParams);
        secondShotTimeView.setGravity(Gravity.CENTER);
        secondShotTimeView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        secondShotTimeView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        RelativeLayout statusRelativeLayout = new RelativeLayout(context);
        statusRelativeLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
        statusRelativeLayout.setLayoutParams(cellLayoutParams);
        TextView statusTitleView = new TextView(context);
        statusTitleView.setLayoutParams(new RelativeLayout.LayoutParams(mergedWidth, mergedWidth));
        RelativeLayout.LayoutParams layoutParamsStatus = (RelativeLayout.LayoutParams) statusTitleView.getLayoutParams();
        layoutParamsStatus.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        statusTitleView.setLayoutParams(layoutParamsStatus);
        statusTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        statusTitleView.setGravity(Gravity.CENTER);
        statusTitleView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        statusTitleView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        if (clay != null) {
            // This first switch sets the status text and picks the editing handler by attempt
            // type. The result switch below then sets the circle background and may overwrite the
            // text.
            switch (clay.getAttempt().getAttemptType()) {
                case VALID:
                    // A valid attempt whose pull has repetitions shows the r_symb label and uses
                    // repetition editing, but only while the session's frequent-repetitions option
                    // is on. Otherwise it keeps no text and uses normal status editing.
                    if (clay.getAttempt().getPull().hasRepetitions() && Session.getInstance(context).isFrequentRepetitionsEnabled()) {
                        statusTitleView.setText(context.getString(R.string.r_symb));
                        statusTitleView.setTextSize(10);
                        if (!isTrainerPov) {
                            setupRepetitionStatusEditing(statusRelativeLayout, series.getSpecialty(), clay);
                        }
                        break;
                    } else {
                        if (!isTrainerPov) {
                            setupStatusEditing(statusRelativeLayout, series.getSpecialty(), clay, false);
                        }
                        break;
                    }
                case NOTARGET:
                    statusTitleView.setText(context.getString(R.string.nt_symb));
                    statusTitleView.setTextSize(10);
                    statusTitleView.setTypeface(null, Typeface.BOLD);
                    // A no-target label is coloured by the previous clay's result (green, yellow
                    // or red) only when the previous attempt was not also a no-target and a
                    // previous clay exists. In every other case it is black.
                    if (clay.getAttempt().getPreviousAttemptType() != null && !clay.getAttempt().getPreviousAttemptType().equals(Attempt.AttemptType.NOTARGET)) {
                        if (clay.getPreviousClay() != null) {
                            switch (clay.getPreviousClay().getClayResult()) {
                                case POSITIVE_FIRST_SHOT:
                                    statusTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                                    break;
                                case POSITIVE_SECOND_SHOT:
                                    statusTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
                                    break;
                                case NEGATIVE:
                                    statusTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                    break;
                                default:
                                    statusTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                                    break;
                            }
                        } else {
                            statusTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                        }
                    } else {
                        statusTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    }
                    if (!isTrainerPov) {
                        setupRepetitionStatusEditing(statusRelativeLayout, series.getSpecialty(), clay);
                    }
                    break;
                case REPETITION:
                    statusTitleView.setText(context.getString(R.string.r_symb));
                    statusTitleView.setTextSize(10);
                    if (!isTrainerPov) {
                        setupRepetitionStatusEditing(statusRelativeLayout, series.getSpecialty(), clay);
                    }
                    break;
            }
            // No-target attempts never get a green, yellow or red circle: the first and second
            // shot cases exclude NOTARGET, and the negative case requires VALID or REPETITION.
            // Only a DEFAULT result draws the gray circle regardless of attempt type.
            switch (clay.getClayResult()) {
                case POSITIVE_FIRST_SHOT:
                    if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NOTARGET) {
                        statusTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                    }
                    break;
                case NEGATIVE:
                    if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID || clay.getAttempt().getAttemptType() == Attempt.AttemptType.REPETITION) {
                        statusTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                    }
                    break;
                case POSITIVE_SECOND_SHOT:
                    if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NOTARGET) {
                        statusTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));
                        if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID) {
                            // The "2" label is skipped only when the pull has repetitions, this is
                            // the last attempt and frequent repetitions are on, so the r_symb
                            // label set above stays. Example: a valid second-shot hit with
                            // repetitions enabled that is not the last attempt gets "2" in place
                            // of r_symb.
                            if (!clay.getAttempt().getPull().hasRepetitions() || !clay.isLastAttempt() || !Session.getInstance(context).isFrequentRepetitionsEnabled()) {
                                statusTitleView.setText("2");
                                statusTitleView.setTextSize(10);
                                statusTitleView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                            }
                        }
                    }
                    break;
                case DEFAULT:
                    statusTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
                    break;
            }
        } else {
            statusTitleView.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        }
        // Cells are added in header order: sequence, platform and type were added earlier, and
        // first time, second time and status are appended here.
        statusRelativeLayout.addView(statusTitleView);
        rowLayout.addView(firstShotTimeView);
        rowLayout.addView(secondShotTimeView);
        rowLayout.addView(statusRelativeLayout);
        tableRow.addView(rowLayout);

        return tableRow;
    }

    @Override
    protected void drawTable() {
        // Clearing before the base redraw means the map holds only entries that addRowsForPull
        // adds from this point on, so indexes from an earlier drawing do not linger.
        pullsTrajectoryMap.clear();
        super.drawTable();
    }
}
