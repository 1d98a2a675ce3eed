/*
 * Shows shot analysis for one shooting specialty: overview plate counts, a daily-stats chart,
 * hit/miss bars, a per-schema table and two trajectory charts. onCreate reads the specialty, an
 * optional trained user and JSON shot info from the intent, and fills every view with empty
 * values. It then calls getShotAnalysisData, which zips four repository requests and, on the main
 * thread, passes the results to setShotAnalysisResponseData, which calls setShotAnalysisData and
 * setTrajectoryCharts. The filter and shotInfo fields are shared state read by every request; the
 * filter popup, the shot-configuration dialog, swipe-to-refresh and onResume all reload with them.
 * onPause disposes a pending load, and onResume repeats it or reloads when the filter has changed.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SchemaPlatformsRates;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;
import eu.jalvirix.hiengage.beretta.model.data.factory.PASpecialtyFactory;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PerformanceAssistantRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.PerformanceAssistantResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShotAnalysisResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryPerformance;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryPerformanceResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.AnimationUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.PerformanceAssistantUtils;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.adapter.ShotAnalysisTableAdapter;
import eu.jalvirix.hiengage.beretta.view.chart.DailyStatsChart;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart;
import eu.jalvirix.hiengage.beretta.view.chart.trajectory.PerspectiveTrajectoryPlotSeenFromSideChart;
import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageDialog;
import eu.jalvirix.hiengage.beretta.view.dialog.factory.SelectShotConfigurationDialogFactory;
import eu.jalvirix.hiengage.beretta.view.popupFilter.CustomPopupView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedList;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

/**
 * Acts as its own filter-popup listener, so the filter chosen in the popup opened by
 * onClickSettings arrives in onOkClick.
 */
public class ShotAnalysisActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener {

    private static final String TAG = "ShotAnalysisActivity";

    /**
     * Intent extra keys; the shot info extra carries a ShotInfo serialized as JSON, which onCreate
     * parses with Gson.
     */
    public static String EXTRA_SPECIALTY_ID = "EXTRA_SPECIALTY_ID";
    public static String EXTRA_SHOT_INFO = "EXTRA_SHOT_INFO";

    /**
     * Overlay made visible by showNoDataOverlay when a load reports zero filter plates.
     */
    LinearLayout NoDataOverlay;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView settingButton;
    TextView toolbarTitle;
    TextView trapModeTextView;
    TextView trapShotNumberTextView;
    CombinedChart daily_stats_combined_chart;
    TextView filterPlates;
    TextView specialtyTitleTextView;
    TextView OverviewFilterPlatesTextView;
    TextView OverviewTotalPlatesTextView;

    View shotInfoView;
    ImageView shotInfoTypeImageView;
    TextView shotInfoDegreeTextView;
    TextView shotInfoHeightTextView;
    TextView shotInfoLengthTextView;

    TextView helpTextShotAnalysisTrajectoryText;

    ConstraintLayout trajectoriesContainer;
    ImageView shooterIcon1;
    LineChart trajectoryChart1;
    ImageView shooterIcon2;
    LineChart trajectoryChart2;

    TextView showTrajectoriesTitle;
    TextView showTrajectoriesSubTitle;
    Switch showTrajectoriesSwitch;

    /**
     * The single bar whose progress both setProgressBarData and setProgressBarBottomData set.
     */
    ProgressBar ProgressBar;
    TextView progressBarRealizationRateHitTextView;
    TextView progressBarRealizationRateMissTextView;

    TextView progressBarBottomRealizationHitTextView;
    TextView progressBarBottomRealizationMissTextView;
    TextView progressBarBottomRealizationRateHitTextView;
    TextView progressBarBottomRealizationRateMissTextView;

    ImageView helpButtonOverview;
    ImageView helpButtonShotAnalysisTrajectory;
    ImageView helpButtonTrajectories;

    RecyclerView plateSchemesRecyclerView;

    private String specialtyTitle;
    private int specialtyId;

    private PerformanceAssistantRepo performanceAssistantRepo;
    /**
     * Subscription of the most recent combined load; getShotAnalysisData disposes the previous one
     * before replacing it, and onPause disposes it too.
     */
    Disposable disposable;
    /**
     * Set in onPause when the load was still active at dispose time, so that onResume repeats it.
     */
    private boolean loadCancelled = false;

    DailyStatsChart dailyStatsChart;
    PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart perspectiveTrajectoryPlotSeenFromAboveShooterLeftChart;
    PerspectiveTrajectoryPlotSeenFromSideChart perspectiveTrajectoryPlotSeenFromSideChart;

