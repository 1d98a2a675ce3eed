/*
 * Runs the first screen of a series-creation wizard, where the user picks a date and hour,
 * weather, a shooting zone with an optional field, a specialty, either a scheme and starting
 * platform or a skeet mode, and a competition. onCreate binds the views and wires the listeners.
 * It then fills every spinner from the configuration held by RuntimeStorageManager, with a hint
 * item at position 0, and restores the last zone, specialty and competition saved in Session.
 * Choosing a zone rebuilds the field list, choosing a specialty swaps the trap and skeet sections,
 * and choosing the zone list's trailing entry opens TavListActivity. On resume, the configuration
 * is fetched again through SeriesRepo when the storage flags new zone data. The forward button
 * validates the required choices, builds a HandMadeSeries from the selections and the shared
 * Calendar, saves the chosen names as preferences and starts CreateSeriesActivityStep2.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesCreation;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.HandMadeSeries;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.activity.TavListActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerInfoAdapter;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerWeatherAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * Keeps every view and every spinner's backing data in fields, because the listeners,
 * validateRequiredFields and generateHandMadeSerie all read the same selections long after setup
 * has finished.
 */
public class CreateSeriesActivityStep1 extends AbstractDrawerActivity {
    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    ScrollView scrollView;
    LinearLayout parentContainer;
    ImageView helpButton;
    TextInputLayout dateInputLayout;
    EditText dateEditText;
    EditText hourEditText;
    RelativeLayout tavLayout;
    TextView tavLabel;
    Spinner tavSpinner;
    TextView tavErrorLabel;
    TextView meteoLabel;
    Spinner weatherSpinner;
    RelativeLayout fieldLayout;
    TextView fieldLabel;
    Spinner fieldSpinner;
    RelativeLayout specialtyLayout;
    TextView specialtyLabel;
    Spinner specialtySpinner;
    TextView specialtyErrorLabel;

    /**
     * Scheme and starting-platform controls, grouped in trapSchemaLayout so that the whole group
     * can be faded in or out as one unit when the specialty changes.
     */
    LinearLayout trapSchemaLayout;
    RelativeLayout schemaLayout;
    TextView schemaLabel;
    Spinner schemaSpinner;
    TextView schemaErrorLabel;
    RelativeLayout platformLayout;
    TextView platformLabel;
    Spinner platformSpinner;
    TextView platformErrorLabel;

    RelativeLayout modeLayout;
    TextView modeLabel;
    Spinner modeSpinner;
    TextView modeErrorLabel;

    /**
     * Skeet mode controls; validation and the mode-id lookup use these instead of scheme and
     * platform when the selected specialty is SKEET.
     */
    RelativeLayout modeSkeetLayout;
    TextView modeSkeetLabel;
    Spinner modeSkeetSpinner;
    TextView modeSkeetErrorLabel;

    // adapters
    SpinnerWeatherAdapter spinnerWeatherAdapter;
    /**
     * Platform items come from a string array resource rather than from the configuration, and the
     * selected position itself becomes the starting platform number.
     */
    SpinnerAdapter<String> platformAdapter;
    SpinnerAdapter<SerieConfigurationModel.ModeCode> spinnerSkeetModesAdapter;
    SpinnerAdapter<SerieConfigurationModel.Zone> zoneAdapter;
    SpinnerInfoAdapter fieldAdapter;
    SpinnerInfoAdapter specialtiesAdapter;
    SpinnerInfoAdapter schemesAdapter;
    SpinnerInfoAdapter competitionsAdapter;

    // lists
    List<SerieConfigurationModel.WeatherCode> weatherCodes = new ArrayList<>();
    /**
     * Backing lists for the spinners. Each is refilled with its hint at index 0 before the
     * configured items, and zones also gets zoneAdd as its last item.
     */
    List<SerieConfigurationModel.Zone> zones = new ArrayList<>();
    List<SerieConfigurationModel.Info> fields = new ArrayList<>();
    List<SerieConfigurationModel.Info> specialties = new ArrayList<>();
    List<SerieConfigurationModel.Info> schemes = new ArrayList<>();
    List<SerieConfigurationModel.Info> competitions = new ArrayList<>();
    List<SerieConfigurationModel.ModeCode> skeetModes = new ArrayList<>();

