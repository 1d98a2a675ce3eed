/*
 * Builds the Compak series table as Android views created in code: a header row, one row per clay
 * with platform, machine, trajectory, call time, shot times and result, and summary rows from the
 * totals held in totStat. The nine columns use LinearLayout weights of 3 or 2, and header cells
 * and data rows use the same widths so the columns line up. Editing hooks from
 * BaseSeriesTableHelper are attached only when the view is not the trainer's. setTotStat must be
 * called before createStatsRows, or no summary rows are added.
 */
package eu.jalvirix.hiengage.beretta.ui.table;

import android.app.Activity;
import android.graphics.Color;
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
import eu.jalvirix.hiengage.beretta.models.ShotDirection;
import eu.jalvirix.hiengage.beretta.models.ShotResultType;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

import java.util.ArrayList;

/**
 * Compak version of the series table helper. It overrides the header, row, stats-row and
 * editability hooks, and relies on the inherited context, tableLayout, listener, headerTitles,
 * isTrainerPov and isSeriesCreation.
 */
public class CompakSeriesTableHelper extends BaseSeriesTableHelper {

    /**
     * Aggregated statistics for the series, used only by createStatsRows. While it is null that
     * method returns without adding rows.
     */
    GeneralSeriesResponseModel.CompakTotStat totStat;

    /**
     * isTrainerPov turns off the shot-type, status and repetition editing hooks and the selectable
     * header styling. isSeriesCreation limits the editable columns to the result column.
     */
    public CompakSeriesTableHelper(Activity context, TableLayout tableLayout, OnEditShotListener listener, boolean isTrainerPov, boolean isSeriesCreation) {
        super(context, tableLayout, listener, isTrainerPov, isSeriesCreation);
    }

    /**
     * Replaces any earlier totals. Call it before createStatsRows runs, and pass null to suppress
     * the summary rows.
     */
    public void setTotStat(GeneralSeriesResponseModel.CompakTotStat totStat) {
        this.totStat = totStat;
    }

    /**
     * The order here must match the order in which createTableRow adds its nine cells.
     * single_header_short appears twice, so both single-shot columns show the same text. Because
     * columns are matched by text, they also get the same weight and editability.
     */
    @Override
    protected Integer[] getHeaderTitlesResources() {
        return new Integer[] { R.string.sequence, R.string.platform_header_short , R.string.type, R.string.delay_header_short, R.string.single_header_short, R.string.single_header_short , R.string.header_double1, R.string.header_double2, R.string.result};
    }

