/*
 * Shows the shooting series recorded on one calendar day, with arrows to step between days,
 * pull-to-refresh, a filter popup and links to a detail screen for each series. onCreate reads the
 * trainee extras, picks the starting day through the shared HorizontalCalendarHelper and calls
 * getDailyData. getDailyData fetches the day, fills the adapter and moves the calendar, then
 * fetches a mode description for every custom COMPAK series before telling the adapter to refresh
 * and hiding the spinner. loadingDay, disposables, filter and the helper's current date are shared
 * by these steps. onPause cancels pending requests and onResume restarts an interrupted load; a
 * detail screen that returns a non-empty result triggers a reload.
 */
package eu.jalvirix.hiengage.beretta.activities;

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
import eu.jalvirix.hiengage.beretta.activities.seriesDetail.CompakCustomSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.activities.seriesDetail.CompakSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.activities.seriesDetail.SkeetSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.activities.seriesDetail.TrapSeriesDetailActivity;
import eu.jalvirix.hiengage.beretta.adapter.SeriesStickyAdapter;
import eu.jalvirix.hiengage.beretta.factories.SpecialtyModeFactory;
import eu.jalvirix.hiengage.beretta.models.CompakSpecialtyCode;
import eu.jalvirix.hiengage.beretta.models.ShootingDay;
import eu.jalvirix.hiengage.beretta.models.ShootingDaySerie;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.DailyResponseModel;
import eu.jalvirix.hiengage.beretta.network.GetModeDescriptionResponseModel;
import eu.jalvirix.hiengage.beretta.ui.CustomPopupView;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.HorizontalCalendarHelper;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DailyViewActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener {

    /**
     * Intent extra with the date string that onCreate hands to helper.getDayByDate to choose the
     * first day shown.
     */
    public static final String EXTRA_DATE_KEY = "EXTRA_DATE_KEY";

    private static final String TAG = "DailyViewActivity";
    /**
     * Sent with startActivityForResult and checked again in onActivityResult, so both places must
     * use this same value.
     */
    public static final int SERIE_DETAIL_REQUEST_CODE = 12;

    /**
     * Read from the intent and possibly null; only when both this and trainedEmail are set is the
     * screen marked as a trainee view and are the two extras forwarded to detail screens, while
     * trainedId alone is passed to the day request as it stands.
     */
    private String trainedId = null;
    private String trainedEmail = null;


    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageView prevDateImageView;
    ImageView nextDateImageView;
    ImageView settingButton;
    TextView toolbarTitle;
    TextView dateTextView;
    TextView emptyTextView;


    /**
     * Scratch holder reused by the navigation, refresh, filter and result handlers; only the most
     * recent assignment matters.
     */
    private ActivityResponseModel.Day tempDay;
    private BerettaAPI berettaAPI;
    private ActivityFilter filter;
    private CustomPopupView cpv;
    private HorizontalCalendarHelper helper;

    private SeriesStickyAdapter seriesAdapter;

    /**
     * Holds every subscription made by getDailyData so onPause can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The day most recently passed to getDailyData, kept so onResume can restart a load that
     * onPause interrupted.
     */
    private ActivityResponseModel.Day loadingDay;
    private boolean reloadOnResume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_view);

        findViewsByIds();
        setViewsListeners();

        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.DAY_ACTIVITIES);

        trainedId = getIntent().getStringExtra("EXTRA_TRAINED_ID_KEY");
        trainedEmail = getIntent().getStringExtra("EXTRA_TRAINED_EMAIL_KEY");


        filter = new ActivityFilter(this);
        cpv = new CustomPopupView(this);
        cpv.setOnPopupClickListener(this);
        berettaAPI = BerettaAPI.getInstance(this);

        helper = HorizontalCalendarHelper.getInstance();

        toolbarTitle.setText(getString(R.string.calendar));
        // The trainee flag is only set when both extras are present; the title then becomes the
        // calendar string followed by " - " and the email.
        if (trainedId != null && trainedEmail != null) {
            trainedActivity = true;
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
        }

        setupRecyclerView();
        setupSwipeRefresh();

        Intent intent = getIntent();
        // If the date extra is missing or the helper finds no matching day, nothing is loaded and
        // the list stays as set up. The current date is set before loading so that refresh and
        // filter changes during the first load target this day.
        ActivityResponseModel.Day day = helper.getDayByDate(intent.getStringExtra(EXTRA_DATE_KEY), isTrainedActivity());
        if (day != null) {
            helper.setCurrentDate(day, isTrainedActivity());
            getDailyData(day);
        }
    }

    private void setViewsListeners() {
        findViewById(R.id.settingsParent).setOnClickListener(v -> onClickSettings());
        findViewById(R.id.nextDateContainer).setOnClickListener(v -> onClickNextDate());
        findViewById(R.id.prevDateContainer).setOnClickListener(v -> onClickPrevDate());
    }

    void onClickSettings() {
        cpv.showPopup(settingButton, CustomPopupView.FilterType.SERIES);
    }

    /**
     * Moves only when the helper reports a later date and returns a non-null day; the helper's
     * current date is set by the response handler, so a failed load keeps the calendar on the
     * previous day.
     */
    void onClickNextDate() {
        if (helper.nextDates(isTrainedActivity())) {
            tempDay = helper.getNextDate(isTrainedActivity());
            if (tempDay != null) {
                getDailyData(tempDay);
            }
        }
    }

    void onClickPrevDate() {
        if (helper.prevDates(isTrainedActivity())) {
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
     * Empty means every ShootingDay has zero series, which includes an empty list; days with 0 and
     * 3 series count as not empty and show the list.
     */
    public void checkForEmptyDataset(ArrayList<ShootingDay> shootingDaysList){
        boolean isEmpty = true;
        for (ShootingDay shootingDay : shootingDaysList) {
            if (shootingDay.getShootingDaySerie().size() != 0) {
                isEmpty = false;
            }
        }
        if (isEmpty){
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    private void setupSwipeRefresh() {
        // Reloads whatever day the helper holds as current, using the same path as the arrows and
        // filter.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            tempDay = helper.getCurrentDate(isTrainedActivity());
            if (tempDay != null) {
                getDailyData(tempDay);
            }
        });
    }


    /**
     * Opens a detail screen without calling the server itself: SKEET goes to the skeet screen,
     * COMPAK to the custom or standard COMPAK screen by its code, and every other type to the trap
     * screen. For COMPAK the code id must be non-null, since it is unboxed with intValue.
     */
    public void getSerieDetailFromServer(Long id, int number, SpecialtyType specialtyType, Integer compakSpecialtyCodeId) {

        Intent intent = null;
        switch (specialtyType) {
            default:
                intent = new Intent(DailyViewActivity.this, TrapSeriesDetailActivity.class);
                break;
            case SKEET:
                intent = new Intent(DailyViewActivity.this, SkeetSeriesDetailActivity.class);
                break;
            case COMPAK:
                CompakSpecialtyCode specialtyCode = CompakSpecialtyCode.fromInteger(compakSpecialtyCodeId);
                if (specialtyCode == CompakSpecialtyCode.CUSTOM) {
                    intent = new Intent(DailyViewActivity.this, CompakCustomSeriesDetailActivity.class);
                } else {
                    intent = new Intent(DailyViewActivity.this, CompakSeriesDetailActivity.class);
                }

                intent.putExtra("COMPAK_SPECIALTY_CODE", compakSpecialtyCodeId.intValue());
                break;
        }

        intent.putExtra("EXTRA_SERIE_NUMBER_KEY", number);
        intent.putExtra("EXTRA_SERIES_KEY", id);
        // The type travels as its enum ordinal, so the receiving screen must read it against the
        // same SpecialtyType order.
        intent.putExtra("EXTRA_SERIE_TYPE_KEY", specialtyType.ordinal());

        if (trainedId != null && trainedEmail != null) {
            intent.putExtra("EXTRA_TRAINED_ID_KEY", trainedId);
            intent.putExtra("EXTRA_TRAINED_EMAIL_KEY", trainedEmail);
        }
        // Comes back through onActivityResult, which decides whether to reload.
        startActivityForResult(intent, SERIE_DETAIL_REQUEST_CODE);
    }


    /**
     * setup horizontal calendar to show current date and arrows
     */
    private void setupHorizontalCalendar() {
        // runOnUiThread runs at once when already on the main thread, where the response handler
        // that calls this runs, and posts the work otherwise.
        runOnUiThread(() -> {
            // Relies on the helper having a current date, which the caller sets just before this
            // call.
            dateTextView.setText(GenericUtils.getVerboseDateFormat(helper.getCurrentDate(isTrainedActivity()).getFormattedDate()));

            // Each arrow is tinted dark grey and disabled when no date exists in that direction,
            // black and enabled otherwise; clicks land on the surrounding containers, so the click
            // handlers check the helper again.
            if (!helper.nextDates(isTrainedActivity())) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp);
                drawable.setColorFilter(new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray), ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray)));
                nextDateImageView.setImageDrawable(drawable);
                nextDateImageView.setEnabled(false);

                LogUtils.LOGD(TAG, "no next date");
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp);
                drawable.setColorFilter(new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack), ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack)));
                nextDateImageView.setImageDrawable(drawable);
                nextDateImageView.setEnabled(true);

                LogUtils.LOGD(TAG, "yes next date");
            }

            if (!helper.prevDates(isTrainedActivity())) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp);
                drawable.setColorFilter(new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray), ContextCompat.getColor(DailyViewActivity.this, R.color.colorDarkGray)));
                prevDateImageView.setImageDrawable(drawable);
                prevDateImageView.setEnabled(false);

                LogUtils.LOGD(TAG, "no prev date");
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp);
                drawable.setColorFilter(new LightingColorFilter(ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack), ContextCompat.getColor(DailyViewActivity.this, R.color.colorBlack)));
                prevDateImageView.setImageDrawable(drawable);
                prevDateImageView.setEnabled(true);

                LogUtils.LOGD(TAG, "yes prev date");
            }
        });

    }


    /**
     * fill the recycler view with the series got from the API
     *
     * @param daySerieList the list with a set of series
     */
    private void setRecyclerViewData(ArrayList<ShootingDay> daySerieList) {
        runOnUiThread(() -> {
            // The empty check runs after the adapter update, on the same UI pass, so the list and
            // empty text switch together.
            seriesAdapter.updateData(daySerieList);
            checkForEmptyDataset(daySerieList);
        });
    }

    /**
     * Update the internal list of series already existing adding the modes
     */
    private void updateSeries() {
        // The mode descriptions are written onto the series objects taken from the list given to
        // setRecyclerViewData, so the adapter is only asked to refresh what it already holds.
        runOnUiThread(() -> seriesAdapter.updateSeries());
    }

    /**
     * setup the recycler view
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        seriesAdapter = new SeriesStickyAdapter(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(seriesAdapter);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onPause() {
        // Clearing cancels pending requests; a load stopped here never reaches onComplete or
        // onError, so the refresh state it set is not reset by that load; onResume starts it again.
        reloadOnResume = swipeRefreshLayout.isRefreshing() && loadingDay != null;
        disposables.clear();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before reloading so one resume causes at most one restart, and only for a load
        // that was still running at pause time.
        if (reloadOnResume) {
            reloadOnResume = false;
            getDailyData(loadingDay);
        }
    }

    /**
     * get the data for the current date and update the horizontal calendar after
     *
     * @param day a day of the horizontal calendar
     */
    public void getDailyData(ActivityResponseModel.Day day) {

        // Recorded before the request starts so onPause can tell which day to reload.
        loadingDay = day;

        // A pull gesture already shows the spinner, so it is only switched on for loads started
        // another way.
        if (!swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // The day response is flattened into custom COMPAK series, each fetched for its mode
        // description; flatMap runs these requests at once and merges them. onNext ignores values
        // because each series is changed in place, and with no custom series the stream completes
        // right after the day response.
        getDailySeriesGroupedByTavs(trainedId, filter, day)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ShootingDaySerie, ObservableSource<ShootingDaySerie>>() {
                    @Override
                    public ObservableSource<ShootingDaySerie> apply(ShootingDaySerie serie) throws Exception {
                        return getModeDescriptionForSeries(serie);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShootingDaySerie>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ShootingDaySerie value) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, of the day request or of one mode request, ends the whole
                        // stream; the spinner is hidden and the list keeps what
                        // setRecyclerViewData already showed.
                        setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after every mode request has succeeded, so the adapter
                        // refresh sees all descriptions.
                        updateSeries();
                        setRefreshing(false);
                    }
                });
    }

    private Observable<ShootingDaySerie> getDailySeriesGroupedByTavs(String trainedId, ActivityFilter filter, ActivityResponseModel.Day day) {
        // New lists per call, captured by the handler below and cleared on each response so a
        // repeated emission cannot add the same days twice.
        ArrayList<ShootingDay> series = new ArrayList<>();
        List<ShootingDaySerie> compakCustomSeriesList = new ArrayList<>();
        return berettaAPI
                .getDailyDataWithRepetitions(trainedId, filter, day.getStringDate())
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<DailyResponseModel, ObservableSource<ShootingDaySerie>>() {
                    @Override
                    public ObservableSource<ShootingDaySerie> apply(DailyResponseModel daySeries) throws Exception {
                        //clean the internal list of series and  the former filtered list
                        series.clear();
                        compakCustomSeriesList.clear();
                        // The filter used for this request is saved on every response, including
                        // one with no data.
                        filter.save();
                        // Without a response list, the list and calendar are left unchanged and an
                        // empty stream is returned, so onComplete still runs and hides the
                        // spinner.
                        if (daySeries != null && daySeries.getResponse() != null) {
                            series.addAll(daySeries.getResponse());
                            for (ShootingDay shootingDay : series) {
                                for (ShootingDaySerie serie : shootingDay.getShootingDaySerie()) {
                                    SpecialtyType specialtyType = serie.getShootingSerieSpecialty().getType();
                                    Integer compakSpecialtyCodeId = serie.getShootingSerieSpecialtyCodeId();
                                    // Only COMPAK series whose code maps to CUSTOM need a
                                    // description; a day with one trap, one standard COMPAK and
                                    // one custom COMPAK series makes one request.
                                    if (specialtyType == SpecialtyType.COMPAK && CompakSpecialtyCode.fromInteger(compakSpecialtyCodeId) == CompakSpecialtyCode.CUSTOM) {
                                        compakCustomSeriesList.add(serie);
                                    }
                                }
                            }
                            setRecyclerViewData(series);
                            // The calendar moves to this day only once its data has arrived.
                            helper.setCurrentDate(day, isTrainedActivity());
                            setupHorizontalCalendar();
                        }
                        //return a flatten list of series
                        return Observable.fromIterable(compakCustomSeriesList).subscribeOn(Schedulers.io());
                    }
                });
    }

    /**
     * Requests the pulls of one series by its id, turns them into a mode description through the
     * factory, stores it on the same object and emits that object.
     */
    private Observable<ShootingDaySerie> getModeDescriptionForSeries(ShootingDaySerie series) {
        return berettaAPI.getModeDescriptionForSeries(series.getId())
                .toObservable()
                .map(new Function<GetModeDescriptionResponseModel, ShootingDaySerie>() {
                    @Override
                    public ShootingDaySerie apply(GetModeDescriptionResponseModel modeDescriptionResponse) throws Exception {
                        series.setModeDescription(SpecialtyModeFactory.createSpecialtyModeDescription(modeDescriptionResponse.pulls));
                        return series;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Wrapped in runOnUiThread so callers on any thread can toggle the spinner.
     */
    private void setRefreshing(final boolean isRefreshing) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(isRefreshing));
    }

    /**
     * The popup's filter replaces the current one only when a current date exists, and the day is
     * reloaded with it.
     */
    @Override
    public void onOkClick(ActivityFilter filter) {
        //update the adapter list depending on the user settings
        tempDay = helper.getCurrentDate(isTrainedActivity());
        if (tempDay != null) {
            this.filter = filter;
            getDailyData(tempDay);
        }
    }

    @Override
    public void onCancelClick() {
        //do nothing
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        //refresh daily
        if (requestCode == SERIE_DETAIL_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result");

            if (result== null || result.isEmpty()){
                return;
            }
            LogUtils.LOGD("xlogger","on result OK");
            tempDay = helper.getCurrentDate(isTrainedActivity());
            if(tempDay!=null)
                getDailyData(tempDay);
        }
    }
}