    /**
     * Placeholder items. Each hint sits at position 0 of its spinner with id -1, weather code -1
     * or mode code "000", so position 0 means nothing chosen. zoneAdd is the trailing zone entry
     * that opens the zone list instead of being kept as a choice.
     */
    SerieConfigurationModel.ModeCode skeetModesHint;
    SerieConfigurationModel.WeatherCode weatherHint;
    SerieConfigurationModel.Zone zoneAdd;
    SerieConfigurationModel.Zone zoneHint;
    SerieConfigurationModel.Info fieldHint;
    SerieConfigurationModel.Info specialtyHint;
    SerieConfigurationModel.Info schemaHint;
    SerieConfigurationModel.Info competitionsHint;

    /**
     * Preference store, read to preselect the last zone, specialty and competition and written
     * with their names when moving on to the next step.
     */
    private Session session;
    /**
     * Source of the cached series configuration, the mode lookups and the new-zone-data flag; it
     * is fetched once in onCreate, before any spinner setup reads it.
     */
    private RuntimeStorageManager runtimeStorageManager;

    //data
    private Calendar date;

    /**
     * Order matters here: views must be bound before listeners are set, and session and
     * runtimeStorageManager must be assigned before setupViews, which reads both the configuration
     * and the saved preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_serie_step_1);
        findViewsByIds();
        setViewsListeners();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SERIE_CREATION);
        session = Session.getInstance(this);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        toolbarTitle.setText(getString(R.string.create_session_1));
        initializeDate();
        setupViews();
    }

    /**
     * Also runs when the user comes back from TavListActivity, which is the point where a zone
     * added there needs to reach the zone spinner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
        // The flag is cleared only after a successful, non-null fetch, so a failed or empty
        // request is tried again on the next resume.
        if (runtimeStorageManager.isNewZoneDataAvailable())
            getSeriesConfigurations();
    }

    /**
     * Wires the help icon, the forward FAB and a text watcher on the date field. The watcher
     * clears the date error on every text change, for example right after a pick in the date
     * dialog rewrites the text.
     */
    private void setViewsListeners() {
        findViewById(R.id.helpButton).setOnClickListener(v -> onClickHelp());
        findViewById(R.id.fab).setOnClickListener(v -> onClickGoNext());
        // A local lookup of the same view id that findViewsByIds stores in the dateEditText field.
        EditText dateEditText = (EditText) findViewById(R.id.dateEditText);
        dateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onDateChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Shows a dismissible tooltip below the help icon with this step's hint text, using white text
     * on the primary colour.
     */
    void onClickHelp() {
        new Tooltip.Builder(helpButton)
                .setText(getString(R.string.serie_creation_step_1_hint))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10.0F)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    /**
     * Stops before anything is saved or started if any required field fails. Past that point the
     * casts below take the zone, specialty and competition items as the configuration types put
     * into those spinners.
     */
    void onClickGoNext() {
        if (!validateRequiredFields()) {
            return;
        }
        HandMadeSeries handMadeSeries = generateHandMadeSerie();
        // Saves names, not ids, for zone, specialty and competition; setSpinnerDefaultSelection
        // later turns these names back into positions.
        updatePreference(((SerieConfigurationModel.Zone) tavSpinner.getSelectedItem()).getName(), ((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName(), ((SerieConfigurationModel.Info) modeSpinner.getSelectedItem()).getName());
        goToWizardNextStep(handMadeSeries);
    }

    /**
     * Only clears the error message; the chosen date itself lives in the date Calendar, not in the
     * field's text.
     */
    void onDateChanged() {
        dateInputLayout.setError(null);
    }

    /**
     * Binds every view field once; setup, the listeners and validation all use these references,
     * so this must run first in onCreate.
     */
    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        parentContainer = (LinearLayout) findViewById(R.id.parentContainer);
        helpButton = (ImageView) findViewById(R.id.helpButton);
        // The TextInputLayout around the date field is the view that carries the error message and
        // the shake during validation.
        dateInputLayout = (TextInputLayout) findViewById(R.id.dateInputEditText);
        dateEditText = (EditText) findViewById(R.id.dateEditText);
        hourEditText = (EditText) findViewById(R.id.hourEditText);
        meteoLabel = (TextView) findViewById(R.id.meteoLabel);
        weatherSpinner = (Spinner) findViewById(R.id.meteoSpinner);

        tavLayout = (RelativeLayout) findViewById(R.id.tavLayout);
        tavLabel = (TextView) findViewById(R.id.tavLabel);
        tavSpinner = (Spinner) findViewById(R.id.tavSpinner);
        tavErrorLabel = (TextView) findViewById(R.id.tavErrorLabel);

        fieldLayout = (RelativeLayout) findViewById(R.id.fieldLayout);
        fieldLabel = (TextView) findViewById(R.id.fieldLabel);
        fieldSpinner = (Spinner) findViewById(R.id.fieldSpinner);
        specialtyLayout = (RelativeLayout) findViewById(R.id.specialtyLayout);
        specialtyLabel = (TextView) findViewById(R.id.specialtyLabel);
        specialtySpinner = (Spinner) findViewById(R.id.specialtySpinner);
        specialtyErrorLabel = (TextView) findViewById(R.id.specialtyErrorLabel);

        trapSchemaLayout = (LinearLayout) findViewById(R.id.trapSchemaLayout);
        schemaLayout = (RelativeLayout) findViewById(R.id.schemaLayout);
        schemaLabel = (TextView) findViewById(R.id.schemaLabel);
        schemaSpinner = (Spinner) findViewById(R.id.schemaSpinner);
        schemaErrorLabel = (TextView) findViewById(R.id.schemaErrorLabel);
        platformLayout = (RelativeLayout) findViewById(R.id.platformLayout);
        platformLabel = (TextView) findViewById(R.id.platformLabel);
        platformSpinner = (Spinner) findViewById(R.id.platformSpinner);
        platformErrorLabel = (TextView) findViewById(R.id.platformErrorLabel);

        modeLayout = (RelativeLayout) findViewById(R.id.modeLayout);
        modeLabel = (TextView) findViewById(R.id.modeLabel);
        modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        modeErrorLabel = (TextView) findViewById(R.id.modeErrorLabel);

        modeSkeetLayout = (RelativeLayout) findViewById(R.id.modeSkeetLayout);
        modeSkeetLabel = (TextView) findViewById(R.id.modeSkeetLabel);
        modeSkeetSpinner = (Spinner) findViewById(R.id.modeSkeetSpinner);
        modeSkeetErrorLabel = (TextView) findViewById(R.id.modeSkeetErrorLabel);
    }

    /**
     * Starts at the current instant in the device's default time zone. The date and hour pickers
     * both edit this one Calendar, and generateHandMadeSerie reads its time.
     */
    private void initializeDate() {
        date = new GregorianCalendar(TimeZone.getDefault());
    }

    /**
     * Default selection has to follow setupSpinners, because it sets positions on spinners that
     * need their adapters and lists already in place.
     */
    private void setupViews() {
        setupDatePicker();
        setupHourPicker();
        setupSpinners();
        setSpinnerDefaultSelection();
    }

    /**
     * Rebuilds zones as hint, then configured zones, then the add entry. It is called from the
     * SeriesRepo callback, and runOnUiThread keeps the list change and the notify on the UI thread
     * whatever thread that callback uses. The spinner's current position is not reset.
     */
    private void refreshZones() {
        runOnUiThread(() -> {
            if (zoneAdapter != null && zones != null) {
                zones.clear();
                zones.add(zoneHint);
                if (runtimeStorageManager.getSerieConfiguration().getZones() != null) {
                    zones.addAll(runtimeStorageManager.getSerieConfiguration().getZones());
                }
                zones.add(zoneAdd);
                zoneAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each setup method creates its hint, fills its list from the configuration and attaches its
     * selection listener. All adapters must exist before setSpinnerDefaultSelection runs.
     */
    private void setupSpinners() {
        setupCompetitionSpinner();
        setupSkeetModeSpinner();
        setupSpecialtySpinner();
        setupZoneSpinner();
        setupWeatherSpinner();
        setupFieldSpinner();
        setupPlatformSpinner();
        setupSchemesSpinner();
    }

    private void setupPlatformSpinner() {
        // No hint item is added to the platform list here, and the adapter's footer is turned off.
        String[] items = getResources().getStringArray(R.array.platform_array);
        platformAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, items);
        platformAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        platformSpinner.setAdapter(platformAdapter);
        platformAdapter.setFooterEnabled(false);
        platformSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Passes the spinner and its error label to isEmptySpinner; the boolean result is
                // ignored here and is only acted on in validateRequiredFields.
                GenericUtils.isEmptySpinner(platformSpinner, platformErrorLabel);
                // The label helper receives the new position; every spinner listener in this class
                // calls it the same way.
                GenericUtils.updateSpinnerLabel(platformLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The field list starts empty and is filled only by updateFieldSpinner when a zone with fields
     * is chosen; fieldLayout is faded in or out there too.
     */
    private void setupFieldSpinner() {
        // The id of -1 marks the hint as not being a real field.
        fieldHint = new SerieConfigurationModel.Info(getString(R.string.select_field), (long) -1);
        fieldAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, fields, SpinnerInfoAdapter.InfoType.OTHER, true);
        fieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(fieldAdapter);
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(fieldLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Schemes are read from the configuration only at setup; refreshZones does not reload them.
     */
    private void setupSchemesSpinner() {
        schemaHint = new SerieConfigurationModel.Info(getString(R.string.select_schema), (long) -1);
        schemesAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, schemes, SpinnerInfoAdapter.InfoType.SCHEMES, true);
        schemesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        schemes.clear();
        schemes.add(schemaHint);
        if (runtimeStorageManager.getSerieConfiguration().getSchemes() != null) {
            schemes.addAll(runtimeStorageManager.getSerieConfiguration().getSchemes());
        }
        schemaSpinner.setAdapter(schemesAdapter);
        schemesAdapter.notifyDataSetChanged();

        schemaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.isEmptySpinner(schemaSpinner, schemaErrorLabel);
                GenericUtils.updateSpinnerLabel(schemaLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupWeatherSpinner() {
        // Weather is optional: validation never checks it, and generateHandMadeSerie treats
        // position 0 as no weather code.
        weatherHint = new SerieConfigurationModel.WeatherCode(getString(R.string.select_meteo), -1);
        spinnerWeatherAdapter = new SpinnerWeatherAdapter(this, R.layout.spinner_item, weatherCodes);
        spinnerWeatherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        weatherCodes.clear();
        weatherCodes.add(weatherHint);
        if (runtimeStorageManager.getSerieConfiguration().getWeather_codes() != null) {
            weatherCodes.addAll(runtimeStorageManager.getSerieConfiguration().getWeather_codes());
        }
        weatherSpinner.setAdapter(spinnerWeatherAdapter);
        spinnerWeatherAdapter.notifyDataSetChanged();

        weatherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(meteoLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The zone list has two placeholders, the hint at the front and the add entry at the end, both
     * built with id -1.
     */
    private void setupZoneSpinner() {
        zoneAdd = new SerieConfigurationModel.Zone(getString(R.string.add_tav), (long) -1);
        zoneHint = new SerieConfigurationModel.Zone(getString(R.string.select_tav), (long) -1);
        zoneAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, zones);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The footer flag is turned on only for this adapter, which matches the trailing add entry
        // kept in zones.
        zoneAdapter.setFooterEnabled(true);

        zones.clear();
        zones.add(zoneHint);
        if (runtimeStorageManager.getSerieConfiguration().getZones() != null) {
            zones.addAll(runtimeStorageManager.getSerieConfiguration().getZones());
        }
        zones.add(zoneAdd);
        tavSpinner.setAdapter(zoneAdapter);
        zoneAdapter.notifyDataSetChanged();

        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add entry. For example, with three configured zones the
                // list holds five items: positions 1 to 3 are zones and position 4 goes back to
                // the hint and opens TavListActivity.
                if (position == zones.size() - 1) {
                    // Resetting to the hint first means the add entry is not left showing as the
                    // chosen zone when the user returns.
                    tavSpinner.setSelection(0);
                    openTavActivity();
                } else {
                    GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);
                    GenericUtils.updateSpinnerLabel(tavLabel, position, true);
                    // Every other selection, including the hint, rebuilds the field spinner from
                    // the chosen zone's shooting-zone fields.
                    updateFieldSpinner((SerieConfigurationModel.Zone) tavSpinner.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Compares names only: a configured specialty is offered only if its name matches TRAP,
     * UNIVERSAL_TRAP or SKEET, and any other specialty is dropped from the spinner.
     */
    private boolean isValidSpecialty(SerieConfigurationModel.Info info) {
        return (info.getName().equals(SpecialtyType.TRAP.getName()) || info.getName().equals(SpecialtyType.UNIVERSAL_TRAP.getName()) || info.getName().equals(SpecialtyType.SKEET.getName()));
    }

    private void setupSpecialtySpinner() {
        specialtyHint = new SerieConfigurationModel.Info(getString(R.string.select_specialty), (long) -1);
        specialtiesAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, specialties, SpinnerInfoAdapter.InfoType.SPECIALTIES, true);
        specialtiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        specialties.clear();
        specialties.add(specialtyHint);
        if (runtimeStorageManager.getSerieConfiguration().getSpecialties() != null) {
            for (SerieConfigurationModel.Info info : runtimeStorageManager.getSerieConfiguration().getSpecialties()) {
                if (isValidSpecialty(info)) {
                    specialties.add(info);
                }
            }
        }
        specialtySpinner.setAdapter(specialtiesAdapter);
        specialtiesAdapter.notifyDataSetChanged();

        specialtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Swaps the specialty-specific sections on each selection, including the hint at
                // position 0.
                updateSchemaPlatformSpinner(SpecialtyType.fromString(((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName()));
                GenericUtils.isEmptySpinner(specialtySpinner, specialtyErrorLabel);
                GenericUtils.updateSpinnerLabel(specialtyLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private boolean isSelectedSpecialtySkeet(SpecialtyType specialty) {
        return specialty == SpecialtyType.SKEET;
    }

    /**
     * Decides which specialty section is shown: trapSchemaLayout for TRAP and UNIVERSAL_TRAP,
     * modeSkeetLayout for SKEET, and neither for any other value such as the hint.
     */
    private void updateSchemaPlatformSpinner(SpecialtyType specialty) {
        trapSchemaLayout.setVisibility(View.VISIBLE);
        // The visibility decision runs in a runnable posted to a Handler on the current thread,
        // after this method has first made the trap layout visible.
        new Handler().postAtTime(() -> {
            // Because the layout is set GONE here, the trap section is faded in for TRAP and
            // UNIVERSAL_TRAP and otherwise stays gone.
            trapSchemaLayout.setVisibility(View.GONE);
            boolean toBeDisplayed = (specialty == SpecialtyType.TRAP || specialty == SpecialtyType.UNIVERSAL_TRAP);
            boolean modeSkeetIsVisible = (specialty == SpecialtyType.SKEET);
            Boolean endFade = toBeDisplayed;

            if (trapSchemaLayout.getVisibility() == View.GONE && toBeDisplayed) {
                AnimationUtils.fadeView(trapSchemaLayout, endFade);
            } else if (trapSchemaLayout.getVisibility() == View.VISIBLE && !toBeDisplayed) {
                AnimationUtils.fadeView(trapSchemaLayout, endFade);
            }
            endFade = modeSkeetIsVisible;

            // The skeet section fades only when its state changes: in when it is gone and SKEET is
            // chosen, out when it is visible and another specialty is chosen.
            if (modeSkeetLayout.getVisibility() == View.GONE && modeSkeetIsVisible) {
                AnimationUtils.fadeView(modeSkeetLayout, endFade);
            } else if (modeSkeetLayout.getVisibility() == View.VISIBLE && !modeSkeetIsVisible) {
                AnimationUtils.fadeView(modeSkeetLayout, endFade);
            }
        }, 1000);
    }

    /**
     * Shows the field spinner only for a zone with a user shooting zone that has at least one
     * field. Otherwise it fades the spinner out but leaves the old list in place, which
     * generateHandMadeSerie then ignores by repeating this same check.
     */
    private void updateFieldSpinner(SerieConfigurationModel.Zone selectedTav) {
        if (selectedTav != null && selectedTav.getUserShootingZone() != null && selectedTav.getUserShootingZone().getShootingZoneField().size() != 0) {
            fields.clear();
            fields.add(fieldHint);
            fields.addAll(selectedTav.getUserShootingZone().getShootingZoneField());
            fieldAdapter.notifyDataSetChanged();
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
     * Opens the zone list. onResume fetches the configuration again when the storage reports new
     * zone data.
     */
    private void openTavActivity() {
        Intent tavListIntent = new Intent(this, TavListActivity.class);
        startActivity(tavListIntent);
    }

    /**
     * Restores the last saved choices by name. Each stored index gets +1 because position 0 of
     * each spinner is the hint; for example, a saved index of 2 selects position 3. An empty
     * preference or a null index leaves the hint selected, and any exception is printed and skips
     * the remaining selections.
     */
    private void setSpinnerDefaultSelection() {
        try {
            if (GenericUtils.stringIsNotEmpty(session.getPrefCompetition())) {
                Integer competitionSelectedIndex = runtimeStorageManager.getCompetitionIndexByName(session.getPrefCompetition());
                if (competitionSelectedIndex != null) {
                    // Competitions are shown in modeSpinner, so the competition preference sets
                    // that spinner.
                    modeSpinner.setSelection(competitionSelectedIndex + 1);
                }
            }
            if (GenericUtils.stringIsNotEmpty(session.getPrefTav())) {
                Integer tavSelectedIndex = runtimeStorageManager.getTavIndexByName(session.getPrefTav());
                if (tavSelectedIndex != null) {
                    tavSpinner.setSelection(tavSelectedIndex + 1);
                }
            }
            if (GenericUtils.stringIsNotEmpty(session.getPrefSpecialty())) {
                Integer specialtySelectedIndex = runtimeStorageManager.getSpecialtyIndexByName(session.getPrefSpecialty());
                if (specialtySelectedIndex != null) {
                    specialtySpinner.setSelection(specialtySelectedIndex + 1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * modeSpinner holds the competitions list, and its hint uses the select_mode string.
     */
    private void setupCompetitionSpinner() {
        competitionsHint = new SerieConfigurationModel.Info(getString(R.string.select_mode), (long) -1);
        competitionsAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, competitions, SpinnerInfoAdapter.InfoType.COMPETITIONS, true);
        competitionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        competitions.clear();
        competitions.add(competitionsHint);
        if (runtimeStorageManager.getSerieConfiguration().getCompetitions() != null) {
            competitions.addAll(runtimeStorageManager.getSerieConfiguration().getCompetitions());
        }
        modeSpinner.setAdapter(competitionsAdapter);
        competitionsAdapter.notifyDataSetChanged();

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(modeLabel, position, true);
                GenericUtils.isEmptySpinner(modeSpinner, modeErrorLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds skeet modes from two lookups: the mode ids listed for SKEET, then each id's mode
     * code. Ids with no mode or no code are skipped. The label comes from getModeMessageFromCode,
     * and the code is kept for the mode-id lookup in generateHandMadeSerie.
     */
    private void setupSkeetModeSpinner() {
        // The hint carries the code "000" instead of a configured mode code.
        skeetModesHint = new SerieConfigurationModel.ModeCode(getString(R.string.sk_mode_hint), "000");
        spinnerSkeetModesAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, skeetModes);
        spinnerSkeetModesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        skeetModes.clear();
        skeetModes.add(skeetModesHint);
        List<Integer> skeetModesCodeList = null;
        if (runtimeStorageManager.getModesForSpecialty() != null && runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET) != null) {
            skeetModesCodeList = runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET);
        }
        if (skeetModesCodeList != null) {
            for (Integer id : skeetModesCodeList) {
                if (runtimeStorageManager.getModesForModeId() != null && runtimeStorageManager.getModesForModeId().get(id) != null && runtimeStorageManager.getModesForModeId().get(id).getModeCode() != null) {
                    String modeCode = runtimeStorageManager.getModesForModeId().get(id).getModeCode();
                    skeetModes.add(new SerieConfigurationModel.ModeCode(GenericUtils.getModeMessageFromCode(getApplicationContext(), modeCode), modeCode));
                }
            }
        }
        modeSkeetSpinner.setAdapter(spinnerSkeetModesAdapter);
        spinnerSkeetModesAdapter.setFooterEnabled(false);
        modeSkeetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(modeSkeetLabel, position, true);
                GenericUtils.isEmptySpinner(modeSkeetSpinner, modeSkeetErrorLabel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * calendar is the same object as date, so the dialog opens on the currently stored day. The
     * maximum date is the moment the dialog is built, so later days cannot be picked.
     */
    private void setupDatePicker() {
        final Calendar calendar = date;
        dateEditText.setText(GenericUtils.getStandardDateFormat(calendar.getTime()));

        dateEditText.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(this, R.style.DialogTheme,
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        // Only year, month and day change; the hour and minute already set by the
                        // time picker are kept.
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, monthOfYear);
                        date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateEditText.setText(GenericUtils.getStandardDateFormat(date.getTime()));

                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dialog.show();
        });
    }

    /**
     * The time is picked in 24-hour mode and, like the date, is written into the shared date
     * Calendar, which keeps the chosen day.
     */
    private void setupHourPicker() {
        final Calendar calendar = date;
        hourEditText.setText(GenericUtils.getHourFormat(calendar.getTime()));
        hourEditText.setOnClickListener(v -> {
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(this, R.style.DialogTheme,
                    (timePicker, selectedHour, selectedMinute) -> {
                        date.set(Calendar.HOUR_OF_DAY, selectedHour);
                        date.set(Calendar.MINUTE, selectedMinute);
                        hourEditText.setText(GenericUtils.getHourFormat(date.getTime()));

                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            mTimePicker.show();
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Scrolls only when flagToView is true, which validateRequiredFields keeps true only until the
     * first failing field.
     */
    private void scrollToView(View view, boolean flagToView) {
        if (flagToView) {
            scrollView.smoothScrollTo(0, view.getTop());
        }
    }

    /**
     * Runs every check even after a failure, so every failing field shows its error and shakes,
     * while only the first one is scrolled to. For example, with zone and competition both empty,
     * the view scrolls to the zone spinner, both layouts shake and the result is false.
     */
    private boolean validateRequiredFields() {
        boolean flagToView;
        flagToView = true;

        if (dateEditText.getText().toString().equals("")) {
            dateInputLayout.setError(getString(R.string.required_field));
            scrollToView(dateInputLayout, flagToView);
            AnimationUtils.shakeView(dateInputLayout);
            flagToView = false;
        }

        if (GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel)) {
            scrollToView(tavSpinner, flagToView);
            AnimationUtils.shakeView(tavLayout);
            flagToView = false;
        }

        if (GenericUtils.isEmptySpinner(specialtySpinner, specialtyErrorLabel)) {
            scrollToView(specialtySpinner, flagToView);
            AnimationUtils.shakeView(specialtyLayout);
            flagToView = false;
        }

        // The specialty decides what else is required: a skeet mode for SKEET, otherwise both a
        // scheme and a platform.
        if (SpecialtyType.fromString(((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName()) == SpecialtyType.SKEET) {
            if (GenericUtils.isEmptySpinner(modeSkeetSpinner, modeSkeetErrorLabel)) {
                scrollToView(modeSkeetSpinner, flagToView);
                AnimationUtils.shakeView(modeSkeetLayout);
                flagToView = false;
            }
        } else {
            if (GenericUtils.isEmptySpinner(schemaSpinner, schemaErrorLabel)) {
                scrollToView(schemaSpinner, flagToView);
                AnimationUtils.shakeView(schemaLayout);
                flagToView = false;
            }

            if (GenericUtils.isEmptySpinner(platformSpinner, platformErrorLabel)) {
                scrollToView(platformSpinner, flagToView);
                AnimationUtils.shakeView(platformLayout);
                flagToView = false;
            }
        }

        // The competition check returns false directly; a failure in any earlier check still gives
        // false through flagToView.
        if (GenericUtils.isEmptySpinner(modeSpinner, modeErrorLabel)) {
            scrollToView(modeSpinner, flagToView);
            AnimationUtils.shakeView(modeLayout);
            return false;
        }

        return flagToView;
    }

    /**
     * Passes the series under the key EXTRA_SERIES_KEY, which the next step has to use to read it
     * back.
     */
    private void goToWizardNextStep(HandMadeSeries serie) {
        Intent intent = new Intent(CreateSeriesActivityStep1.this, CreateSeriesActivityStep2.class);
        intent.putExtra("EXTRA_SERIES_KEY", serie);
        startActivity(intent);
    }

    /**
     * The parameter specialtyId receives the specialty's name, since onClickGoNext passes names
     * for all three values.
     */
    private void updatePreference(String tavPref, String specialtyId, String competitionPref) {
        session.setTav(tavPref);
        session.setSpecialty(specialtyId);
        session.setCompetition(competitionPref);

    }

    /**
     * Reads every selection into a HandMadeSeries. It expects validateRequiredFields to have
     * passed, because it casts and dereferences the zone, specialty and competition items
     * directly.
     */
    private HandMadeSeries generateHandMadeSerie() {
        HandMadeSeries serie = new HandMadeSeries();

        Long zoneId = ((SerieConfigurationModel.Zone) tavSpinner.getSelectedItem()).getId();
        Long specialtyId = ((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getId();
        Long competitionId = ((SerieConfigurationModel.Info) modeSpinner.getSelectedItem()).getId();
        // The skeet mode code is read for every specialty but used only in the SKEET branch.
        String mode = ((SerieConfigurationModel.ModeCode) modeSkeetSpinner.getSelectedItem()).getCode();
        Long fieldId = null;
        Integer weatherCode = null;
        Long schemeId = null;
        String schemeName = null;
        String fieldName = null;
        // The starting platform stays 1 for SKEET series, because only the non-skeet branch
        // changes it.
        int platformNumber = 1;
        SpecialtyType specialtyType = SpecialtyType.fromString(((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName());
        // Position 0 is the weather hint, so selecting it leaves weatherCode null.
        if (weatherSpinner.getSelectedItem() != null && weatherSpinner.getSelectedItemPosition() != 0)
            weatherCode = ((SerieConfigurationModel.WeatherCode) weatherSpinner.getSelectedItem()).getCode();
        if (specialtyType != SpecialtyType.SKEET) {
            schemeName = ((SerieConfigurationModel.Info) schemaSpinner.getSelectedItem()).getName();
            schemeId = ((SerieConfigurationModel.Info) schemaSpinner.getSelectedItem()).getId();
            // The platform position is used as the platform number. It builds a code such as
            // TR_shooter_3 for TRAP at position 3, or UT_shooter_3 for any other non-skeet
            // specialty.
            platformNumber = platformSpinner.getSelectedItemPosition();
            String trapCode = "UT";
            if (specialtyType == SpecialtyType.TRAP) {
                trapCode = "TR";
            }
            Integer modeId = runtimeStorageManager.getModeIdFromCode(trapCode + "_shooter_" + platformNumber);
            // If no mode id exists for that platform code, the code for platform 1 is used instead
            // (for example TR_shooter_1), while platformNumber is still stored as the starting
            // platform.
            if (modeId != null) {
                serie.setModeId(modeId);
            } else {
                modeId = runtimeStorageManager.getModeIdFromCode(trapCode + "_shooter_" + 1);
                serie.setModeId(modeId);
            }
        } else {
            Integer modeId = runtimeStorageManager.getModeIdFromCode(mode);
            serie.setModeId(modeId);
        }

        SerieConfigurationModel.Zone selectedZone = (SerieConfigurationModel.Zone) tavSpinner.getSelectedItem();
        // Uses the same field condition as updateFieldSpinner, so a field list left over from an
        // earlier zone is never read; position 0 is the field hint.
        if (selectedZone != null && selectedZone.getUserShootingZone() != null && selectedZone.getUserShootingZone().getShootingZoneField().size() != 0 && fieldSpinner.getSelectedItemPosition() != 0) {
            fieldId = ((SerieConfigurationModel.Info) fieldSpinner.getSelectedItem()).getId();
            fieldName = ((SerieConfigurationModel.Info) fieldSpinner.getSelectedItem()).getName();
        }
        serie.setFieldId(fieldId);
        serie.setFieldName(fieldName);
        serie.setZoneId(zoneId);
        serie.setCompetitionId(competitionId);
        serie.setDate(date.getTime());
        serie.setWeatherCode(weatherCode);
        serie.setSchemeId(schemeId);
        serie.setSchemeName(schemeName);
        serie.setStartingPlatform(platformNumber);
        // The specialty id is stored narrowed to an int.
        serie.setSpecialtyId(specialtyId.intValue());
        return serie;
    }

    /**
     * Shows a progress dialog, which every callback hides. Only a non-null successful response
     * updates the storage, clears the new-zone flag and rebuilds the zone list.
     */
    private void getSeriesConfigurations() {
        showProgressDialog();
        SeriesRepo.getInstance(this).getSerieConfiguration(new BerettaApi.ResponseCallback<SerieConfigurationModel.Configuration>() {
            @Override
            public void onResponse(Call call, SerieConfigurationModel.Configuration configuration) {
                hideProgressDialog();
                if (configuration != null) {
                    runtimeStorageManager.updateSerieConfiguration(configuration);
                    runtimeStorageManager.setNewZoneDataAvailable(false);
                    refreshZones();
                }
            }

            @Override
            public void onAuthError(Call call) {
                hideProgressDialog();
            }

            @Override
            public void onError(Call call) {
                hideProgressDialog();
            }

            @Override
            public void onNetworkError(Call call) {
                hideProgressDialog();
            }
        });
    }
}
