/*
 * Drawer base for the app's screens. onPostCreate calls setupDrawer once the subclass's onCreate
 * has run. onResume redraws the header at once from values cached in Session and
 * RuntimeStorageManager, then reloads them if stale. onDestroy disposes the reload and the dialog.
 * A menu tap goes through getDrawerTarget to a screen class, and openFromDrawer starts that screen
 * after the drawer closes and usually finishes this one. The header update methods read only the
 * shared singletons, so they can be called again at any time on the main thread.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.Achievement;
import eu.jalvirix.hiengage.beretta.model.data.Level;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.GamificationRepo;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SmoothActionBarDrawerToggle;
import eu.jalvirix.hiengage.beretta.view.activity.fieldErrorReport.DiagnosticActivity;
import eu.jalvirix.hiengage.beretta.view.activity.loyaltyProgram.LoyaltyProgramActivity;
import eu.jalvirix.hiengage.beretta.view.activity.seriesImport.ImportableSessionsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Base of every screen with the navigation drawer. Each screen's own layout holds the drawer
 * (R.id.drawer_layout with a NavigationView R.id.navigation_view and a Toolbar R.id.toolbar); the
 * drawer is set up in onPostCreate, after the screen's onCreate, so the screen can set
 * showBackIcon and trainedActivity first. The header shows the user, level, points and rewards,
 * and is reloaded through GamificationRepo when Session says it is stale.
 */