    /**
     * Builds one row whose single LinearLayout holds a header cell for each entry of headerTitles.
     * Each cell's weight and background are chosen by matching its text against isColumnSmaller
     * and isColumnEditable.
     */
    @Override
    TableRow createTableHeaderRow() {


        //Create the tableRow
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
        tableRow.setGravity(Gravity.CENTER);

        //Create the LinearLayout injected in this tableRow
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        //Use layoutParams
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,2);
        LinearLayout.LayoutParams linearLayoutParamsLarge = new LinearLayout.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,3);

        //Create the TextView injected in this linearLayout
        for (String headerTitle : headerTitles) {

            TextView textView = new TextView(context);
            textView.setTextSize(9);
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            textView.setText(headerTitle);
            // A title found by isColumnSmaller gets weight 2, for example the delay header.
            // Sequence, type and result are not in that list and get weight 3.
            if (isColumnSmaller(headerTitle))
                textView.setLayoutParams(linearLayoutParams);
            else
                textView.setLayoutParams(linearLayoutParamsLarge);

            textView.setGravity(Gravity.CENTER);

            // Editable columns get the selectable header border only outside the trainer's view. A
            // trainer sees every header with the plain border, even where the column would
            // otherwise be editable.
            if (isColumnEditable(headerTitle) && !isTrainerPov)
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background_selectable));
            else
                textView.setBackground(ContextCompat.getDrawable(context, R.drawable.table_header_border_background));

            // TextView.setWidth and setHeight set both the minimum and maximum size in pixels, so
            // 24 dp is converted with the screen density first.
            textView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
            textView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

            linearLayout.addView(textView);
        }

        tableRow.addView(linearLayout);

        return tableRow;
    }

    /**
     * Builds the row for one clay in the same nine-column order as the header. clay may be null,
     * and then every cell shows "-" or a gray circle. singleSerie and isSecondColumn decide which
     * of the four shot-time columns receives the hit times. tableIndex is shown as text in the
     * first cell.
     */
    @Override
    protected TableRow createTableRow(boolean singleSerie, boolean isSecondColumn, int tableIndex, Clay clay) {
        // Converts 15 dp to pixels, rounding to nearest by adding 0.5 before truncating. At
        // density 2.0 this gives 30.5, stored as 30. At density 2.625 it gives 39.875, stored as
        // 39.
        int iconDimensionPx = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);

        //Create the tableRow
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
        tableRow.setGravity(Gravity.CENTER);

        //Create the LinearLayout injected in this tableRow
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        //Use layoutParams
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 2);
        LinearLayout.LayoutParams linearLayoutParamsLarge = new LinearLayout.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 3);

        // The sequence cell is wrapped in a RelativeLayout holding a ConstraintLayout. The outer
        // wrapper carries the weight-3 width so it matches the header's sequence column.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(linearLayoutParamsLarge);
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        relativeLayout.addView(constraintLayout);
        RelativeLayout.LayoutParams constraintLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        constraintLayout.setLayoutParams(constraintLayoutParams);
        // ConstraintSet refers to views only by id, so both the ConstraintLayout and the sequence
        // TextView need generated ids before any connect call.
        constraintLayout.setId(View.generateViewId());
        ConstraintSet constraintSet = new ConstraintSet();

        // The set is cloned while the layout is still empty. The constraints added below are then
        // the only ones in the set when applyTo writes it back.
        constraintSet.clone(constraintLayout);


        //SEQUENCE COLUMN (TableIndex)
        TextView textViewSequence = new TextView(context);
        textViewSequence.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewSequence.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        textViewSequence.setGravity(Gravity.CENTER);
        textViewSequence.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Add an id to the textView
        textViewSequence.setId(View.generateViewId());
        textViewSequence.setText(String.valueOf(tableIndex));
        textViewSequence.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        // Add the view to the constraint layout
        constraintLayout.addView(textViewSequence);
        // Apply constraints on the text view with the parent layout!
        constraintSet.connect(constraintLayout.getId(), ConstraintSet.TOP, textViewSequence.getId(), ConstraintSet.TOP);
        constraintSet.connect(constraintLayout.getId(), ConstraintSet.BOTTOM, textViewSequence.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(constraintLayout.getId(), ConstraintSet.LEFT, textViewSequence.getId(), ConstraintSet.LEFT);
        constraintSet.connect(constraintLayout.getId(), ConstraintSet.RIGHT, textViewSequence.getId(), ConstraintSet.RIGHT);
        // Don't forget to apply constraintSet!
        constraintSet.applyTo(constraintLayout);

        linearLayout.addView(relativeLayout);

        //PLATFORM COLUMN
        TextView textViewPlatform = new TextView(context);
        textViewPlatform.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewPlatform.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        // A platform of null or 0 both show "-". A non-null clay must have a non-null attempt,
        // because getAttempt() is dereferenced here without a check.
        if (clay != null && clay.getAttempt().getPlatform() != null && clay.getAttempt().getPlatform() != 0) {
            textViewPlatform.setText(String.valueOf(clay.getAttempt().getPlatform()));
        } else
            textViewPlatform.setText("-");
        textViewPlatform.setGravity(Gravity.CENTER);
        textViewPlatform.setLayoutParams(linearLayoutParams);
        textViewPlatform.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));

        linearLayout.addView(textViewPlatform);

        //TYPE COLUMN
        LinearLayout typeLinearLayout = new LinearLayout(context);
        typeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        typeLinearLayout.setGravity(Gravity.CENTER);
        typeLinearLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        typeLinearLayout.setLayoutParams(linearLayoutParamsLarge);

        // The machine name is drawn as small bold white text on a black 12 dp square. It falls
        // back to "-" when there is no clay or no name.
        TextView machineTextView = new TextView(context);
        machineTextView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        machineTextView.setTextSize(8);
        machineTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        if (clay != null && clay.getMachineName() != null) {
            machineTextView.setText(clay.getMachineName());
        }
        else
            machineTextView.setText("-");

        machineTextView.setGravity(Gravity.CENTER);
        machineTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
        machineTextView.setWidth((int) GenericUtils.getPixelFromDip(context, 12));
        machineTextView.setHeight((int) GenericUtils.getPixelFromDip(context, 12));

        // The image starts INVISIBLE with a placeholder bitmap. INVISIBLE, unlike GONE, keeps its
        // 12x24 dp slot, so the machine and clay-type badges stay in the same place whether or not
        // a trajectory is drawn.
        ImageView trajectoryImage = new ImageView(context);
        trajectoryImage.setVisibility(View.INVISIBLE);

        trajectoryImage.setImageBitmap(ChartUtils.getImageFromShotType2(context, ShotDirection.QUARTERING_GOING_AWAY_L));

        int imageSizeFromDip = (int) GenericUtils.getPixelFromDip(context, 15);
        LinearLayout.LayoutParams trajectoryImageParams = new LinearLayout.LayoutParams((int) GenericUtils.getPixelFromDip(context, 12),  (int) GenericUtils.getPixelFromDip(context, 24));
        trajectoryImage.setLayoutParams(trajectoryImageParams);

        // Type-column interaction is only wired up when the clay has a direction. Without a
        // direction the cell is neither editable nor clickable.
        if (clay != null && clay.getDirection() != null) {
            if(!isTrainerPov)
                setupShotTypeEditing(typeLinearLayout, clay);

            // Tapping the type cell asks the listener to show the clay's 3D trajectory. This is
            // attached for trainers too, unlike the editing setup just above.
            typeLinearLayout.setOnClickListener(view -> listener.show3DTrajectory(clay));

            // Only the listed directions make the image visible and replace the placeholder with
            // that direction's bitmap. Any other value falls to default, and the placeholder stays
            // hidden.
            switch (clay.getDirection()) {
                case LEFT:
                case CENTER:
                case RIGHT:
                case GOING_AWAY:
                case QUARTERING_GOING_AWAY_R:
                case CROSSING_R:
                case QUARTERING_INCOMER_R:
                case INCOMER:
                case QUARTERING_INCOMER_L:
                case CROSSING_L:
                case QUARTERING_GOING_AWAY_L:
                case TEAL:
                    trajectoryImage.setVisibility(View.VISIBLE);
                    trajectoryImage.setImageBitmap(ChartUtils.getImageFromShotType2(context, clay.getDirection()));
                    break;
                default:
                    break;
            }
        }

        // The clay-type badge is a 12 dp square. It shows the type's icon text, or only a gray
        // circle when the clay or its type is missing.
        TextView shotTypeView = new TextView(context);
        int widthHeight = (int) GenericUtils.getPixelFromDip(context, 12);
        LinearLayout.LayoutParams shotTypeParams = new LinearLayout.LayoutParams(widthHeight, widthHeight);
        shotTypeView.setLayoutParams(shotTypeParams);
        shotTypeView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        shotTypeView.setGravity(Gravity.CENTER);

        if (clay != null && clay.getClayType() != null) {
            shotTypeView.setText(clay.getClayType().icon);
            shotTypeView.setTextSize(8);
            shotTypeView.setTypeface(null, Typeface.BOLD);

            // A background value of -1 means the type has no drawable, so the badge keeps no
            // background rather than passing -1 to getDrawable.
            if (clay.getClayType().background != -1)
                shotTypeView.setBackground(ContextCompat.getDrawable(context, clay.getClayType().background));

        } else {
            shotTypeView.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        }


        // Adding order sets the visual order inside the type cell: machine name, then trajectory
        // image, then clay-type badge.
        typeLinearLayout.addView(machineTextView);
        typeLinearLayout.addView(trajectoryImage);
        typeLinearLayout.addView(shotTypeView);
        linearLayout.addView(typeLinearLayout);

        // Shots whose reliability is not OK are highlighted in red
        final boolean isFirstShotInaccurate;
        final boolean isSecondShotInaccurate;
        // A shot counts as inaccurate only when its reliability is known and differs from OK. A
        // missing shot or a null reliability leaves the flag false.
        if (clay != null && clay.getShot(1) != null && clay.getShot(1).getReliability() != null && clay.getShot(1).getReliability() != Shot.Reliability.OK)
            isFirstShotInaccurate = true;
        else
            isFirstShotInaccurate = false;

        // For a double series the second flag reads shot 2. For a single series it reads the
        // clay's single getShot() value instead, and that flag then colors the second-double
        // column.
        if (!singleSerie) {
            if (clay != null && clay.getShot(2) != null && clay.getShot(2).getReliability() != null && clay.getShot(2).getReliability() != Shot.Reliability.OK)
                isSecondShotInaccurate = true;
            else
                isSecondShotInaccurate = false;
        } else {
            if (clay != null && clay.getShot() != null && clay.getShot().getReliability() != null && clay.getShot().getReliability() != Shot.Reliability.OK)
                isSecondShotInaccurate = true;
            else
                isSecondShotInaccurate = false;
        }

        //TIME COLUMN
        TextView textViewTime = new TextView(context);
        textViewTime.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        textViewTime.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewTime.setGravity(Gravity.CENTER);
        textViewTime.setLayoutParams(linearLayoutParams);
        // The call time is shown formatted only when present and non-zero. Null and 0 both give
        // "-".
        if (clay != null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime() != 0)
            textViewTime.setText(GenericUtils.getTwoDecimalsValue(clay.getAttempt().getCallTime().floatValue()));
        else
            textViewTime.setText("-");

        // Call times strictly above 3 turn red. For example, 3.5 is red, while exactly 3 stays
        // gray because the comparison is strict.
        if (clay != null && clay.getAttempt().getCallTime() != null && clay.getAttempt().getCallTime() > 3)
            textViewTime.setTextColor(Color.RED);
        else
            textViewTime.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));

        textViewTime.setTextSize(10);

        linearLayout.addView(textViewTime);

        //FIRST SHOT COLUMN
        TextView textViewFirstShot = new TextView(context);
        textViewFirstShot.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewFirstShot.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        textViewFirstShot.setGravity(Gravity.CENTER);
        textViewFirstShot.setLayoutParams(linearLayoutParams);
        textViewFirstShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        textViewFirstShot.setTextSize(10);

        linearLayout.addView(textViewFirstShot);

        //SECOND SHOT COLUMN
        TextView textViewSecondShot = new TextView(context);
        textViewSecondShot.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewSecondShot.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        textViewSecondShot.setGravity(Gravity.CENTER);
        textViewSecondShot.setLayoutParams(linearLayoutParams);
        textViewSecondShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        textViewSecondShot.setTextSize(10);

        linearLayout.addView(textViewSecondShot);

        //FIRST DOUBLE COLUMN
        TextView firstDouble = new TextView(context);
        firstDouble.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        firstDouble.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        firstDouble.setGravity(Gravity.CENTER);
        firstDouble.setLayoutParams(linearLayoutParams);
        firstDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        firstDouble.setTextSize(10);

        linearLayout.addView(firstDouble);

        //SECOND DOUBLE COLUMN
        TextView secondDouble = new TextView(context);
        secondDouble.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        secondDouble.setTextColor(ContextCompat.getColor(context, R.color.colorTableGray));
        secondDouble.setGravity(Gravity.CENTER);
        secondDouble.setLayoutParams(linearLayoutParams);
        secondDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        secondDouble.setTextSize(10);

        linearLayout.addView(secondDouble);

        //RESULT COLUMN
        RelativeLayout rLayout = new RelativeLayout(context);
        rLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
        rLayout.setLayoutParams(linearLayoutParamsLarge);

        TextView textViewResult = new TextView(context);
        // The badge first gets iconDimensionPx as its layout size. CENTER_IN_PARENT is then added
        // to those same params, and setLayoutParams is called again so the rule takes effect.
        RelativeLayout.LayoutParams trParams = new RelativeLayout.LayoutParams(iconDimensionPx, iconDimensionPx);
        textViewResult.setLayoutParams(trParams);

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) textViewResult.getLayoutParams();
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        textViewResult.setLayoutParams(rp);
        textViewResult.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        textViewResult.setGravity(Gravity.CENTER);
        textViewResult.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        textViewResult.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        // Result rendering runs in two passes. The first switch on the attempt type sets the text,
        // the text color and the editing hook. The second switch on the clay result sets the
        // colored circle behind it.
        if (clay != null) {
            Attempt.AttemptType attemptType = clay.getAttempt().getAttemptType();
            // A non-null clay must carry a non-null attempt type, because switching on a null enum
            // throws.
            switch (attemptType) {
                case VALID:
                    // A valid attempt shows the repetition symbol and gets repetition editing only
                    // when its pull has repetitions and the session enables frequent repetitions.
                    // Otherwise it gets normal status editing, which also takes singleSerie.
                    if(clay.getAttempt().getPull().hasRepetitions() && Session.getInstance(context).isFrequentRepetitionsEnabled()) {
                        textViewResult.setText(context.getString(R.string.r_symb));
                        textViewResult.setTextSize(10);

                        if (!isTrainerPov)
                            setupRepetitionStatusEditing(rLayout, SpecialtyType.COMPAK, clay);
                    } else {
                        if (!isTrainerPov)
                            setupStatusEditing(rLayout, SpecialtyType.COMPAK, clay, singleSerie);
                    }
                    break;
                case REPETITION:
                    textViewResult.setText(context.getString(R.string.r_symb));
                    textViewResult.setTextSize(10);

                    if (!isTrainerPov)
                        setupRepetitionStatusEditing(rLayout, SpecialtyType.COMPAK, clay);
                    break;
                // A no-target attempt shows the bold nt_symb text. Its color mirrors the result of
                // the previous clay: green for first shot, yellow for second shot, red for a miss,
                // black otherwise.
                case NOTARGET:

                    textViewResult.setText(context.getString(R.string.nt_symb));
                    textViewResult.setTextSize(10);
                    textViewResult.setTypeface(null, Typeface.BOLD);
                    // Black is used when the previous attempt type is unknown, when it was also
                    // NOTARGET, or when there is no previous clay. In all other cases the previous
                    // clay's result picks the color.
                    if (clay.getAttempt().getPreviousAttemptType() == null || clay.getAttempt().getPreviousAttemptType().equals(Attempt.AttemptType.NOTARGET) || clay.getPreviousClay() == null) {
                        textViewResult.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    } else {
                        switch (clay.getPreviousClay().getClayResult()) {
                            case POSITIVE_FIRST_SHOT:
                                textViewResult.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
                                break;
                            case POSITIVE_SECOND_SHOT:
                                textViewResult.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
                                break;
                            case NEGATIVE:
                                textViewResult.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                break;
                            case DEFAULT:
                            default:
                                textViewResult.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                                break;
                        }
                    }
                    if (!isTrainerPov)
                        setupRepetitionStatusEditing(rLayout, SpecialtyType.COMPAK, clay);
                    break;
                default:
                    break;
            }

            // For NOTARGET attempts the green and yellow circles are skipped, and the red circle
            // needs VALID or REPETITION. A no-target row therefore gets only the gray circle, and
            // only when its result is DEFAULT.
            switch (clay.getClayResult()) {
                case POSITIVE_FIRST_SHOT:
                    if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NOTARGET)
                        textViewResult.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
                    break;
                case POSITIVE_SECOND_SHOT:
                    if (clay.getAttempt().getAttemptType() != Attempt.AttemptType.NOTARGET) {
                        textViewResult.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));

                        // "2" is written over any earlier text only for a VALID attempt that has
                        // no repetitions, or is not the last attempt, or has the setting off. For
                        // example, a VALID second-shot hit with repetitions and the setting on
                        // that is not the last attempt first gets the repetition symbol, and this
                        // line then replaces it with "2".
                        if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID && (!clay.getAttempt().getPull().hasRepetitions() || !clay.isLastAttempt() || !Session.getInstance(context).isFrequentRepetitionsEnabled())) {
                            textViewResult.setText("2");
                            textViewResult.setTextSize(10);
                            textViewResult.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                        }
                    }

                    break;
                case NEGATIVE:
                    if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.VALID || clay.getAttempt().getAttemptType() == Attempt.AttemptType.REPETITION)
                        textViewResult.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));
                    break;
                case DEFAULT:
                    textViewResult.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
                    break;
                default:
                    break;
            }
        } else {

            // With no clay, the result cell shows only a gray circle and has no editing hook.
            textViewResult.setBackground(ContextCompat.getDrawable(context, R.drawable.gray_circle));
        }

        rLayout.addView(textViewResult);
        linearLayout.addView(rLayout);

        // A missing shot leaves its hit time at 0. Below, 0 is treated as "no time", so it prints
        // "-" and attaches no editing.
        float firstShotValue = 0;

        if (clay != null && clay.getShot(1) != null)
            firstShotValue = clay.getShot(1).getHitTime();

        float secondShotValue = 0;
        if (clay != null && clay.getShot(2) != null)
            secondShotValue = clay.getShot(2).getHitTime();


        // In a single series both single-shot columns always show "-". The first shot's time goes
        // into one of the double columns, chosen by isSecondColumn.
        if (singleSerie) {
            textViewFirstShot.setText("-");
            textViewSecondShot.setText("-");

            // When isSecondColumn is true the time goes into the first-double column, colored by
            // the first shot's reliability. The second-double column shows "-".
            if (isSecondColumn) {
                if (isFirstShotInaccurate)
                    firstDouble.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                if (firstShotValue != 0) {

                    firstDouble.setText(GenericUtils.getTwoDecimalsValue(firstShotValue));
                    setupShotTimeEditing(firstDouble, clay, true);
                    firstDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
                } else {
                    firstDouble.setText("-");
                }
                secondDouble.setText("-");


            } else {

                // Otherwise the first-double column shows "-", and the second-double column shows
                // shot 1's time, colored by isSecondShotInaccurate, which here comes from
                // getShot().
                firstDouble.setText("-");
                if (isSecondShotInaccurate)
                    secondDouble.setTextColor(ContextCompat.getColor(context, R.color.colorRed));

                if (firstShotValue != 0) {

                    secondDouble.setText(GenericUtils.getTwoDecimalsValue(firstShotValue));
                    setupShotTimeEditing(secondDouble, clay, true);
                    secondDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
                } else {
                    secondDouble.setText("-");
                }
            }
        } else {
            // In a double series both double columns show "-". Shot 1 and shot 2 fill the two
            // single-shot columns, each with its own reliability color.
            firstDouble.setText("-");
            secondDouble.setText("-");

            if (isFirstShotInaccurate)
                textViewFirstShot.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            if (isSecondShotInaccurate)
                textViewSecondShot.setTextColor(ContextCompat.getColor(context, R.color.colorRed));

            // setupShotTimeEditing is attached only to cells that hold a non-zero time. The
            // boolean argument is true for shot 1 and false for shot 2. The selectable border
            // marks those cells.
            if (firstShotValue != 0) {
                textViewFirstShot.setText(GenericUtils.getTwoDecimalsValue(firstShotValue));
                setupShotTimeEditing(textViewFirstShot, clay, true);
                textViewFirstShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
            } else {
                textViewFirstShot.setText("-");
            }
            if (secondShotValue != 0) {
                textViewSecondShot.setText(GenericUtils.getTwoDecimalsValue(secondShotValue));
                setupShotTimeEditing(textViewSecondShot, clay, false);
                textViewSecondShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_selectable));
            } else {
                textViewSecondShot.setText("-");
            }
        }

        tableRow.addView(linearLayout);

        return tableRow;
    }

    @Override
    protected void createStatsRows() {
        if (this.totStat == null)
            return;

        if (totStat.getFirst_try() != null) {
            // Passing getChildCount() as the index inserts at the current end, so each summary row
            // lands directly after the rows already present.
            tableLayout.addView(createCompakSeriesResultRow(ShotResultType.fromString("first_try"),
                    totStat.getFirst_try().getFirstShotTime(),
                    totStat.getFirst_try().getSecondShotTime(),
                    totStat.getFirst_try().getDouble1(),
                    totStat.getFirst_try().getDouble2(),
                    totStat.getFirst_try().getCount()),
                    tableLayout.getChildCount());
            // The 21 passed here equals the sum of the nine column weights (3+2+3+2+2+2+2+2+3).
            tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 8, 21));
        }
        if (totStat.getSecond_try() != null) {
            tableLayout.addView(createCompakSeriesResultRow(ShotResultType.fromString("second_try"),
                    totStat.getSecond_try().getFirstShotTime(),
                    totStat.getSecond_try().getSecondShotTime(),
                    totStat.getSecond_try().getDouble1(),
                    totStat.getSecond_try().getDouble2(),
                    totStat.getSecond_try().getCount()),
                    tableLayout.getChildCount());
            tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 8, 21));
        }
        if (totStat.getMissed() != null) {
            tableLayout.addView(createCompakSeriesResultRow(ShotResultType.fromString("missed"),
                    totStat.getMissed().getFirstShotTime(),
                    totStat.getMissed().getSecondShotTime(),
                    totStat.getMissed().getDouble1(),
                    totStat.getMissed().getDouble2(),
                    totStat.getMissed().getCount()),
                    tableLayout.getChildCount());
            tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 8, 21));
        }

        // The total row is built with ShotResultType.DEFAULT. createCompakSeriesResultRow then
        // gives it no circle, bold shot times and a plain border.
        if (totStat.getTotal() != null) {
            tableLayout.addView(createCompakSeriesResultRow(ShotResultType.DEFAULT,
                    totStat.getTotal().getFirstShotTime(),
                    totStat.getTotal().getSecondShotTime(),
                    totStat.getTotal().getDouble1(),
                    totStat.getTotal().getDouble2(),
                    totStat.getTotal().getCount()),
                    tableLayout.getChildCount());
            // The divider after the total row passes 10 where the category dividers pass 8.
            tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 10, 21));
        }
    }



    @Override
    boolean isColumnEditable(String headerTitle) {
        ArrayList<String> editableColumns;

        // Outside series creation, the single, double and result columns are editable. During
        // series creation only the result column is.
        if (!isSeriesCreation) {
            // The list is rebuilt on every call with double-brace initialization. That creates an
            // anonymous ArrayList subclass that holds a reference to this helper.
            editableColumns = new ArrayList<String>() {{
                add(context.getString(R.string.single_header_short));
                add(context.getString(R.string.header_double1));
                add(context.getString(R.string.header_double2));
                add(context.getString(R.string.result));
            }};
        } else {
            editableColumns = new ArrayList<String>() {{
                add(context.getString(R.string.result));
            }};
        }

        return editableColumns.contains(headerTitle);
    }

    /**
     * Titles in this list get weight 2 in the header, and all others get weight 3. The list must
     * stay in step with the widths used in createTableRow and createCompakSeriesResultRow.
     */
    private boolean isColumnSmaller(String headerTitle) {
        ArrayList<String> smallerColumns = new ArrayList<String>() {{
            add(context.getString(R.string.platform_header_short));
            add(context.getString(R.string.delay_header_short));
            add(context.getString(R.string.single_header_short));
            add(context.getString(R.string.header_double1));
            add(context.getString(R.string.header_double2));
        }};

        return smallerColumns.contains(headerTitle);
    }

    /**
     * Builds one summary row in the same nine-column layout. shotResult picks the circle in the
     * type column and the styling. value1 to value4 are shot-time strings and value5 is the count
     * shown in the result column.
     */
    private TableRow createCompakSeriesResultRow(ShotResultType shotResult, String value1, String value2, String value3, String value4, String value5) {


        // Same 15 dp-to-pixel rounding as in createTableRow. It sizes the result circle.
        int iconDimensionPx = (int) (15 * context.getResources().getDisplayMetrics().density + 0.5f);

        //Create the tableRow
        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
        tableRow.setGravity(Gravity.CENTER);

        //Create the LinearLayout injected in this tableRow
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        //Use layoutParams
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 2);
        LinearLayout.LayoutParams linearLayoutParamsLarge = new LinearLayout.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 3);

        //SEQUENCE COLUMN (TableIndex)
        TextView textViewSequence = new TextView(context);
        textViewSequence.setGravity(Gravity.CENTER);
        textViewSequence.setLayoutParams(linearLayoutParamsLarge);

        linearLayout.addView(textViewSequence);

        //PLATFORM COLUMN
        TextView textViewPlatform = new TextView(context);
        textViewPlatform.setGravity(Gravity.CENTER);
        textViewPlatform.setLayoutParams(linearLayoutParams);
        linearLayout.addView(textViewPlatform);

        //TYPE COLUMN
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(linearLayoutParamsLarge);

        // POSITIVE_FIRST_SHOT gives a green circle, POSITIVE_SECOND_SHOT gives a yellow circle
        // with a bold "2", and NEGATIVE gives a red circle. Any other value, including DEFAULT,
        // leaves the type cell blank.
        TextView shotTypeView = new TextView(context);
        if (shotResult == ShotResultType.POSITIVE_FIRST_SHOT)
            shotTypeView.setBackground(ContextCompat.getDrawable(context, R.drawable.green_circle));
        else if (shotResult == ShotResultType.POSITIVE_SECOND_SHOT) {
            shotTypeView.setBackground(ContextCompat.getDrawable(context, R.drawable.yellow_circle));
            shotTypeView.setText("2");
            shotTypeView.setTextSize(10);
            shotTypeView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        } else if (shotResult == ShotResultType.NEGATIVE)
            shotTypeView.setBackground(ContextCompat.getDrawable(context, R.drawable.red_circle));

        relativeLayout.addView(shotTypeView);

        // The layout params are set after addView and then given CENTER_IN_PARENT. Setting them
        // again applies the rule and centers the circle in the weight-3 cell.
        shotTypeView.setLayoutParams(new RelativeLayout.LayoutParams(iconDimensionPx, iconDimensionPx));

        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) shotTypeView.getLayoutParams();
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        shotTypeView.setLayoutParams(rp);

        shotTypeView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        shotTypeView.setGravity(Gravity.CENTER);
        shotTypeView.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        shotTypeView.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        linearLayout.addView(relativeLayout);

        //TIME COLUMN
        TextView textViewTime = new TextView(context);
        // The time cell is left empty in summary rows. Only non-total rows give it a border.
        if (shotResult != ShotResultType.DEFAULT)
            textViewTime.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
        textViewTime.setGravity(Gravity.CENTER);
        textViewTime.setLayoutParams(linearLayoutParams);
        textViewTime.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        textViewTime.setHeight((int) GenericUtils.getPixelFromDip(context, 24));

        linearLayout.addView(textViewTime);

        //FIRST SHOT COLUMN
        TextView textViewFirstShot = new TextView(context);
        textViewFirstShot.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewFirstShot.setLayoutParams(linearLayoutParams);
        // A null value or the literal "-" shows "-". Any other string is passed to
        // GenericUtils.getTwoDecimalsValue for display.
        textViewFirstShot.setText(value1 != null && !value1.equals("-") ? GenericUtils.getTwoDecimalsValue(value1) : "-");
        textViewFirstShot.setGravity(Gravity.CENTER);
        textViewFirstShot.setTextSize(10);
        textViewFirstShot.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        textViewFirstShot.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        // Category rows use the background border. The DEFAULT total row uses the plain border and
        // bold text to set it apart.
        if (shotResult != ShotResultType.DEFAULT)
            textViewFirstShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            textViewFirstShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            textViewFirstShot.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        linearLayout.addView(textViewFirstShot);

        //SECOND SHOT COLUMN
        TextView textViewSecondShot = new TextView(context);
        textViewSecondShot.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewSecondShot.setLayoutParams(linearLayoutParams);
        textViewSecondShot.setText(value2 != null && !value2.equals("-") ? GenericUtils.getTwoDecimalsValue(value2) : "-");
        textViewSecondShot.setGravity(Gravity.CENTER);
        textViewSecondShot.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        textViewSecondShot.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        textViewSecondShot.setTextSize(10);
        if (shotResult != ShotResultType.DEFAULT)
            textViewSecondShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            textViewSecondShot.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            textViewSecondShot.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        linearLayout.addView(textViewSecondShot);

        //FIRST DOUBLE COLUMN
        TextView firstDouble = new TextView(context);
        firstDouble.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        firstDouble.setLayoutParams(linearLayoutParams);
        firstDouble.setText(value3 != null && !value3.equals("-") ? GenericUtils.getTwoDecimalsValue(value3) : "-");
        firstDouble.setGravity(Gravity.CENTER);
        firstDouble.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        firstDouble.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        firstDouble.setTextSize(10);
        if (shotResult != ShotResultType.DEFAULT)
            firstDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            firstDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            firstDouble.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }


        linearLayout.addView(firstDouble);

        //SECOND DOUBLE COLUMN
        TextView secondDouble = new TextView(context);
        secondDouble.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        secondDouble.setLayoutParams(linearLayoutParams);
        secondDouble.setText(value4 != null && !value4.equals("-") ? GenericUtils.getTwoDecimalsValue(value4) : "-");
        secondDouble.setGravity(Gravity.CENTER);
        secondDouble.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        secondDouble.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        secondDouble.setTextSize(10);

        if (shotResult != ShotResultType.DEFAULT)
            secondDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
        else {
            secondDouble.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            secondDouble.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        }

        linearLayout.addView(secondDouble);

        //RESULT COLUMN
        TextView textViewResult = new TextView(context);
        textViewResult.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textViewResult.setLayoutParams(linearLayoutParamsLarge);
        textViewResult.setGravity(Gravity.CENTER);
        textViewResult.setWidth((int) GenericUtils.getPixelFromDip(context, 24));
        textViewResult.setHeight((int) GenericUtils.getPixelFromDip(context, 24));
        // The count is shown as given, without number formatting, and a null count shows "-". Both
        // branches set the same text and differ only in the border drawable.
        if (shotResult != ShotResultType.DEFAULT) {
            textViewResult.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border_background));
            textViewResult.setText(value5 != null ? value5 : "-");
        } else {
            textViewResult.setBackground(ContextCompat.getDrawable(context, R.drawable.table_border));
            textViewResult.setText(value5 != null ? value5 : "-");
        }

        linearLayout.addView(textViewResult);

        tableRow.addView(linearLayout);

        return tableRow;
    }


}
