package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserSettingsRepo;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.dialog.SaveToExitDialog;
import eu.jalvirix.hiengage.beretta.view.fragment.SettingsFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings activity to change the behavior of the app<br/>
 * !!! Before adding something to this class remember to add the code to save the item in the method {@link #prepareSettingsMap()}
 * then add the restore in the method {@link #restoreOriginalSettings()}
 */
public class SettingsActivity extends AbstractDrawerActivity {

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;

    private ProgressDialog progressDialog;
    private UserSettingsRepo userSettingsRepo;
    private Map<String, Object> originalSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        progressDialog = GenericUtils.setupProgressDialog(this);
        userSettingsRepo = UserSettingsRepo.getInstance(this);

        findViewsByIds();

        // save the original settings
        originalSettings = prepareSettingsMap();

        toolbarTitle.setText(getString(R.string.settings));
        this.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
    }

    /**
     * Find views by ids
     */
    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
    }

    public void LunchSetupAssistant(View view) {
        Intent zoom = new Intent(SettingsActivity.this, SetupWizardActivity.class);
        startActivity(zoom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The settings parent is hidden every time the activity resumes, including the first time
        // it is shown.
        settingsParent.setVisibility(View.INVISIBLE);
    }

    /**
     * Show a snackbar
     *
     * @param message Text to show on a snackbar
     */
    public void showSnackBar(String message) {
        SnackBarHelper.show(this, coordinatorLayout, message);
    }

    /**
     * Show or hide the progress dialog
     *
     * @param refreshing true to show the dialog
     */
    private void setRefreshing(boolean refreshing) {
        runOnUiThread(() -> {
            if (refreshing) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Create a map with all the parameters to send to the server
     *
     * @return the map
     */
    private Map<String, Object> prepareSettingsMap() {
        // Every setting shown on this screen must be read here, or changes to it will not be
        // detected on exit and will not be sent to the server.
        Map<String, Object> map = new HashMap<>();
        Session session = Session.getInstance(getApplicationContext());

        // Checkboxes!
        map.put("sendSessionInfoEmail", session.isSendReportEnabled());
        map.put("serieImport", session.getImportSessionsFeatureIsEnabled());
        map.put("gestGareImport", session.getImportGestGareSessionsIsEnabled());
        map.put("autoExpandRepetitions", session.isExpandRepetitionsEnabled());
        map.put("autoExpandNoTarget", session.isExpandNTsEnabled());
        map.put("frequentRepetitions", session.isFrequentRepetitionsEnabled());
        map.put("showLevel", session.isLevelShown());
        map.put("showAchievements", session.areAchievementsShown());
        map.put("showUsername", session.isUsernameShown());
        map.put("showProfileImage", session.isPhotoShown());
        map.put("showTrajectoryPerformanceChart", session.areTrajectoriesShown());
        // The stored type of this value decides how equals() compares it and how the restore below
        // casts it: Session keeps it as a String.
        map.put("trajectoryTimeLimit", session.getTrajectoryLimit());
        return map;
    }

    /**
     * Restore settings to the original if they were modified
     */
    private void restoreOriginalSettings(){
        Session session = Session.getInstance(getApplicationContext());
        // Only keys put into the map in prepareSettingsMap() can be restored.
        Boolean b;

        // Checkboxes!
        b = (Boolean) originalSettings.get("sendSessionInfoEmail");
        if (b != null)
            session.setSendReport(b);

        b = (Boolean) originalSettings.get("serieImport");
        if (b != null)
            session.setImportSessionsFeatureIsEnabled(b);

        b = (Boolean) originalSettings.get("gestGareImport");
        if (b != null)
            session.setImportGestGareSessionsIsEnabled(b);

        b = (Boolean) originalSettings.get("autoExpandRepetitions");
        if (b != null)
            session.setExpandRepetitionsEnabled(b);

        b = (Boolean) originalSettings.get("autoExpandNoTarget");
        if (b != null)
            session.setExpandNTsEnabled(b);

        b = (Boolean) originalSettings.get("frequentRepetitions");
        if (b != null)
            session.setFrequentRepetitionsEnabled(b);

        b = (Boolean) originalSettings.get("showLevel");
        if (b != null)
            session.setLevelShown(b);

        b = (Boolean) originalSettings.get("showAchievements");
        if (b != null)
            session.setAchievementsShown(b);

        b = (Boolean) originalSettings.get("showUsername");
        if (b != null)
            session.setUsernameShown(b);

        b = (Boolean) originalSettings.get("showProfileImage");
        if (b != null)
            session.setPhotoShown(b);

        b = (Boolean) originalSettings.get("showTrajectoryPerformanceChart");
        if (b != null)
            session.setTrajectoriesShown(b);

        String f =  (String) originalSettings.get("trajectoryTimeLimit");
        if(f != null)
            session.setTrajectoryLimit(f);

        // Resetting this timestamp to 0 after a revert means the last header update counts as
        // never having happened.
        session.setLastHeaderUpdateMillis(0);
    }

    /**
     * Send the status of the settings made, if it wasn't successful revert to the original settings
     *
     * @param map each entry holds the name of the setting that is set as key and the value of the setting as value
     * @param onSuccess action to run once the settings have been sent
     */
    private void sendSettingStatus(Map<String, Object> map, Runnable onSuccess) {
        // The dialog is shown before subscribing, and both callbacks hide it before doing anything
        // else, so it never outlives the request.
        setRefreshing(true);
        userSettingsRepo.sendSettingsStatus(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        setRefreshing(false);
                        // The navigation or back action runs only after the server accepts the
                        // settings; on error the screen stays open.
                        onSuccess.run();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setRefreshing(false);
                        // restore original settings
                        restoreOriginalSettings();

                        if (e instanceof AuthException) {
                            Session.getInstance(getBaseContext()).requestLogout(SettingsActivity.this);
                        } else if (e instanceof NetworkException) {
                            showSnackBar(getString(R.string.error_internet));
                        } else {
                            showSnackBar(getString(R.string.error_server));
                        }
                    }
                });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // create a new map
        Map<String, Object> map = prepareSettingsMap();
        // check whether the settings changed
        boolean remainedSame = map.equals(originalSettings);
        // if the user selected a different page
        if (item.getItemId() != R.id.nav_settings && !remainedSame) {
            SaveToExitDialog dialog = new SaveToExitDialog(this,
                    (dialogInterface, i) -> {
                        // call the method to send up the settings
                        sendSettingStatus(map, () -> super.onNavigationItemSelected(item));
            } , (dialogInterface, i) -> {
                // restore original settings
                restoreOriginalSettings();
                super.onNavigationItemSelected(item);
                    });
            dialog.show();

            // Returning false leaves the selected item unchanged for now; navigation happens later
            // from one of the dialog buttons.
            return false;
        }

        // The map and originalSettings hold the same keys, so equality comes down to matching
        // values.
        return super.onNavigationItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // create a new map
        final Map<String, Object> map = prepareSettingsMap();

        // Back is held until the user picks save or discard; with no changes it goes straight
        // through.
        if(!map.equals(originalSettings)){

            SaveToExitDialog dialog = new SaveToExitDialog(this,
                    (dialogInterface, i) -> {
                        // call the method to send up the settings
                        sendSettingStatus(map, () -> SettingsActivity.super.onBackPressed());
                    } , (dialogInterface, i) -> {
                        // restore original settings
                        restoreOriginalSettings();
                        SettingsActivity.super.onBackPressed();
            });
            dialog.show();

        } else {
            // perform the actions that onBackPressed would normally perform
            super.onBackPressed();
        }
    }
}
