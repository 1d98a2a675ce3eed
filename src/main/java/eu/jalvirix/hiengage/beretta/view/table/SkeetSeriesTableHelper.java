/*
 * Builds the skeet-specific rows of a series table on top of BaseSeriesTableHelper: a header row,
 * one row per clay, and summary rows of per-column statistics, each inflated from a layout and
 * then filled with text, colors and backgrounds. Each clay row shows sequence number, platform,
 * high/low direction, call delay and the shot time, and the isDoubleShot/isFirstShot flags decide
 * which of the three time columns gets that time. The result cell's symbol comes from the attempt
 * type and its colored circle from the clay result. The statistic rows depend on a SkeetTotStat
 * that must be set through setTotStat before createStatsRows runs. Long-pressing a result cell
 * opens a result-edit dialog that reports to the shared listener.
 */
package eu.jalvirix.hiengage.beretta.view.table;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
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
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;
import eu.jalvirix.hiengage.beretta.model.data.SkeetPASpecialty;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditHandmadeSkeetShotResultDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditSkeetShotResultDialog;

public class SkeetSeriesTableHelper extends BaseSeriesTableHelper{

    /**
     * Aggregated skeet statistics from the series response; while it is null, createStatsRows adds
     * nothing to the table.
     */
    GeneralSeriesResponseModel.SkeetTotStat totStat;

    public SkeetSeriesTableHelper(Activity activity, TableLayout tableLayout, EditBaseShotDialog.OnEditShotListener listener, boolean isTrainerPov, boolean isSeriesCreation) {
        super(activity, tableLayout, listener, isTrainerPov, isSeriesCreation);
    }

    public void setTotStat(GeneralSeriesResponseModel.SkeetTotStat totStat) {
        this.totStat = totStat;
    }

    /**
     * Header cells get the selectable background only outside the trainer view; the three time
     * headers also require that no series is being created, so with isTrainerPov false and
     * isSeriesCreation true only the result header is highlighted.
     */
    @Override
    TableRow createTableHeaderRow() {
        TableRow headerRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_header_skeet, null);
        TextView singleHeader = headerRow.findViewById(R.id.single);
        TextView double1Header = headerRow.findViewById(R.id.header_double1);
        TextView double2Header = headerRow.findViewById(R.id.header_double2);
        TextView resultHeader = headerRow.findViewById(R.id.result);

        if(!isTrainerPov){
            if(!isSeriesCreation){
                singleHeader.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
                double1Header.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
                double2Header.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
            }
            resultHeader.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
        }

