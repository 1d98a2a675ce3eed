/*
 * First step of a wizard that gathers the basic data for a hand-made series and passes it on to
 * the second step. The spinners are filled from the series configuration held by
 * RuntimeStorageManager, and each list starts with a hint entry at position 0. The zone list also
 * ends with an entry that opens TavListActivity. When the floating button is tapped,
 * validateRequiredField checks the form, generateHandMadeSerie turns the selections and the shared
 * date Calendar into a HandMadeSeries, the chosen names are stored in the Session, and
 * CreateSeriesActivityStep2 is started. onResume fetches the configuration again when new zone
 * data is flagged and then rebuilds only the zone list.
 */
package eu.jalvirix.hiengage.beretta.activities;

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
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerInfoAdapter;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerWeatherAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.HandMadeSeries;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

public class CreateSeriesActivityStep1 extends AbstractDrawerActivity {

    /**
     * Lists that back the spinners. They are cleared and refilled in place and then the matching
     * adapter's notifyDataSetChanged is called; index 0 of each list is always its hint item.
     */
    List<SerieConfigurationModel.WeatherCode> weatherCodes = new ArrayList<>();
    List<SerieConfigurationModel.Zone> zones = new ArrayList<>();
    List<SerieConfigurationModel.Info> competitions = new ArrayList<>();
    List<SerieConfigurationModel.Info> schemes = new ArrayList<>();
    List<SerieConfigurationModel.Info> specialties = new ArrayList<>();
    List<SerieConfigurationModel.Info> fields = new ArrayList<>();

    /**
     * Skeet mode entries, built from the mode ids that RuntimeStorageManager maps to
     * SpecialtyType.SKEET.
     */
    List<SerieConfigurationModel.ModeCode> skeetModes = new ArrayList<>();


    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    TextView tavLabel;
    TextView meteoLabel;
    TextView specialtyLabel;
    TextView modeLabel;
    ImageView helpButton;

    LinearLayout parentContainer;
    LinearLayout ghostLayout;

    EditText dateEditText;
    TextInputLayout dateInputLayout;
    EditText hourEditText;

    Spinner weatherSpinner;
    Spinner specialtySpinner;
    Spinner modeSpinner;
    Spinner tavSpinner;

    RelativeLayout schemaLayout;
    RelativeLayout tavLayout;
    RelativeLayout specialtyLayout;
    RelativeLayout modeLayout;
    Spinner schemaSpinner;

    RelativeLayout modeSkeetLayout;
    Spinner modeSkeetSpinner;


    TextView tavErrorLabel;
    TextView modeErrorLabel;
    TextView specialtyErrorLabel;
    TextView schemaErrorLabel;
    TextView schemaLabel;
    TextView platformErrorLabel;
    TextView platformLabel;
    TextView fieldLabel;

    TextView modeSkeetErrorLabel;
    TextView modeSkeetLabel;


    Spinner fieldSpinner;
    Spinner platformSpinner;

    RelativeLayout fieldLayout;

    RelativeLayout platformLayout;

    SpinnerWeatherAdapter spinnerWeatherAdapter;

    SpinnerInfoAdapter competitionsAdapter, schemesAdapter, specialtiesAdapter;

    SpinnerAdapter<String> platformAdapter;
    SpinnerInfoAdapter fieldAdapter;
    SpinnerAdapter<SerieConfigurationModel.Zone> zoneAdapter;
    SpinnerAdapter<SerieConfigurationModel.ModeCode> spinnerSkeetModesAdapter;

    /**
     * zoneAdd is the trailing entry that opens TavListActivity, and zoneHint is the leading
     * placeholder. Both use id -1L, so neither stands for a real zone.
     */
    SerieConfigurationModel.Zone zoneAdd;
    SerieConfigurationModel.Zone zoneHint;

    /**
     * Placeholder items put at index 0 of their lists. Their ids or codes are -1, -1L or "000",
     * and validation treats position 0 as an empty choice.
     */
    SerieConfigurationModel.WeatherCode weatherHint;
    SerieConfigurationModel.Info competitionsHint;
    SerieConfigurationModel.Info schemaHint;
    SerieConfigurationModel.Info specialtyHint;
    SerieConfigurationModel.Info fieldHint;
    SerieConfigurationModel.ModeCode skeetModesHint;

    ScrollView scrollView;


