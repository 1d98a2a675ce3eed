/*
 * Shows the user's loyalty status: points, level, reward badges, profile header and point history
 * per shooting zone. onCreate looks up the views and wires sharing and swipe-to-refresh, then
 * getData fetches gamification data and point history in parallel and joins the two replies. On
 * the main thread the reply is split: level, points and achievements go into RuntimeStorageManager
 * and the history goes into tavPoints, and the update methods then read those shared stores to
 * fill the views. backendCallDisposable ties the request to the lifecycle: onPause cancels it and
 * sets reloadOnResume so that onResume fetches again. Sharing captures containerProfile as an
 * image, with the share button and the see-more cell hidden while the capture runs.
 */
package eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Achievement;
import eu.jalvirix.hiengage.beretta.model.data.Level;
import eu.jalvirix.hiengage.beretta.model.data.Reward;
import eu.jalvirix.hiengage.beretta.model.data.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.model.data.factory.TavHistoryPointFactory;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.GamificationRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.LoyaltyProgramRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetGamificationReponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TavHistoryPointModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.CaptureScreenUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.activity.AbstractDrawerActivity;
import eu.jalvirix.hiengage.beretta.view.activity.AchievementDetailActivity;
import eu.jalvirix.hiengage.beretta.view.adapter.TavHistoryPointAdapter;
import eu.jalvirix.hiengage.beretta.view.dialog.LoyaltyTavTransactionDetailDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passed to TavHistoryPointAdapter as the listener for taps on the history list.
 */
