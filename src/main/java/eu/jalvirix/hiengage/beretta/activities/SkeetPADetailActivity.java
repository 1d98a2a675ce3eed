/*
 * Builds the skeet performance detail screen for one specialty, either for the signed-in user or,
 * when trained-user extras are present, for that trained user. onCreate reads the specialty id,
 * renders an empty state and starts getSpecialtyPAData, which runs four backend requests in
 * parallel, zips them and hands two of the responses to setResponseData. setResponseData turns
 * those into a SkeetPASpecialty and its config through the factories, then fills the overview,
 * chart, progress bars and the best-score, top-missed and undefined tables on the UI thread. The
 * shared ActivityFilter drives both the requests and the header labels; it is replaced from the
 * filter popup or when isFilterChanged sees a difference, saved after a live response and reset on
 * error. backendCallDisposable holds the one request in flight: a new load disposes the old one,
 * and onPause cancels it and sets reloadOnResume.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.factories.PASpecialtyConfigFactory;
import eu.jalvirix.hiengage.beretta.factories.PASpecialtyFactory;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.PASpecialtyModel;
import eu.jalvirix.hiengage.beretta.models.SkeetPASpecialty;
import eu.jalvirix.hiengage.beretta.models.SkeetPASpecialtyConfig;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.TimeType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.PASpecialtyConfigResponseModel;
import eu.jalvirix.hiengage.beretta.network.PerformanceAssistantResponseModel;
import eu.jalvirix.hiengage.beretta.network.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.network.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.network.SpecialtyPAResponseModel;
import eu.jalvirix.hiengage.beretta.ui.CustomPopupView;
import eu.jalvirix.hiengage.beretta.ui.chart.DailyStatsChart;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the popup listener so that the filter popup opened from the settings button reports
 * OK or cancel back to this activity.
 */
public class SkeetPADetailActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener {
    /**
     * Tag passed to LogUtils for the filter-change debug messages.
     */
    private static final String TAG = SkeetPADetailActivity.class.getSimpleName();
    /**
     * Intent key for the specialty id; onCreate falls back to 1 when the extra is missing.
     */
    public static String EXTRA_SPECIALTY_ID = "EXTRA_SPECIALTY_ID";

    /**
     * Made visible by showNoDataOverlay when the response reports zero filtered plates.
     */
    LinearLayout NoDataOverlay;

    TextView specialtyTitleTextView;

    CoordinatorLayout coordinatorLayout;

    SwipeRefreshLayout swipeRefreshLayout;

    TextView skeetModeTextView;
    TextView skeetShotNumberTextView;
    CombinedChart daily_stats_combined_chart;
    TextView filterPlates;

    RelativeLayout skeetCategoryTopLayout;
    TextView skeetCategoryTopPCTextView;
    TextView VirtualCategoryContentTextView;
    TextView OverviewFilterPlatesTextView;
    TextView OverviewTotalPlatesTextView;
    ProgressBar ProgressBar;
    TextView progressBarRealizationRateHitTextView;
    TextView progressBarRealizationRateMissTextView;
    ImageView ProgressBarArrowGreen;
    TextView progressBarBottomRealizationRateHitTextView;
    TextView progressBarBottomRealizationHitTextView;
    ImageView ProgressBarArrowRed;
    TextView progressBarBottomRealizationRateMissTextView;
    TextView progressBarBottomRealizationMissTextView;


    //Area Best Scores
    TableLayout bestScoreTableLayout;

    //Area Top Missed
    ConstraintLayout skeetTopMissedLinearLayout;
    TableLayout topMissedTableLayout;

    //Area Finali
    LinearLayout finalDivisorLayout;
    RelativeLayout finalContainer;
    TableLayout bestScoreFinalTableLayout;
    ConstraintLayout skeetFinalTopMissedLinearLayout;
    TableLayout topMissedFinalTableLayout;
    //Area Undefined
    LinearLayout undefinedDivisorLayout;
    TableLayout undefinedTableLayout;
    TableRow bestScoreRowUndefined;
    TextView bestScoreRowUndefinedTotPlatesTextView;
    TextView bestScoreRowUndefinedHitPlatesTextView;
    TextView bestScoreRowUndefinedPercentageTextView;

    //Help Button
    ImageView helpButtonOverview;
    ImageView helpButtonCategory;
    ImageView helpButtonTopCategory;
    ImageView helpButtonTopMissed;
    ImageView helpButtonTopMissedFinals;

    /**
     * API client taken in onCreate; every load issues its four requests through it.
     */
    private BerettaAPI berettaAPI;

    ImageView settingButton;
    TextView toolbarTitle;

    /**
     * Filter sent with the specialty and config requests and shown in the header; replaced by the
     * popup or by isFilterChanged, saved only after a non-cached response, reset when a request
     * fails.
     */
    private ActivityFilter filter;
    /**
     * Specialty id read once in onCreate and reused by every reload, the settings popup and swipe
     * refresh.
     */
    private int specialtyId;
    /**
     * Handle of the single zipped request in flight; disposing it stops its callbacks from
     * updating the views.
     */
    private Disposable backendCallDisposable;
    /**
     * Set by onPause when it cancels a live request, so onResume knows to issue it again.
     */
    private boolean reloadOnResume = false;
    /**
     * Filter popup, created once in onCreate with this activity as its listener.
     */
    private CustomPopupView cpv;
    /**
     * Trained-user id from the intent, or null for the signed-in user's own data; passed unchanged
     * to the specialty and config requests.
     */
    private String trainedId = null;


