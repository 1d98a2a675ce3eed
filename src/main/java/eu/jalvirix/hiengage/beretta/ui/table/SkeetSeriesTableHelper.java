/*
 * Builds the Android views for a skeet series table: one header row, one row per clay, and up to
 * three summary rows. Every row is a TableRow wrapping a single horizontal LinearLayout, and the
 * cells in a row share one weighted LayoutParams object, so the columns split the width evenly. A
 * clay row reads platform, direction, call time, hit time, attempt type and result from the Clay
 * and its Attempt. It wires editing through setupShotTimeEditing, setupStatusEditing and
 * setupRepetitionStatusEditing; the two status editors are skipped when isTrainerPov is set.
 * Summary rows come from totStat, so setTotStat has to be called before createStatsRows, or that
 * method adds nothing.
 */
package eu.jalvirix.hiengage.beretta.ui.table;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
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
import eu.jalvirix.hiengage.beretta.models.ShotDirection;
import eu.jalvirix.hiengage.beretta.models.ShotResultType;
import eu.jalvirix.hiengage.beretta.models.SkeetPASpecialty;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.ArrayList;
import java.util.List;

public class SkeetSeriesTableHelper extends BaseSeriesTableHelper {

    /**
     * Aggregate hit, miss and total figures for the series. It stays null until setTotStat is
     * called, and while it is null createStatsRows adds no rows.
     */
    GeneralSeriesResponseModel.SkeetTotStat totStat;

    /**
     * isSeriesCreation decides which header columns count as editable in isColumnEditable.
     * isTrainerPov turns off the selectable header style and the result-cell status editors.
     */
    public SkeetSeriesTableHelper(Activity context, TableLayout tableLayout, OnEditShotListener onEditShotListener, boolean isSeriesCreation, boolean isTrainerPov) {
        super(context, tableLayout, onEditShotListener, isSeriesCreation, isTrainerPov);
    }

    public void setTotStat(GeneralSeriesResponseModel.SkeetTotStat totStat) {
        this.totStat = totStat;
    }

    @Override
    protected Integer[] getHeaderTitlesResources() {
        // Eight column titles in display order. createTableRow and createStatsRow each add exactly
        // eight cells in this same order (sequence, platform, type, call time, single, double 1,
        // double 2, result), so adding, removing or reordering a title also means changing both
        // row builders.
        return new Integer[]{
                R.string.sequence,
                R.string.platform_header_short,
                R.string.type,
                R.string.delay,
                R.string.single,
                R.string.header_double1,
                R.string.header_double2,
                R.string.result
        };
    }


    @Override
    TableRow createTableHeaderRow(){

        // Creation of the single header row. It is made of column header for every title in the model
        TableRow tr_head = new TableRow(context);
        // A single-argument TableRow.LayoutParams sets only the width; MATCH_PARENT makes the row
        // span the table.
        tr_head.setLayoutParams(new TableRow.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT));
        tr_head.setGravity(Gravity.CENTER);

        LinearLayout horizontalRow = new LinearLayout(context);
        horizontalRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Every header cell reuses this one params object with weight 1, so each of the eight
        // columns gets an equal share of the row width.
        linearLayoutParams.weight = 1.0f;

        for (String s:headerTitles) {

            TextView cell = new TextView(context);
            cell.setTextSize(9);
            cell.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
            cell.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            cell.setText(s);
            cell.setLayoutParams(linearLayoutParams);
            cell.setGravity(Gravity.CENTER);

            // Editable columns get the selectable header drawable, but never in trainer view,
            // where nothing is editable from the header.
            if(isColumnEditable(s) && !isTrainerPov)
                cell.setBackground(ContextCompat.getDrawable(context,R.drawable.table_header_border_background_selectable));
            else
                cell.setBackground(ContextCompat.getDrawable(context,R.drawable.table_header_border_background));


            // GenericUtils converts 24dp to pixels, and the cell is fixed at that size in both
            // directions.
            int densityIndependentPixel = 24;
            cell.setWidth((int)GenericUtils.getPixelFromDip(context, densityIndependentPixel));
            cell.setHeight((int)GenericUtils.getPixelFromDip(context, densityIndependentPixel));

            horizontalRow.addView(cell);
        }

