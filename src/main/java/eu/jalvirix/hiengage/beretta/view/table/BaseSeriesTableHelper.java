/*
 * Builds the rows of a shooting series table into an Android TableLayout: a header, one or two
 * rows per pull for its latest attempt, optional highlighted rows for earlier attempts, and stats
 * rows supplied by subclasses. setSeriesTableData is the entry point. It clears the table, stores
 * the series and stats, and builds the expansion cache on first use. drawTable then walks the mode
 * descriptions in key order and hands each pull's rows to addRowsForPull. The expansion cache is
 * shared between drawing and the click listeners that fold repetition rows, and it survives
 * redraws by the same helper. Long-press hooks open edit dialogs that report back through the
 * shared listener.
 */
package eu.jalvirix.hiengage.beretta.view.table;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.ModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.Pull;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyModeDescriptionModel;
import eu.jalvirix.hiengage.beretta.model.data.StatusStat;
import eu.jalvirix.hiengage.beretta.model.data.TotStat;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result.EditBaseShotResultDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.time.EditBaseShotTimeDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.type.EditBaseShotTypeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseSeriesTableHelper {

    final boolean isTrainerPov;
    final boolean isSeriesCreation;
    final TableLayout tableLayout;
    final Activity context;
    final EditBaseShotDialog.OnEditShotListener listener;

    Series series;
    /**
     * Maps each mode key to true when that pull's earlier-attempt rows are shown; a missing key
     * counts as collapsed. It is built only once per helper, so later calls to setSeriesTableData
     * keep the toggles made by clicks.
     */
    Map<Integer, Boolean> cachedSeriesExpandedAttempts;
    TotStat totalStat;
    ArrayList<StatusStat> stats;

    public BaseSeriesTableHelper(Activity context, TableLayout tableLayout, EditBaseShotDialog.OnEditShotListener listener, boolean isSeriesCreation, boolean isTrainerPov) {
        this.context = context;
        this.tableLayout = tableLayout;
        this.listener = listener;
        this.isSeriesCreation = isSeriesCreation;
        this.isTrainerPov = isTrainerPov;
    }

    /**
     * Builds a 1dp-high divider row from two views sized by layout weight: a blank part weighted
     * paddedCellSpan and a colored part weighted columnCount minus that, and a part with weight 0
     * is hidden. For example, paddedCellSpan 1 and columnCount 4 leave the first quarter blank and
     * color the rest. The calls here pass 0 and 1, so the colored view fills the row. columnCount
     * 0 returns the inflated row untouched.
     */
    protected TableRow addSeriesDividerRow(int colorResId, int paddedCellSpan, int columnCount) {
        TableRow divRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.table_series_divider, null);

        if (columnCount == 0) {
            return divRow;
        }

        final int divHeight = (int) GenericUtils.getPixelFromDip(context, 1);

        final View viewEmpty = divRow.findViewById(R.id.empty);
        if (paddedCellSpan != 0) {
            final TableRow.LayoutParams paramsE = new TableRow.LayoutParams(0, divHeight, paddedCellSpan);
            viewEmpty.setLayoutParams(paramsE);
        } else {
            viewEmpty.setVisibility(View.GONE);
        }

        View viewFull = divRow.findViewById(R.id.full);
        final int spanF = columnCount - paddedCellSpan;
        if (spanF != 0) {
            final TableRow.LayoutParams params = new TableRow.LayoutParams(0, divHeight, spanF);
            viewFull.setLayoutParams(params);
            viewFull.setBackgroundColor(ContextCompat.getColor(context, colorResId));
        } else {
            viewFull.setVisibility(View.GONE);
        }

        return divRow;
    }

    /**
     * Relies on the row nesting LinearLayout, RelativeLayout and ConstraintLayout as first
     * children; any other structure throws ClassCastException.
     */
    public ConstraintLayout getFirstCellOfTableRow(TableRow tableRow) {
        return (ConstraintLayout) ((RelativeLayout) ((LinearLayout) tableRow.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Puts a triangle toggle icon in the top-left corner of the pull's first cell and makes the
     * whole cell clickable to fold or unfold the given repetition rows. The icon is selected while
     * the rows are shown.
     */
    protected ImageView linkRepetitionsRowsToValidPullRows(int pullId, boolean isExpandedRepetition, ConstraintLayout consLayout, List<TableRow> tableRows, Map<Integer, Boolean> cachedSeriesExpandedAttempts) {
        ImageView imageExpansionIconView = new ImageView(context);
        // A generated id is needed because ConstraintSet addresses views by id.
        imageExpansionIconView.setId(View.generateViewId());
        imageExpansionIconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_triangle_selector));
        imageExpansionIconView.setSelected(!isExpandedRepetition);
        consLayout.addView(imageExpansionIconView);

        ConstraintSet cs = new ConstraintSet();
        cs.clone(consLayout);

        cs.connect(imageExpansionIconView.getId(), ConstraintSet.TOP, consLayout.getId(), ConstraintSet.TOP, 0);
        cs.connect(imageExpansionIconView.getId(), ConstraintSet.LEFT, consLayout.getId(), ConstraintSet.LEFT, 0);

        // Height 0 is match-constraint, which lets the 70% percent height apply; width 0 with a
        // 1:1 ratio then makes the icon square.
        cs.constrainPercentHeight(imageExpansionIconView.getId(), 0.7f);
        cs.constrainHeight(imageExpansionIconView.getId(), 0);
        cs.constrainWidth(imageExpansionIconView.getId(), 0);
        cs.setDimensionRatio(imageExpansionIconView.getId(), "1:1");

        cs.applyTo(consLayout);

        consLayout.setOnClickListener((View.OnClickListener) view -> {
            // Flips the cached state for this pull key. A missing entry counts as collapsed.
            cachedSeriesExpandedAttempts.put(pullId, !Boolean.TRUE.equals(cachedSeriesExpandedAttempts.get(pullId)));

            // Each row is toggled from its own visibility, so the rows stay in step only if they
            // start in the same state, as addRowsForPull sets them. The icon ends up reflecting
            // the last row.
            for (TableRow row : tableRows) {
                LinearLayout linearLayout = (LinearLayout) row.getChildAt(0);

                if (linearLayout.getVisibility() == View.GONE) {
                    AnimationUtils.expand(linearLayout);
                    imageExpansionIconView.setSelected(true);
                } else {
                    AnimationUtils.collapse(linearLayout);
                    imageExpansionIconView.setSelected(false);
                }
            }
        });

        return imageExpansionIconView;
    }

    protected void clearTable() {
        tableLayout.removeAllViews();
    }

    /**
     * Expects an empty table, since the header goes in at index 0. Row numbers count shots: a
     * single pull uses one number and a double uses two, so pulls single, double, single get rows
     * 1, 2-3 and 4. With no mode descriptor, only the header and stats are drawn.
     */
    protected void drawTable() {
        TableRow header = createTableHeaderRow();
        tableLayout.addView(header, 0);

        int rowNumber = 1;

        SpecialtyModeDescriptionModel smdm = getSpecialtyModeDescription();

        if (smdm != null) {
            Map<Integer, ModeDescriptionModel> modeDescription = smdm.getModeDescription();
            Map<Integer, Pull> pulls = series.getPulls();

            // Mode descriptions are read as keyed 1 to size, and pulls are looked up with the same
            // key; a missing pull yields placeholder rows.
            for (int i = 1; i <= modeDescription.size(); i++) {
                ModeDescriptionModel mode = modeDescription.get(i);

                Pull pull = pulls.get(i);
                List<TableRow> pullRows = createTableLastAttemptRows(mode, pull, rowNumber);
                List<TableRow> repetitionRows = createTableRepetitionsRows(pull, rowNumber);

                addRowsForPull(i, pullRows, repetitionRows);

                rowNumber += pullRows.size();
            }
        }

        createStatsRows();
    }

    /**
     * Get the specialty mode descriptor for the mode id of the current series
     */
    @Nullable
    protected SpecialtyModeDescriptionModel getSpecialtyModeDescription() {
        return RuntimeStorageManager.getInstance().getModesForModeId().get(series.getModeId());
    }

    /**
     * The series must be stored before createExpandedRowStatus and drawTable run, because both
     * read it.
     */
    public void setSeriesTableData(Series series, TotStat totalStat, ArrayList<StatusStat> stats) {
        clearTable();

        this.series = series;
        this.totalStat = totalStat;
        this.stats = stats;

        if (cachedSeriesExpandedAttempts == null) {
            cachedSeriesExpandedAttempts = createExpandedRowStatus();
        }

        drawTable();
    }

    /**
     * Appends the pull's earlier attempts first, so they sit above the latest attempt. The latest
     * attempt's rows follow, with a gray divider between shots and a darker one after the last.
     * Returns the toggle icon. It returns null when there are no repetition rows or when the table
     * is in series creation; in that case repetition rows are not added at all.
     */
    protected ImageView addRowsForPull(int pullNumber, List<TableRow> pullRows, List<TableRow> repetitionRows) {
        ImageView iconView = null;
        Pull pull = series.getPulls().get(pullNumber);

        if (!repetitionRows.isEmpty() && !isSeriesCreation) {
            // Rows start hidden when the cache has no entry or holds false for this key, or when
            // the pull is null; only a true entry shows them. The icon therefore starts selected
            // exactly when the rows start shown.
            boolean repetitionOpen = cachedSeriesExpandedAttempts == null || pull == null || cachedSeriesExpandedAttempts.get(pullNumber) == null || !cachedSeriesExpandedAttempts.get(pullNumber);

            for (TableRow row : repetitionRows) {
                tableLayout.addView(row, tableLayout.getChildCount());

                if (repetitionOpen) {
                    ((LinearLayout) row.getChildAt(0)).setVisibility(View.GONE);
                }
            }

            ConstraintLayout firstCell = getFirstCellOfTableRow(pullRows.get(0));
            // The expansion state is keyed by the mode position key, as in createExpandedRowStatus.
            iconView = linkRepetitionsRowsToValidPullRows(pullNumber, repetitionOpen, firstCell, repetitionRows, cachedSeriesExpandedAttempts);
        }

        Iterator<TableRow> it = pullRows.iterator();
        while (it.hasNext()) {
            TableRow row = it.next();
            tableLayout.addView(row, tableLayout.getChildCount());

            if (it.hasNext()) {
                // Divider row between single shots
                tableLayout.addView(addSeriesDividerRow(R.color.colorGray, 0, 1));
            } else {
                // Divider row after all shots
                tableLayout.addView(addSeriesDividerRow(R.color.colorFilterDarkGray, 0, 1));
            }
        }

        return iconView;
    }

    /**
     * Builds the latest attempt's rows: the left clay (key 1) goes in the first row and, for a
     * double, the right clay (key 2) goes in a row numbered rowNumber + 1. Without a pull or a
     * last attempt, placeholder rows with no clay follow the mode's pull type instead.
     */
    protected List<TableRow> createTableLastAttemptRows(ModeDescriptionModel mdm, @Nullable Pull pull, int rowNumber) {
        List<TableRow> rows = new LinkedList<>();

        if (pull == null || pull.getLastAttempt() == null) {
            rows.add(createTableRow(mdm.getPullType().isDouble(), true, rowNumber, null));
            if (mdm.getPullType().isDouble()) {
                rows.add(createTableRow(mdm.getPullType().isDouble(), false, rowNumber + 1, null));
            }
        } else {
            Attempt lastAttempt = pull.getLastAttempt();
            Clay left = lastAttempt.getClaysMap().get(1);
            rows.add(createTableRow(pull.isDouble(), true, rowNumber, left));
            if (pull.isDouble()) {
                Clay right = lastAttempt.getClaysMap().get(2);
                rows.add(createTableRow(pull.isDouble(), false, rowNumber + 1, right));
            }
        }

        return rows;
    }

    /**
     * Builds yellow rows for every attempt except the last one, compared by reference, in the
     * iteration order of the attempts map. It does so only when the pull has repetitions or
     * no-target shots. Each attempt reuses the pull's row numbers and ends with a dark divider; a
     * double also gets a gray divider between its left and right rows. A null pull gives an empty
     * list.
     */
    protected List<TableRow> createTableRepetitionsRows(@Nullable Pull pull, int rowNumber) {
        List<TableRow> rows = new LinkedList<>();

        if (pull != null) {
            Attempt lastAttempt = pull.getLastAttempt();

            boolean hasRepetitions = pull.hasRepetitions() || pull.hasNoTargets();

            if (hasRepetitions) {
                for (Attempt attempt : pull.getAttemptsMap().values()) {
                    if (attempt != lastAttempt) {
                        Clay left = attempt.getClaysMap().get(1);
                        TableRow row = createTableRow(pull.isDouble(), true, rowNumber, left);
                        row.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellowRepetitions));
                        rows.add(row);
                        if (pull.isDouble()) {
                            // Divider row between single shots
                            rows.add(addSeriesDividerRow(R.color.colorGray, 0, 1));

                            Clay right = attempt.getClaysMap().get(2);
                            row = createTableRow(pull.isDouble(), false, rowNumber + 1, right);
                            row.setBackgroundColor(ContextCompat.getColor(context, R.color.colorYellowRepetitions));
                            rows.add(row);
                        }
                        // Divider row after all shots
                        rows.add(addSeriesDividerRow(R.color.colorFilterDarkGray, 0, 1));
                    }
                }
            }
        }

        return rows;
    }

    /**
     * Sets each pull's initial state from the session settings. A pull starts expanded when
     * repetition expansion is on and it has repetitions, or when no-target expansion is on and it
     * has no-target shots. Modes without a pull get no entry. The descriptor is read from
     * RuntimeStorageManager directly rather than through getSpecialtyModeDescription, so a
     * subclass overriding that method does not change these keys.
     */
    private Map<Integer, Boolean> createExpandedRowStatus() {
        Map<Integer, Boolean> expandedRepetitionsMap = new HashMap<>();

        boolean expandRepetitionsEnabled = Session.getInstance(context)
                .isExpandRepetitionsEnabled();

        boolean expandNTsEnabled = Session.getInstance(context)
                .isExpandNTsEnabled();

        SpecialtyModeDescriptionModel smdm = RuntimeStorageManager.getInstance().getModesForModeId().get(series.getModeId());
        if (smdm != null) {
            Map<Integer, ModeDescriptionModel> modeDescription = smdm.getModeDescription();
            Map<Integer, Pull> pulls = series.getPulls();

            for (Map.Entry<Integer, ModeDescriptionModel> entry : modeDescription.entrySet()) {
                Pull pull = pulls.get(entry.getKey());

                if (pull != null) {
                    boolean collapse = true;

                    if (expandRepetitionsEnabled && pull.hasRepetitions()) {
                        collapse = false;
                    }
                    if (expandNTsEnabled && pull.hasNoTargets()) {
                        collapse = false;
                    }

                    expandedRepetitionsMap.put(entry.getKey(), !collapse);
                }
            }
        }

        return expandedRepetitionsMap;
    }

    protected abstract void createStatsRows();

    abstract TableRow createTableHeaderRow();

    /**
     * Builds one shot row; isOneFull marks the first row of a pull, and clay is null for
     * placeholder rows.
     */
    protected abstract TableRow createTableRow(boolean isDouble, boolean isOneFull, int rowNumber, @Nullable Clay clay);

    /**
     * A long press opens the matching edit dialog for this clay, and the dialog reports its
     * outcome to the shared listener. The same pattern applies to type and time, where editable is
     * passed through to the time dialog.
     */
    protected void setupStatusEditing(RelativeLayout statusContainer, Clay clay, boolean isSeriesCreation) {
        statusContainer.setOnLongClickListener(view -> {
            EditBaseShotResultDialog dialog = new EditBaseShotResultDialog (context, clay, listener);
            dialog.show();
            return true;
        });
    }

    protected void setupShotTypeEditing(ViewGroup shotTypeContainer, Clay clay) {
        shotTypeContainer.setOnLongClickListener(view -> {
            EditBaseShotTypeDialog dialog = new EditBaseShotTypeDialog (context, clay, listener);
            dialog.show();
            return true;
        });
    }

    protected void setupShotTimeEditing(TextView shotTimeTextView, Clay clay, boolean editable) {
        shotTimeTextView.setOnLongClickListener(view -> {
            EditBaseShotTimeDialog dialog = new EditBaseShotTimeDialog (context, clay, listener, editable);
            dialog.show();
            return true;
        });
    }

}
