/*
 * Dialog for changing the direction of a clay among right, center and left. setupViews checks the
 * button that matches clay.getDirection and keeps the three buttons mutually exclusive through
 * their change listeners. The positive handler writes the first checked direction back to the Clay
 * and calls onClayEdited only when it differs from the stored one. Restore dismisses and asks the
 * listener for a reset with only the third flag set.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.type;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;

public class EditBaseShotTypeDialog extends EditBaseShotDialog {

    RadioButton right;
    RadioButton center;
    RadioButton left;

    public EditBaseShotTypeDialog(Context context, Clay pull, EditBaseShotDialog.OnEditShotListener listener) {
        super(context, pull, listener);
    }

    @Override
    protected void initTitle() {
        // The title is filled with the pull id, reached through the clay's attempt, followed by
        // the clay's own id.
        String title= getContext().getString(R.string.edit_shot_type_repetitions, String.valueOf(clay.getAttempt().getPull().getId()), String.valueOf(clay.getId()));
        TextView customTitle = new TextView(getContext());
        customTitle.setText(title);
        customTitle.setTextSize(18);
        // Top and bottom padding is 15 dp converted to pixels and truncated; the sides get twice
        // that.
        int padding = (int) GenericUtils.getPixelFromDip(getContext(), 15);
        customTitle.setPadding(2 * padding, padding, 2 * padding, padding);
        customTitle.setTypeface(null, Typeface.BOLD);
        customTitle.setTextColor(Color.BLACK);
        customTitle.setGravity(Gravity.CENTER);
        setCustomTitle(customTitle);
    }

    @Override
    protected void initButtons() {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), (dialog, which) -> {dialog.dismiss();});
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
    }

    @Override
    protected void findViewsByIds() {
        super.findViewsByIds();
        right = dialogView.findViewById(R.id.radio0);
        center = dialogView.findViewById(R.id.radio1);
        left = dialogView.findViewById(R.id.radio2);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        restore.setOnClickListener(view -> {
            dismiss();
            if(listener!=null)
                listener.onClayReset(clay.getId(),false,true,false,false);
        });

        // A direction other than these three leaves every button unchecked, and OK then changes
        // nothing.
        switch (clay.getDirection()) {
            case RIGHT:
                right.setChecked(true);
                break;
            case CENTER:
                center.setChecked(true);
                break;
            case LEFT:
                left.setChecked(true);
                break;
        }

        // Each listener acts only when its own button becomes checked; the setChecked(false) calls
        // it makes fire the other listeners with false, and those return at once.
        right.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                center.setChecked(false);
                left.setChecked(false);
            }
        });

        center.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                right.setChecked(false);
                left.setChecked(false);
            }
        });

        left.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                center.setChecked(false);
                right.setChecked(false);
            }
        });
    }

    /**
     * Both this method and initButtons set the OK and Cancel buttons; the later registration
     * decides what OK does.
     */
    protected void setupButtonsAndListeners() {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();

            // The chain takes the first checked button in right, center, left order and skips it
            // if it already matches the stored direction.
            if (right.isChecked() && !clay.getDirection().equals(ShotDirection.RIGHT)) {
                clay.setDirection(ShotDirection.RIGHT);
            } else if (center.isChecked() && !clay.getDirection().equals(ShotDirection.CENTER)) {
                clay.setDirection(ShotDirection.CENTER);
            } else if (left.isChecked() && !clay.getDirection().equals(ShotDirection.LEFT)) {
                clay.setDirection(ShotDirection.LEFT);
            } else {
                // No change was made, so the dialog closes without calling onClayEdited.
                return;
            }

            if(listener!=null) {
                listener.onClayEdited(clay);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
    }

    protected int getDialogViewToInflate(){
        return R.layout.dialog_edit_type;
    }
}