        tr_head.addView(horizontalRow);

        return tr_head;
    }

    @Override
    protected TableRow createTableRow(boolean isRealDouble, boolean isFirstShotDouble, int order, Clay clay) {
        // Override table row creation as Skeet requires a more complex logic for rows

        int densityIndependentPixel = 15;
        // Converts 15dp to pixels by hand, adding 0.5 to round to the nearest pixel. At density
        // 2.0 this gives 15 * 2.0 + 0.5 = 30.5, which truncates to 30 px. The value sizes the
        // result circle's layout params.
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (densityIndependentPixel * scale + 0.5f);

        TableRow tr = new TableRow(context);
        tr.setLayoutParams(new TableRow.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT));
        tr.setGravity(Gravity.CENTER);

        LinearLayout horizontalRow = new LinearLayout(context);
        horizontalRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.weight = 1.0f;

        // Sequence Cell

        RelativeLayout sequenceOuterLayout = new RelativeLayout(context);
        sequenceOuterLayout.setLayoutParams(linearLayoutParams);

        ConstraintLayout sequenceLayout = new ConstraintLayout(context);
        sequenceOuterLayout.addView(sequenceLayout);
        sequenceLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        sequenceLayout.setId(View.generateViewId());

        ConstraintSet set = new ConstraintSet();
        set.clone(sequenceLayout);

        TextView cell = new TextView(context);
        cell.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(linearLayoutParams);
        cell.setId(View.generateViewId());
        // Shows the order argument exactly as the caller passes it.
        cell.setText(String.valueOf(order));


        cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));

        sequenceLayout.addView(cell);
        set.connect(sequenceLayout.getId(), ConstraintSet.TOP, cell.getId(), ConstraintSet.TOP);
        set.connect(sequenceLayout.getId(), ConstraintSet.BOTTOM, cell.getId(), ConstraintSet.BOTTOM);
        set.connect(sequenceLayout.getId(), ConstraintSet.LEFT, cell.getId(), ConstraintSet.LEFT);
        set.connect(sequenceLayout.getId(), ConstraintSet.RIGHT, cell.getId(), ConstraintSet.RIGHT);

        set.applyTo(sequenceLayout);

        horizontalRow.addView(sequenceOuterLayout);

        // Platform Cell
        cell = new TextView(context);
        cell.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        // Shows "-" when there is no clay or the platform is null or 0. Otherwise the numeric
        // platform is turned into a string and mapped by SkeetPASpecialty.getSkeetPlatform. This
        // line assumes getAttempt() is non-null whenever clay is non-null.
        cell.setText((clay!=null && clay.getAttempt().getPlatform() != null && clay.getAttempt().getPlatform()!=0)?SkeetPASpecialty.getSkeetPlatform(String.valueOf(clay.getAttempt().getPlatform())):"-");
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(linearLayoutParams);
        cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        cell.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell.setHeight((int)GenericUtils.getPixelFromDip(context, 24));
        horizontalRow.addView(cell);

        // Clay Type (HIGH/LOW) Cell
        cell = new TextView(context);
        cell.setLayoutParams(linearLayoutParams);
        cell.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        cell.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        cell.setGravity(Gravity.CENTER);
        cell.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell.setHeight((int)GenericUtils.getPixelFromDip(context, 24));
        // A null clay or null direction falls back to ShotDirection.DEFAULT. HIGH1 and HIGH2 both
        // show the high label, LOW1 and LOW2 the low label, and every other direction shows "-".
        ShotDirection direction = ((clay!=null && clay.getDirection() != null)?clay.getDirection():ShotDirection.DEFAULT);
        switch (direction){
            case HIGH1:
            case HIGH2:
                cell.setText(context.getString(R.string.high));
                break;
            case LOW1:
            case LOW2:
                cell.setText(context.getString(R.string.low));
                break;
            default:
                cell.setText("-");
        }
        horizontalRow.addView(cell);

        // Used only to colour the shot-time text red.
        boolean clayMissed = false;

        // Set only when getShot() and getShot(1) both exist and getShot(1) has a reliability. The
        // value tested against OK is the reliability of getShot(). If any earlier check fails, the
        // flag stays false.
        if (clay != null && clay.getShot()!= null && clay.getShot(1)!=null && clay.getShot(1).getReliability() != null && clay.getShot().getReliability() != Shot.Reliability.OK) {
            clayMissed = true;
        }

        // Call Time Cell

        cell = new TextView(context);
        cell.setBackground(ContextCompat.getDrawable(context,R.drawable.table_border));
        cell.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(linearLayoutParams);
        // A null or zero call time shows "-". Any other value is formatted with two decimals
        // through GenericUtils.
        cell.setText(clay!=null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime() != 0?GenericUtils.getTwoDecimalsValue(clay.getAttempt().getCallTime().floatValue()):"-");
        // Call times over 3 are shown in red. For example, 3.20 is red, while 3.00 stays gray
        // because the test is strictly greater than. A zero time also stays gray.
        if(clay!=null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime() > 3){
            cell.setTextColor(Color.RED);
        }
        else
            cell.setTextColor(ContextCompat.getColor(context,R.color.colorTableGray));

        cell.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell.setHeight((int)GenericUtils.getPixelFromDip(context, 24));
        horizontalRow.addView(cell);

        // Single Shot Cell

        cell = new TextView(context);
        cell.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell.setTextColor(ContextCompat.getColor(context,R.color.colorTableGray));
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(linearLayoutParams);
        cell.setBackground(ContextCompat.getDrawable(context,R.drawable.table_border));

        cell.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell.setHeight((int)GenericUtils.getPixelFromDip(context, 24));


        // Double Shot 1st Cell

        TextView cell1 = new TextView(context);
        cell1.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell1.setTextColor(ContextCompat.getColor(context,R.color.colorTableGray));
        cell1.setGravity(Gravity.CENTER);
        cell1.setLayoutParams(linearLayoutParams);

        cell1.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        cell1.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell1.setHeight((int)GenericUtils.getPixelFromDip(context, 24));


        // Double Shot 2nd Cell

        TextView cell2 = new TextView(context);
        cell2.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell2.setTextColor(ContextCompat.getColor(context,R.color.colorTableGray));
        cell2.setGravity(Gravity.CENTER);
        cell2.setLayoutParams(linearLayoutParams);
        cell2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        cell2.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell2.setHeight((int)GenericUtils.getPixelFromDip(context, 24));

        // The hit time always comes from getShot(1) and falls back to 0 when the clay or either
        // shot is missing. Below, 0 is treated as "no time": the cell shows "-" and gets no
        // editor.
        float hitTime = (clay!=null && clay.getShot()!= null && clay.getShot(1)!=null?clay.getShot(1).getHitTime():0);

        // For a real double, the single column shows "-" and the time goes into the first or
        // second double column depending on isFirstShotDouble, with the other double column set to
        // "-". For a non-double, the time goes into the single column and both double columns show
        // "-".
        if(isRealDouble) {
            cell.setText("-");

            if(isFirstShotDouble){
                if(clayMissed)
                    cell1.setTextColor(ContextCompat.getColor(context,R.color.colorRed));

                if(hitTime != 0) {
                    cell1.setText(GenericUtils.getTwoDecimalsValue(hitTime));
                    // Shot-time editing is attached only when a time exists, and the cell switches
                    // to the selectable border to show it can be tapped. Unlike the status editors
                    // below, this call does not check isTrainerPov.
                    setupShotTimeEditing(cell1, clay, true);
                    cell1.setBackground(ContextCompat.getDrawable(context,R.drawable.table_border_selectable));
                }
                else{
                    cell1.setText("-");
                }

                cell2.setText("-");
            }
            else
            {
                cell1.setText("-");

                if(clayMissed)
                    cell2.setTextColor(ContextCompat.getColor(context,R.color.colorRed));

                if(hitTime != 0){
                    cell2.setText(GenericUtils.getTwoDecimalsValue(hitTime));
                    setupShotTimeEditing(cell2, clay, true);
                    cell2.setBackground(ContextCompat.getDrawable(context,R.drawable.table_border_selectable));
                }
                else{
                    cell2.setText("-");
                }
            }
        }
        else{
            if(clayMissed) {
                cell.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            }
            if(hitTime != 0) {
                cell.setText(GenericUtils.getTwoDecimalsValue(hitTime));
                setupShotTimeEditing(cell, clay, true);
                cell.setBackground(ContextCompat.getDrawable(context,R.drawable.table_border_selectable));
            }
            else{
                cell.setText("-");
            }

            cell1.setText("-");
            cell2.setText("-");
        }

        // Added in header order (single, double 1, double 2) after their contents are settled.
        horizontalRow.addView(cell);
        horizontalRow.addView(cell1);
        horizontalRow.addView(cell2);

        // Result cell. It contains an R or NT or an Hit or Miss Image

        RelativeLayout rl = new RelativeLayout(context);
        // The RelativeLayout around the result always has the selectable border, and it is the
        // view handed to the status and repetition editors below.
        rl.setBackground(ContextCompat.getDrawable(context,R.drawable.table_border_selectable));
        rl.setLayoutParams(linearLayoutParams);

        TextView resultValue = new TextView(context);
        // The result label is centred in its parent at the 15dp size computed above, so its
        // background drawable (a coloured circle) shows as a centred dot.
        resultValue.setLayoutParams(new RelativeLayout.LayoutParams(pixels,pixels));
        RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) resultValue.getLayoutParams();
        paramsProgress.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        resultValue.setLayoutParams(paramsProgress);
        resultValue.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
        resultValue.setGravity(Gravity.CENTER);
        resultValue.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        resultValue.setHeight((int)GenericUtils.getPixelFromDip(context, 24));
        if(clay!=null){
            // Only VALID, NOTARGET and REPETITION attempts are handled. Any other attempt type
            // gets no text and no editor here, only the background circle chosen below.
            switch (clay.getAttempt().getAttemptType()){
                case VALID:
                    // A VALID attempt whose pull has repetitions shows "R", but only when the
                    // session has frequent repetitions turned on, and then it gets the repetition
                    // editor. Otherwise it shows no text and gets the normal status editor, which
                    // also receives isRealDouble.
                    if(clay.getAttempt().getPull().hasRepetitions() && Session.getInstance(context).isFrequentRepetitionsEnabled()) {
                        resultValue.setText(context.getString(R.string.r_symb));
                        resultValue.setTextSize(10);

                        if(!isTrainerPov)
                            setupRepetitionStatusEditing(rl, SpecialtyType.SKEET, clay);
                    }
                    else{
                        if(!isTrainerPov)
                            setupStatusEditing(rl,SpecialtyType.SKEET, clay, isRealDouble);
                    }
                    break;
                case NOTARGET:
                    resultValue.setText(context.getString(R.string.nt_symb));
                    resultValue.setTextSize(10);
                    resultValue.setTypeface(null, Typeface.BOLD);

                    // The colour of the NT label follows the attempt before it. It is black when
                    // there is no previous type or the previous attempt was also NOTARGET.
                    // Otherwise the previous clay's result decides: green for a first-shot hit,
                    // red for a miss, black for anything else or when there is no previous clay.
                    if(clay.getAttempt().getPreviousAttemptType() == null || clay.getAttempt().getPreviousAttemptType().equals(Attempt.AttemptType.NOTARGET))
                        resultValue.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
                    else if(clay.getPreviousClay()!=null) {
                        switch (clay.getPreviousClay().getClayResult()){
                            case POSITIVE_FIRST_SHOT:
                                resultValue.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                                break;
                            case NEGATIVE:
                                resultValue.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                break;
                            default:
                                resultValue.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));

                        }
                    }
                    else{
                        resultValue.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    }

                    if(!isTrainerPov)
                        setupRepetitionStatusEditing(rl, SpecialtyType.SKEET, clay);
                    break;
                case REPETITION:
                    resultValue.setText(context.getString(R.string.r_symb));
                    resultValue.setTextSize(10);
                    if(!isTrainerPov)
                        setupRepetitionStatusEditing(rl, SpecialtyType.SKEET, clay);
                    break;
            }

            // The background circle is chosen separately from the text. POSITIVE_FIRST_SHOT is
            // green unless the attempt is NOTARGET. NEGATIVE is red only for VALID or REPETITION
            // attempts. DEFAULT is gray. For example, a NOTARGET clay with a NEGATIVE result gets
            // no circle and shows only its coloured NT text.
            switch (clay.getClayResult()){
                case POSITIVE_FIRST_SHOT:
                    if(clay.getAttempt().getAttemptType()!=Attempt.AttemptType.NOTARGET)
                        resultValue.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                    break;
                case NEGATIVE:
                    if(clay.getAttempt().getAttemptType()==Attempt.AttemptType.VALID || clay.getAttempt().getAttemptType()==Attempt.AttemptType.REPETITION)
                        resultValue.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                    break;
                case DEFAULT:
                    resultValue.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
                    break;
            }
        }
        else{
            // A row with no clay gets a plain gray circle with no text and no editor.
            resultValue.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        }

        rl.addView(resultValue);

        horizontalRow.addView(rl);

        tr.addView(horizontalRow);

        return tr;
    }

    @Override
    protected void createStatsRows() {
        if(totStat!=null) {
            TableRow statRow;

            if(totStat.getFirst_try()!=null){
                statRow = createStatsRow(
                        ShotResultType.POSITIVE_FIRST_SHOT,
                        totStat.getFirst_try().getSingle(),
                        totStat.getFirst_try().getDouble1(),
                        totStat.getFirst_try().getDouble2(),
                        totStat.getFirst_try().getCount());
                // Inserting at getChildCount() appends the row after every row already in the
                // table, including the clay rows.
                tableLayout.addView(statRow, tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 8));
            }

            if(totStat.getMissed()!=null){
                statRow = createStatsRow(
                        ShotResultType.NEGATIVE,
                        totStat.getMissed().getSingle(),
                        totStat.getMissed().getDouble1(),
                        totStat.getMissed().getDouble2(),
                        totStat.getMissed().getCount());
                tableLayout.addView(statRow, tableLayout.getChildCount());
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 3, 8));
            }

            if(totStat.getTotal()!=null){
                statRow = createStatsRow(
                        ShotResultType.DEFAULT,
                        totStat.getTotal().getSingle(),
                        totStat.getTotal().getDouble1(),
                        totStat.getTotal().getDouble2(),
                        totStat.getTotal().getCount());
                tableLayout.addView(statRow, tableLayout.getChildCount());
                // The divider after the total row passes 4 where the other two dividers pass 3.
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 4, 8));
            }
        }
    }

    /**
     * Builds one summary row with the same eight columns as a clay row. The sequence and platform
     * columns are empty, the type column holds a coloured circle, and the call-time column is an
     * empty cell. The single, double 1 and double 2 columns show the figures, and the result
     * column shows the count. The DEFAULT type marks the total row: it has no circle, a plain
     * border and bold figures.
     */
    private TableRow createStatsRow(ShotResultType type, String single, String double1, String double2, String total){
        int densityIndependentPixel = 15;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same 15dp-to-pixel rounding as in createTableRow, so summary circles match the per-clay
        // result circles.
        int pixels = (int) (densityIndependentPixel * scale + 0.5f);

        TableRow tr = new TableRow(context);
        tr.setLayoutParams(new TableRow.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT));
        tr.setGravity(Gravity.CENTER);

        LinearLayout horizontalRow = new LinearLayout(context);
        horizontalRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayoutParams.weight = 1.0f;

        // Empty cells for number of clays
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(linearLayoutParams);
        cell.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell.setHeight((int)GenericUtils.getPixelFromDip(context, 24));
        horizontalRow.addView(cell);

        TextView cell1 = new TextView(context);
        cell1.setGravity(Gravity.CENTER);
        cell1.setLayoutParams(linearLayoutParams);
        cell1.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell1.setHeight((int)GenericUtils.getPixelFromDip(context, 24));
        horizontalRow.addView(cell1);

        // Stats result cell. It contains a hit or miss circle

        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(linearLayoutParams);

        TextView resultValue = new TextView(context);

        // Green for the first-try row and red for the missed row. The total row passes DEFAULT and
        // gets no circle.
        switch (type) {
            case POSITIVE_FIRST_SHOT:
                resultValue.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                break;
            case NEGATIVE:
                resultValue.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                break;
            default:
                break;
        }

        rl.addView(resultValue);

        // The layout params are set after addView. Because setLayoutParams replaces them on the
        // attached view, the 15dp size and centring still apply.
        resultValue.setLayoutParams(new RelativeLayout.LayoutParams(pixels,pixels));
        RelativeLayout.LayoutParams paramsProgress = (RelativeLayout.LayoutParams) resultValue.getLayoutParams();
        paramsProgress.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        resultValue.setLayoutParams(paramsProgress);
        resultValue.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
        resultValue.setGravity(Gravity.CENTER);
        resultValue.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        resultValue.setHeight((int)GenericUtils.getPixelFromDip(context, 24));

        horizontalRow.addView(rl);

        TextView cellTotHit = new TextView(context);
        // This empty cell sits under the call-time header. It gets a border only in the hit and
        // miss rows, so it is blank and borderless in the total row.
        if(type!=ShotResultType.DEFAULT)
            cellTotHit.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        cellTotHit.setGravity(Gravity.CENTER);
        cellTotHit.setLayoutParams(linearLayoutParams);
        cellTotHit.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cellTotHit.setHeight((int)GenericUtils.getPixelFromDip(context, 24));
        horizontalRow.addView(cellTotHit);

        TextView cell2 = new TextView(context);
        cell2.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell2.setLayoutParams(linearLayoutParams);
        // A null value or a literal "-" shows "-". Any other string is passed to
        // GenericUtils.getTwoDecimalsValue for two-decimal formatting. The two double columns
        // below follow the same rule.
        cell2.setText(single != null && !single.equals("-")?GenericUtils.getTwoDecimalsValue(single):"-");
        cell2.setGravity(Gravity.CENTER);
        cell2.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell2.setHeight((int)GenericUtils.getPixelFromDip(context, 24));

        if(type!=ShotResultType.DEFAULT) {
            cell2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        }
        else{
            cell2.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            cell2.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        TextView cell3 = new TextView(context);
        cell3.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell3.setLayoutParams(linearLayoutParams);
        cell3.setText(double1 != null && !double1.equals("-")?GenericUtils.getTwoDecimalsValue(double1):"-");
        cell3.setGravity(Gravity.CENTER);
        cell3.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell3.setHeight((int)GenericUtils.getPixelFromDip(context, 24));

        if(type!=ShotResultType.DEFAULT) {
            cell3.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        }
        else{
            cell3.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            cell3.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        TextView cell4 = new TextView(context);
        cell4.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell4.setLayoutParams(linearLayoutParams);
        cell4.setText(double2 != null && !double2.equals("-")?GenericUtils.getTwoDecimalsValue(double2):"-");
        cell4.setGravity(Gravity.CENTER);
        cell4.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell4.setHeight((int)GenericUtils.getPixelFromDip(context, 24));

        if(type!=ShotResultType.DEFAULT) {
            cell4.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        }
        else{
            cell4.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            cell4.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        TextView cell5 = new TextView(context);
        cell5.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        cell5.setLayoutParams(linearLayoutParams);
        cell5.setGravity(Gravity.CENTER);
        cell5.setWidth((int)GenericUtils.getPixelFromDip(context, 24));
        cell5.setHeight((int)GenericUtils.getPixelFromDip(context, 24));

        // The count text is the same in both branches; only the background differs. Unlike the
        // three figure cells, the count stays in normal weight in the total row.
        if(type!=ShotResultType.DEFAULT) {
            cell5.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
            cell5.setText(total!=null?total:"-");
        }
        else{
            cell5.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            cell5.setText(total!=null?total:"-");
        }

        horizontalRow.addView(cell2);
        horizontalRow.addView(cell3);
        horizontalRow.addView(cell4);
        horizontalRow.addView(cell5);

        tr.addView(horizontalRow);

        return tr;
    }

    @Override
    boolean isColumnEditable(String cellTitle) {
        List<String> editableTitles;

        if(isSeriesCreation){
            editableTitles = new ArrayList<String>(){{
                add(context.getString(R.string.result));
            }};
        }
        else {
            editableTitles = new ArrayList<String>() {{
                add(context.getString(R.string.single));
                add(context.getString(R.string.double1));
                add(context.getString(R.string.double2));
                add(context.getString(R.string.result));
            }};
        }

        return editableTitles.contains(cellTitle);
    }
}