    /**
     * The one Calendar that both the date picker and the hour picker write into;
     * generateHandMadeSerie reads its time as the series date.
     */
    private Calendar date;
    private Session session;
    private RuntimeStorageManager runtimeStorageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters. The views must be looked up before listeners are attached,
        // session and runtimeStorageManager must be set before setupViews reads them, and date
        // must exist before the pickers format it.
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

    @Override
    protected void onResume() {
        super.onResume();
        // settingsParent is hidden again each time the screen comes back to the foreground.
        settingsParent.setVisibility(View.INVISIBLE);

        // reload the configuration when new zone data is available
        if (runtimeStorageManager.isNewZoneDataAvailable()) {
            // Runs only while the new-zone flag is set. The flag is cleared only after a
            // successful response, so a failed fetch is tried again on the next resume.
            getSeriesConfigurations();
        }
    }

    private void setViewsListeners() {
        // Every click handler is attached here; the date field's TextWatcher only clears the error
        // that validation may have set.
        findViewById(R.id.helpButton).setOnClickListener(view -> onClickHelp());
        findViewById(R.id.fab).setOnClickListener(view -> onClickGoNext());
        ((EditText) findViewById(R.id.dateEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onDateChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    void onClickHelp() {
        // Shows a cancellable tooltip under the help button that closes when it is tapped, with
        // white text on the primary colour.
        new Tooltip.Builder(helpButton)
                .setText(getString(R.string.serie_creation_step_1_hint))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onClickGoNext() {
        // Nothing happens on an invalid form. Otherwise the series is built from the current
        // selections before the tav, specialty and competition names are stored in the Session.
        if (!validateRequiredField()) return;

        HandMadeSeries series = generateHandMadeSerie();
        // modeSpinner holds the competitions list, so its selected name is passed as the
        // competition name.
        updatePreference(((SerieConfigurationModel.Zone) tavSpinner.getSelectedItem()).getName(),
                ((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName(),
                ((SerieConfigurationModel.Info) modeSpinner.getSelectedItem()).getName());
        goToWizardNextStep(series);
    }

    void onDateChanged() {
        // Called for every text change in the date field, so any edit removes a "required field"
        // error.
        dateInputLayout.setError(null);
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        helpButton = findViewById(R.id.helpButton);
        dateEditText = findViewById(R.id.dateEditText);
        // The TextInputLayout wrapping the date field; validation sets its error text.
        dateInputLayout = findViewById(R.id.dateInputEditText);
        hourEditText = findViewById(R.id.hourEditText);
        weatherSpinner = findViewById(R.id.meteoSpinner);
        specialtySpinner = findViewById(R.id.specialtySpinner);
        modeSpinner = findViewById(R.id.modeSpinner);
        tavSpinner = findViewById(R.id.tavSpinner);
        fieldSpinner = findViewById(R.id.fieldSpinner);
        platformSpinner = findViewById(R.id.platformSpinner);
        schemaSpinner = findViewById(R.id.schemaSpinner);

        schemaLayout = findViewById(R.id.schemaLayout);
        platformLayout = findViewById(R.id.platformLayout);

        tavLayout = findViewById(R.id.tavLayout);
        specialtyLayout = findViewById(R.id.specialtyLayout);
        modeLayout = findViewById(R.id.modeLayout);

        tavErrorLabel = findViewById(R.id.tavErrorLabel);
        modeErrorLabel = findViewById(R.id.modeErrorLabel);
        specialtyErrorLabel = findViewById(R.id.specialtyErrorLabel);
        schemaErrorLabel = findViewById(R.id.schemaErrorLabel);
        platformErrorLabel = findViewById(R.id.platformErrorLabel);

        tavLabel = findViewById(R.id.tavLabel);
        specialtyLabel = findViewById(R.id.specialtyLabel);
        meteoLabel = findViewById(R.id.meteoLabel);
        fieldLabel = findViewById(R.id.fieldLabel);
        fieldLayout = findViewById(R.id.fieldLayout);
        modeLabel = findViewById(R.id.modeLabel);
        platformLabel = findViewById(R.id.platformLabel);
        schemaLabel = findViewById(R.id.schemaLabel);
        parentContainer = findViewById(R.id.parentContainer);
        ghostLayout = findViewById(R.id.ghostLayout);
        modeSkeetLayout = findViewById(R.id.modeSkeetLayout);


        modeSkeetLabel = findViewById(R.id.modeSkeetLabel);
        modeSkeetSpinner = findViewById(R.id.modeSkeetSpinner);
        modeSkeetErrorLabel = findViewById(R.id.modeSkeetErrorLabel);
        scrollView = findViewById(R.id.scrollView);
    }

    private void initializeDate() {
        // Uses the device's default time zone and starts at the current moment, which becomes the
        // initial date and hour shown.
        date = new GregorianCalendar(TimeZone.getDefault());
    }

    private void setupViews() {
        // setSpinnerDefaultSelection has to run after setupSpinners, because it selects positions
        // in adapters that must already be attached and filled.
        setupDatePicker();
        setupHourPicker();
        setupSpinners();
        setSpinnerDefaultSelection();
    }

    private void refreshZones() {
        // The list and the adapter are changed inside runOnUiThread, whatever thread the network
        // callback calls this from.
        runOnUiThread(() -> {
            // Nothing is done until setupZoneSpinner has created the adapter. The list is rebuilt
            // as hint, then the configuration's zones, then the add entry, so the add entry stays
            // last, where the tav listener expects it.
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

    private void setupSpinners() {
        // Each setup method creates its hint, fills its list and attaches its selection listener;
        // the field list starts empty and is filled only when a zone with fields is chosen.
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
        // Platforms come from a string resource array. Their position is used later as the
        // starting platform number, so their order in that array matters.
        String[] platforms = getResources().getStringArray(R.array.platform_array);
        platformAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, platforms);
        platformAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        platformSpinner.setAdapter(platformAdapter);
        // The footer is turned off for this adapter, unlike the zone adapter, which needs it for
        // the add entry.
        platformAdapter.setFooterEnabled(false);
        platformSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Checks the selection with GenericUtils.isEmptySpinner using its error label,
                // then updates the floating label.
                GenericUtils.isEmptySpinner(CreateSeriesActivityStep1.this.platformSpinner, CreateSeriesActivityStep1.this.platformErrorLabel);
                GenericUtils.updateSpinnerLabel(platformLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupFieldSpinner() {
        // The field hint uses id -1L; generateHandMadeSerie ignores position 0 of this spinner.
        fieldHint = new SerieConfigurationModel.Info(getString(R.string.select_field), -1L);
        // Attached with an empty list; rawUpdateFieldSpinner fills it when a zone with fields is
        // selected.
        fieldAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, fields, SpinnerInfoAdapter.InfoType.OTHER, true);
        fieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fieldSpinner.setAdapter(fieldAdapter);
        fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a field is optional, so this listener does no empty check.
                GenericUtils.updateSpinnerLabel(fieldLabel, position, true);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupSchemesSpinner() {
        schemaHint = new SerieConfigurationModel.Info(getString(R.string.select_schema), -1L);
        schemesAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, schemes, SpinnerInfoAdapter.InfoType.SCHEMES, true);
        schemesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Filling the schemes adapter
        schemes.clear();
        // The hint is added before the configured schemes, so a real scheme at configuration index
        // i sits at spinner position i + 1.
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
        // Weather is optional: a selection at position 0 leaves the series weather code null.
        weatherHint = new SerieConfigurationModel.WeatherCode(getString(R.string.select_meteo), -1);
        spinnerWeatherAdapter = new SpinnerWeatherAdapter(this, R.layout.spinner_item, weatherCodes);
        spinnerWeatherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Filling the weather adapter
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
                // Only the floating label is updated; weather has no error label.
                GenericUtils.updateSpinnerLabel(meteoLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupZoneSpinner() {
        zoneAdd = new SerieConfigurationModel.Zone(getString(R.string.add_tav), -1L);
        zoneHint = new SerieConfigurationModel.Zone(getString(R.string.select_tav), -1L);
        zoneAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, zones);
        zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The footer is turned on here, unlike the platform and skeet mode adapters, which turn it
        // off.
        zoneAdapter.setFooterEnabled(true);
        zones.clear();
        zones.add(zoneHint);
        if (runtimeStorageManager.getSerieConfiguration().getZones() != null) {
            zones.addAll(runtimeStorageManager.getSerieConfiguration().getZones());
        }
        // The add entry goes last. The listener finds it by position, so nothing may be appended
        // after it.
        zones.add(zoneAdd);

        tavSpinner.setAdapter(zoneAdapter);
        zoneAdapter.notifyDataSetChanged();

        tavSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add entry. For example, with 3 configured zones the
                // list holds 5 items, so position 4 opens TavListActivity.
                if (position == zones.size() - 1) {
                    // reset selection
                    tavSpinner.setSelection(0);
                    // go to activity
                    openTavActivity();
                } else {
                    GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel);
                    GenericUtils.updateSpinnerLabel(tavLabel, position, true);
                    // A real zone (or the hint) was selected, so the field spinner is rebuilt or
                    // hidden from that zone's shooting-zone fields.
                    updateFieldSpinner((SerieConfigurationModel.Zone) tavSpinner.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupSpecialtySpinner() {
        specialtyHint = new SerieConfigurationModel.Info(getString(R.string.select_specialty), -1L);
        specialtiesAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, specialties, SpinnerInfoAdapter.InfoType.SPECIALTIES, true);
        specialtiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Filling adapter
        specialties.clear();
        specialties.add(specialtyHint);
        if (runtimeStorageManager.getSerieConfiguration().getSpecialties() != null) {
            // Only specialties whose SpecialtyType reports isCreatable are offered. Their
            // configuration order is kept behind the hint, but any skipped entry shifts the
            // positions of the ones after it.
            for (SerieConfigurationModel.Info specialty : runtimeStorageManager.getSerieConfiguration().getSpecialties()) {
                if (SpecialtyType.fromString(specialty.getName()).isCreatable()) {
                    specialties.add(specialty);
                }
            }
        }

        specialtySpinner.setAdapter(specialtiesAdapter);
        specialtiesAdapter.notifyDataSetChanged();

        specialtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each specialty change switches the layouts between the skeet and non-skeet set;
                // the hint entry also goes through SpecialtyType.fromString here.
                updateSchemaPlatformSpinner(SpecialtyType.fromString(((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName()));
                GenericUtils.isEmptySpinner(specialtySpinner, specialtyErrorLabel);
                GenericUtils.updateSpinnerLabel(specialtyLabel, position, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private boolean isSelectedSpecialtySkeet(SpecialtyType specialtyType) {
        // Skeet uses its own mode spinner in place of the scheme and platform pair, and this check
        // decides which set is validated and used.
        return specialtyType == SpecialtyType.SKEET;
    }

    private void updateSchemaPlatformSpinner(SpecialtyType specialtyType) {
        // Shows ghostLayout at once, then posts a runnable on a Handler bound to this thread's
        // looper that sets ghostLayout gone and switches the two layouts.
        ghostLayout.setVisibility(View.VISIBLE);
        new Handler().postAtTime(() -> {
            ghostLayout.setVisibility(View.GONE);
            boolean isSpecialtyChanged = !isSelectedSpecialtySkeet(specialtyType);
            // For a non-skeet specialty ghostLayout is gone at this point, so fadeView is called
            // on it with true. For skeet it stays gone, because the VISIBLE branch cannot match
            // right after it was set gone.
            if (ghostLayout.getVisibility() == View.GONE && isSpecialtyChanged) {
                AnimationUtils.fadeView(ghostLayout, true);
            } else if (ghostLayout.getVisibility() == View.VISIBLE && !isSpecialtyChanged) {
                AnimationUtils.fadeView(ghostLayout, false);
            }

            // The skeet mode layout gets fadeView with true when skeet is chosen and it is gone,
            // and with false when another specialty is chosen and it is visible, so repeated
            // selections do not animate it twice.
            if (modeSkeetLayout.getVisibility() == View.GONE && !isSpecialtyChanged) {
                AnimationUtils.fadeView(modeSkeetLayout, true);
            } else if (modeSkeetLayout.getVisibility() == View.VISIBLE && isSpecialtyChanged) {
                AnimationUtils.fadeView(modeSkeetLayout, false);
            }
        }, 1000);
    }

    private void updateFieldSpinner(SerieConfigurationModel.Zone position) {
        // Filter fields for the selected tav
        if (position == null || position.getUserShootingZone() == null || position.getUserShootingZone().getShootingZoneField().size() == 0) {
            // update layout
            if (fieldLayout.getVisibility() == View.VISIBLE) {
                AnimationUtils.fadeView(fieldLayout, false);
            }
        } else {
            rawUpdateFieldSpinner(position);
        }
    }

    private void rawUpdateFieldSpinner(SerieConfigurationModel.Zone tav) {
        // The list is rebuilt in place as hint, then the zone's fields, so the field at index i of
        // the zone sits at spinner position i + 1.
        fields.clear();
        fields.add(fieldHint);
        fields.addAll(tav.getUserShootingZone().getShootingZoneField());
        fieldAdapter.notifyDataSetChanged();
        if (fieldLayout.getVisibility() == View.GONE) {
            AnimationUtils.fadeView(fieldLayout, true);
        }
    }

    private void openTavActivity() {
        // Zones are added or edited in TavListActivity; onResume then reloads them if that
        // activity flags new zone data.
        startActivity(new Intent(this, TavListActivity.class));
    }

    private void setSpinnerDefaultSelection() {
        // Restores the last saved choices. Index lookups are made on the configuration lists, so 1
        // is added to skip the hint; for example, a tav at index 2 is selected at spinner position
        // 3. A missing name gives null and leaves that spinner on its hint.
        try {
            if (GenericUtils.stringIsNotEmpty(session.getPrefCompetition())) {
                // modeSpinner is the competition spinner, so the saved competition is restored
                // into it.
                Integer position = runtimeStorageManager.getCompetitionIndexByName(session.getPrefCompetition());
                if (position != null) {
                    modeSpinner.setSelection(position + 1);
                }
            }

            if (GenericUtils.stringIsNotEmpty(session.getPrefTav())) {
                Integer position = runtimeStorageManager.getTavIndexByName(session.getPrefTav());
                if (position != null) {
                    tavSpinner.setSelection(position + 1);
                }
            }

            if (GenericUtils.stringIsNotEmpty(session.getPrefSpecialty())) {
                Integer position = runtimeStorageManager.getSpecialtyIndexByName(session.getPrefSpecialty());
                if (position != null) {
                    specialtySpinner.setSelection(position + 1);
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, and the selections after the failing one are skipped.
            e.printStackTrace();
        }
    }

    private void setupCompetitionSpinner() {
        // The competition hint uses the select_mode text because competitions are shown in the
        // spinner labelled as mode.
        competitionsHint = new SerieConfigurationModel.Info(getString(R.string.select_mode), -1L);
        competitionsAdapter = new SpinnerInfoAdapter(this, R.layout.spinner_item, competitions, SpinnerInfoAdapter.InfoType.COMPETITIONS, true);
        competitionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Filling the competitions adapter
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

    private void setupSkeetModeSpinner() {
        // The hint code "000" is what generateHandMadeSerie looks up when a skeet series is
        // submitted with no skeet mode chosen, though validation rejects that case first.
        skeetModesHint = new SerieConfigurationModel.ModeCode(getString(R.string.sk_mode_hint), "000");
        spinnerSkeetModesAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, skeetModes);
        spinnerSkeetModesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Filling the skeet modes
        skeetModes.clear();
        skeetModes.add(skeetModesHint);
        // Mode ids without a stored mode or mode code are skipped, so the spinner lists only skeet
        // modes that resolve to a code. Each label is built from that code.
        if (runtimeStorageManager.getModesForSpecialty() != null && runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET) != null) {
            for (Integer modeId : runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET)) {
                if (runtimeStorageManager.getModesForModeId() != null && runtimeStorageManager.getModesForModeId().get(modeId) != null
                        && runtimeStorageManager.getModesForModeId().get(modeId).getModeCode() != null) {
                    String code = runtimeStorageManager.getModesForModeId().get(modeId).getModeCode();
                    skeetModes.add(new SerieConfigurationModel.ModeCode(GenericUtils.getModeMessageFromCode(getApplicationContext(), code), code));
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

    private void setupDatePicker() {
        // c and date are the same object, so each dialog opens on the most recently chosen date
        // rather than the one at setup.
        final Calendar c = this.date;

        dateEditText.setText(GenericUtils.getStandardDateFormat(c.getTime()));
        dateEditText.setOnClickListener((View view) -> {
            DatePickerDialog dpd = new DatePickerDialog(CreateSeriesActivityStep1.this, R.style.DialogTheme, (view1, year, monthOfYear, dayOfMonth) -> {
                date.set(Calendar.YEAR, year);
                date.set(Calendar.MONTH, monthOfYear);
                date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateEditText.setText(GenericUtils.getStandardDateFormat(date.getTime()));
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            // The largest allowed date is the moment the dialog opens, so a series cannot be dated
            // in the future; the hour picker has no such limit.
            dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            dpd.show();
        });
    }

    private void setupHourPicker() {
        final Calendar c = this.date;
        hourEditText.setText(GenericUtils.getHourFormat(c.getTime()));
        hourEditText.setOnClickListener(view -> {
            // The time dialog uses 24-hour mode; the text is zero-padded, so 9 and 5 become
            // "09:05". Seconds and milliseconds keep their values from initializeDate.
            TimePickerDialog dpd = new TimePickerDialog(CreateSeriesActivityStep1.this, R.style.DialogTheme, (view1, hourOfDay, minute) -> {
                date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                date.set(Calendar.MINUTE, minute);
                hourEditText.setText(String.format("%02d:%02d", hourOfDay, minute));
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
            dpd.show();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void scrollToView(View view, boolean doScroll) {
        if (doScroll) {
            // Scrolls so that the view's top edge reaches the top of the ScrollView. getTop is
            // relative to the view's parent, so this lines up only for direct children of the
            // scrolled container.
            scrollView.smoothScrollTo(0, view.getTop());
        }
    }

    private boolean validateRequiredField() {
        // Every rule is checked so that all the error labels update together. Each scrollToView
        // call passes isFormValid, so the view scrolls only to the first failing field in this
        // order: date, tav, specialty, scheme or platform or skeet mode, then competition.
        boolean isFormValid = true;
        if (dateEditText.getText().toString().equals("")) {
            dateInputLayout.setError(getString(R.string.required_field));
            scrollToView(dateInputLayout, true);
            AnimationUtils.shakeView(dateInputLayout);
            isFormValid = false;
        }

        if (GenericUtils.isEmptySpinner(tavSpinner, tavErrorLabel)) {
            scrollToView(tavSpinner, isFormValid);
            AnimationUtils.shakeView(tavLayout);
            isFormValid = false;
        }

        if (GenericUtils.isEmptySpinner(specialtySpinner, specialtyErrorLabel)) {
            scrollToView(specialtySpinner, isFormValid);
            AnimationUtils.shakeView(specialtyLayout);
            isFormValid = false;
        }

        // Scheme and platform are required only for non-skeet specialties, and the skeet mode only
        // for skeet; the other set is not checked at all.
        if (!isSelectedSpecialtySkeet(SpecialtyType.fromString(((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName()))) {
            if (GenericUtils.isEmptySpinner(schemaSpinner, schemaErrorLabel)) {
                scrollToView(schemaSpinner, isFormValid);
                AnimationUtils.shakeView(schemaLayout);
                isFormValid = false;
            }

            if (GenericUtils.isEmptySpinner(platformSpinner, platformErrorLabel)) {
                scrollToView(platformSpinner, isFormValid);
                AnimationUtils.shakeView(platformLayout);
                isFormValid = false;
            }
        } else {
            if (GenericUtils.isEmptySpinner(modeSkeetSpinner, modeSkeetErrorLabel)) {
                scrollToView(modeSkeetSpinner, isFormValid);
                AnimationUtils.shakeView(modeSkeetLayout);
                isFormValid = false;
            }
        }


        // This is the competition spinner, checked last, so it only gets the scroll when every
        // other field is valid.
        if (GenericUtils.isEmptySpinner(modeSpinner, modeErrorLabel)) {
            scrollToView(modeSpinner, isFormValid);
            AnimationUtils.shakeView(modeLayout);
            isFormValid = false;
        }

        return isFormValid;
    }

    /**
     * triggers the next data input activity
     */
    private void goToWizardNextStep(HandMadeSeries handMadeSeries) {
        Intent intent = new Intent(CreateSeriesActivityStep1.this, CreateSeriesActivityStep2.class);
        // The series travels as an Intent extra under "EXTRA_SERIES_KEY", which the second step
        // must read with the same key.
        intent.putExtra("EXTRA_SERIES_KEY", handMadeSeries);
        startActivity(intent);
    }

    private void updatePreference(String tavName, String specialtyName, String competitionName) {
        // Stores the tav, specialty and competition names in the Session.
        session.setTav(tavName);
        session.setSpecialty(specialtyName);
        session.setCompetition(competitionName);
    }

    private HandMadeSeries generateHandMadeSerie() {
        HandMadeSeries handMadeSeries = new HandMadeSeries();
        // Reads the selected items with casts and no null checks, so it relies on
        // validateRequiredField having passed first.
        Long zoneId = ((SerieConfigurationModel.Zone) tavSpinner.getSelectedItem()).getId();
        Long specialtyId = ((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getId();
        Long competitionId = ((SerieConfigurationModel.Info) modeSpinner.getSelectedItem()).getId();
        String skeetModeCode = ((SerieConfigurationModel.ModeCode) modeSkeetSpinner.getSelectedItem()).getCode();
        SpecialtyType specialtyType = SpecialtyType.fromString(((SerieConfigurationModel.Info) specialtySpinner.getSelectedItem()).getName());

        Integer weatherCode = null;
        // Position 0 is the weather hint, so the weather code stays null unless a real entry is
        // chosen.
        if (weatherSpinner.getSelectedItem() != null && weatherSpinner.getSelectedItemPosition() != 0) {
            weatherCode = ((SerieConfigurationModel.WeatherCode) weatherSpinner.getSelectedItem()).getCode();
        }

        String schemaName = null;
        Long schemaId = null;
        // Skeet series keep starting platform 1 and null scheme values.
        int startingPlatform = 1;
        // in case the specialty is not the skeet
        if (!isSelectedSpecialtySkeet(specialtyType)) {
            schemaName = ((SerieConfigurationModel.Info) schemaSpinner.getSelectedItem()).getName();
            schemaId = ((SerieConfigurationModel.Info) schemaSpinner.getSelectedItem()).getId();
            // The platform position is used as the platform number, so the hint at 0 keeps real
            // platforms starting at 1.
            startingPlatform = platformSpinner.getSelectedItemPosition();

            // Builds a mode code from the specialty and platform. For example, trap at platform
            // position 3 gives "TR_shooter_3", and any other non-skeet specialty gives
            // "UT_shooter_3".
            String modeCodePrefix = "UT";
            if (specialtyType == SpecialtyType.TRAP) {
                modeCodePrefix = "TR";
            }
            Integer modeId = runtimeStorageManager.getModeIdFromCode(modeCodePrefix + "_shooter_" + startingPlatform);
            if (modeId != null) {
                handMadeSeries.setModeId(modeId);
            } else {
                // When no mode matches that platform, the "_shooter_1" code with the same prefix
                // is used instead.
                handMadeSeries.setModeId(runtimeStorageManager.getModeIdFromCode(modeCodePrefix + "_shooter_" + 1));
            }
        } else {
            // Skeet series take their mode from the code of the selected skeet mode item.
            handMadeSeries.setModeId(runtimeStorageManager.getModeIdFromCode(skeetModeCode));
        }

        Long fieldId = null;
        String fieldName = null;
        SerieConfigurationModel.Zone selectedZone = (SerieConfigurationModel.Zone) tavSpinner.getSelectedItem();
        // The field is set only when the selected zone has fields and a real field, not the hint
        // at position 0, is chosen; otherwise the field id and name stay null.
        if (selectedZone != null && selectedZone.getUserShootingZone() != null && selectedZone.getUserShootingZone().getShootingZoneField().size() != 0 && fieldSpinner.getSelectedItemPosition() != 0) {
            fieldId = ((SerieConfigurationModel.Info) fieldSpinner.getSelectedItem()).getId();
            fieldName = ((SerieConfigurationModel.Info) fieldSpinner.getSelectedItem()).getName();
        }

        handMadeSeries.setFieldId(fieldId);
        handMadeSeries.setFieldName(fieldName);
        handMadeSeries.setZoneId(zoneId);
        handMadeSeries.setCompetitionId(competitionId);
        handMadeSeries.setDate(date.getTime());
        handMadeSeries.setWeatherCode(weatherCode);
        handMadeSeries.setSchemeId(schemaId);
        handMadeSeries.setSchemeName(schemaName);
        handMadeSeries.setStartingPlatform(startingPlatform);
        // The specialty id is narrowed from long to int.
        handMadeSeries.setSpecialtyId((int) specialtyId.longValue());

        return handMadeSeries;
    }

    private void getSeriesConfigurations() {
        // Each of the four callbacks hides the progress dialog, so it never stays open after the
        // request ends.
        showProgressDialog();
        BerettaAPI.getInstance(this).getSerieConfiguration(new BerettaAPI.ResponseCallback<SerieConfigurationModel.Configuration>() {
            @Override
            public void onResponse(Call call, SerieConfigurationModel.Configuration response) {
                hideProgressDialog();
                // A null response leaves the stored configuration and the new-zone flag as they
                // were.
                if (response != null) {
                    runtimeStorageManager.updateSerieConfiguration(response);
                    // The flag is cleared before refreshZones, so the next onResume does not fetch
                    // again; only the zone spinner is rebuilt from the new configuration.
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
