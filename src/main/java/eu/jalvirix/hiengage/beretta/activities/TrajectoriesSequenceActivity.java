/*
 * Shows the detail of one shooting series: a summary header, weather, repetition counts, a bar
 * chart, a grid image and a list of shot trajectories. onCreate reads the series id, specialty,
 * series number and the optional trained-user id and email from the intent, prepares the views and
 * starts a load. The load and every pull-to-refresh fetch the general series data and the
 * trajectory data together, then updateData builds the models and fills the views on the main
 * thread. The share button captures the screenshot container as an image and passes it to the
 * system share flow.
 */
package eu.jalvirix.hiengage.beretta.activities;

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
import eu.jalvirix.hiengage.beretta.adapter.TrajectoryAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.factories.SeriesFactory;
import eu.jalvirix.hiengage.beretta.factories.TrajectoryFactory;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.SerieCategoryType;
import eu.jalvirix.hiengage.beretta.models.Series;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieMeteo;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.TotStat;
import eu.jalvirix.hiengage.beretta.models.trajectory.ShotTrajectoryHitsLossesViewsModel;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.CapturePhotoUtils;
import eu.jalvirix.hiengage.beretta.utils.ChartUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.TemperatureConverter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrajectoriesSequenceActivity extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    RelativeLayout shareParent;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView dateSeriesTextView;
    TextView seriesNumTextView;
    TextView seriesAvgTextView;
    TextView disciplineTextView;
    TextView fieldNumTextView;
    TextView seriesModeTextView;
    TextView seriesIdTextView;
    TextView seriesTypeTextView;
    LinearLayout repContainer;
    ImageView gridImageView;
    LinearLayout gridLayout;
    BarChart barChart;
    /**
     * Series to show, read from the intent; it is 0 when the extra is missing, and it is sent
     * unchanged to both API calls.
     */
    Long seriesId;
    ProgressDialog progressDialog;
    /**
     * Holds the subscription of the latest load; each refresh overwrites it with a new one.
     */
    Disposable disposable;
    LinearLayout screenShotContainer;

    private String trainedId;
    private String trainedEmail;
    private Series series;
    private SpecialtyType specialtyType;
    private int seriesNum;

    ImageView weatherImageView;
    View weatherDivider;
    TextView temperatureTextView;
    TextView humidityTextView;
    TextView hourTextView;
    TextView repetitionsBadgeTextView;
    TextView repetitionsBadgeValueTextView;

    LinearLayout repetitionsSummaryLayout;
    TextView totValueTextView;
    TextView repetitionsValueTextView;
    TextView ntValueTextView;


    /**
     * Totals from the general series response; updateData sets it before setSeriesData reads it,
     * so it must never be read before the first successful load.
     */
    private TotStat total_stat;

    /**
     * Starts empty so the adapter has a list at creation; updateData sets it to null when the
     * server sends no trajectory graph.
     */
    private List<ShotTrajectoryHitsLossesViewsModel> trajectoriesList = new ArrayList<>();
    private TrajectoryAdapter trajectoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trajectories_sequence);
        findViewsByIds();
        setViewsListeners();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.SERIES_TRAJECTORIES_DETAIL);

        progressDialog = GenericUtils.setupProgressDialog(this);

        Intent intent = getIntent();
        seriesId = intent.getLongExtra("EXTRA_SERIES_KEY", 0L);
        // The extra is an ordinal index into SpecialtyType, so when it is missing, index 0 selects
        // the first constant.
        specialtyType = SpecialtyType.values()[intent.getIntExtra("EXTRA_SERIE_TYPE_KEY", 0)];
        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");
        seriesNum = intent.getIntExtra("EXTRA_SERIE_NUMBER_KEY", 0);

        toolbarTitle.setText(getString(R.string.serie));
        // Trained mode needs both extras; for example, a title of "Series" becomes "Series - "
        // followed by the email, and trainedActivity, inherited from the drawer base class, is
        // set.
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
        }

        // The chart is styled from the intent's specialty before any data arrives, while
        // setBarData later fills it using the specialty of the loaded series.
        ChartUtils.setupSerieRowBarChart(barChart, specialtyType);

        settingsParent.setVisibility(View.GONE);
        enableShareButton();
        setupSwipeRefresh();
        setupRecyclerView();

        getSeriesDetailFromServer();
    }

    private void setViewsListeners() {
        // The share click is attached to the same view that enableShareButton makes visible.
        findViewById(R.id.shareParent).setOnClickListener(
                view -> onClickShare()
        );
    }

    private void enableShareButton() {
        shareParent.setVisibility(View.VISIBLE);
    }

    void onClickShare() {
        // When the write permission check returns false, nothing else happens here. The progress
        // dialog is shown before the capture starts and is dismissed in both callbacks, so a
        // failed capture does not leave it on screen.
        if (PermissionHandler.writePermissionChecker(this)) {
            progressDialog.show();
            new CapturePhotoUtils(new CapturePhotoUtils.ShareListener() {
                @Override
                public void onImageShared(String imageUri) {
                    progressDialog.dismiss();
                    GenericUtils.shareImage(TrajectoriesSequenceActivity.this, imageUri);
                }

                @Override
                public void onError() {
                    progressDialog.dismiss();
                    MessageUtils.showSnackBar(TrajectoriesSequenceActivity.this, coordinatorLayout,
                            getString(R.string.error_share), 0);
                }
            }).execute(screenShotContainer);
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

    private void setRefreshing(boolean refreshing) {
        // Posting to the UI thread lets this be called from any thread, including the network
        // callbacks.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    private void getSeriesDetailFromServer() {
        setRefreshing(true);
        // zip waits until both requests have emitted and merges them into one map, so the views
        // are filled once with matching data. If either request fails, the error branch runs and
        // nothing is updated. The map keys must match the ones read back in the subscriber.
        disposable = Observable.zip(
                BerettaAPI.getInstance(this)
                        .getTrapSerieData(trainedId, seriesId)
                        .subscribeOn(Schedulers.newThread()).toObservable()
                        .subscribeOn(Schedulers.io()),
                BerettaAPI.getInstance(this)
                        .getTrajectorySeriesData(trainedId, seriesId)
                        .subscribeOn(Schedulers.newThread()).toObservable()
                        .subscribeOn(Schedulers.io()),
                (getTrapDataResponseModel, getTrajectorySeriesData) -> {
                    Map<String, Object> results = new HashMap<>();
                    results.put("getTrapDataResponseModel", getTrapDataResponseModel);
                    results.put("getTrajectorySeriesData", getTrajectorySeriesData);
                    return results;
                })
                .subscribeOn(Schedulers.newThread()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {

                            GeneralSeriesResponseModel generalSeriesResponseModel = (GeneralSeriesResponseModel) results.get("getTrapDataResponseModel");
                            TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel = (TrajectoriesSeriesResponseModel) results.get("getTrajectorySeriesData");

                            // A cached flag on either response means at least one part did not
                            // come fresh from the server; the internet-error snackbar is shown,
                            // but the cached data is still displayed.
                            if (generalSeriesResponseModel.cached || trajectoriesSeriesResponseModel.cached)
                                MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);

                            updateData(generalSeriesResponseModel, trajectoriesSeriesResponseModel);
                            setRefreshing(false);
                        }
                        , error -> {
                            setRefreshing(false);
                            MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), 0);
                        });
    }

    /**
     * Builds the Series from the general response and the trajectory rows from the second
     * response, then fills the views. When the trajectory response, its graph or the graph's
     * entries are missing, the list becomes null and the adapter is not updated, so rows from an
     * earlier load stay on screen.
     */
    private void updateData(GeneralSeriesResponseModel generalSeriesResponseModel, TrajectoriesSeriesResponseModel trajectoriesSeriesResponseModel) {
        series = SeriesFactory.createSeries(generalSeriesResponseModel.getResponse());
        if (trajectoriesSeriesResponseModel.getResponse() == null ||
                trajectoriesSeriesResponseModel.getResponse().getGraph() == null ||
                trajectoriesSeriesResponseModel.getResponse().getGraph().size() == 0) {
            trajectoriesList = null;

        } else {
            trajectoriesList = TrajectoryFactory.createTrajectoryList(trajectoriesSeriesResponseModel.getResponse());
            // For Universal Trap, every non-null row has its hits and losses cleared. This check
            // uses the specialty from the intent, not the one in the loaded series.
            if (specialtyType.getId() == SpecialtyType.UNIVERSAL_TRAP.getId()) {
                for (ShotTrajectoryHitsLossesViewsModel currentModel : trajectoriesList) {
                    if (currentModel != null) {
                        currentModel.setHits(null);
                        currentModel.setLosses(null);
                    }
                }
            }
        }

        // This must be assigned before setSeriesData runs, because that method dereferences
        // total_stat directly.
        total_stat = generalSeriesResponseModel.getResponse().getTot_stat();
        runOnUiThread(() -> {
            setSeriesData();
            setBarData(series.getSpecialty());
            if (trajectoriesList != null)
                setRecyclerViewData(trajectoriesList);
        });
    }

    /**
     * The chart is cleared first so that a refresh does not stack data. Only Trap, Universal Trap
     * and Skeet fill the chart and repContainer, so any other specialty leaves the chart empty.
     */
    private void setBarData(SpecialtyType specialtyType) {
        barChart.clear();
        barChart.notifyDataSetChanged();
        if (specialtyType == SpecialtyType.TRAP || specialtyType == SpecialtyType.UNIVERSAL_TRAP) {
            ChartUtils.setTrapRowBarData(barChart, series, repContainer);
        } else if (specialtyType == SpecialtyType.SKEET) {
            ChartUtils.setSkeetRowBarData(barChart, series, repContainer);
        }
    }


    /**
     * The adapter is created here with the initial empty list, and later loads replace its rows
     * through setRecyclerViewData.
     */
    private void setupRecyclerView() {
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            // it disables the scrolling
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };


        recyclerView.setLayoutManager(gridLayoutManager);
        trajectoryAdapter = new TrajectoryAdapter(this, trajectoriesList);
        recyclerView.setAdapter(trajectoryAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void setRecyclerViewData(List<ShotTrajectoryHitsLossesViewsModel> trajectoriesList) {
        runOnUiThread(() -> trajectoryAdapter.updateData(trajectoriesList));
    }


    /**
     * Fills the header views from the series and total_stat; updateData calls it on the UI thread
     * after both are set.
     */
    private void setSeriesData() {
        ShootingSerieMeteo weather = series.getWeather();
        // Without weather data, the weather views are left as they are. With weather data, a
        // missing icon id hides both the icon and its divider, and a missing temperature or
        // humidity shows " - ".
        if (weather != null) {
            if (weather.getOpenWeatherId() != null)
                weatherImageView.setImageDrawable(GenericUtils.getWeatherImage(this, weather.getOpenWeatherId()));
            else {
                weatherImageView.setVisibility(View.GONE);
                weatherDivider.setVisibility(View.GONE);
            }
            if (weather.getTemperature() != null) {
                // The temperature is converted to the unit used by the UI, formatted with no
                // decimals and paired with the matching symbol.
                temperatureTextView.setText(getString(R.string.temperature,
                        GenericUtils.df_zero_digit.format(
                                TemperatureConverter.getInstance().convertTemperatureForUI(weather.getTemperature().floatValue())),
                        TemperatureConverter.getInstance().getTemperatureSymbol(this)));
            } else {
                temperatureTextView.setText(" - ");
            }
            if (weather.getHumidity() != null) {
                humidityTextView.setText(getString(R.string.percentage, GenericUtils.df_zero_digit.format(weather.getHumidity()), getString(R.string.percent)));
            } else {
                humidityTextView.setText(" - ");
            }

        }

        seriesIdTextView.setText(getString(R.string.id, String.valueOf(series.getSessionId())));

        // The average view shows the count of valid shots taken from the totals.
        seriesAvgTextView.setText(String.valueOf(total_stat.getValidCount()));

        // Frequent repetitions count only when the session setting is enabled. For example, 2
        // repetitions plus 3 frequent repetitions show 5 when the setting is on and 2 when it is
        // off.
        int addedCount=0;
        if (!Session.getInstance(this).isFrequentRepetitionsEnabled()) {
            addedCount=0;
        } else {
            addedCount=series.getFrequentRepetitionsCount();
        }
        // The outer test uses only the server counts, and the badge test adds the frequent
        // repetitions. For example, with 0 repetitions, 1 no-target and 3 frequent repetitions,
        // the badge shows 3. With 0 repetitions and 0 no-target, everything is hidden, even when
        // frequent repetitions exist.
        if(total_stat.getRepetitionsCount()>0 || total_stat.getNoTargetCount()>0) {
            if (total_stat.getRepetitionsCount() + addedCount> 0) {
                repetitionsBadgeTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setVisibility(View.VISIBLE);
                repetitionsBadgeValueTextView.setText(String.valueOf(total_stat.getRepetitionsCount() + addedCount));

            } else {
                repetitionsBadgeTextView.setVisibility(View.GONE);
                repetitionsBadgeValueTextView.setVisibility(View.GONE);
            }

            repetitionsSummaryLayout.setVisibility(View.VISIBLE);
            // The total, the repetition count (including any frequent ones) and the no-target
            // count are each formatted as integers with the same string resource.
            totValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getTotCount()));
            repetitionsValueTextView.setText(String.format(getString(R.string.equals_integer),total_stat.getRepetitionsCount() + addedCount));
            ntValueTextView.setText(String.format(getString(R.string.equals_integer), total_stat.getNoTargetCount()));
        } else {
            repetitionsBadgeTextView.setVisibility(View.GONE);
            repetitionsBadgeValueTextView.setVisibility(View.GONE);
            repetitionsSummaryLayout.setVisibility(View.GONE);
        }

        hourTextView.setText(getString(R.string.hours, GenericUtils.getHourFormat(series.getCreatedAt().getTime())));
        dateSeriesTextView.setText(GenericUtils.getVerboseDateFormat(series.getCreatedAt().getTime()));

        // A series with no category is labeled as IOT_MADE, using the series number passed in the
        // intent.
        if (series.getCategory() != null) {
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, series.getCategory(), String.valueOf(seriesNum)));
        } else {
            SerieCategoryType category = SerieCategoryType.IOT_MADE;
            seriesNumTextView.setText(SerieCategoryType.getDisplayName(this, category, String.valueOf(seriesNum)));
        }
        disciplineTextView.setText(SpecialtyType.getDisplayName(this, series.getSpecialty(), series.getCompakSpecialtyCode()));

        // The scheme is shown only when both the specialty and the scheme are present; otherwise
        // the text is blank.
        if (series.getSpecialty() == null) {
            seriesTypeTextView.setText("");
        } else if (series.getScheme() != null) {
            String scheme = series.getScheme();
            seriesTypeTextView.setText(scheme);
        } else {
            seriesTypeTextView.setText("");
        }
        seriesModeTextView.setText(CompetitionType.getDisplayName(this, series.getCompetition()));
        // The field label is hidden when the field is null or its text form is empty.
        if (series.getField() == null || !GenericUtils.stringIsNotEmpty(String.valueOf(series.getField())))
            fieldNumTextView.setVisibility(View.GONE);
        else
            fieldNumTextView.setText(getString(R.string.field, String.valueOf(series.getField())));

        // remove previous view
        gridLayout.removeAllViews();

        // Only Trap and Universal Trap build a grid from the mode id; for other specialties the
        // grid stays empty after the clearing above.
        if (series.getSpecialty() == SpecialtyType.TRAP || series.getSpecialty() == SpecialtyType.UNIVERSAL_TRAP) {
            ChartUtils.initializeGridLayout(this, gridLayout, series.getModeId());
        }

        // The grid image is chosen from the series specialty together with its mode id.
        gridImageView.setImageDrawable(ChartUtils.getImageFromSpecialtyMode(this, series.getSpecialty(), series.getModeId()));

    }


}
