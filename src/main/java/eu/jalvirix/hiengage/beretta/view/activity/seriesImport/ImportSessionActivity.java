/*
 * Shows one GestgareSession, taken from the launching Intent, as a read-only summary with a shot
 * bar chart and a grid image, and lets the user send it to SeriesImportRepo.importSession.
 * onCreate reads the session, finds views, wires listeners, then fills content; later steps read
 * fields set by earlier ones. For skeet, a mode spinner is built from RuntimeStorageManager's mode
 * tables, and the chosen code is mapped to the mode id sent with the import. The import
 * Completable reports on an Rx worker thread, so every UI change is posted with runOnUiThread.
 * Success ends the screen with result code 1000; failure re-enables the button and shows a
 * snackbar, or logs out on an auth error.
 */
package eu.jalvirix.hiengage.beretta.view.activity.seriesImport;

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
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.GestgareSession;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesImportRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SpinnerAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields are null until setUIReferences runs, so every method that touches views must run
 * after it.
 */
public class ImportSessionActivity extends AbstractDrawerActivity {

    RelativeLayout settingsParent;

    /**
     * Read from the "GestgareSession" Intent extra and dereferenced with no null check, so the
     * launching code must always supply it.
     */
    GestgareSession session;
    TextView sessionNameTextView;
    TextView tavNameTextView;
    TextView dayTextView;
    TextView resultTextView;
    TextView timeTextView;
    TextView modeTextView;
    TextView fieldTextView;
    TextView disciplineTextView;
    Button importButton;
    BarChart barChart;
    ImageView gridImageView;
    LinearLayout gridLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    CoordinatorLayout coordinatorLayout;
    RelativeLayout modeSkeetLayout;
    TextView modeSkeetLabel;
    Spinner modeSkeetSpinner;
    TextView modeSkeetErrorLabel;
    SeriesImportRepo seriesImportRepo;
    RuntimeStorageManager runtimeStorageManager;
    /**
     * Holds the import subscription so onDestroy can dispose it; clear leaves the container
     * reusable, unlike dispose.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    //SKEET SPECIFIC
    List<SerieConfigurationModel.ModeCode> skeetModes = new ArrayList<>();
    /**
     * Backed by skeetModes, whose first entry is always skeetModesHint once setupSkeetModeSpinner
     * has run.
     */
    SpinnerAdapter<SerieConfigurationModel.ModeCode> spinnerSkeetModesAdapter;
    /**
     * Placeholder entry kept at index 0, labelled from sk_mode_hint with code "000".
     */
    SerieConfigurationModel.ModeCode skeetModesHint;