    /**
     * Wrapper around the combined chart; it must exist before setResponseData runs, since that
     * updates its data.
     */
    DailyStatsChart dailyStatsChart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skeet_pa_detail);

        // View lookup has to follow setContentView, and every later step in onCreate reads the
        // fields it fills.
        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SKEET_DETAIL);

        //Check if it's a Trained Skeet Detail Activity
        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        String trainedEmail =  getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");
        // Trained mode needs both extras; with only one of them the screen stays in own-data mode
        // and trainedId, though set, is still sent with the requests.
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - "+trainedEmail));
        }

        berettaAPI = BerettaAPI.getInstance(this);
        // The filter must exist before setResponseData and getSpecialtyPAData, which both read it.
        filter = new ActivityFilter(this);

        cpv = new CustomPopupView(this);
        cpv.setOnPopupClickListener(this);

        specialtyId = getIntent().getIntExtra(EXTRA_SPECIALTY_ID, 1);
        String specialtyName = SpecialtyType.getDisplayName(this, specialtyId);
        specialtyTitleTextView.setText(specialtyName);
        toolbarTitle.setText(specialtyName);

        dailyStatsChart = new DailyStatsChart(daily_stats_combined_chart);
        // Renders the empty state first: with null responses setResponseData builds a specialty
        // from an empty response model and keeps the no-data overlay hidden.
        setResponseData(null, null);

        // Starts the first load; later loads come from swipe refresh, the popup's OK, and
        // onResume.
        getSpecialtyPAData(specialtyId);

        setupSwipeRefresh();

    }


    @Override
    protected void onPause() {
        // Cancels any request still in flight so its callbacks do not touch the views while the
        // activity is paused. A cancelled request is issued again on resume.
        if (backendCallDisposable != null && !backendCallDisposable.isDisposed()) {
            backendCallDisposable.dispose();
            reloadOnResume = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches on resume only when the filter was changed elsewhere or a request was cancelled
        // by the pause, so that returning to the screen does not repeat the request each time.
        if (isFilterChanged() || reloadOnResume) {
            reloadOnResume = false;
            getSpecialtyPAData(specialtyId);
        }
    }

    /**
     * Looks views up by id again instead of using the fields, which also covers the two top-hit
     * help buttons that have no field; both of them open the same help document.
     */
    private void setViewsListeners() {
        findViewById(R.id.settingsParent).setOnClickListener(v -> onClickSettings());
        findViewById(R.id.helpButtonOverview).setOnClickListener(v -> onClickOverviewHelp());
        findViewById(R.id.helpButtonCategory).setOnClickListener(v -> onClickCategoryHelp());
        findViewById(R.id.helpButtonTopCategory).setOnClickListener(v -> onClickTopCategoryHelp());
        findViewById(R.id.helpButtonTopHit).setOnClickListener(v -> onClickTopHitHelp());
        findViewById(R.id.helpButtonTopHitFinals).setOnClickListener(v -> onClickTopHitHelpFinals());
        findViewById(R.id.helpButtonTopMissed).setOnClickListener(v -> onClickTopMissedHelp());
        findViewById(R.id.helpButtonTopMissedFinals).setOnClickListener(v -> onClickTopMissedHelpFinals());
    }

    /**
     * Tells the popup which specialty is shown before opening it under the settings button; the
     * chosen filter comes back through onOkClick.
     */
    void onClickSettings() {
        cpv.setCurrentSpecialtyType(SpecialtyType.fromInteger(specialtyId));
        cpv.showPopup(settingButton, CustomPopupView.FilterType.SPECIALTY);
    }

    /**
     * Tooltip opens below the help icon and closes on tap or outside touch; the category and
     * top-category tooltips follow the same pattern with their own texts.
     */
    void onClickOverviewHelp() {
        new Tooltip.Builder(helpButtonOverview)
                .setText(getString(R.string.pa_overview_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onClickCategoryHelp() {
        new Tooltip.Builder(helpButtonCategory)
                .setText(getString(R.string.pa_category_beta_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onClickTopCategoryHelp() {
        new Tooltip.Builder(helpButtonTopCategory)
                .setText(getString(R.string.pa_topcategory_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.BOTTOM)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    void onClickTopHitHelp() {
        openInfoWebPage();
    }

    void onClickTopHitHelpFinals() {
        openInfoWebPage();
    }

    /**
     * Opens the fixed help document with ACTION_VIEW, leaving the system to pick an app that can
     * show it.
     */
    private void openInfoWebPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help-docs.example/help/pa_skeet_performance.pdf"));
        startActivity(intent);
    }

    /**
     * Top-missed tooltips open above the icon (Gravity.TOP) rather than below it like the overview
     * and category ones.
     */
    void onClickTopMissedHelp() {
        new Tooltip.Builder(helpButtonTopMissed)
                .setText(getString(R.string.pa_topmissed_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.TOP)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    /**
     * The finals variant reuses the same explanation text and only anchors to the finals help
     * icon.
     */
    void onClickTopMissedHelpFinals() {
        new Tooltip.Builder(helpButtonTopMissedFinals)
                .setText(getString(R.string.pa_topmissed_explanation))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.TOP)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    /**
     * Caches the views read by the render methods; it must run after setContentView, or every
     * lookup returns null.
     */
    private void findViewsByIds() {
        NoDataOverlay = findViewById(R.id.NoDataOverlay);
        specialtyTitleTextView = findViewById(R.id.specialtyTitleTextView);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        settingButton = findViewById(R.id.settingsButton);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        skeetModeTextView = findViewById(R.id.skeetModeTextView);
        skeetShotNumberTextView = findViewById(R.id.skeetShotNumberTextView);
        daily_stats_combined_chart = findViewById(R.id.daily_stats_combined_chart);
        filterPlates = findViewById(R.id.filterPlates);
        skeetCategoryTopLayout = findViewById(R.id.skeetCategoryTopLayout);
        skeetCategoryTopPCTextView = findViewById(R.id.skeetCategoryTopPCTextView);
        VirtualCategoryContentTextView = findViewById(R.id.VirtualCategoryContentTextView);
        OverviewFilterPlatesTextView = findViewById(R.id.OverviewFilterPlatesTextView);
        OverviewTotalPlatesTextView = findViewById(R.id.OverviewTotalPlatesTextView);
        ProgressBar = findViewById(R.id.progress_bar);
        progressBarRealizationRateHitTextView = findViewById(R.id.progressBarRealizationRateHitTextView);
        progressBarRealizationRateMissTextView = findViewById(R.id.progressBarRealizationRateMissTextView);
        ProgressBarArrowGreen = findViewById(R.id.ProgressBarArrowGreen);
        progressBarBottomRealizationRateHitTextView = findViewById(R.id.progressBarBottomRealizationRateHitTextView);
        progressBarBottomRealizationHitTextView = findViewById(R.id.progressBarBottomRealizationHitTextView);
        ProgressBarArrowRed = findViewById(R.id.ProgressBarArrowRed);
        progressBarBottomRealizationRateMissTextView = findViewById(R.id.progressBarBottomRealizationRateMissTextView);
        progressBarBottomRealizationMissTextView = findViewById(R.id.progressBarBottomRealizationMissTextView);
        bestScoreTableLayout = findViewById(R.id.bestScoreTableLayout);
        skeetTopMissedLinearLayout = findViewById(R.id.skeetTopMissedLinearLayout);
        topMissedTableLayout = findViewById(R.id.topMissedTableLayout);
        finalDivisorLayout = findViewById(R.id.finalDivisorLayout);
        finalContainer = findViewById(R.id.finalContainer);
        bestScoreFinalTableLayout = findViewById(R.id.bestScoreFinalTableLayout);
        skeetFinalTopMissedLinearLayout = findViewById(R.id.skeetFinalTopMissedLinearLayout);
        topMissedFinalTableLayout = findViewById(R.id.topMissedFinalTableLayout);
        undefinedDivisorLayout = findViewById(R.id.undefinedDivisorLayout);
        undefinedTableLayout = findViewById(R.id.undefinedTableLayout);
        bestScoreRowUndefined = findViewById(R.id.bestScoreRowUndefined);
        bestScoreRowUndefinedTotPlatesTextView = findViewById(R.id.bestScoreRowUndefinedTotPlatesTextView);
        bestScoreRowUndefinedHitPlatesTextView = findViewById(R.id.bestScoreRowUndefinedHitPlatesTextView);
        bestScoreRowUndefinedPercentageTextView = findViewById(R.id.bestScoreRowUndefinedPercentageTextView);
        helpButtonOverview = findViewById(R.id.helpButtonOverview);
        helpButtonCategory = findViewById(R.id.helpButtonCategory);
        helpButtonTopCategory = findViewById(R.id.helpButtonTopCategory);
        helpButtonTopMissed = findViewById(R.id.helpButtonTopMissed);
        helpButtonTopMissedFinals = findViewById(R.id.helpButtonTopMissedFinals);
    }

    /**
     * Returns true, and swaps in a fresh filter, when the competition type, the time type's kind,
     * or for a plate-count kind the plate count differs from the held filter; otherwise the held
     * filter stays.
     */
    private boolean isFilterChanged() {
        // With no held filter, one is created and the change is reported so that a load follows.
        if (filter == null) {
            filter = new ActivityFilter(this);
            return true;
        }

        // A fresh ActivityFilter built from the context is compared with the held one.
        ActivityFilter newFilter = new ActivityFilter(this);

        CompetitionType newCompetitionType = newFilter.getCompetitionType();
        TimeType newTimeType = newFilter.getTimeType();

        CompetitionType oldCompetitionType = filter.getCompetitionType();
        TimeType oldTimeType = filter.getTimeType();

        // Compares enum ordinals, so only the kind counts here: two time filters of the same kind
        // with other values reach the next branch.
        if (newCompetitionType.ordinal() != oldCompetitionType.ordinal() ||
                newTimeType.getType().ordinal() != oldTimeType.getType().ordinal()) {
            filter = newFilter;
            LogUtils.LOGD(TAG, "filter changed");
            return true;
        } else if (oldTimeType.getType() == TimeType.Type.NUM_PIATTELLI && !oldTimeType.getNumPiattelli().equals(newTimeType.getNumPiattelli())) {
            LogUtils.LOGD(TAG, "filter changed");
            filter = newFilter;
            return true;
        }

        LogUtils.LOGD(TAG, "filter NOT changed");
        return false;
    }

    /**
     * Pushes one parsed specialty into every section; the tables are cleared first, so calling
     * this again replaces the rows rather than adding to them.
     */
    private void setResponseDisciplineData(SkeetPASpecialty specialty, SkeetPASpecialtyConfig config) {


        specialty.setOverviewData(OverviewFilterPlatesTextView, OverviewTotalPlatesTextView);
        filterPlates.setText(GenericUtils.df_thousand_dot.format(specialty.getFilterPlates()));
        specialty.setupVirtualCategory(this, VirtualCategoryContentTextView);
        //TOP Category
        specialty.setupTopCategory(skeetCategoryTopLayout, skeetCategoryTopPCTextView);
        //Daily Stats
        dailyStatsChart.updateData(specialty.getDailyStats());

        //Progress bar rate
        setProgressBarData(specialty);
        //Progress bar bottom
        setProgressBarBottomData(specialty);

        //Best Scores
        resetBestScoresAndTopMissed();
        // Without a config no best-score rows are built, since each row needs the config's pull
        // configurations; the tables stay hidden after the reset.
        if (config != null) {
            setBestScores(specialty.getBestScores(), config.getDefaultConfig());
            setBestFinalScores(specialty.getBestScoresFinals(), config.getFinalsConfig());
        }

        //Top Missed
        setTopMissed(specialty.getTopMissed());
        // Top-missed, finals top-missed and undefined sections need no config, so they are filled
        // even when config is null.
        setTopFinalMissed(specialty.getTopMissedFinals());
        setUndefinedBestScores(specialty.getUndefinedScores());

    }

    /*
        SHOW OR HIDE THE NO DATA OVERLAY
    */
    public void showNoDataOverlay(boolean mustShow) {
        // Posts to the UI thread, so it is safe to call from the request callbacks; when already
        // on the UI thread the block runs at once.
        this.runOnUiThread(() -> {
            if (mustShow) {
                NoDataOverlay.setVisibility(View.VISIBLE);
            } else {
                NoDataOverlay.setVisibility(View.GONE);
            }
        });

    }



    /**
     * Runs on the UI thread and turns the raw responses into models; a null argument, or a null
     * specialty response body, falls back to an empty model so the views still get values.
     */
    private void setResponseData(SpecialtyPAResponseModel specialtyPAResponseModel, PASpecialtyConfigResponseModel specialtyPAConfigResponseModel) {

        this.runOnUiThread(() -> {

            SkeetPASpecialty skeetPASpecialty = null;
            SkeetPASpecialtyConfig skeetPASpecialtyConfig = null;
            boolean hasData = true;

            // The config response must be non-null for the data branch; its body may still be
            // null, which yields a null config.
            if (specialtyPAResponseModel != null && specialtyPAResponseModel.getResponse() != null && specialtyPAConfigResponseModel != null) {
                skeetPASpecialty = PASpecialtyFactory.createSkeet(specialtyPAResponseModel.getResponse().getSpecialty().getPerformanceAssistant());
                // A filtered plate count of 0 counts as no data and raises the overlay, even
                // though the sections are still filled from the parsed model.
                if (skeetPASpecialty.getFilterPlates() == 0) {
                    hasData = false;
                }

                if (specialtyPAConfigResponseModel.getResponse() != null) {
                    skeetPASpecialtyConfig = PASpecialtyConfigFactory.createSkeet(specialtyPAConfigResponseModel.getResponse().getSpecialty());
                }

            } else {
                // Empty model for the initial render in onCreate; hasData stays true here, so the
                // overlay is hidden.
                skeetPASpecialty = PASpecialtyFactory.createSkeet(new PerformanceAssistantResponseModel());
            }


            // Header labels are refreshed from the held filter on every render, so they match the
            // filter that was sent.
            setFilterData();
            setResponseDisciplineData(skeetPASpecialty, skeetPASpecialtyConfig);
            showNoDataOverlay(hasData == false);
        });
    }

    /**
     * Starts one combined load: shows the spinner, cancels any earlier load, fetches four
     * responses in parallel and renders them together once all four have arrived.
     */
    private void getSpecialtyPAData(final int specialtyId) {

        // A swipe gesture has already turned the spinner on, so it is only switched on for loads
        // from other sources.
        if (swipeRefreshLayout.isRefreshing() == false) {
            setRefreshing(true);
        }

        // Disposing the earlier load keeps a slower, older response from overwriting the newer
        // one.
        if (backendCallDisposable != null) {
            backendCallDisposable.dispose();
        }

        // Only this request and the config request carry trainedId and the filter; the shooting
        // and schema requests depend on the specialty alone.
        Observable<SpecialtyPAResponseModel> specialtyCall = berettaAPI
                .getSpecialtyPADataRxJava(trainedId, this.filter, specialtyId)
                .subscribeOn(Schedulers.newThread())
                .toObservable();

        Observable<ShootingConfigurationsResponseModel> shootingConfigurationsCall = berettaAPI
                .getShootingConfigurationsData(specialtyId)
                .subscribeOn(Schedulers.newThread())
                .toObservable();

        Observable<PASpecialtyConfigResponseModel> specialtyPAConfigurationCall = berettaAPI
                .getSpecialtyConfigsPADataRxJava(trainedId, this.filter, specialtyId)
                .subscribeOn(Schedulers.newThread())
                .toObservable();

        Observable<SchemaLocationsResponseModel> schemaLocationsCall = berettaAPI
                .getSchemaLocationsData(specialtyId)
                .subscribeOn(Schedulers.newThread())
                .toObservable();

        // zip emits once, after all four sources have emitted; if any of them fails, the error
        // callback runs and nothing is rendered.
        backendCallDisposable = Observable.zip(
                specialtyCall.subscribeOn(Schedulers.io()),
                shootingConfigurationsCall.subscribeOn(Schedulers.io()),
                specialtyPAConfigurationCall.subscribeOn(Schedulers.io()),
                schemaLocationsCall.subscribeOn(Schedulers.io()),
                (specialtyPAResponse, shootingPAConfigurationResponse, specialtyConfigsPAResponse, schemaLocationsResponse) -> {
                    // Packs the four responses into a map keyed by fixed strings; the subscriber
                    // reads them back with the same keys, so both sides must keep those keys in
                    // step.
                    Map<String, Object> mapResponses = new HashMap<>();
                    mapResponses.put("specialtyPAResponse", specialtyPAResponse);
                    mapResponses.put("shootingConfigurationsResponse", shootingPAConfigurationResponse);
                    mapResponses.put("specialtyConfigPAResponseModel", specialtyConfigsPAResponse);
                    mapResponses.put("schemaLocationsResponseModel", schemaLocationsResponse);
                    return mapResponses;
                })
                .observeOn(Schedulers.newThread())
                .subscribe(mapResponses -> {
                    SpecialtyPAResponseModel specialtyPAResponse = (SpecialtyPAResponseModel) mapResponses.get("specialtyPAResponse");
                    ShootingConfigurationsResponseModel shootingConfigurationsResponse = (ShootingConfigurationsResponseModel) mapResponses.get("shootingConfigurationsResponse");
                    PASpecialtyConfigResponseModel specialtyConfigsPAResponse = (PASpecialtyConfigResponseModel) mapResponses.get("specialtyConfigPAResponseModel");
                    SchemaLocationsResponseModel schemaLocationsResponse = (SchemaLocationsResponseModel) mapResponses.get("schemaLocationsResponseModel");


                    // setRefreshing hops to the UI thread, since this callback runs on a new
                    // background thread.
                    setRefreshing(false);

                    // If any of the four responses is flagged cached, the user sees the connection
                    // error and the filter is not saved, but the cached data is still rendered
                    // below.
                    if (shootingConfigurationsResponse.cached == true || specialtyPAResponse.cached == true || specialtyConfigsPAResponse.cached == true || schemaLocationsResponse.cached == true) {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);
                    } else {
                        // The filter is stored only after a fully live response.
                        this.filter.save();
                    }

                    // Only the specialty and config responses reach the UI; the shooting and
                    // schema responses serve only in the cached check above.
                    setResponseData(specialtyPAResponse, specialtyConfigsPAResponse);

                }, throwable -> {
                    // A failed load resets the filter before the error is handled.
                    this.filter.reset();

                    setRefreshing(false);

                    // An auth failure logs the session out instead of showing a message; network
                    // and other failures show different snackbar texts.
                    if (throwable instanceof AuthException) {
                        Session.getInstance(this).requestLogout(this);
                    } else if (throwable instanceof NetworkException) {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);
                    } else {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), 0);
                    }

                });
    }

    /**
     * The popup's OK replaces the held filter and reloads at once; the filter is saved only if
     * that load returns live data.
     */
    @Override
    public void onOkClick(ActivityFilter filter) {
        this.filter = filter;
        getSpecialtyPAData(specialtyId);
    }

    /**
     * Cancelling the popup leaves the filter and shown data as they are.
     */
    @Override
    public void onCancelClick() {

    }

    /**
     * Posts to the UI thread because it is called from request callbacks running on background
     * threads.
     */
    private void setRefreshing(boolean show) {
        this.runOnUiThread(() -> {
            swipeRefreshLayout.setRefreshing(show);
        });

    }

    /**
     * A pull-to-refresh reloads the same specialty with the held filter.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> getSpecialtyPAData(specialtyId));
    }

    /**
     * Fills the two header labels from the held filter's competition and time settings.
     */
    private void setFilterData() {
        skeetModeTextView.setText(GenericUtils.getCompetitionFilterString(this, filter.getCompetitionType()));
        skeetShotNumberTextView.setText(GenericUtils.getTimeFilterString(this, filter.getTimeType()));
    }

    /**
     * Hit rate = realization × 100 / (realization + missed), clamped so a nonzero share never
     * shows as 0% or 100%; for example 1 hit and 299 misses give 0.33, shown as 1%, with 99%
     * missed.
     */
    private void setProgressBarData(PASpecialtyModel specialtyModel) {
        //ProgressBar Data
        float percentageHit = (specialtyModel.getRealization() * 100.0f) / (specialtyModel.getRealization() + specialtyModel.getMissed());

        //Caso in cui la percentuale > 0 e < 1 la impostiamo a 1%
        if (percentageHit > 0 && percentageHit < 1) {
            percentageHit = 1;
        }
        //Caso in cui la percentuale > 99 e < 100 la impostiamo a 99%
        else if (percentageHit > 99 && percentageHit < 100) {
            percentageHit = 99;
        }

        // The complement uses the truncated rate: 3 hits and 1 miss give 75 and 25. With both
        // counts 0 the division gives NaN, every comparison fails, the int cast gives 0, and both
        // labels hide because both counts are 0.
        double complementHit = 100 - (int) percentageHit;
        ProgressBar.setProgress((int) percentageHit);

        // Each label shows only when its count is above zero, so 10 hits and 0 misses show 100%
        // with no miss label.
        if (specialtyModel.getRealization() > 0) {
            progressBarRealizationRateHitTextView.setText((int) percentageHit + "%");
            progressBarRealizationRateHitTextView.setVisibility(View.VISIBLE);
        } else {
            progressBarRealizationRateHitTextView.setVisibility(View.GONE);
        }

        if (specialtyModel.getMissed() > 0) {
            progressBarRealizationRateMissTextView.setText((int) complementHit + "%");
            progressBarRealizationRateMissTextView.setVisibility(View.VISIBLE);
        } else {
            progressBarRealizationRateMissTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the rate computation of setProgressBarData and fills the labels under the bar; each
     * arrow shows only when the section it points to has rows to show.
     */
    private void setProgressBarBottomData(SkeetPASpecialty skeetPASpecialty) {
        //ProgressBar  Bottom Data
        float percentageHit = (skeetPASpecialty.getRealization() * 100.0f) / (skeetPASpecialty.getRealization() + skeetPASpecialty.getMissed());

        //Caso in cui la percentuale > 0 e < 1 la impostiamo a 1%
        if (percentageHit > 0 && percentageHit < 1) {
            percentageHit = 1;
        }
        //Caso in cui la percentuale > 99 e < 100 la impostiamo a 99%
        else if (percentageHit > 99 && percentageHit < 100) {
            percentageHit = 99;
        }

        double complementHit = 100 - (int) percentageHit;
        // Sets the bar to the same value as setProgressBarData, which runs just before this
        // method.
        ProgressBar.setProgress((int) percentageHit);


        // Best scores count if either the normal or the finals map is non-empty; top missed counts
        // likewise for either list.
        boolean hasBestScore = (skeetPASpecialty.getBestScores() != null && skeetPASpecialty.getBestScores().size() > 0) || (skeetPASpecialty.getBestScoresFinals() != null && skeetPASpecialty.getBestScoresFinals().size() > 0);
        boolean hasTopMissed = (skeetPASpecialty.getTopMissed() != null && skeetPASpecialty.getTopMissed().size() > 0) || (skeetPASpecialty.getTopMissedFinals() != null && skeetPASpecialty.getTopMissedFinals().size() > 0);
        boolean hasHit = skeetPASpecialty.getRealization() > 0;
        boolean hasMissed = skeetPASpecialty.getMissed() > 0;

        // With hits present, the arrow, rate and count keep their space even when hidden
        // (INVISIBLE); with no hits the whole hit side collapses (GONE).
        if (hasHit == true) {

            if (percentageHit > 0) {
                progressBarBottomRealizationRateHitTextView.setText((int) percentageHit + "%");
                progressBarBottomRealizationRateHitTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarBottomRealizationRateHitTextView.setVisibility(View.INVISIBLE);
            }

            if (skeetPASpecialty.getRealization() > 0) {
                progressBarBottomRealizationHitTextView.setText(GenericUtils.df_thousand_dot.format(skeetPASpecialty.getRealization()));
                progressBarBottomRealizationHitTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarBottomRealizationHitTextView.setVisibility(View.INVISIBLE);
            }

            // The green arrow points at the best-score tables, so it shows only when one of them
            // has rows.
            if (hasBestScore == true) {
                ProgressBarArrowGreen.setVisibility(View.VISIBLE);
            } else {
                ProgressBarArrowGreen.setVisibility(View.INVISIBLE);
            }

        } else {
            progressBarBottomRealizationRateHitTextView.setVisibility(View.GONE);
            progressBarBottomRealizationHitTextView.setVisibility(View.GONE);
            ProgressBarArrowGreen.setVisibility(View.GONE);
        }

        // The miss side mirrors the hit side: GONE without misses, and the red arrow only when
        // some top-missed rows exist.
        if (hasMissed == true) {

            if (complementHit > 0) {
                progressBarBottomRealizationRateMissTextView.setText((int) complementHit + "%");
                progressBarBottomRealizationRateMissTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarBottomRealizationRateMissTextView.setVisibility(View.INVISIBLE);
            }

            if (skeetPASpecialty.getMissed() > 0) {
                progressBarBottomRealizationMissTextView.setVisibility(View.VISIBLE);
                progressBarBottomRealizationMissTextView.setText(GenericUtils.df_thousand_dot.format(skeetPASpecialty.getMissed()));
            } else {
                progressBarBottomRealizationMissTextView.setVisibility(View.INVISIBLE);
            }

            if (hasTopMissed == true) {
                ProgressBarArrowRed.setVisibility(View.VISIBLE);
            } else {
                ProgressBarArrowRed.setVisibility(View.INVISIBLE);
            }

        } else {
            progressBarBottomRealizationRateMissTextView.setVisibility(View.GONE);
            progressBarBottomRealizationMissTextView.setVisibility(View.GONE);
            ProgressBarArrowRed.setVisibility(View.GONE);
        }
    }

    /**
     * Hides and empties every table before a render, because the set methods only add rows and
     * only ever make sections visible.
     */
    private void resetBestScoresAndTopMissed() {

        //Best Scores
        bestScoreTableLayout.setVisibility(View.GONE);
        // Without removeAllViews a reload would add a second set of rows below the first.
        bestScoreTableLayout.removeAllViews();

        //Top Missed
        skeetTopMissedLinearLayout.setVisibility(View.GONE);
        topMissedTableLayout.removeAllViews();

        //Gli elementi relativi alle finali inizialmente sono nascosti
        finalDivisorLayout.setVisibility(View.GONE);

        //Best Scores Finals
        bestScoreFinalTableLayout.setVisibility(View.GONE);
        bestScoreFinalTableLayout.removeAllViews();

        //Top Missed Finals
        skeetFinalTopMissedLinearLayout.setVisibility(View.INVISIBLE);
        // The finals top-missed block is made INVISIBLE instead of GONE, so it keeps its layout
        // space while empty.
        topMissedFinalTableLayout.removeAllViews();

    }

    /**
     * Builds one row with three columns: the platform label, the best-score percentage pill, and a
     * vertical list of configuration lines; config supplies which lines appear and bestScore the
     * values, and a null bestScore shows "-" everywhere.
     */
    private TableRow createBestScoresTableRow(String platform, SkeetPASpecialty.SkeetBestScore bestScore, SkeetPASpecialtyConfig.SkeetPAConfigModel config) {
        //Table Row Title platform - Percentage - Best Score Row (lines)
        TableRow tableRowDisciplines = new TableRow(getApplicationContext());

        //TableRow.LayoutParams
        TableLayout.LayoutParams layoutParamsDisciplines = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // A 12dp bottom margin separates consecutive platform rows.
        layoutParamsDisciplines.setMargins(0, 0, 0, (int) GenericUtils.getPixelFromDip(getApplicationContext(), 12));
        tableRowDisciplines.setLayoutParams(layoutParamsDisciplines);

        //Text Discipline Name
        TextView platformNameTextView = new TextView(getApplicationContext());

        tableRowDisciplines.addView(platformNameTextView);

        platformNameTextView.setGravity(Gravity.CENTER);
        platformNameTextView.setWidth((int) GenericUtils.getPixelFromDip(getApplicationContext(), 30));
        platformNameTextView.setHeight((int) GenericUtils.getPixelFromDip(getApplicationContext(), 30));
        Typeface myCustomfont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        platformNameTextView.setTypeface(myCustomfont);
        platformNameTextView.setPadding((int) GenericUtils.getPixelFromDip(getApplicationContext(), 5), 0, (int) GenericUtils.getPixelFromDip(getApplicationContext(), 5), 0);
        // Converts the platform key into its shown label through SkeetPASpecialty.
        platformNameTextView.setText(SkeetPASpecialty.getSkeetPlatform(platform));
        platformNameTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        platformNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);


        //TextView Percentage
        TextView percentageTextView = new TextView(getApplicationContext());
        tableRowDisciplines.addView(percentageTextView);

        percentageTextView.setGravity(Gravity.CENTER);
        percentageTextView.setHeight((int) GenericUtils.getPixelFromDip(getApplicationContext(), 40));
        TableRow.LayoutParams percentageLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
        percentageLayoutParams.setMargins((int) GenericUtils.getPixelFromDip(getApplicationContext(), 10), 0, 0, 0);
        percentageTextView.setLayoutParams(percentageLayoutParams);
        // A platform with config but no score still gets a row, marked "-".
        percentageTextView.setText(bestScore == null ? "-" : bestScore.getPercent() + "%");
        percentageTextView.setPadding((int) GenericUtils.getPixelFromDip(getApplicationContext(), 5), 0, (int) GenericUtils.getPixelFromDip(getApplicationContext(), 5), 0);
        percentageTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        percentageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        percentageTextView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_gray_button));
        // Tints the rounded gray background green, so the pill reads as a hit rate.
        ViewCompat.setBackgroundTintList(percentageTextView, ColorStateList.valueOf(ContextCompat.getColor(percentageTextView.getContext(), R.color.colorGreenPA)));


        //Best Score Configuration
        LinearLayout bestScoreConfigurationsLinearLayout = new LinearLayout(getApplicationContext());
        bestScoreConfigurationsLinearLayout.setOrientation(LinearLayout.VERTICAL);
        TableRow.LayoutParams linearLayoutLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
        linearLayoutLayoutParams.setMargins((int) GenericUtils.getPixelFromDip(getApplicationContext(), 20), 0, 0, 0);
        bestScoreConfigurationsLinearLayout.setLayoutParams(linearLayoutLayoutParams);

        tableRowDisciplines.addView(bestScoreConfigurationsLinearLayout);


        //Tutte le Best Score Line relative ad una specialità
        String previousConfiguration = null;
        // One line per pull configuration, in the config map's iteration order; a 1px black
        // separator is added whenever a pattern differs from the previous line's, so a block of
        // equal patterns is grouped.
        for (Map.Entry<String, SkeetPASpecialtyConfig.SkeetPullConfigurationModel> pullConfMap : config.getConfigurations().entrySet()) {

            String configurationPattern = pullConfMap.getValue().getConfiguration();
            String configurationPatternSummary = pullConfMap.getValue().getResultSummary();

            // No separator before the first line, since previousConfiguration starts as null.
            if (previousConfiguration != null && previousConfiguration.equals(configurationPattern) == false) {
                View viewSeparator = new View(getApplicationContext());
                viewSeparator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                viewSeparator.setBackgroundColor(Color.BLACK);

                bestScoreConfigurationsLinearLayout.addView(viewSeparator);
            }

            LinearLayout configurationLinearLayout = new LinearLayout(getApplicationContext());
            configurationLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            bestScoreConfigurationsLinearLayout.addView(configurationLinearLayout);

            //ConfigurationsPattern => 001011100
            char[] configPattern = configurationPattern.toCharArray();
            char[] resultSummaryPattern = configurationPatternSummary.toCharArray();

            // Draws only as many characters as both strings share: pattern "0010" with summary
            // "101" draws 0, 0, 1, colored black, red, black.
            int length = configPattern.length < resultSummaryPattern.length ? configPattern.length : resultSummaryPattern.length;
            for (int i = 0; i < length; i++) {

                TextView shootingNumberTextView = new TextView(getApplicationContext());
                shootingNumberTextView.setText(String.valueOf(configPattern[i]));
                configurationLinearLayout.addView(shootingNumberTextView);
                // A '1' in the summary at the same index gives black; any other character gives
                // red.
                shootingNumberTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), resultSummaryPattern[i] == '1' ? R.color.colorBlack : R.color.colorRedPA));

            }


            TextView pullConfigurationPercentageTextView = new TextView(getApplicationContext());
            LinearLayout.LayoutParams linearParamPullConfTextView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            linearParamPullConfTextView.setMargins((int) GenericUtils.getPixelFromDip(getApplicationContext(), 10), 0, 0, 0);
            // Reuses the pill's layout params, so this percentage also gets the 10dp left margin.
            pullConfigurationPercentageTextView.setLayoutParams(percentageLayoutParams);
            configurationLinearLayout.addView(pullConfigurationPercentageTextView);

            // The score's pull configurations are looked up by the same key as the config entry; a
            // missing entry, or a null bestScore, shows "-".
            SkeetPASpecialty.PullConfigModel pullConfigModel = bestScore == null ? null : (SkeetPASpecialty.PullConfigModel) bestScore.getPullConf().get(pullConfMap.getKey());
            pullConfigurationPercentageTextView.setText(pullConfigModel == null ? "-" : pullConfigModel.getPercentage() + "%");
            pullConfigurationPercentageTextView.setGravity(Gravity.END);
            // Green marks a configuration whose type is "single"; all others are black.
            pullConfigurationPercentageTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), (pullConfigModel != null && pullConfigModel.getType().equals("single")) ? R.color.colorGreenPA : R.color.colorBlack));

            previousConfiguration = configurationPattern;
        }

        return tableRowDisciplines;

    }

    /**
     * Shows the normal best-score table only when there is at least one score, then builds rows
     * from the config map, so order and row set follow the config rather than the scores.
     */
    private void setBestScores(Map<String, SkeetPASpecialty.SkeetBestScore> bestScoreMap, Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> configMap) {
        if (bestScoreMap != null && bestScoreMap.size() > 0) {

            //Show Best Score Table Layout
            bestScoreTableLayout.setVisibility(View.VISIBLE);
            // Every configured platform gets a row even without a score; entries whose
            // configurations are null are skipped, because the row builder iterates them.
            for (Map.Entry<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> configPlatformMap : configMap.entrySet()) {

                String platframKey = String.valueOf(configPlatformMap.getKey());
                SkeetPASpecialty.SkeetBestScore score = bestScoreMap.get(platframKey);

                if (configPlatformMap.getValue().getConfigurations() != null) {
                    TableRow bestScoreTableRow = createBestScoresTableRow(platframKey, score, configPlatformMap.getValue());
                    bestScoreTableLayout.addView(bestScoreTableRow);
                }

            }
        }

    }

    /**
     * Shows the finals divider and table when finals scores exist and builds rows for platforms
     * "3", "8" and "5" only.
     */
    private void setBestFinalScores(Map<String, SkeetPASpecialty.SkeetBestScore> bestScoreMap, Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> configMap) {

        if (bestScoreMap != null && bestScoreMap.size() > 0) {

            finalDivisorLayout.setVisibility(View.VISIBLE);
            bestScoreFinalTableLayout.setVisibility(View.VISIBLE);

            //Made to guarantee the sequence between platforms
            List<String> finalPlatformList = new ArrayList<>(Arrays.asList("3", "8", "5"));
            // Keys missing from the config map, or configured without configurations, are skipped;
            // scores for other platforms are never shown here.
            for (String platformKey : finalPlatformList) {
                SkeetPASpecialtyConfig.SkeetPAConfigModel finalSkeetPAConfigModel = configMap.get(platformKey);
                SkeetPASpecialty.SkeetBestScore score = bestScoreMap.get(platformKey);

                if (finalSkeetPAConfigModel != null && finalSkeetPAConfigModel.getConfigurations() != null) {
                    TableRow bestScoreTableRow = createBestScoresTableRow(platformKey, score, finalSkeetPAConfigModel);
                    bestScoreFinalTableLayout.addView(bestScoreTableRow);
                }
            }
        }
    }

    /**
     * Fills the undefined-score row; without a model, or when its total is 0 or less, both counts
     * read "0".
     */
    private void setUndefinedBestScores(PASpecialtyModel.BestScoreModel undefinedScoreModel) {
        if (undefinedScoreModel != null && undefinedScoreModel.getTotal() > 0) {
            bestScoreRowUndefinedTotPlatesTextView.setText(GenericUtils.df_thousand_dot.format(undefinedScoreModel.getTotal()));
            bestScoreRowUndefinedHitPlatesTextView.setText(GenericUtils.df_thousand_dot.format(undefinedScoreModel.getPlates()));
            // The percentage cell reads "0%" in both branches; only the two counts depend on the
            // model.
            bestScoreRowUndefinedPercentageTextView.setText("0%");
        } else {
            bestScoreRowUndefinedTotPlatesTextView.setText("0");
            bestScoreRowUndefinedHitPlatesTextView.setText("0");
            bestScoreRowUndefinedPercentageTextView.setText("0%");
        }
    }

    /**
     * Builds one red-bordered row: a red platform label followed by the pull pattern, each
     * character black where the result summary has '1' and red otherwise, drawn up to the shorter
     * string's length.
     */
    private TableRow createTopMissedTableRow(SkeetPASpecialty.SkeetTopMissed skeetTopMissed) {
        //TABLE ROW TOP MISSED - DISCIPLINE
        TableRow tableRowTopMissed = new TableRow(getApplicationContext());

        //TableRow.LayoutParams
        TableLayout.LayoutParams layoutParamsTopMissed = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        layoutParamsTopMissed.setMargins(0, 0, 0, (int) GenericUtils.getPixelFromDip(getApplicationContext(), 12));
        tableRowTopMissed.setLayoutParams(layoutParamsTopMissed);
        tableRowTopMissed.setGravity(Gravity.CENTER);
        tableRowTopMissed.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rounded_red_border));

