/*
 * Lets the user reassign one clay's outcome through four mutually exclusive radio buttons: green
 * (first-shot hit), yellow (second-shot hit), red (miss) and NT (no target). setupViews preselects
 * the button matching the clay's attempt type and result, and wires restore to the reset callback.
 * The positive button set in setupButtonsAndListeners writes the chosen outcome into the clay's
 * attempt and shots and reports it through onClayEdited, but only when the choice differs from
 * what the clay already holds. findViewsByIds must run before setupViews, because the radio fields
 * and restore are used there.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.result;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Attempt;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.Shot;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;

public class EditBaseShotResultDialog extends EditBaseShotDialog {

    // views
    TextView repetitionsMessage;
    LinearLayout ntParent;
    /**
     * These are kept as fields so the checked-change listeners and the positive button read the
     * same instances.
     */
    RadioButton green, yellow, red, nt;

    public EditBaseShotResultDialog(Context context, Clay clay, OnEditShotListener listener) {
        super(context, clay, listener);
    }

    @Override
    protected void initTitle() {
        String title = getContext().getString(R.string.edit_shot_status_repetitions, String.valueOf(clay.getTargetNumber()), String.valueOf(clay.getId()));
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(title);
        titleTextView.setTextSize(18);
        int padding = (int) (GenericUtils.getPixelFromDip(getContext(), 15));
        titleTextView.setPadding(padding * 2, padding, padding * 2, padding);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        setCustomTitle(titleTextView);
    }

    @Override
    protected void initButtons() {
        // Both buttons only dismiss here; the positive one is set again in
        // setupButtonsAndListeners with the saving handler.
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), (dialogInterface, i) -> {
                dialogInterface.dismiss();
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialogInterface, i) -> {
                dialogInterface.dismiss();
        });
    }

    @Override
    protected void findViewsByIds() {
        // Fills restore through the base lookup before binding the four radio buttons.
        super.findViewsByIds();
        green = (RadioButton) dialogView.findViewById(R.id.radio0);
        yellow = (RadioButton) dialogView.findViewById(R.id.radio1);
        red = (RadioButton) dialogView.findViewById(R.id.radio2);
        nt = (RadioButton) dialogView.findViewById(R.id.radioNT);
    }

    @Override
    protected void setupViews() {
        // restore
        restore.setOnClickListener((view) -> {
            // Dismisses before calling back, and passes only the clay flag as true, with hits and
            // both shot flags false.
            dismiss();
            if (listener != null) {
                listener.onClayReset(clay.getId(), true, false, false, false);
            }
        });

        ntParent = (LinearLayout) dialogView.findViewById(R.id.ntParent);
        repetitionsMessage = (TextView) dialogView.findViewById(R.id.repetitionsMessage);

        // change shot 1/2 indicators
        if (clay.isLastAttempt()) {
            ntParent.setVisibility(View.GONE);
            repetitionsMessage.setVisibility(View.GONE);
        } else {
            ((TextView) dialogView.findViewById(R.id.image0)).setText(R.string.r_symb);
            ((TextView) dialogView.findViewById(R.id.image1)).setText(R.string.r_symb);
            ((TextView) dialogView.findViewById(R.id.image2)).setText(R.string.r_symb);
        }

        // setup controls
        if (clay.getAttempt().getAttemptType() == Attempt.AttemptType.NO_TARGET) {
            nt.setChecked(true);
        } else {
            // set checked element
            switch (clay.getClayResult()) {
                case POSITIVE_FIRST_SHOT:
                    green.setChecked(true);
                    break;
                case POSITIVE_SECOND_SHOT:
                    yellow.setChecked(true);
                    break;
                case NEGATIVE:
                    red.setChecked(true);
                    break;
            }
        }
        // radio listeners
        green.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked){
                nt.setChecked(false);
                red.setChecked(false);
                yellow.setChecked(false);
            }
        });
        yellow.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked){
                nt.setChecked(false);
                red.setChecked(false);
                green.setChecked(false);
            }
        });
        red.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked){
                nt.setChecked(false);
                green.setChecked(false);
                yellow.setChecked(false);
            }
        });
        nt.setOnCheckedChangeListener((view, isChecked) -> {
            if (isChecked){
                green.setChecked(false);
                yellow.setChecked(false);
                red.setChecked(false);
            }
        });
    }

    @Override
    protected void setupButtonsAndListeners() {
        // set buttons behaviour
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // save result from radiobuttons
            if (nt.isChecked() && clay.getAttempt().getAttemptType() != Attempt.AttemptType.NO_TARGET) {                    // action NT
                // set NT
                clay.getAttempt().setAttemptType(Attempt.AttemptType.NO_TARGET);
            } else if (green.isChecked() && (clay.getAttempt().getAttemptType() == Attempt.AttemptType.NO_TARGET || clay.getClayResult() != ShotResultType.POSITIVE_FIRST_SHOT)) {                    // action green
                // set result for last shot and clay
                if (clay.isLastAttempt()) {
                    clay.getAttempt().setAttemptType(Attempt.AttemptType.VALID);
                } else {
                    clay.getAttempt().setAttemptType(Attempt.AttemptType.REPETITION);
                }
                // A missing shot is skipped. Green means shot 1 OK and shot 2 MISSED.
                if (clay.getShot(1) != null) {
                    clay.getShot(1).setResult(Shot.Result.OK);
                }
                if (clay.getShot(2) != null) {
                    clay.getShot(2).setResult(Shot.Result.MISSED);
                }
            } else if (yellow.isChecked() && (clay.getAttempt().getAttemptType() == Attempt.AttemptType.NO_TARGET || clay.getClayResult() != ShotResultType.POSITIVE_SECOND_SHOT)) {                // action yellow
                if (clay.isLastAttempt()) {
                    clay.getAttempt().setAttemptType(Attempt.AttemptType.VALID);
                } else {
                    clay.getAttempt().setAttemptType(Attempt.AttemptType.REPETITION);
                }
                // Yellow means the first shot missed and the second hit.
                if (clay.getShot(1) != null) {
                    clay.getShot(1).setResult(Shot.Result.MISSED);
                }
                if (clay.getShot(2) != null) {
                    clay.getShot(2).setResult(Shot.Result.OK);
                }
            } else if (red.isChecked() && (clay.getAttempt().getAttemptType() == Attempt.AttemptType.NO_TARGET || clay.getClayResult() != ShotResultType.NEGATIVE)) {                //action red
                if (clay.isLastAttempt()) {
                    clay.getAttempt().setAttemptType(Attempt.AttemptType.VALID);
                } else {
                    clay.getAttempt().setAttemptType(Attempt.AttemptType.REPETITION);
                }
                // Red means both shots missed.
                if (clay.getShot(1) != null) {
                    clay.getShot(1).setResult(Shot.Result.MISSED);
                }
                if (clay.getShot(2) != null) {
                    clay.getShot(2).setResult(Shot.Result.MISSED);
                }
            } else {
                // nothing has been changed
                return;
            }
            // Reached only after one of the four branches changed the clay in place, and the
            // listener receives that same object.
            if (listener != null) {
                listener.onClayEdited(clay);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
    }

    @Override
    protected int getDialogViewToInflate() {
        return R.layout.dialog_edit_repetition_status;
    }
}
