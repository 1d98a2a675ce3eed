/*
 * Drives the statistics dashboard: each resume loads activity data for the current series filter
 * and fills a calendar card plus three performance-assistant cards (trap, universal trap, skeet),
 * either for the signed-in user or, when trained-user extras are present, for that user. All loads
 * go through getActivityData. The first load after the splash or setup wizard also fetches an
 * advertising dialog in parallel; later loads fetch activity data only. Specialty ids and plate
 * counts from each response fill fields that gate the card click handlers, which open detail
 * screens. onPause disposes the running request and onResume reloads; the filter popup,
 * swipe-to-refresh and a profile fetch into Session feed the same flow.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.AdvertisingDialogData;
import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;
import eu.jalvirix.hiengage.beretta.model.local.ImagesCacheHelper;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.AdvRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PerformanceAssistantRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserSettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.AdvertisingDialogResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PermissionResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.view.activity.seriesCreation.CreateSeriesActivityStep1;
import eu.jalvirix.hiengage.beretta.view.dialog.AdvertisingDialog;
import eu.jalvirix.hiengage.beretta.view.fragment.CalendarCardFragment;
import eu.jalvirix.hiengage.beretta.view.fragment.PACardFragment;
import eu.jalvirix.hiengage.beretta.view.popupFilter.CustomPopupView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Call;

public class DashActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener, OnFragmentInteractionListener {

    private static final String TAG = DashActivity.class.getSimpleName();

    /**
     * These flags are static, so every DashActivity instance shares them and they outlive
     * recreation; setCardsVisibility writes them and the card click handlers read them to decide
     * whether a detail screen may open.
     */
    private static Boolean trapPAVisibility = false;
    private static Boolean universalTrapPAVisibility = false;
    private static Boolean skeetPAVisibility = false;

    private CustomPopupView cpv;
    private PerformanceAssistantRepo performanceAssistantRepo;
    PACardFragment universalTrenchPACardFragment;
    PACardFragment trapPACardFragment;
    PACardFragment skeetCardFragment;
    CalendarCardFragment calendarCardFragment;
    SwipeRefreshLayout swipeRefreshLayout;

    RelativeLayout emptyContainer;
    RelativeLayout calendarContainer;
    RelativeLayout trapPAFragmentContainer;
    RelativeLayout universalTrapPAFragmentContainer;
    RelativeLayout skeetFragmentContainer;

    ImageView settingsButton;
    ImageView helpButton;
    TextView toolbarTitle;
    private Session session;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton fab;
    NestedScrollView nestedScrollView;
    private SeriesFilter filter;
    private UserSettingsRepo userSettingsRepo;

    private AdvRepo advRepo;
    private AdvertisingDialog advertisingDialog;

    public static final String EXTRA_TRAINED_ID_KEY = "EXTRA_TRAINED_ID_KEY";
    public static final String EXTRA_TRAINED_EMAIL_KEY = "EXTRA_TRAINED_EMAIL_KEY";
    private String trainedId = null;
    private String trainedEmail = null;
    private int oldScrollYPosition = 0;
    public static final String EXTRA_PREVIOUS_ACTIVITY = "EXTRA_PREVIOUS_ACTIVITY";
    private boolean isFirstVisit = true;
    private Disposable disposable;

    /**
     * Copies each non-null profile field from the response into Session, then refreshes the
     * inherited points counter and account header on the UI thread, since the callback may arrive
     * on a network thread. The trainer flag is read only when getInfo() is non-null, so a response
     * without info stores nothing. An auth error logs the user out; other errors are ignored and
     * leave Session unchanged.
     */
    private BerettaApi.ResponseCallback<PermissionResponseModel> permission_callback = new BerettaApi.ResponseCallback<PermissionResponseModel>() {
        @Override
        public void onResponse(Call call, PermissionResponseModel model) {
            if (model.getInfo() != null) {
                if (model.getPermissions() != null && model.getPermissions().getTrainer() != null) {
                    Session.getInstance(getApplicationContext()).setTrainer(model.getPermissions().getTrainer());
                }
                if (model.getInfo().getShot_count() != null) {
                    Session.getInstance(getApplicationContext()).setShotCount(model.getInfo().getShot_count());
                }
                if (model.getInfo().getDisplay_name() != null) {
                    Session.getInstance(getApplicationContext()).setDisplayName(model.getInfo().getDisplay_name());
                }
                if (model.getInfo().getProfile_image() != null) {
                    Session.getInstance(getApplicationContext()).setProfileImageUrl(model.getInfo().getProfile_image());
                }

            }
            // Runs even when getInfo() is null, so the header is redrawn from whatever Session
            // already holds.
            runOnUiThread(() -> {
                    updatePointsCounter();
                    updateAccountHeader();});
        }

        @Override
        public void onAuthError(Call call) {
            session.requestLogout(DashActivity.this);
        }

        @Override
        public void onError(Call call) {
        }

        @Override
        public void onNetworkError(Call call) {
        }
    };


    /**
     * Order matters here: setContentView must come before the fragment lookups and findViewsByIds,
     * and findViewsByIds must come before toolbarTitle and fab are touched a few lines below. Data
     * is not loaded here; onResume runs right after and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.STATISTICS_HOME);
        trapPACardFragment = (PACardFragment) getSupportFragmentManager().findFragmentById(R.id.trap_pa_card_fragment);
        skeetCardFragment = (PACardFragment) getSupportFragmentManager().findFragmentById(R.id.skeet_card_fragment);
        universalTrenchPACardFragment = (PACardFragment) getSupportFragmentManager().findFragmentById(R.id.universal_trap_pa_card_fragment);
        calendarCardFragment = (CalendarCardFragment) getSupportFragmentManager().findFragmentById(R.id.calendar_card_fragment);

        session = Session.getInstance(this);

        filter = new SeriesFilter(this);
        cpv = new CustomPopupView(this);
        cpv.setOnPopupClickListener(this);
        userSettingsRepo = UserSettingsRepo.getInstance(this);
        performanceAssistantRepo = PerformanceAssistantRepo.getInstance(this);
        advRepo = AdvRepo.getInstance(this);

        // Trained User Data
        trainedId = getIntent().getStringExtra(EXTRA_TRAINED_ID_KEY);
        trainedEmail = getIntent().getStringExtra(EXTRA_TRAINED_EMAIL_KEY);
        String previousActivity = getIntent().getStringExtra(EXTRA_PREVIOUS_ACTIVITY);
        // Only a launch from SplashActivity or SetupWizardActivity counts as a first visit, for
        // example previousActivity "SplashActivity" gives true while null or any other screen name
        // gives false; a true value makes the first load also fetch the advertising dialog.
        isFirstVisit = previousActivity != null && (previousActivity.equals("SplashActivity") || previousActivity.equals("SetupWizardActivity"));
        findViewsByIds();
        setViewsListeners();

        toolbarTitle.setText(getString(R.string.statistics));

        // Trained mode needs both extras; with only one of them the screen behaves as the user's
        // own dashboard. The scroll listener is skipped in trained mode because it calls
        // fab.show() on upward scrolls, which would bring back the hidden button.
        if (trainedId != null && trainedEmail != null) {
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + this.trainedEmail));
            trainedActivity = true;
            fab.hide(); // this prevent the user to add a serie for another user
        } else {
            setupNestedScrollView();
        }
        setupSwipeRefresh();

        // The profile is fetched only when at least one of the three Session keys is missing; once
        // all three are stored, later launches skip the request.
        if(!session.trainerKeyExists() || !session.shotCountKeyExists() || !session.displayNameKeyExists())
            checkPermissions();
    }

    /**
     * Reloading on every resume pairs with onPause, which disposes any request still running, so
     * returning from a detail screen always shows fresh data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume; on API 33 and above it asks at most once per activity instance,
        // only when the permission is not granted and no rationale is expected, and the answer is
        // not used.
        askNotificationPermission();
        getActivityData(filter);
    }

    /**
     * Registered in a field initializer so registration happens while the activity is being
     * constructed, before it reaches the started state, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // The result is not used
            });

    /**
     * Per-instance guard, so a recreated activity (for example after rotation) may ask again.
     */
    private boolean notificationPermissionRequested = false;

    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // When the system expects a rationale, nothing is shown and no request is made.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // Notifications can already be posted
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

            } else if (!notificationPermissionRequested) {
                // Directly ask for the permission
                notificationPermissionRequested = true;
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Caches view references used later by click handlers, the tooltip, the popup anchor and the
     * snackbar helper; it assumes the activity_dash layout is already set.
     */
    private void findViewsByIds() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        settingsButton = (ImageView) findViewById(R.id.settingsButton);

        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        emptyContainer = (RelativeLayout) findViewById(R.id.emptyContainer);
        helpButton = (ImageView) findViewById(R.id.helpButton);
        trapPAFragmentContainer = (RelativeLayout) findViewById(R.id.trapPAFragmentContainer);
        skeetFragmentContainer = (RelativeLayout) findViewById(R.id.skeetFragmentContainer);
        universalTrapPAFragmentContainer = (RelativeLayout) findViewById(R.id.universalTrapPAFragmentContainer);
        calendarContainer = (RelativeLayout) findViewById(R.id.calendarContainer);
    }

    /**
     * The settings click is taken on settingsParent, while the popup is anchored to settingsButton
     * inside onSettingsClick; the three card containers forward clicks to handlers that check the
     * visibility flags first.
     */
    private void setViewsListeners() {
        findViewById(R.id.helpButton).setOnClickListener(v->onClickHelp());
        findViewById(R.id.settingsParent).setOnClickListener(v -> onSettingsClick());
        findViewById(R.id.fab).setOnClickListener(v -> onClickAddManualSerie());
        findViewById(R.id.universalTrapPAFragmentContainer).setOnClickListener(v -> onUniversalTrapPAClick());
        findViewById(R.id.trapPAFragmentContainer).setOnClickListener(v -> onTrapPACardClick());
        findViewById(R.id.skeetFragmentContainer).setOnClickListener(v -> onSkeetCardClick());
    }

    /**
     * The tooltip is anchored to the cached helpButton above it and closes on tap or outside
     * touch.
     */
    void onClickHelp() {

        new Tooltip.Builder(helpButton)
                .setText(getString(R.string.no_data_info))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10)
                .setGravity(Gravity.TOP)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show();
    }

    /**
     * The popup reports back through onOkClick or onCancelClick, which this activity implements as
     * the OnPopupClickListener.
     */
    void onSettingsClick() {
        cpv.showPopup(settingsButton, CustomPopupView.FilterType.DASHBOARD);
    }

    /**
     * Creation starts only in the user's own mode and only when a series configuration is already
     * held in RuntimeStorageManager; without one, a generic server error snackbar is shown
     * instead.
     */
    void onClickAddManualSerie() {
        if (!isTrainedActivity()) {
            if (RuntimeStorageManager.getInstance().getSerieConfiguration() != null) {
                Intent intent = new Intent(this, CreateSeriesActivityStep1.class);
                startActivity(intent);
            } else {
                SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
            }
        }
    }


    /**
     * Opens the detail screen only after a response has set universalTrapId and marked the card as
     * having plates; the trained extras are forwarded so the detail screen loads the same user's
     * data.
     */
    void onUniversalTrapPAClick() {
        if (universalTrapId != null && universalTrapPAVisibility) {
            Intent intent = new Intent(this, TrapPADetailActivity.class);
            intent.putExtra(TrapPADetailActivity.EXTRA_SPECIALTY_ID, universalTrapId);
            Log.d(TAG, "onUniversalTrenchPAClick: foobar");
            if (trainedId != null && trainedEmail != null) {
                intent.putExtra(EXTRA_TRAINED_ID_KEY, trainedId);
                intent.putExtra(EXTRA_TRAINED_EMAIL_KEY, trainedEmail);
            }
            startActivity(intent);
        }
    }

    /**
     * Same gating as the universal trap card, using trapId and the trap flag.
     */
    void onTrapPACardClick() {
        if (trapId != null && trapPAVisibility) {
            Intent intent = new Intent(this, TrapPADetailActivity.class);
            intent.putExtra(TrapPADetailActivity.EXTRA_SPECIALTY_ID, trapId);
            Log.d(TAG, "onTrapPAClick: foobar");
            if (trainedId != null && trainedEmail != null) {
                intent.putExtra(EXTRA_TRAINED_ID_KEY, trainedId);
                intent.putExtra(EXTRA_TRAINED_EMAIL_KEY, trainedEmail);
            }
            startActivity(intent);
        }
    }

    /**
     * Same gating, but opens the skeet detail screen with skeetId.
     */
    void onSkeetCardClick() {
        if (skeetId != null && skeetPAVisibility) {
            Intent intent = new Intent(this, SkeetPADetailActivity.class);
            intent.putExtra(SkeetPADetailActivity.EXTRA_SPECIALTY_ID, skeetId);
            Log.d(TAG, "onSkeetPAClick: foobar");
            if (trainedId != null && trainedEmail != null) {
                intent.putExtra(EXTRA_TRAINED_ID_KEY, trainedId);
                intent.putExtra(EXTRA_TRAINED_EMAIL_KEY, trainedEmail);
            }
            startActivity(intent);
        }
    }

    /**
     * The lambda reads the filter field when the pull happens, so a filter chosen in the popup is
     * the one refreshed.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                () -> getActivityData(filter)
        );
    }

    /**
     * Posts to the UI thread so it can be called from Rx callbacks or any other thread.
     */
    private void setRefreshing(boolean refreshing) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    /**
     * All three ids stay null until a response arrives. Each becomes null again when its specialty
     * is missing from a later response, but a null specialties object leaves the previous ids as
     * they were.
     */
    private Integer trapId, universalTrapId, skeetId;
    private void setSpecialtiesId(ActivityResponseModel.Specialty specialties) {
        if(specialties == null ) return ;
        trapId =specialties.getTrap()!= null? specialties.getTrap().getSpecialty_id():null;
        skeetId =specialties.getSkeet() != null? specialties.getSkeet().getSpecialty_id():null;
        universalTrapId = specialties.getUniversal_trap() != null? specialties.getUniversal_trap().getSpecialty_id():null;
    }

    /**
     * Resets the calendar to no dates and each card to a blank discipline model, passing the
     * trained-user values through as for real data.
     */
    private void setEmptyCardsData() {
        calendarCardFragment.setCalendarDates(new ArrayList<>());
        trapPACardFragment.setPAData(new ActivityResponseModel.DisciplineResponseModel(), trainedId, trainedEmail);
        universalTrenchPACardFragment.setPAData(new ActivityResponseModel.DisciplineResponseModel(), trainedId, trainedEmail);
        skeetCardFragment.setPAData(new ActivityResponseModel.DisciplineResponseModel(), trainedId, trainedEmail);
    }

    /**
     * Turns the spinner on, then picks one of two paths. On a first visit the activity and
     * advertising requests run in parallel; otherwise only activity data is requested. Both paths
     * apply the response the same way on the main thread and map errors the same way.
     */
    public void getActivityData(SeriesFilter filter) {
        setRefreshing(true);
        if (isFirstVisit) {
            Observable<ActivityResponseModel> activityResponseModelObservable = performanceAssistantRepo.getActivityData(trainedId,filter)
                    .subscribeOn(Schedulers.newThread()).toObservable();
            Observable<AdvertisingDialogResponseModel> advertisingDialogResponseModelObservable = advRepo.getAdvertisingDialogData()
                    .subscribeOn(Schedulers.newThread()).toObservable();
            // Cleared before subscribing, so every later resume, pull-to-refresh or filter change
            // takes the single-request path even if this combined load fails.
            isFirstVisit = false;

            if (disposable != null) {
                disposable.dispose();
            }
            // zip waits for one item from each source and pairs them into a map under two fixed
            // keys. If either request fails, the whole load fails, so an advertising error also
            // leaves the cards unchanged and shows an error snackbar.
            disposable = Observable.zip(activityResponseModelObservable.subscribeOn(Schedulers.io()), advertisingDialogResponseModelObservable.subscribeOn(Schedulers.io()),
                    (ActivityResponseModel activityResponseModel, AdvertisingDialogResponseModel advertisingDialogResponseModel) -> {
                        HashMap<String, Object> activityMap = new HashMap<>();
                        activityMap.put("activityResponseModel", activityResponseModel);
                        activityMap.put("advertisingDialogResponseModel", advertisingDialogResponseModel);
                        // The zipper runs on a background thread, so the blocking banner download
                        // in initAdvertising happens off the main thread before the result is
                        // delivered.
                        initAdvertising(advertisingDialogResponseModel);
                        return activityMap;
                    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {

                        ActivityResponseModel activityResponseModel = (ActivityResponseModel) result.get("activityResponseModel");
                        AdvertisingDialogResponseModel advertisingDialogResponseModel = (AdvertisingDialogResponseModel) result.get("advertisingDialogResponseModel");

                        // The dialog is started only when the advertising response reports
                        // success.
                        if (advertisingDialogResponseModel != null && advertisingDialogResponseModel.isSuccess())
                            startAdvertising(advertisingDialogResponseModel);
                        if (activityResponseModel != null && activityResponseModel.getResponse() != null) {

                            // The filter is saved only after a non-null response, so a failed load
                            // does not persist the new filter. setSpecialtiesId must run before
                            // setCardsVisibility, because the visibility flags require the ids it
                            // sets.
                            filter.save();
                            calendarCardFragment.setCalendarDates(activityResponseModel.getResponse().getDays());
                            setSpecialtiesId(activityResponseModel.getResponse().getSpecialties());
                            trapPACardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getTrap(), trainedId, trainedEmail);
                            skeetCardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getSkeet(), trainedId, trainedEmail);
                            universalTrenchPACardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getUniversal_trap(), trainedId, trainedEmail);
                            setCardsVisibility(activityResponseModel.getResponse().getSpecialties());
                        }
                        setRefreshing(false);
                    }, throwable -> {
                        setRefreshing(false);
                        if (throwable instanceof AuthException) {
                            session.requestLogout(this);
                        } else if (throwable instanceof NetworkException) {
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                        } else {
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                        }
                    });
        } else {
            // The new subscription is assigned over the field, so onPause disposes only the most
            // recent request.
            disposable = performanceAssistantRepo.getActivityData(trainedId,filter)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(activityResponseModel -> {
                        if (activityResponseModel != null && activityResponseModel.getResponse() != null) {

                            filter.save();
                            calendarCardFragment.setCalendarDates(activityResponseModel.getResponse().getDays());
                            setSpecialtiesId(activityResponseModel.getResponse().getSpecialties());
                            trapPACardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getTrap(), trainedId, trainedEmail);
                            skeetCardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getSkeet(), trainedId, trainedEmail);
                            universalTrenchPACardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getUniversal_trap(), trainedId, trainedEmail);
                            setCardsVisibility(activityResponseModel.getResponse().getSpecialties());
                        }
                        setRefreshing(false);
                    }, throwable -> {
                        setRefreshing(false);
                        if (throwable instanceof AuthException) {
                            session.requestLogout(this);
                        } else if (throwable instanceof NetworkException) {
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                        } else {
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                        }
                    });
        }
    }

    /**
     * Disposing here keeps a late response from updating fragments and views while the activity is
     * paused; onResume starts a new load.
     */
    @Override
    protected void onPause() {
        if (disposable != null) {
            disposable.dispose();
        }
        setRefreshing(false);
        super.onPause();
    }

    /**
     * Builds a fresh SeriesFilter and compares it with the current one, replacing the field and
     * returning true on the first difference. Checks run in order: missing filter, specialty, then
     * competition type or time-type kind, then the NUM_PIATTELLI count. For example, two
     * NUM_PIATTELLI filters with 50 and 100 plates give true, while two filters that differ only
     * in a count under a different time kind give false.
     */
    private boolean isFilterChanged() {

        if (this.filter == null) {
            this.filter = new SeriesFilter(this);
            return true;
        }

        SeriesFilter newFilter = new SeriesFilter(this);
        CompetitionType newCompetitionType = newFilter.getCompetitionType();
        TimeType newTimeType = newFilter.getTimeType();
        SpecialtyType newSpecialtyType = newFilter.getSpecialtyType();


        CompetitionType oldCompetitionType = this.filter.getCompetitionType();
        TimeType oldTimeType = this.filter.getTimeType();
        SpecialtyType oldSpecialtyType = this.filter.getSpecialtyType();

        // Comparing ordinals gives the same result as comparing the enum constants directly.
        if (oldSpecialtyType.ordinal() != newSpecialtyType.ordinal()) {
            this.filter = newFilter;
            LogUtils.LOGD(TAG, "filter changed");
            return true;
        }

        if (oldCompetitionType.ordinal() != newCompetitionType.ordinal() || oldTimeType.getType().ordinal() != newTimeType.getType().ordinal()) {
            this.filter = newFilter;
            LogUtils.LOGD(TAG, "filter changed");
            return true;
        }

        // The plate count matters only for the NUM_PIATTELLI kind; the kinds are already equal at
        // this point, so only the old type needs checking.
        if (oldTimeType.getType() == TimeType.Type.NUM_PIATTELLI && !oldTimeType.getNumPiattelli().equals(newTimeType.getNumPiattelli())) {
            LogUtils.LOGD(TAG, "filter changed");
            this.filter = newFilter;
            return true;
        }

        LogUtils.LOGD(TAG, "filter NOT changed");
        return false;
    }

    /**
     * Opens the daily view for one date string under the literal "EXTRA_DATE_KEY" key and forwards
     * the trained-user extras only when both are set.
     */
    public void startDailyViewActivity(String date) {
        Intent intent = new Intent(this, DailyViewActivity.class);
        intent.putExtra("EXTRA_DATE_KEY", date);
        if (trainedEmail != null && trainedId != null) {
            intent.putExtra(EXTRA_TRAINED_ID_KEY, this.trainedId);
            intent.putExtra(EXTRA_TRAINED_EMAIL_KEY, this.trainedEmail);
        }
        startActivity(intent);
    }

    public void showSnackBar(String message) {
        SnackBarHelper.show(this, coordinatorLayout, message);
    }


    /**
     * Hides the button while the content moves down and shows it when the content moves up or
     * reaches the top, comparing against the last position seen. For example, going from 120 to
     * 200 hides it, and going from 200 to 150 shows it. The current position is stored after each
     * event.
     */
    private void setupNestedScrollView() {

        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (nestedScrollView.getScrollY() > oldScrollYPosition) { //scroll down
                fab.hide();
            } else if (nestedScrollView.getScrollY() < oldScrollYPosition || nestedScrollView.getScrollY() <= 0) {
                //scroll top or at the top of the page
                fab.show();
            }
            oldScrollYPosition = nestedScrollView.getScrollY();
        });
    }


    @Override
    public void onCancelClick() {

    }

    /**
     * Takes the popup's filter as current and reloads with it; the filter is persisted by save()
     * only once that load returns data.
     */
    @Override
    public void onOkClick(SeriesFilter filter) {
        this.filter = filter;
        getActivityData(filter);
    }

    @Override
    public void onFragmentInteraction() {
    }

    /**
     * The result arrives in permission_callback, which fills Session and refreshes the header.
     */
    private void checkPermissions() {
        userSettingsRepo.getPermissions(permission_callback);
    }

    /**
     * Shows the fragment with a fade; commit() is asynchronous, so the change applies on a later
     * main-thread pass.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .show(fragment)
                .commit();
    }

    /**
     * Mirror of showFragment, hiding with the same fade.
     */
    private void hideFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .hide(fragment)
                .commit();
    }

    /**
     * A card counts as having data only when its id is set, its specialty is present and its
     * performance assistant reports a non-zero plate filter. All three containers are always made
     * visible; when the flag is false, the card shows its no-data overlay instead, and its click
     * handler does nothing. For example, a trap filter count of 0 shows the trap overlay and makes
     * clicks on the trap card do nothing.
     */
    private void setCardsVisibility(ActivityResponseModel.Specialty specialties) {

        runOnUiThread(() -> {
            trapPAVisibility = trapId != null && specialties != null && specialties.getTrap() != null && specialties.getTrap().getPerformanceAssistant().getFilterPlates() != 0 ;
            universalTrapPAVisibility = universalTrapId != null && specialties != null && specialties.getUniversal_trap() != null && specialties.getUniversal_trap().getPerformanceAssistant().getFilterPlates() != 0 ;
            skeetPAVisibility = skeetId != null && specialties != null && specialties.getSkeet() != null && specialties.getSkeet().getPerformanceAssistant().getFilterPlates() != 0 ;
                trapPACardFragment.showNoDataOverlay(!trapPAVisibility);
                trapPAFragmentContainer.setVisibility(View.VISIBLE);
                universalTrenchPACardFragment.showNoDataOverlay(!universalTrapPAVisibility);
                universalTrapPAFragmentContainer.setVisibility(View.VISIBLE);
                skeetCardFragment.showNoDataOverlay(!skeetPAVisibility);
                skeetFragmentContainer.setVisibility(View.VISIBLE);});
    }

    /**
     * Downloads the banner image into response.image before the dialog is built. Any failure,
     * including a missing response, is caught and printed, so the advertising data still reaches
     * startAdvertising without an image.
     */
    private void initAdvertising(AdvertisingDialogResponseModel advertisingDialogResponseModel) {
        try {

            if (advertisingDialogResponseModel.response.banner != null && advertisingDialogResponseModel.response.banner.secureUrl != null) {
                advertisingDialogResponseModel.response.image =
                        downloadAsset(DashActivity.this, advertisingDialogResponseModel.response.banner.secureUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the image at the given url, stores it in the images cache and returns it as a drawable.
     */
    private Drawable downloadAsset(Context context, String url) throws IOException {
        // decodeStream returns null for data it cannot decode, and that null bitmap is wrapped and
        // cached as it is; the drawable uses system resources, so it is sized with the system
        // display metrics rather than the app's.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        Bitmap myBitmap = BitmapFactory.decodeStream(connection.getInputStream());

        BitmapDrawable background = new BitmapDrawable(Resources.getSystem(), myBitmap );
        ImagesCacheHelper.getInstance(context).saveImageToCache(url, background);

        return background;
    }
    /**
     * Builds the dialog on the UI thread, and only for the "Web" action type; Objects.equals
     * treats a null action type as no match, so other or missing types show nothing.
     */
    private void startAdvertising(AdvertisingDialogResponseModel advertisingDialogResponseModel) {
        runOnUiThread(() -> {
            if (advertisingDialogResponseModel != null && advertisingDialogResponseModel.response != null) {
                AdvertisingDialogData advertisingDialogData = new AdvertisingDialogData(advertisingDialogResponseModel.response);
                if (Objects.equals(advertisingDialogData.getActionType(), "Web")) {
                    advertisingDialog = new AdvertisingDialog(this, advertisingDialogData);
                    advertisingDialog.buildDialog();
                }
            }

        });
    }
}