public class LoyaltyProgramActivity extends AbstractDrawerActivity implements LoyaltyProgramInterface {
    DrawerLayout drawer;
    RelativeLayout settingsParent, shareView;
    /**
     * Click listener shared by every badge image and by the empty-state cell. It stays null until
     * initializeCard runs, so the reward table must not be built before then.
     */
    View.OnClickListener newStartAchievementsDetailActivity;
    TableLayout tableReward;
    TextView usedPointsTextView;
    /**
     * Starts empty and is replaced, never appended to, and only when a history reply carries a
     * tavs list.
     */
    ArrayList<TavHistoryPoint> tavPoints = new ArrayList<>();
    ConstraintLayout containerProfile;
    ConstraintLayout constraintLayoutHeader;
    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    /**
     * The most recently created action cell (continue, see more or see less), hidden during screen
     * capture; null until a table build creates one.
     */
    LinearLayout  actionRewardTableItem;
    RecyclerView tavHistoryPointRecycleView;
    /**
     * Rebuilt by updateRewardViewDrawer and read by updateRewardTableView, including when a
     * see-more click rebuilds the table.
     */
    List<Reward> rewards;
    TextView emptyTextView;
    /**
     * The joined request in flight; disposed before a new fetch starts and in onPause.
     */
    Disposable backendCallDisposable;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only when onPause cancelled a running request.
     */
    boolean reloadOnResume;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_program);
        // Must run first, since every later step dereferences the view fields it fills.
        findViewsByIds();
        setViewsListeners();
        initializeCard();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.ACHIEVEMENTS);
        toolbarTitle.setText(getString(R.string.account));
        setupSwipeRefresh();
        // Shows the spinner and starts the first fetch; the views are filled when the reply
        // arrives.
        getData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GONE frees the settings slot, and the title takes a weight of 90; onResume uses
        // INVISIBLE, which keeps the slot's space, with a weight of 80.
        settingsParent.setVisibility(View.GONE);
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 90));
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 80));
        // Refetches only when onPause cut off a request, not on every return to the screen.
        if (reloadOnResume) {
            reloadOnResume = false;
            getData();
        }
    }

    /**
     * Cancels any request still running, so its callbacks cannot touch views after the screen is
     * left. A request cancelled this way is started again when the screen returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(backendCallDisposable != null && !backendCallDisposable.isDisposed()) {
            backendCallDisposable.dispose();
            // The cancelled request will never reach its own setRefreshing(false), so the spinner
            // is stopped here.
            swipeRefreshLayout.setRefreshing(false);
            reloadOnResume = true;
        }
    }

    private void setViewsListeners(){
        shareView.setOnClickListener(view -> onClickShare());
    }
    /**
     * Does nothing unless the write-permission check passes. The share button and action cell are
     * hidden so they do not appear in the captured image, and both callbacks restore them and stop
     * the spinner.
     */
    void onClickShare(){
        if(PermissionHandler.writePermissionChecker(this)){
            setRefreshing(true);
            shareView.setVisibility(View.INVISIBLE);
            if(actionRewardTableItem != null){
                actionRewardTableItem.setVisibility(View.GONE);
            }
            new CaptureScreenUtils(new CaptureScreenUtils.ShareListener() {
                @Override
                public void onImageShared(String path) {
                    shareView.setVisibility(View.VISIBLE);
                    if(actionRewardTableItem != null){
                        actionRewardTableItem.setVisibility(View.VISIBLE);
                    }
                    setRefreshing(false);
                    GenericUtils.shareImage(LoyaltyProgramActivity.this, path);
                }

                @Override
                public void onError() {
                    shareView.setVisibility(View.VISIBLE);
                    if(actionRewardTableItem != null){
                        actionRewardTableItem.setVisibility(View.VISIBLE);
                    }
                    setRefreshing(false);
                    SnackBarHelper.show(LoyaltyProgramActivity.this, coordinatorLayout, getString(R.string.error_share));
                }
            }).execute(containerProfile);

        }
    }


    /**
     * Only views from this screen's layout are found here; the drawer and its header are found in
     * initializeCard.
     */
    private void findViewsByIds(){
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        settingsParent = findViewById(R.id.settingsParent);
        containerProfile = findViewById(R.id.containerProfile);
        tableReward = findViewById(R.id.rewardTableLayout);
        tavHistoryPointRecycleView = findViewById(R.id.tavHistoryPointRecycleView);
        emptyTextView = findViewById(R.id.emptyTextView);
        usedPointsTextView = findViewById(R.id.usedPointsTextView);
        shareView = findViewById(R.id.shareView);

    }

    /**
     * Besides finding the drawer, this builds the listener that opens AchievementDetailActivity
     * with the showBackIcon extra set to true.
     */
    void initializeCard() {
        drawer = findViewById(R.id.drawer_layout);
        constraintLayoutHeader = drawer.findViewById(R.id.constraintLayoutHeader);
        newStartAchievementsDetailActivity = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoyaltyProgramActivity.this, AchievementDetailActivity.class);
                intent.putExtra("showBackIcon", true);
                startActivity(intent);
            }
        };
    }

    /**
     * Level, points and achievements are each stored only when present, so a partial reply leaves
     * the earlier values in RuntimeStorageManager. A null model changes nothing.
     */
    public void manageGamificationResponseModel(GetGamificationReponseModel grp) throws Exception {
        if (grp != null){
            grp.downloadAssets(this);
            if(grp.response!=null && grp.response.level!=null){
                RuntimeStorageManager.getInstance().setLevel(Level.Factory.createLevel(grp.response.level));
            }
            if(grp.response!=null && grp.response.points!=null){
                RuntimeStorageManager.getInstance().setPoints(grp.response.points);
            }
            if(grp.response!=null && grp.response.achievements!=null){
                RuntimeStorageManager.getInstance().setAchievements(Achievement.Factory.createAchievementsList(grp.response.achievements));
            }
        }

    }
    /**
     * Replaces tavPoints only when the whole chain down to tavs is non-null; otherwise the
     * previous list stays on screen.
     */
    public void manageTavHistoryPointModel(TavHistoryPointModel obj) throws Exception {
        if(obj != null && obj.response != null && obj.response.pointHistory !=null && obj.response.pointHistory.tavs != null)
            tavPoints = TavHistoryPointFactory.createTavHistoryPoints(obj);
    }

    /**
     * Disposing the old request first means at most one reply reaches the views. zip emits a
     * single map only after both calls have succeeded, and a failure in either call goes to the
     * error handler.
     */
    public void getData() {
        if (backendCallDisposable != null) {
            backendCallDisposable.dispose();
        }
        // A swipe has already turned the spinner on, so it is switched on here only for fetches
        // that start in code.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        GamificationRepo gamificationRepo = GamificationRepo.getInstance(this);
        LoyaltyProgramRepo loyaltyProgramRepo = LoyaltyProgramRepo.getInstance(this);

        Observable<GetGamificationReponseModel> observableGamificationData = gamificationRepo.getGamificationData().
                subscribeOn(Schedulers.newThread()).toObservable();

        Observable<TavHistoryPointModel> observableTavHistoryPoints = loyaltyProgramRepo.getTavHistoryPointData("").
                subscribeOn(Schedulers.newThread()).toObservable();

        // The keys put into the map must match the keys the subscriber reads back.
        backendCallDisposable = Observable.zip(observableGamificationData.subscribeOn(Schedulers.io()), observableTavHistoryPoints.subscribeOn(Schedulers.io()), (getGamificationReponseModel, tavHistoryPointModel) -> {
                    Map<String, Object> map = new HashMap<>();
                    map.put("getGamificationData", getGamificationReponseModel);
                    map.put("getTavHistoryPointData", tavHistoryPointModel);
                    return map;
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    GetGamificationReponseModel getGamificationReponseModel = (GetGamificationReponseModel) o.get("getGamificationData");
                    TavHistoryPointModel tavHistoryPointModel = (TavHistoryPointModel) o.get("getTavHistoryPointData");

                    if (getGamificationReponseModel != null && tavHistoryPointModel != null) {
                        // Cached data is still shown, but the user is warned that it came without
                        // a connection.
                        if (getGamificationReponseModel.isCached() || tavHistoryPointModel.isCached())
                            SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));

                        // Storing must come before the view updates, because those updates read
                        // RuntimeStorageManager and tavPoints. In RxJava a throw from this success
                        // callback is routed to the error callback.
                        manageGamificationResponseModel(getGamificationReponseModel);
                        manageTavHistoryPointModel(tavHistoryPointModel);

                        setRefreshing(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCardView();
                                updatePointsCounter();
                                updateLevel();
                                updateRewardView();
                                updateAccountHeader();
                            }
                        });
                    }
                }, throwable -> {
                    setRefreshing(false);
                    if (throwable instanceof AuthException) {
                        Session.getInstance(this).requestLogout(this);
                    } else if (throwable instanceof NetworkException) {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_internet));
                    } else {
                        SnackBarHelper.show(this, coordinatorLayout, getString(R.string.error_server));
                    }
                });
    }


    /**
     * Fills this screen's points, level, badges, header and history from the stored data.
     */
    void updateCardView(){
        updatePointsCounterDrawer();
        updateLevelDrawer();
        updateRewardViewDrawer();
        updateAccountHeaderDrawer();
        updateHistorySpentPointDrawer();
    }

    @Override
    public void onSeeMoreTransactionsClick(TavHistoryPoint tavHistoryPoint) {
        Intent intent = new Intent(this, TavHistoryPointDetailsActivity.class);
        // The detail screen receives only the zone id under EXTRA_ID.
        intent.putExtra("EXTRA_ID", tavHistoryPoint.getShootingZone().getId());
        startActivity(intent);

    }

    @Override
    public void onSeeTransactionDetails(TavHistoryPoint.TavTransaction transaction) {
        // Shows the single transaction in a dialog, tagged with the class name.
        LoyaltyTavTransactionDetailDialog loyaltyTavTransactionDetailDialog = new LoyaltyTavTransactionDetailDialog(transaction);
        loyaltyTavTransactionDetailDialog.show(getSupportFragmentManager(), "LoyaltyTavTransactionDetailDialog");
    }

    /**
     * Shows the empty message when there is no history, and trims each zone's list to its first
     * five transactions, flagging that more exist. The trim changes the TavHistoryPoint objects
     * themselves. The usable total adds points only from zones with loyalty enabled: zones of
     * 120.0 (enabled) and 30.0 (disabled) give 120, and the int cast turns 99.7 into 99.
     */
    private void updateHistorySpentPointDrawer(){
        if(tavPoints.size() == 0){
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
        double totPoints = 0;
        for(TavHistoryPoint tavHistoryPoint : tavPoints){
            if(tavHistoryPoint.getTransactions().size() > 5){
                tavHistoryPoint.setTransactions(new ArrayList<>(tavHistoryPoint.getTransactions().subList(0,5)));
                tavHistoryPoint.setHasMoreTransactions(true);
            }
            if(tavHistoryPoint.getShootingZone().getLoyaltyEnabled())
                totPoints += tavHistoryPoint.getShootingZone().getPoints();
        }
        if(totPoints == 0)
            usedPointsTextView.setVisibility(View.INVISIBLE);
        else
            usedPointsTextView.setText(String.format("%s %s", getString(R.string.usable_sd_points), (int)totPoints));

        // A new adapter and layout manager are set on every refresh.
        tavHistoryPointRecycleView.setAdapter(new TavHistoryPointAdapter(this, tavPoints, this));
        tavHistoryPointRecycleView.setLayoutManager(new LinearLayoutManager(this));
    }

    void updatePointsCounterDrawer() {
        TextView pointsCounter = drawer.findViewById(R.id.shotNumberTextView2);

        // When no points are stored, the counter keeps whatever text it showed before.
        if (RuntimeStorageManager.getInstance().getPoints() != null)
            pointsCounter.setText(GenericUtils.df_thousand_dot.format(RuntimeStorageManager.getInstance().getPoints()));
    }

    void updateLevelDrawer() {
        TextView levelTextViewDrawer = drawer.findViewById(R.id.level_textview);
        View dividerView = drawer.findViewById(R.id.dividerView);
        // The level image becomes the header background only when the level, its image and the
        // session's show-level setting are all present; otherwise the header is white and the
        // divider is shown.
        if (RuntimeStorageManager.getInstance().getLevel() != null && RuntimeStorageManager.getInstance().getLevel().image != null && Session.getInstance(this).isLevelShown()) {
            constraintLayoutHeader.setBackground(RuntimeStorageManager.getInstance().getLevel().image);
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            constraintLayoutHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            dividerView.setVisibility(View.VISIBLE);
        }

        if (RuntimeStorageManager.getInstance().getLevel() != null && RuntimeStorageManager.getInstance().getLevel().name != null && Session.getInstance(this).isLevelShown()) {
            levelTextViewDrawer.setVisibility(View.VISIBLE);
            levelTextViewDrawer.setText(RuntimeStorageManager.getInstance().getLevel().name);
        } else {
            levelTextViewDrawer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collects only achievements whose reward has a badge image. If the session hides
     * achievements, the list stays empty and the table shows the continue cell. Each refresh
     * redraws the table collapsed.
     */
    void updateRewardViewDrawer(){
        rewards = new ArrayList<>();
        if (Session.getInstance(this).areAchievementsShown()) {
            List<Achievement> achievements = RuntimeStorageManager.getInstance().getAchievements();
            if (achievements != null) {
                for (Achievement achievement : achievements) {
                    if(achievement.reward!=null && achievement.reward.badgeImage!=null) {
                        rewards.add(achievement.reward);
                    }
                }
            }
        }
        updateRewardTableView(false);
    }

    /**
     * Lays the badges out in rows of five, newest first, since rewards is read from the last index
     * backward. When collapsed, the loop stops after the first row. For 7 rewards collapsed, row 0
     * holds rewards 6 to 2; since 5 % 5 is 0, a see-more row is added at index 1. For 7 expanded,
     * row 0 holds rewards 6 to 2 and row 1 holds 1 and 0, with the see-less cell placed at
     * position 2 of that row.
     */
    void updateRewardTableView(boolean seeMore) {
        tableReward.removeAllViews();
        int nrOfRewards = rewards.size();
        int nrOfWrittenRewards = 0;
        int nrOfMaxRows = 1;
        // With no rewards, one centred cell linking to the achievements screen takes the place of
        // the badges.
        if(nrOfRewards == 0){//No rewards
            TableRow newTableRow = new TableRow(this);
            newTableRow.setGravity(Gravity.CENTER_HORIZONTAL);
            actionRewardTableItem = createRewardContinueLinearLayout(newStartAchievementsDetailActivity);
            newTableRow.addView(actionRewardTableItem, 0);
            tableReward.addView(newTableRow, 0);
        }
        while(nrOfWrittenRewards < nrOfRewards){
            TableRow newTableRow = new TableRow(this);
            newTableRow.setGravity(Gravity.CENTER_HORIZONTAL);
            for (int j = 0; j < 5; j++) {
                newTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
                // nrOfRewards-1-nrOfWrittenRewards walks the list from its end toward index 0.
                newTableRow.addView(createRewardView(rewards.get(nrOfRewards-1-nrOfWrittenRewards), newStartAchievementsDetailActivity));
                nrOfWrittenRewards++;
                if(nrOfWrittenRewards == nrOfRewards){
                    break;
                }
            }
            // Rows before the last one in the expanded view are added without an action cell.
            if(nrOfWrittenRewards != nrOfRewards && seeMore){
                tableReward.addView(newTableRow, nrOfMaxRows - 1);
            }
            else{
                // A partly filled last row gets the action cell right after its last badge.
                if(nrOfRewards > 5 && nrOfWrittenRewards% 5 != 0){//1-4 spaces left, add the see more or see less action table item
                    actionRewardTableItem = createFinalRewardView(seeMore, 5);
                    newTableRow.addView(actionRewardTableItem, nrOfWrittenRewards% 5);
                }
                tableReward.addView(newTableRow, nrOfMaxRows - 1);
                // A full last row leaves no room, so the action cell goes on its own row beneath
                // it.
                if(nrOfRewards > 5 && nrOfWrittenRewards% 5 == 0){//No space left, add the see more or see less action table item
                    TableRow actionRow = new TableRow(this);
                    actionRow.setGravity(Gravity.CENTER_HORIZONTAL);
                    actionRewardTableItem = createFinalRewardView(seeMore, 5);
                    actionRow.addView(actionRewardTableItem, 0);
                    tableReward.addView(actionRow, nrOfMaxRows);
                }
            }
            nrOfMaxRows++;
            // In the collapsed view only the first row, plus any action cell, is drawn.
            if(!seeMore){
                break;
            }
        }
    }

    /**
     * Only the image opens the achievements screen, not the whole cell. The cast applies to scale
     * before the multiplication, so a density of 2.75 gives 2 * 4 = 8 px of side padding.
     */
    LinearLayout createRewardView(Reward r, View.OnClickListener l) {
        float scale = getResources().getDisplayMetrics().density;

        LinearLayout newLinearLayout = new LinearLayout(this);
        newLinearLayout.setOrientation(LinearLayout.VERTICAL);
        newLinearLayout.setPadding((int) scale * 4, 0, (int) scale * 4, (int) scale * 8);
        newLinearLayout.setGravity(Gravity.CENTER);

        ImageView rewardImage = new ImageView(this);
        rewardImage.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.reward_image_size), (int) getResources().getDimension(R.dimen.reward_image_size)));
        rewardImage.setImageDrawable(r.badgeImage);
        rewardImage.setOnClickListener(l);

        TextView rewardText = new TextView(this);
        rewardText.setText(r.name);
        rewardText.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.reward_text_size), ViewGroup.LayoutParams.WRAP_CONTENT));
        rewardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        rewardText.setTextColor(Color.BLACK);
        rewardText.setGravity(Gravity.CENTER);

        newLinearLayout.addView(rewardImage);
        newLinearLayout.addView(rewardText);

        return newLinearLayout;
    }

    /**
     * Tapping anywhere in the cell rebuilds the table with seeMore flipped. The expanded state
     * shows the expand-less icon with "see less", and the collapsed state shows expand-more with
     * "see more".
     */
    LinearLayout createFinalRewardView(Boolean seeMore, int nrOfRewards) {
        float scale = getResources().getDisplayMetrics().density;

        LinearLayout newLinearLayout = new LinearLayout(this);
        newLinearLayout.setOrientation(LinearLayout.VERTICAL);
        newLinearLayout.setPadding((int) scale * 4, 0, (int) scale * 4, (int) scale * 8);
        newLinearLayout.setOnClickListener((v) -> {
            updateRewardTableView(!seeMore);
        });
        newLinearLayout.setGravity(Gravity.CENTER);

        ImageView rewardImage = new ImageView(this);
        rewardImage.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.reward_image_size), (int) getResources().getDimension(R.dimen.reward_image_size)));
        if(seeMore){
            rewardImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_expand_less_24));
        } else {
            rewardImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_expand_more_24));
        }

        TextView rewardText = new TextView(this);
        if(seeMore){
            rewardText.setText(this.getResources().getString(R.string.see_less));
        } else {
            rewardText.setText(this.getResources().getString(R.string.see_more));
        }
        rewardText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        rewardText.setTextColor(Color.BLACK);
        rewardText.setGravity(Gravity.CENTER);
        rewardText.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.reward_text_size), ViewGroup.LayoutParams.WRAP_CONTENT));

        newLinearLayout.addView(rewardImage);
        newLinearLayout.addView(rewardText);

        return newLinearLayout;
    }

    void updateAccountHeaderDrawer() {
        TextView usernameTextView = drawer.findViewById(R.id.account_textview);
        CircleImageView profileImage = drawer.findViewById(R.id.profile_image);
        String accountName = Session.getInstance(this).getAccountName();
        String displayName = Session.getInstance(this).getDisplayName();
        String imgUrl = Session.getInstance(this).getProfileImageUrl();

        // The photo is loaded only when the session allows it and the URL is non-empty; the
        // default picture covers both loading and failure.
        if (Session.getInstance(this).isPhotoShown() && GenericUtils.stringIsNotEmpty(imgUrl)) {
            Picasso.get()
                    .load(imgUrl)
                    .placeholder(R.drawable.user_profile)
                    .error(R.drawable.user_profile)
                    .centerCrop()
                    .fit()
                    .into(profileImage);
        } else {
            profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.user_profile));
        }
        if (Session.getInstance(this).isUsernameShown()) {
            usernameTextView.setVisibility(View.VISIBLE);
            // The display name is preferred, then the account name, and the text is left empty
            // when both are missing.
            if ((displayName != null && !displayName.equals(""))) {
                usernameTextView.setText(displayName);
            } else {
                usernameTextView.setText((accountName != null && !accountName.equals("")) ? accountName : "");
            }
        } else {
            usernameTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wrapped in runOnUiThread so the share callbacks and the request handlers can call it from
     * any thread.
     */
    private void setRefreshing(boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(value);
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getData disposes any request still in flight before it starts a new one.
                getData();
            }
        });
    }
}
