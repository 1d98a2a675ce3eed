/*
 * Shows skeet performance statistics for one specialty, chosen by the launching intent and
 * optionally for a trained user. getSpecialtyPAData zips three repository calls and passes two of
 * the results to setResponseData. setResponseData builds model objects on the UI thread and hands
 * them to setResponseDisciplineData, which fills an overview, progress bars, a daily chart, and
 * best-score and top-missed tables. The filter field decides what is requested: the popup replaces
 * it, onResume compares it with a freshly built one, a fresh response saves it and a failure
 * resets it. Only the latest call stays subscribed, through backendCallDisposable.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.PASpecialtyModel;
import eu.jalvirix.hiengage.beretta.model.data.SkeetPASpecialty;
import eu.jalvirix.hiengage.beretta.model.data.SkeetPASpecialtyConfig;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;
import eu.jalvirix.hiengage.beretta.model.data.factory.PASpecialtyConfigFactory;
import eu.jalvirix.hiengage.beretta.model.data.factory.PASpecialtyFactory;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PerformanceAssistantRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.PASpecialtyConfigResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PerformanceAssistantResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SpecialtyPAResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.chart.DailyStatsChart;
import eu.jalvirix.hiengage.beretta.view.popupFilter.CustomPopupView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the popup callbacks, so confirming the filter popup starts a new fetch with the
 * chosen filter and cancelling it leaves the screen unchanged.
 */
public class SkeetPADetailActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener {
    private static final String TAG = "SkeetPADetailActivity";
    /**
     * Intent key for the specialty id. onCreate reads it with a default of 1 when the extra is
     * absent, and the value then drives the title, the popup and every fetch.
     */
    public static String EXTRA_SPECIALTY_ID = "EXTRA_SPECIALTY_ID";

    LinearLayout NoDataOverlay;
    TextView specialtyTitleTextView;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView settingButton;
    TextView toolbarTitle;
    TextView skeetModeTextView;
    TextView skeetShotNumberTextView;
    RelativeLayout finalContainer;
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
    TableLayout bestScoreTableLayout;
    ConstraintLayout skeetTopMissedLinearLayout;
    LinearLayout finalDivisorLayout;
    TableLayout topMissedTableLayout;
    TableLayout bestScoreFinalTableLayout;
    ConstraintLayout skeetFinalTopMissedLinearLayout;
    TableLayout topMissedFinalTableLayout;
    LinearLayout undefinedDivisorLayout;
    TableLayout undefinedTableLayout;
    TableRow bestScoreRowUndefined;
    TextView bestScoreRowUndefinedTotPlatesTextView;
    TextView bestScoreRowUndefinedHitPlatesTextView;
    TextView bestScoreRowUndefinedPercentageTextView;

    /**
     * Filter popup, created once in onCreate with this activity as its click listener.
     * onClickSettings points it at the current specialty before showing it.
     */
    private CustomPopupView cpv;
    /**
     * Filter sent with every repository request and shown in the mode and shot-number labels.
     * onOkClick and isFilterChanged replace it, a response with no cached parts saves it, and the
     * error path of getSpecialtyPAData resets it.
     */
    private SeriesFilter filter;
    private int specialtyId;
    /**
     * Subscription of the current zipped request. It is disposed before a new request starts and
     * in onPause, so an older request can no longer deliver results after a newer one has begun.
     */
    private Disposable backendCallDisposable;
    /**
     * Carries state from onPause to onResume. onResume clears it before it refetches, so each
     * pause decides it afresh from the call then in flight.
     */
    private boolean fetchCancelled = false;

    private PerformanceAssistantRepo performanceAssistantRepo;

    /**
     * Id of the trained user taken from the intent, passed unchanged to both specialty repository
     * calls. It stays null when the intent lacks that extra.
     */
    private String trainedId = null;

    /**
     * Wraps daily_stats_combined_chart. It can only be built after findViewsByIds has bound the
     * chart view, and each render feeds it the model's daily stats.
     */
    DailyStatsChart dailyStatsChart;
    CombinedChart daily_stats_combined_chart;

