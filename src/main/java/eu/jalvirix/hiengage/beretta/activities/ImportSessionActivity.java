/*
 * Shows one session passed in through the intent and lets the user import it through BerettaAPI.
 * onCreate reads the session, binds the views, attaches listeners (this also builds the skeet mode
 * spinner), and then fills the text fields, shot grid and bar chart from the session. A skeet
 * session that is not yet imported needs a mode from a spinner whose entries come from
 * RuntimeStorageManager. That mode's id is sent with the import request, and other specialties
 * send null. The request runs on RxJava worker threads, so UI changes are posted with
 * runOnUiThread. Success opens a dialog that finishes the activity with result code 1000, and
 * failure re-enables the button and then either requests logout or shows a snackbar.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.GestgareSession;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ImportSessionActivity extends AbstractDrawerActivity {

    BerettaAPI berettaAPI;
    RuntimeStorageManager runtimeStorageManager;
    /**
     * Holds the import subscription so onDestroy can dispose it if the request is still running.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    /* mode */
    List<SerieConfigurationModel.ModeCode> skeetModes = new ArrayList<>();
    /**
     * Placeholder entry with code "000", always put at index 0 of skeetModes ahead of the real
     * modes.
     */
    SerieConfigurationModel.ModeCode skeetModesHint;
    /**
     * Adapter over skeetModes, created and attached only for skeet sessions in
     * setupSkeetModeSpinner.
     */
    SpinnerAdapter<SerieConfigurationModel.ModeCode> spinnerSkeetModesAdapter;
    /**
     * Filled from the intent before any other setup. isSkeet and every content method dereference
     * it, so a missing extra ends in a NullPointerException.
     */
    GestgareSession session;
    Context context;
    /* UI */
    TextView toolbarTitle;
    CoordinatorLayout coordinatorLayout;
    RelativeLayout settingsParent;
    Button importButton;
    TextView tavNameTextView;
    TextView sessionNameTextView;
    TextView modeTextView;
    TextView dayTextView;
    TextView timeTextView;
    TextView resultTextView;
    TextView disciplineTextView;
    BarChart barChart;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView fieldTextView;
    //Grid
    ImageView gridImageView;
    LinearLayout gridLayout;
    //Skeet UI
    RelativeLayout modeSkeetLayout;
    TextView modeSkeetLabel;
    Spinner modeSkeetSpinner;
    TextView modeSkeetErrorLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_session);
        context = this;
        berettaAPI = BerettaAPI.getInstance(this);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        // The order matters: the session must exist before setUIListeners calls isSkeet, and the
        // views must be bound before listeners or content touch them.
        extractParamsFromIntent();
        setUIReferences();
        setUIListeners();
        setUIContent();

    }


    private void extractParamsFromIntent() {
        // The cast assumes the extra was stored under exactly this key as a GestgareSession;
        // otherwise the result is null.
        session = (GestgareSession) getIntent().getSerializableExtra("GestgareSession");
    }

    private void setUIReferences() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        settingsParent = findViewById(R.id.settingsParent);
        importButton = (Button) findViewById(R.id.importButton);
        sessionNameTextView = (TextView) findViewById(R.id.sessionNameTextView);
        tavNameTextView = (TextView) findViewById(R.id.tavName);
        dayTextView = (TextView) findViewById(R.id.dayTextView);
        resultTextView = (TextView) findViewById(R.id.resultTextView);
        timeTextView = (TextView) findViewById(R.id.hourTextView);
        disciplineTextView = findViewById(R.id.disciplineTextView);
        barChart = findViewById(R.id.barChart);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        modeTextView = findViewById(R.id.seriesModeTextView);
        fieldTextView = findViewById(R.id.fieldNumTextView);
        gridImageView = findViewById(R.id.gridImageView);
        gridLayout = findViewById(R.id.gridLayout);
        modeSkeetLayout = findViewById(R.id.modeSkeetLayout);
        modeSkeetLabel = findViewById(R.id.modeSkeetLabel);
        modeSkeetSpinner = findViewById(R.id.modeSkeetSpinner);
        modeSkeetErrorLabel = findViewById(R.id.modeSkeetErrorLabel);

    }

    /**
     * Runs after setUIListeners, so the hide at the end overrides the visibility the spinner setup
     * gave to the skeet layout.
     */
    private void setUIContent() {
        sessionNameTextView.setText(session.getName());
        tavNameTextView.setText(session.getTav());
        resultTextView.setText(String.valueOf(session.getResult()));
        modeTextView.setText(CompetitionType.getDisplayName(context, CompetitionType.COMPETITION));
        dayTextView.setText(GenericUtils.getVerboseDateFormat(session.getDate()));
        timeTextView.setText(context.getString(R.string.hours, GenericUtils.getHourFormat(session.getDate())));
        // Concatenating with an empty string turns the field number into the String argument of
        // the format resource.
        fieldTextView.setText(context.getString(R.string.field, session.getField() + ""));
        disciplineTextView.setText(SpecialtyType.getDisplayName(context, session.getSpecialty()));
        setBarChartGrid();

        // The swipe layout is used only as a progress indicator, so pulling is turned off except
        // while a request is pending.
        swipeRefreshLayout.setEnabled(false);
        setupChart();

        toolbarTitle.setText(getString(R.string.title_activity_import_session));

        if (session.isImported()) {
            importButton.setVisibility(View.GONE);
            modeSkeetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the layout only for as long as it shows the spinner. The isRefreshing check makes a
     * second call do nothing.
     */
    private void showRefreshSpinner() {
        runOnUiThread(() -> {
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(true);
            }
        });

    }

    /**
     * Called from the observer on a worker thread, which is why the work is posted to the UI
     * thread.
     */
    private void hideRefreshSpinner() {
        runOnUiThread(() -> {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setEnabled(false);
            }
        });

    }

    private void enableImportButton() {
        runOnUiThread(() -> importButton.setEnabled(true));
    }

    private void disableImportButton() {
        runOnUiThread(() -> importButton.setEnabled(false));
    }

    /**
     * Builds a code such as "TR_shooter_3" for a trap session with shooter index 3, or
     * "UT_shooter_3" for universal trap, and looks up its id. Any other specialty, skeet included,
     * gives null.
     */
    private Integer getModeIdFromSpecialtyAndShooterIndex() {
        String specialtyPrefix;
        if (SpecialtyType.fromString(session.getSpecialty()) == SpecialtyType.TRAP) {
            specialtyPrefix = "TR";
        } else if (SpecialtyType.fromString(session.getSpecialty()) == SpecialtyType.UNIVERSAL_TRAP) {
            specialtyPrefix = "UT";
        } else {
            return null;
        }

        return runtimeStorageManager.getModeIdFromCode(specialtyPrefix + "_shooter_" + session.getShooterIndex());
    }

    private void setBarChartGrid() {
        // A mode id stored on the session wins. Otherwise one is derived from specialty and
        // shooter index, and it may still be null.
        Integer modeId = (session.getSpecialtyModeId() != null) ? session.getSpecialtyModeId() : getModeIdFromSpecialtyAndShooterIndex();

        // Clearing first keeps a repeated call from stacking a second grid on the first.
        gridLayout.removeAllViews();
        if (!isSkeet()) {
            ChartUtils.initializeGridLayout(context, gridLayout, modeId);
        }

        // The image uses the session's own stored mode id, not the derived fallback. For skeet,
        // the spinner listener swaps it whenever a mode is chosen.
        Drawable gridImage = ChartUtils.getImageFromSpecialtyMode(context, SpecialtyType.fromString(session.getSpecialty()), session.getSpecialtyModeId());
        gridImageView.setImageDrawable(gridImage);
    }

    private void setUIListeners() {
        importButton.setOnClickListener(view -> {


            // Stops here if a required skeet mode is missing. validateRequiredField has already
            // shown the error and shaken the layout.
            if (!validateRequiredField()) {
                return;
            }

            // Disabling the button before the request stops repeated taps from starting parallel
            // imports. Only onError turns it back on, so after a success it stays disabled.
            disableImportButton();
            showRefreshSpinner();

            String gestgareCard = Session.getInstance(context).getGestgareCard();
            Integer modeSkeetId;


            // The spinner holds codes, so the chosen code is turned into a mode id through
            // RuntimeStorageManager.
            if (isSkeet()) {
                SerieConfigurationModel.ModeCode selectedModeSkeet = (SerieConfigurationModel.ModeCode) modeSkeetSpinner.getSelectedItem();
                String modeSkeetCode = selectedModeSkeet.getCode();
                modeSkeetId = runtimeStorageManager.getModeIdFromCode(modeSkeetCode);
            } else {
                modeSkeetId = null;
            }

            // Both subscribeOn and observeOn use new threads, so onComplete and onError do not run
            // on the main thread.
            disposables.add(berettaAPI.importSession(
                    gestgareCard,
                    session.getProgressiveId(),
                    modeSkeetId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                    .subscribeWith(new DisposableCompletableObserver() {

                        @Override
                        public void onComplete() {

                            hideRefreshSpinner();

                            // The dialog is built on the UI thread. Its button returns result code
                            // 1000 with an empty intent and closes the activity.
                            runOnUiThread(() -> {
                                MessageUtils.createDialog(
                                        context,
                                        "",
                                        context.getString(R.string.alert_session_correctly_imported),

                                        (dialogInterface, i) -> {
                                            Intent data = new Intent();
                                            setResult(1000, data);
                                            finish();
                                        }
                                ).show();

                            });
                        }

                        @Override
                        public void onError(Throwable e) {

                            enableImportButton();
                            hideRefreshSpinner();

                            // An AuthException logs the user out. A NetworkException gets the
                            // connectivity message, and any other error gets the server message.
                            if (e instanceof AuthException) {
                                Session.getInstance(context).requestLogout(ImportSessionActivity.this);
                            } else if (e instanceof NetworkException) {
                                MessageUtils.showSnackBar(ImportSessionActivity.this, coordinatorLayout, getString(R.string.error_internet), 0);
                            } else {
                                MessageUtils.showSnackBar(ImportSessionActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                            }
                        }
                    }));
        });

        // Runs after the click listener is set. For non-skeet sessions it only hides the skeet
        // layout.
        setupSkeetModeSpinner();
    }

    /**
     * Only a skeet session that is not yet imported needs a mode. GenericUtils.isEmptySpinner
     * decides whether the spinner counts as empty and is handed the error label.
     */
    private boolean validateRequiredField() {
        boolean res = true;

        if (isSkeet() && !(session.isImported())) {
            if (GenericUtils.isEmptySpinner(modeSkeetSpinner, modeSkeetErrorLabel)) {
                AnimationUtils.shakeView(modeSkeetLayout);
                res = false;
            }
        }


        return res;
    }

    /**
     * Compares the raw specialty string with the SKEET name, so a null specialty throws here.
     */
    private boolean isSkeet() {
        return (session.getSpecialty().equals(SpecialtyType.SKEET.getName()));
    }


    private void setupSkeetModeSpinner() {

        if (!isSkeet()) {
            modeSkeetLayout.setVisibility(View.GONE);
            return;
        }

        // Rebuilds the whole list: it is cleared, the hint goes first, then one entry for each
        // skeet mode id. A repeated call therefore does not duplicate entries.
        skeetModesHint = new SerieConfigurationModel.ModeCode(getString(R.string.sk_mode_hint), "000");
        spinnerSkeetModesAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, skeetModes);
        spinnerSkeetModesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        skeetModes.clear();

        skeetModes.add(skeetModesHint);


        // Each map lookup is guarded. An id with no mode or no mode code is skipped, and if the
        // maps are missing the spinner holds only the hint.
        if (runtimeStorageManager.getModesForSpecialty() != null && runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET) != null) {
            List<Integer> skeetModeIdList = runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET);
            for (Integer modeId : skeetModeIdList) {
                if (runtimeStorageManager.getModesForModeId() != null && runtimeStorageManager.getModesForModeId().get(modeId) != null && runtimeStorageManager.getModesForModeId().get(modeId).getModeCode() != null) {
                    String modeCode = runtimeStorageManager.getModesForModeId().get(modeId).getModeCode();
                    // The label is a readable message derived from the code, and the code itself
                    // is kept for the id lookup at import time.
                    skeetModes.add(new SerieConfigurationModel.ModeCode(
                            GenericUtils.getModeMessageFromCode(getApplicationContext(), modeCode),
                            modeCode));
                }
            }
        }


        modeSkeetSpinner.setAdapter(spinnerSkeetModesAdapter);
        spinnerSkeetModesAdapter.setFooterEnabled(false);

        // Each selection updates the label and switches the grid image to the chosen mode.
        // Selecting the hint looks up code "000" the same way.
        modeSkeetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                GenericUtils.updateSpinnerLabel(modeSkeetLabel, selectedPosition, true);

                SerieConfigurationModel.ModeCode selectedModeSkeet = (SerieConfigurationModel.ModeCode) modeSkeetSpinner.getSelectedItem();
                String modeSkeetCode = selectedModeSkeet.getCode();
                Integer modeSkeetId = runtimeStorageManager.getModeIdFromCode(modeSkeetCode);
                Drawable gridImage = ChartUtils.getImageFromSpecialtyMode(context, SpecialtyType.fromString(session.getSpecialty()), modeSkeetId);
                gridImageView.setImageDrawable(gridImage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Skeet and trap sessions use different row layouts for the same list of shots.
     */
    private void setBarData(GestgareSession session) {
        if (isSkeet()) {
            ChartUtils.setSkeetRowBarData(barChart, session.getShots());
        } else {
            ChartUtils.setTrapRowBarData(barChart, session.getShots());
        }
    }

    /**
     * The chart is configured for the specialty before margins are set and data is loaded.
     */
    private void setupChart() {
        SpecialtyType specialtyType = SpecialtyType.fromString(session.getSpecialty());
        ChartUtils.setupSerieRowBarChart(barChart, specialtyType);
        if (isSkeet()) {
            setSkeetLayoutMargins(barChart);
        } else {
            setTrapLayoutMargins(barChart);
        }
        setBarData(session);
    }

    /**
     * Negative margins pull the chart outward by 10dp at the sides for skeet. setMargins takes
     * left, top, right, bottom, so the -30dp value is the top margin and the bottom margin is 0.
     */
    private void setSkeetLayoutMargins(BarChart barChart) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barChart.getLayoutParams();
        int margin = (int) GenericUtils.getPixelFromDip(context, -10);
        int bottomMargin = (int) GenericUtils.getPixelFromDip(context, -30);
        params.setMargins(margin, bottomMargin, margin, 0);

    }

    /**
     * Same as the skeet version, but with -15dp side margins for the trap row layout.
     */
    private void setTrapLayoutMargins(BarChart barChart) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barChart.getLayoutParams();
        int margin = (int) GenericUtils.getPixelFromDip(context, -15);
        int bottomMargin = (int) GenericUtils.getPixelFromDip(context, -30);
        params.setMargins(margin, bottomMargin, margin, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so settingsParent stays hidden even if something showed it while
        // paused. INVISIBLE keeps its space in the layout.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposes a pending import first, so its callbacks no longer reach views or dialogs of a
        // destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