        return headerRow;
    }

    /**
     * Clay may be null, and then every cell shows "-" and the result cell gets a gray circle; a
     * non-null clay is expected to have a non-null attempt, since getAttempt() is dereferenced
     * without a check.
     */
    @Override
    protected TableRow createTableRow(boolean isDoubleShot, boolean isFirstShot, int seqNum, Clay clay) {

        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_row_skeet, null);

        TextView seqNumText = row.findViewById(R.id.seqNum);
        seqNumText.setText(String.valueOf(seqNum));

        //get platform
        TextView platformText = row.findViewById(R.id.platform);
        // The platform is shown only when it is non-null and nonzero; the number is turned into a
        // string and mapped through SkeetPASpecialty.getSkeetPlatform, otherwise "-" is shown.
        platformText.setText((clay != null && clay.getAttempt().getPlatform() != null && clay.getAttempt().getPlatform() != 0) ? SkeetPASpecialty.getSkeetPlatform(String.valueOf(clay.getAttempt().getPlatform())) : "-" );

        //get clay direction
        ShotDirection shotDirection = clay != null && clay.getDirection() != null ? clay.getDirection() : ShotDirection.DEFAULT;
        TextView typeText = row.findViewById(R.id.type);
        // HIGH1 and HIGH2 share the "high" label and LOW1 and LOW2 share "low"; any other
        // direction, including the DEFAULT used for a null clay or null direction, shows "-".
        switch (shotDirection) {
            case HIGH1:
            case HIGH2:
                typeText.setText(context.getString(R.string.high));
                break;
            case LOW1:
            case LOW2:
                typeText.setText(context.getString(R.string.low));
                break;
            default:
                typeText.setText("-");
                break;
        }

        //if shot error
        boolean shot_error = (clay != null && clay.getShot() != null && clay.getShot(1) != null && clay.getShot(1).getReliability() != null && clay.getShot().getReliability() != Shot.Reliability.OK);

        //set Delay
        TextView delayText = row.findViewById(R.id.delay);
        // The call time is shown with two decimals, and a null or zero call time shows "-".
        delayText.setText(
                (clay != null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime() != 0) ?
                        GenericUtils.getTwoDecimalsValue(clay.getAttempt().getCallTime()) : "-");
        // The comparison is strict, so a delay of 3.25 turns red while exactly 3.0 stays gray; a
        // null clay or null call time is also gray.
        if (clay != null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime()> 3.0f) {
            delayText.setTextColor(Color.RED);
        } else {
            delayText.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        }

        //set ShotTime
        float shotTime = (clay != null && clay.getShot() != null && clay.getShot(1) != null) ? clay.getShot(1).getHitTime() : 0;
        // shotTime above comes from the first-index shot's hit time, and it falls back to 0 when
        // the clay or either shot lookup is null; 0 is then treated as "no time" below.
        TextView singoloText = row.findViewById(R.id.singolo);
        TextView doppio1Text = row.findViewById(R.id.doppio1);
        TextView doppio2Text = row.findViewById(R.id.doppio2);


        // The time lands in exactly one column: a double's first shot goes to doppio1, a double's
        // second shot to doppio2, a single to singolo, and the other two columns always read "-".
        // Only a nonzero time gets text, a selectable border and time editing. shot_error turns
        // the text red even when the cell ends up showing "-".
        if(isDoubleShot){
            //sa sempre un "-"
            singoloText.setText("-");
            if (isFirstShot) {
                //se è la prima sparata
                if(shot_error){
                    doppio1Text.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
                }
                // A hit time of 0 leaves the cell without editing, so a shot with no recorded time
                // cannot be edited from this cell.
                if (shotTime != 0){
                    doppio1Text.setText(GenericUtils.getTwoDecimalsValue(shotTime));
                    setupShotTimeEditing(doppio1Text, clay, true);
                    doppio1Text.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
                }
                else {
                    doppio1Text.setText("-");
                }
                doppio2Text.setText("-");
            } else {
                //se è la seconda sparata
                doppio1Text.setText("-");
                if(shot_error){
                    doppio2Text.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
                }
                if (shotTime != 0) {
                    doppio2Text.setText(GenericUtils.getTwoDecimalsValue(shotTime));
                    setupShotTimeEditing(doppio2Text, clay, true);
                    doppio2Text.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
                }
                else{
                    doppio2Text.setText("-");
                }
            }
        } else {
            //singola
            if(shot_error){
                singoloText.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
            }
            if (shotTime != 0){
                singoloText.setText(GenericUtils.getTwoDecimalsValue(shotTime));
                setupShotTimeEditing(singoloText, clay, true);
                singoloText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
            }
            else {
                singoloText.setText("-");
            }
            doppio1Text.setText("-");
            doppio2Text.setText("-");
        }


        //set ResultText
        RelativeLayout statusLayout = row.findViewById(R.id.status_relativeLayout);
        TextView totText = row.findViewById(R.id.tot);

        // The result cell is set in two passes: the first switch, on attempt type, sets the symbol
        // and wires long-press editing; the second, on clay result, picks the circle background.
        if (clay != null) {
            switch (clay.getAttempt().getAttemptType()) {
                case VALID:
                    // A valid attempt shows the repetition symbol only when its pull has
                    // repetitions and the session's frequent-repetitions option is on; in both
                    // branches editing is wired only outside the trainer view.
                    if (clay.getAttempt().getPull().hasRepetitions() && Session.getInstance(context).isFrequentRepetitionsEnabled()) {
                        totText.setText(context.getString(R.string.r_symb));
                        totText.setTextSize(10.0f);
                        if (!isTrainerPov)
                            setupStatusEditing(statusLayout, clay, isDoubleShot);
                    } else if (!isTrainerPov) {
                        setupStatusEditing(statusLayout, clay, isDoubleShot);
                    }
                    break;
                case REPETITION:
                    totText.setText(context.getString(R.string.r_symb));
                    totText.setTextSize(10.0f);
                    if(!isTrainerPov)
                        setupStatusEditing(statusLayout, clay, isDoubleShot);
                    break;
                case NO_TARGET:
                    totText.setText(context.getString(R.string.nt_symb));
                    totText.setTextSize(10.0f);
                    totText.setTypeface(null, Typeface.BOLD);
                    // A no-target cell takes its color from the previous clay only when the
                    // previous attempt type is known and is not also NO_TARGET: green after a
                    // first-shot hit, red after a miss, black otherwise. Black is also used when
                    // there is no previous clay or the previous type is null or NO_TARGET.
                    if(clay.getAttempt().getPreviousAttemptType() != null && !clay.getAttempt().getPreviousAttemptType().equals(Attempt.AttemptType.NO_TARGET)){
                        if (clay.getPreviousClay() != null){
                            switch (clay.getPreviousClay().getClayResult()) {
                                case POSITIVE_FIRST_SHOT:
                                    totText.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                                    break;
                                case NEGATIVE:
                                    totText.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                    break;
                                default:
                                    totText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                                    break;

                            }
                        }
                        else{
                            totText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                        }
                    }
                    else{
                        totText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    }
                    if(!isTrainerPov)
                        setupStatusEditing(statusLayout, clay, isDoubleShot);
                    break;
                // Any other attempt type leaves the symbol untouched and wires no editing.
                default: break;
            }

            // POSITIVE_FIRST_SHOT gets a green circle unless the attempt is NO_TARGET. NEGATIVE
            // gets a red one only for VALID or REPETITION attempts, and DEFAULT gets gray. Any
            // other result value sets no circle.
            switch(clay.getClayResult()) {
                case POSITIVE_FIRST_SHOT:
                    if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NO_TARGET) {
                        totText.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                    }
                    break;
                case NEGATIVE:
                    if(clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID || clay.getAttempt().getAttemptType() == Attempt.AttemptType.REPETITION) {
                        totText.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                    }
                    break;
                case DEFAULT:
                    totText.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
                    break;
            }

        } else {
            totText.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        }

        return row;
    }

    /**
     * Appends up to three rows at the end of the table, in the order first-shot hits, misses,
     * totals, each followed by a divider row. Each row is skipped when its part of totStat is
     * null, and the totals row's divider is built with different arguments from the other two.
     */
    @Override
    protected void createStatsRows() {
        if(totStat != null) {

            if (totStat.getFirst_try() != null) {
                TableRow firstShotMadeCount = createStatsRow(ShotResultType.POSITIVE_FIRST_SHOT, totStat.getFirst_try().getSingle(), totStat.getFirst_try().getDouble1(), totStat.getFirst_try().getDouble2(), totStat.getFirst_try().getCount());
                tableLayout.addView(firstShotMadeCount, tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3,8));
            }

            if (totStat.getMissed() != null) {
                TableRow missedShotCount = createStatsRow(ShotResultType.NEGATIVE, totStat.getMissed().getSingle(), totStat.getMissed().getDouble1(), totStat.getMissed().getDouble2(), totStat.getMissed().getCount());
                tableLayout.addView(missedShotCount, tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3,8));
            }

            if (totStat.getTotal() != null) {
                TableRow totShotCount = createStatsRow(ShotResultType.DEFAULT, totStat.getTotal().getSingle(), totStat.getTotal().getDouble1(), totStat.getTotal().getDouble2(), totStat.getTotal().getCount());
                tableLayout.addView(totShotCount, tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 4,8));
            }
        }
    }

    /**
     * Values arrive as strings. The three means are reformatted to two decimals unless they are
     * null or already "-", while totNum is shown unchanged and null becomes "-". DEFAULT marks the
     * totals row: it gets no circle, no border on the empty cell, plain borders and bold text,
     * while hit and miss rows get a circle and filled borders.
     */
    private TableRow createStatsRow(ShotResultType shotResultType, String singoloMean, String doppio1Mean, String doppio2Mean, String totNum) {
        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_result_skeet, null);

        //set ShotResult
        TextView shotResult = row.findViewById(R.id.shot);
        switch(shotResultType) {
            case POSITIVE_FIRST_SHOT:
                shotResult.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                break;
            case NEGATIVE:
                shotResult.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                break;
            default:
                break;
        }

        //set empty view
        View emptyView = row.findViewById(R.id.emptyView);
        // The empty cell beside the circle gets a border only on hit and miss rows, leaving the
        // totals row's first cell blank.
        if(shotResultType != ShotResultType.DEFAULT)
            emptyView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));

        //set Single Mean
        TextView singoloMeanText = row.findViewById(R.id.singolo_avg);
        // For example a mean of "-" or null stays "-", while any other string goes through
        // GenericUtils.getTwoDecimalsValue.
        singoloMeanText.setText(singoloMean != null && !singoloMean.equals("-") ? GenericUtils.getTwoDecimalsValue(singoloMean) : "-");
        if (shotResultType != ShotResultType.DEFAULT)
            singoloMeanText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            singoloMeanText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            singoloMeanText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        //set Double(1) Mean
        TextView doppio1MeanText = row.findViewById(R.id.doppio1_avg);
        doppio1MeanText.setText(doppio1Mean != null && !doppio1Mean.equals("-") ? GenericUtils.getTwoDecimalsValue(doppio1Mean) : "-");
        if (shotResultType != ShotResultType.DEFAULT)
            doppio1MeanText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            doppio1MeanText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            doppio1MeanText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        //set Double(2) Mean
        TextView doppio2MeanText = row.findViewById(R.id.doppio2_avg);
        doppio2MeanText.setText(doppio2Mean != null && !doppio2Mean.equals("-") ? GenericUtils.getTwoDecimalsValue(doppio2Mean) : "-");
        if (shotResultType != ShotResultType.DEFAULT)
            doppio2MeanText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            doppio2MeanText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            doppio2MeanText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        //set ResultsNumber
        TextView totNumText = row.findViewById(R.id.tot);
        if (shotResultType != ShotResultType.DEFAULT)
            totNumText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            totNumText.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            totNumText.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }
        // The count is not reformatted, unlike the three means.
        totNumText.setText(totNum == null ? "-" : totNum);

        return row;
    }

    /**
     * During series creation the long press opens the handmade-shot result dialog, and otherwise
     * the regular skeet result dialog; both report through the shared listener. Returning true
     * consumes the long press so no further click handling runs for it.
     */
    @Override
    protected void setupStatusEditing(RelativeLayout layout, Clay clay, boolean isDoubleShot) {
        layout.setOnLongClickListener(view -> {
            if(isSeriesCreation) {
                new EditHandmadeSkeetShotResultDialog(context, clay, listener).show();
            }
            else{
                new EditSkeetShotResultDialog(context, clay, listener).show();
            }
            return true;
        });
    }
}
