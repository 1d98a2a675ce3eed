/*
 * Provides the shared logic for a screen that activates a tag: the user enters a tag number and a
 * three-character verification code, picks a zone from a spinner or types a custom one, and the
 * data is sent through BerettaAPI.addNewTag. onCreate binds the views, uppercases both text
 * fields, fills the zone spinner from the runtime serie configuration and wires the listeners.
 * Saving validates the fields, shows a non-cancelable progress dialog and runs the request off the
 * main thread, handling the result back on the main thread. The zones list is shared state: it
 * backs the spinner adapter, is rebuilt in place, and always starts with the placeholder hint.
 * Subclasses decide how the screen closes after a cancel or a successful save.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.CardAlreadyAssociatedException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.InvalidSecurityCodeException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.MissingDataException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses implement the two close hooks; validation, the zone spinner and the network call all
 * live here.
 */
public abstract class ActivateTagActivityParent extends AppCompatActivity {

    /**
     * Host view for every error snackbar shown after a failed save.
     */
    CoordinatorLayout coordinatorLayout;

    //tag number
    TextInputLayout numberEditTextLayout;
    /**
     * An AllCaps filter is appended in onCreate, so letters typed here reach addNewTag already
     * uppercased.
     */
    EditText numberEditText;
    ImageView numberHelpButton;

    //verification code
    TextInputLayout verificationCodeEditTextLayout;
    /**
     * Also uppercased, and validateFields accepts it only at exactly three characters.
     */
    EditText verificationCodeEditText;
    ImageView verificationCodeHelpButton;

    //tav
    Spinner tavSpinner;
    ImageView tavHelpButton;
    /**
     * Passed to GenericUtils.isEmptySpinner during validation.
     */
    TextView tavErrorLabel;
    /**
     * Refreshed through GenericUtils.updateSpinnerLabel whenever the zone selection changes.
     */
    TextView tavLabel;

    //field
    Spinner fieldSpinner;
    TextView fieldLabel;
    RelativeLayout fieldLayout;

    //buttons
    TextView cancelTextView;
    TextView saveTextView;
    /**
     * Created in setupProgressDialog and made non-cancelable in onCreate, so the user cannot
     * dismiss it while a request runs; an error closes it through hideProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Placeholder entry kept at index 0 with id -1; the save path sends no field id for any zone
     * whose id is -1.
     */
    SerieConfigurationModel.Zone zoneHint;
    /**
     * The same list object is handed to zoneAdapter, so changing it in place and calling
     * notifyDataSetChanged redraws the spinner; assigning a new list would detach it from the
     * adapter.
     */
    List<SerieConfigurationModel.Zone> zones = new ArrayList<>();
    SpinnerAdapter<SerieConfigurationModel.Zone> zoneAdapter;

