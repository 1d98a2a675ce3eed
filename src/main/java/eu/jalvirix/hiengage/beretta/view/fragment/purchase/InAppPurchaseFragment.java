/*
 * One page of a purchase dialog offering two ways to unlock a feature: an entered code or an
 * in-app purchase. The PurchaseProvider and the hosting DialogFragment come in through the
 * constructor. Views are looked up in onCreateView and wired in onViewCreated, and both buttons
 * hand the actual work to the provider. An empty code is refused with a required-field error,
 * which clears as soon as the text changes.
 */
package eu.jalvirix.hiengage.beretta.view.fragment.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.utils.PurchaseProvider;

public class InAppPurchaseFragment extends Fragment {
    /**
     * Captured in onAttach and used only to resolve the required-field message; it stays null if
     * the host is not an Activity.
     */
    private Activity activity;
    private final PurchaseProvider purchaseProvider;
    private final  DialogFragment thisDialog;

    public InAppPurchaseFragment(
            PurchaseProvider purchaseProvider,
            DialogFragment thisDialog
    ) {
        this.purchaseProvider = purchaseProvider;
        this.thisDialog = thisDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Filled by findViewsByIds during onCreateView, so they are usable only from onViewCreated
     * onward.
     */
    AppCompatButton inAppPurchaseButton, activateCodeButton;
    TextInputLayout codeLayout;
    EditText codeEditText;
    RelativeLayout progressBar;
    LinearLayout codeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_purchase_feature_fragment, container, false);

        findViewsByIds(view);

        return view;
    }

    /**
     * Each id must exist in dialog_purchase_feature_fragment, or the matching field stays null and
     * the wiring in onViewCreated fails.
     */
    private void findViewsByIds(View view) {
        codeLayout = view.findViewById(R.id.codeLayout);
        codeEditText = view.findViewById(R.id.codeEditText);
        progressBar = view.findViewById(R.id.progressBar);
        codeContainer = view.findViewById(R.id.codeContainer);
        inAppPurchaseButton = view.findViewById(R.id.inAppPurchaseButton);
        activateCodeButton = view.findViewById(R.id.activateCodeButton);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        codeEditText.addTextChangedListener( new TextWatcher() {
            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears a shown error, so the required-field message goes away once the
                // user starts typing.
                codeLayout.setError(null);
            }
        });

        activateCodeButton.setOnClickListener(v -> {
            // Only an exactly empty field is rejected; a code of only spaces, such as " ", is
            // passed to the provider unchanged.
            if (codeEditText.getText().toString().equals("")) {
                codeLayout.setError(activity.getString(R.string.required_field));
            } else {
                // Passes the typed code along with the dialog and the progress bar, container and
                // input layout.
                purchaseProvider.unlockFeatureByCode(
                        codeEditText.getText().toString(),
                        thisDialog,
                        progressBar,
                        codeContainer,
                        codeLayout
                );
            }
        });

        inAppPurchaseButton.setOnClickListener(v -> {
            // The dialog is dismissed before the purchase flow starts, not after it finishes.
            purchaseProvider.dismissDialog(thisDialog);
            purchaseProvider.unlockFeatureByInAppPurchase();
        });
    }
}
