/*
 * Supplies the shared frame for dialogs that edit one clay's record. It keeps the clay and
 * callback given at construction, builds a bold centred title from the clay's target number and
 * id, inflates the repetition-status layout and looks up the restore control. setupViews and
 * setupButtonsAndListeners are empty here, and subclasses fill them in using the protected clay,
 * listener and restore fields.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.dialog.BaseCustomViewDialog;

public class EditBaseShotDialog extends BaseCustomViewDialog {

    /**
     * Callback for edits: onClayEdited receives the changed clay, and onClayReset receives the
     * clay id plus four flags that pick what to reset.
     */
    public interface OnEditShotListener {
        void onClayEdited(Clay clay);
        void onClayReset(Integer clayId, boolean clay, boolean hits, boolean firstShot, boolean secondShot);
    }

    /**
     * This is the caller's own object, so subclasses that change it change the caller's clay in
     * place.
     */
    protected Clay clay;
    protected OnEditShotListener listener;

    // views
    protected TextView restore;

    public EditBaseShotDialog(Context context, Clay clay, OnEditShotListener listener) {
        super(context);
        this.clay = clay;
        this.listener = listener;
    }

    @Override
    protected void initTitle() {
        String title = getContext().getString(R.string.edit_shot_status_repetitions, String.valueOf(clay.getTargetNumber()), String.valueOf(clay.getId()));
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(title);
        titleTextView.setTextSize(18);
        // The 15dp value is converted to pixels and truncated to int, and horizontal padding is
        // double the vertical, e.g. 30px top and bottom gives 60px left and right.
        int padding = (int) (GenericUtils.getPixelFromDip(getContext(), 15));
        titleTextView.setPadding(padding * 2, padding, padding * 2, padding);
        titleTextView.setTypeface(null, Typeface.BOLD);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setGravity(Gravity.CENTER);
        setCustomTitle(titleTextView);
    }

    @Override
    protected void initButtons() {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok), (dialogInterface, i) -> {
                dialogInterface.dismiss();
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialogInterface, i) -> {
                dialogInterface.dismiss();
        });
    }

    @Override
    protected void findViewsByIds() {
        restore = (TextView) dialogView.findViewById(R.id.restoreButton);
    }

    @Override
    protected void setupViews() {}

    @Override
    protected void setupButtonsAndListeners() {}

    @Override
    protected int getDialogViewToInflate() {
        return R.layout.dialog_edit_repetition_status;
    }
}
