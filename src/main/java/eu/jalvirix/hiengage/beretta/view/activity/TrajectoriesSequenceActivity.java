/*
 * Shows one shooting series in detail, with its per-shot trajectory list. onCreate reads the
 * series id, the specialty ordinal, the optional trained-user id and email, and the series number
 * from the launching Intent. It then wires up the views, the bar chart, pull-to-refresh and an
 * initially empty recycler, and starts the first fetch. getSeriesDetailFromServer runs two
 * repository requests in parallel and zips their results. updateData turns them into a Series,
 * totals and trajectory models, which setSeriesData, setBarData and setRecyclerViewData push into
 * the views on the main thread. The share button captures screenShotContainer as an image and
 * passes its file path on for sharing.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.model.data.Series;
import eu.jalvirix.hiengage.beretta.model.data.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TotStat;
import eu.jalvirix.hiengage.beretta.model.data.factory.SeriesFactory;
import eu.jalvirix.hiengage.beretta.model.data.factory.TrajectoryFactory;
import eu.jalvirix.hiengage.beretta.model.data.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.CaptureScreenUtils;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.utils.temperatureConverter.TemperatureConverter;
import eu.jalvirix.hiengage.beretta.view.adapter.TrajectoryAdapter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrajectoriesSequenceActivity extends AbstractDrawerActivity {

    private TrajectoryAdapter trajectoryAdapter;
    /**
     * Starts as an empty list so the adapter built in onCreate has data before the first response.
     * updateData replaces it with a new list, or with null when the response has no graph points;
     * in the null case the adapter is not updated.
     */
    private List<ShotTrajectoryHitsLossesViewsModel> trajectoriesList = new ArrayList<>();
    private Series series;
    /**
     * Totals from the general series response, assigned in updateData before the UI runnable reads
     * them in setSeriesData.
     */
    private TotStat total_stat;
    /**
     * Display number taken from the Intent, not from the server; it is used only to build the
     * series label in setSeriesData.
     */
    private int seriesNum;
    /**
     * Passed to both repository calls, so it is null for the signed-in user's own series. The
     * toolbar gets the email suffix only when it and trainedEmail are both present.
     */
    private String trainedId;
    private String trainedEmail;
    private SpecialtyType specialtyType;
    ProgressDialog progressDialog;

    /**
     * Falls back to 0 when the launching Intent carries no series id.
     */
    Long seriesId;

    TextView seriesAvgTextView;

    TextView hourTextView;
    TextView humidityTextView;
    TextView temperatureTextView;
    TextView dateSeriesTextView;
    TextView disciplineTextView;
    TextView seriesNumTextView;
    TextView fieldNumTextView;
    TextView seriesModeTextView;
    TextView seriesIdTextView;
    TextView seriesTypeTextView;
    LinearLayout repContainer;
    TextView repetitionsBadgeTextView;
    TextView repetitionsBadgeValueTextView;
    LinearLayout repetitionsSummaryLayout;
    TextView totValueTextView;
    TextView repetitionsValueTextView;
    TextView ntValueTextView;
    ImageView weatherImageView;
    View weatherDivider;

    BarChart barChart;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RelativeLayout shareParent;
    LinearLayout screenShotContainer;
    CoordinatorLayout coordinatorLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerView;
    /**
     * Holds the subscription of the latest fetch; each refresh overwrites it with a new zip
     * subscription.
     */
    Disposable disposable;
    ImageView gridImageView;
    LinearLayout gridLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectories_sequence);

        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SERIES_TRAJECTORIES_DETAIL);

        progressDialog = GenericUtils.setupProgressDialog(this);

        final Intent intent = getIntent();
        seriesId = intent.getLongExtra("EXTRA_SERIES_KEY", 0);
        // The extra is an ordinal index into SpecialtyType.values(), so 0 (also the default) picks
        // the first constant, and a value outside the array throws. This Intent value drives the
        // chart setup and the universal trap handling in updateData, while setBarData uses the
        // specialty reported by the server.
        specialtyType = SpecialtyType.values()[intent.getIntExtra("EXTRA_SERIE_TYPE_KEY", 0)];
        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");
        seriesNum = intent.getIntExtra("EXTRA_SERIE_NUMBER_KEY", 0);

        toolbarTitle.setText(getString(R.string.serie));
        // Both extras must be non-null. For example, the title becomes the localized series label
        // followed by " - " and the trained user's email.
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString()
                    .concat(" - " + trainedEmail));
        }

        ChartUtils.setupSerieRowBarChart(barChart, specialtyType);

        // The settings action is hidden on this screen and the share action is shown instead.
        settingsParent.setVisibility(View.GONE);
        enableShareButton();

        setupSwipeRefresh();
        setupRecyclerView();
        // First load; pull-to-refresh calls this same method again.
        getSeriesDetailFromServer();
    }

    private void setViewsListeners() {
        findViewById(R.id.shareParent).setOnClickListener(__ -> onClickShare());
    }

    private void enableShareButton() {

        shareParent.setVisibility(View.VISIBLE);
    }

    void onClickShare() {

        // Continues only when writePermissionChecker returns true; otherwise a tap does nothing
        // here. The progress dialog is dismissed in both callbacks, so it closes whether sharing
        // succeeds or fails.
        if (PermissionHandler.writePermissionChecker(this)) {
            progressDialog.show();

            CaptureScreenUtils sharer = new CaptureScreenUtils(new CaptureScreenUtils.ShareListener() {
                @Override
                public void onImageShared(String filePath) {
                    progressDialog.dismiss();

                    GenericUtils.shareImage(TrajectoriesSequenceActivity.this, filePath);
                }

                @Override
                public void onError() {
                    progressDialog.dismiss();

                    SnackBarHelper.show(TrajectoriesSequenceActivity.this, coordinatorLayout, getString(R.string.error_share));
                }
            });
            // Only views inside screenShotContainer appear in the shared image; the toolbar and
            // anything outside the container are left out.
            sharer.execute(screenShotContainer);
        }
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        screenShotContainer = findViewById(R.id.screenShotContainer);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        shareParent = findViewById(R.id.shareParent);

        seriesNumTextView = findViewById(R.id.seriesNumTextView);
        seriesAvgTextView = findViewById(R.id.seriesAvgTextView);
        disciplineTextView = findViewById(R.id.disciplineTextView);
        dateSeriesTextView = findViewById(R.id.dateSeriesTextView);
        fieldNumTextView = findViewById(R.id.fieldNumTextView);
        seriesModeTextView = findViewById(R.id.seriesModeTextView);
        seriesIdTextView = findViewById(R.id.seriesIdTextView);
        seriesTypeTextView = findViewById(R.id.seriesTypeTextView);
        barChart = findViewById(R.id.barChart);
        repContainer = findViewById(R.id.repContainer);
        gridImageView = findViewById(R.id.gridImageView);
        gridLayout = findViewById(R.id.gridLayout);

        weatherImageView = findViewById(R.id.weatherImageView);
        weatherDivider = findViewById(R.id.weatherDivider);
        temperatureTextView = findViewById(R.id.temperatureTextView);
        humidityTextView = findViewById(R.id.humidityTextView);
        hourTextView = findViewById(R.id.hourTextView);
        repetitionsBadgeTextView = findViewById(R.id.repetitionsBadgeTextView);
        repetitionsBadgeValueTextView = findViewById(R.id.repetitionsBadgeValueTextView);
        repetitionsSummaryLayout = findViewById(R.id.repetitionsSummaryLayout);
        totValueTextView = findViewById(R.id.totValueTextView);
        repetitionsValueTextView = findViewById(R.id.repetitionsValueTextView);
        ntValueTextView = findViewById(R.id.ntValueTextView);

        recyclerView = findViewById(R.id.recyclerView);
    }

    private void setupSwipeRefresh() {

        swipeRefreshLayout.setOnRefreshListener(this::getSeriesDetailFromServer);
    }

    private void setRefreshing(boolean isRefreshing) {

        // Posting through runOnUiThread lets this be called from any thread; on the main thread
        // the change runs at once.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(isRefreshing));
    }

    private void getSeriesDetailFromServer() {

        setRefreshing(true);

        // In RxJava the subscribeOn nearest the source decides the subscription thread, so each
        // request is subscribed on its own new thread. That lets both requests run in parallel.
        Observable<GeneralSeriesResponseModel> trapDataResponseModelObservable =
                SeriesRepo.getInstance(this)
                        .getSeriesData(trainedId, seriesId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable()
                        .subscribeOn(Schedulers.io());

        Observable<TrajectoriesSeriesResponseModel> getTrajectorySeriesDataObservable =
                SeriesRepo.getInstance(this)
                        .getTrajectorySeriesData(trainedId, seriesId)
                        .subscribeOn(Schedulers.newThread())
                        .toObservable()
                        .subscribeOn(Schedulers.io());

        // zip emits once both requests have produced a result and pairs them in a map. If either
        // request fails, the error callback runs and neither result is used. The map keys must
        // match the lookups in the success callback.
        disposable = Observable.zip(trapDataResponseModelObservable, getTrajectorySeriesDataObservable,
                (gsRes, tssRes) -> {
                    HashMap<String, Object> map = new HashMap<>();

                    map.put("getTrapDataResponseModel", gsRes);
                    map.put("getTrajectorySeriesData", tssRes);

                    return map;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsh -> {
                    GeneralSeriesResponseModel trapSerieResponseModel = (GeneralSeriesResponseModel) rsh.get("getTrapDataResponseModel");
                    TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel = (TrajectoriesSeriesResponseModel) rsh.get("getTrajectorySeriesData");

                    // A cached response is still shown, but the user is warned with the
                    // no-internet message. Only a missing result skips updateData.
                    if (trapSerieResponseModel != null && trajectoriesSeriesResponseModel != null) {

                        if ((trapSerieResponseModel.isCached()) || (trajectoriesSeriesResponseModel.isCached()))
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));

                        updateData(trapSerieResponseModel, trajectoriesSeriesResponseModel);
                    } else {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    }

                    setRefreshing(false);
                }, throwable -> {
                    // Any failure of either request clears the refresh spinner and reports a
                    // server error, leaving the views as they were.
                    setRefreshing(false);
                    SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                });
    }

    private void updateData(GeneralSeriesResponseModel trapSerieResponseModel,
                            TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel) {

        // Built from the general response; setSeriesData and setBarData read it later.
        series = SeriesFactory.createSeries(trapSerieResponseModel.getResponse());

        // Any of three cases (no response, a null graph, or an empty graph) sets the list to null.
        // The recycler then keeps whatever the adapter last held.
        if (trajectoriesSeriesResponseModel.getResponse() == null || trajectoriesSeriesResponseModel.getResponse().getGraph() == null
                || trajectoriesSeriesResponseModel.getResponse().getGraph().size() == 0) {
            this.trajectoriesList = null;
        } else {
            this.trajectoriesList = TrajectoryFactory.createTrajectoryList(trajectoriesSeriesResponseModel.getResponse());

            // For universal trap, hits and losses are cleared to null on every non-null shot after
            // the list is built, so these trajectories carry no hit or loss data. Null entries are
            // skipped.
            if (specialtyType.getId() == SpecialtyType.UNIVERSAL_TRAP.getId()) {
                for (ShotTrajectoryHitsLossesViewsModel shot : trajectoriesList) {
                    if (shot != null) {
                        shot.setHits(null);
                        shot.setLosses(null);
                    }
                }
            }
        }

        total_stat = trapSerieResponseModel.getResponse().getTot_stat();

        // The subscriber already runs on the main thread because of observeOn, so runOnUiThread
        // executes this block inline.
        runOnUiThread(() -> {

            setSeriesData();
            // Uses the specialty from the server response rather than the Intent value read in
            // onCreate.
            setBarData(series.getSpecialty());

            if (trajectoriesList != null)
                setRecyclerViewData(trajectoriesList);
        });
    }

    private void setBarData(SpecialtyType specialtyType) {
        // Clearing first removes bars from an earlier refresh. For any specialty other than trap,
        // universal trap and skeet the chart stays empty.
        barChart.clear();
        barChart.notifyDataSetChanged();

        if (specialtyType == SpecialtyType.TRAP || specialtyType == SpecialtyType.UNIVERSAL_TRAP)
            ChartUtils.setTrapRowBarData(barChart, series, repContainer);
        else if (specialtyType == SpecialtyType.SKEET)
            ChartUtils.setSkeetRowBarData(barChart, series, repContainer);
    }

    private void setupRecyclerView() {
        // Vertical scrolling is switched off for the list itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the initial empty list; later data reaches it only through its
        // updateData method.
        trajectoryAdapter = new TrajectoryAdapter(this, trajectoriesList);
        recyclerView.setAdapter(trajectoryAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void setRecyclerViewData(List<ShotTrajectoryHitsLossesViewsModel> trajectoriesList) {

        runOnUiThread(() -> this.trajectoryAdapter.updateData(trajectoriesList));
    }

    private void setSeriesData() {
        // When the series has no weather object, the weather views keep their layout defaults.
        // Each missing value among temperature and humidity shows " - ". A missing weather id
        // hides the icon and its divider.
        ShootingSerieMeteo weather = series.getWeather();
        if (weather != null) {
            if (weather.getOpenWeatherId() != null)
                weatherImageView.setImageDrawable(GenericUtils.getWeatherImage(this, weather.getOpenWeatherId()));
            else {
                weatherImageView.setVisibility(View.GONE);
                weatherDivider.setVisibility(View.GONE);
            }
            if (weather.getTemperature() != null)
                temperatureTextView.setText(getString(R.string.temperature, GenericUtils.df_zero_digit.format(TemperatureConverter.getInstance().convertTemperatureForUI(weather.getTemperature().floatValue())), TemperatureConverter.getInstance().getTemperatureSymbol(this)));
            else
                temperatureTextView.setText(" - ");
            if (weather.getHumidity() != null)
                humidityTextView.setText(getString(R.string.percentage, GenericUtils.df_zero_digit.format(weather.getHumidity()), getString(R.string.percent)));
            else
                humidityTextView.setText(" - ");
        }

        seriesIdTextView.setText(getString(R.string.id, String.valueOf(series.getSessionId())));

        // Shows the valid count from the totals.
        seriesAvgTextView.setText(String.valueOf(total_stat.getValidCount()));

        int frequentRepetitionsCounter = 0;
        // Frequent repetitions add to the repetition figures only while the session setting is on;
        // otherwise they count as 0.
        if (Session.getInstance(this).isFrequentRepetitionsEnabled()) {
            frequentRepetitionsCounter = series.getFrequentRepetitionsCount();
        }

        // The summary appears when either the repetitions or the no-target count is positive. For
        // example, repetitions 1 with 2 frequent gives a badge of 3, while repetitions 0 with
        // no-target 2 and no frequent shows the summary without the badge. When both counts are 0,
        // everything stays hidden even if frequent repetitions exist.
        if (total_stat.getRepetitionsCount() > 0 || total_stat.getNoTargetCount() > 0) {
            if (total_stat.getRepetitionsCount() + frequentRepetitionsCounter > 0) {
                repetitionsBadgeTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setText(String.valueOf(total_stat.getRepetitionsCount() + frequentRepetitionsCounter));
            } else {
                repetitionsBadgeTextView.setVisibility(View.GONE);
                repetitionsBadgeValueTextView.setVisibility(View.GONE);
            }
            repetitionsSummaryLayout.setVisibility(View.VISIBLE);
            totValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getTotCount()));
            repetitionsValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getRepetitionsCount() + frequentRepetitionsCounter));
            ntValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getNoTargetCount()));
        } else {
            repetitionsBadgeTextView.setVisibility(View.GONE);
            repetitionsBadgeValueTextView.setVisibility(View.GONE);
            repetitionsSummaryLayout.setVisibility(View.GONE);
        }

        hourTextView.setText(getString(R.string.hours, GenericUtils.getHourFormat(series.getCreatedAt().getTime())));
        dateSeriesTextView.setText(GenericUtils.getVerboseDateFormat(series.getCreatedAt().getTime()));

        // A series with no category is labelled as IOT_MADE.
        if (series.getCategory() != null)
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, series.getCategory(), String.valueOf(seriesNum)));
        else
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, SerieCategoryType.IOT_MADE, String.valueOf(seriesNum)));

        disciplineTextView.setText(SpecialtyType.getDisplayName(this, series.getSpecialty(), series.getCompakSpecialtyCode()));

        // The scheme name is shown only when both the specialty and the scheme are non-null;
        // otherwise the text is emptied.
        if (series.getSpecialty() == null) {
            seriesTypeTextView.setText("");
        } else if (series.getScheme() != null) {
            String schemeName = series.getScheme();
            seriesTypeTextView.setText(schemeName);
        } else
            seriesTypeTextView.setText("");

        seriesModeTextView.setText(CompetitionType.getDisplayName(this, series.getCompetition()));

        // The field label appears only for a non-null field whose string form is non-empty;
        // otherwise the view is hidden.
        if (series.getField() != null && GenericUtils.stringIsNotEmpty(String.valueOf(series.getField())))
            fieldNumTextView.setText(getString(R.string.field, String.valueOf(series.getField())));
        else
            fieldNumTextView.setVisibility(View.GONE);

        // Clearing first stops a refresh from stacking a second grid. The grid is rebuilt only for
        // trap and universal trap, while the grid image is set for every specialty.
        gridLayout.removeAllViews();

        if (series.getSpecialty() == SpecialtyType.TRAP || series.getSpecialty() == SpecialtyType.UNIVERSAL_TRAP)
            ChartUtils.initializeGridLayout(this, gridLayout, series.getModeId());

        gridImageView.setImageDrawable(ChartUtils.getImageFromSpecialtyMode(this, series.getSpecialty(), series.getModeId()));
    }
}
