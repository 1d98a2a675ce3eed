/*
 * Shows the shooting series recorded on one calendar day, and when the launching intent carries
 * both a trained user's id and email, shows them for that trained user. A day is picked from the
 * intent's date, the previous and next arrows, a pull to refresh, an accepted filter or a positive
 * result from a series detail screen, and every one of these paths calls getDailyData with a Day
 * from HorizontalCalendarHelper. getDailyData loads the day through SeriesRepo on background
 * threads, hands the ShootingDay list to the adapter, moves the helper's current date and redraws
 * the arrows. It then fetches a mode description for each custom Compak series before asking the
 * adapter to refresh. The helper's current date is the shared state that refresh, filter and
 * result handling all read back.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.model.data.ShootingDay;
import eu.jalvirix.hiengage.beretta.model.data.ShootingDaySerie;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.factory.SpecialtyModeFactory;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.HorizontalCalendarHelper;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.seriesDetail.CompakCustomSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.view.activity.seriesDetail.CompakSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.view.activity.seriesDetail.SkeetSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.view.activity.seriesDetail.TrapSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.SeriesStickyAdapter;
import eu.jalvirix.hiengage.beretta.view.popupFilter.CustomPopupView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class DailyViewActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener {

    /**
     * Intent extra holding the date string that onCreate turns into a Day through the helper.
     */
    public static final String EXTRA_DATE_KEY = "EXTRA_DATE_KEY";
    /**
     * Matched in onActivityResult so that only results from a series detail screen can trigger a
     * reload.
     */
    public static final int SERIE_DETAIL_REQUEST_CODE = 12;

    private static final String TAG = "DailyViewActivity";

    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView prevDateImageView;
    ImageView nextDateImageView;
    ImageView settingButton;
    TextView toolbarTitle;
    TextView dateTextView;
    TextView emptyTextView;

    private SeriesStickyAdapter seriesAdapter;
    /**
     * Last Day chosen by an arrow, a refresh, the filter or a detail result; it is read only right
     * after being assigned.
     */
    private ActivityResponseModel.Day tempDay;

    /**
     * Popup that edits the series filter; onOkClick receives the chosen filter and replaces the
     * field.
     */
    private CustomPopupView cpv;
    private SeriesFilter filter;

    /**
     * Both are process-wide instances, so the helper's current date is shared state, not owned by
     * this screen alone.
     */
    private SeriesRepo seriesRepo;
    private HorizontalCalendarHelper helper;

    /**
     * The trained id and email must both be non-null to enter trained mode, while the id alone is
     * passed to every repo load.
     */
    private String trainedId = null;
    private String trainedEmail = null;

    /**
     * Holds the subscription of the running load; getDailyData clears it first, which disposes an
     * earlier load's remaining steps before a new one starts.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_view);
        findViewsByIds();

        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.DAY_ACTIVITIES);

        // Read before the trained check below, which needs both values.
        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");

        filter = new SeriesFilter(this);
        cpv = new CustomPopupView(this);
        cpv.setOnPopupClickListener(this);

        seriesRepo = SeriesRepo.getInstance(this);
        helper = HorizontalCalendarHelper.getInstance();

        toolbarTitle.setText(getString(R.string.calendar));

        // trainedActivity must be set here, before the helper calls further down, because each of
        // them passes isTrainedActivity().
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
        }

        // The adapter and refresh layout must exist before the first getDailyData, which reads the
        // refresh state and later fills the adapter.
        setupRecyclerView();
        setupSwipeRefresh();

        //Get the clicked date
        Intent intent = getIntent();
        String date = intent.getStringExtra(EXTRA_DATE_KEY);
        // When the helper finds no Day for this date, no load starts and the list stays empty.
        ActivityResponseModel.Day clickedDay = helper.getDayByDate(date, isTrainedActivity());
        if (null != clickedDay) {
            // Setting the current date before the load means a pull to refresh during the first
            // load reloads this same day.
            helper.setCurrentDate(clickedDay, isTrainedActivity());
            getDailyData(clickedDay);
        }
    }

    /**
     * Clicks go to the containers, not the arrow images, so disabling an image does not block
     * them; the click handlers ask the helper again instead.
     */
    private void setViewsListeners() {
        findViewById(R.id.settingsParent).setOnClickListener(v -> onClickSettings());
        findViewById(R.id.nextDateContainer).setOnClickListener(v -> onClickNextDate());
        findViewById(R.id.prevDateContainer).setOnClickListener(v -> onClickPrevDate());
    }

    void onClickSettings() {
        cpv.showPopup(settingButton, CustomPopupView.FilterType.SERIES);
    }

    /**
     * nextDates reports whether a later day exists and getNextDate returns it; the helper's
     * current date only moves once that day's data arrives, so a failed load leaves it on the old
     * day.
     */
    void onClickNextDate() {
        boolean canScrollNext = helper.nextDates(isTrainedActivity());
        if (canScrollNext) {
            tempDay = helper.getNextDate(isTrainedActivity());
            if (tempDay != null) {
                getDailyData(tempDay);
            }
        }
    }

    void onClickPrevDate() {
        boolean canScrollPrev = helper.prevDates(isTrainedActivity());
        if (canScrollPrev) {
            tempDay = helper.getPrevDate(isTrainedActivity());
            if (tempDay != null) {
                getDailyData(tempDay);
            }
        }
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        recyclerView = findViewById(R.id.SeriesRecyclerView);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        prevDateImageView = findViewById(R.id.prevDateImageView);
        nextDateImageView = findViewById(R.id.nextDateImageView);
        settingButton = findViewById(R.id.settingsButton);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        dateTextView = findViewById(R.id.dateTextView);
        emptyTextView = findViewById(R.id.empty_view);
    }

    /**
     * Check whether the dataset is empty or not and set visibility accordingly
     *
     * @param shootingDays - dataset
     */
    public void checkForEmptyDataset(ArrayList<ShootingDay> shootingDays) {
        // Check for no daily data
        boolean isEmpty = true;
        // Empty only when every day has zero series; for example days with 0 and 3 series show the
        // list, and an empty input list counts as empty.
        for (ShootingDay x : shootingDays) {
            if (x.getShootingDaySerie().size() != 0) {
                isEmpty = false;
            }
        }
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Setup swipe to refresh for calendar
     */
    private void setupSwipeRefresh() {
        // Reloads the helper's current date, which is the day last loaded; getDailyData leaves the
        // spinner alone because the gesture already started it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            tempDay = helper.getCurrentDate(isTrainedActivity());
            if (tempDay != null) {
                getDailyData(tempDay);
            }
        });
    }

    /**
     * Helper for getting serie detail
     *
     * @param id        serie id
     * @param serieType type of serie
     */
    public void getSerieDetailFromServer(Long id, int seriesNumber, SpecialtyType serieType,
        Integer compakCode) {
        // SKEET and COMPAK get their own screens, and every other specialty type opens the trap
        // detail screen.
        Intent intent;
        switch (serieType) {
            case SKEET:
                intent = new Intent(this, SkeetSeriesDetailActivity.class);
                break;
            case COMPAK: {
                // A CUSTOM code opens the custom Compak screen and any other code the standard
                // one; both receive the code as an extra.
                CompakSpecialtyCode code = CompakSpecialtyCode.fromInteger(compakCode);
                if (code == CompakSpecialtyCode.CUSTOM) {
                    intent = new Intent(this, CompakCustomSeriesDetailActivity.class);
                }
                else {
                    intent = new Intent(this, CompakSeriesDetailActivity.class);
                }
                intent.putExtra("COMPAK_SPECIALTY_CODE", compakCode.intValue());
                break;
            }
            default:
                intent = new Intent(this, TrapSeriesDetailActivity.class);
                break;
        }

        intent.putExtra("EXTRA_SERIE_NUMBER_KEY", seriesNumber);
        intent.putExtra("EXTRA_SERIES_KEY", id);
        // The type travels as its ordinal, so the receiving screen must read it with the same enum
        // order.
        intent.putExtra("EXTRA_SERIE_TYPE_KEY", serieType.ordinal());
        // Same condition as in onCreate, so the detail screen works in trained mode only when this
        // screen does.
        if (trainedId != null && trainedEmail != null) {
            intent.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
            intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
        }
        startActivityForResult(intent, SERIE_DETAIL_REQUEST_CODE);
    }

    /**
     * Setup the horizontal calendar inside header using days from the activityResponse.
     */
    private void setupHorizontalCalendar() {
        // Called from the loading chain on a background thread, hence runOnUiThread; the label
        // uses the current date that the caller has just set.
        runOnUiThread(() -> {
            dateTextView.setText(GenericUtils.getVerboseDateFormat(
                helper.getCurrentDate(isTrainedActivity()).getFormattedDate()));

            // Each arrow is drawn dark gray and disabled when the helper reports no further day in
            // that direction, and black and enabled otherwise.
            boolean canNext = helper.nextDates(isTrainedActivity());
            if (!canNext) {
                Drawable d = ContextCompat.getDrawable(DailyViewActivity.this,
                    R.drawable.ic_keyboard_arrow_right_black_24dp);

                if (d != null) {
                    d.setColorFilter(
                        new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray),
                            ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray)));
                }
                nextDateImageView.setImageDrawable(d);
                nextDateImageView.setEnabled(false);
                LogUtils.LOGD(TAG, "no next date");
            }
            else {
                Drawable d = ContextCompat.getDrawable(DailyViewActivity.this,
                    R.drawable.ic_keyboard_arrow_right_black_24dp);

                if (d != null) {
                    d.setColorFilter(
                        new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack),
                            ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack)));
                }
                nextDateImageView.setImageDrawable(d);
                nextDateImageView.setEnabled(true);
                LogUtils.LOGD(TAG, "yes next date");
            }

            // Same rule as the next arrow, using prevDates for the earlier direction.
            boolean canPrev = helper.prevDates(isTrainedActivity());
            if (!canPrev) {
                Drawable d = ContextCompat.getDrawable(DailyViewActivity.this,
                    R.drawable.ic_keyboard_arrow_left_black_24dp);

                if (d != null) {
                    d.setColorFilter(
                        new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray),
                            ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray)));
                }
                prevDateImageView.setImageDrawable(d);
                prevDateImageView.setEnabled(false);
                LogUtils.LOGD(TAG, "no prev date");
            }
            else {
                Drawable d = ContextCompat.getDrawable(DailyViewActivity.this,
                    R.drawable.ic_keyboard_arrow_left_black_24dp);

                if (d != null) {
                    d.setColorFilter(
                        new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack),
                            ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack)));
                }
                prevDateImageView.setImageDrawable(d);
                prevDateImageView.setEnabled(true);
                LogUtils.LOGD(TAG, "yes prev date");
            }
        });
    }

    /**
     * Helper for setting recyclerView data
     *
     * @param shootingDays list of {@link ShootingDay}
     */
    private void setRecyclerViewData(ArrayList<ShootingDay> shootingDays) {
        // The caller runs on a worker thread, so the adapter update and the empty check are posted
        // to the UI thread in that order.
        runOnUiThread(() -> {
            seriesAdapter.updateData(shootingDays);
            checkForEmptyDataset(shootingDays);
        });
    }

    private void updateSeries() {
        // The mode descriptions are written into ShootingDaySerie objects taken from the list
        // passed to updateData, and this asks the adapter to redraw them.
        runOnUiThread(() -> seriesAdapter.updateSeries());
    }

    /**
     * Helper for initializing recyclerView
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        seriesAdapter = new SeriesStickyAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(seriesAdapter);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onDestroy() {
        // Pending loads are released only when the activity is destroyed, so a load running
        // while the activity is paused still finishes and updates the list.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Get DAILY DATA from remote repo using a flatMap to get the serie details and pass them to the list as
     * observable elements
     */
    public void getDailyData(ActivityResponseModel.Day day) {
        // A pull gesture already shows the spinner; other callers turn it on here.
        if (!swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }
        // Disposes any earlier load so that it cannot finish after, and overwrite, this day's
        // data.
        disposables.clear();
        // The chain loads the day, shows it, emits each custom Compak series, fetches that series'
        // mode description and completes after the last one; items are updated in place, so onNext
        // has nothing to do.
        getDailySeriesGroupedByTavs(trainedId, filter, day).subscribeOn(Schedulers.io())
            .flatMap(this::getModeDescriptionForSeries)
            .observeOn(Schedulers.newThread())
            .subscribe(new Observer<ShootingDaySerie>() {

                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(ShootingDaySerie shootingDaySerie) {}

                @Override
                public void onError(Throwable e) {
                    setRefreshing(false);
                    SnackBarHelper.show(DailyViewActivity.this, coordinatorLayout,
                        getString(R.string.error_server));
                }

                @Override
                public void onComplete() {
                    // Runs only after every custom series has its description; with none, the
                    // empty stream completes at once and the adapter still refreshes.
                    updateSeries();
                    setRefreshing(false);
                }
            });
    }

    /**
     * Loads the daily data, shows it in the list and emits the custom Compak series of the day
     *
     * @param id the trained user id, or null
     * @param f the filter object
     * @param date the requested day
     * @return {@link Observable}
     */
    private Observable<ShootingDaySerie> getDailySeriesGroupedByTavs(String id, SeriesFilter f,
        ActivityResponseModel.Day date) {
        // Buffers are made per call and captured by the lambda, and are cleared at its start so
        // every emission begins empty.
        ArrayList<ShootingDay> shootingDays = new ArrayList<>();
        List<ShootingDaySerie> shootingDaySeries = new ArrayList<>();
        return seriesRepo.getDailyDataWithRepetitions(id, f, date.getStringDate())
            .toObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.newThread())
            .flatMap(model -> {
                shootingDays.clear();
                shootingDaySeries.clear();
                // The filter is saved once a response arrives, even one with no data.
                f.save();

                // With no model or response nothing is shown, the current date does not move, and
                // the empty stream lets the chain complete.
                if (model != null && model.getResponse() != null) {
                    shootingDays.addAll(model.getResponse());
                    for (ShootingDay x : shootingDays) {
                        for (ShootingDaySerie shootingDaySerie : x.getShootingDaySerie()) {
                            SpecialtyType type = shootingDaySerie.getShootingSerieSpecialty().getType();
                            Integer code = shootingDaySerie.getShootingSerieSpecialtyCodeId();
                            // Only COMPAK series with the CUSTOM code are collected; a day with
                            // one trap series and two Compak series, one of them custom, emits one
                            // item.
                            if (type == SpecialtyType.COMPAK
                                    && CompakSpecialtyCode.fromInteger(code) == CompakSpecialtyCode.CUSTOM) {
                                shootingDaySeries.add(shootingDaySerie);
                            }
                        }
                    }
                    setRecyclerViewData(shootingDays);
                    // The current date moves only after a successful load, so the arrows, refresh
                    // and filter all follow the day actually shown.
                    helper.setCurrentDate(date, isTrainedActivity());
                    setupHorizontalCalendar();
                }
                return Observable.fromIterable(shootingDaySeries).subscribeOn(Schedulers.io());
            });
    }

    /**
     * Call the get mode description for series
     *
     * @param x serie
     * @return {@link Observable}
     */
    private Observable<ShootingDaySerie> getModeDescriptionForSeries(ShootingDaySerie x) {
        // Fetches by series id, builds the description from the returned pulls and writes it into
        // the same object, which is passed on down the stream.
        return seriesRepo.getModeDescriptionForSeries(x.getId())
            .toObservable()
            .map(model -> {
                x.setModeDescription(SpecialtyModeFactory.createSpecialtyModeDescription(model.pulls));
                return x;
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Set the refresh state
     *
     * @param state the state
     */
    private void setRefreshing(boolean state) {
        // Posted to the UI thread because it is called from background callbacks.
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(state));
    }

    @Override
    public void onOkClick(SeriesFilter f) {
        // The new filter replaces the old one only when a current day exists to reload with it.
        tempDay = helper.getCurrentDate(isTrainedActivity());
        if (tempDay != null) {
            filter = f;
            getDailyData(tempDay);
        }
    }

    /**
     * Cancel keeps the current filter and starts no reload.
     */
    @Override
    public void onCancelClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the current day only when a detail screen returns RESULT_OK with a non-empty
        // "result" extra.
        if (requestCode == SERIE_DETAIL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String msg = data.getStringExtra("result");
                    if (null != msg && !msg.isEmpty()) {
                        LogUtils.LOGD("xlogger", "on result OK");
                        tempDay = helper.getCurrentDate(isTrainedActivity());
                        if (tempDay != null) {
                            getDailyData(tempDay);
                        }
                    }
                }
            }
        }
    }
}
