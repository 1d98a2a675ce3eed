/*
 * Shows a drop-down popup for choosing series filter options in four groups: activity,
 * repetitions, time range and discipline. showPopup picks a mode, builds a fresh SeriesFilter,
 * seeds the current* fields from it and greys out whichever of the discipline or time groups that
 * mode locks. Each row tap clears its group's marks, stores the new choice in a current* field and
 * redraws that group, so one row per group shows bold text and a check. OK copies the current*
 * selections into the filter, dismisses the popup and hands the filter to the listener; Cancel
 * dismisses and only notifies.
 */
package eu.jalvirix.hiengage.beretta.view.popupFilter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.RepetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;

import java.util.Calendar;

/**
 * One instance reuses a single inflated view and PopupWindow across every show. The row handlers
 * read the current* fields, which stay null until showPopup seeds them, so showPopup must run
 * before any handler can work; in practice that holds because the rows are only reachable once the
 * popup is visible.
 */
public class CustomPopupView {
  /**
   * Modes passed to showPopup. DASHBOARD and SPECIALTY lock the discipline rows. SERIES locks the
   * time rows and forces the time type to DEFAULT. onClickOk skips the time type in SERIES and the
   * discipline in DASHBOARD, while SPECIALTY copies all four groups.
   */
  public enum FilterType {
    DASHBOARD, SPECIALTY, SERIES
  }

  /**
   * Receives the popup's outcome. Both callbacks fire after the popup has been dismissed, and
   * neither fires when no listener has been set.
   */
  public interface OnPopupClickListener {
    /**
     * Gets the same SeriesFilter instance the popup holds, with the pending selections already
     * copied into it by onClickOk.
     */
    void onOkClick(SeriesFilter filter);

    void onCancelClick();
  }

  /**
   * Row views bound once by findViewsByIds. Most option rows have a parent container that takes
   * the tap, a label whose typeface shows the selection, and a check icon whose visibility shows
   * it too.
   */
  RelativeLayout competitionTypeParent;
  ImageView allCheck;
  TextView allTextView;
  LinearLayout allParent;
  ImageView dateCheck;
  TextView dateTextView;
  TextView fromTextView;
  TextView fromDateTextView;
  TextView toTextView;
  TextView toDateTextView;
  RelativeLayout dateParent;
  LinearLayout fromParent;
  LinearLayout toParent;
  RelativeLayout lastParent;
  ImageView lastNCheck;
  TextView lastNTextView;
  ImageView last1000Check;
  TextView last1000TextView;
  LinearLayout last1000Parent;
  ImageView last5000Check;
  TextView last5000TextView;
  LinearLayout last5000Parent;
  LinearLayout lastNParent;
  RelativeLayout disciplineParent;
  LinearLayout allDisciplineParent;
  LinearLayout compakParent;
  LinearLayout skeetParent;
  LinearLayout trapParent;
  LinearLayout universalTrapParent;
  TextView okButton;
  TextView cancelButton;
  ImageView editDateFrom;
  ImageView editDateTo;
  TextView trainingTextView;
  ImageView competitionCheck;
  TextView competitionTextView;
  ImageView trainingCheck;
  ImageView allActivityCheck;
  TextView allActivityTextView;
  ImageView onlyRepetitionsCheck;
  TextView onlyRepetitionsTextView;
  ImageView allRepetitionsCheck;
  TextView allRepetitionsTextView;
  ImageView allDisciplineCheck;
  TextView allDisciplineTextView;
  ImageView compakCheck;
  TextView compakTextView;
  ImageView skeetCheck;
  TextView skeetTextView;
  ImageView universalTrapCheck;
  TextView universalTrapTextView;
  ImageView trapCheck;
  TextView trapTextView;
  ImageView editNumPiattelli;
  ImageView noRepetitionsCheck;
  TextView noRepetitionsTextView;
  private Context context;
  /**
   * Replaced by a new SeriesFilter on every showPopup, so the instance built in the constructor
   * serves only until the first show. The custom last-N count is read from and written to this
   * object directly, outside the OK step.
   */
  private SeriesFilter filter;
  private PopupWindow popup;
  private OnPopupClickListener onPopupClickListener;
  /**
   * Mode of the current show. It decides which groups are locked and which groups onClickOk copies
   * into filter.
   */
  private FilterType filterType;
  /**
   * Pending selections, seeded by showPopup and changed by the row handlers, then written to
   * filter in onClickOk. currentTimeType is mutated in place (type, count, start, end) rather than
   * replaced, while the other three are reassigned.
   */
  private CompetitionType currentCompetitionType;
  private RepetitionType currentRepetitionType;
  private TimeType currentTimeType;
  private SpecialtyType currentSpecialtyType;