//*****************************TOP MISSED START CONTAINER - PLATFORM + CONFIGURATION
        //Configuration Table Start Container
        LinearLayout bestScoreConfigurationsLayout = new LinearLayout(getApplicationContext());
        bestScoreConfigurationsLayout.setOrientation(LinearLayout.HORIZONTAL);
        bestScoreConfigurationsLayout.setGravity(Gravity.CENTER);
        TableRow.LayoutParams configSelectionLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) GenericUtils.getPixelFromDip(getApplicationContext(), 40));
        configSelectionLayoutParams.setMargins((int) GenericUtils.getPixelFromDip(getApplicationContext(), 2), 0, 0, 0);
        bestScoreConfigurationsLayout.setLayoutParams(configSelectionLayoutParams);

        tableRowTopMissed.addView(bestScoreConfigurationsLayout);

        //Text Discipline Name
        TextView platformNameTextView = new TextView(getApplicationContext());

        bestScoreConfigurationsLayout.addView(platformNameTextView);

        // The platform number is turned into a string key, the same form the best-score rows use
        // for the label lookup.
        platformNameTextView.setText(SkeetPASpecialty.getSkeetPlatform(String.valueOf(skeetTopMissed.getPlatform())));
        platformNameTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRedPA));

        //ConfigurationsPattern => 001011100
        char[] configPattern = skeetTopMissed.getPullConfiguration().toCharArray();
        char[] resultSummaryPattern = skeetTopMissed.getResultSummary().toCharArray();

        // For example pattern "01101" with summary "0110" draws four characters, 0 1 1 0, in red,
        // black, black, red.
        int length = configPattern.length < resultSummaryPattern.length ? configPattern.length : resultSummaryPattern.length;

        for (int i = 0; i < length; i++) {

            TextView shootingConfigNumberTextView = new TextView(getApplicationContext());
            shootingConfigNumberTextView.setText(String.valueOf(configPattern[i]));
            bestScoreConfigurationsLayout.addView(shootingConfigNumberTextView);
            shootingConfigNumberTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), resultSummaryPattern[i] == '1' ? R.color.colorBlack : R.color.colorRedPA));
        }
