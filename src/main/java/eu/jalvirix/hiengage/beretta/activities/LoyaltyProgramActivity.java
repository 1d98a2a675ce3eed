/*
 * Shows the signed-in user's loyalty account: points, level, earned reward badges and a per-zone
 * history of spent points, and lets the user share a snapshot of the profile card. onCreate binds
 * views and listeners, then getData fetches gamification data and point history in parallel. It
 * stores the gamification parts in the RuntimeStorageManager singleton and the history in
 * tavPoints, then repaints every section on the main thread. The reward table is rebuilt in place
 * whenever its see more or see less item is tapped, and pull-to-refresh reruns the whole load.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.TavHistoryPointAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.factories.TavHistoryPointFactory;
import eu.jalvirix.hiengage.beretta.interfaces.LoyaltyProgramInterface;
import eu.jalvirix.hiengage.beretta.models.Achievement;
import eu.jalvirix.hiengage.beretta.models.Level;
import eu.jalvirix.hiengage.beretta.models.Reward;
import eu.jalvirix.hiengage.beretta.models.TavHistoryPoint;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GetGamificationReponseModel;
import eu.jalvirix.hiengage.beretta.network.TavHistoryPointModel;
import eu.jalvirix.hiengage.beretta.ui.dialogs.LoyaltyTavTransactionDetailDialog;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.CapturePhotoUtils;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;
import eu.jalvirix.hiengage.beretta.utils.PermissionHandler;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoyaltyProgramActivity extends AbstractDrawerActivity implements LoyaltyProgramInterface {

    /**
     * Opens the achievements detail screen; it is created in initializeCard and attached to every
     * badge and to the empty-table item, so initializeCard must run before any reward table is
     * built.
     */
    private View.OnClickListener newStartAchievementsDetailActivity;
    DrawerLayout drawer;
    ConstraintLayout constraintLayoutHeader;
    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    ConstraintLayout containerProfile;
    RelativeLayout shareView;
    TableLayout tableReward;
    /**
     * Rebuilt on each updateRewardViewDrawer call; it holds only rewards that have a badge image,
     * in achievement order.
     */
    List<Reward> rewards;
    /**
     * The last action item put into the reward table (continue, see more or see less), kept so
     * onClickShare can hide it from the snapshot; only the most recently created one is
     * referenced.
     */
    LinearLayout actionRewardTableItem;
    RelativeLayout settingsParent;
    /**
     * Subscription of the current load; disposed before a new load starts and on pause so a stale
     * result never repaints the views.
     */
    Disposable backendCallDisposable;
    RecyclerView tavHistoryPointRecycleView;
    TextView emptyTextView;
    /**
     * Starts empty, so the history section shows its empty text until a load yields point history.
     */
    ArrayList<TavHistoryPoint> tavPoints = new ArrayList<>();
    TextView usedPointsTextView;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_program);
        // Views must be bound before the listener and refresh setup below dereference them, and
        // initializeCard must set the drawer and badge listener before getData can repaint the
        // cards.
        findViewsByIds();
        setViewsListeners();
        initializeCard();
        AnalyticsManager.getInstance(this).trackScreenEvent(AnalyticsManager.ScreenName.ACHIEVEMENTS);
        toolbarTitle.setText(getString(R.string.account));
        setupSwipeRefresh();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides settingsParent and restores a toolbar title weight of 90, while onResume hides it
        // as INVISIBLE and uses weight 80.
        settingsParent.setVisibility(View.GONE);
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT, 90));
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
        toolbarTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT, 80));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a load still in flight; nothing in onResume starts a new one, so a load cut off
        // here is only retried by a manual refresh.
        if (backendCallDisposable != null ) {
            backendCallDisposable.dispose();
        }
    }

    private void setViewsListeners () {
        shareView.setOnClickListener(view -> onClickShare());
    }

    void onClickShare() {
        // Does nothing unless write permission is already granted; the check is what gates the
        // capture.
        if (PermissionHandler.writePermissionChecker(this)) {
            setRefreshing(true);
            // The share button and the current action item are hidden before capture so they do
            // not appear in the image of containerProfile; each callback below restores them and
            // stops the spinner.
            shareView.setVisibility(View.INVISIBLE);
            if (actionRewardTableItem != null) {
                actionRewardTableItem.setVisibility(View.GONE);
            }
            CapturePhotoUtils insert = new CapturePhotoUtils(new CapturePhotoUtils.ShareListener() {
                @Override
                public void onImageShared(String imagePath) {
                    shareView.setVisibility(View.VISIBLE);
                    if (actionRewardTableItem != null) {
                        actionRewardTableItem.setVisibility(View.VISIBLE);
                    }
                    setRefreshing(false);
                    GenericUtils.shareImage(LoyaltyProgramActivity.this, imagePath);
                }

                @Override
                public void onError() {
                    shareView.setVisibility(View.VISIBLE);
                    if (actionRewardTableItem != null) {
                        actionRewardTableItem.setVisibility(View.VISIBLE);
                    }
                    setRefreshing(false);
                    MessageUtils.showSnackBar(LoyaltyProgramActivity.this, coordinatorLayout, getString(R.string.error_share), Snackbar.LENGTH_LONG);
                }
            });
            // Renders containerProfile, the profile card, into an image and reports back through
            // the listener above.
            insert.execute(containerProfile);
        }
    }

    private void findViewsByIds () {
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

    void initializeCard() {
        // The drawer and its header are looked up here because the drawer update methods read
        // views through drawer.findViewById.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        constraintLayoutHeader = drawer.findViewById(R.id.constraintLayoutHeader);

        newStartAchievementsDetailActivity = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoyaltyProgramActivity.this,AchievementDetailActivity.class);
                intent.putExtra("showBackIcon", true);
                startActivity(intent);
            }
        };
    }

    public void manageGamificationResponseModel(GetGamificationReponseModel gamificationResponseModel) throws Exception {
        // A null model is ignored; each part is written to the singleton only when present, so a
        // missing level, points or achievements list keeps the previously stored value.
        if (gamificationResponseModel != null) {
            // Runs before the level and achievements are stored, ahead of the drawer updates that
            // read level.image and reward.badgeImage.
            gamificationResponseModel.downloadAssets(this);
            if (gamificationResponseModel.response != null && gamificationResponseModel.response.level != null) {
                RuntimeStorageManager.getInstance().setLevel(Level.Factory.createLevel(gamificationResponseModel.response.level));
            }

            if (gamificationResponseModel.response != null && gamificationResponseModel.response.points != null){
                RuntimeStorageManager.getInstance().setPoints(gamificationResponseModel.response.points);
            }

            if (gamificationResponseModel.response != null && gamificationResponseModel.response.achievements != null){
                RuntimeStorageManager.getInstance().setAchievements((Achievement.Factory.createAchievementsList(gamificationResponseModel.response.achievements)));
            }
        }
    }

    public void manageTavHistoryPointModel(TavHistoryPointModel tavHistoryPointModel) throws Exception {
        // Only a response with the full chain down to the tav list replaces tavPoints; any gap
        // keeps the previous list.
        if (tavHistoryPointModel != null && tavHistoryPointModel.response != null && tavHistoryPointModel.response.pointHistory != null && tavHistoryPointModel.response.pointHistory.tavs != null) {
            tavPoints = TavHistoryPointFactory.createTavHistoryPoints(tavHistoryPointModel);
        }
    }

    public void getData () {
        // Cancels any earlier load so two responses can never race to repaint the views.
        if (backendCallDisposable != null ) {
            backendCallDisposable.dispose();
        }
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        BerettaAPI berettaAPI = BerettaAPI.getInstance(this);
        // Each source's own subscribeOn is the one RxJava honours, so the outer io and newThread
        // calls do not move these requests.
        Observable<GetGamificationReponseModel> networkCallGamification = berettaAPI.getGamificationData().subscribeOn( Schedulers.newThread()).toObservable();
        Observable<TavHistoryPointModel> networkCallTav = berettaAPI.getTavHistoryPointData("").subscribeOn( Schedulers.newThread()).toObservable();
        // zip waits for both responses and emits a single pair; if either request fails, the error
        // branch runs and nothing is repainted.
        backendCallDisposable = Observable.zip(networkCallGamification.subscribeOn(io.reactivex.schedulers.Schedulers.io()), networkCallTav.subscribeOn(io.reactivex.schedulers.Schedulers.io()),
                (gamificationReponseModel, tavHistoryPointModel) -> {
                    Map<String, Object> models = new HashMap<>();
                    models.put("getGamificationData", gamificationReponseModel);
                    models.put("getTavHistoryPointData", tavHistoryPointModel);
                    return models;
                })
                .subscribeOn( Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            // The two models travel through a map keyed by these strings, so the
                            // keys here must match the ones put in the zip function.
                            GetGamificationReponseModel gamificationResponseModel = (GetGamificationReponseModel) result.get("getGamificationData");
                            TavHistoryPointModel tavHistoryPointModel = (TavHistoryPointModel) result.get("getTavHistoryPointData");
                            if (gamificationResponseModel != null && tavHistoryPointModel != null) {
                                // A cached response is still shown, but the user is warned with
                                // the no-internet message.
                                if (gamificationResponseModel.cached || tavHistoryPointModel.cached) {
                                    MessageUtils.showSnackBar(this, coordinatorLayout, this.getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                                }
                                // An exception thrown by either manage call inside this consumer
                                // is passed by RxJava to the error branch below, where it falls
                                // through to the server error message unless it is an
                                // AuthException or NetworkException.
                                manageGamificationResponseModel(gamificationResponseModel);
                                manageTavHistoryPointModel(tavHistoryPointModel);
                                setRefreshing(false);
                                // observeOn already delivers on the main thread, so runOnUiThread
                                // runs this block immediately, in order, after the models are
                                // stored.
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
                        },
                        error ->  {
                            setRefreshing(false);
                            if (error instanceof AuthException) {
                                // An authentication failure ends the session instead of showing a
                                // message.
                                Session.getInstance(this).requestLogout(this);
                            }
                            else if (error instanceof NetworkException) {
                                MessageUtils.showSnackBar(this, coordinatorLayout, this.getString(R.string.error_internet), Snackbar.LENGTH_LONG);
                            }
                            else {
                                MessageUtils.showSnackBar(this, coordinatorLayout, this.getString(R.string.error_server), Snackbar.LENGTH_LONG);
                            }
                        }
                );
    }

    void updateCardView() {
        // Refreshes the drawer sections from the singleton and the history list; the page sections
        // are refreshed by the four calls that follow it in getData.
        updatePointsCounterDrawer();
        updateLevelDrawer();
        updateRewardViewDrawer();
        updateAccountHeaderDrawer();
        updateHistorySpentPointDrawer();
    }

    @Override
    public void onSeeMoreTransactionsClick(TavHistoryPoint tavHistoryPoint) {
        Intent intent = new Intent(this, TavHistoryPointDetailsActivity.class);
        intent.putExtra("EXTRA_ID", tavHistoryPoint.getShootingZone().getId());
        startActivity(intent);
    }

    @Override
    public void onSeeTransactionDetails(TavHistoryPoint.TavTransaction tav) {
        LoyaltyTavTransactionDetailDialog tavTransactionDetailDialog = new LoyaltyTavTransactionDetailDialog(tav);
        tavTransactionDetailDialog.show(getSupportFragmentManager(), "LoyaltyTavTransactionDetailDialog");
    }

    private void updateHistorySpentPointDrawer() {
        // The empty text is driven by the whole list, independent of the points sum below.
        if (tavPoints.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }

        double spentPoints = 0;
        for (TavHistoryPoint thp : tavPoints) {
            // Each entry is trimmed to its first five transactions in place and flagged as having
            // more; a second pass sees at most five and changes nothing.
            if (thp.getTransactions().size() > 5) {
                List<TavHistoryPoint.TavTransaction> newTavTransactions = new ArrayList(thp.getTransactions().subList(0, 5));
                thp.setTransactions(newTavTransactions);
                thp.setHasMoreTransactions(true);
            }

            // Only zones with loyalty enabled count; for entries of 120 points (enabled) and 30
            // points (disabled) the label reads 120.
            if (thp.getShootingZone().getLoyaltyEnabled()){
                spentPoints += (double) thp.getShootingZone().getPoints();
            }
        }

        // A sum of zero hides the label; otherwise the double is truncated to an int for display.
        if (spentPoints == 0) {
            usedPointsTextView.setVisibility(View.INVISIBLE);
        } else {
            usedPointsTextView.setText(String.format("%s %s", getString(R.string.usable_sd_points), (int) spentPoints));
        }

        // A fresh adapter is attached on every update, with this activity as the click callback
        // for the see more and detail actions.
        TavHistoryPointAdapter tavHistoryPointAdapter = new TavHistoryPointAdapter(this, tavPoints, this);
        tavHistoryPointRecycleView.setAdapter(tavHistoryPointAdapter);
        tavHistoryPointRecycleView.setLayoutManager(new LinearLayoutManager(this));
    }

    void updatePointsCounterDrawer() {
        TextView shotNumberTextView = (TextView) drawer.findViewById(R.id.shotNumberTextView2);
        // When no points are stored the previous text is left as it is.
        if (RuntimeStorageManager.getInstance().getPoints() != null) {
            shotNumberTextView.setText(GenericUtils.df_thousand_dot.format(RuntimeStorageManager.getInstance().getPoints()));
        }
    }

    void updateLevelDrawer() {
        TextView levelTextView = (TextView) drawer.findViewById(R.id.level_textview);
        View dividerView = (View) drawer.findViewById(R.id.dividerView);

        // The level image becomes the header background only when a level with an image exists and
        // the session allows the level to be shown; otherwise the header turns white and the
        // divider shows.
        if (RuntimeStorageManager.getInstance().getLevel() != null && RuntimeStorageManager.getInstance().getLevel().image != null && Session.getInstance(this).isLevelShown()) {
            constraintLayoutHeader.setBackground(RuntimeStorageManager.getInstance().getLevel().image);
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            constraintLayoutHeader.setBackgroundColor(ContextCompat.getColor(this,R.color.colorWhite));
            dividerView.setVisibility(View.VISIBLE);
        }

        if (RuntimeStorageManager.getInstance().getLevel() != null && RuntimeStorageManager.getInstance().getLevel().name != null && Session.getInstance(this).isLevelShown()){
            levelTextView.setVisibility(View.VISIBLE);
            levelTextView.setText(RuntimeStorageManager.getInstance().getLevel().name);
        } else {
            levelTextView.setVisibility(View.INVISIBLE);
        }
    }

    void updateRewardViewDrawer() {
        rewards = new ArrayList<>();

        // When the session hides achievements the list stays empty, which makes the table show
        // only the continue item.
        if(Session.getInstance(this).areAchievementsShown()) {
            List<Achievement> achievements = RuntimeStorageManager.getInstance().getAchievements();
            if (achievements != null) {
                for (Achievement a : achievements) {
                    if (a.reward != null && a.reward.badgeImage != null) {
                        rewards.add(a.reward);
                    }
                }
            }
        }

        // The drawer table always starts collapsed after a data refresh.
        updateRewardTableView(false);
    }

    void updateRewardTableView(boolean expanded) {

        // The table is rebuilt from scratch on each call, so toggling never stacks rows.
        tableReward.removeAllViews();
        int numberOfAchievements = rewards.size();

        // With no rewards, a single centred row holds only the item that opens the achievements
        // detail screen.
        if (numberOfAchievements == 0) {
            TableRow tableRow = new TableRow(this);
            tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
            actionRewardTableItem = createRewardContinueLinearLayout(newStartAchievementsDetailActivity);
            tableRow.addView(actionRewardTableItem,0);
            tableReward.addView(tableRow,0);
        }

        // j counts badges placed and j_row counts rows; rows hold up to five badges and are filled
        // from the last reward backwards.
        for (int j = 0, j_row = 0; j < numberOfAchievements; j_row++) {

            TableRow tableRow = new TableRow(this);
            tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

            // Adds up to five badges to this row, stopping early when every reward is placed.
            for (int i = 0; i < 5; i++) {
                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT));
                // Add badges from last to first
                LinearLayout item = createRewardView(rewards.get(numberOfAchievements-1-j), newStartAchievementsDetailActivity);
                tableRow.addView(item);
                j++;
                if (j == numberOfAchievements) {
                    break;
                }
            }

            // Expanded and more rewards still to place: the full row is added as is and the loop
            // continues.
            if (j != numberOfAchievements && expanded){
                tableReward.addView(tableRow,j_row);
            } else {
                // Reached for the last row, or for the first row when collapsed. With 7 rewards
                // expanded, the second row ends at j = 7, so remainingViews is 2 and see less goes
                // after its two badges.
                int remainingViews = 0;
                if (numberOfAchievements > 5) {
                    remainingViews = (j % 5 == 0) ? 0 : j % 5;
                }

                if (remainingViews != 0) {
                    actionRewardTableItem = createFinalRewardView(expanded,5);
                    tableRow.addView(actionRewardTableItem, remainingViews);
                }

                tableReward.addView(tableRow,j_row);

                // A row that ended exactly on a multiple of five gets its toggle in a new row
                // below; collapsed with 7 rewards, j is 5, so see more sits alone in row 1, and
                // with 5 or fewer rewards no toggle appears.
                if (numberOfAchievements > 5 && j % 5 == 0) {
                    TableRow tableRowContinue = new TableRow(this);
                    tableRowContinue.setGravity(Gravity.CENTER_HORIZONTAL);
                    actionRewardTableItem = createFinalRewardView(expanded,5);
                    tableRowContinue.addView(actionRewardTableItem,0);
                    tableReward.addView(tableRowContinue,j_row+1);
                }
            }

            // Collapsed mode keeps only the first row of five plus its toggle.
            if (!expanded){
                break;
            }
        }
    }

    LinearLayout createRewardView(Reward reward, View.OnClickListener onClick) {
        // (int)scale is truncated before multiplying, so a density of 2.625 gives 8 px side
        // padding and 16 px bottom padding.
        float scale = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding((int)scale*4,0,(int) scale*4,(int) scale*8);

        item.setGravity(Gravity.CENTER);

        ImageView badge = new ImageView(this);
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.reward_image_size), (int)this.getResources().getDimension(R.dimen.reward_image_size));
        badge.setLayoutParams(parmas);
        badge.setImageDrawable(reward.badgeImage);

        // Only the badge image, not the name below it, opens the achievements detail screen.
        badge.setOnClickListener(onClick);

        TextView text = new TextView(this);
        text.setText(reward.name);
        text.setLayoutParams(new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.reward_text_size), ConstraintLayout.LayoutParams.WRAP_CONTENT));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        text.setTextColor(Color.BLACK);

        text.setGravity(Gravity.CENTER);

        item.addView(badge);
        item.addView(text);
        return item;
    }

    /**
     * The int argument is not read; the item's icon and label come from expanded alone.
     */
    LinearLayout createFinalRewardView(Boolean expanded, int numberOfAchievements) {
        float scale = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding((int)scale*4,0,(int) scale*4,(int) scale*8);

        // The listener captures expanded at creation, so a tap rebuilds the table in the opposite
        // state with freshly created toggles.
        item.setOnClickListener(view -> {
            updateRewardTableView(!expanded);
        });

        item.setGravity(Gravity.CENTER);

        ImageView badge = new ImageView(this);
        LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.reward_image_size), (int)this.getResources().getDimension(R.dimen.reward_image_size));
        badge.setLayoutParams(parmas);
        if (expanded) {
            badge.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_baseline_expand_less_24));
        }
        else {
            badge.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_baseline_expand_more_24));
        }

        TextView text = new TextView(this);
        if (expanded) {
            text.setText(getResources().getString(R.string.see_less));
        }
        else {
            text.setText(getResources().getString(R.string.see_more));
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        text.setTextColor(Color.BLACK);

        text.setGravity(Gravity.CENTER);

        text.setLayoutParams(new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.reward_text_size), ConstraintLayout.LayoutParams.WRAP_CONTENT));

        item.addView(badge);
        item.addView(text);
        return item;
    }

    void updateAccountHeaderDrawer() {
        TextView accountTextView = (TextView) drawer.findViewById(R.id.account_textview);
        CircleImageView profileImageView = (CircleImageView) drawer.findViewById(R.id.profile_image);

        // Read once here; the visibility flags below are asked for separately each time.
        String accountName = Session.getInstance(this).getAccountName();
        String displayName = Session.getInstance(this).getDisplayName();
        String profileImageUrl = Session.getInstance(this).getProfileImageUrl();

        // The remote photo is used only when the session allows it and the URL is non-empty; the
        // default avatar is the placeholder and the fallback on load errors.
        if (Session.getInstance(this).isPhotoShown() && GenericUtils.stringIsNotEmpty(profileImageUrl)) {
            Picasso.get()
                    .load(profileImageUrl)
                    .placeholder(R.drawable.user_profile)
                    .error(R.drawable.user_profile)
                    .centerCrop()
                    .fit()
                    .into(profileImageView);
        } else {
            profileImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.user_profile));
        }

        if (Session.getInstance(this).isUsernameShown()) {
            accountTextView.setVisibility(View.VISIBLE);
            // The display name wins; an empty or null display name falls back to the account name,
            // and then to an empty label.
            if (displayName != null && !displayName.equals("")) {
                accountTextView.setText(displayName);
            } else {
                accountTextView.setText(accountName != null && !accountName.equals("") ? accountName : "");
            }
        } else {
            accountTextView.setVisibility(View.INVISIBLE);
        }

    }

    private void setRefreshing(final boolean value) {
        // Posts to the UI thread so callers on any thread, such as the share callbacks, can toggle
        // the spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(value);
            }
        });
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull starts a full reload; getData disposes any load still running
                        // first.
                        getData();
                    }
                }
        );
    }
}
