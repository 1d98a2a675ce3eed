/*
 * Runs the statistics dashboard: each resume asks the API for activity data under the current
 * filter, or for a trained user named in the intent extras, then fills a calendar card and three
 * performance-assistant cards. On the first load after the splash or setup wizard, the activity
 * request is zipped with an advertising request, and a web-type dialog is shown once its banner
 * image has been downloaded. The settings popup hands a new filter back through onOkClick, which
 * reloads, and pull-to-refresh reloads with the current filter. Card taps open detail screens only
 * when the last response gave that discipline an id and non-zero filter plates. When the session
 * lacks a trainer, shot count or display name entry, permissions are fetched once at creation to
 * fill it and refresh the drawer header.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.tooltip.Tooltip;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.fragments.CalendarCardFragment;
import eu.jalvirix.hiengage.beretta.fragments.PACardFragment;
import eu.jalvirix.hiengage.beretta.models.AdvertisingDialogData;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.TimeType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.network.AdvertisingDialogResponseModel;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.PermissionResponseModel;
import eu.jalvirix.hiengage.beretta.storage.ImagesCacheHelper;
import eu.jalvirix.hiengage.beretta.ui.CustomPopupView;
import eu.jalvirix.hiengage.beretta.ui.OnFragmentInteractionListener;
import eu.jalvirix.hiengage.beretta.ui.dialogs.AdvertisingDialog;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;

/**
 * Listens to the settings popup, where OK delivers a new filter and cancel is ignored, and to card
 * fragments, whose interaction callback does nothing here.
 */
public class DashActivity extends AbstractDrawerActivity implements CustomPopupView.OnPopupClickListener, OnFragmentInteractionListener {
    /**
     * When both the trained id and email extras are present, the screen shows that user's data:
     * the title gets the email, the add button is hidden, and both extras are passed on to detail
     * and daily screens.
     */
    public static final String EXTRA_TRAINED_ID_KEY = "EXTRA_TRAINED_ID_KEY";
    public static final String EXTRA_TRAINED_EMAIL_KEY = "EXTRA_TRAINED_EMAIL_KEY";
    /**
     * Only the values "SplashActivity" and "SetupWizardActivity" make the first load also fetch
     * the advertising dialog.
     */
    public static final String EXTRA_PREVIOUS_ACTIVITY = "EXTRA_PREVIOUS_ACTIVITY";
    private static final String TAG = "DashActivity";
    /**
     * Null means the signed-in user's own data; the value is passed as is to getActivityData on
     * every load.
     */
    private String trainedId = null;
    private String trainedEmail = null;
    private AdvertisingDialog advertisingDialog;

    SwipeRefreshLayout swipeRefreshLayout;

    ImageView settingsButton;

    TextView toolbarTitle;

    CoordinatorLayout coordinatorLayout;

    NestedScrollView nestedScrollView;

    FloatingActionButton fab;

    RelativeLayout emptyContainer;

    /**
     * The card fragments are found by id in the layout during onCreate, so the layout must declare
     * them with these ids or the casts and later calls fail.
     */
    PACardFragment trapPACardFragment;

    PACardFragment skeetCardFragment;

    PACardFragment universalTrenchPACardFragment;

    CalendarCardFragment calendarCardFragment;

    ImageView helpButton;

    RelativeLayout trapPAFragmentContainer;

    RelativeLayout skeetFragmentContainer;

    RelativeLayout universalTrapPAFragmentContainer;

    RelativeLayout calendarContainer;

    /**
     * Settings popup anchored on the settings button; this activity is its click listener.
     */
    private CustomPopupView cpv;
    /**
     * Filter used for each load; onOkClick or isFilterChanged replace it, and it is saved only
     * after a response with a body arrives.
     */
    private ActivityFilter filter;
    private Session session;

