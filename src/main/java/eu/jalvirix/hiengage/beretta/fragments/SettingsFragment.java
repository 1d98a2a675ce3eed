/*
 * Shows the app's settings screen from R.xml.preferences and ties the session-import switches to
 * the signed-in Session and the remote feature API. onAttach must run first because it stores the
 * hosting SettingsActivity, which onCreatePreferences then uses to get the Session and BerettaAPI
 * singletons. After that, onCreatePreferences caches the preference objects, syncs the import
 * switches with the session and attaches listeners. Turning an import switch off sends a disable
 * request off the main thread, and the session, switches and navigation change only when that call
 * completes. onResume re-reads the switch state, and onDestroy cancels pending requests.
 */
package eu.jalvirix.hiengage.beretta.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.activities.GestgareSettings;
import eu.jalvirix.hiengage.beretta.activities.SettingsActivity;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.GetFeaturesStatusResponseModel;
import eu.jalvirix.hiengage.beretta.utils.GestgareUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Each key must match a key in R.xml.preferences, because the lookups cast the result and the
     * later code calls it without a null check.
     */
    private static final String report_preference_key = "PREF_SEND_REPORT";
    private static final String expand_repetitions_preference_key ="PREF_EXPAND_REPETITIONS";
    private static final String expand_nt_preference_key = "PREF_EXPAND_NTS";
    private static final String frequent_repetitions_key = "PREF_FREQUENT_REPETITIONS";
    private static final String import_sessions_key = "PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED";
    private static final String import_gestgare_key = "PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED";
    private static final String show_level_key = "PREF_SHOW_LEVEL";
    private static final String show_rewards_key = "PREF_SHOW_ACHIEVEMENTS";
    private static final String show_username_key = "PREF_SHOW_USERNAME";
    private static final String show_photo_key = "PREF_SHOW_PHOTO";
    private static final String show_trajectories_key = "PREF_SHOW_TRAJECTORIES";
    /**
     * Unlike the other keys, this one names a ListPreference, so it is cast differently below.
     */
    private static final String trajectory_duration__key = "PREF_TRAJECTORIES_LIMIT";

    private SwitchPreference expandNTPreference;
    private SwitchPreference expandRepetitionsPreference;
    private SwitchPreference importSessionsPreference;
    private SwitchPreference importGestgareSessionsPreference;
    private SwitchPreference frequentRepetitions;
    private SwitchPreference reportPreference;
    private SwitchPreference showLevel;
    private SwitchPreference showRewards;
    private SwitchPreference showUsername;
    private SwitchPreference showPhoto;
    private SwitchPreference showTrajectories;
    private ListPreference trajectoryDuration;

    /**
     * Set only in onAttach, and only when the host is a SettingsActivity; the session lookup,
     * progress dialogs, snackbars and navigation refresh all go through it.
     */
    private SettingsActivity parent;
    private Session session;
    private BerettaAPI berettaAPI;
    private boolean report_enabled = false;
    /**
     * Holds every in-flight feature request, so onDestroy can cancel them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Must run after setPreferencesFromResource, since findPreference searches only the inflated
     * tree; before that every field would be null.
     */
    private void initPreferencesReference(){

        reportPreference = (SwitchPreference) findPreference(report_preference_key);
        importSessionsPreference = (SwitchPreference) findPreference(import_sessions_key);
        importGestgareSessionsPreference = (SwitchPreference) findPreference(import_gestgare_key);
        expandRepetitionsPreference = (SwitchPreference) findPreference(expand_repetitions_preference_key);
        expandNTPreference = (SwitchPreference) findPreference(expand_nt_preference_key);
        frequentRepetitions = (SwitchPreference) findPreference(frequent_repetitions_key);
        showLevel = (SwitchPreference) findPreference(show_level_key);
        showRewards = (SwitchPreference) findPreference(show_rewards_key);
        showUsername = (SwitchPreference) findPreference(show_username_key);
        showPhoto = (SwitchPreference) findPreference(show_photo_key);
        showTrajectories = (SwitchPreference) findPreference(show_trajectories_key);
        trajectoryDuration = (ListPreference) findPreference(trajectory_duration__key);
    }

    /**
     * The GestGare import switch depends on the general import feature. With the feature off in
     * the session, it is forced unchecked and greyed out; otherwise it is enabled and shows the
     * session's stored GestGare flag.
     */
    private void setPreferencesStatus(){
        if (!session.getImportSessionsFeatureIsEnabled()) {
            importGestgareSessionsPreference.setChecked(false);
            importGestgareSessionsPreference.setEnabled(false);
        } else {
            importGestgareSessionsPreference.setEnabled(true);
            importGestgareSessionsPreference.setChecked(session.getImportGestGareSessionsIsEnabled());
        }
    }
    private void setPreferencesListeners() {
        // The listener always returns false, so a tap never flips the switch by itself; its state
        // changes only through the setChecked calls below. Switching off needs a server round
        // trip, while switching on is local only.
        importSessionsPreference.setOnPreferenceChangeListener((preference, newValue)->{
            if (!((Boolean) newValue)) {
                // Shown before the request starts; both onComplete and onError hide it again.
                parent.showProgressDialog();

                String card = session.getGestgareCard();
                String name = session.getGestgareName();
                String surname = session.getGestgareSurname();
                String category = session.getGestgareCategory();

                // The request carries one feature, built for disabling from the GestGare card,
                // name, surname and category stored in the session.
                List<GetFeaturesStatusResponseModel.Feature> featureList = new ArrayList<>();
                featureList.add(
                        GestgareUtils.createGestGareFeatureForDisabling(name, surname, card, category)
                );

                // The call runs on a new thread and its callbacks come back on the main thread so
                // they can touch views. The subscription goes into disposables so onDestroy can
                // cancel it.
                disposables.add(berettaAPI.setFeaturesStatus(featureList)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                // Only after the server accepts the change are the session flag
                                // cleared, both switches unchecked and the GestGare switch
                                // disabled. The drawer is then refreshed to match.
                                session.setImportGestGareSessionsIsEnabled(false);
                                importGestgareSessionsPreference.setChecked(false);
                                importSessionsPreference.setChecked(false);
                                importGestgareSessionsPreference.setEnabled(false);
                                parent.updateNavImportSessionVisibility();
                                parent.hideProgressDialog();
                            }
                            @Override
                            public void onError(Throwable e) {
                                parent.hideProgressDialog();
                               // An AuthException ends the session, a NetworkException shows the
                               // connection message, and any other error shows the server message.
                               // In every case the switches keep their previous state.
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
                // Turning the feature on makes no server call and leaves the session's import
                // flags as they are; it only unlocks the GestGare switch.
                importGestgareSessionsPreference.setEnabled(true);
                importSessionsPreference.setChecked(true);
            }
            return false;
        });

        // Also returns false. Switching off sends the same disable request as above but unchecks
        // only this switch. Switching on opens GestgareSettings instead of checking the switch, so
        // it stays off until setPreferencesStatus reads the session again in onResume.
        importGestgareSessionsPreference.setOnPreferenceChangeListener((preference, newValue)->{
            if (!((Boolean) newValue)) {
                parent.showProgressDialog();

                String card = session.getGestgareCard();
                String name = session.getGestgareName();
                String surname = session.getGestgareSurname();
                String category = session.getGestgareCategory();

                List<GetFeaturesStatusResponseModel.Feature> featureList = new ArrayList<>();
                featureList.add(
                        GestgareUtils.createGestGareFeatureForDisabling(name, surname, card, category)
                );

                disposables.add(berettaAPI.setFeaturesStatus(featureList)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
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
                Intent intent = new Intent(requireActivity(), GestgareSettings.class);
                requireActivity().startActivity(intent);
            }
            return false;
        });

        // Shared by the four profile display switches. Any change resets the session's last header
        // update time to 0, and returning true lets the preference save the new value.
        Preference.OnPreferenceChangeListener headerExpireChangeListener = (preference, newValue) -> {
            session.setLastHeaderUpdateMillis(0L);
            return true;
        };

        showLevel.setOnPreferenceChangeListener(headerExpireChangeListener);
        showRewards.setOnPreferenceChangeListener(headerExpireChangeListener);
        showUsername.setOnPreferenceChangeListener(headerExpireChangeListener);
        showPhoto.setOnPreferenceChangeListener(headerExpireChangeListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent divider with zero height removes the lines between preference rows.
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        // Relies on parent already being set; onAttach runs before onCreate, which is what calls
        // onCreatePreferences.
        session = Session.getInstance(parent);
        berettaAPI = BerettaAPI.getInstance(parent);
        initPreferencesReference();
        // The initial GestGare state comes from the session, not only from the saved preference
        // value.
        setPreferencesStatus();
        report_enabled = reportPreference.isChecked();

        // The report switch is usable only when the account name contains "@". For example, "a@b"
        // enables it and "abc" disables it.
        if(session.getAccountName().contains("@")){
            reportPreference.setEnabled(true);
        } else{
            reportPreference.setEnabled(false);
        }
        setPreferencesListeners();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        //Capturing the reference to the parent activity
        if(context instanceof SettingsActivity){
            parent = (SettingsActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
       // Re-syncs the GestGare switch each time the screen returns to the foreground, such as
       // after GestgareSettings closes.
       setPreferencesStatus();
    }

    @Override
    public void onDestroy() {
        // clear disposes every pending request, so no callback reaches the views or parent after
        // destruction, and the container stays reusable.
        disposables.clear();
        super.onDestroy();
    }
}
