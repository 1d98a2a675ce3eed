/*
 * Builds an Android TableLayout for a series of pulls. setSeriesTableData clears the table, stores
 * the series and stats, and seeds the per-pull expanded-state cache on the first call only.
 * drawTable then adds the header row built by the subclass, then each pull's rows in
 * mode-description order, and finally the stats rows built by the subclass. Subclasses supply the
 * header titles, the header row, single data rows and stats rows, and this class assembles them
 * and wires long-press edit dialogs that report back through OnEditShotListener. During series
 * creation, a triangle on a pull's first cell shows or hides that pull's earlier attempts and
 * records the choice in cachedSeriesExpandedAttempts.
 */
package eu.jalvirix.hiengage.beretta.ui.table;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import eu.jalvirix.hiengage.beretta.models.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.Pull;
import eu.jalvirix.hiengage.beretta.models.Series;
import eu.jalvirix.hiengage.beretta.models.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.StatusStat;
import eu.jalvirix.hiengage.beretta.models.TotStat;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseSeriesTableHelper {

    protected static final int CIRCLE_SIZE = 15;
    /**
     * Localized column titles, resolved once in the constructor from getHeaderTitlesResources;
     * their count is the column count.
     */
    final ArrayList<String> headerTitles = new ArrayList<>();
    final Activity context;
    final TableLayout tableLayout;
    final OnEditShotListener listener;
    final boolean isSeriesCreation;
    final boolean isTrainerPov;

    Series series;
    TotStat totalStat;
    ArrayList<StatusStat> stats;
    /**
     * Pull number to whether its repetition rows are expanded. It is built on the first
     * setSeriesTableData call and kept afterwards, so redraws keep the user's toggles.
     */
    Map<Integer, Boolean> cachedSeriesExpandedAttempts;

    public BaseSeriesTableHelper(Activity context, TableLayout tableLayout, OnEditShotListener listener, boolean isSeriesCreation, boolean isTrainerPov) {
        this.context = context;
        this.tableLayout = tableLayout;
        this.listener = listener;
        this.isSeriesCreation = isSeriesCreation;
        this.isTrainerPov = isTrainerPov;
        // The abstract getHeaderTitlesResources runs from this constructor, before subclass field
        // initializers, so an override that reads its own instance fields would see them unset.
        for (Integer str : this.getHeaderTitlesResources()) {
            headerTitles.add(context.getString(str));
        }
    }

    private int getColumnsNumber() {
        return headerTitles.size();
    }

    abstract boolean isColumnEditable(String column);

    protected abstract Integer[] getHeaderTitlesResources();

    abstract TableRow createTableHeaderRow();

    /**
     * Every caller here passes pull.isDouble() as shouldAddEditButton. singleHeader is true for a
     * pull's first row and false for a double's second shot, columnOffset is the running shot
     * index, and clay is null for pulls not shot yet.
     */
    protected abstract TableRow createTableRow(boolean shouldAddEditButton, boolean singleHeader, int columnOffset, Clay clay);

    /**
     * Builds a 1dp divider row: a transparent spacer of weight startWeight when nonzero, then a
     * colored segment of weight occupyWeight - startWeight. For example (0, 1) spans the whole
     * row, while (1, 3) leaves the first third empty and colors the other two thirds.
     */
    protected TableRow addSeriesDividerRow(int backgroundColorRes, int startWeight, int occupyWeight) {
        TableRow tableRow = new TableRow(this.context);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT);
        tableRow.setLayoutParams(params);
        tableRow.setGravity(Gravity.CENTER);

        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        int heightPx = (int) GenericUtils.getPixelFromDip(this.context, 1);

        // Hint: Start weight means that the divider don't occupy the first section. It will be
        // filled with a transparent textView with its own weight.
        // In such a way I can shift the divider if I need it
        if (startWeight != 0) {
            LinearLayout.LayoutParams transparentTextViewParams = new LinearLayout.LayoutParams(0,
                    heightPx, startWeight);
            TextView textView = new TextView(this.context);
            textView.setLayoutParams(transparentTextViewParams);

            linearLayout.addView(textView);
        }

        LinearLayout.LayoutParams dividerSectionParams = new LinearLayout.LayoutParams(0, heightPx,
                occupyWeight - startWeight);
        View sectionSeparator = new View(this.context);
        sectionSeparator.setLayoutParams(dividerSectionParams);
        sectionSeparator.setBackgroundColor(ContextCompat.getColor(this.context, backgroundColorRes));

        linearLayout.addView(sectionSeparator);
        tableRow.addView(linearLayout);

        return tableRow;
    }

    /**
     * Assumes the structure createTableRow produces: TableRow, then LinearLayout, then
     * RelativeLayout, then ConstraintLayout, each at child 0. Any other shape fails with a
     * ClassCastException or NullPointerException.
     */
    public ConstraintLayout getFirstCellOfTableRow(TableRow tableRow) {
        LinearLayout cellContainer = (LinearLayout) tableRow.getChildAt(0);

        RelativeLayout cellRelativeLayout = (RelativeLayout) cellContainer.getChildAt(0);

        return (ConstraintLayout) cellRelativeLayout.getChildAt(0);
    }

    /**
     * Puts a square triangle indicator at the top-left of the cell at 70% of its height, selected
     * when the rows start expanded. The whole cell then becomes a toggle for every linked row and
     * flips this pull's cached state.
     */
    protected ImageView linkRepetitionsRowsToValidPullRows(int extoPullNumber, boolean collapseRows, ConstraintLayout baseConstraintLayout, List<TableRow> rowsToLinkToHeader, final Map<Integer, Boolean> cachedSeriesExpanded) {

        final ImageView triangleImage = new ImageView(this.context);
        // ConstraintSet refers to views by id, so the new view needs a generated one.
        triangleImage.setId(View.generateViewId());
        triangleImage.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_triangle_selector));
        triangleImage.setSelected(!collapseRows);

        // Add triangleImage to the existing baseConstraintLayout
        baseConstraintLayout.addView(triangleImage);

        // Set up its constraints and pos
        // Defines the layout change since I can setup dynamically
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning after addView includes the triangle, so the constraints below can target it;
        // applyTo writes them back to the layout.
        constraintSet.clone(baseConstraintLayout);
        constraintSet.connect(triangleImage.getId(), ConstraintSet.TOP, baseConstraintLayout.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(triangleImage.getId(), ConstraintSet.LEFT, baseConstraintLayout.getId(), ConstraintSet.LEFT, 0);
        constraintSet.constrainPercentHeight(triangleImage.getId(), 0.7f);
        // Zero width and height mean match-constraint, which lets the percent height and the 1:1
        // ratio decide the final size.
        constraintSet.constrainHeight(triangleImage.getId(), 0);
        constraintSet.constrainWidth(triangleImage.getId(), 0);
        constraintSet.setDimensionRatio(triangleImage.getId(), "1:1");
        constraintSet.applyTo(baseConstraintLayout);

        baseConstraintLayout.setOnClickListener(e -> {
            // A pull missing from the cache counts as collapsed.
            cachedSeriesExpanded.put(extoPullNumber, !Boolean.TRUE.equals(cachedSeriesExpanded.get(extoPullNumber)));
            // Divider rows in the list also hold a LinearLayout as child 0, so they hide and show
            // together with the data rows; the triangle reflects the last row toggled.
            for (TableRow row : rowsToLinkToHeader) {
                LinearLayout rowContainer = (LinearLayout) row.getChildAt(0);
                if (rowContainer.getVisibility() == View.GONE) {
                    AnimationUtils.expand(rowContainer);
                    triangleImage.setSelected(true);
                } else {
                    AnimationUtils.collapse(rowContainer);
                    triangleImage.setSelected(false);
                }
            }
        });
        return triangleImage;
    }

    protected void clearTable() {
        tableLayout.removeAllViews();
    }

    protected void drawTable() {
        // Creating header row
        TableRow tableRow = this.createTableHeaderRow();
        // Index 0 keeps the header above every row added later.
        tableLayout.addView(tableRow, 0);

        // Advances by one for a single pull and two for a double, so single, double, single get
        // indices 1, 2 and 4.
        int currentSeriesIndex = 1;

        final SpecialtyModeDescriptionModel specialtyModeDescription = getSpecialtyModeDescription();
        // With no mode description only the header and stats rows are drawn.
        if (specialtyModeDescription != null) {
            Map<Integer, ModeDescriptionModel> modeDescription = specialtyModeDescription.getModeDescription();
            Map<Integer, Pull> pulls = series.getPulls();

            // Mode descriptions and pulls are both looked up by keys 1 to size, and a pull not yet
            // shot is null here.
            for (int i = 1; i <= modeDescription.size(); i++) {
                ModeDescriptionModel modeDescriptionSingle = modeDescription.get(i);
                Pull pull = pulls.get(i);

                List<TableRow> lastAttemptRows = this.createTableLastAttemptRows(modeDescriptionSingle, pull, currentSeriesIndex);
                List<TableRow> repetitionRows = this.createTableRepetitionsRows(pull, currentSeriesIndex);

                addRowsForPull(i, lastAttemptRows, repetitionRows);
                currentSeriesIndex += lastAttemptRows.size();
            }
        }

        // Drawing stats rows
        createStatsRows();
    }

    /**
     * Looked up by the series' mode id in the runtime cache; the result may be null.
     */
    protected SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        return RuntimeStorageManager.getInstance().getModesForModeId().get(series.getModeId());
    }

    protected abstract void createStatsRows();

    public void setSeriesTableData(Series series, TotStat totalStat, ArrayList<StatusStat> stats) {
        // Clear table
        // If the table was generated before, clearing the table before re-generating is needed
        // Otherwise, re-generated tables can be attached with previous ones
        clearTable();
        this.series = series;
        this.totalStat = totalStat;
        this.stats = stats;
        // Only the first call seeds the cache from settings, and later calls keep the toggled
        // states even for a new series.
        if(cachedSeriesExpandedAttempts == null) {
            cachedSeriesExpandedAttempts = createExpandedRowStatus();
        }
        drawTable();
    }

    /**
     * Appends one pull's rows at the table's end. During series creation, existing repetition rows
     * go first and a triangle on the first last-attempt cell toggles them; otherwise they are not
     * added. Returns that triangle, or null.
     */
    protected ImageView addRowsForPull(int extoPullNumber, List<TableRow> lastAttemptRows, List<TableRow> repetitionRows) {
        Pull pull = series.getPulls().get(extoPullNumber);
        ImageView triangle = null;
        boolean shouldCollapseRepetitionRows = true;

        // Repetition rows are only linked to a triangle during series creation
        // and are hidden by default
        if(repetitionRows.size() > 0 && isSeriesCreation) {
            // Expand rows if they were cached as expanded
            if (isSeriesCreation && cachedSeriesExpandedAttempts != null && pull != null && cachedSeriesExpandedAttempts.get(extoPullNumber) != null &&
                    cachedSeriesExpandedAttempts.get(extoPullNumber)) {

                shouldCollapseRepetitionRows = false;
            }
            for (TableRow row : repetitionRows) {
                // Add repetitionRows
                tableLayout.addView(row, tableLayout.getChildCount());
                // By default hidden, they can be expanded by the cell
                if(shouldCollapseRepetitionRows)
                {
                    // The toggle checks and animates this same inner container, so hiding it here
                    // is what makes the first click expand.
                    LinearLayout rowContainer = (LinearLayout) row.getChildAt(0);
                    rowContainer.setVisibility(View.GONE);
                }
            }
            // Prepare lastAttempt rows
            ConstraintLayout firstCellOfRow = getFirstCellOfTableRow(lastAttemptRows.get(0));

            // Passing lastAttemptRows and repetitionRows allows me to link a single triangle to a whole exto pull
            triangle = linkRepetitionsRowsToValidPullRows(extoPullNumber, shouldCollapseRepetitionRows, firstCellOfRow, repetitionRows, cachedSeriesExpandedAttempts);
        }

        // Adding the last shot row(s)
        Iterator<TableRow> it = lastAttemptRows.iterator();
        while (it.hasNext()) {
            TableRow row = it.next();
            tableLayout.addView(row, tableLayout.getChildCount());
            // Rows within a pull get a gray divider, and the pull's last row gets the darker one
            // that separates pulls.
            if (it.hasNext()) {
                tableLayout.addView(this.addSeriesDividerRow(R.color.colorGray, 0, 1));
            } else {
                // The last special divider for thicker separations
                tableLayout.addView(this.addSeriesDividerRow(R.color.colorFilterDarkGray, 0, 1));
            }
        }
        return triangle;
    }

    /**
     * Makes one row per clay of the latest attempt, two for a double. With no attempt yet it makes
     * empty rows shaped by the mode description's pull type. The second row uses
     * currentSeriesIndex + 1.
     */
    protected List<TableRow> createTableLastAttemptRows(ModeDescriptionModel modeDescriptionSingle, Pull pull, int currentSeriesIndex) {
        List<TableRow> returnList = new LinkedList<>();

        if(pull != null && pull.getLastAttempt() != null) {
            Attempt lastAttempt = pull.getLastAttempt();

            // Layout for Single or first shot of DT
            Clay clay1 = lastAttempt.getClaysMap().get(1);
            returnList.add(this.createTableRow(pull.isDouble(), true, currentSeriesIndex, clay1));

            // Add the second row of DT itself
            if(pull.isDouble()) {
                Clay clay2 = lastAttempt.getClaysMap().get(2);
                returnList.add(this.createTableRow(pull.isDouble(), false, currentSeriesIndex+1, clay2));
            }
        } else {
            // Pull not existing yet: empty rows are built from the mode description
            // Layout for Single or first shot of DT
            returnList.add(this.createTableRow(modeDescriptionSingle.getPullType().isDouble(), true, currentSeriesIndex, null));

            // Add the second row of DT itself
            if(modeDescriptionSingle.getPullType().isDouble()) {
                returnList.add(this.createTableRow(modeDescriptionSingle.getPullType().isDouble(), false, currentSeriesIndex+1, null));
            }
        }
        return returnList;
    }

    /**
     * Yellow rows for every attempt except the latest, only when the pull has repetitions or
     * no-targets. A double gets a gray divider between its two rows, and every attempt ends with a
     * dark divider. A null pull yields an empty list.
     */
    protected List<TableRow> createTableRepetitionsRows(Pull pull, int currentSeriesIndex) {
        List<TableRow> returnList = new LinkedList<>();

        if(pull == null) {
            return returnList;
        }

        final Attempt lastAttempt = pull.getLastAttempt();

        if(pull.hasRepetitions() || pull.hasNoTargets()) {
            for(Attempt attempt : pull.getAttemptsMap().values()) {
                // Reference comparison: the latest attempt is drawn by createTableLastAttemptRows
                // instead.
                if(attempt != lastAttempt) {
                    // Layout for Single or first shot of DT
                    Clay clay1 = attempt.getClaysMap().get(1);
                    TableRow tableRow = this.createTableRow(pull.isDouble(), true, currentSeriesIndex, clay1);
                    tableRow.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorYellowRepetitions));
                    returnList.add(tableRow);

                    // Add the second row of DT itself
                    if(pull.isDouble()) {
                        // Setting up a little second divider
                        returnList.add(this.addSeriesDividerRow(R.color.colorGray, 0, 1));

                        Clay clay2 = attempt.getClaysMap().get(2);
                        TableRow tableRow2 = this.createTableRow(pull.isDouble(), false, currentSeriesIndex+1, clay2);
                        tableRow2.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorYellowRepetitions));
                        returnList.add(tableRow2);
                    }
                    // Closing divider, added for single and double pulls
                    returnList.add(this.addSeriesDividerRow(R.color.colorFilterDarkGray, 0, 1));
                }
            }
        }

        return returnList;
    }

    /**
     * Seeds each existing pull's expanded state from settings. With repetitions enabled and
     * no-targets disabled, a pull with repetitions maps to true and one with only no-targets maps
     * to false. It reads the runtime cache directly, so overriding getSpecialtyModeDescription
     * does not change it.
     */
    private Map<Integer, Boolean> createExpandedRowStatus() {
        Map<Integer, Boolean> cached = new HashMap<>();
        final boolean expandRepetitionSettings = Session.getInstance(context).isExpandRepetitionsEnabled();
        final boolean expandNTsSettings = Session.getInstance(context).isExpandNTsEnabled();

        final SpecialtyModeDescriptionModel specialtyModeDescription = RuntimeStorageManager.getInstance().getModesForModeId().get(series.getModeId());
        if(specialtyModeDescription != null) {
            final Map<Integer, ModeDescriptionModel> modeDescription = specialtyModeDescription.getModeDescription();
            final Map<Integer, Pull> pulls = series.getPulls();
            for (Map.Entry<Integer, ModeDescriptionModel> entry : modeDescription.entrySet()) {
                final Pull pull = pulls.get(entry.getKey());
                if(pull != null) {
                    // Are collapsed by default
                    boolean collapseRows = !(expandRepetitionSettings && pull.hasRepetitions())
                            && !(expandNTsSettings && pull.hasNoTargets());
                    cached.put(entry.getKey(), !collapseRows);
                }
            }
        }
        return cached;
    }

    protected void setupStatusEditing(RelativeLayout parentRelativeLayout, SpecialtyType specialtyType, Clay clay, boolean isDoubleTrap) {
        // Long-press opens the shot-status dialog, which reports edits through listener.
        parentRelativeLayout.setOnLongClickListener(e -> {
            clay.getClayResult();
            MessageUtils.createShotStatusDialog(parentRelativeLayout.getContext(), isSeriesCreation, specialtyType, clay, isDoubleTrap, listener);
            return true;
        });
    }

    protected void setupRepetitionStatusEditing(RelativeLayout parentRelativeLayout, SpecialtyType specialtyType, Clay clay) {
        // Long-press opens the repetition-status dialog for this clay.
        parentRelativeLayout.setOnLongClickListener(e -> {
            clay.getClayResult();
            clay.getAttempt().getAttemptType();
            MessageUtils.createRepetitionStatusDialog(parentRelativeLayout.getContext(), isSeriesCreation, specialtyType, clay, listener);
            return true;
        });
    }

    protected void setupShotTypeEditing(ViewGroup parentRelativeLayout, Clay clay) {
        // Long-press on the cell opens the shot-type dialog.
        parentRelativeLayout.setOnLongClickListener(e -> {
            clay.getDirection();
            MessageUtils.createShotTypeDialog(e.getContext(), clay, listener);
            return true;
        });
    }

    protected void setupShotTimeEditing(TextView textView, Clay clay, boolean isDoublePull) {
        // Long-press opens the shot-time dialog, passing whether the pull is a double.
        textView.setOnLongClickListener(e -> {
            if(isDoublePull) {
                if(clay.getShot(1) != null) {
                    clay.getShot(1).getReliability();
                } else if(clay.getShot(2) != null) {
                    clay.getShot(2).getReliability();
                }
            }
            MessageUtils.createShotTimeDialog(textView.getContext(), clay, isDoublePull, listener);
            return true;
        });
    }

    /**
     * Passed to the MessageUtils dialogs to report an edited clay, a reset, or a request to show a
     * clay's 3D trajectory.
     */
    public interface OnEditShotListener {
        void onClayEdited(Clay clay);

        void onClayReset(Integer pulledTimeInMs, boolean hasHit, boolean hasMiss, boolean isDoubleRelease,
                         boolean isFirstShot);

        void show3DTrajectory(Clay clay);
    }
}