public abstract class AbstractDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Tag for this class's log lines.
     */
    private static final String TAG = "AbstractDrawerActivity";

    /**
     * The header is reloaded from the server when its last update is older than this.
     */
    private static final long HEADER_UPDATE_INTERVAL_MILLIS = 10 * 60 * 1000;

    /**
     * At most this many reward badges are shown in the header, then the continue item.
     */
    private static final int MAX_HEADER_REWARDS = 4;

    /**
     * True when the screen shows another user's data (a trainer looking at a trainee): the
     * toolbar shows a back arrow instead of the drawer toggle and the drawer is locked.
     */
    protected boolean trainedActivity = false;

    /**
     * Set by the screen before the drawer setup when the toolbar must show a back arrow.
     */
    protected boolean showBackIcon = false;

    /**
     * Null when the screen's layout has no drawer; the toggle is then never created and the drawer
     * calls below skip it.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private SmoothActionBarDrawerToggle drawerToggle;
    /**
     * Created on first use by showProgressDialog.
     */
    private ProgressDialog drawerProgressDialog;
    /**
     * The running header reload, disposed before a new one starts and in onDestroy, so its
     * callbacks do not touch a destroyed screen.
     */
    private Disposable headerDisposable;

    public boolean isTrainedActivity() {
        return trainedActivity;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // onPostCreate follows onCreate, so flags set there are already in place for setupDrawer.
        super.onPostCreate(savedInstanceState);
        setupDrawer();
    }

    /**
     * Finds the drawer of the screen's layout and binds toolbar, toggle, menu and header. The
     * menu and header are inflated here when the layout's NavigationView brings none.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar must become the action bar before getSupportActionBar can return it.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        if (navigationView != null) {
            // Inflated only when missing, so a layout that declares them itself does not get
            // duplicates.
            if (navigationView.getMenu().size() == 0)
                navigationView.inflateMenu(R.menu.activity_main_drawer);
            if (navigationView.getHeaderCount() == 0)
                navigationView.inflateHeaderView(R.layout.nav_header_main);
            navigationView.setNavigationItemSelectedListener(this);
        }
        // Without a drawer layout there is no toggle, though the header can still be updated in
        // onResume.
        if (drawerLayout == null)
            return;
        drawerToggle = new SmoothActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // With the indicator off the toolbar shows the up arrow, the lock stops swiping the drawer
        // open, and a tap goes to onBackPressed, which finds the drawer closed and calls super.
        if (showBackIcon || trainedActivity) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (toolbar != null)
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
        // Synced after the flags are applied, so the indicator matches the drawer's state.
        drawerToggle.syncState();
        updateNavImportSessionVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigationView == null)
            return;
        // Cached values are drawn first so the header is never blank; a reload follows only if the
        // last update is older than 600000 ms, e.g. 11 minutes ago.
        updateAccountHeader();
        updatePointsCounter();
        updateLevel();
        updateRewardView();
        if (System.currentTimeMillis() - Session.getInstance(this).getLastHeaderUpdateMillis() > HEADER_UPDATE_INTERVAL_MILLIS)
            reloadHeader();
    }

    @Override
    protected void onDestroy() {
        if (headerDisposable != null)
            headerDisposable.dispose();
        // Dismisses the dialog before the window goes away.
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Loads level, points and achievements, stores them in RuntimeStorageManager and redraws the
     * header. An auth error logs out; other errors keep the header as it is.
     */
    private void reloadHeader() {
        // Only one reload runs at a time; an earlier unfinished one is dropped.
        if (headerDisposable != null)
            headerDisposable.dispose();
        headerDisposable = GamificationRepo.getInstance(this).getGamificationData()
                .map(model -> {
                    // This map runs on the io thread because of subscribeOn; each part is stored
                    // only when present, so a partial response keeps the other cached values.
                    model.downloadAssets(this);
                    if (model.response != null && model.response.level != null)
                        RuntimeStorageManager.getInstance().setLevel(Level.Factory.createLevel(model.response.level));
                    if (model.response != null && model.response.points != null)
                        RuntimeStorageManager.getInstance().setPoints(model.response.points);
                    if (model.response != null && model.response.achievements != null)
                        RuntimeStorageManager.getInstance().setAchievements(Achievement.Factory.createAchievementsList(model.response.achievements));
                    return model;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A cached result does not reset the timer, so the next onResume tries the
                    // server again.
                    if (!model.isCached())
                        Session.getInstance(this).setLastHeaderUpdateMillis(System.currentTimeMillis());
                    updatePointsCounter();
                    updateLevel();
                    updateRewardView();
                    updateAccountHeader();
                }, throwable -> {
                    LogUtils.LOGD(TAG, "header not updated: " + throwable);
                    // Only an AuthException logs out; any other error is just logged.
                    if (throwable instanceof AuthException)
                        Session.getInstance(this).requestLogout(this);
                });
    }

    /**
     * Shows the import-sessions item only when the import feature is on.
     */
    public void updateNavImportSessionVisibility() {
        if (navigationView == null)
            return;
        // The item may be absent from a screen's own menu.
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_import_sessions);
        if (item != null)
            item.setVisible(Session.getInstance(this).getImportSessionsFeatureIsEnabled());
    }

    @Nullable
    private View getHeader() {
        // Index 0 is the header declared in the layout or inflated in setupDrawer.
        if (navigationView == null || navigationView.getHeaderCount() == 0)
            return null;
        return navigationView.getHeaderView(0);
    }

    /**
     * Name and photo are read from Session on every call, so settings changes show on the next
     * onResume.
     */
    protected void updateAccountHeader() {
        View header = getHeader();
        if (header == null)
            return;
        Session session = Session.getInstance(this);
        TextView usernameTextView = header.findViewById(R.id.account_textview);
        CircleImageView profileImage = header.findViewById(R.id.profile_image);
        String accountName = session.getAccountName();
        String displayName = session.getDisplayName();
        String imgUrl = session.getProfileImageUrl();
        // The placeholder and error image are the default picture, so a failed load still shows
        // it.
        if (session.isPhotoShown() && GenericUtils.stringIsNotEmpty(imgUrl)) {
            Picasso.get().load(imgUrl).placeholder(R.drawable.user_profile).error(R.drawable.user_profile)
                    .centerCrop().fit().into(profileImage);
        } else {
            profileImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.user_profile));
        }
        if (session.isUsernameShown()) {
            usernameTextView.setVisibility(View.VISIBLE);
            // The display name wins; otherwise the account name, or empty text when both are null.
            if (displayName != null && !displayName.equals(""))
                usernameTextView.setText(displayName);
            else
                usernameTextView.setText(accountName != null ? accountName : "");
        } else {
            // INVISIBLE keeps the text's space, so the header layout does not shift.
            usernameTextView.setVisibility(View.INVISIBLE);
        }
    }

    protected void updatePointsCounter() {
        View header = getHeader();
        Long points = RuntimeStorageManager.getInstance().getPoints();
        // Null points leave the previously shown number.
        if (header != null && points != null)
            ((TextView) header.findViewById(R.id.shotNumberTextView2)).setText(GenericUtils.df_thousand_dot.format(points));
    }

    protected void updateLevel() {
        View header = getHeader();
        if (header == null)
            return;
        Level level = RuntimeStorageManager.getInstance().getLevel();
        boolean shown = Session.getInstance(this).isLevelShown();
        View headerLayout = header.findViewById(R.id.constraintLayoutHeader);
        TextView levelTextView = header.findViewById(R.id.level_textview);
        View dividerView = header.findViewById(R.id.dividerView);
        // A level image replaces the white background and hides the divider; the name below is
        // shown independently of the image.
        if (shown && level != null && level.image != null) {
            headerLayout.setBackground(level.image);
            dividerView.setVisibility(View.INVISIBLE);
        } else {
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
            dividerView.setVisibility(View.VISIBLE);
        }
        if (shown && level != null && level.name != null) {
            levelTextView.setVisibility(View.VISIBLE);
            levelTextView.setText(level.name);
        } else {
            levelTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the header's reward row with the badges of the latest achievements (when the user
     * shows them) followed by the item that opens the achievements screen.
     */
    protected void updateRewardView() {
        View header = getHeader();
        if (header == null)
            return;
        TableLayout table = header.findViewById(R.id.rewardTableLayout);
        if (table == null)
            return;
        // Old rows are removed so repeated calls do not stack rewards.
        table.removeAllViews();
        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        List<Achievement> achievements = RuntimeStorageManager.getInstance().getAchievements();
        if (Session.getInstance(this).areAchievementsShown() && achievements != null) {
            // Walks from the end of the list; with 6 badged achievements it shows indices 5, 4, 3,
            // 2 and stops at 4. Achievements without a badge are skipped and do not count.
            for (int i = achievements.size() - 1; i >= 0 && row.getChildCount() < MAX_HEADER_REWARDS; i--) {
                Achievement achievement = achievements.get(i);
                if (achievement.reward != null && achievement.reward.badgeImage != null) {
                    ImageView badge = new ImageView(this);
                    int size = (int) getResources().getDimension(R.dimen.drawer_reward_image_size);
                    badge.setLayoutParams(new TableRow.LayoutParams(size, size));
                    badge.setImageDrawable(achievement.reward.badgeImage);
                    row.addView(badge);
                }
            }
        }
        // The continue item is always added, even when achievements are hidden.
        row.addView(createRewardContinueLinearLayout(v -> openFromDrawer(new Intent(this, AchievementDetailActivity.class))));
        table.addView(row);
    }

    /**
     * The item that closes a reward table: an arrow with a caption, calling the listener on tap.
     */
    protected LinearLayout createRewardContinueLinearLayout(View.OnClickListener l) {
        // Converts dp to px, e.g. 4 dp at density 2 is 8 px.
        float scale = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding((int) (scale * 4), 0, (int) (scale * 4), (int) (scale * 8));
        layout.setGravity(Gravity.CENTER);
        layout.setOnClickListener(l);

        int size = (int) getResources().getDimension(R.dimen.drawer_reward_image_size);
        ImageView image = new ImageView(this);
        image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_reward_continue));

        TextView text = new TextView(this);
        text.setText(R.string.reward_continue);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.addView(image);
        layout.addView(text);
        return layout;
    }

    /**
     * Clears the task so back from the started screen does not return to this one.
     */
    protected void addClearTaskFlag(Intent intent) {
        // The started screen becomes the root of a new task and every earlier screen of the task
        // is finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public void showProgressDialog() {
        // Posted to the UI thread so background code can call it; on the UI thread it runs at
        // once.
        runOnUiThread(() -> {
            if (drawerProgressDialog == null)
                drawerProgressDialog = GenericUtils.setupProgressDialog(this);
            // No dialog is shown over a screen that is closing.
            if (!isFinishing())
                drawerProgressDialog.show();
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(() -> {
            if (drawerProgressDialog != null && drawerProgressDialog.isShowing())
                drawerProgressDialog.dismiss();
        });
    }

    protected void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home button goes to the toggle first, which opens or closes the drawer.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen of the selected item once the drawer has closed. The current screen is
     * only closed over, except in trained mode where the item leads back to the user's own data.
     * It may be called later than the selection (after a dialog), when the drawer is closed.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Class<?> target = getDrawerTarget(item.getItemId());
        // An unknown item or this same screen only closes the drawer; returning true marks the
        // item as selected, false leaves it unmarked.
        if (target == null || (target == getClass() && !trainedActivity)) {
            closeDrawer();
            return target != null;
        }
        Intent intent = new Intent(this, target);
        // The dashboard becomes the only screen left in its task.
        if (target == DashActivity.class)
            addClearTaskFlag(intent);
        openFromDrawer(intent);
        return true;
    }

    private void openFromDrawer(Intent intent) {
        Runnable open = () -> {
            startActivity(intent);
            // A non-trained dashboard stays behind the screen it opens, so back returns to it;
            // every other screen finishes itself.
            if (!(this instanceof DashActivity) || trainedActivity)
                finish();
        };
        // The open action is handed to the toggle before the drawer starts closing; when the
        // drawer is already closed, e.g. after a dialog, it runs at once.
        if (drawerLayout != null && drawerToggle != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerToggle.runWhenIdle(open);
            closeDrawer();
        } else {
            open.run();
        }
    }

    @Nullable
    private Class<?> getDrawerTarget(int itemId) {
        // Menu ids are matched one by one; any other id gives null.
        if (itemId == R.id.nav_statistics) return DashActivity.class;
        if (itemId == R.id.nav_diary) return DiaryActivity.class;
        if (itemId == R.id.nav_team) return TeamActivity.class;
        if (itemId == R.id.nav_equipment) return EquipmentsActivity.class;
        if (itemId == R.id.nav_events) return EventsActivity.class;
        if (itemId == R.id.nav_loyalty) return LoyaltyProgramActivity.class;
        if (itemId == R.id.nav_achievements) return AchievementDetailActivity.class;
        if (itemId == R.id.nav_tav_locator) return StoreLocatorActivity.class;
        if (itemId == R.id.nav_diagnostic) return DiagnosticActivity.class;
        if (itemId == R.id.nav_import_sessions) return ImportableSessionsActivity.class;
        if (itemId == R.id.nav_settings) return SettingsActivity.class;
        if (itemId == R.id.nav_privacy) return PrivacySettingsActivity.class;
        if (itemId == R.id.nav_help) return HelpActivity.class;
        if (itemId == R.id.nav_account) return AccountActivity.class;
        return null;
    }
}