    private ShotAnalysisTableAdapter shotAnalysisTableAdapter;
    /**
     * Filter sent with every request; onOkClick and isFilterChanged replace it, a fully live load
     * saves it and any failed load resets it.
     */
    private SeriesFilter filter;

    private CustomPopupView cpv;

    // trained data
    private String trainedId = null;
    /**
     * Both trained extras must be present for trained mode; trainedId is passed to the shot
     * analysis and trajectory requests, even when it is null.
     */
    private String trainedEmail = null;

    /**
     * Default shot info until the intent extra or the configuration dialog replaces it; its type
     * also picks the shooter icon in setTrajectoryCharts.
     */
    private ShotInfo shotInfo = new ShotInfo();

    /**
     * List handed to the table adapter at setup; later loads give the adapter new lists through
     * updateData rather than changing this one.
     */
    private LinkedList<SchemaPlatformsRates> plateSchemes = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shot_analysis);

        // Views must be bound before the listeners are set and before any of the setText calls
        // below.
        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SHOT_ANALYSIS);

        Intent intent = getIntent();
        // Falls back to specialty id 1 when the extra is missing.
        specialtyId = intent.getIntExtra(EXTRA_SPECIALTY_ID, 1);
        trainedId = intent.getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = intent.getStringExtra("EXTRA_TRAINED_EMAIL_KEY");

        Bundle bundle = getIntent().getExtras();
        // When the intent has extras, the default shot info is replaced by the Gson-decoded JSON
        // extra.
        if (bundle != null) {
            String shotInfoString  = bundle.getString(EXTRA_SHOT_INFO);
            Gson gson = new Gson();
            shotInfo = gson.fromJson(shotInfoString, ShotInfo.class);
        }

        performanceAssistantRepo = PerformanceAssistantRepo.getInstance(this);
        // The filter in use starts as a fresh SeriesFilter; isFilterChanged later compares it
        // against another freshly built one.
        filter = new SeriesFilter(this);
        cpv = new CustomPopupView(this);
        cpv.setOnPopupClickListener(this);

        toolbarTitle.setText(getString(R.string.shot_analysis_title));

        // Trained mode needs both extras; the toolbar then shows the title, " - " and the email.
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
        }

        specialtyTitle = SpecialtyType.getDisplayName(this, specialtyId);
        specialtyTitleTextView.setText(specialtyTitle);

        // Trap and universal trap each get their own trajectory help text; other specialties keep
        // the layout's text.
        if (specialtyId == SpecialtyType.TRAP.getId()) {
            helpTextShotAnalysisTrajectoryText.setText(R.string.shot_analysis_trajectory_info_trap);
        }
        if (specialtyId == SpecialtyType.UNIVERSAL_TRAP.getId()) {
            helpTextShotAnalysisTrajectoryText.setText(R.string.shot_analysis_trajectory_info_trench);
        }

        specialtyTitleTextView.setText(specialtyTitle);
        setFilterData();

        // An empty response model fills the overview counts so the labels show its default values
        // until the first load returns.
        PerformanceAssistantResponseModel emptyModel = new PerformanceAssistantResponseModel();
        PerformanceAssistantUtils.setOverviewData(emptyModel, OverviewFilterPlatesTextView, OverviewTotalPlatesTextView);
        filterPlates.setText(GenericUtils.df_thousand_dot.format(emptyModel.getFilterPlates()));

        PerformanceAssistantUtils.setupShotInfoView(this, shotInfo, shotInfoView, shotInfoTypeImageView, shotInfoDegreeTextView, shotInfoHeightTextView, shotInfoLengthTextView);

        dailyStatsChart = new DailyStatsChart(daily_stats_combined_chart);

        // The show-trajectories choice is kept in the session, so the switch and container start
        // in the state last chosen.
        boolean trajectoriesShown = Session.getInstance(this).areTrajectoriesShown();
        showTrajectoriesSwitch.setChecked(trajectoriesShown);
        hideTrajectories(!trajectoriesShown);

        perspectiveTrajectoryPlotSeenFromAboveShooterLeftChart = new PerspectiveTrajectoryPlotSeenFromAboveShooterLeftChart(trajectoryChart1);
        perspectiveTrajectoryPlotSeenFromSideChart = new PerspectiveTrajectoryPlotSeenFromSideChart(trajectoryChart2);

        // empty data:
        setProgressBarData(0,0);
        // With zero hits and misses the percentage is 0/0, a float NaN; every comparison with NaN
        // is false and the cast gives 0, and both zero counts hide the labels.
        setProgressBarBottomData(0,0);
        // The adapter is built once here on the empty list with the specialty type; later loads
        // only update its data.
        setupPlateSchemesRecyclerView(plateSchemes, SpecialtyType.fromInteger(specialtyId));
        // Nested scrolling is turned off so the table does not take nested-scroll events as a
        // separate scrolling child.
        plateSchemesRecyclerView.setNestedScrollingEnabled(false);

        // first performance assistant request
        getShotAnalysisData(specialtyId);
        // The refresh listener is attached after the first load has started; that load shows the
        // spinner itself through setRefreshing.
        setupSwipeRefresh();
    }

    @Override
    protected void onPause() {
        if (disposable != null) {
            // Checked before dispose: a still-active subscription means the load did not finish,
            // so the flag makes onResume run it again.
            loadCancelled = !disposable.isDisposed();
            disposable.dispose();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load is repeated if the stored filter differs from the one in use or if one was
        // cancelled in onPause.
        if (isFilterChanged() || loadCancelled) {
            // The flag is cleared before reloading, so only a further pause during this new load
            // can set it again.
            loadCancelled = false;
            // do the performance assistant request
            getShotAnalysisData(specialtyId);
        }
    }

    /**
     * Listeners are attached through id lookups; the settings parent opens the popup, while the
     * settings button field serves as its anchor.
     */
    private void setViewsListeners() {
        this.findViewById(R.id.settingsParent).setOnClickListener(view -> onClickSettings());
        this.findViewById(R.id.helpButtonOverview).setOnClickListener(v -> onClickOverviewHelp());
        this.findViewById(R.id.helpButtonShotAnalysisTrajectory).setOnClickListener(v -> onClickShotAnalysisTrajectoriesHelp());
        this.findViewById(R.id.helpButtonTrajectories).setOnClickListener(v -> onClickTrajectoriesHelp());
        this.findViewById(R.id.helpButtonShotAnalysisTable).setOnClickListener(v -> onClickHelpButtonShotAnalysisTable());
        this.findViewById(R.id.showTrajectoriesSwitch).setOnClickListener(v -> showTrajectoriesSwitchClick());
    }

    /**
     * Gives the popup the current specialty before showing its specialty filter; the outcome comes
     * back through onOkClick or onCancelClick.
     */
    void onClickSettings() {
        cpv.setCurrentSpecialtyType(SpecialtyType.fromInteger(specialtyId));
        cpv.showPopup(settingButton, CustomPopupView.FilterType.SPECIALTY);
    }

    /**
     * Tooltip anchored below the overview help button; a tap dismisses it, and it can also be
     * cancelled.
     */
    void onClickOverviewHelp() {
        Tooltip.Builder builder = new Tooltip.Builder(helpButtonOverview)
                .setText(getString(R.string.pa_overview_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.show();
    }

    /**
     * Same tooltip style as the overview help, anchored on the trajectory help button with the
     * general trajectory message.
     */
    void onClickShotAnalysisTrajectoriesHelp() {
        Tooltip.Builder builder = new Tooltip.Builder(helpButtonShotAnalysisTrajectory)
                .setText(getString(R.string.shot_analysis_trajectory_info_msg))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.show();
    }

    void onClickTrajectoriesHelp() {
        // The legend layout is inflated without a parent because the dialog supplies its own
        // container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_show_trajectories_legend, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.create().show();
    }

    void onClickHelpButtonShotAnalysisTable() {
        SimpleTitleMessageDialog dialog = new SimpleTitleMessageDialog(this, getString(R.string.message_title_information), getString(R.string.shot_analysis_table_info_msg));
        dialog.show();
    }

    /**
     * Saves the switch state in the session before collapsing or expanding, so onCreate and each
     * finished load read the same choice.
     */
    void showTrajectoriesSwitchClick() {
        boolean showTrajectories = showTrajectoriesSwitch.isChecked();
        Session.getInstance(this).setTrajectoriesShown(showTrajectories);
        hideTrajectories(!showTrajectories);
    }

    private void findViewsByIds() {
        NoDataOverlay = findViewById(R.id.NoDataOverlay);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        settingButton = findViewById(R.id.settingsButton);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        trapModeTextView = findViewById(R.id.trapModeTextView);
        trapShotNumberTextView = findViewById(R.id.trapShotNumberTextView);
        daily_stats_combined_chart = findViewById(R.id.daily_stats_combined_chart);
        filterPlates = findViewById(R.id.filterPlates);
        specialtyTitleTextView = findViewById(R.id.specialtyTitleTextView);
        OverviewFilterPlatesTextView = findViewById(R.id.OverviewFilterPlatesTextView);
        OverviewTotalPlatesTextView = findViewById(R.id.OverviewTotalPlatesTextView);

        shotInfoView = findViewById(R.id.shotInfoView);
        shotInfoTypeImageView = findViewById(R.id.shotInfoTypeImageView);
        shotInfoDegreeTextView = findViewById(R.id.shotInfoDegreeTextView);
        shotInfoHeightTextView = findViewById(R.id.shotInfoHeightTextView);
        shotInfoLengthTextView = findViewById(R.id.shotInfoLengthTextView);

        helpTextShotAnalysisTrajectoryText = findViewById(R.id.helpTextShotAnalysisTrajectoryText);

        trajectoriesContainer = findViewById(R.id.trajectoriesContainer);
        shooterIcon1 = findViewById(R.id.shooterIcon1);
        trajectoryChart1 = findViewById(R.id.trajectoryChart1);
        shooterIcon2 = findViewById(R.id.shooterIcon2);
        trajectoryChart2 = findViewById(R.id.trajectoryChart2);

        showTrajectoriesTitle = findViewById(R.id.showTrajectoriesTitle);
        showTrajectoriesSubTitle = findViewById(R.id.showTrajectoriesSubTitle);
        showTrajectoriesSwitch = findViewById(R.id.showTrajectoriesSwitch);

        ProgressBar = findViewById(R.id.progress_bar);
        progressBarRealizationRateHitTextView = findViewById(R.id.progressBarRealizationRateHitTextView);
        progressBarRealizationRateMissTextView = findViewById(R.id.progressBarRealizationRateMissTextView);

        progressBarBottomRealizationHitTextView = findViewById(R.id.progressBarBottomRealizationHitTextView);
        progressBarBottomRealizationMissTextView = findViewById(R.id.progressBarBottomRealizationMissTextView);
        progressBarBottomRealizationRateHitTextView = findViewById(R.id.progressBarBottomRealizationRateHitTextView);
        progressBarBottomRealizationRateMissTextView = findViewById(R.id.progressBarBottomRealizationRateMissTextView);

        helpButtonOverview = findViewById(R.id.helpButtonOverview);
        helpButtonShotAnalysisTrajectory = findViewById(R.id.helpButtonShotAnalysisTrajectory);
        helpButtonTrajectories = findViewById(R.id.helpButtonTrajectories);

        plateSchemesRecyclerView = findViewById(R.id.plateSchemesRecyclerView);
    }

    /**
     * Hiding collapses the chart container and shows the short title without subtitle; showing
     * expands it and shows the longer title with subtitle.
     */
    private void hideTrajectories(boolean hide) {
        if (hide) {
            AnimationUtils.collapse(trajectoriesContainer);
            showTrajectoriesTitle.setText(R.string.show_charts);
            showTrajectoriesSubTitle.setVisibility(GONE);
        } else {
            AnimationUtils.expand(trajectoriesContainer);
            showTrajectoriesTitle.setText(R.string.too_much_info_title);
            showTrajectoriesSubTitle.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns true when a reload is needed, adopting the newly built filter as the one in use;
     * returns false and keeps the current filter otherwise.
     */
    private boolean isFilterChanged() {
        if(filter == null) {
            filter =  new SeriesFilter(this);
        } else {
            SeriesFilter newFilter = new SeriesFilter(this);

            CompetitionType competitionType = newFilter.getCompetitionType();
            TimeType timeType = newFilter.getTimeType();

            CompetitionType competitionTypeOld = filter.getCompetitionType();
            TimeType timeTypeOld = filter.getTimeType();

            // Competition type and time type are compared by ordinal; for example, switching the
            // time type from one kind to another returns true at once.
            if (competitionType.ordinal() != competitionTypeOld.ordinal() || timeType.getType().ordinal() != timeTypeOld.getType().ordinal()) {
                filter = newFilter;
                LogUtils.LOGD(TAG, "filter changed");
                return true;
            } else {
                // Only the NUM_PIATTELLI time type carries a count, so equal types are compared
                // further only there; both NUM_PIATTELLI with counts 50 and 100 counts as a
                // change.
                if (timeTypeOld.getType() == TimeType.Type.NUM_PIATTELLI && !timeTypeOld.getNumPiattelli().equals(timeType.getNumPiattelli())) {
                    filter = newFilter;
                    LogUtils.LOGD(TAG, "filter changed");
                    return true;
                }

                LogUtils.LOGD(TAG, "filter NOT changed");
                return false;
            }
        }

        // Reached only when no filter existed yet: a new one is built and a load is requested.
        return true;
    }

    /**
     * Fills the overview counts, daily chart, both bars and the table from one plate analysis; the
     * header shows filter plates and total plates, while filterPlates shows config plates.
     */
    private void setShotAnalysisData(ShotAnalysisResponseModel.PlateAnalysis shotAnalysisResponseData, SchemaLocationsResponseModel schemaLocationsResponseData) {

        OverviewFilterPlatesTextView.setText(GenericUtils.df_thousand_dot.format(shotAnalysisResponseData.getFilterPlates()));
        OverviewTotalPlatesTextView.setText(GenericUtils.df_thousand_dot.format(shotAnalysisResponseData.getTotPlates()));
        filterPlates.setText(GenericUtils.df_thousand_dot.format(shotAnalysisResponseData.getConfigPlates()));

        dailyStatsChart.updateData(PASpecialtyFactory.createDailyStatsList(shotAnalysisResponseData.getDailyStats()));

        setProgressBarData(shotAnalysisResponseData.getRealization(), shotAnalysisResponseData.getMissed());
        setProgressBarBottomData(shotAnalysisResponseData.getRealization(), shotAnalysisResponseData.getMissed());

        LinkedList<SchemaPlatformsRates> shotAnalysisTable = getShotAnalysisTable(SpecialtyType.fromInteger(specialtyId), shotAnalysisResponseData, schemaLocationsResponseData);
        setPlateSchemesRecyclerViewData(shotAnalysisTable);
    }

    /**
     * Builds one table row per schema location, in ascending schema id order, adding the heat-map
     * realization for that schema's platform when a heat-map entry exists.
     */
    public LinkedList<SchemaPlatformsRates> getShotAnalysisTable(SpecialtyType type,
                                                                 ShotAnalysisResponseModel.PlateAnalysis shotAnalysisResponseData,
                                                                 SchemaLocationsResponseModel schemaLocationsResponseData) {

        LinkedList<SchemaPlatformsRates> result = new LinkedList<>();
        // Both lookups are keyed by schema id; when two entries share an id, the later one in the
        // response overwrites the earlier.
        HashMap<Integer, SchemaLocationsResponseModel.SchemaLocation> schemaLocations = new HashMap<>();
        for (SchemaLocationsResponseModel.SchemaLocation schemaLocation : schemaLocationsResponseData.getResponse().getSchemaLocations()) {
            schemaLocations.put(schemaLocation.getSchema(), schemaLocation);
        }
        HashMap<Integer, ShotAnalysisResponseModel.HeatMapEntry> map = new HashMap<>();
        for (ShotAnalysisResponseModel.HeatMapEntry entry : shotAnalysisResponseData.getMap()) {
            map.put(entry.getSchema(), entry);
        }

        SchemaLocationsResponseModel.SchemaLocation schemaLocation;
        ShotAnalysisResponseModel.HeatMapEntry heatMap;

        // walk schema ids upwards until every known schema location has been added
        int schemaId = 0, itemAdded = 0;
        // Stops once as many rows as distinct schema locations exist; with locations {1, 3} and a
        // heat-map entry for 3, id 0 is skipped, 1 adds a row without rates, 2 is skipped and 3
        // adds a row with its rate.
        while (itemAdded < schemaLocations.size()){
            schemaLocation = schemaLocations.get(schemaId);
            heatMap = map.get(schemaId);
            if(schemaLocation != null) {
                // Each known schema gets a row even without heat-map data; its platform rates
                // start null, and only the platform named by the heat-map entry gets its
                // realization.
                SchemaPlatformsRates emptySchemaPlatformsRates = new SchemaPlatformsRates(schemaLocation, null, null, null, null, null);
                if(heatMap != null)
                    emptySchemaPlatformsRates.setPlatform(heatMap.getPlatform(), new SchemaPlatformsRates.PlatformRate(heatMap.getRealization(), true));
                result.add(emptySchemaPlatformsRates);
                itemAdded++;
            }
            schemaId++;
        }

        return result;
    }

    public void showNoDataOverlay(boolean show) {
        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread(() -> {
            if(show)
                NoDataOverlay.setVisibility(View.VISIBLE);
            else
                NoDataOverlay.setVisibility(View.GONE);
        });
    }

    /**
     * Runs on the UI thread; a missing response or response body falls back to an empty
     * PlateAnalysis, while a present body with zero filter plates raises the no-data overlay.
     */
    private void setShotAnalysisResponseData(ShotAnalysisResponseModel shotAnalysisResponseData,
                                             SchemaLocationsResponseModel schemaLocationsResponseData,
                                             ShootingConfigurationsResponseModel shootingConfigurationsResponseData,
                                             TrajectoryPerformanceResponseModel trajectoryPerformanceResponseData) {
        runOnUiThread(() -> {
            boolean dataLoaded = true;
            ShotAnalysisResponseModel.PlateAnalysis plateAnalysis;
            if (shotAnalysisResponseData == null || shotAnalysisResponseData.getResponse() == null) {
                plateAnalysis = new ShotAnalysisResponseModel.PlateAnalysis();
            } else {
                plateAnalysis = shotAnalysisResponseData.getResponse().getPlate_analysis();
                if (plateAnalysis.getFilterPlates() == 0) {
                    dataLoaded = false;
                }
            }

            setFilterData(); // refresh the filter labels

            // The shot-info view's click listener is rebound on each load so the dialog offers the
            // latest schema locations and shooting configurations.
            setupSelectShotConfigurationDialogLauncher(shotInfoView, specialtyId, schemaLocationsResponseData, shootingConfigurationsResponseData);
            setShotAnalysisData(plateAnalysis, schemaLocationsResponseData);
            setTrajectoryCharts(trajectoryPerformanceResponseData.getResponse());
            showNoDataOverlay(!dataLoaded);
        });
    }

    private void setupSelectShotConfigurationDialogLauncher(View view, int specialtyId, SchemaLocationsResponseModel schemaLocationsResponseData, ShootingConfigurationsResponseModel shootingConfigurationsResponseData) {
        // When the user picks a configuration, the new shot info replaces the current one, the
        // header view is redrawn and a fresh load runs with it.
        view.setOnClickListener(v -> {
            SelectShotConfigurationDialogFactory.create(v.getContext(), specialtyId, schemaLocationsResponseData, shootingConfigurationsResponseData, (newShotInfo, dialog) -> {
                shotInfo = newShotInfo;
                PerformanceAssistantUtils.setupShotInfoView(ShotAnalysisActivity.this.getBaseContext(), shotInfo, shotInfoView, shotInfoTypeImageView, shotInfoDegreeTextView, shotInfoHeightTextView, shotInfoLengthTextView);
                getShotAnalysisData(specialtyId);
            });
        });
    }

    /**
     * Starts a combined load for the given specialty using the current filter, shot info and
     * trainedId; changing any of them later needs another call.
     */
    private void getShotAnalysisData(int specialtyId){
        // Trajectory charts stay hidden during the load and are shown again after a successful one
        // only if the session setting allows it.
        trajectoriesContainer.setVisibility(GONE);

        // A swipe gesture has already started the spinner, so it is only started here for loads
        // triggered in code.
        if(!swipeRefreshLayout.isRefreshing())
            setRefreshing(true);

        Observable<ShotAnalysisResponseModel> shotAnalysisResponseObservable =
                performanceAssistantRepo.getShotAnalysisData(trainedId, filter, specialtyId, shotInfo)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();

        Observable<SchemaLocationsResponseModel> schemaLocationsResponseModelObservable =
                performanceAssistantRepo.getSchemaLocationsData(specialtyId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();

        Observable<ShootingConfigurationsResponseModel> shootingConfigurationsResponseModelObservable =
                performanceAssistantRepo.getShootingConfigurationsData(specialtyId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();

        Observable<TrajectoryPerformanceResponseModel> trajectoryPerformanceResponseModelObservable =
                performanceAssistantRepo.getTrajectoryPerformance(trainedId, filter, specialtyId, shotInfo)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable();

        // Disposing the previous load first keeps an older response from overwriting the views
        // after a newer request has started.
        if (disposable != null) {
            disposable.dispose();
        }

        // zip waits for one item from each of the four sources and packs them into a map under
        // fixed string keys; the success handler reads the same keys back, so both sides must
        // match.
        disposable = Observable.zip(
                shotAnalysisResponseObservable.subscribeOn(Schedulers.io()),
                schemaLocationsResponseModelObservable.subscribeOn(Schedulers.io()),
                shootingConfigurationsResponseModelObservable.subscribeOn(Schedulers.io()),
                trajectoryPerformanceResponseModelObservable.subscribeOn(Schedulers.io()),
                (shotAnalysisResponseData,
                 schemaLocationsResponseData,
                 shootingConfigurationsResponseData,
                 trajectoryPerformanceResponseData) -> {
                    HashMap<String, Object> retMap = new HashMap<>();

                    retMap.put("shotAnalysisResponse", shotAnalysisResponseData);
                    retMap.put("schemaLocationsResponse", schemaLocationsResponseData);
                    retMap.put("shootingConfigurationsResponse", shootingConfigurationsResponseData);
                    retMap.put("trajectoryResponse", trajectoryPerformanceResponseData);
                    return retMap;

                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            ShotAnalysisResponseModel shotAnalysisResponse = (ShotAnalysisResponseModel) data.get("shotAnalysisResponse");
                            SchemaLocationsResponseModel schemaLocationsResponse = (SchemaLocationsResponseModel) data.get("schemaLocationsResponse");
                            ShootingConfigurationsResponseModel shootingConfigurationsResponse = (ShootingConfigurationsResponseModel) data.get("shootingConfigurationsResponse");
                            TrajectoryPerformanceResponseModel trajectoryPerformanceResponseModel = (TrajectoryPerformanceResponseModel) data.get("trajectoryResponse");

                            setRefreshing(false);

                            // If any of the four responses is null the views are left as they were
                            // and only the internet error message is shown.
                            if (shotAnalysisResponse == null || schemaLocationsResponse == null || shootingConfigurationsResponse == null || trajectoryPerformanceResponseModel == null) {
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            } else {
                                // A cached response still fills the views but shows the internet
                                // error message and leaves the filter unsaved; only a fully live
                                // result saves the filter.
                                if (shotAnalysisResponse.isCached() || schemaLocationsResponse.isCached() || shootingConfigurationsResponse.isCached() || trajectoryPerformanceResponseModel.isCached()) {
                                    SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                                } else {
                                    filter.save();
                                }

                                // Trajectories are shown again before the views are filled, and
                                // only when the session setting is on.
                                if (Session.getInstance(this).areTrajectoriesShown()) {
                                    trajectoriesContainer.setVisibility(VISIBLE);
                                }
                                setShotAnalysisResponseData(shotAnalysisResponse, schemaLocationsResponse, shootingConfigurationsResponse, trajectoryPerformanceResponseModel);
                            }
                        },
                        e -> {
                            setRefreshing(false);
                            e.printStackTrace();
                            // Every error stops the spinner and resets the filter; an
                            // AuthException then requests logout, a NetworkException shows the
                            // internet message and anything else shows the server message.
                            if (e instanceof AuthException) {
                                filter.reset();
                                setRefreshing(false);

                                //redirect the app to the login activity!
                                Session.getInstance(getBaseContext()).requestLogout(this);
                            } else if (e instanceof NetworkException) {
                                filter.reset();
                                setRefreshing(false);
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                            } else {
                                filter.reset();
                                setRefreshing(false);
                                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                            }
                        }
                );
    }

    private void setRefreshing(boolean refreshing) {
        // Posted to the UI thread so loads and handlers can call it from any thread.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    private void setupSwipeRefresh() {
        // A pull-to-refresh reloads with the current specialty, filter and shot info.
        swipeRefreshLayout.setOnRefreshListener(
                () -> getShotAnalysisData(specialtyId)
        );
    }

    /**
     * Labels are read from the filter in use, so they are refreshed after each load in case the
     * popup or isFilterChanged replaced it.
     */
    private void setFilterData() {
        trapModeTextView.setText(GenericUtils.getCompetitionFilterString(this.getBaseContext(), filter.getCompetitionType()));
        trapShotNumberTextView.setText(GenericUtils.getTimeFilterString(this.getBaseContext(), filter.getTimeType()));
    }

    /**
     * Converts counts to a whole percentage; 3 hits and 397 misses give 0.75, truncated to 0, then
     * raised to 1 so a nonzero hit share never reads 0%.
     */
    private void setProgressBarData(int realization, int missed) {
        float realizationPerc = realization * 100f / (realization + missed);
        int realizationPercInt = (int) realizationPerc;
        if (realizationPerc > 0 && realizationPerc < 1) {
            realizationPercInt = 1;
        } else if (realizationPerc > 99 && realizationPerc < 100) {
            realizationPercInt = 99;
        }
        // Misses take the remainder; with any miss the hit share is below 100 and truncates to at
        // most 99, so a nonzero miss share reads at least 1%.
        int missedPercInt = 100 - realizationPercInt;

        ProgressBar.setProgress(realizationPercInt);

        // Each label is shown only when its count is above zero; a zero count hides it with GONE.
        if (realization > 0) {
            progressBarRealizationRateHitTextView.setText(realizationPercInt + "%");
            progressBarRealizationRateHitTextView.setVisibility(VISIBLE);
        } else {
            progressBarRealizationRateHitTextView.setVisibility(GONE);
        }

        if (missed > 0) {
            progressBarRealizationRateMissTextView.setText(missedPercInt + "%");
            progressBarRealizationRateMissTextView.setVisibility(VISIBLE);
        } else {
            progressBarRealizationRateMissTextView.setVisibility(GONE);
        }
    }

    /**
     * Same percentage rule as setProgressBarData, but the bottom labels also show the hit and miss
     * counts formatted with the thousands pattern.
     */
    private void setProgressBarBottomData(int realization, int missed) {
        float realizationPerc = realization * 100f / (realization + missed);
        int realizationPercInt = (int) realizationPerc;
        if (realizationPerc > 0 && realizationPerc < 1) {
            realizationPercInt = 1;
        } else if (realizationPerc > 99 && realizationPerc < 100) {
            realizationPercInt = 99;
        }
        int missedPercInt = 100 - realizationPercInt;

        ProgressBar.setProgress(realizationPercInt);

        // Zero hits or zero misses removes both labels of that side with GONE; INVISIBLE is used
        // only where a label must keep its space.
        boolean hasHits = realization > 0;
        boolean hasMisses = missed > 0;
        if (hasHits) {
            if (realizationPercInt > 0) {
                progressBarBottomRealizationRateHitTextView.setText(realizationPercInt + "%");
                progressBarBottomRealizationRateHitTextView.setVisibility(VISIBLE);
            } else {
                progressBarBottomRealizationRateHitTextView.setVisibility(INVISIBLE);
            }
            if (realization > 0) {
                progressBarBottomRealizationHitTextView.setText(GenericUtils.df_thousand_dot.format(realization));
                progressBarBottomRealizationHitTextView.setVisibility(VISIBLE);
            } else {
                progressBarBottomRealizationHitTextView.setVisibility(INVISIBLE);
            }
        } else {
            progressBarBottomRealizationRateHitTextView.setVisibility(GONE);
            progressBarBottomRealizationHitTextView.setVisibility(GONE);
        }

        if (hasMisses) {
            if (missedPercInt > 0) {
                progressBarBottomRealizationRateMissTextView.setText(missedPercInt + "%");
                progressBarBottomRealizationRateMissTextView.setVisibility(VISIBLE);
            } else {
                progressBarBottomRealizationRateMissTextView.setVisibility(INVISIBLE);
            }

            if (missed > 0) {
                progressBarBottomRealizationMissTextView.setVisibility(VISIBLE);
                progressBarBottomRealizationMissTextView.setText(GenericUtils.df_thousand_dot.format(missed));
            } else {
                progressBarBottomRealizationMissTextView.setVisibility(INVISIBLE);
            }

        } else {
            progressBarBottomRealizationRateMissTextView.setVisibility(GONE);
            progressBarBottomRealizationMissTextView.setVisibility(GONE);
        }
    }

    /**
     * Vertical list with a single adapter created for the specialty;
     * setPlateSchemesRecyclerViewData later swaps its data on the UI thread.
     */
    private void setupPlateSchemesRecyclerView(LinkedList<SchemaPlatformsRates> list, SpecialtyType specialtyType) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        plateSchemesRecyclerView.setLayoutManager(layoutManager);

        shotAnalysisTableAdapter = new ShotAnalysisTableAdapter(list, specialtyType);

        plateSchemesRecyclerView.setAdapter(shotAnalysisTableAdapter);
    }

    private void setPlateSchemesRecyclerViewData(LinkedList<SchemaPlatformsRates> list) {
        runOnUiThread(() -> {
            shotAnalysisTableAdapter.updateData(list);
            checkForEmptyCardsList();
        });
    }

    private void checkForEmptyCardsList() {
        if (plateSchemes.size() == 0)
            plateSchemesRecyclerView.setVisibility(GONE);
        else
            plateSchemesRecyclerView.setVisibility(VISIBLE);
    }

    private void setTrajectoryCharts(TrajectoryPerformance trajectoryPerformance) {
        // Both charts are cleared before redrawing so lines from the previous load do not remain.
        trajectoryChart1.clear();
        trajectoryChart2.clear();

        // The shot type picks the top-view shooter icon; a type other than left, center or right
        // keeps the previous icon.
        switch (shotInfo.getType()) {
            case "left":
                shooterIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shooter_top_left_left));
                break;
            case "center":
                shooterIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shooter_top_left_center));
                break;
            case "right":
                shooterIcon1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.shooter_top_left_right));
                break;
        }

        // For universal trap all hit and missed percentiles are nulled on the response object
        // before drawing, so neither chart receives them.
        if (specialtyId == SpecialtyType.UNIVERSAL_TRAP.getId()) {
            trajectoryPerformance.setHit_25_percentile(null);
            trajectoryPerformance.setHit_50_percentile(null);
            trajectoryPerformance.setHit_75_percentile(null);

            trajectoryPerformance.setMissed_25_percentile(null);
            trajectoryPerformance.setMissed_50_percentile(null);
            trajectoryPerformance.setMissed_75_percentile(null);
        }

        // Both charts draw from the same TrajectoryPerformance object, so the nulling above
        // applies to each.
        perspectiveTrajectoryPlotSeenFromAboveShooterLeftChart.drawPerformanceAssistance(trajectoryPerformance);

        perspectiveTrajectoryPlotSeenFromSideChart.drawPerformanceAssistance(trajectoryPerformance);
    }

    //  Filter popup interface

    @Override
    public void onOkClick(SeriesFilter filter) {
        // Adopts the filter chosen in the popup and reloads immediately; the labels update when
        // that load returns.
        this.filter = filter;
        getShotAnalysisData(specialtyId);
    }

    /**
     * Cancelling keeps the current filter and starts no load.
     */
    @Override
    public void onCancelClick() {
    }

}
