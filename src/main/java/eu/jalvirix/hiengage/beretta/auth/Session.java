/*
 * Holds the signed-in user's session state: tokens, account name, profile fields and display
 * settings, kept in two SharedPreferences stores and reached through one lazily created shared
 * instance. Auth and profile values go to a private file named by PREFS_NAME, while user-facing
 * settings live in the app's default preferences, so clearing one store leaves the other alone.
 * Logout runs two notification deregistrations in parallel, then removes the Android account and
 * wipes stored data, database caches and runtime singletons before telling the caller through
 * LogoutCallback. destroySession resets the shared instance, so the next getInstance builds a
 * fresh object over the same files.
 */
package eu.jalvirix.hiengage.beretta.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.twilio.conversations.ConversationsClient;
import com.twilio.util.ErrorInfo;
import com.twilio.conversations.StatusListener;

import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;
import eu.jalvirix.hiengage.beretta.model.remote.repo.NotificationsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.DeregisterNotificationResponseModel;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.PreferenceWrapper;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.view.activity.SplashActivity;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

public class Session {
    private static final String TAG = "Session";

    /**
     * Name of the private store that holds auth and profile keys; destroySession clears this whole
     * file, but keys read through defaultPreferences are not touched by that clear.
     */
    private static final String PREFS_NAME = "PREFS_NAME_AUTH";
    private static final String PREF_ACCOUNT_NAME = "PREF_ACCOUNT_NAME";
    private static final String LAST_HEADER_UPDATE_MILLIS = "LAST_HEADER_UPDATE_MILLIS";
    private static final String PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME";
    private static final String PREF_SHOT_COUNT = "PREF_SHOT_COUNT";
    private static final String PREF_AUTH_TOKEN = "PREF_AUTH_TOKEN";
    public static final String PREF_TRAJECTORIES_LIMIT = "PREF_TRAJECTORIES_LIMIT";
    private final static String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
    private final static String PREF_SEND_REPORT = "PREF_SEND_REPORT";
    private static final String PREF_IMAGE_URL = "PREF_IMAGE_URL";
    private final static String PREF_TRAINER_PERMISSION = "PREF_TRAINER_PERMISSION";
    private static final String PREF_TAV = "PREF_TAV";
    private static final String PREF_SPECIALTY = "PREF_SPECIALTY";
    private static final String PREF_COMPETITION = "PREF_COMPETITION";
    public static final String PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED = "PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED";
    public static final String PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED = "PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED";
    private static final String PREF_GESTGARE_CARD = "PREF_GESTGARE_CARD";
    private static final String PREF_GESTGARE_NAME = "PREF_GESTGARE_NAME";
    private static final String PREF_GESTGARE_SURNAME = "PREF_GESTGARE_SURNAME";
    private static final String PREF_GESTGARE_CATEGORY = "PREF_GESTGARE_CATEGORY";
    private static final String PREF_SHOW_SETUP_WIZARD = "PREF_SHOW_SETUP_WIZARD";

    public static final String PREF_EXPAND_REPETITIONS = "PREF_EXPAND_REPETITIONS";
    public static final String PREF_EXPAND_NTS = "PREF_EXPAND_NTS";
    public static final String PREF_FREQUENT_REPETITIONS = "PREF_FREQUENT_REPETITIONS";
    public static final String PREF_SHOW_LEVEL = "PREF_SHOW_LEVEL";
    public static final String PREF_SHOW_ACHIEVEMENTS = "PREF_SHOW_ACHIEVEMENTS";
    public static final String PREF_SHOW_USERNAME = "PREF_SHOW_USERNAME";
    public static final String PREF_SHOW_PHOTO = "PREF_SHOW_PHOTO";
    public static final String PREF_SHOW_TRAJECTORIES = "PREF_SHOW_TRAJECTORIES";

    /**
     * Created on the first getInstance call and set back to null by destroySession, so the next
     * getInstance creates a new instance over the same preference files.
     */
    private static Session sSession;
    private SharedPreferences preferences;
    private SharedPreferences defaultPreferences;

