/*
 * Shows the full list of achievements from the gamification backend, with pull-to-refresh and an
 * empty-state view. onCreate looks up the views, gives the adapter an empty list and starts a load
 * at once. Swipe refresh and onResume start the same load again. getAchievementsData zips two
 * repository calls, stores level, points and achievements in RuntimeStorageManager, and then, on
 * the main thread, passes the list to the adapter and calls the points, level, reward and
 * account-header update methods. The single backendCallDisposable is shared: each new load
 * disposes the previous one, and onPause disposes a running load and marks it for reload.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Achievement;
import eu.jalvirix.hiengage.beretta.model.data.Level;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.GamificationRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetAchievementsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetGamificationReponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.view.adapter.AchievementAdapter;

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


    TextView emptyView;
    CoordinatorLayout coordinatorLayout;
    RecyclerView recyclerView;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Handle for the running zipped load; getAchievementsData disposes the old one before storing
     * a new one, so only the latest load delivers results.
     */
    Disposable backendCallDisposable;

    /**
     * The adapter is created over this list, and checkForEmptyDataset decides visibility from this
     * list's size, not from the list passed to updateData.
     */
    private LinkedList<Achievement> achievements = new LinkedList<>();
    private AchievementAdapter achievementAdapter;
    private GamificationRepo gamificationRepo;
    /**
     * Set when onPause cancels a load that had not finished, so onResume starts it again; it is
     * cleared before that reload.
     */
    private boolean reloadOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_detail);
        // Assigns a field declared in the superclass; it is false when the intent carries no such
        // extra.
        showBackIcon = getIntent().getBooleanExtra("showBackIcon", false);
        // The lookups must run first, because the title, recycler and swipe setup below use these
        // views.
        findViewsByIds();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.ACHIEVEMENTS);
        gamificationRepo = GamificationRepo.getInstance(this);
        toolbarTitle.setText(getString(R.string.achievement_detail_activity_title));
        // The adapter starts empty; the fetched items reach it later through setRecyclerViewData.
        setupRecyclerView(achievements);
        setupSwipeRefresh();
        getAchievementsData();
    }

    /**
     * Get the references of view components.
     */
    private void findViewsByIds() {

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        settingsParent = findViewById(R.id.settingsParent);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_view);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener
                (new SwipeRefreshLayout.OnRefreshListener() {
                     @Override
                     public void onRefresh() {
                         getAchievementsData();
                     }
                 }
                );
    }

    /**
     * Swaps the recycler for the empty view by size, so zero achievements show empty_view and any
     * other count shows the list.
     */
    public void checkForEmptyDataset() {
        if ((achievements.size() == 0)) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     *  Shows or hides the refresh spinner on the UI thread.
     */
    private void setRefreshing(final boolean refreshing) {
        // runOnUiThread lets either consumer or any other thread toggle the spinner; on the main
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Cancels any earlier load, shows the spinner and requests gamification data and the
     * achievement list in parallel, handling them only once both have answered.
     */
    public void getAchievementsData() {
        if (backendCallDisposable != null) {
            backendCallDisposable.dispose();
        }
        // A swipe gesture has already turned the spinner on, so it is set here only when the load
        // starts in code.
        if (!swipeRefreshLayout.isRefreshing()) {
            setRefreshing(true);
        }
        Observable<GetGamificationReponseModel> observable = gamificationRepo.getGamificationData().subscribeOn(Schedulers.newThread()).toObservable();
        Observable<GetAchievementsResponseModel> observableForList = gamificationRepo.getAchievementsList().subscribeOn(Schedulers.newThread()).toObservable();
        // zip pairs one item from each source, so the combiner runs only when both calls succeed;
        // an error from either goes to the error consumer.
        backendCallDisposable = Observable.zip(observable.subscribeOn(Schedulers.io()),
                observableForList.subscribeOn(Schedulers.io()),
                new BiFunction<GetGamificationReponseModel, GetAchievementsResponseModel, HashMap<String, Object>>() {
                    @Override
                    public HashMap<String, Object> apply(GetGamificationReponseModel getGamificationReponseModel, GetAchievementsResponseModel getAchievementsResponseModel) throws Exception {
                        // The combiner runs off the main thread, so asset downloads and storage
                        // writes here do not block the UI; the success consumer reads the map back
                        // by these two keys.
                        HashMap<String, Object> responses = new HashMap<>();
                        getAchievementsResponseModel.downloadAssets(AchievementDetailActivity.this);
                        getGamificationReponseModel.downloadAssets(AchievementDetailActivity.this);
                        if (getGamificationReponseModel != null && getGamificationReponseModel.response != null  && getGamificationReponseModel.response.achievements != null) {
                            RuntimeStorageManager.getInstance().setAchievements(Achievement.Factory.createAchievementsList(getGamificationReponseModel.response.achievements));
                        }
                        responses.put("getGamificationData", getGamificationReponseModel);
                        responses.put("getAchievements", getAchievementsResponseModel);
                        return responses;
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HashMap<String, Object>>() {
            @Override
            public void accept(HashMap<String, Object> responses) throws Exception {
                setRefreshing(false);
                GetGamificationReponseModel getGamificationDataResponse = (GetGamificationReponseModel) responses.get("getGamificationData");
                GetAchievementsResponseModel getAchievementsResponse = (GetAchievementsResponseModel) responses.get("getAchievements");
                // If either response is flagged as cached, the internet error snackbar is shown,
                // but the data below is still applied.
                if (getGamificationDataResponse.isCached() || getAchievementsResponse.isCached()) {
                    SnackBarHelper.show(AchievementDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                }

                // A null list leaves the adapter contents and the empty-view state as they were.
                if (getAchievementsResponse.response.achievementList != null) {
                    List<Achievement> achievementsList = Achievement.Factory.createAllAchievementsList(getAchievementsResponse.response.achievementList);
                    setRecyclerViewData(achievementsList);
                }

                // Storage is updated first, so the update calls that follow run after it.
                manageGetGamificationResponseModel(getGamificationDataResponse);
                updatePointsCounter();
                updateLevel();
                updateRewardView();
                updateAccountHeader();
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                setRefreshing(false);
                if (throwable instanceof AuthException) {
                    Session.getInstance(AchievementDetailActivity.this).requestLogout(AchievementDetailActivity.this);
                } else if (throwable instanceof NetworkException) {
                    SnackBarHelper.show(AchievementDetailActivity.this, coordinatorLayout, getString(R.string.error_internet));
                } else {
                    SnackBarHelper.show(AchievementDetailActivity.this, coordinatorLayout, getString(R.string.error_server));
                }
            }
        });

    }

    /**
     * Copies level, points and achievements into RuntimeStorageManager one by one, each only when
     * present, so a missing part leaves that stored value untouched.
     */
    private void manageGetGamificationResponseModel(GetGamificationReponseModel getGamificationResponseModel) throws ParseException {
        if(getGamificationResponseModel != null && getGamificationResponseModel.response != null && getGamificationResponseModel.response.level != null){
            RuntimeStorageManager.getInstance().setLevel(Level.Factory.createLevel(getGamificationResponseModel.response.level));
        }
        if (getGamificationResponseModel != null && getGamificationResponseModel.response != null && getGamificationResponseModel.response.points != null) {
            RuntimeStorageManager.getInstance().setPoints(getGamificationResponseModel.response.points);
        }
        if (getGamificationResponseModel != null && getGamificationResponseModel.response != null && getGamificationResponseModel.response.achievements != null) {
            RuntimeStorageManager.getInstance().setAchievements(Achievement.Factory.createAchievementsList(getGamificationResponseModel.response.achievements));
        }
    }

    private void setupRecyclerView(List<Achievement> achievementsList) {
        // Vertical list in normal (not reversed) order.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(mLayoutManager);
        achievementAdapter = new AchievementAdapter(achievementsList);
        this.recyclerView.setAdapter(achievementAdapter);
        this.recyclerView.addItemDecoration(new RecyclerViewDivider(this));
    }

    private void setRecyclerViewData(List<Achievement> achievementList) {
        achievementAdapter.updateData(achievementList);
        checkForEmptyDataset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings container is hidden each time the screen comes back to the foreground.
        settingsParent.setVisibility(View.INVISIBLE);
        if (reloadOnResume) {
            reloadOnResume = false;
            getAchievementsData();
        }
    }

    @Override
    protected void onPause() {
        // Disposing on pause stops callbacks from touching views after the activity leaves the
        // foreground; a load dropped here is started again by onResume.
        if(backendCallDisposable != null) {
            // Only a load that is still running is flagged for reload; one that already finished
            // leaves reloadOnResume false.
            if (!backendCallDisposable.isDisposed()) {
                reloadOnResume = true;
                setRefreshing(false);
            }
            backendCallDisposable.dispose();
        }
        super.onPause();
    }
}