    TextView toolbarTitle;
    /**
     * The activity itself, kept so lambdas and the anonymous observer can pass a Context without
     * qualifying this.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_session);
        // Set before any helper runs, since content, chart and spinner setup pass it to utility
        // calls.
        context=this;
        seriesImportRepo = SeriesImportRepo.getInstance(this);
        runtimeStorageManager = RuntimeStorageManager.getInstance();
        // Order matters: session must be read before content and spinner setup, and views found
        // before listeners or content touch them.
        extractParamsFromIntent();
        setUIReferences();
        setUIListeners();
        setUIContent();
    }

    private void extractParamsFromIntent(){
        // A missing extra leaves session null, so callers must put a GestgareSession under this
        // exact key.
        session = (GestgareSession) getIntent().getSerializableExtra("GestgareSession");
    }

    private void setUIReferences(){
        toolbarTitle = findViewById(R.id.toolbarTitle);
        this.coordinatorLayout = findViewById(R.id.coordinatorLayout);
        this.settingsParent = findViewById(R.id.settingsParent);
        this.importButton = findViewById(R.id.importButton);
        this.sessionNameTextView = findViewById(R.id.sessionNameTextView);
        this.tavNameTextView  = findViewById(R.id.tavName);
        this.dayTextView  = findViewById(R.id.dayTextView);
        this.resultTextView  = findViewById(R.id.resultTextView);
        this.timeTextView  = findViewById(R.id.hourTextView);
        this.disciplineTextView  = findViewById(R.id.disciplineTextView);
        this.barChart = findViewById(R.id.barChart);
        this.swipeRefreshLayout = findViewById(R.id.swiperefresh);
        this.modeTextView = findViewById(R.id.seriesModeTextView);
        this.fieldTextView = findViewById(R.id.fieldNumTextView);
        this.gridImageView = findViewById(R.id.gridImageView);
        this.gridLayout = findViewById(R.id.gridLayout);
        this.modeSkeetLayout = findViewById(R.id.modeSkeetLayout);
        this.modeSkeetLabel = findViewById(R.id.modeSkeetLabel);
        this.modeSkeetSpinner = findViewById(R.id.modeSkeetSpinner);
        this.modeSkeetErrorLabel = findViewById(R.id.modeSkeetErrorLabel);

    }

    /**
     * Fills the summary texts from session, builds the grid and chart, and hides the import
     * controls for an imported session.
     */
    private void setUIContent(){
        sessionNameTextView.setText(session.getName());
        tavNameTextView.setText(session.getTav());
        resultTextView.setText(String.valueOf(session.getResult()));
        modeTextView.setText(CompetitionType.getDisplayName(context, CompetitionType.COMPETITION));
        dayTextView.setText(GenericUtils.getVerboseDateFormat(session.getDate()));
        timeTextView.setText(getString(R.string.hours, GenericUtils.getHourFormat(session.getDate())));
        // The empty-string concatenation turns the field value into a String for the format
        // argument.
        fieldTextView.setText(getString(R.string.field, ""+session.getField()));
        disciplineTextView.setText(SpecialtyType.getDisplayName(context, session.getSpecialty()));
        setBarChartGrid();
        // Pull-to-refresh stays off; the layout serves only as a progress indicator, enabled just
        // while showRefreshSpinner shows it.
        swipeRefreshLayout.setEnabled(false);
        setupChart();

        toolbarTitle.setText(getString(R.string.title_activity_import_session));

        // Imported sessions get no import button or skeet mode picker, which closes the only path
        // to importSession for them.
        if (session.isImported()) {
            importButton.setVisibility(View.GONE);
            modeSkeetLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The isRefreshing check makes a repeated call do nothing, so the layout is enabled only while
     * progress is shown.
     */
    private void showRefreshSpinner() {
        runOnUiThread(() -> {
            if(!this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setEnabled(true);
                this.swipeRefreshLayout.setRefreshing(true);
            }
        });
    }
    /**
     * Called from the observer's worker thread, hence the post; it disables the layout again so
     * the user cannot pull to refresh.
     */
    private void hideRefreshSpinner() {
        runOnUiThread(() -> {
            if(this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(false);
                this.swipeRefreshLayout.setEnabled(false);
            }
        });
    }

    /**
     * Posted to the UI thread because onError arrives on an Rx worker thread.
     */
    private void enableImportButton(){
        runOnUiThread(() ->{
            importButton.setEnabled(true);
        });
    }

    private void disableImportButton(){
        runOnUiThread(() ->{
            importButton.setEnabled(false);
        });
    }

    /**
     * Builds a key such as "TR_shooter_2" from the specialty and a shooter index of 2, then
     * returns the mode id stored for it; gives null for every specialty other than trap and
     * universal trap.
     */
    private Integer getModeIdFromSpecialtyAndShooterIndex(){
        String runtimeSpecialtyTrapKey = "";
        if (SpecialtyType.fromString(session.getSpecialty()) == SpecialtyType.TRAP) {
            runtimeSpecialtyTrapKey = "TR";
        } else if (SpecialtyType.fromString(session.getSpecialty()) == SpecialtyType.UNIVERSAL_TRAP){
            runtimeSpecialtyTrapKey = "UT";
        } else {
            return null; // modes for non TRAP / UNIVERSAL TRAP don't depend on shooter index
        }
        String orderedTrapModesKey = runtimeSpecialtyTrapKey + "_shooter_" + this.session.getShooterIndex();
        return runtimeStorageManager.getModeIdFromCode(orderedTrapModesKey);
    }

    /**
     * Prefers the session's stored mode id and uses the shooter-index lookup only when that is
     * null; the grid is emptied first and refilled only for non-skeet sessions.
     */
    private void setBarChartGrid(){
        Integer specialtyModeId = session.getSpecialtyModeId() != null ? session.getSpecialtyModeId() : this.getModeIdFromSpecialtyAndShooterIndex();
        gridLayout.removeAllViews();

        if (!this.isSkeet()) {
            ChartUtils.initializeGridLayout(this.context, this.gridLayout, specialtyModeId);
        }

        // Passes the stored mode id, which may be null; for skeet, the spinner listener later
        // replaces this image with one for the chosen mode.
        Drawable gridImage = ChartUtils.getImageFromSpecialtyMode(
                context,
                SpecialtyType.fromString(session.getSpecialty()),
                session.getSpecialtyModeId()
        );

        this.gridImageView.setImageDrawable(gridImage);
    }

    private void setUIListeners(){
        // Validation, button lock and progress all happen before the network call, so a second tap
        // cannot start a duplicate import until onError re-enables the button.
        importButton.setOnClickListener(v->{

            if (!validateRequiredField())
                return;

            disableImportButton();

            showRefreshSpinner();
            String gestgareCardId = Session.getInstance(context).getGestgareCard();
            Integer modeId = null;
            // Only skeet sends a mode id, mapped from the selected spinner entry's code; every
            // other specialty sends null.
            if(isSkeet()) {
                String modeCode = ((SerieConfigurationModel.ModeCode) modeSkeetSpinner.getSelectedItem()).getCode();
                modeId = runtimeStorageManager.getModeIdFromCode(modeCode);
            }
            // Both subscription and observation use fresh threads, so neither callback below runs
            // on the UI thread.
            disposables.add(seriesImportRepo.importSession(gestgareCardId, session.getProgressiveId(), modeId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                    .subscribeWith(new DisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            hideRefreshSpinner();
                            // The dialog is built on the UI thread; its click handler sets result
                            // 1000 and closes the screen.
                            runOnUiThread(() -> new SimpleTitleMessageOkDialog(
                                    context,
                                    "",
                                    context.getString(R.string.alert_session_correctly_imported),
                                    (dialog, which) -> {
                                        Intent resultIntent = new Intent();
                                        // The caller can read result code 1000 as a completed
                                        // import; the Intent carries no extras.
                                        setResult(1000, resultIntent);
                                        finish();
                                    }
                                    ).show());
                        }

                        @Override
                        public void onError(Throwable e) {
                            enableImportButton();
                            hideRefreshSpinner();
                            // An auth failure forces logout; network and all other errors only
                            // show a snackbar, leaving the button enabled for a retry.
                            if(e instanceof AuthException) {
                                Session.getInstance(context).requestLogout(ImportSessionActivity.this);
                            }else if(e instanceof NetworkException) {
                                SnackBarHelper.show(ImportSessionActivity.this, coordinatorLayout, getString(R.string.error_internet));
                            }else {
                                SnackBarHelper.show(ImportSessionActivity.this, coordinatorLayout, getString(R.string.error_server));
                            }
                        }
                    }));
        });

        // Runs here, so the spinner exists before setUIContent can hide its layout for an imported
        // session.
        setupSkeetModeSpinner();
    }

    private boolean validateRequiredField(){
        // Only a skeet session that is not yet imported needs a mode; when the spinner is empty,
        // the mode layout shakes and the click stops.
        if(isSkeet() && !session.isImported() && GenericUtils.isEmptySpinner(modeSkeetSpinner, modeSkeetErrorLabel)) {
            AnimationUtils.shakeView(modeSkeetLayout);
            return false;
        }

        return true;
    }

    private boolean isSkeet() {
        // Compares the raw specialty string with SKEET's name, so the session needs a non-null
        // specialty.
        return this.session.getSpecialty().equals(SpecialtyType.SKEET.getName());
    }

    private void setupSkeetModeSpinner()
    {
        // Non-skeet sessions hide the picker and never set an adapter or listener on it.
        if(!this.isSkeet()) {
            modeSkeetLayout.setVisibility(View.GONE);
            return;
        }

        skeetModesHint = new SerieConfigurationModel.ModeCode(getString(R.string.sk_mode_hint),"000");
        spinnerSkeetModesAdapter = new SpinnerAdapter<>(this, R.layout.spinner_item, skeetModes);
        spinnerSkeetModesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The list is reset and the hint placed first, so the hint always sits at position 0.
        skeetModes.clear();
        skeetModes.add(skeetModesHint);
        // Mode ids come from the SKEET entry of getModesForSpecialty, and each is kept only if
        // getModesForModeId holds it with a non-null code; when that data is absent, the spinner
        // holds just the hint.
        if (this.runtimeStorageManager.getModesForSpecialty() != null && this.runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET)!= null){
            for (Integer skeetModeId : this.runtimeStorageManager.getModesForSpecialty().get(SpecialtyType.SKEET)) {
                if (this.runtimeStorageManager.getModesForModeId() != null && this.runtimeStorageManager.getModesForModeId().get(skeetModeId) != null && this.runtimeStorageManager.getModesForModeId().get(skeetModeId).getModeCode() != null) {
                    String modeCode = this.runtimeStorageManager.getModesForModeId().get(skeetModeId).getModeCode();
                    SerieConfigurationModel.ModeCode skeetModeCode = new SerieConfigurationModel.ModeCode(
                            GenericUtils.getModeMessageFromCode(getApplicationContext(), modeCode),
                            modeCode
                    );
                    this.skeetModes.add(skeetModeCode);
                }
            }
        }

        modeSkeetSpinner.setAdapter(spinnerSkeetModesAdapter);
        spinnerSkeetModesAdapter.setFooterEnabled(false);

        // Each selection, including the first one Spinner reports after layout, updates the label
        // and swaps the grid image for the mode mapped from the selected code; the hint looks up
        // "000".
        modeSkeetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GenericUtils.updateSpinnerLabel(modeSkeetLabel, position, true);

                String modeCode = ((SerieConfigurationModel.ModeCode) modeSkeetSpinner.getSelectedItem()).getCode();
                Integer skeetModeId = runtimeStorageManager.getModeIdFromCode(modeCode);
                Drawable gridImage = ChartUtils.getImageFromSpecialtyMode(ImportSessionActivity.this.context, SpecialtyType.fromString(session.getSpecialty()), skeetModeId);
                gridImageView.setImageDrawable(gridImage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * isSkeet picks the bar layout: skeet gets its own, and every other specialty uses the trap
     * layout.
     */
    private void setBarData(GestgareSession session) {
        if (this.isSkeet()) {
            ChartUtils.setSkeetRowBarData(barChart, session.getShots());
        } else {
            ChartUtils.setTrapRowBarData(barChart, session.getShots());
        }
    }

    /**
     * Configures the chart for the specialty, sets margins for skeet or trap, then loads the
     * shots.
     */
    private void setupChart() {
        SpecialtyType specialtyType = SpecialtyType.fromString(session.getSpecialty());
        ChartUtils.setupSerieRowBarChart(barChart, specialtyType);

        if (this.isSkeet()) {
            setSkeetLayoutMargins(barChart);
        } else {
            setTrapLayoutMargins(barChart);
        }
        setBarData(session);
    }

    /**
     * Negative margins pull the chart out by 10dp on each side and 30dp upward, converted to
     * pixels; the existing LayoutParams are changed in place before the first layout pass.
     */
    private void setSkeetLayoutMargins(BarChart chart){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chart.getLayoutParams();
        int chartMarginLeftRight = (int)GenericUtils.getPixelFromDip(context, -10);
        int chartMarginTop = (int)GenericUtils.getPixelFromDip(context, -30);
        params.setMargins(chartMarginLeftRight,chartMarginTop,chartMarginLeftRight,0);
    }

    /**
     * Same as the skeet margins, but each side overlaps by 15dp instead of 10dp.
     */
    private void setTrapLayoutMargins(BarChart chart){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chart.getLayoutParams();
        int chartMarginLeftRight = (int)GenericUtils.getPixelFromDip(context, -15);
        int chartMarginTop = (int)GenericUtils.getPixelFromDip(context, -30);
        params.setMargins(chartMarginLeftRight,chartMarginTop,chartMarginLeftRight,0);
    }

    //ON ACTIVITY LIFECYCLE
    @Override
    protected void onResume() {
        super.onResume();
        // Hides the settings area every time the screen resumes.
        this.settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops a running import, so its callbacks never reach the views of
        // a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
