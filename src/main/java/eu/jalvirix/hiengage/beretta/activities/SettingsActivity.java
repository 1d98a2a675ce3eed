/*
 * Hosts the settings screen: it places SettingsFragment in its container and records a snapshot of
 * the session's setting values when created. When the user leaves by back or by drawer navigation,
 * a fresh snapshot is compared with the stored one. If nothing changed, the activity leaves at
 * once. Otherwise a save-to-exit dialog either sends the new values to the server through
 * BerettaAPI and leaves once the request completes, or writes the snapshot back into Session and
 * leaves. A failed send restores the snapshot, shows an error or requests logout, and keeps the
 * screen open.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.fragments.SettingsFragment;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;
    /**
     * Baseline snapshot from onCreate. Leaving compares a fresh map against it to decide whether
     * to prompt, and restoreOriginalSettings copies it back into Session.
     */
    private Map<String, Object> originalSettings;

    private BerettaAPI berettaAPI;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        progressDialog = GenericUtils.setupProgressDialog(this);
        berettaAPI = BerettaAPI.getInstance(this);

        findViewsByIds();
        // Taken here, before the fragment is attached, so the map holds the values as they stood
        // when the screen was opened.
        originalSettings = prepareSettingsMap();

        toolbarTitle.setText(getString(R.string.settings));
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container,
                new SettingsFragment()).commit();
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
    }

    /**
     * The public signature with a single View parameter is the form Android needs for a click
     * handler named in a layout's onClick attribute.
     */
    public void LunchSetupAssistant(View view) {
        Intent intent = new Intent(this, SetupWizardActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    public void showSnackBar(String msg) {
        MessageUtils.showSnackBar(this, coordinatorLayout, msg, Snackbar.LENGTH_SHORT);
    }

    /**
     * Posting to the UI thread lets this be called from any thread, because the progress dialog
     * may only be shown or dismissed on the main thread.
     */
    private void setRefreshing(final boolean refreshing) {
        runOnUiThread(() -> {
            if (refreshing) progressDialog.show();
            else progressDialog.dismiss();
        });
    }

    /**
     * Create a Map<String,Object> containing the current values of all settings
     */
    private Map<String,Object> prepareSettingsMap() {
        // HashMap equality compares keys and values with equals, so two snapshots match only when
        // all twelve entries match. For example, switching showLevel from true to false makes the
        // maps unequal and triggers the save prompt. These same keys and values are what
        // sendSettingsStatus receives.
        Map<String, Object> settings = new HashMap<>();

        Session session = Session.getInstance(getApplicationContext());
        settings.put("sendSessionInfoEmail" , session.isSendReportEnabled());
        settings.put("serieImport", session.getImportSessionsFeatureIsEnabled());
        settings.put("gestGareImport", session.getImportGestGareSessionsIsEnabled());
        settings.put("autoExpandRepetitions" , session.isExpandRepetitionsEnabled());
        settings.put("autoExpandNoTarget" , session.isExpandNTsEnabled());
        settings.put("frequentRepetitions" , session.isFrequentRepetitionsEnabled());
        settings.put("showLevel" , session.isLevelShown());
        settings.put("showAchievements" , session.areAchievementsShown());
        settings.put("showUsername" , session.isUsernameShown());
        settings.put("showProfileImage" , session.isPhotoShown());
        settings.put("showTrajectoryPerformanceChart" , session.areTrajectoriesShown());
        // Stored as a Float object, because restoreOriginalSettings casts this entry back to
        // Float.
        settings.put("trajectoryTimeLimit", Float.valueOf(session.getTrajectoryLimit()));

        return settings;
    }

    private void restoreOriginalSettings() {
        Session session = Session.getInstance(getApplicationContext());
        // Each entry is cast back to the type it was stored with. A null value skips its setter,
        // so that session value stays as it currently is.
        Boolean send_report_enabled = (Boolean) originalSettings.get("sendSessionInfoEmail");
        if (send_report_enabled != null) session.setSendReport(send_report_enabled);
        Boolean import_sessions_enabled = (Boolean) originalSettings.get("serieImport");
        if (import_sessions_enabled != null) session.setImportSessionsFeatureIsEnabled(import_sessions_enabled);
        Boolean import_gestgare_enabled = (Boolean) originalSettings.get("gestGareImport");
        if (import_gestgare_enabled != null) session.setImportGestGareSessionsIsEnabled(import_gestgare_enabled);

        Boolean expand_repetitions_enabled = (Boolean) originalSettings.get("autoExpandRepetitions");
        if (expand_repetitions_enabled != null) session.setExpandRepetitionsEnabled(expand_repetitions_enabled);
        Boolean expand_nt_enabled = (Boolean) originalSettings.get("autoExpandNoTarget");
        if (expand_nt_enabled != null) session.setExpandNTsEnabled(expand_nt_enabled);
        Boolean frequent_repetitions_enabled = (Boolean) originalSettings.get("frequentRepetitions");
        if (frequent_repetitions_enabled != null) session.setFrequentRepetitionsEnabled(frequent_repetitions_enabled);

        Boolean send_level = (Boolean) originalSettings.get("showLevel");
        if (send_level != null) session.setLevelShown(send_level);
        Boolean send_achievements = (Boolean) originalSettings.get("showAchievements");
        if (send_achievements != null) session.setAchievementsShown(send_achievements);
        Boolean send_username = (Boolean) originalSettings.get("showUsername");
        if (send_username != null) session.setUsernameShown(send_username);
        Boolean send_photo = (Boolean) originalSettings.get("showProfileImage");
        if (send_photo != null) session.setPhotoShown(send_photo);
        Boolean send_trajectory = (Boolean) originalSettings.get("showTrajectoryPerformanceChart");
        if (send_trajectory != null) session.setTrajectoriesShown(send_trajectory);

        Float trajectory_time_limit = (Float) originalSettings.get("trajectoryTimeLimit");
        // The limit goes back as text through String.valueOf, so 5.0f is written as "5.0".
        if(trajectory_time_limit != null) session.setTrajectoryLimit(String.valueOf(trajectory_time_limit));

        session.setLastHeaderUpdateMillis(0);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Map<String,Object> settings = prepareSettingsMap();
        // A change counts even if the user later set a value back, as long as the values now
        // differ from the baseline.
        boolean dirty = !settings.equals(originalSettings);

        // Choosing the settings item itself skips the prompt even when there are unsaved changes,
        // because the destination is this same screen.
        if(item.getItemId() == R.id.nav_settings || !dirty)
            return super.onNavigationItemSelected(item);

        // The first listener saves and then navigates. The second discards the changes and then
        // navigates. Either way, navigation happens only inside these callbacks.
        MessageUtils.createSaveToExitDialog(this,
                (dialog1,which) -> {
                    setRefreshing(true);
                    // Sends the snapshot taken when the item was selected. The request runs on a
                    // new thread, and its result is delivered on the main thread so the callbacks
                    // can touch the UI and navigate.
                    berettaAPI.sendSettingsStatus(settings)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    setRefreshing(false);
                                    // The qualified super is needed inside the anonymous observer.
                                    // It runs the drawer's default handling only after the server
                                    // has accepted the settings.
                                    SettingsActivity.super.onNavigationItemSelected(item);
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    setRefreshing(false);
                                    // Reverting means the session does not keep values the server
                                    // never received. The user stays on the settings screen.
                                    restoreOriginalSettings();
                                    Session.getInstance(getApplicationContext()).setLastHeaderUpdateMillis(0);
                                    // An AuthException requests logout. A NetworkException shows
                                    // the connectivity message, and any other error shows the
                                    // server message.
                                    if(throwable instanceof AuthException) {
                                        Session.getInstance(getBaseContext()).requestLogout(SettingsActivity.this);
                                    }else if(throwable instanceof NetworkException){
                                        showSnackBar(getString(R.string.error_internet));
                                    }else{
                                        showSnackBar(getString(R.string.error_server));
                                    }
                                }
                            });
                },
                (dialog12,which) -> {
                    restoreOriginalSettings();
                    Session.getInstance(getApplicationContext()).setLastHeaderUpdateMillis(0);
                    super.onNavigationItemSelected(item);
                }).show();

        // The item is not handled yet. Returning false tells the navigation view not to mark it as
        // selected, while the dialog decides what happens next.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Same save-or-discard flow as drawer navigation, but it ends by performing the default
        // back action.
        Map<String,Object> settings = prepareSettingsMap();
        boolean dirty = !settings.equals(originalSettings);

        if(!dirty){
            super.onBackPressed();
            return;
        }

        MessageUtils.createSaveToExitDialog(this,
                (dialog1,which) -> {
                    setRefreshing(true);
                    berettaAPI.sendSettingsStatus(settings)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableCompletableObserver() {
                                @Override
                                public void onComplete() {
                                    setRefreshing(false);
                                    // The activity closes only after the server accepts the
                                    // settings. On an error it stays open so the user can try
                                    // again.
                                    SettingsActivity.super.onBackPressed();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    setRefreshing(false);
                                    restoreOriginalSettings();
                                    if(throwable instanceof AuthException) {
                                        Session.getInstance(getBaseContext()).requestLogout(SettingsActivity.this);
                                    }else if(throwable instanceof NetworkException){
                                        showSnackBar(getString(R.string.error_internet));
                                    }else{
                                        showSnackBar(getString(R.string.error_server));
                                    }
                                }
                            });
                },
                (dialog12,which) -> {
                    // Discarding puts the snapshot back into Session before leaving, so edits made
                    // on this screen are not kept.
                    restoreOriginalSettings();
                    super.onBackPressed();
                }).show();
    }
}
