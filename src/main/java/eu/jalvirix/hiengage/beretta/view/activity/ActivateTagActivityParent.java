/*
 * Provides the shared form screen for activating a tag: the user enters a tag number, a
 * verification code and a zone picked from a spinner, then saves. onCreate binds the views,
 * upper-cases the two text fields, fills the zone spinner from the runtime serie configuration and
 * wires the click and selection listeners. Saving validates the fields, shows a blocking progress
 * dialog and sends the data through UserAccountRepo on a background thread. Success and cancel are
 * handed to the subclass through two abstract close methods, while each failure type is mapped to
 * a logout or a snackbar message.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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

import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.CardAlreadyAssociatedException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.InvalidSecurityCodeException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.MissingDataException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses supply only how the screen closes; layout, validation and the network call all live
 * here.
 */
public abstract class ActivateTagActivityParent extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    TextView cancelTextView;
    TextView saveTextView;
    EditText numberEditText;
    EditText verificationCodeEditText;
    ImageView tavHelpButton;
    ImageView numberHelpButton;
    ImageView verificationCodeHelpButton;
    Spinner tavSpinner;
    TextView tavErrorLabel;
    TextView tavLabel;
    TextView fieldLabel;
    private ProgressDialog progressDialog;
    Spinner fieldSpinner;
    RelativeLayout fieldLayout;

    private RuntimeStorageManager runtimeStorageManager;
    /**
     * Adapter for the zone spinner; it is built over the zones list below, so changing that list
     * and calling notifyDataSetChanged is how the spinner content is updated.
     */
    SpinnerAdapter<SerieConfigurationModel.Zone> zoneAdapter;
    /**
     * Placeholder entry kept at position 0 with id -1; updateSpinner reuses this same object when
     * it rebuilds the list.
     */
    SerieConfigurationModel.Zone zoneHint;
    TextInputLayout verificationCodeEditTextLayout;
    TextInputLayout numberEditTextLayout;

    /**
     * Backing list shared with zoneAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list object.
     */
    List<SerieConfigurationModel.Zone> zones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_tag);

        // Must run first, because every later step reads the view fields assigned here.
        findViewsByIds();

        updateEditTextFilter();

        // Assigned before setupSpinners, which reads the serie configuration through this manager.
        runtimeStorageManager = RuntimeStorageManager.getInstance();

        setupSpinners();

        // The dialog has to exist before setCancelable is called on it, and before either show or
        // hide can be used.
        setupProgressDialog();
        progressDialog.setCancelable(false);

        setUIListeners();

    }

    /**
     * Called from the cancel button; the subclass decides how the screen ends.
     */
    protected abstract void closeActivityOnCancel();

    /**
     * Called only after addNewTag completes; the progress dialog is left showing, so ending the
     * screen is up to the subclass.
     */
    protected abstract void closeActivityOnSave();

    protected void findViewsByIds(){
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        numberEditTextLayout = findViewById(R.id.numberEditTextLayout);
        numberEditText = findViewById(R.id.numberEditText);
        numberHelpButton = findViewById(R.id.numberHelpButton);
        verificationCodeEditTextLayout = findViewById(R.id.verificationCodeEditTextLayout);
        verificationCodeEditText = findViewById(R.id.verificationCodeEditText);
        verificationCodeHelpButton = findViewById(R.id.verificationCodeHelpButton);
        tavSpinner = findViewById(R.id.tavSpinner);
        tavHelpButton = findViewById(R.id.tavHelpButton);
        tavErrorLabel = findViewById(R.id.tavErrorLabel);
        tavLabel = findViewById(R.id.tavLabel);
        fieldSpinner = findViewById(R.id.fieldSpinner);
        fieldLabel = findViewById(R.id.fieldLabel);
        fieldLayout = findViewById(R.id.fieldLayout);
        cancelTextView = findViewById(R.id.cancelTextView);
        saveTextView = findViewById(R.id.saveTextView);
    }

    private void updateEditTextFilter() {
        appendFilter(numberEditText, new InputFilter.AllCaps());
        appendFilter(verificationCodeEditText, new InputFilter.AllCaps());
    }

    /**
     * setFilters replaces the whole array, so the existing filters (for example a length limit
     * from the layout) are copied first and the new filter goes last; one existing filter gives a
     * new array of two.
     */
    private void appendFilter(EditText editText, InputFilter filter) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = filter;
        editText.setFilters(newFilters);
    }

    private void setupSpinners() {
        setupZoneSpinner();
    }

    private void setupZoneSpinner() {
        // The hint zone uses id -1, which the save handler treats as "no zone selected".
        zoneHint = new SerieConfigurationModel.Zone(getString(R.string.select_tav), - 1L);
        zoneAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, zones);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        zoneAdapter.setFooterEnabled(false);
        zones.clear();
        zones.add(zoneHint);
        // The spinner shows the hint first, then only the real zones that pass filterZone.
        zones.addAll(filterZone(runtimeStorageManager.getSerieConfiguration().getRealZones()));

        tavSpinner.setAdapter(zoneAdapter);
        zoneAdapter.notifyDataSetChanged();
        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int lastIndex = zones.size() - 1;
                GenericUtils.updateSpinnerLabel(tavLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int lastIndex = zones.size() - 1;
                // Opens the free-text dialog only when the list holds more than the hint and the
                // current selection is the last entry; with just the hint, lastIndex is 0 and
                // nothing opens.
                if(lastIndex != 0 && parent.getSelectedItemPosition() == lastIndex) {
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
                new SimpleTitleMessageDialog(ActivateTagActivityParent.this, getString(R.string.message_title_information), getString(R.string.info_tag_number)).show();
            }
        });

        verificationCodeHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SimpleTitleMessageDialog(ActivateTagActivityParent.this, getString(R.string.message_title_information), getString(R.string.info_tag_code)).show();
            }
        });

        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(tavLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int lastIndex = zones.size() - 1;
                if(lastIndex != 0 && parent.getSelectedItemPosition() == lastIndex) {
                    createCustomDialog(tavSpinner, zoneAdapter, getString(R.string.tav), parent.getSelectedItemPosition(), zones, runtimeStorageManager.getSerieConfiguration().getZones());
                }
                GenericUtils.updateSpinnerLabel(tavLabel, parent.getSelectedItemPosition(), true);
            }
        });

        tavHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SimpleTitleMessageDialog(ActivateTagActivityParent.this, getString(R.string.message_title_information), getString(R.string.info_tag_shooting_range)).show();
            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivityOnCancel();
            }
        });

        // On save, nothing is sent unless validateFields passes; the dialog is shown before the
        // request so the form can't be used while it runs.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateFields()){
                    showProgressDialog();

                    // the hint entry has id -1 and sends no zone
                    Long shooterZoneId = null;
                    SerieConfigurationModel.Zone shootingZone = (SerieConfigurationModel.Zone) tavSpinner.getSelectedItem();
                    // A null selection or any entry with id -1 (the hint, or a custom zone typed
                    // in the dialog) sends a null zone. Zones from filterZone always carry a
                    // non-null user shooting zone, and it is that object's id that is sent, not
                    // the zone's own id.
                    if(shootingZone != null && shootingZone.getId() != -1) {
                        shooterZoneId = shootingZone.getUserShootingZone().getId();
                    }

                    UserAccountRepo.getInstance(getApplicationContext()).addNewTag(
                            numberEditText.getText().toString(),
                            verificationCodeEditText.getText().toString(),
                            shooterZoneId).
                            subscribeOn(Schedulers.newThread()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    closeActivityOnSave();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The dialog is hidden before any error handling so the user
                                    // can retry or correct the form.
                                    hideProgressDialog();
                                    // An auth failure ends the session through a logout request
                                    // instead of showing a message; every other error is matched
                                    // by type to a snackbar text, with unknown ones shown as a
                                    // server error.
                                    if(e instanceof AuthException) {
                                        Session session = Session.getInstance(getApplicationContext());
                                        session.requestLogout(ActivateTagActivityParent.this);
                                        LogUtils.LOGD("activate tag", "AuthException");
                                    } else if (e instanceof NetworkException){
                                        SnackBarHelper.show(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.error_internet));
                                    } else if (e instanceof MissingDataException) {
                                        SnackBarHelper.show(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.tag_invalid_data));
                                    } else if (e instanceof InvalidSecurityCodeException) {
                                        SnackBarHelper.show(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.tag_ver_code_error));
                                    } else if (e instanceof CardAlreadyAssociatedException) {
                                        SnackBarHelper.show(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.tag_already_associated));
                                    } else {
                                        SnackBarHelper.show(ActivateTagActivityParent.this, coordinatorLayout, getString(R.string.error_server));
                                    }
                                }
                            });

                }
            }
        });
    }

    void setupProgressDialog() {
        progressDialog = GenericUtils.setupProgressDialog(this);
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; on the main thread it runs at
     * once.
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with one text field whose hint is the given label, and turns
     * the entered text into a custom zone that becomes the spinner's selected item.
     */
    private void createCustomDialog(Spinner spinner, ArrayAdapter adapter, String hint, int selectedItemPosition, List<SerieConfigurationModel.Zone> spinnerItems, List<SerieConfigurationModel.Zone> serieConfigItems) {
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        EditText editText = customView.findViewById(R.id.textEditText);
        TextInputLayout textInputLayout = customView.findViewById(R.id.textLayout);
        textInputLayout.setHint(hint);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any typing clears the "required" error set by the OK button.
                textInputLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AlertDialog dialog = MessageUtils.createCustomDialog(this, customView, "OK", "");
        dialog.setCancelable(false);
        // The dialog is shown before getButton is used, since AlertDialog buttons exist only after
        // show; replacing their listeners afterwards also stops the default auto-dismiss.
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back resets the spinner to the hint at position 0 before closing.
                spinner.setSelection(0);
                dialog.dismiss();
            }
        });

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text keeps the dialog open with an error; since this listener replaced the
                // default one, the dialog only closes through an explicit dismiss.
                if (editText.getText().toString().equals("")) {
                    textInputLayout.setError(getString(R.string.required_field));
                } else {
                    // The custom zone gets id -1, so saving with it sends no zone id.
                    SerieConfigurationModel.Zone customItem = new SerieConfigurationModel.Zone(editText.getText().toString(), - 1L);
                    updateSpinner(spinner, adapter, customItem, spinnerItems, serieConfigItems);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds the list as hint, custom entry, then all configuration zones, and selects the
     * custom entry at position 1. For configuration zones [A, B] the list becomes [hint, custom,
     * A, B]. The config zones added here are not passed through filterZone.
     */
    private void updateSpinner(Spinner spinner, ArrayAdapter adapter, SerieConfigurationModel.Zone customItem, List<SerieConfigurationModel.Zone> spinnerItems, List<SerieConfigurationModel.Zone> serieConfigItems) {
        spinnerItems.clear();
        spinnerItems.add(zoneHint);
        spinnerItems.add(customItem);
        spinnerItems.addAll(serieConfigItems);
        spinner.setSelection(1);
        // spinnerItems is the list backing the adapter (zones in the caller), so this notify is
        // what makes the spinner redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list and never null: a null input gives an empty list.
     */
    private List<SerieConfigurationModel.Zone> filterZone(List<SerieConfigurationModel.Zone> zones) {
        List<SerieConfigurationModel.Zone> filteredZones = new LinkedList<>();
        if(zones != null) {
            for(SerieConfigurationModel.Zone zone: zones) {
                // A zone is kept only if it has a user shooting zone whose field list is non-null
                // and non-empty; a zone with an empty field list is dropped.
                if(zone.getUserShootingZone() != null && zone.getUserShootingZone().getShootingZoneField() != null && zone.getUserShootingZone().getShootingZoneField().size()!=0 ) {
                    filteredZones.add(zone);
                }
            }
        }
        return filteredZones;
    }

    private boolean validateFields(){
        // All three checks are assigned before being combined, so every one runs and each empty
        // field shows its own error, instead of stopping at the first failure.
        boolean isEditTextEmpty1 = GenericUtils.checkForEmptyEditText(numberEditText, numberEditTextLayout, getString(R.string.required_field));
        boolean isEditTextEmpty2 = GenericUtils.checkForEmptyEditText(verificationCodeEditText, verificationCodeEditTextLayout, getString(R.string.required_field));
        boolean isSpinnerFieldEmpty = GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);

        if (isEditTextEmpty1 || isEditTextEmpty2 || isSpinnerFieldEmpty){
            return false;
        }

        // Only the length is checked: exactly three characters passes, so "AB1" is accepted while
        // "12" or "1234" sets the error and blocks the save.
        if (verificationCodeEditText.getText().toString().length()!=3){
            verificationCodeEditTextLayout.setError(new String("Not a 3-digits control code!"));
            return false;
        }
        return true;
    }

}