    /**
     * The context is only used when the instance is first built; later calls ignore the argument
     * and return the existing object.
     */
    public static Session getInstance(Context context) {
        if (sSession == null)
            sSession = new Session(context);
        return sSession;
    }

    private Session(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Second store, shared with the app's default preferences; settings written here outlive
        // destroySession.
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns 0 when no time has been stored yet, including right after destroySession.
     */
    public long getLastHeaderUpdateMillis() {
        return preferences.getLong(LAST_HEADER_UPDATE_MILLIS, 0);
    }

    public String getPrefTav() {
        return preferences.getString(PREF_TAV, null);
    }

    public String getPrefSpecialty() {
        return preferences.getString(PREF_SPECIALTY, null);
    }

    public String getPrefCompetition() {
        return preferences.getString(PREF_COMPETITION, null);
    }

    public String getShotCount() {
        return preferences.getString(PREF_SHOT_COUNT, null);
    }

    public String getAccountName() {
        return preferences.getString(PREF_ACCOUNT_NAME, null);
    }

    public String getProfileImageUrl() {
        return preferences.getString(PREF_IMAGE_URL, null);
    }

    public String getDisplayName() {
        return preferences.getString(PREF_DISPLAY_NAME, null);
    }

    public String getAuthToken() {
        return preferences.getString(PREF_AUTH_TOKEN, null);
    }

    /**
     * Boxes the primitive read; a missing key yields false.
     */
    public Boolean getImportSessionsFeatureIsEnabled() {
        return defaultPreferences.getBoolean(PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED, false);
    }
    
    public Boolean getImportGestGareSessionsIsEnabled() {
        return defaultPreferences.getBoolean(PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED, false);
    }

    /**
     * The GestGare getters default to an empty string rather than null, so callers get a non-null
     * value even when nothing was stored.
     */
    public String getGestgareCard() {
        return defaultPreferences.getString(PREF_GESTGARE_CARD, "");
    }

    public String getGestgareName() {
        return defaultPreferences.getString(PREF_GESTGARE_NAME, "");
    }

    public String getGestgareSurname() {
        return defaultPreferences.getString(PREF_GESTGARE_SURNAME, "");
    }

    public String getGestgareCategory() {
        return defaultPreferences.getString(PREF_GESTGARE_CATEGORY, "");
    }

    public boolean isTrainer() {
        return preferences.getBoolean(PREF_TRAINER_PERMISSION, false);
    }

    public boolean isSendReportEnabled() {
        return defaultPreferences.getBoolean(PREF_SEND_REPORT, false);
    }

    public boolean isExpandRepetitionsEnabled() {
        return defaultPreferences.getBoolean(PREF_EXPAND_REPETITIONS, false);
    }

    public boolean isExpandNTsEnabled() {
        return defaultPreferences.getBoolean(PREF_EXPAND_NTS, false);
    }

    public boolean isFrequentRepetitionsEnabled() {
        return defaultPreferences.getBoolean(PREF_FREQUENT_REPETITIONS, false);
    }

    /**
     * The show-flags from here on default to true when unset, unlike the expand and
     * frequent-repetition flags above, which default to false.
     */
    public boolean isLevelShown() {
        return defaultPreferences.getBoolean(PREF_SHOW_LEVEL, true);
    }

    public boolean areAchievementsShown() {
        return defaultPreferences.getBoolean(PREF_SHOW_ACHIEVEMENTS, true);
    }

    public boolean isUsernameShown() {
        return defaultPreferences.getBoolean(PREF_SHOW_USERNAME, true);
    }

    public boolean isPhotoShown() {
        return defaultPreferences.getBoolean(PREF_SHOW_PHOTO, true);
    }

    public boolean areTrajectoriesShown() {
        return defaultPreferences.getBoolean(PREF_SHOW_TRAJECTORIES, true);
    }

    /**
     * The limit is kept and returned as text; with nothing stored the result is "2.7", and
     * setTrajectoryLimit stores any string it receives without parsing it.
     */
    public String getTrajectoryLimit() {
        return defaultPreferences.getString(PREF_TRAJECTORIES_LIMIT, "2.7");
    }

    /**
     * Uses contains rather than the stored value, which tells "never set" apart from a stored
     * false; isTrainer returns false in both cases.
     */
    public boolean trainerKeyExists() {
        boolean bResPref = preferences.contains(PREF_TRAINER_PERMISSION);
        LogUtils.LOGD(TAG, "trainer key exist: " + bResPref);
        return bResPref;
    }

    public boolean shotCountKeyExists() {
        boolean bResPref = preferences.contains(PREF_SHOT_COUNT);
        LogUtils.LOGD(TAG, "shot count key exist: " + bResPref);
        return bResPref;
    }

    public boolean displayNameKeyExists() {
        boolean bResPref = preferences.contains(PREF_DISPLAY_NAME);
        LogUtils.LOGD(TAG, "displayname key exist: " + bResPref);
        return bResPref;
    }

    /**
     * Nulls the shared instance before clearing, but any caller still holding the old object keeps
     * using it over the now-empty private file. Only the private store is cleared; apply updates
     * the in-memory values at once and writes to disk in the background.
     */
    void destroySession() {
        LogUtils.LOGD(TAG, "Destroy current session");
        sSession = null;
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear().apply();
    }

    /**
     * Private and read only by isLoggedIn, which needs it as one of its three required values.
     */
    private String getRefreshToken() {
        return preferences.getString(PREF_REFRESH_TOKEN, null);
    }

    public void setTrainer(boolean trainer) {
        LogUtils.LOGD(TAG, "Set is trainer: " + trainer);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putBoolean(PREF_TRAINER_PERMISSION, trainer).apply();
    }

    public void setSendReport(boolean enabled) {
        LogUtils.LOGD(TAG, "Set report enabled: " + enabled);
        SharedPreferences.Editor editorSharedPref = defaultPreferences.edit();
        editorSharedPref.putBoolean(PREF_SEND_REPORT, enabled).apply();
    }

    public void setLevelShown(boolean shown) {
        LogUtils.LOGD(TAG, "Set level shown: " + shown);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean(PREF_SHOW_LEVEL, shown).apply();
    }

    public void setAchievementsShown(boolean shown) {
        LogUtils.LOGD(TAG, "Set achievements shown: " + shown);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean(PREF_SHOW_ACHIEVEMENTS, shown).apply();
    }

    public void setUsernameShown(boolean shown) {
        LogUtils.LOGD(TAG, "Set username shown: " + shown);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean(PREF_SHOW_USERNAME, shown).apply();
    }

    public void setPhotoShown(boolean shown) {
        LogUtils.LOGD(TAG, "Set photo shown: " + shown);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean(PREF_SHOW_PHOTO, shown).apply();
    }

    public void setTrajectoriesShown(boolean shown) {
        LogUtils.LOGD(TAG, "Set trajectories shown: " + shown);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putBoolean(PREF_SHOW_TRAJECTORIES, shown).apply();
    }

    public void setTrajectoryLimit(String limit) {
        LogUtils.LOGD(TAG, "Set trajectory duration: " + limit);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putString(PREF_TRAJECTORIES_LIMIT, limit).apply();
    }

    public void setLastHeaderUpdateMillis(long millis) {
        LogUtils.LOGD(TAG, "Set level shown: " + millis);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putLong(LAST_HEADER_UPDATE_MILLIS, millis).apply();
    }


    /**
     * All three values must be non-null; an empty string still counts as present. For example,
     * with an auth token and account name stored but no refresh token, this returns false.
     */
    public boolean isLoggedIn() {
        if (getRefreshToken() != null && getAuthToken() != null && getAccountName() != null) {
            LogUtils.LOGD(TAG, "is logged");
            return true;
        } else {
            LogUtils.LOGD(TAG, "is NOT logged");
            return false;
        }
    }

    /**
     * Writes the account name key that getAccountName and logout use to look up the Android
     * account.
     */
    public void setUsername(String accountName) {
        LogUtils.LOGD(TAG, "Set accountName: " + accountName);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_ACCOUNT_NAME, accountName).apply();
    }