    /**
     * Singleton that supplies the serie configuration used to fill the zone spinner.
     */
    private RuntimeStorageManager runtimeStorageManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_tag);
        findViewsByIds();
        updateEditTextFilter();
        // Must be assigned before setupSpinners, which reads the serie configuration through it.
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        setupSpinners();
        setupProgressDialog();
        // setupProgressDialog has to run first, because progressDialog is null until then.
        progressDialog.setCancelable(false);
        // Runs after setupSpinners, and a Spinner keeps a single OnItemSelectedListener, so the
        // listener set here is the one in effect on tavSpinner.
        setUIListeners();
    }

    protected void findViewsByIds(){
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        numberEditTextLayout = (TextInputLayout) findViewById(R.id.numberEditTextLayout);
        numberEditText = (EditText) findViewById(R.id.numberEditText);
        numberHelpButton = (ImageView) findViewById(R.id.numberHelpButton);

        verificationCodeEditTextLayout = (TextInputLayout) findViewById(R.id.verificationCodeEditTextLayout);
        verificationCodeEditText = (EditText) findViewById(R.id.verificationCodeEditText);
        verificationCodeHelpButton = (ImageView) findViewById(R.id.verificationCodeHelpButton);

        tavSpinner = (Spinner) findViewById(R.id.tavSpinner);
        tavHelpButton = (ImageView) findViewById(R.id.tavHelpButton);
        tavErrorLabel = (TextView) findViewById(R.id.tavErrorLabel);
        tavLabel = (TextView) findViewById(R.id.tavLabel);

        fieldSpinner = (Spinner) findViewById(R.id.fieldSpinner);
        fieldLabel = (TextView) findViewById(R.id.fieldLabel);
        fieldLayout = (RelativeLayout) findViewById(R.id.fieldLayout);

        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        saveTextView = (TextView) findViewById(R.id.saveTextView);
    }

    private void updateEditTextFilter() {
        appendFilter(numberEditText, new InputFilter.AllCaps());
        appendFilter(verificationCodeEditText, new InputFilter.AllCaps());
    }
    /**
     * Builds an array one slot longer, copies the existing filters and puts the new one last, so
     * filters already on the field stay active; for example, one existing filter gives a
     * two-element array with the new filter at index 1.
     */
    private void appendFilter(EditText editText, InputFilter newFilter) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = newFilter;
        editText.setFilters(newFilters);
    }

    private void setupSpinners() {
        setupZoneSpinner();
    }

    private void setupZoneSpinner() {
        // The hint label comes from resources and its id -1 marks it as not a real zone.
        zoneHint = new SerieConfigurationModel.Zone(getString(R.string.select_tav), -1L);
        zoneAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, zones);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zoneAdapter.setFooterEnabled(false);
        // Clears first so that the hint always sits at position 0 and is followed only by zones
        // that pass filterZone.
        zones.clear();
        zones.add(zoneHint);
        zones.addAll(filterZone(runtimeStorageManager.getSerieConfiguration().getRealZones()));
        tavSpinner.setAdapter(zoneAdapter);
        // Needed because the list was filled after the adapter was created.
        zoneAdapter.notifyDataSetChanged();
        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int lastElem = zones.size();
                GenericUtils.updateSpinnerLabel(tavLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Last index of the list; with the list [hint, A, B] it is 2, and only when the
                // selected position equals it (and the list holds more than the hint) is the
                // custom-entry dialog opened.
                int lastElem = zones.size() - 1;
                if(lastElem != 0 && parent.getSelectedItemPosition() == lastElem){
                    createCustomDialog(tavSpinner, zoneAdapter, getString(R.string.tav), parent.getSelectedItemPosition(), zones, runtimeStorageManager.getSerieConfiguration().getZones());
                }
                GenericUtils.updateSpinnerLabel(tavLabel, parent.getSelectedItemPosition(), true);
            }
        });
    }

    private void setUIListeners() {
        numberHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = MessageUtils.createSimpleDialog(ActivateTagActivityParent.this, getString(R.string.message_title_information), getString(R.string.info_tag_number));
                dialog.show();
            }
        });

        verificationCodeHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = MessageUtils.createSimpleDialog(ActivateTagActivityParent.this, getString(R.string.message_title_information), getString(R.string.info_tag_code));
                dialog.show();
            }
        });

        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(tavLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int lastElem = zones.size() - 1;
                if(lastElem != 0 && parent.getSelectedItemPosition() == lastElem){
                    createCustomDialog(tavSpinner, zoneAdapter, getString(R.string.tav), parent.getSelectedItemPosition(), zones, runtimeStorageManager.getSerieConfiguration().getZones());
                }
                GenericUtils.updateSpinnerLabel(tavLabel, parent.getSelectedItemPosition(), true);
            }
        });

        tavHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = MessageUtils.createSimpleDialog(ActivateTagActivityParent.this, getString(R.string.message_title_information), getString(R.string.info_tag_shooting_range));
                dialog.show();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivityOnCancel();
            }
        });
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validateFields()) {
                    ActivateTagActivityParent.this.showProgressDialog();
                    SerieConfigurationModel.Zone zone = (SerieConfigurationModel.Zone) tavSpinner.getSelectedItem();
                    Long fieldId = null;
                    // A zone's field id is sent only for a real zone; the hint and any custom
                    // typed entry both carry id -1, so for them fieldId stays null.
                    if (zone != null && zone.getId() != -1 && zone.getUserShootingZone() != null) {
                        // Server zones added after a custom entry are unfiltered, so the user
                        // shooting zone is checked for null.
                        fieldId = zone.getUserShootingZone().getId();
                    }
                    // The request runs on a new thread and its callbacks are delivered on the main
                    // thread, so the observer can touch views directly.
                    BerettaAPI.getInstance(getApplicationContext())
                            .addNewTag(
                                    numberEditText.getText().toString(),
                                    verificationCodeEditText.getText().toString(),
                                    fieldId)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    // The progress dialog is not hidden here; closing the screen
                                    // is left to the subclass.
                                    closeActivityOnSave();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideProgressDialog();
                                    // An authentication failure ends the session through
                                    // Session.requestLogout instead of showing a snackbar; every
                                    // other error type maps to its own message, with a generic
                                    // server error as the fallback.
                                    if(e instanceof AuthException){
                                        Session.getInstance(getApplicationContext()).requestLogout(ActivateTagActivityParent.this);
                                        LogUtils.LOGD("activate tag", "AuthException");
                                    }
                                    else if (e instanceof NetworkException)
                                        MessageUtils.showSnackBar(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                                    else if (e instanceof MissingDataException)
                                        MessageUtils.showSnackBar(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.tag_invalid_data), Snackbar.LENGTH_LONG);
                                    else if (e instanceof InvalidSecurityCodeException)
                                        MessageUtils.showSnackBar(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.tag_ver_code_error), Snackbar.LENGTH_LONG);
                                    else if (e instanceof CardAlreadyAssociatedException)
                                        MessageUtils.showSnackBar(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.tag_already_associated), Snackbar.LENGTH_LONG);
                                    else
                                        MessageUtils.showSnackBar(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                                }
                            });

                }
            }
        });
    }

    void setupProgressDialog() {
        progressDialog = GenericUtils.setupProgressDialog(this);
    }

    public void showProgressDialog() {
        // Posting through runOnUiThread lets callers on any thread use this method; on the UI
        // thread the runnable runs at once.
        ActivateTagActivityParent.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    public void hideProgressDialog() {
        ActivateTagActivityParent.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    private void createCustomDialog(Spinner spinner, ArrayAdapter adapter, String hint, int selectedItem, List<SerieConfigurationModel.Zone> spinnerList, List<SerieConfigurationModel.Zone> listObj) {

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the layout becomes the content of an AlertDialog.
        View dialogLayout = inflater.inflate(R.layout.dialog_edittext, null);
        EditText editText = dialogLayout.findViewById(R.id.textEditText);

        final TextInputLayout textLayout = (TextInputLayout) dialogLayout.findViewById(R.id.textLayout);

        textLayout.setHint(hint);
        // Clears the required-field error as soon as the user types again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Built with "OK" as the positive label and an empty negative label, and made
        // non-cancelable so the user must confirm or take the negative action.
        final AlertDialog alertDialog = MessageUtils.createCustomDialog(this, dialogLayout, "OK", "");
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The buttons exist only after show(), so the listeners are attached here; replacing the
        // positive listener this way keeps the dialog open until this code dismisses it.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to position 0 reselects the placeholder hint.
                spinner.setSelection(0);
                alertDialog.dismiss();
            }
        });
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows the required-field error and leaves the dialog open.
                if (editText.getText().toString().equals(""))
                    textLayout.setError(getString(R.string.required_field));
                else {
                    // A custom entry gets id -1, so it sends no field id when saved.
                    SerieConfigurationModel.Zone newSelectedItem = new SerieConfigurationModel.Zone(editText.getText().toString(), -1L);
                    updateSpinner(spinner, adapter, newSelectedItem, spinnerList, listObj);
                    alertDialog.dismiss();
                }
            }
        });
    }

    private void updateSpinner(Spinner spinner, ArrayAdapter adapter, SerieConfigurationModel.Zone selectedItem, List<SerieConfigurationModel.Zone> spinnerList, List<SerieConfigurationModel.Zone> listObj) {
        // Rebuilds the shared list as hint, custom entry, then every zone from listObj; with three
        // zones in listObj the list becomes [hint, custom, z1, z2, z3].
        spinnerList.clear();
        spinnerList.add(zoneHint);
        spinnerList.add(selectedItem);
        spinnerList.addAll(listObj);
        // Position 1 is always the custom entry just added.
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }

    private List<SerieConfigurationModel.Zone> filterZone(List<SerieConfigurationModel.Zone> zones) {
        List<SerieConfigurationModel.Zone> validZones = new LinkedList<>();
        // A null input gives an empty list, so the spinner then holds only the hint.
        if (zones != null) {
            for (SerieConfigurationModel.Zone zone : zones) {
                // A zone is kept only if it has a user shooting zone whose field list is present
                // and non-empty; the input list itself is left unchanged.
                if (zone.getUserShootingZone() != null &&
                        zone.getUserShootingZone().getShootingZoneField() != null &&
                        zone.getUserShootingZone().getShootingZoneField().size() != 0) {
                    validZones.add(zone);
                }
            }
        }

        return validZones;
    }

    private boolean validateFields(){
        // All three checks run before the combined test, so every empty field shows its error at
        // once.
        boolean    tagNumberEmpty = GenericUtils.checkForEmptyEditText(numberEditText, numberEditTextLayout, getString(R.string.required_field));
        boolean secCodeEmpty = GenericUtils.checkForEmptyEditText(verificationCodeEditText, verificationCodeEditTextLayout, getString(R.string.required_field));
        boolean zoneSpinnerEmpty = GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);

        if(tagNumberEmpty || secCodeEmpty || zoneSpinnerEmpty)
            return false;

        // Counts characters only, so a four-character entry such as "AB12" fails here with a
        // hard-coded message rather than a string resource.
        if(verificationCodeEditText.getText().toString().length() != 3) {
            verificationCodeEditTextLayout.setError(new String("Not a 3-digits control code!"));
            return false;
        }

        return true;
    }

    /**
     * some action should be done to close the activity: user going back or success operation
     */
    protected abstract void closeActivityOnCancel();

    /**
     * some action should be done to close the activity: user going back or success operation
     */
    protected abstract void closeActivityOnSave();
}
