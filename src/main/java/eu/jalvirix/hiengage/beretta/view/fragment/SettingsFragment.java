/*
 * Fills a preference screen from XML and ties the import switches to the server and the session.
 * The gestgare import switch is enabled only while the session's import feature flag is on, and
 * onResume reapplies this rule. Switching either import option off sends a disable request, built
 * from the stored gestgare identity, through UserSettingsRepo on a new thread. Results are handled
 * on the main thread, where success updates the session and the switches, and failure maps to
 * logout or an error snackbar. The import listeners return false, so those switches move only
 * through the code's own setChecked calls. Every pending request is cleared on destroy.
 */
package eu.jalvirix.hiengage.beretta.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserSettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetFeaturesStatusResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GestgareUtils;
import eu.jalvirix.hiengage.beretta.view.activity.GestgareSettings;
import eu.jalvirix.hiengage.beretta.view.activity.SettingsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The key constants must match the keys in R.xml.preferences; findPreference returns null for a
 * key that is absent and the later calls on that field would throw.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    private static final String report_preference_key = "PREF_SEND_REPORT";
    private static final String import_sessions_key = "PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED";
    private static final String import_gestgare_key = "PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED";
    private static final String expand_repetitions_preference_key = "PREF_EXPAND_REPETITIONS";
    private static final String expand_nt_preference_key = "PREF_EXPAND_NTS";
    private static final String frequent_repetitions_key = "PREF_FREQUENT_REPETITIONS";
    private static final String show_level_key = "PREF_SHOW_LEVEL";
    private static final String show_rewards_key = "PREF_SHOW_ACHIEVEMENTS";
    private static final String show_username_key = "PREF_SHOW_USERNAME";
    private static final String show_photo_key = "PREF_SHOW_PHOTO";
    private static final String show_trajectories_key = "PREF_SHOW_TRAJECTORIES";
    private static final String trajectory_duration__key = "PREF_TRAJECTORIES_LIMIT";

    private boolean report_enabled = false;

    private SwitchPreference reportPreference;
    private SwitchPreference importSessionsPreference;
    private SwitchPreference importGestgareSessionsPreference;
    private SwitchPreference expandRepetitionsPreference;
    private SwitchPreference expandNTPreference;
    private SwitchPreference frequentRepetitions;

    private SwitchPreference showLevel;
    private SwitchPreference showRewards;
    private SwitchPreference showUsername;
    private SwitchPreference showPhoto;

    private SwitchPreference showTrajectories;
    private ListPreference trajectoryDuration;

    /**
     * Assigned in onAttach, which runs before onCreatePreferences, so the session and repo lookups
     * there get the activity context.
     */
    private SettingsActivity parent;
    private Session session;
    private UserSettingsRepo userSettingsRepo;
    /**
     * Collects the disable requests so onDestroy can cancel any still in flight.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The steps must run in this order: the XML must be inflated before the preferences are
        // looked up, and they must be looked up before their status, enabled state or listeners
        // are set.
        setPreferencesFromResource(R.xml.preferences, rootKey);
        session = Session.getInstance(parent);
        userSettingsRepo = UserSettingsRepo.getInstance(parent);
        initPreferencesReference();
        setPreferencesStatus();
        report_enabled = reportPreference.isChecked();
        if(!session.getAccountName().contains("@")) {  // reporting only for account names that are e-mail addresses
            reportPreference.setEnabled(false);
        } else {
            reportPreference.setEnabled(true);
        }
        setPreferencesListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsActivity) {
            this.parent = (SettingsActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the session flags whenever the screen returns to the foreground, for example
        // after the GestgareSettings activity opened by the gestgare switch closes.
        setPreferencesStatus();
    }

    @Override
    public void onDestroy() {
        // clear() disposes pending requests, so their callbacks cannot call into the activity
        // after destroy.
        compositeDisposable.clear();
        super.onDestroy();
    }

    private void initPreferencesReference(){
        reportPreference = findPreference(report_preference_key);
        importSessionsPreference = findPreference(import_sessions_key);
        importGestgareSessionsPreference = findPreference(import_gestgare_key);
        expandRepetitionsPreference = findPreference(expand_repetitions_preference_key);
        expandNTPreference = findPreference(expand_nt_preference_key);
        frequentRepetitions = findPreference(frequent_repetitions_key);
        showLevel = findPreference(show_level_key);
        showRewards = findPreference(show_rewards_key);
        showUsername = findPreference(show_username_key);
        showPhoto = findPreference(show_photo_key);
        showTrajectories = findPreference(show_trajectories_key);
        trajectoryDuration = findPreference(trajectory_duration__key);
    }

    private void setPreferencesStatus(){
        // With the import feature off, the gestgare switch is forced unchecked and greyed out.
        // With it on, the switch is enabled and mirrors the stored gestgare flag, so if that flag
        // is false it shows enabled but off.
        if(session.getImportSessionsFeatureIsEnabled() == false) {
            importGestgareSessionsPreference.setChecked(false);
            importGestgareSessionsPreference.setEnabled(false);
        }
        else{
            importGestgareSessionsPreference.setEnabled(true);
            importGestgareSessionsPreference.setChecked(session.getImportGestGareSessionsIsEnabled());
        }
    }

    private void setPreferencesListeners() {
        importSessionsPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Turning the feature off needs a server round trip, while turning it on is local
            // only.
            if ((boolean) newValue == false) {
                parent.showProgressDialog();
                String gestCard = session.getGestgareCard();
                String gestName = session.getGestgareName();
                String gestSurname = session.getGestgareSurname();
                String gestCategory = session.getGestgareCategory();

                List<GetFeaturesStatusResponseModel.Feature> features = new ArrayList<>();
                // The request carries a single feature entry, built from the stored gestgare card,
                // name, surname and category.
                features.add(GestgareUtils.createGestGareFeatureForDisabling(gestName, gestSurname, gestCard, gestCategory));

                compositeDisposable.add(userSettingsRepo.setFeaturesStatus(features)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                // Only after the server accepts the request are the session flag
                                // and both switches cleared, and the gestgare switch disabled so
                                // it cannot be turned on while the parent feature is off.
                                session.setImportGestGareSessionsIsEnabled(false);
                                importGestgareSessionsPreference.setChecked(false);
                                importSessionsPreference.setChecked(false);
                                importGestgareSessionsPreference.setEnabled(false);

                                parent.updateNavImportSessionVisibility();
                                parent.hideProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The dialog is hidden before any error is handled. An auth
                                // failure logs the user out, a network failure and any other error
                                // show different messages, and the switches keep their old state.
                                parent.hideProgressDialog();

                                if (e instanceof AuthException) {
                                    session.requestLogout(parent);
                                } else if (e instanceof NetworkException) {
                                    parent.showSnackBar(getString(R.string.error_internet));
                                } else {
                                    parent.showSnackBar(getString(R.string.error_server));
                                }
                            }
                        }));
            } else {
                // Turning the feature on only unlocks the gestgare switch; it does not turn
                // gestgare import on.
                importGestgareSessionsPreference.setEnabled(true);
                importSessionsPreference.setChecked(true);
            }

            // Returning false stops the framework from storing newValue itself, so the switch only
            // shows what the branches above set.
            return false;
        });

        importGestgareSessionsPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue == false) {
                parent.showProgressDialog();
                String gestCard = session.getGestgareCard();
                String gestName = session.getGestgareName();
                String gestSurname = session.getGestgareSurname();
                String gestCategory = session.getGestgareCategory();

                List<GetFeaturesStatusResponseModel.Feature> features = new ArrayList<>();
                features.add(GestgareUtils.createGestGareFeatureForDisabling(gestName, gestSurname, gestCard, gestCategory));

                compositeDisposable.add(userSettingsRepo.setFeaturesStatus(features)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                // Unlike the parent switch, success here leaves the import feature
                                // switch and the gestgare switch's enabled state as they are.
                                session.setImportGestGareSessionsIsEnabled(false);
                                importGestgareSessionsPreference.setChecked(false);
                                parent.updateNavImportSessionVisibility();

                                parent.hideProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                parent.hideProgressDialog();

                                if (e instanceof AuthException) {
                                    session.requestLogout(parent);
                                } else if (e instanceof NetworkException) {
                                    parent.showSnackBar(getString(R.string.error_internet));
                                } else {
                                    parent.showSnackBar(getString(R.string.error_server));
                                }
                            }
                        }));
            } else {
                // Turning gestgare import on is delegated to GestgareSettings; the switch stays
                // off here until onResume reloads it from the session.
                Intent intent = new Intent(requireActivity(), GestgareSettings.class);
                requireActivity().startActivity(intent);
            }

            return false;
        });

        // The stored header-update time is reset to 0 whenever any of the four header-visibility
        // switches changes, and returning true lets the framework save the new value.
        Preference.OnPreferenceChangeListener showAchievementsListener = (preference, newValue) -> {
            session.setLastHeaderUpdateMillis(0L);
            return true;
        };

        showLevel.setOnPreferenceChangeListener(showAchievementsListener);
        showRewards.setOnPreferenceChangeListener(showAchievementsListener);
        showUsername.setOnPreferenceChangeListener(showAchievementsListener);
        showPhoto.setOnPreferenceChangeListener(showAchievementsListener);
    }
}
