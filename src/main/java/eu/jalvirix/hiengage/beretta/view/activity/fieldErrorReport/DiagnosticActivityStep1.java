/*
 * First step of a field error report: the user picks a zone (tav), optionally a field of that
 * zone, and may type a score and a station number, and the result is packed into an Issue handed
 * to DiagnosticActivityStep2. The zone list is built from the series configuration held by
 * RuntimeStorageManager, framed by a hint entry at the top and an "other" entry at the bottom.
 * Choosing "other" opens a dialog where a zone name can be typed and placed as the first real
 * entry. Each zone selection refills or hides the field spinner depending on whether that zone
 * carries fields, and the field spinner is validated only when it applies. The zones and fields
 * lists are shared with their adapters and edited in place, so changes must be followed by
 * notifyDataSetChanged.
 */
package eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.Issue;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerInfoAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DiagnosticActivityStep1 extends AbstractDrawerActivity {

    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RelativeLayout tavLayout;
    TextView tavErrorLabel;
    Spinner tavSpinner;
    TextView tavLabel;
    TextView fieldLabel;
    RelativeLayout fieldLayout;
    Spinner fieldSpinner;
    TextView fieldErrorLabel;
    EditText scoreEditText;
    EditText stationEditText;

    private RuntimeStorageManager runtimeStorageManager;
    /**
     * Passed around as an ArrayAdapter built on zones, so edits made to zones show up once
     * notifyDataSetChanged is called.
     */
    SpinnerAdapter<SerieConfigurationModel.Zone> zoneAdapter;
    /**
     * The trailing "other" entry; it has id -1 like the hint, so onClickNext tells the two apart
     * by reference, not by id.
     */
    SerieConfigurationModel.Zone zoneAdd;

    /**
     * Placeholder shown as the first entry of the zone spinner
     */
    SerieConfigurationModel.Zone zoneHint;
    SpinnerInfoAdapter fieldAdapter;
    /**
     * First entry of the field list with id -1, so a selected hint yields neither a field id nor a
     * field number.
     */
    SerieConfigurationModel.Info fieldHint;
    /**
     * Once setupZoneSpinner has run, this starts with zoneHint and ends with zoneAdd, with the
     * real zones between them.
     */
    List<SerieConfigurationModel.Zone> zones = new ArrayList<>();
    /**
     * Filled by updateFieldSpinner with fieldHint followed by the chosen zone's fields; left as it
     * was when the zone has none.
     */
    List<SerieConfigurationModel.Info> fields = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_step1);
        findViewsByIds();
        setViewsListeners();
        // Must be set before setupSpinners, which reads the series configuration through this
        // manager.
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        toolbarTitle.setText(getString(R.string.diagnostic_step_1));
        setupSpinners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the settings area each time the screen comes back to the front.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    void onClickNext() {
        // Shakes the invalid inputs first; the same checks then decide whether to continue.
        shakeInvalidField();
        if (isRequiredFieldsValid()) {
            SerieConfigurationModel.Zone zone = (SerieConfigurationModel.Zone) tavSpinner.getSelectedItem();
            // The field counts only when the selected zone has fields, so a leftover selection in
            // a hidden field spinner is ignored.
            SerieConfigurationModel.Info field = isFieldValid() ? (SerieConfigurationModel.Info) fieldSpinner.getSelectedItem() : null;

            // Id -1 marks the hint, the "other" entry and any typed zone, so all three reach the
            // Issue with a null id. Only a typed zone keeps its name.
            Issue issue = generateIssue(
                    zone != null && zone.getId() != -1 ? zone.getId() : null,
                    field != null && field.getId() != null && field.getId() != -1 ? field.getId() : null,
                    field != null && field.getId() != null && field.getId() != -1 ? Integer.valueOf(field.getName()) : null,
                    zone != null && zone != zoneHint && zone != zoneAdd ? zone.getName() : null,
                    !scoreEditText.getText().toString().isEmpty() ? Integer.parseInt(scoreEditText.getText().toString()) : null,
                    !stationEditText.getText().toString().isEmpty() ? Integer.parseInt(stationEditText.getText().toString()) : null
            );

            // Example: a field with id 5 and name "3", score "12" and an empty station give field
            // id 5, field number 3, score 12 and a null platform; a non-numeric name or entry
            // makes valueOf or parseInt throw NumberFormatException before this line.
            startDiagnosticActivityStep2(issue);
        }
    }

    private void findViewsByIds() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        tavSpinner = findViewById(R.id.tavSpinner);
        tavLayout = findViewById(R.id.tavLayout);
        tavErrorLabel = findViewById(R.id.tavErrorLabel);
        tavLabel = findViewById(R.id.tavLabel);
        fieldSpinner = findViewById(R.id.fieldSpinner);
        fieldLabel = findViewById(R.id.fieldLabel);
        fieldLayout = findViewById(R.id.fieldLayout);
        fieldErrorLabel = findViewById(R.id.fieldErrorLabel);
        scoreEditText = findViewById(R.id.scoreEditText);
        stationEditText = findViewById(R.id.stationEditText);
    }

    private void setViewsListeners() {
        // Tapping the floating action button runs the validation in onClickNext.
        findViewById(R.id.fab).setOnClickListener(v -> onClickNext());
    }

    private void setupSpinners() {
        setupZoneSpinner();
        setupFieldSpinner();
    }

    private void setupZoneSpinner() {
        // Both placeholders share id -1, the same id given to typed zones, so ids alone cannot
        // separate them.
        zoneAdd = new SerieConfigurationModel.Zone(getString(R.string.other_hint), -1L);
        zoneHint = new SerieConfigurationModel.Zone(getString(R.string.select_tav), -1L);

        zoneAdapter = new SpinnerAdapter<SerieConfigurationModel.Zone>(
                DiagnosticActivityStep1.this,
                R.layout.spinner_item,
                zones
        );

        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        zoneAdapter.setFooterEnabled(true);

        // Hint first, then the zones that have at least one field, then "other" last; clearing
        // first makes the build repeatable.
        zones.clear();
        zones.add(zoneHint);
        zones.addAll(filterZone(runtimeStorageManager.getSerieConfiguration().getZones()));
        zones.add(zoneAdd);

        tavSpinner.setAdapter(zoneAdapter);
        zoneAdapter.notifyDataSetChanged();

        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);
                GenericUtils.updateSpinnerLabel(tavLabel, position, true);

                // Every selection, including the hint and "other", refreshes the field spinner for
                // the chosen entry.
                updateFieldSpinner((SerieConfigurationModel.Zone) tavSpinner.getSelectedItem());

                // Example: hint, two zones and "other" give size 4, so picking position 3 opens
                // the dialog; the check against 0 keeps a one-entry list from treating its only
                // item as "other".
                int lastPosition = zones.size() - 1;
                if (lastPosition != 0 && position == lastPosition) {
                    createCustomDialog(
                            tavSpinner,
                            zoneAdapter,
                            getString(R.string.tav),
                            position,
                            zones,
                            runtimeStorageManager.getSerieConfiguration().getZones()
                    );
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Same check as in onItemSelected, but using the spinner's current position since
                // none is passed in.
                int lastPosition = zones.size() - 1;
                if (lastPosition != 0
                        && adapterView.getSelectedItemPosition() == lastPosition) {
                    createCustomDialog(
                            tavSpinner,
                            zoneAdapter,
                            getString(R.string.tav),
                            adapterView.getSelectedItemPosition(),
                            zones,
                            runtimeStorageManager.getSerieConfiguration().getZones()
                    );
                }

                GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);
                GenericUtils.updateSpinnerLabel(tavLabel, adapterView.getSelectedItemPosition(), true);
            }
        });

    }

    private void setupFieldSpinner() {
        fieldHint = new SerieConfigurationModel.Info(getString(R.string.select_field), -1L);

        fieldAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, fields, SpinnerInfoAdapter.InfoType.OTHER, true);
        fieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(fieldAdapter);

        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                GenericUtils.updateSpinnerLabel(fieldLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void updateFieldSpinner(SerieConfigurationModel.Zone chosenZone) {

        // A zone with fields rebuilds the list as the hint plus those fields; otherwise the list
        // keeps its old entries and only the layout is faded out.
        if (chosenZone != null
                && chosenZone.getUserShootingZone() != null
                && chosenZone.getUserShootingZone().getShootingZoneField().size() != 0) {
            fields.clear();
            fields.add(fieldHint);
            fields.addAll(chosenZone.getUserShootingZone().getShootingZoneField());
            fieldAdapter.notifyDataSetChanged();

            // Fades only when the visibility actually changes, so picking one zone with fields
            // after another does not replay the animation.
            if (fieldLayout.getVisibility() == View.GONE) {

                AnimationUtils.fadeView(fieldLayout, true);
            }
        } else {
            if (fieldLayout.getVisibility() == View.VISIBLE) {
               AnimationUtils.fadeView(fieldLayout, false);
            }
        }

    }

    /**
     * platform receives the station number typed in stationEditText; null arguments reach the
     * Issue as they are.
     */
    private Issue generateIssue(Long zone, Long field, Integer fieldNumber, String zoneName, Integer score, Integer platform) {
        Issue issue = new Issue();
        issue.setField_id(field);
        issue.setZoneId(zone);
        issue.setFieldNumber(fieldNumber);
        issue.setZoneName(zoneName);
        issue.setPlatform(platform);
        issue.setScore(score);
        return issue;
    }

    private void shakeInvalidField() {
        // Shakes each invalid spinner; the field spinner counts only when the chosen zone has
        // fields.
        if (GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel)) {
            AnimationUtils.shakeView(tavLayout);
        }
        if (isFieldValid()) {
            if (GenericUtils.isEmptySpinner(fieldSpinner, fieldErrorLabel)) {
                AnimationUtils.shakeView(fieldLayout);
            }
        }
    }

    /**
     * Check if the selected tav has fields to choose from
     *
     * @return true if the selected tav has fields, false otherwise
     */
    private boolean isFieldValid() {
        SerieConfigurationModel.Zone zone = (SerieConfigurationModel.Zone) tavSpinner.getSelectedItem();
        return zone != null
                && zone.getUserShootingZone() != null
                && zone.getUserShootingZone().getShootingZoneField().size() != 0;

    }

    private void startDiagnosticActivityStep2(Issue issue) {
        Intent intent = new Intent(this, DiagnosticActivityStep2.class);
        intent.putExtra(DiagnosticActivity.EXTRA_ISSUE_KEY, issue);
        startActivity(intent);
    }

    private boolean isRequiredFieldsValid() {
        // With fields available both spinners must be filled; otherwise only the zone spinner is
        // checked.
        if (isFieldValid()) {
            return !GenericUtils.isEmptySpinner(fieldSpinner, fieldErrorLabel) && !GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);
        }
        return !GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);
    }

    /**
     * Asks for a zone name typed by hand, with hint as the input's label. The dialog cannot be
     * cancelled by back or an outside tap, so the user must confirm a name or go back to the hint.
     */
    private void createCustomDialog(
            Spinner spinner,
            final ArrayAdapter adapter,
            final String hint,
            int position,
            final List<SerieConfigurationModel.Zone> zones,
            final List<SerieConfigurationModel.Zone> tempZones) {

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        final EditText editText = view.findViewById(R.id.textEditText);

        final TextInputLayout textLayout = view.findViewById(R.id.textLayout);
        textLayout.setHint(hint);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the required-field error as soon as the user types.
                textLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        final AlertDialog alertDialog = MessageUtils.createCustomDialog(this, view, "OK", "");

        alertDialog.setCancelable(false);
        // The buttons exist only after show(), so listeners are attached here; replacing a
        // button's listener also stops the dialog closing on its own, which lets an empty entry
        // keep it open with an error.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns the spinner to the hint at position 0.
                spinner.setSelection(0);
                alertDialog.dismiss();
            }
        });

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().equals("")) {
                    textLayout.setError(getString(R.string.required_field));

                } else {
                    // The typed zone gets id -1, so onClickNext sends its name instead of an id.
                    SerieConfigurationModel.Zone zone = new SerieConfigurationModel.Zone(
                            editText.getText().toString(),
                            -1L
                    );

                    updateSpinner(spinner, adapter, zone, zones, tempZones);
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds zones as hint, the typed zone, tempZones as given, then "other"; tempZones is the
     * configuration list without the filterZone step, and any earlier typed zone is dropped.
     */
    private void updateSpinner(Spinner spinner,
                               ArrayAdapter adapter,
                               SerieConfigurationModel.Zone zone,
                               List<SerieConfigurationModel.Zone> zones,
                               List<SerieConfigurationModel.Zone> tempZones) {

        zones.clear();
        zones.add(zoneHint);
        zones.add(zone);
        zones.addAll(tempZones);
        zones.add(zoneAdd);

        // Position 1 is the typed zone; the selection change fires the zone listener, which
        // refreshes the field spinner for it.
        spinner.setSelection(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list of the zones that have at least one field; a null input gives an empty
     * list and the input is left unchanged.
     */
    private List<SerieConfigurationModel.Zone> filterZone(List<SerieConfigurationModel.Zone> z) {
        List<SerieConfigurationModel.Zone> zones = new LinkedList<>();
        if (z != null) {
            for (SerieConfigurationModel.Zone zone: z) {
                if ((zone.getUserShootingZone() != null) && (zone.getUserShootingZone().getShootingZoneField() != null) && (zone.getUserShootingZone().getShootingZoneField().size() != 0)) {
                    zones.add(zone);
                }
            }
        }
        return zones;
    }


}
