/*
 * Screen that lists the user's achievements and reloads them on pull-to-refresh. On create it
 * binds views, records an analytics screen event, installs an adapter and loads data at once. A
 * load zips the gamification and achievements backend calls into one result. The combine step
 * downloads assets and stores achievements in the background. On the main thread the list is then
 * rebuilt, level, points and achievements are stored in RuntimeStorageManager, and the inherited
 * drawer views are refreshed. backendCallDisposable tracks the single in-flight request: a new
 * load disposes the previous one, and onPause cancels a pending load and marks it to rerun in
 * onResume.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.AchievementAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.Achievement;
import eu.jalvirix.hiengage.beretta.models.Level;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GetAchievementsReponseModel;
import eu.jalvirix.hiengage.beretta.network.GetGamificationReponseModel;
import eu.jalvirix.hiengage.beretta.ui.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AchievementDetailActivity extends AbstractDrawerActivity {


    /**
     * View fields are filled by findViewsByIds, which must run after setContentView or they stay
     * null.
     */
    RecyclerView recyclerView;
    TextView emptyView;
    TextView toolbarTitle;
    CoordinatorLayout coordinatorLayout;
    RelativeLayout settingsParent;

    SwipeRefreshLayout swipeRefreshLayout;

    private AchievementAdapter achievementAdapter;
    /**
     * Backing list given to the adapter at setup; checkForEmptyDataset tests the size of this
     * list, not the list passed to updateData.
     */
    private LinkedList<Achievement> achievements = new LinkedList<>();
    private BerettaAPI berettaAPI;
    /**
     * Handle of the latest zipped request; null until the first load.
     */
    Disposable backendCallDisposable;
    /**
     * Set only by onPause when it cancels a request that had not finished, so onResume reloads
     * exactly once.
     */
    private boolean reloadOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before views are looked up, and the adapter must exist before
        // getAchievementsData, whose success path calls updateData on it.
        setContentView(R.layout.activity_achievement_detail);
        showBackIcon = getIntent().getBooleanExtra("showBackIcon", false);
        findViewsByIds();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.ACHIEVEMENTS);
        berettaAPI = BerettaAPI.getInstance(this);
        toolbarTitle.setText(getString(R.string.achievement_detail_activity_title));
        setupRecyclerView(achievements);
        setupSwipeRefresh();
        getAchievementsData();


    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        settingsParent = findViewById(R.id.settingsParent);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_view);
    }

    /**
     * A swipe has already started the spinner, so getAchievementsData skips its own
     * setRefreshing(true) in that case.
     */
    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getAchievementsData();
                    }
                }
        );
    }

    /**
     * Check if recyclerView must be visible or not based on if achievements are present.
     */
    public void checkForEmptyDataset() {
        if (achievements.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * method that allows to call setRefreshing method of the SwipeRefreshLayout from the UI Thread
     *
     * @param refreshing - true -> start animation
     * - false -> stop animation
     */
    private void setRefreshing(final boolean refreshing) {
        // runOnUiThread runs at once when called on the main thread and posts otherwise, so
        // callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Get gamification and achievements data from backend
     */
    public void getAchievementsData() {
        // Disposing the previous request keeps an older response from arriving after, and
        // overwriting, a newer one.
        if (backendCallDisposable != null) {
            backendCallDisposable.dispose();
        }
        if (! swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }

        // The subscribeOn nearest the source decides where each request runs, so both calls start
        // on their own new thread; the later subscribeOn calls do not move them.
        Observable<GetGamificationReponseModel> gamificationObservable = berettaAPI.getGamificationData().subscribeOn(Schedulers.newThread()).toObservable();
        Observable<GetAchievementsReponseModel> getAchievementsObservable = berettaAPI.getAchievementsList().subscribeOn(Schedulers.newThread()).toObservable();

        // zip pairs the first item of each call; if either call fails, the combined stream fails
        // and only the error consumer runs.
        backendCallDisposable = Observable.zip(gamificationObservable.subscribeOn(Schedulers.io()), getAchievementsObservable.subscribeOn(Schedulers.io()), new BiFunction<GetGamificationReponseModel, GetAchievementsReponseModel, HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> apply(GetGamificationReponseModel getGamificationReponseModel, GetAchievementsReponseModel getAchievementsReponseModel) throws Exception {
                HashMap<String, Object> responseHashModel = new HashMap<>();

                getAchievementsReponseModel.downloadAssets(AchievementDetailActivity.this);
                getGamificationReponseModel.downloadAssets(AchievementDetailActivity.this);
                // parse gamification and assign it to RuntimeStorageManager
                if (getGamificationReponseModel != null && getGamificationReponseModel.response != null && getGamificationReponseModel.response.achievements != null) {
                    RuntimeStorageManager.getInstance().setAchievements(Achievement.Factory.createAchievementsList(getGamificationReponseModel.response.achievements));
                }

                // These keys must match the ones used to read the map back in the success
                // consumer.
                responseHashModel.put("getGamificationData", getGamificationReponseModel);
                responseHashModel.put("getAchievements", getAchievementsReponseModel);

                return responseHashModel;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<String, Object>>() {
            @Override
            public void accept(HashMap<String, Object> response) throws Exception {
                // Stopping the spinner first means it stops even if a later step throws; a throw
                // in this consumer, such as a ParseException, is passed to the error consumer and
                // shows the server error.
                setRefreshing(false);
                GetGamificationReponseModel getGamificationReponseModel = (GetGamificationReponseModel) response.get("getGamificationData");
                GetAchievementsReponseModel getAchievementsReponseModel = (GetAchievementsReponseModel) response.get("getAchievements");


                // A cached response still fills the screen, but the internet error is shown so the
                // user knows the data may be stale.
                if (getGamificationReponseModel.cached || getAchievementsReponseModel.cached) {
                    MessageUtils.showSnackBar(AchievementDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                }

                // When the list is null, the screen keeps its previous items and empty state.
                if (getAchievementsReponseModel.response.achievementList != null) {
                    List<Achievement> allAchievementsList = Achievement.Factory.createAllAchievementsList(getAchievementsReponseModel.response.achievementList);
                    setRecyclerViewData(allAchievementsList);
                }

                manageGetGamificationResponseModel(getGamificationReponseModel);

                //BEWARE - this calls are needed to update local data with data obtained from server inside every method!
                updatePointsCounter();
                updateLevel();
                updateRewardView();
                updateAccountHeader();

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                setRefreshing(false);

                // Auth failures log the user out; network failures show the internet message;
                // every other error shows the server message.
                if (throwable instanceof AuthException) {
                    Session.getInstance(AchievementDetailActivity.this).requestLogout(AchievementDetailActivity.this);
                } else if (throwable instanceof NetworkException) {
                    MessageUtils.showSnackBar(AchievementDetailActivity.this, coordinatorLayout, getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                } else {

                    MessageUtils.showSnackBar(AchievementDetailActivity.this, coordinatorLayout, getString(R.string.error_server), Snackbar.LENGTH_LONG);
                }
            }
        });

    }

    /**
     * Parse GetGamificationReponseModel and assign it to RuntimeStorageManager
     *
     * @param getGamificationReponseModel GetGamificationReponseModel
     * @throws ParseException throws when data created are not valid
     */
    private void manageGetGamificationResponseModel(GetGamificationReponseModel getGamificationReponseModel) throws ParseException {
        // Level, points and achievements are stored independently; any null part leaves the
        // previously stored value unchanged.
        if (getGamificationReponseModel != null && getGamificationReponseModel.response != null && getGamificationReponseModel.response.level != null) {
            RuntimeStorageManager.getInstance().setLevel(Level.Factory.createLevel(getGamificationReponseModel.response.level));
        }
        if (getGamificationReponseModel != null && getGamificationReponseModel.response != null && getGamificationReponseModel.response.points != null) {
            RuntimeStorageManager.getInstance().setPoints(getGamificationReponseModel.response.points);
        }
        if (getGamificationReponseModel != null && getGamificationReponseModel.response != null && getGamificationReponseModel.response.achievements != null) {
            RuntimeStorageManager.getInstance().setAchievements(Achievement.Factory.createAchievementsList(getGamificationReponseModel.response.achievements));
        }
    }


    /**
     * Setup the recyclerview with data and layout options
     *
     * @param dataList Achievements list
     */
    private void setupRecyclerView(List<Achievement> dataList) {
        // Vertical, non-reversed list with a divider between rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        achievementAdapter = new AchievementAdapter(dataList);
        recyclerView.setAdapter(achievementAdapter);
        recyclerView.addItemDecoration(new RecyclerViewDivider(this));
    }

    /**
     * Set list of achievements
     *
     * @param dataList Achievements list
     */
    private void setRecyclerViewData(List<Achievement> dataList) {
        // The visibility of the list and the empty view is refreshed right after the data changes.
        achievementAdapter.updateData(dataList);
        checkForEmptyDataset();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The settings panel is hidden on every resume, including the first one after onCreate.
        settingsParent.setVisibility(View.INVISIBLE);
        // The flag is cleared before reloading so that a later resume does not repeat the call.
        if (reloadOnResume) {
            reloadOnResume = false;
            getAchievementsData();
        }
    }

    @Override
    protected void onPause() {
        // A finished request is already disposed, so only a load still pending is cancelled and
        // marked for reload.
        if (backendCallDisposable != null && !backendCallDisposable.isDisposed()) {
            backendCallDisposable.dispose();
            reloadOnResume = true;
        }
        super.onPause();
    }
}