//*****************************TOP MISSED END CONTAINER - PLATFORM + CONFIGURATION

        return tableRowTopMissed;
    }

    /**
     * Shows the top-missed block and appends one row per entry in list order; an empty or null
     * list leaves it hidden from the reset.
     */
    private void setTopMissed(List<SkeetPASpecialty.SkeetTopMissed> topMissedSkeetList) {


        if (topMissedSkeetList != null && topMissedSkeetList.size() > 0) {

            skeetTopMissedLinearLayout.setVisibility(View.VISIBLE);
            for (SkeetPASpecialty.SkeetTopMissed skeetTopMissed : topMissedSkeetList) {

                TableRow tableRowTopMissed = createTopMissedTableRow(skeetTopMissed);

                topMissedTableLayout.addView(tableRowTopMissed);
            }
        }

    }

    /**
     * Same as setTopMissed for finals, and it also shows the finals divider, so the divider
     * appears when either finals section has data.
     */
    private void setTopFinalMissed(List<SkeetPASpecialty.SkeetTopMissed> topMissedSkeetList) {

        if (topMissedSkeetList != null && topMissedSkeetList.size() > 0) {

            finalDivisorLayout.setVisibility(View.VISIBLE);
            skeetFinalTopMissedLinearLayout.setVisibility(View.VISIBLE);

            for (SkeetPASpecialty.SkeetTopMissed skeetTopMissed : topMissedSkeetList) {

                TableRow tableRowTopMissed = createTopMissedTableRow(skeetTopMissed);

                topMissedFinalTableLayout.addView(tableRowTopMissed);
            }
        }
    }


}