  /**
   * Inflates the layout once, binds views and listeners, and configures a focusable popup sized to
   * its content. Nothing is shown until showPopup.
   */
  public CustomPopupView(Context context) {
    this.context = context;
    filter = new SeriesFilter(context);
    popup = new PopupWindow();
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a null root the inflater creates no layout params for the layout's root. The popup's
    // width and height are therefore set explicitly below.
    View view = inflater.inflate(R.layout.popup_view, null, false);
    findViewsByIds(view);
    setViewsListeners(view);
    popup.setOutsideTouchable(false);
    popup.setFocusable(true);
    popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setContentView(view);
  }

  /**
   * Wires each tap target to its handler. Option rows are handled through their parent containers.
   * The from and to containers open date pickers, and the pencil icon opens the dialog for the
   * custom count.
   */
  private void setViewsListeners(View view) {
    view.findViewById(R.id.editNumPiattelli).setOnClickListener(actionView -> {
      onClickEditNumPiattelli();
    });
    view.findViewById(R.id.okButton).setOnClickListener(actionView -> {
      onClickOk();
    });
    view.findViewById(R.id.cancelButton).setOnClickListener(actionView -> {
      onClickCancel();
    });
    view.findViewById(R.id.allActivityParent).setOnClickListener(actionView -> {
      onClickAllActivity();
    });
    view.findViewById(R.id.dateFromParent).setOnClickListener(actionView -> {
      onClickFrom();
    });
    view.findViewById(R.id.dateToParent).setOnClickListener(actionView -> {
      onClickTo();
    });
    view.findViewById(R.id.trapParent).setOnClickListener(actionView -> {
      onClickTrap();
    });
    view.findViewById(R.id.universalTrapParent).setOnClickListener(actionView -> {
      onClickUniversalTrap();
    });
    view.findViewById(R.id.skeetParent).setOnClickListener(actionView -> {
      onClickSkeet();
    });
    view.findViewById(R.id.compakParent).setOnClickListener(actionView -> {
      onClickCompak();
    });
    view.findViewById(R.id.allDisciplineParent).setOnClickListener(actionView -> {
      onClickAllDiscipline();
    });
    view.findViewById(R.id.dateParent).setOnClickListener(actionView -> {
      onClickDate();
    });
    view.findViewById(R.id.trainingParent).setOnClickListener(actionView -> {
      onClickTraining();
    });
    view.findViewById(R.id.competitionParent).setOnClickListener(actionView -> {
      onClickCompetition();
    });
    view.findViewById(R.id.noRepetitionsParent).setOnClickListener(actionView -> {
      onClickNoRepetitionsParent();
    });
    view.findViewById(R.id.onlyRepetitionsParent).setOnClickListener(actionView -> {
      onClickOnlyRepetitionsParent();
    });
    view.findViewById(R.id.allRepetitionsParent).setOnClickListener(actionView -> {
      onClickAllRepetitionsParent();
    });
    view.findViewById(R.id.last1000Parent).setOnClickListener(actionView -> {
      onClickLast1000();
    });
    view.findViewById(R.id.last5000Parent).setOnClickListener(actionView -> {
      onClickLast5000();
    });
    view.findViewById(R.id.lastNParent).setOnClickListener(actionView -> {
      onClickLastN();
    });
    view.findViewById(R.id.allParent).setOnClickListener(actionView -> {
      onClickAll();
    });
  }