    ImageView helpButtonOverview;
    ImageView helpButtonCategory;
    ImageView helpButtonTopCategory;
    ImageView helpButtonTopMissed;
    ImageView helpButtonTopMissedFinals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewsByIds must follow setContentView, because the lookups search the inflated
        // layout. setViewsListeners also looks up views, so it must come after the layout is set.
        setContentView(R.layout.activity_skeet_pa_detail);
        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SKEET_DETAIL);

        // The trained id is kept even when the email is missing. The trained flag and the toolbar
        // suffix, however, need both extras.
        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        String trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString()
                    .concat(" - " + trainedEmail));
        }
        performanceAssistantRepo = PerformanceAssistantRepo.getInstance(this);
        filter = new SeriesFilter(this);

        cpv = new CustomPopupView(this);
        cpv.setOnPopupClickListener(this);

        // A launch without the extra falls back to specialty id 1.
        specialtyId = getIntent().getIntExtra(EXTRA_SPECIALTY_ID, 1);
        String name = SpecialtyType.getDisplayName(this, specialtyId);
        specialtyTitleTextView.setText(name);
        toolbarTitle.setText(name);
        // The chart view is bound by now, so the wrapper can be built around it.
        dailyStatsChart = new DailyStatsChart(daily_stats_combined_chart);

        // Renders an empty model at once, so labels, bars and tables have a defined state before
        // the first response. With null arguments the no-data overlay stays hidden.
        setResponseData(null,null);

        // First fetch. It also turns the refresh spinner on.
        getSpecialtyPAData(specialtyId);

        // Pull-to-refresh repeats the fetch with whatever filter is currently held.
        setupSwipeRefresh();
    }

    @Override
    protected void onPause() {
        // Drops the in-flight call when the screen leaves the foreground. onResume fetches again
        // if the saved filter differs from the one in use, or if a call was cancelled here.
        fetchCancelled = backendCallDisposable != null && !backendCallDisposable.isDisposed();
        if (backendCallDisposable != null) backendCallDisposable.dispose();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFilterChanged runs first. When it returns true it has already stored the new filter,
        // which the fetch below then sends. Otherwise a fetch happens only if onPause cut one
        // short.
        if (isFilterChanged() || fetchCancelled) {
            fetchCancelled = false;
            getSpecialtyPAData(specialtyId);
        }
    }

    private void setViewsListeners() {
        // The click listener sits on settingsParent, while the popup itself is anchored on
        // settingButton.
        findViewById(R.id.settingsParent).setOnClickListener(view -> onClickSettings());

        findViewById(R.id.helpButtonOverview).setOnClickListener(v -> onClickOverviewHelp());
        findViewById(R.id.helpButtonCategory).setOnClickListener(v -> onClickCategoryHelp());
        findViewById(R.id.helpButtonTopCategory).setOnClickListener(v -> onClickTopCategoryHelp());
        // Both top-hit help buttons open the same help document instead of showing a tooltip.
        findViewById(R.id.helpButtonTopHit).setOnClickListener(v -> onClickTopHitHelp());
        findViewById(R.id.helpButtonTopHitFinals).setOnClickListener(v -> onClickTopHitHelpFinals());
        findViewById(R.id.helpButtonTopMissed).setOnClickListener(v -> onClickTopMissedHelp());
        findViewById(R.id.helpButtonTopMissedFinals).setOnClickListener(v -> onClickTopMissedHelpFinals());
    }

    void onClickSettings() {
        // The popup receives the current specialty type before it is shown, anchored on the
        // settings button as a specialty filter.
        cpv.setCurrentSpecialtyType(SpecialtyType.fromInteger(specialtyId));
        cpv.showPopup(settingButton, CustomPopupView.FilterType.SPECIALTY);
    }

    void onClickOverviewHelp() {
        // The tooltip is anchored on the overview help icon, can be cancelled, is dismissed on
        // click, and appears below the icon. The category and top-category tooltips use the same
        // style.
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

    private void openInfoWebPage() {
        // ACTION_VIEW with a document address leaves the choice of viewer app to the system.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://docs.example/help/pa_skeet_performance.pdf"));
        startActivity(intent);
    }

    void onClickTopMissedHelp() {
        // Gravity.TOP places this tooltip above the icon, unlike the overview and category
        // tooltips.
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

    void onClickTopMissedHelpFinals() {
        // Uses the same explanation text as the non-finals top-missed tooltip, anchored on the
        // finals icon.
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
     * Binds the view fields to the inflated activity_skeet_pa_detail layout. Every later method
     * dereferences these fields, so this has to run right after setContentView.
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
        // The field is named ProgressBar, like the widget class. In expressions such as
        // ProgressBar.setProgress, the simple name resolves to this field rather than to the type.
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
     * Builds a new SeriesFilter and compares it with the one in use: first the competition type,
     * then the kind of time type, then the count for the NUM_PIATTELLI kind. On any difference it
     * keeps the new filter and returns true. This side effect is what makes onResume fetch with
     * the new filter.
     */
    private boolean isFilterChanged() {
        // With no filter held, a new one is created and the change is reported, so the caller
        // fetches.
        if (filter == null) {
            filter = new SeriesFilter(this);
            return true;
        } else {
            SeriesFilter tmp = new SeriesFilter(this);

            CompetitionType newCompetitionType = tmp.getCompetitionType();
            TimeType newTimeType = tmp.getTimeType();

            CompetitionType oldCompetitionType = filter.getCompetitionType();
            TimeType oldTimeType = filter.getTimeType();

            // Ordinals of the same enum type are equal exactly when the constants are equal, so
            // this is a plain constant comparison. Example: an old filter with one competition
            // type and a new one with another returns true here, whatever the time settings are.
            if (newCompetitionType.ordinal() != oldCompetitionType.ordinal() ||
                    newTimeType.getType().ordinal() != oldTimeType.getType().ordinal()) {
                filter = tmp;
                LogUtils.LOGD(TAG, "filter changed");
                return true;
            } else if (oldTimeType.getType() == TimeType.Type.NUM_PIATTELLI &&
                    !oldTimeType.getNumPiattelli().equals(newTimeType.getNumPiattelli())) {
                filter = tmp;
                LogUtils.LOGD(TAG, "filter changed");
                return true;
            } else {
                LogUtils.LOGD(TAG, "filter NOT changed");
                return false;
            }
        }
    }

    /**
     * Fills each section in a fixed order: overview, plate count, virtual and top category, chart,
     * both bars, then the tables. The tables are cleared first because the row builders only
     * append. Best-score tables need the configuration, so with null configs they stay hidden
     * after the reset, while top-missed and undefined rows are still drawn.
     */
    private void setResponseDisciplineData(SkeetPASpecialty data, SkeetPASpecialtyConfig configs) {
        data.setOverviewData(OverviewFilterPlatesTextView, OverviewTotalPlatesTextView);
        filterPlates.setText(GenericUtils.df_thousand_dot.format(data.getFilterPlates()));
        data.setupVirtualCategory(this, VirtualCategoryContentTextView);
        data.setupTopCategory(skeetCategoryTopLayout, skeetCategoryTopPCTextView);
        dailyStatsChart.updateData(data.getDailyStats());
        setProgressBarData(data);
        setProgressBarBottomData(data);

        resetBestScoresAndTopMissed();
        if(configs != null) {
            setBestScores(data.getBestScores(), configs.getDefaultConfig());
            setBestFinalScores(data.getBestScoresFinals(), configs.getFinalsConfig());
        }
        setTopMissed(data.getTopMissed());
        setTopFinalMissed(data.getTopMissedFinals());
        setUndefinedBestScores(data.getUndefinedScores());
    }

    /**
     * Posts the visibility change to the UI thread. When the caller is already on that thread, as
     * setResponseData is, runOnUiThread runs the block at once.
     */
    public void showNoDataOverlay(boolean isNoDataOverlayVisible) {
        runOnUiThread(() -> {
            if (isNoDataOverlayVisible) {
                NoDataOverlay.setVisibility(View.VISIBLE);
            } else {
                NoDataOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the UI thread because it draws views, while its callers include the background
     * observer in getSpecialtyPAData. A real model is built only when the specialty response has a
     * body and a config response object exists. Otherwise an empty
     * PerformanceAssistantResponseModel produces a blank model. Configs are built only if the
     * config response also has a body.
     */
    private void setResponseData(SpecialtyPAResponseModel specialtyPAResponse, PASpecialtyConfigResponseModel specialtyConfigPAResponse) {
        runOnUiThread(() -> {
            SkeetPASpecialty data;
            SkeetPASpecialtyConfig configs = null;
            boolean noData = true;
            if (specialtyPAResponse != null && specialtyPAResponse.getResponse() != null && specialtyConfigPAResponse != null) {
                data = PASpecialtyFactory.createSkeet(specialtyPAResponse.getResponse().getSpecialty().getPerformanceAssistant());
                // noData becomes true when the filtered plate count is non-zero, and the overlay
                // receives its negation. So a response with 0 filter plates shows the overlay, and
                // one with 120 hides it. On the empty branch noData stays true, and the overlay is
                // hidden.
                noData = data.getFilterPlates() != 0;
                if (specialtyConfigPAResponse.getResponse() != null) {
                    configs = PASpecialtyConfigFactory.createSkeet(specialtyConfigPAResponse.getResponse().getSpecialty());
                }
            } else {
                data = PASpecialtyFactory.createSkeet(new PerformanceAssistantResponseModel());
            }

            // The filter labels are refreshed on every render, so they match the filter that
            // produced the request.
            setFilterData();
            setResponseDisciplineData(data, configs);
            showNoDataOverlay(!noData);
        });
    }

    private void getSpecialtyPAData(int specialty) {
        // The swipe gesture has already turned the spinner on. Only programmatic fetches, from
        // onCreate, onResume or onOkClick, need it set here.
        if (!swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }
        // Disposing the previous subscription means its zip result is never delivered, so a slow
        // older response cannot overwrite the newer one.
        if (backendCallDisposable != null)
            backendCallDisposable.dispose();

        // Each request subscribes on its own new thread. The later subscribeOn(Schedulers.io())
        // inside zip does not move it, because in RxJava the subscribeOn nearest the source
        // decides the subscription thread.
        Observable<SpecialtyPAResponseModel> specialtyPAResponseObservable = performanceAssistantRepo.getSpecialtyPADataRxJava(trainedId, filter, specialty)
                .subscribeOn(Schedulers.newThread()).toObservable();

        Observable<PASpecialtyConfigResponseModel> specialtyConfigPAResponseObservable = performanceAssistantRepo.getSpecialtyConfigsPADataRxJava(trainedId, filter, specialty)
                .subscribeOn(Schedulers.newThread()).toObservable();

        Observable<SchemaLocationsResponseModel> schemaLocationsResponseObservable = performanceAssistantRepo.getSchemaLocationsData(specialty)
                .subscribeOn(Schedulers.newThread()).toObservable();

        // zip emits only once all three sources have emitted, pairing their first items. An error
        // from any one of them goes straight to the error handler and disposes the others, so
        // nothing is rendered from a partial result.
        backendCallDisposable = Observable.zip(specialtyPAResponseObservable.subscribeOn(Schedulers.io()),
                specialtyConfigPAResponseObservable.subscribeOn(Schedulers.io()),
                schemaLocationsResponseObservable.subscribeOn(Schedulers.io()),
                (specialtyPAResponse, specialtyConfigPAResponse, schemaLocationsResponse) -> {

                    // These map keys must match the keys read back in the subscriber below. A
                    // mismatched key would yield null and fall into the missing-response branch.
                    HashMap<String, Object> mapResult = new HashMap<>();
                    mapResult.put("specialtyPAResponse", specialtyPAResponse);
                    mapResult.put("specialtyConfigPAResponseModel", specialtyConfigPAResponse);
                    mapResult.put("schemaLocationsResponseModel", schemaLocationsResponse);

                    return mapResult;
                })
                .observeOn(Schedulers.newThread()).subscribe(mapResult -> {
                    SpecialtyPAResponseModel specialtyPAResponse = (SpecialtyPAResponseModel) mapResult.get("specialtyPAResponse");
                    PASpecialtyConfigResponseModel specialtyConfigPAResponse = (PASpecialtyConfigResponseModel) mapResult.get("specialtyConfigPAResponseModel");
                    SchemaLocationsResponseModel schemaLocationsResponse = (SchemaLocationsResponseModel) mapResult.get("schemaLocationsResponseModel");
                    setRefreshing(false);

                    // All three results must be non-null to render. The schema locations response
                    // is checked here and for its cached flag, but it is never passed on to the
                    // views.
                    if (specialtyPAResponse != null && specialtyConfigPAResponse != null && schemaLocationsResponse != null) {
                        // The filter is saved only when none of the three results came from cache.
                        // If any is cached, the data is still shown, but a connection message
                        // appears and the filter is not saved.
                        if (!specialtyPAResponse.isCached() && !specialtyConfigPAResponse.isCached() && !schemaLocationsResponse.isCached()) {
                            filter.save();
                        } else {
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                        }
                        setResponseData(specialtyPAResponse, specialtyConfigPAResponse);

                    } else {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    }
                }, error -> {
                    // Any failure resets the filter before reporting. An AuthException requests
                    // logout instead of showing a message, a NetworkException shows the connection
                    // text, and anything else shows the server error text.
                    filter.reset();
                    setRefreshing(false);
                    if (error instanceof AuthException) {
                        Session.getInstance(this)
                                .requestLogout(this);
                    } else if (error instanceof NetworkException) {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    } else {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                    }
                });
    }

    /**
     * Posts to the UI thread, because it is called both from UI callbacks and from the background
     * observer.
     */
    private void setRefreshing(boolean refreshing) {
        runOnUiThread(() -> {
            swipeRefreshLayout.setRefreshing(refreshing);
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            getSpecialtyPAData(specialtyId);
        });
    }

    @Override
    public void onOkClick(SeriesFilter obj) {
        this.filter = obj;
        getSpecialtyPAData(specialtyId);
    }

    @Override
    public void onCancelClick() {
    }

    private void setFilterData() {
        // Shows the competition and time parts of the held filter as text, formatted by
        // GenericUtils.
        skeetModeTextView.setText(GenericUtils.getCompetitionFilterString(this, filter.getCompetitionType()));
        skeetShotNumberTextView.setText(GenericUtils.getTimeFilterString(this, filter.getTimeType()));
    }

    private void setProgressBarData(PASpecialtyModel data) {
        // Example: 3 hits and 1 miss give 75.0, so the bar reads 75 and 25; 2 hits and 1 miss give
        // 66.67, truncated to 66 and 34. With zero hits and zero misses, 0*100f/0 is NaN. Every
        // comparison below is then false and (int) NaN is 0, so the bar is empty and both labels
        // are hidden.
        float percentage = data.getRealization() * 100f / (data.getRealization() + data.getMissed());
        int percHit;
        int percMiss;

        // Keeps a small non-zero share visible: 1 hit and 199 misses give 0.5, shown as 1 and 99.
        // Likewise 199 hits and 1 miss give 99.5, shown as 99 and 1 rather than 99 and 1 from
        // truncation alone, and never 100 and 0.
        if (percentage > 0 && percentage < 1) {
            percHit = 1;
        } else if (percentage > 99 && percentage < 100) {
            percHit = 99;
        } else {
            percHit = (int) percentage;
        }
        percMiss = 100 - percHit;
        ProgressBar.setProgress(percHit);

        // A percentage label appears only when its count is positive, so with 4 hits and 0 misses
        // only the 100% hit label shows.
        if (data.getRealization() > 0) {
            String text = percHit + "%";
            progressBarRealizationRateHitTextView.setText(text);
            progressBarRealizationRateHitTextView.setVisibility(View.VISIBLE);
        } else {
            progressBarRealizationRateHitTextView.setVisibility(View.GONE);
        }

        if (data.getMissed() > 0) {
            String text = percMiss + "%";
            progressBarRealizationRateMissTextView.setText(text);
            progressBarRealizationRateMissTextView.setVisibility(View.VISIBLE);
        } else {
            progressBarRealizationRateMissTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the percentage calculation and clamping of setProgressBarData and sets the same
     * progress. It then fills the labels below the bar with percentages and thousand-separated
     * counts. An arrow is shown when the matching lists, normal or finals, are non-empty.
     */
    private void setProgressBarBottomData(SkeetPASpecialty data) {
        float percentage = data.getRealization() * 100f / (data.getRealization() + data.getMissed());

        int percHit;
        int percMiss;

        if (percentage > 0 && percentage < 1) {
            percHit = 1;
        } else if (percentage > 99 && percentage < 100) {
            percHit = 99;
        } else {
            percHit = (int) percentage;
        }
        percMiss = 100 - percHit;

        ProgressBar.setProgress(percHit);

        // The arrow flags combine the normal and finals lists: a single best score in either map
        // shows the green arrow, and a single top-missed entry in either list shows the red one.
        boolean hasBestScore = (data.getBestScores() != null && data.getBestScores().size() > 0)
                || (data.getBestScoresFinals() != null && data.getBestScoresFinals().size() > 0);
        boolean hasTopMissed = (data.getTopMissed() != null && data.getTopMissed().size() > 0)
                || (data.getTopMissedFinals() != null && data.getTopMissedFinals().size() > 0);
        boolean hasRealization = data.getRealization() > 0;
        boolean hasMissed = data.getMissed() > 0;

        // With no hits the whole hit side is collapsed with GONE. With hits but no best scores the
        // arrow is only INVISIBLE, so the labels keep their positions.
        if (hasRealization) {
            if (percHit > 0) {
                String text = percHit + "%";
                progressBarBottomRealizationRateHitTextView.setText(text);
                progressBarBottomRealizationRateHitTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarBottomRealizationRateHitTextView.setVisibility(View.INVISIBLE);
            }

            if (data.getRealization() > 0) {
                progressBarBottomRealizationHitTextView.setText(GenericUtils.df_thousand_dot.format(data.getRealization()));
                progressBarBottomRealizationHitTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarBottomRealizationHitTextView.setVisibility(View.INVISIBLE);
            }

            if (hasBestScore) {
                ProgressBarArrowGreen.setVisibility(View.VISIBLE);
            } else {
                ProgressBarArrowGreen.setVisibility(View.INVISIBLE);
            }
        } else {
            progressBarBottomRealizationRateHitTextView.setVisibility(View.GONE);
            progressBarBottomRealizationHitTextView.setVisibility(View.GONE);
            ProgressBarArrowGreen.setVisibility(View.GONE);
        }

        // Mirrors the hit side for misses, with the red arrow tied to the top-missed lists.
        if (hasMissed) {
            if (percMiss > 0) {
                String text = percMiss + "%";
                progressBarBottomRealizationRateMissTextView.setText(text);
                progressBarBottomRealizationRateMissTextView.setVisibility(View.VISIBLE);
            } else {
                progressBarBottomRealizationRateMissTextView.setVisibility(View.INVISIBLE);
            }

            if (data.getMissed() > 0) {
                progressBarBottomRealizationMissTextView.setVisibility(View.VISIBLE);
                progressBarBottomRealizationMissTextView.setText(GenericUtils.df_thousand_dot.format(data.getMissed()));
            } else {
                progressBarBottomRealizationMissTextView.setVisibility(View.INVISIBLE);
            }

            if (hasTopMissed) {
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
     * Clears the tables before new rows are appended, otherwise each refresh would stack rows. The
     * finals top-missed container becomes INVISIBLE rather than GONE and keeps its space while
     * empty. The undefined row is not touched here, because setUndefinedBestScores overwrites its
     * texts.
     */
    private void resetBestScoresAndTopMissed() {
        bestScoreTableLayout.setVisibility(View.GONE);
        bestScoreTableLayout.removeAllViews();
        skeetTopMissedLinearLayout.setVisibility(View.GONE);
        topMissedTableLayout.removeAllViews();
        finalDivisorLayout.setVisibility(View.GONE);
        bestScoreFinalTableLayout.setVisibility(View.GONE);
        bestScoreFinalTableLayout.removeAllViews();
        skeetFinalTopMissedLinearLayout.setVisibility(View.INVISIBLE);
        topMissedFinalTableLayout.removeAllViews();
    }

    /**
     * Builds one row: a platform label, a green score bubble, and a vertical column with one line
     * per pull configuration. On each line, every configuration character is coloured black where
     * the matching result character is "1" and red otherwise, followed by that pull's percentage.
     */
    private TableRow createBestScoresTableRow(String platform, SkeetPASpecialty.SkeetBestScore skeetBestScore, SkeetPASpecialtyConfig.SkeetPAConfigModel skeetPAConfigModel) {
        TableRow tableRow = new TableRow(getApplicationContext());
        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        tableLayoutParams.setMargins(
                0,
                0,
                0,
                (int) GenericUtils.getPixelFromDip(getApplicationContext(), 12)
        );
        tableRow.setLayoutParams(tableLayoutParams);

        TextView platformTextView = new TextView(getApplicationContext());
        tableRow.addView(platformTextView);
        platformTextView.setGravity(Gravity.CENTER);
        platformTextView.setWidth((int) GenericUtils.getPixelFromDip(getApplicationContext(), 30));
        platformTextView.setHeight((int) GenericUtils.getPixelFromDip(getApplicationContext(), 30));
        platformTextView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        int tmpPad = (int) GenericUtils.getPixelFromDip(getApplicationContext(), 5);
        platformTextView.setPadding(tmpPad, 0, tmpPad, 0);
        platformTextView.setText(SkeetPASpecialty.getSkeetPlatform(platform));
        platformTextView.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorPrimary));
        platformTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);

        TextView textViewScore = new TextView(getApplicationContext());
        tableRow.addView(textViewScore);
        textViewScore.setGravity(Gravity.CENTER);
        textViewScore.setHeight((int) GenericUtils.getPixelFromDip(getApplicationContext(), 40));
        TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
        tableRowLayoutParams.setMargins(
                (int) GenericUtils.getPixelFromDip(getApplicationContext(), 10),
                0,
                0,
                0
        );
        textViewScore.setLayoutParams(tableRowLayoutParams);
        // A platform present in the configuration but without a best score shows "-".
        textViewScore.setText(skeetBestScore == null ? "-" : skeetBestScore.getPercent() + "%");
        textViewScore.setPadding(tmpPad, 0, tmpPad, 0);
        textViewScore.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorWhite));
        textViewScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textViewScore.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.rounded_gray_button));
        ViewCompat.setBackgroundTintList(textViewScore, ColorStateList.valueOf(ContextCompat.getColor(textViewScore.getContext(), R.color.colorGreenPA)));

        LinearLayout progContainer = new LinearLayout(getApplicationContext());
        progContainer.setOrientation(LinearLayout.VERTICAL);
        TableRow.LayoutParams plfp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT);
        plfp.setMargins((int) GenericUtils.getPixelFromDip(getApplicationContext(), 20), 0, 0, 0);
        progContainer.setLayoutParams(plfp);
        tableRow.addView(progContainer);

        String prevProg = null;
        // Lines follow the configuration map's entrySet order, and separators depend on it:
        // configuration strings "AB", "AB", "CD" in that order give one black line, before the
        // "CD" line.
        for (Map.Entry<String, SkeetPASpecialtyConfig.SkeetPullConfigurationModel> pullConfiguration : skeetPAConfigModel.getConfigurations().entrySet()) {
            String currProg = pullConfiguration.getValue().getConfiguration();
            // Separator line between groups with a different pull configuration
            if (prevProg != null && !prevProg.equals(currProg)) {
                View view = new View(getApplicationContext());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(linearLayoutParams);
                view.setBackgroundColor(Color.BLACK);
                progContainer.addView(view);
            }

            LinearLayout pullContainer = new LinearLayout(getApplicationContext());
            pullContainer.setOrientation(LinearLayout.HORIZONTAL);
            progContainer.addView(pullContainer);

            char[] config = currProg.toCharArray();
            char[] values = pullConfiguration.getValue().getResultSummary().toCharArray();
            // Only the shorter of the two strings is walked. A configuration of length 3 with the
            // result string "10" draws two characters, the first black and the second red, and
            // skips the third.
            int size = config.length < values.length ? config.length : values.length;
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(getApplicationContext());
                textView.setText(String.valueOf(config[i]));
                pullContainer.addView(textView);

                String valueString = String.valueOf(values[i]);
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        valueString.equals("1") ? R.color.colorBlack : R.color.colorRedPA));
            }

            TextView textViewPull = new TextView(getApplicationContext());
            LinearLayout.LayoutParams lfp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lfp.setMargins((int) GenericUtils.getPixelFromDip(getApplicationContext(), 10), 0, 0, 0);
            textViewPull.setLayoutParams(textViewScore.getLayoutParams());
            pullContainer.addView(textViewPull);
            // The percentage is looked up by this configuration's map key in the best score's pull
            // map. A missing score or key shows "-". The text is green when the pull type is
            // "single" and black otherwise, including the "-" case.
            SkeetPASpecialty.PullConfigModel pullConfigModel = skeetBestScore == null ? null : skeetBestScore.getPullConf().get(pullConfiguration.getKey());
            textViewPull.setText(pullConfigModel == null ? "-" : pullConfigModel.getPercentage() + "%");
            textViewPull.setGravity(Gravity.END);
            textViewPull.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    pullConfigModel != null && pullConfigModel.getType().equals("single") ? R.color.colorGreenPA : R.color.colorBlack));

            prevProg = currProg;
        }

        return tableRow;
    }

    /**
     * Rows follow the configuration map, not the score map. A platform with configurations but no
     * score gets a "-" row, while a scored platform absent from the configuration gets none. The
     * table becomes visible as soon as any score exists, even if no row ends up added.
     */
    private void setBestScores(Map<String, SkeetPASpecialty.SkeetBestScore> bestNormalScores, Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> skeetPAConfigModels) {
        if (bestNormalScores != null && bestNormalScores.size() > 0) {
            bestScoreTableLayout.setVisibility(View.VISIBLE);
            for (Map.Entry<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> entry : skeetPAConfigModels.entrySet()) {
                String platform = String.valueOf(entry.getKey());
                SkeetPASpecialty.SkeetBestScore skeetBestScore = bestNormalScores.get(platform);

                if (entry.getValue().getConfigurations() != null) {
                    TableRow tableRow = createBestScoresTableRow(platform, skeetBestScore, entry.getValue());
                    bestScoreTableLayout.addView(tableRow);
                }
            }
        }
    }

    private void setBestFinalScores(Map<String, SkeetPASpecialty.SkeetBestScore> bestFinalScores, Map<String, SkeetPASpecialtyConfig.SkeetPAConfigModel> skeetPAConfigModels) {
        if (bestFinalScores != null && bestFinalScores.size() > 0) {
            finalDivisorLayout.setVisibility(View.VISIBLE);
            bestScoreFinalTableLayout.setVisibility(View.VISIBLE);
            // Platforms shown in the finals table, in display order
            List<String> finalKeys = new ArrayList<>(Arrays.asList("3", "8", "5"));
            for (String k : finalKeys) {
                SkeetPASpecialtyConfig.SkeetPAConfigModel skeetPAConfigModel = skeetPAConfigModels.get(k);
                SkeetPASpecialty.SkeetBestScore skeetBestScore = bestFinalScores.get(k);

                if (skeetPAConfigModel != null && skeetPAConfigModel.getConfigurations() != null) {
                    TableRow tableRow = createBestScoresTableRow(k, skeetBestScore, skeetPAConfigModel);
                    bestScoreFinalTableLayout.addView(tableRow);
                }
            }
        }
    }

    /**
     * With a positive total, the totals and hit plates are written with thousand separators. A
     * null model or a total of 0 writes zeros.
     */
    private void setUndefinedBestScores(PASpecialtyModel.BestScoreModel data) {
        if (data != null && data.getTotal() > 0) {
            bestScoreRowUndefinedTotPlatesTextView.setText(GenericUtils.df_thousand_dot.format(data.getTotal()));
            bestScoreRowUndefinedHitPlatesTextView.setText(GenericUtils.df_thousand_dot.format(data.getPlates()));
            bestScoreRowUndefinedPercentageTextView.setText("0%");
        } else {
            bestScoreRowUndefinedTotPlatesTextView.setText("0");
            bestScoreRowUndefinedHitPlatesTextView.setText("0");
            bestScoreRowUndefinedPercentageTextView.setText("0%");
        }
    }

    /**
     * Builds a red-bordered row: a red platform label followed by the pull characters, coloured
     * with the same rule as the best-score lines and bounded by the shorter of configuration and
     * result.
     */
    private TableRow createTopMissedTableRow(SkeetPASpecialty.SkeetTopMissed skeetTopMissed) {
        TableRow tableRow = new TableRow(getApplicationContext());
        TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT);
        trParams.setMargins(0, 0, 0, (int) GenericUtils.getPixelFromDip(getApplicationContext(), 12));
        tableRow.setLayoutParams(trParams);
        tableRow.setGravity(Gravity.CENTER);
        tableRow.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.rounded_red_border));

        LinearLayout tmpLinearLayout = new LinearLayout(getApplicationContext());
        tmpLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        tmpLinearLayout.setGravity(Gravity.CENTER);
        TableRow.LayoutParams lfp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                (int) GenericUtils.getPixelFromDip(getApplicationContext(), 40));
        lfp.setMargins((int) GenericUtils.getPixelFromDip(getApplicationContext(), 2), 0, 0, 0);
        tmpLinearLayout.setLayoutParams(lfp);
        tableRow.addView(tmpLinearLayout);

        TextView platformTextView = new TextView(getApplicationContext());
        tmpLinearLayout.addView(platformTextView);
        // The platform number is turned into a String, so it goes through the same label lookup as
        // the best-score rows.
        platformTextView.setText(SkeetPASpecialty.getSkeetPlatform(String.valueOf(skeetTopMissed.getPlatform())));
        platformTextView.setTextColor(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRedPA));

        char[] config = skeetTopMissed.getPullConfiguration().toCharArray();
        char[] values = skeetTopMissed.getResultSummary().toCharArray();
        int size = config.length < values.length ? config.length : values.length;
        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(getApplicationContext());
            textView.setText(String.valueOf(config[i]));
            tmpLinearLayout.addView(textView);

            String valueString = String.valueOf(values[i]);
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    valueString.equals("1") ? R.color.colorBlack : R.color.colorRedPA));
        }

        return tableRow;
    }

    /**
     * Appends one row per entry in list order. It relies on resetBestScoresAndTopMissed having
     * emptied the table first.
     */
    private void setTopMissed(List<SkeetPASpecialty.SkeetTopMissed> topMissed) {
        if (topMissed != null && topMissed.size() > 0) {
            skeetTopMissedLinearLayout.setVisibility(View.VISIBLE);
            for (SkeetPASpecialty.SkeetTopMissed skeetTopMissed : topMissed) {
                topMissedTableLayout.addView(createTopMissedTableRow(skeetTopMissed));
            }
        }
    }

    /**
     * Also shows the finals divider, so top-missed finals alone are enough to reveal the finals
     * section.
     */
    private void setTopFinalMissed(List<SkeetPASpecialty.SkeetTopMissed> topFinalMissed) {
        if (topFinalMissed != null && topFinalMissed.size() > 0) {
            finalDivisorLayout.setVisibility(View.VISIBLE);
            skeetFinalTopMissedLinearLayout.setVisibility(View.VISIBLE);
            for (SkeetPASpecialty.SkeetTopMissed skeetTopMissed : topFinalMissed) {
                topMissedFinalTableLayout.addView(createTopMissedTableRow(skeetTopMissed));
            }
        }
    }
}