    /**
     * Scroll position from the previous scroll event, compared with the current one to decide
     * whether to hide or show the add button.
     */
    private int oldScrollYPosition = 0;
    /**
     * Holds the subscription from the most recent getActivityData call so onPause can dispose it.
     */
    private Disposable disposable;
    /**
     * Set from the previous-activity extra in onCreate and cleared as soon as the zipped request
     * starts, so the advertising data is requested at most once per activity creation.
     */
    private boolean isFirstVisit = true;

    /**
     * Specialty ids from the last response; each is null when its discipline was absent, and a
     * null id blocks the card's click.
     */
    private Integer trapId, skeetId, universalTrapId;
    /**
     * Static, so these flags keep their values across instances of this activity until the next
     * setCardsVisibility call.
     */
    private static Boolean trapPAVisibility = false, universalTrapPAVisibility = false, skeetPAVisibility = false;

    private BerettaAPI berettaAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.STATISTICS_HOME);

        // The fragments are taken from the layout that setContentView just inflated, so this must
        // follow it.
        trapPACardFragment = (PACardFragment) getSupportFragmentManager().findFragmentById(R.id.trap_pa_card_fragment);
        skeetCardFragment = (PACardFragment) getSupportFragmentManager().findFragmentById(R.id.skeet_card_fragment);
        universalTrenchPACardFragment = (PACardFragment) getSupportFragmentManager().findFragmentById(R.id.universal_trap_pa_card_fragment);
        calendarCardFragment = (CalendarCardFragment) getSupportFragmentManager().findFragmentById(R.id.calendar_card_fragment);

        session = Session.getInstance(this);
        filter = new ActivityFilter(this);
        cpv = new CustomPopupView(this);
        cpv.setOnPopupClickListener(this);
        berettaAPI = BerettaAPI.getInstance(this);

        trainedId = getIntent().getStringExtra(EXTRA_TRAINED_ID_KEY);
        trainedEmail = getIntent().getStringExtra(EXTRA_TRAINED_EMAIL_KEY);

        String previousActivity = getIntent().getStringExtra(EXTRA_PREVIOUS_ACTIVITY);
        // For example, an extra of "SplashActivity" gives true, while a missing extra or any other
        // value gives false and skips the advertising request.
        isFirstVisit = previousActivity != null && (previousActivity.equals("SplashActivity") || previousActivity.equals("SetupWizardActivity"));


        // Must run before the listeners, toolbar title and add-button calls below, since they all
        // use the fields it fills.
        findViewsByIds();
        setViewsListeners();

        toolbarTitle.setText(getString(R.string.statistics));
        // Trainer view: the title becomes the statistics string followed by " - " and the email,
        // the inherited trainedActivity flag is set, and the add button is hidden without a scroll
        // listener, so it stays hidden.
        if (trainedId != null && trainedEmail != null) {
            toolbarTitle.setText(toolbarTitle.getText().toString().concat(" - " + trainedEmail));
            trainedActivity = true;
            fab.hide();
        } else {
            setupNestedScrollView();
        }

        setupSwipeRefresh();

        // Permissions are requested only when at least one of the three session entries is
        // missing.
        if (!session.trainerKeyExists() || !session.shotCountKeyExists() || !session.displayNameKeyExists())
            checkPermissions();
    }

    /**
     * The first load happens here rather than in onCreate, so data is also reloaded whenever the
     * user returns from a detail, daily or series screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getActivityData(filter);
    }

    private void findViewsByIds() {
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        settingsButton = findViewById(R.id.settingsButton);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        fab = findViewById(R.id.fab);
        emptyContainer = findViewById(R.id.emptyContainer);
        helpButton = findViewById(R.id.helpButton);
        trapPAFragmentContainer = findViewById(R.id.trapPAFragmentContainer);
        skeetFragmentContainer = findViewById(R.id.skeetFragmentContainer);
        universalTrapPAFragmentContainer = findViewById(R.id.universalTrapPAFragmentContainer);
        calendarContainer = findViewById(R.id.calendarContainer);
    }

    /**
     * The settings click is bound to the settingsParent view, while the popup itself is anchored
     * on settingsButton.
     */
    private void setViewsListeners() {
        findViewById(R.id.helpButton).setOnClickListener(v -> onClickHelp());
        findViewById(R.id.settingsParent).setOnClickListener(v -> onSettingsClick());
        findViewById(R.id.fab).setOnClickListener(v -> onClickAddManualSerie());
        findViewById(R.id.universalTrapPAFragmentContainer).setOnClickListener(v -> onUniversalTrapPAClick());
        findViewById(R.id.trapPAFragmentContainer).setOnClickListener(v -> onTrapPACardClick());
        findViewById(R.id.skeetFragmentContainer).setOnClickListener(v -> onSkeetCardClick());
    }

    /**
     * Shows the no-data explanation in a tooltip above the help button that closes on tap or on
     * outside touch.
     */
    void onClickHelp() {
        Tooltip.Builder builder = new Tooltip.Builder(this.helpButton)
                .setText(getString(R.string.no_data_info))
                .setCancelable(true)
                .setDismissOnClick(true)
                .setCornerRadius(10f)
                .setGravity(Gravity.TOP)
                .setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        builder.show();
    }

    void onSettingsClick() {
        cpv.showPopup(settingsButton, CustomPopupView.FilterType.DASHBOARD);
    }

    /**
     * Starts manual series creation only for the user's own data, and only once a series
     * configuration is held in RuntimeStorageManager; without one a short server-error snackbar is
     * shown instead.
     */
    void onClickAddManualSerie() {
        if (!isTrainedActivity()) {
            if (RuntimeStorageManager.getInstance().getSerieConfiguration() != null) {
                Intent intent = new Intent(this, CreateSeriesActivityStep1.class);
                startActivity(intent);
            } else {
                MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * Needs both the id and the visibility flag, so tapping a card that shows the no-data overlay
     * does nothing; the universal trap card opens the same trap detail screen, keyed by its own
     * id.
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
     * Same rule as the universal trap card: no id or no plates under the filter means the tap is
     * ignored.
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
     * Skeet opens its own detail screen, but the gating on id and visibility and the forwarding of
     * trainee extras match the trap cards.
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
     * A pull reloads with the filter field as it stands, so a filter applied through the popup is
     * kept.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(() -> getActivityData(filter));
    }

    /**
     * Posted to the UI thread because the zipped branch delivers its results on a new background
     * thread.
     */
    private void setRefreshing(boolean isRefreshing) {
        runOnUiThread(() -> swipeRefreshLayout.setRefreshing(isRefreshing));
    }

    /**
     * A null specialty keeps the previous ids; otherwise each id is reset, becoming null when its
     * discipline is missing from the response.
     */
    private void setSpecialtiesId(ActivityResponseModel.Specialty specialty) {
        if (specialty == null)
            return;
        trapId = specialty.getTrap() != null ? specialty.getTrap().getSpecialty_id() : null;
        skeetId = specialty.getSkeet() != null ? specialty.getSkeet().getSpecialty_id() : null;
        universalTrapId = specialty.getUniversal_trap() != null ? specialty.getUniversal_trap().getSpecialty_id() : null;
    }

    /**
     * Clears the calendar to no dates and gives each card a freshly built empty discipline model,
     * still passing the trained user's id and email.
     */
    private void setEmptyCardsData() {
        calendarCardFragment.setCalendarDates(new ArrayList<>());
        trapPACardFragment.setPAData(new ActivityResponseModel.DisciplineResponseModel(), trainedId, trainedEmail);
        universalTrenchPACardFragment.setPAData(new ActivityResponseModel.DisciplineResponseModel(), trainedId, trainedEmail);
        skeetCardFragment.setPAData(new ActivityResponseModel.DisciplineResponseModel(), trainedId, trainedEmail);
    }

    /**
     * Chooses one of two paths: the first visit zips the activity and advertising requests, and
     * later calls request activity data alone; both paths update the same cards and share the same
     * error mapping.
     */
    public void getActivityData(ActivityFilter filter) {
        setRefreshing(true);
        if (isFirstVisit) {
            // On the first visit the advertising dialog data is fetched together with the activity data
            Observable<ActivityResponseModel> observable1 = BerettaAPI.getInstance(this)
                    .getActivityData(trainedId, filter)
                    .subscribeOn(Schedulers.newThread())
                    .toObservable();

            Observable<AdvertisingDialogResponseModel> observable2 = BerettaAPI.getInstance(this)
                    .getAdvertisingDialogData()
                    .subscribeOn(Schedulers.newThread())
                    .toObservable();
            // Cleared before subscribing, so a refresh started while this request is still running
            // takes the plain path.
            isFirstVisit = false;
            // Zip emits only after both requests succeed and pairs their results in a map keyed by
            // fixed strings; if either request fails, the error handler runs and the activity data
            // is not shown either.
            disposable = Observable.zip(observable1.subscribeOn(Schedulers.io()), observable2.subscribeOn(Schedulers.io()), (BiFunction<ActivityResponseModel, AdvertisingDialogResponseModel, Map>) (data, dialogData) -> {
                Map map = new HashMap();
                map.put("activityResponseModel", data);
                map.put("advertisingDialogResponseModel", dialogData);
                return map;
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.newThread())
                    .subscribe((java.util.Map it) -> {
                        ActivityResponseModel activityResponseModel = (ActivityResponseModel) it.get("activityResponseModel");
                        AdvertisingDialogResponseModel advertisingDialogResponseModel = (AdvertisingDialogResponseModel) it.get("advertisingDialogResponseModel");
                        // The banner download inside startAdvertising finishes before the cards
                        // below are updated, so a slow image delays the dashboard data.
                        if (advertisingDialogResponseModel.success) {
                            startAdvertising(advertisingDialogResponseModel);
                        }
                        if (activityResponseModel != null && activityResponseModel.getResponse() != null) {
                            // The filter is saved only when a response body arrives; a failed load
                            // leaves the earlier saved filter in place.
                            filter.save();
                            calendarCardFragment.setCalendarDates(activityResponseModel.getResponse().getDays());
                            // Ids must be set before setCardsVisibility, because visibility
                            // requires each id to be non-null.
                            setSpecialtiesId(activityResponseModel.getResponse().getSpecialties());
                            trapPACardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getTrap(), trainedId, trainedEmail);
                            skeetCardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getSkeet(), trainedId, trainedEmail);
                            universalTrenchPACardFragment.setPAData(activityResponseModel.getResponse().getSpecialties().getUniversal_trap(), trainedId, trainedEmail);
                            setCardsVisibility(activityResponseModel.getResponse().getSpecialties());
                        }
                        setRefreshing(false);
                    }, e -> {
                        setRefreshing(false);
                        if (e instanceof AuthException) {
                            session.requestLogout(this);
                        } else if (e instanceof NetworkException) {
                            MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                        } else {
                            MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                        }
                    });

        } else {
            // Later loads run the request on a new thread and deliver the result on the main
            // thread.
            disposable = berettaAPI.getActivityData(trainedId, filter)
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
                    }, e -> {
                        setRefreshing(false);
                        if (e instanceof AuthException) {
                            session.requestLogout(this);
                        } else if (e instanceof NetworkException) {
                            MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                        } else {
                            MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                        }
                    });
        }
    }

    /**
     * Disposing cancels delivery of a pending result; onResume starts a new load, so the data is
     * fetched again on return.
     */
    @Override
    protected void onPause() {
        if (disposable != null)
            disposable.dispose();
        setRefreshing(false);
        super.onPause();
    }

    /**
     * Compares the held filter with a newly constructed ActivityFilter: first the specialty, then
     * the competition or time type, then the plate count, which is checked only when the time type
     * is NUM_PIATTELLI. On the first difference it adopts the new filter and returns true. For
     * example, both NUM_PIATTELLI with counts of 50 and 100 gives true, while equal types and
     * counts give false. A null filter is replaced and counts as changed.
     */
    private boolean isFilterChanged() {
        if (filter == null) {
            filter = new ActivityFilter(this);
            return true;
        }
        ActivityFilter tempFilter = new ActivityFilter(this);

        CompetitionType tempCT = tempFilter.getCompetitionType();
        TimeType tempTimeType = tempFilter.getTimeType();
        SpecialtyType tempST = tempFilter.getSpecialtyType();

        CompetitionType currentCT = filter.getCompetitionType();
        TimeType currentTimeType = filter.getTimeType();
        SpecialtyType currentST = filter.getSpecialtyType();

        if (currentST.ordinal() != tempST.ordinal()) {
            filter = tempFilter;
            LogUtils.LOGD(TAG, "filter changed");
            return true;
        }
        if (currentCT.ordinal() != tempCT.ordinal() || currentTimeType.getType().ordinal() != tempTimeType.getType().ordinal()) {
            filter = tempFilter;
            LogUtils.LOGD(TAG, "filter changed");
            return true;
        }

        if (currentTimeType.getType() == TimeType.Type.NUM_PIATTELLI && !currentTimeType.getNumPiattelli().equals(tempTimeType.getNumPiattelli())) {
            LogUtils.LOGD(TAG, "filter changed");
            filter = tempFilter;
            return true;
        }

        LogUtils.LOGD(TAG, "filter NOT changed");
        return false;
    }

    /**
     * The date goes under "EXTRA_DATE_KEY"; trainee extras are added only when both the email and
     * the id are set.
     */
    public void startDailyViewActivity(String date) {
        Intent intent = new Intent(this, DailyViewActivity.class);
        intent.putExtra("EXTRA_DATE_KEY", date);
        if (trainedEmail != null) {
            if (trainedId != null) {
                intent.putExtra(EXTRA_TRAINED_ID_KEY, trainedId);
                intent.putExtra(EXTRA_TRAINED_EMAIL_KEY, trainedEmail);
            }
        }
        startActivity(intent);
    }

    /**
     * Cancelling the popup leaves the filter and the data as they are.
     */
    @Override
    public void onCancelClick() {

    }

    public void showSnackBar(String message) {
        MessageUtils.showSnackBar(this, coordinatorLayout, message, Snackbar.LENGTH_LONG);
    }

    /**
     * Scrolling down hides the add button, and scrolling up or reaching the top shows it. For
     * example, a move from 120 to 200 hides it, and a move back to 80 shows it.
     */
    private void setupNestedScrollView() {

        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (nestedScrollView.getScrollY() > oldScrollYPosition) {
                fab.hide();
            } else if (nestedScrollView.getScrollY() < oldScrollYPosition || nestedScrollView.getScrollY() <= 0) {
                fab.show();
            }
            oldScrollYPosition = nestedScrollView.getScrollY();
        });
    }

    @Override
    public void onFragmentInteraction() {
    }

    /**
     * Adopts the popup's filter and reloads; the filter is saved only when that load returns data.
     */
    @Override
    public void onOkClick(ActivityFilter filter) {
        this.filter = filter;
        getActivityData(filter);
    }

    private void checkPermissions() {
        BerettaAPI.getInstance(this).getPermissions(permission_callback);
    }

    /**
     * Stores each profile value only when the response carries it; a missing info object stores
     * nothing, yet the points counter and account header are still refreshed.
     */
    private BerettaAPI.ResponseCallback<PermissionResponseModel> permission_callback = new BerettaAPI.ResponseCallback<PermissionResponseModel>() {
        @Override
        public void onResponse(Call call, PermissionResponseModel response) {
            if (response.getInfo() != null) {
                // The trainer flag is read from getPermissions() and is stored only when that
                // object is present.
                if (response.getPermissions() != null && response.getPermissions().getTrainer() != null) {
                    boolean isTrainer = response.getPermissions().getTrainer();
                    Session.getInstance(getApplicationContext()).setTrainer(isTrainer);
                }

                if (response.getInfo().getShot_count() != null) {
                    int shotCount = response.getInfo().getShot_count();
                    Session.getInstance(getApplicationContext()).setShotCount(shotCount);
                }

                if (response.getInfo().getDisplay_name() != null) {
                    String displayName = response.getInfo().getDisplay_name();
                    Session.getInstance(getApplicationContext()).setDisplayName(displayName);
                }

                if (response.getInfo().getProfile_image() != null) {
                    String url = response.getInfo().getProfile_image();
                    Session.getInstance(getApplicationContext()).setProfileImageUrl(url);
                }
            }

            // The callback may arrive off the main thread, so the inherited header and counter
            // updates are posted to the UI thread.
            runOnUiThread(() -> {
                updatePointsCounter();
                updateAccountHeader();
            });
        }

        // An auth failure logs out, as the data loads do; general and network failures are
        // ignored, leaving the session entries missing so the next creation asks again.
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
     * Shows and hides go through separate transactions, each with a fade animation for both
     * directions.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .show(fragment)
                .commit();
    }

    private void hideFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .hide(fragment)
                .commit();
    }

    /**
     * A card counts as visible only when its id is set, its discipline is in the response and its
     * filter plates are non-zero. For example, trap data with 0 filter plates shows the no-data
     * overlay and ignores taps. All three containers are made visible either way.
     */
    private void setCardsVisibility(ActivityResponseModel.Specialty specialty) {
        runOnUiThread(() -> {
            trapPAVisibility = trapId != null && specialty != null && specialty.getTrap() != null && specialty.getTrap().getPerformanceAssistant().getFilterPlates() != 0;
            universalTrapPAVisibility = universalTrapId != null && specialty != null && specialty.getUniversal_trap() != null && specialty.getUniversal_trap().getPerformanceAssistant().getFilterPlates() != 0;
            skeetPAVisibility = skeetId != null && specialty != null && specialty.getSkeet() != null && specialty.getSkeet().getPerformanceAssistant().getFilterPlates() != 0;

            trapPACardFragment.showNoDataOverlay(!trapPAVisibility);
            trapPAFragmentContainer.setVisibility(View.VISIBLE);

            universalTrenchPACardFragment.showNoDataOverlay(!universalTrapPAVisibility);
            universalTrapPAFragmentContainer.setVisibility(View.VISIBLE);

            skeetCardFragment.showNoDataOverlay(!skeetPAVisibility);
            skeetFragmentContainer.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Runs on the calling background thread, so the banner download blocks only that thread. A
     * failed download is printed and the dialog is still built without the image. Only a response
     * whose action type is "Web" produces a dialog.
     */
    private void startAdvertising(AdvertisingDialogResponseModel advertisingDialogResponseModel) {
        try {
            if ((advertisingDialogResponseModel.response.banner != null) && (advertisingDialogResponseModel.response.banner.secureUrl != null)) {
                advertisingDialogResponseModel.response.image = downloadAsset(this, advertisingDialogResponseModel.response.banner.secureUrl);
            }
        }catch (Exception e){e.printStackTrace();}
        runOnUiThread(() -> {
            if (advertisingDialogResponseModel != null && advertisingDialogResponseModel.response != null){
                AdvertisingDialogData dialogData = new AdvertisingDialogData(advertisingDialogResponseModel.response);
                if (Objects.equals(dialogData.getActionType(), "Web")){
                    advertisingDialog = new AdvertisingDialog(this, dialogData);
                    advertisingDialog.buildDialog();
                }
            }
        });

    }

    /**
     * Downloads the banner with a blocking HTTP request, decodes it into a bitmap, wraps it with
     * system resources, and caches it under its URL before returning it. A stream that cannot be
     * decoded gives a null bitmap.
     */
    private Drawable downloadAsset(Context context, String secureUrl) throws IOException {
        URL url = new URL(secureUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        Drawable d = new BitmapDrawable(Resources.getSystem(), bitmap);
        ImagesCacheHelper.getInstance(context).saveImageToCache(secureUrl, d);
        return d;
    }
}