    public void setProfileImageUrl(String urlImage) {
        LogUtils.LOGD(TAG, "Set url: " + urlImage);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_IMAGE_URL, urlImage).apply();
    }

    public void setTav(String prefTav) {
        LogUtils.LOGD(TAG, "Set Tav: " + prefTav);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_TAV, prefTav).apply();
    }

    public void setSpecialty(String prefSpecialty) {
        LogUtils.LOGD(TAG, "Set Specialty: " + prefSpecialty);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_SPECIALTY, prefSpecialty).apply();
    }

    public void setCompetition(String prefCompetition) {
        LogUtils.LOGD(TAG, "Set Competition: " + prefCompetition);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_COMPETITION, prefCompetition).apply();
    }

    /**
     * Also pushes the name into RuntimeStorageManager, so the in-memory friendly name matches the
     * stored one.
     */
    public void setDisplayName(String displayName) {
        LogUtils.LOGD(TAG, "Set displayName: " + displayName);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_DISPLAY_NAME, displayName).apply();
        RuntimeStorageManager.getInstance().setFriendlyName(displayName);
    }

    public void setShotCount(String shotCount) {
        LogUtils.LOGD(TAG, "Set shotCount: " + shotCount);
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_SHOT_COUNT, shotCount).apply();
    }

    /**
     * Only the event is logged, not the token value; the refresh-token setter does the same.
     */
    public void setAuthToken(String authToken) {
        LogUtils.LOGD(TAG, "Set authToken");
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_AUTH_TOKEN, authToken).apply();
    }

    public void setRefreshToken(String refreshToken) {
        LogUtils.LOGD(TAG, "Set refreshToken");
        SharedPreferences.Editor editorSharedPref = preferences.edit();
        editorSharedPref.putString(PREF_REFRESH_TOKEN, refreshToken).apply();
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public void setImportSessionsFeatureIsEnabled(Boolean importFeatureIsEnabled) {
        defaultPreferences.edit().putBoolean(PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED, importFeatureIsEnabled).apply();
    }

    public void setImportGestGareSessionsIsEnabled(Boolean importGestGareSessionsIsEnabled) {
        defaultPreferences.edit().putBoolean(PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED, importGestGareSessionsIsEnabled).apply();
    }

    public void setGestGareName(String name) {
        defaultPreferences.edit().putString(PREF_GESTGARE_NAME, name).apply();
    }

    public void setGestGareSurname(String surname) {
        defaultPreferences.edit().putString(PREF_GESTGARE_SURNAME, surname).apply();
    }

    public void setGestGareCategory(String category) {
        defaultPreferences.edit().putString(PREF_GESTGARE_CATEGORY, category).apply();
    }

    public void setGestgareCard(String gestgareCard) {
        defaultPreferences.edit().putString(PREF_GESTGARE_CARD, gestgareCard).apply();
    }

    /**
     * Removing the key rather than storing false makes the getter fall back to its default of
     * false.
     */
    public void removeImportSessionsFeatureIsEnabled() {
        defaultPreferences.edit().remove(PREF_IMPORT_SESSIONS_FEATURE_IS_ENABLED).apply();
    }

    public void removeImportGestGareSessionsIsEnabled() {
        defaultPreferences.edit().remove(PREF_IMPORT_GESTGARE_SESSIONS_IS_ENABLED).apply();
    }

    public void removeGestGareName() {
        defaultPreferences.edit().remove(PREF_GESTGARE_NAME).apply();
    }

    public void removeGestGareSurname() {
        defaultPreferences.edit().remove(PREF_GESTGARE_SURNAME).apply();
    }

    public void removeGestGareCategory() {
        defaultPreferences.edit().remove(PREF_GESTGARE_CATEGORY).apply();

    }

    public void removeGestgareCard(){
        defaultPreferences.edit().remove(PREF_GESTGARE_CARD).apply();
    }

    /**
     * Read-and-clear flag: the first call returns true and stores false, so every later call
     * returns false. Because the key sits in the private store, destroySession clears it and the
     * next call returns true again.
     */
    public boolean isFirstLaunch() {
        boolean isFirstLaunch = preferences.getBoolean("firstrun", true);
        preferences.edit().putBoolean("firstrun", false).apply();
        return isFirstLaunch;
    }

    /**
     * Defaults to true and lives in the private store, so it resets to true after destroySession.
     */
    public boolean isSetupWizardWanted() {
        return preferences.getBoolean(PREF_SHOW_SETUP_WIZARD, true);
    }

    public void setSetupWizardWanted(boolean wanted) {
        preferences.edit().putBoolean(PREF_SHOW_SETUP_WIZARD, wanted).apply();
    }

    public void setExpandRepetitionsEnabled(boolean enabled) {
        defaultPreferences.edit().putBoolean(PREF_EXPAND_REPETITIONS, enabled).apply();
    }

    public void setExpandNTsEnabled(boolean enabled) {
        defaultPreferences.edit().putBoolean(PREF_EXPAND_NTS, enabled).apply();
    }

    public void setFrequentRepetitionsEnabled(boolean enabled) {
        defaultPreferences.edit().putBoolean(PREF_FREQUENT_REPETITIONS, enabled).apply();
    }

    /**
     * Only navigates and clears no data itself. The intent is started on the UI thread with flags
     * that clear the current task, so the back stack is dropped and the splash screen receives a
     * logout-request extra set to true.
     */
    public void requestLogout(Activity activity) {
        activity.runOnUiThread(() -> {
            Intent intentSplash = new Intent(activity, SplashActivity.class);
            intentSplash.putExtra("ARG_LOGOUT_REQUEST", true);
            intentSplash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intentSplash);
        });
    }

    /**
     * Unregisters the FCM token from the chat client and shuts the client down, emitting true.
     * With no client it emits true straight away. If unregistering fails, the Single emits an
     * error, and the zip in logout then fails as well.
     */
    private Single<Boolean> deregisterNotification() {
        return Single.create(singleSubscriber -> {
            // The client is read when the Single is subscribed, not when deregisterNotification is
            // called, so it reflects RuntimeStorageManager at subscription time.
            final ConversationsClient chatClient = RuntimeStorageManager.getInstance().getChatClient();
            if (chatClient != null) {
                // Uses the notification token held in RuntimeStorageManager; clearSessionData
                // nulls that token only after this step has finished.
                chatClient.unregisterFCMToken(new ConversationsClient.FCMToken(RuntimeStorageManager.getInstance().getNotificationToken()), new StatusListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            // The client is shut down only after unregistering succeeds; an
                            // exception from shutdown is reported as an error with no message.
                            chatClient.shutdown();
                            singleSubscriber.onSuccess(true);
                        } catch (Exception e) {
                            singleSubscriber.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        singleSubscriber.onError(new Exception(String.valueOf(errorInfo)));
                    }
                });
            } else {
                // With no chat client there is nothing to unregister, so success is reported
                // straight away.
                singleSubscriber.onSuccess(true);
            }
        });
    }

    /**
     * For each logout call, a non-null callback receives exactly one of these two calls, once.
     */
    public interface LogoutCallback {
        void onLogoutOk();

        void onError();
    }

    /**
     * Runs both deregistrations, then removes the account and clears data. Any failure before
     * account removal leaves all stored session data in place and reports onError.
     */
    public void logout(final Context context, final LogoutCallback callback) {
        Observable<Boolean> messagingObservable =
                deregisterNotification().toObservable();

        Observable<DeregisterNotificationResponseModel> generalObservable =
                NotificationsRepo.getInstance(context).deregisterNotification(RuntimeStorageManager.getInstance().getNotificationToken()).toObservable();
        // zip emits only after both sources have emitted once; if either errors, the error handler
        // below runs instead and no account removal or clearing happens.
        Observable.zip(messagingObservable.subscribeOn(Schedulers.io()),
                generalObservable.subscribeOn(Schedulers.io()),
                (messagingResult, generalResult) -> {
                    // Pairs the two results under fixed keys; the subscriber receives this map
                    // once.
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("unregisterMessagingNotifications", messagingResult);
                    data.put("unregisterGeneralNotifications", generalResult);
                    return data;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            AccountManager manager = AccountManager.get(context);
                            // The account is found by the name stored under PREF_ACCOUNT_NAME, so
                            // a cleared or changed name affects which account is removed.
                            Account account = AccountUtils.getAccount(context, getAccountName());
                            if (account != null) {
                                LogUtils.LOGD("Serie", "Logout request");
                                // With a null handler, AccountManager delivers this callback on
                                // the main thread.
                                manager.removeAccount(account, new AccountManagerCallback<Boolean>() {
                                    @Override
                                    public void run(AccountManagerFuture<Boolean> future) {
                                        // Stays false if getResult throws any of the caught
                                        // exceptions, which routes that case to onError without
                                        // clearing data.
                                        boolean res = false;
                                        try {
                                            res = future.getResult();
                                        } catch (OperationCanceledException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (AuthenticatorException e) {
                                            e.printStackTrace();
                                        }

                                        // Local data is wiped only after the account was actually
                                        // removed.
                                        if (res) {
                                            clearSessionData(context);
                                            LogUtils.LOGD(TAG, "LOGOUT OK");
                                            LogoutCallback logoutCallback = callback;
                                            if (logoutCallback != null) {
                                                logoutCallback.onLogoutOk();
                                            }
                                        } else {
                                            LogUtils.LOGD(TAG, "LOGOUT NOT OK");
                                            LogoutCallback errorLogoutCallback = callback;
                                            if (errorLogoutCallback != null) {
                                                errorLogoutCallback.onError();
                                            }
                                        }
                                    }
                                }, null);
                            } else {
                                // With no matching account, nothing needs removing, so data is
                                // cleared and success reported anyway.
                                LogUtils.LOGD("Serie", "Logout request: Account is null");
                                clearSessionData(context);
                                if (callback != null) {
                                    callback.onLogoutOk();
                                }
                            }
                        }, e -> {
                            // Failure in either deregistration lands here; tokens and stored
                            // values are left untouched.
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                );
    }

    /**
     * Runs only after a logout path succeeds. It drops the screen singleton, empties the private
     * preference store through destroySession, clears the series filter, deletes both cache tables
     * and clears the DAO session, removes the GestGare card and import-session preferences, and
     * nulls the level, chat client and both tokens in RuntimeStorageManager so a later login does
     * not reuse them.
     */
    private void clearSessionData(Context context) {
        ScreenFactory.destroySingleton();
        // Goes through getInstance, which returns the current shared instance if one exists;
        // destroySession then sets the shared reference to null.
        Session.getInstance(context).destroySession();
        SeriesFilter.clearFilter(context);
        MyDaoOpenHelper.getInstance(context).getSession().getImagesCacheModelDao().deleteAll();
        MyDaoOpenHelper.getInstance(context).getSession().getRequestsCacheModelDao().deleteAll();
        MyDaoOpenHelper.getInstance(context).getSession().clear();
        PreferenceWrapper.removeGestgareCardPreference(context);
        PreferenceWrapper.removeImportSessionPreference(context);
        RuntimeStorageManager.getInstance().setLevel(null);
        // Nulling the client here means a later deregisterNotification finds no client and
        // succeeds immediately.
        RuntimeStorageManager.getInstance().setChatClient(null);
        RuntimeStorageManager.getInstance().setNotificationToken(null);
        RuntimeStorageManager.getInstance().setMessagingToken(null);
    }
}