  /**
   * Asks for a custom count in a numeric text box. The box is pre-filled with the stored value and
   * the cursor is placed at its end. On OK a valid entry is saved to filter as the custom count
   * and then selected as the last-N option. An invalid entry shows a toast and changes nothing.
   */
  void onClickEditNumPiattelli() {
    final EditText input = new EditText(context);
    input.setText(String.valueOf(filter.getCustomNumPiattelli()));
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    input.setSelection(input.getText().toString().length());
    LinearLayout.LayoutParams lp =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
    // setMargins takes pixels, so these margins do not scale with screen density.
    lp.setMargins(50, 50, 50, 50);
    input.setLayoutParams(lp);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.insert_piattelli_number));
    builder.setView(input);
    builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The dialog closes on either outcome. After a rejected value the toast is the only
        // feedback, and the user has to reopen the dialog.
        dialog.cancel();
        if (validateNumPiattelli(input)) {
          // parseInt cannot throw here because validateNumPiattelli has already parsed the same
          // text successfully. For example, entering 250 stores 250 and marks the last-N row.
          // Entering 1000 stores 1000, but updateTimeFilterView then marks the fixed 1000 row
          // instead of the last-N row.
          filter.setCustomNumPiattelli(Integer.parseInt(input.getText().toString()));
          onClickLastN();
        } else {
          Toast.makeText(context, context.getString(R.string.not_valid_value), Toast.LENGTH_SHORT)
              .show();
        }
      }
    });
    builder.setNegativeButton(context.getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
    builder.show();
  }

  /**
   * Copies the pending selections into filter. The time type is skipped in SERIES mode, where the
   * time rows are locked, and the discipline is skipped in DASHBOARD mode. The popup is dismissed
   * before the listener runs, and a null listener simply gets no call.
   */
  void onClickOk() {
    filter.setCompetitionType(currentCompetitionType);
    filter.setRepetitionType(currentRepetitionType);
    if (filterType != FilterType.SERIES) {
      filter.setTimeType(currentTimeType);
    }
    if (filterType != FilterType.DASHBOARD) {
      filter.setSpecialtyType(currentSpecialtyType);
    }
    popup.dismiss();
    if (onPopupClickListener != null) {
      onPopupClickListener.onOkClick(filter);
    }
  }

  /**
   * Dismisses without copying the pending selections into filter. The next showPopup reseeds them
   * all, except a non-null specialty, which SPECIALTY mode keeps.
   */
  void onClickCancel() {
    popup.dismiss();
    if (onPopupClickListener != null) {
      onPopupClickListener.onCancelClick();
    }
  }

  /**
   * Every option handler follows the same order: clear the group, set the value, then mark it. The
   * update method only marks the chosen row and never unmarks the others, so skipping the clear
   * step would leave two rows checked.
   */
  void onClickAllActivity() {
    restoreActivityState();
    currentCompetitionType = CompetitionType.DEFAULT;
    updateActivityFilterView();
  }

  /**
   * Picks the start date. The picker opens at the current start and is capped at the current end.
   * A valid pick stores the new start, switches the time type to TEMPORAL and re-marks the time
   * group.
   */
  void onClickFrom() {
    Calendar startDate = currentTimeType.getStart();
    DatePickerDialog dialog = new DatePickerDialog(context, R.style.DialogTheme,
        new DatePickerDialog.OnDateSetListener() {
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // newDate starts as the current moment, and only its year, month and day are replaced,
            // so it keeps the time of day of the pick rather than midnight. DatePicker and
            // Calendar both use zero-based months, so monthOfYear needs no conversion.
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.YEAR, year);
            // Guards the listener in addition to setMaxDate. A start later than the end is refused
            // with a toast, and currentTimeType stays unchanged.
            if (newDate.getTimeInMillis() > currentTimeType.getEnd().getTimeInMillis()) {
              Toast.makeText(context, context.getString(R.string.not_valid_date), Toast.LENGTH_SHORT)
                  .show();
            } else {
              currentTimeType.setType(TimeType.Type.TEMPORAL);
              currentTimeType.setStart(newDate);
              fromDateTextView.setText(GenericUtils.getLongDateFormat(newDate.getTime()));
              // restoreTimeState resets only fonts and checks, leaving the type and dates alone.
              // updateTimeFilterView then rewrites both date labels from currentTimeType and marks
              // the date row.
              restoreTimeState();
              currentTimeType.setType(TimeType.Type.TEMPORAL);
              updateTimeFilterView();
            }
          }
        }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
        startDate.get(Calendar.DAY_OF_MONTH));

    // Greys out days after the current end date in the calendar.
    dialog.getDatePicker().setMaxDate(currentTimeType.getEnd().getTimeInMillis());
    dialog.show();
  }

  /**
   * Picks the end date within the range from the current start to today, with the picker opening
   * at the current end. A valid pick stores the new end and selects the date range, in the same
   * way as onClickFrom.
   */
  void onClickTo() {
    Calendar endDate = currentTimeType.getEnd();
    DatePickerDialog dialog = new DatePickerDialog(context, R.style.DialogTheme,
        new DatePickerDialog.OnDateSetListener() {
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.YEAR, year);
            // Refuses an end date earlier than the start with a toast, leaving the range as it
            // was.
            if (newDate.getTimeInMillis() < currentTimeType.getStart().getTimeInMillis()) {
              Toast.makeText(context, context.getString(R.string.not_valid_date), Toast.LENGTH_SHORT)
                  .show();
            } else {
              currentTimeType.setType(TimeType.Type.TEMPORAL);
              currentTimeType.setEnd(newDate);
              toDateTextView.setText(GenericUtils.getLongDateFormat(newDate.getTime()));
              restoreTimeState();
              currentTimeType.setType(TimeType.Type.TEMPORAL);
              updateTimeFilterView();
            }
          }
        }, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
    // Today is the upper limit, so the end cannot lie in the future. setMinDate keeps the end at
    // or after the start.
    dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
    dialog.getDatePicker().setMinDate(currentTimeType.getStart().getTimeInMillis());
    dialog.show();
  }

  /**
   * Discipline handlers clear all five discipline rows, store the chosen SpecialtyType and mark
   * its row. lockDiscipline(true) makes these containers non-clickable in DASHBOARD and SPECIALTY
   * modes, so the rows respond to taps only in SERIES mode.
   */
  void onClickTrap() {
    restoreSpecialtyState();
    currentSpecialtyType = SpecialtyType.TRAP;
    updateSpecialtyFilterView();
  }

  void onClickUniversalTrap() {
    restoreSpecialtyState();
    currentSpecialtyType = SpecialtyType.UNIVERSAL_TRAP;
    updateSpecialtyFilterView();
  }

  void onClickSkeet() {
    restoreSpecialtyState();
    currentSpecialtyType = SpecialtyType.SKEET;
    updateSpecialtyFilterView();
  }

  void onClickCompak() {
    restoreSpecialtyState();
    currentSpecialtyType = SpecialtyType.COMPAK;
    updateSpecialtyFilterView();
  }

  void onClickAllDiscipline() {
    restoreSpecialtyState();
    currentSpecialtyType = SpecialtyType.DEFAULT;
    updateSpecialtyFilterView();
  }

  /**
   * Selects the date range using the start and end already held in currentTimeType, without
   * opening a picker.
   */
  void onClickDate() {
    restoreTimeState();
    currentTimeType.setType(TimeType.Type.TEMPORAL);
    updateTimeFilterView();
  }

  /**
   * Activity handlers store a CompetitionType: TRAINING and COMPETITION here, and DEFAULT for the
   * all-activity row.
   */
  void onClickTraining() {
    restoreActivityState();
    currentCompetitionType = CompetitionType.TRAINING;
    updateActivityFilterView();
  }

  void onClickCompetition() {
    restoreActivityState();
    currentCompetitionType = CompetitionType.COMPETITION;
    updateActivityFilterView();
  }

  /**
   * Repetition handlers apply the same clear, set and mark order to the three repetition rows,
   * storing NO_REPETITION, ONLY_REPETITION or DEFAULT.
   */
  void onClickNoRepetitionsParent() {
    restoreRepetitionState();
    currentRepetitionType = RepetitionType.NO_REPETITION;
    updateRepetitionFilterView();
  }

  void onClickOnlyRepetitionsParent() {
    restoreRepetitionState();
    currentRepetitionType = RepetitionType.ONLY_REPETITION;
    updateRepetitionFilterView();
  }

  void onClickAllRepetitionsParent() {
    restoreRepetitionState();
    currentRepetitionType = RepetitionType.DEFAULT;
    updateRepetitionFilterView();
  }

  /**
   * Fixed count of 1000. updateTimeFilterView recognises exactly 1000 and 5000 and marks their
   * dedicated rows for them.
   */
  void onClickLast1000() {
    restoreTimeState();
    currentTimeType.setType(TimeType.Type.NUM_PIATTELLI);
    currentTimeType.setNumPiattelli(1000);
    updateTimeFilterView();
  }

  void onClickLast5000() {
    restoreTimeState();
    currentTimeType.setType(TimeType.Type.NUM_PIATTELLI);
    currentTimeType.setNumPiattelli(5000);
    updateTimeFilterView();
  }

  /**
   * Uses the custom count stored in filter. If that count equals 1000 or 5000, the matching fixed
   * row is marked instead of the last-N row. The count dialog also calls this after saving a new
   * value, so a saved count is selected straight away.
   */
  void onClickLastN() {
    restoreTimeState();
    currentTimeType.setType(TimeType.Type.NUM_PIATTELLI);
    currentTimeType.setNumPiattelli(filter.getCustomNumPiattelli());
    updateTimeFilterView();
  }

  /**
   * Sets the time type to DEFAULT, which updateTimeFilterView shows on the All row. The start, end
   * and count in currentTimeType are left as they are.
   */
  void onClickAll() {
    restoreTimeState();
    currentTimeType.setType(TimeType.Type.DEFAULT);
    updateTimeFilterView();
  }

  /**
   * Binds every view field once, at construction. Each cast must match the view type in the
   * layout, otherwise a ClassCastException is thrown while the popup is being built. fromParent
   * and toParent are bound from the dateFromParent and dateToParent ids.
   */
  private void findViewsByIds(View view) {
    competitionTypeParent = (RelativeLayout) view.findViewById(R.id.competitionTypeParent);
    trainingTextView = (TextView) view.findViewById(R.id.trainingTextView);
    trainingCheck = (ImageView) view.findViewById(R.id.trainingCheck);
    competitionTextView = (TextView) view.findViewById(R.id.competitionTextView);
    competitionCheck = (ImageView) view.findViewById(R.id.competitionCheck);
    allActivityTextView = (TextView) view.findViewById(R.id.allActivityTextView);
    allActivityCheck = (ImageView) view.findViewById(R.id.allActivityCheck);
    noRepetitionsTextView = (TextView) view.findViewById(R.id.noRepetitionsTextView);
    noRepetitionsCheck = (ImageView) view.findViewById(R.id.noRepetitionsCheck);
    onlyRepetitionsTextView = (TextView) view.findViewById(R.id.onlyRepetitionsTextView);
    onlyRepetitionsCheck = (ImageView) view.findViewById(R.id.onlyRepetitionsCheck);
    allRepetitionsTextView = (TextView) view.findViewById(R.id.allRepetitionsTextView);
    allRepetitionsCheck = (ImageView) view.findViewById(R.id.allRepetitionsCheck);
    disciplineParent = (RelativeLayout) view.findViewById(R.id.disciplineParent);
    trapParent = (LinearLayout) view.findViewById(R.id.trapParent);
    trapTextView = (TextView) view.findViewById(R.id.trapTextView);
    trapCheck = (ImageView) view.findViewById(R.id.trapCheck);
    universalTrapParent = (LinearLayout) view.findViewById(R.id.universalTrapParent);
    universalTrapTextView = (TextView) view.findViewById(R.id.universalTrapTextView);
    universalTrapCheck = (ImageView) view.findViewById(R.id.universalTrapCheck);
    skeetParent = (LinearLayout) view.findViewById(R.id.skeetParent);
    skeetTextView = (TextView) view.findViewById(R.id.skeetTextView);
    skeetCheck = (ImageView) view.findViewById(R.id.skeetCheck);
    compakParent = (LinearLayout) view.findViewById(R.id.compakParent);
    compakTextView = (TextView) view.findViewById(R.id.compakTextView);
    compakCheck = (ImageView) view.findViewById(R.id.compakCheck);
    allDisciplineParent = (LinearLayout) view.findViewById(R.id.allDisciplineParent);
    allDisciplineTextView = (TextView) view.findViewById(R.id.allDisciplineTextView);
    allDisciplineCheck = (ImageView) view.findViewById(R.id.allDisciplineCheck);
    lastParent = (RelativeLayout) view.findViewById(R.id.lastParent);
    lastNParent = (LinearLayout) view.findViewById(R.id.lastNParent);
    editNumPiattelli = (ImageView) view.findViewById(R.id.editNumPiattelli);
    lastNTextView = (TextView) view.findViewById(R.id.lastNTextView);
    lastNCheck = (ImageView) view.findViewById(R.id.lastNCheck);
    last1000Parent = (LinearLayout) view.findViewById(R.id.last1000Parent);
    last1000TextView = (TextView) view.findViewById(R.id.last1000TextView);
    last1000Check = (ImageView) view.findViewById(R.id.last1000Check);
    last5000Parent = (LinearLayout) view.findViewById(R.id.last5000Parent);
    last5000TextView = (TextView) view.findViewById(R.id.last5000TextView);
    last5000Check = (ImageView) view.findViewById(R.id.last5000Check);
    dateParent = (RelativeLayout) view.findViewById(R.id.dateParent);
    dateTextView = (TextView) view.findViewById(R.id.dateTextView);
    dateCheck = (ImageView) view.findViewById(R.id.dateCheck);
    fromParent = (LinearLayout) view.findViewById(R.id.dateFromParent);
    editDateFrom = (ImageView) view.findViewById(R.id.editDateFrom);
    fromTextView = (TextView) view.findViewById(R.id.fromTextView);
    fromDateTextView = (TextView) view.findViewById(R.id.fromDateTextView);
    toParent = (LinearLayout) view.findViewById(R.id.dateToParent);
    editDateTo = (ImageView) view.findViewById(R.id.editDateTo);
    toTextView = (TextView) view.findViewById(R.id.toTextView);
    toDateTextView = (TextView) view.findViewById(R.id.toDateTextView);
    allParent = (LinearLayout) view.findViewById(R.id.allParent);
    allTextView = (TextView) view.findViewById(R.id.allTextView);
    allCheck = (ImageView) view.findViewById(R.id.allCheck);
    okButton = (TextView) view.findViewById(R.id.okButton);
    cancelButton = (TextView) view.findViewById(R.id.cancelButton);
  }

  /**
   * Can be set before or after showPopup, because the listener is read only when OK or Cancel is
   * tapped. A null value means no callback is made.
   */
  public void setOnPopupClickListener(OnPopupClickListener onPopupClickListener) {
    this.onPopupClickListener = onPopupClickListener;
  }

  /**
   * Records an analytics screen event, then rebuilds filter and seeds the pending selections
   * according to type. The same view persists between shows, so all four groups are cleared and
   * then re-marked, leaving one mark per group whatever the previous show had marked. If the popup
   * is already visible, its contents are refreshed without moving it.
   */
  public void showPopup(View anchorView, FilterType type) {
    AnalyticsManager.getInstance(this.context).trackScreenEvent(AnalyticsManager.ScreenName.FILTER_POPUP);
    filterType = type;
    filter = new SeriesFilter(context);
    switch (filterType) {
      case DASHBOARD:
        currentCompetitionType = filter.getCompetitionType();
        currentRepetitionType = filter.getRepetitionType();
        currentTimeType = filter.getTimeType();
        currentSpecialtyType = SpecialtyType.DEFAULT;
        // DASHBOARD always starts with the DEFAULT discipline, which is locked and is not copied
        // on OK.
        lockDiscipline(true);
        lockTime(false);
        break;
      case SPECIALTY:
        currentCompetitionType = filter.getCompetitionType();
        currentRepetitionType = filter.getRepetitionType();
        currentTimeType = filter.getTimeType();
        // SPECIALTY keeps a specialty that was preset through setCurrentSpecialtyType or left over
        // from an earlier show. It falls back to DEFAULT only when the field is null.
        if (currentSpecialtyType == null) {
          currentSpecialtyType = SpecialtyType.DEFAULT;
        }
        lockDiscipline(true);
        lockTime(false);
        break;
      case SERIES:
        // SERIES sets the filter's TimeType to DEFAULT and then locks the time rows, so the All
        // row shows as marked and cannot be changed.
        TimeType timeType = filter.getTimeType();
        timeType.setType(TimeType.Type.DEFAULT);
        currentCompetitionType = filter.getCompetitionType();
        currentRepetitionType = filter.getRepetitionType();
        currentTimeType = timeType;
        currentSpecialtyType = filter.getSpecialtyType();
        lockDiscipline(false);
        lockTime(true);
        break;
    }
    // Clear before mark: each update method only adds a mark, so the groups must be reset first.
    restoreActivityState();
    restoreRepetitionState();
    restoreTimeState();
    restoreSpecialtyState();
    updateActivityFilterView();
    updateRepetitionFilterView();
    updateTimeFilterView();
    updateSpecialtyFilterView();
    // showAsDropDown places the popup just below anchorView.
    if (!popup.isShowing()) {
      popup.showAsDropDown(anchorView);
    }
  }

  /**
   * Accepts only text that parses to a non-zero int. For example, empty text gives false, "0"
   * gives false and "250" gives true.
   */
  private boolean validateNumPiattelli(EditText input) {
    if (input.getText().toString().isEmpty()) {
      return false;
    }
    try {
      return Integer.parseInt(input.getText().toString()) != 0;
    } catch (NumberFormatException e) {
      // Values too large for an int are rejected
      return false;
    }
  }

  /**
   * Preset read only by SPECIALTY mode, and it must be set before showPopup to take effect. At the
   * next showPopup, DASHBOARD overwrites it with DEFAULT and SERIES overwrites it with the
   * filter's specialty.
   */
  public void setCurrentSpecialtyType(SpecialtyType specialtyType) {
    this.currentSpecialtyType = specialtyType;
  }

  /**
   * With lock true, greys out the discipline rows: labels are disabled and coloured gray, check
   * icons are swapped for gray drawables, and the containers are made non-clickable.
   * setViewsListeners has already attached the click listeners, so this later setClickable call
   * decides whether taps reach the handlers. Only the icon drawables change here; whether a check
   * is visible is left to the restore and update methods.
   */
  private void lockDiscipline(boolean lock) {
    trapTextView.setEnabled(!lock);
    trapTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    skeetTextView.setEnabled(!lock);
    skeetTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    compakTextView.setEnabled(!lock);
    compakTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    universalTrapTextView.setEnabled(!lock);
    universalTrapTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    allDisciplineTextView.setEnabled(!lock);
    allDisciplineTextView.setTextColor(ContextCompat.getColor(context,
        !lock ? R.color.colorFilterDarkGray : R.color.colorFilterGray));
    disciplineParent.setClickable(!lock);
    trapParent.setClickable(!lock);
    skeetParent.setClickable(!lock);
    compakParent.setClickable(!lock);
    universalTrapParent.setClickable(!lock);
    allDisciplineParent.setClickable(!lock);

    trapCheck.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    skeetCheck.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    compakCheck.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    universalTrapCheck.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    allDisciplineCheck.setImageDrawable(ContextCompat.getDrawable(context,
        !lock ? R.drawable.ic_check_dark_gray_24dp : R.drawable.ic_check_gray_24dp));
  }

  /**
   * Does the same for the time group, also switching the two date pencil icons and the count
   * pencil icon to their gray or dark-gray variants.
   */
  private void lockTime(boolean lock) {
    editNumPiattelli.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_mode_edit_gray_24dp : R.drawable.ic_mode_edit_dark_gray_24dp));
    lastNTextView.setEnabled(!lock);
    lastNTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    last5000TextView.setEnabled(!lock);
    last5000TextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    last1000TextView.setEnabled(!lock);
    last1000TextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    dateTextView.setEnabled(!lock);
    dateTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    editDateFrom.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_mode_edit_gray_24dp : R.drawable.ic_mode_edit_dark_gray_24dp));
    fromTextView.setEnabled(!lock);
    fromTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    fromDateTextView.setEnabled(!lock);
    fromDateTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    editDateTo.setImageDrawable(ContextCompat.getDrawable(context,
        !lock ? R.drawable.ic_mode_edit_dark_gray_24dp : R.drawable.ic_mode_edit_gray_24dp));
    toTextView.setEnabled(!lock);
    toTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    toDateTextView.setEnabled(!lock);
    toDateTextView.setTextColor(ContextCompat.getColor(context,
        lock ? R.color.colorFilterGray : R.color.colorFilterDarkGray));
    allTextView.setEnabled(!lock);
    allTextView.setTextColor(ContextCompat.getColor(context,
        !lock ? R.color.colorFilterDarkGray : R.color.colorFilterGray));

    // These listed containers stop taking taps while the time group is locked.
    lastParent.setClickable(!lock);
    lastNParent.setClickable(!lock);
    last1000Parent.setClickable(!lock);
    last5000Parent.setClickable(!lock);
    dateParent.setClickable(!lock);
    allParent.setClickable(!lock);

    lastNCheck.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    last1000Check.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    last5000Check.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    dateCheck.setImageDrawable(ContextCompat.getDrawable(context,
        lock ? R.drawable.ic_check_gray_24dp : R.drawable.ic_check_dark_gray_24dp));
    allCheck.setImageDrawable(ContextCompat.getDrawable(context,
        !lock ? R.drawable.ic_check_dark_gray_24dp : R.drawable.ic_check_gray_24dp));
  }

  /**
   * Marks only the chosen activity row, using a bold medium typeface and a visible check, so
   * restoreActivityState must run first. Switching on a null currentCompetitionType throws a
   * NullPointerException.
   */
  private void updateActivityFilterView() {
    switch (currentCompetitionType) {
      case TRAINING:
        trainingTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        trainingCheck.setVisibility(View.VISIBLE);
        break;
      case COMPETITION:
        competitionTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        competitionCheck.setVisibility(View.VISIBLE);
        break;
      case DEFAULT:
        allActivityTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        allActivityCheck.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Marks the chosen repetition row in the same way and has the same null precondition on
   * currentRepetitionType.
   */
  private void updateRepetitionFilterView() {
    switch (currentRepetitionType) {
      case ONLY_REPETITION:
        onlyRepetitionsTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        onlyRepetitionsCheck.setVisibility(View.VISIBLE);
        break;
      case NO_REPETITION:
        noRepetitionsTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        noRepetitionsCheck.setVisibility(View.VISIBLE);
        break;
      case DEFAULT:
        allRepetitionsTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        allRepetitionsCheck.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Marks the chosen discipline row. showPopup never leaves currentSpecialtyType null before this
   * runs.
   */
  private void updateSpecialtyFilterView() {
    switch (currentSpecialtyType) {
      case TRAP:
        trapTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        trapCheck.setVisibility(View.VISIBLE);
        break;
      case UNIVERSAL_TRAP:
        universalTrapTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        universalTrapCheck.setVisibility(View.VISIBLE);
        break;
      case SKEET:
        skeetTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        skeetCheck.setVisibility(View.VISIBLE);
        break;
      case COMPAK:
        compakTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        compakCheck.setVisibility(View.VISIBLE);
        break;
      case DEFAULT:
        allDisciplineTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        allDisciplineCheck.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * On every call, refreshes the last-N label with the stored custom count and both date labels
   * from currentTimeType, even when another option is selected. It then marks one time row
   * according to the type.
   */
  private void updateTimeFilterView() {
    TimeType timeType = currentTimeType;
    lastNTextView.setText(
        context.getString(R.string.last_n_piattelli, filter.getCustomNumPiattelli()));
    fromDateTextView.setText(GenericUtils.getLongDateFormat(timeType.getStart().getTime()));
    toDateTextView.setText(GenericUtils.getLongDateFormat(timeType.getEnd().getTime()));
    switch (timeType.getType()) {
      case NUM_PIATTELLI:
        // Matches exact counts only: 1000 and 5000 go to their fixed rows, and any other count,
        // such as 250, goes to the last-N row.
        if (timeType.getNumPiattelli().intValue() == 1000) {
          last1000TextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
          last1000Check.setVisibility(View.VISIBLE);
        } else if (timeType.getNumPiattelli().intValue() == 5000) {
          last5000TextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
          last5000Check.setVisibility(View.VISIBLE);
        } else {
          lastNTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
          lastNCheck.setVisibility(View.VISIBLE);
        }
        break;
      // The date range spans several labels, so the date label and both from/to labels and values
      // are bolded, while only dateCheck is shown.
      case TEMPORAL:
        dateCheck.setVisibility(View.VISIBLE);
        dateTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        fromTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        fromDateTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        toTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        toDateTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        break;
      case DEFAULT:
        allTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        allCheck.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Resets a group to unselected. Checks become INVISIBLE, which keeps their layout space so the
   * rows do not shift, and labels return to plain sans-serif.
   */
  private void restoreActivityState() {
    competitionCheck.setVisibility(View.INVISIBLE);
    trainingCheck.setVisibility(View.INVISIBLE);
    allActivityCheck.setVisibility(View.INVISIBLE);
    competitionTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    trainingTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    allActivityTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
  }

  private void restoreRepetitionState() {
    noRepetitionsCheck.setVisibility(View.INVISIBLE);
    onlyRepetitionsCheck.setVisibility(View.INVISIBLE);
    allRepetitionsCheck.setVisibility(View.INVISIBLE);
    noRepetitionsTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    onlyRepetitionsTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    allRepetitionsTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
  }

  private void restoreSpecialtyState() {
    trapTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    trapCheck.setVisibility(View.INVISIBLE);
    universalTrapTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    universalTrapCheck.setVisibility(View.INVISIBLE);
    skeetTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    skeetCheck.setVisibility(View.INVISIBLE);
    compakTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    compakCheck.setVisibility(View.INVISIBLE);
    allDisciplineTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    allDisciplineCheck.setVisibility(View.INVISIBLE);
  }

  /**
   * Clears all time rows, including the four date-range labels. Label texts and currentTimeType
   * are left untouched.
   */
  private void restoreTimeState() {
    lastNTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    lastNCheck.setVisibility(View.INVISIBLE);
    last1000TextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    last1000Check.setVisibility(View.INVISIBLE);
    last5000TextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    last5000Check.setVisibility(View.INVISIBLE);

    dateTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    fromTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    fromDateTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    toTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    toDateTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    dateCheck.setVisibility(View.INVISIBLE);

    allTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    allCheck.setVisibility(View.INVISIBLE);
  }
}
