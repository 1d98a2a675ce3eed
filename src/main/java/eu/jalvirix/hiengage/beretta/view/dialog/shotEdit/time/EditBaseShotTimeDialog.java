/*
 * Dialog that lets the user mark one shot of a clay, either its first or its second, as OK or KO.
 * The constructor turns the first-shot flag into shot number 1 or 2. That number picks the shot
 * for the title, the starting radio state and the edit. setupViews preselects a button from the
 * stored reliability and keeps the two buttons exclusive. The positive handler writes the choice
 * back to the Shot and notifies the listener only when the value really changed, while restore
 * dismisses and asks for a reset of just this shot.
 */
package eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.time;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.TextView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.Shot;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.view.dialog.shotEdit.EditBaseShotDialog;

public class EditBaseShotTimeDialog extends EditBaseShotDialog {
    RadioButton ok;
    RadioButton ko;
    boolean isFirstShot;
    int sparo;

    public EditBaseShotTimeDialog(Context context, Clay pull, OnEditShotListener listener, boolean firstShot) {
        super(context, pull, listener);
        this.isFirstShot = firstShot;
        // Shot number used by clay.getShot and shown in the title: true gives 1, false gives 2.
        sparo = firstShot ? 1 : 2;
    }

    @Override
    protected void initTitle() {
        String title= getContext().getString(R.string.edit_shot_time_repetitions,
                String.valueOf(sparo),
                String.valueOf(clay.getTargetNumber()),
                String.valueOf(clay.getId()));
        TextView customTitle = new TextView(getContext());
        customTitle.setText(title);
        customTitle.setTextSize(18);
        // 15 dp converted to pixels and truncated to int, with twice that on the left and right;
        // if 15 dp comes to 30 px, the sides get 60 px and the top and bottom 30 px.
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
        ok = dialogView.findViewById(R.id.radio0);
        ko = dialogView.findViewById(R.id.radio1);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        restore.setOnClickListener(view -> {
            dismiss();
            if(listener!=null)
                listener.onClayReset(clay.getId(),false,false,isFirstShot,!isFirstShot);
        });

        if(clay.getShot(sparo)==null) {
            ok.setChecked(true);
            ko.setChecked(false);
        }else {
            // Any reliability other than OK, not only KO, preselects the KO button.
            boolean isKO = (clay.getShot(sparo).getReliability() != Shot.Reliability.OK)? true : false;
            ok.setChecked(!isKO);
            ko.setChecked(isKO);
        }

        // Unchecking the other button fires its listener with isChecked false, which does nothing,
        // so the two listeners cannot call each other in a loop.
        ok.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ko.setChecked(false);
            }
        });

        ko.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                ok.setChecked(false);
            }
        });
    }

    /**
     * Both this method and initButtons register the positive and negative buttons; whichever runs
     * last decides what OK does.
     */
    protected void setupButtonsAndListeners() {
        setButton(BUTTON_POSITIVE,getContext().getString(R.string.ok), (dialog, which) -> {

            dialog.dismiss();
            Shot shot = clay.getShot(sparo);

            // The dialog is already dismissed, so when there is no stored shot, OK just closes it
            // and notifies nobody.
            if(shot == null) return;

            if (ok.isChecked() && !shot.getReliability().equals(Shot.Reliability.OK)) {
                shot.setReliability(Shot.Reliability.OK);
            } else if(ko.isChecked() && !shot.getReliability().equals(Shot.Reliability.KO)){
                shot.setReliability(Shot.Reliability.KO);
            } else {
                // Either the checked choice already matches the stored reliability or neither
                // button is checked, so nothing changed and the listener is skipped.
                return;
            }

            if(listener!=null) {
                listener.onClayEdited(clay);
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
    }

    protected int getDialogViewToInflate(){
        return R.layout.dialog_edit_time;
    }
}
