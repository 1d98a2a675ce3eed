/*
 * Startup runs as a chain of callbacks, each step starting the next: version check, then logout or
 * sign-in, then the auth token, the privacy check, the parallel data loads and finally the next
 * screen. startupDisposable always holds the subscription of the step now running and is
 * overwritten by each Rx step, so onDestroy stops only that one. Session is filled with the token
 * first, because the backend calls that follow run after it. Auth failures at the privacy step or
 * the data step go to session.requestLogout, while other failures are shown or logged and the
 * start goes on.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.AccountAuthenticator;
import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.chat.chat.ScreenFactory;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.GestGareFeature;
import eu.jalvirix.hiengage.beretta.model.data.factory.SpecialtyModeFactory;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EquipmentRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.EventsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.IssueRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.NotificationsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacyAndTermsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacySettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.SeriesRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserSettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetCategoriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PermissionResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.storelocator.StoreLocatorUpdater;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.GestgareUtils;
import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.NotificationHelper;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.versioncheck.VersionCheck;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Launcher. It logs out when asked (ARG_LOGOUT_REQUEST), checks the app version, signs in through
 * AccountManager (the authenticator opens LoginActivity when there is no account or no usable
 * token), loads the startup data that the other screens read from Session and
 * RuntimeStorageManager, updates the range data and then opens the next screen: a
 * notification's destination, the setup wizard while it is wanted, or the dashboard.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Boolean extra; when true, start() runs logout before signing in again.
     */
    public static final String ARG_LOGOUT_REQUEST = "ARG_LOGOUT_REQUEST";

    /**
     * Replaced with a fresh Session.getInstance after a logout, so later setters write to the
     * instance returned then.
     */
    private Session session;
    /**
     * Only the latest step's subscription is kept, because each Rx step assigns it in turn.
     */
    private Disposable startupDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        session = Session.getInstance(this);

        // The formatters and account maps are set up at launch, before any data is loaded.
        GenericUtils.initializeDecimalFormatter();
        GenericUtils.initializeThousandDotFormatter();
        GenericUtils.initializeAccountMaps(this);
        ScreenFactory.createNotificationChannel(this);

        // Every later step waits on the version-check callback, so nothing else starts from
        // onCreate.
        checkVersion();
    }

    @Override
    protected void onDestroy() {
        if (startupDisposable != null)
            startupDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Shows the update prompt when a newer version is published; the start goes on once the version
     * answer has come and the prompt, if any, has been answered.
     */
    private void checkVersion() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The callback ignores both the exception and the descriptor, so the start goes on
            // whether or not the check succeeded; runOnUiThread makes start run on the main thread
            // whatever thread calls back.
            VersionCheck.checkVersion(this, BerettaApi.getInstance(this).getBaseUrl() + getString(R.string.version_check_path),
                    LanguageUtils.getLanguageString(), versionName, (exception, descriptor) -> runOnUiThread(this::start));
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the version check is skipped and the start goes on at once.
            e.printStackTrace();
            start();
        }
    }

    private void start() {
        if (getIntent().getBooleanExtra(ARG_LOGOUT_REQUEST, false)) {
            logout();
        } else {
            signIn();
        }
    }

    /**
     * Unregisters the notifications, removes the account and clears the local data, then signs in
     * again. When the logout fails the user may retry or leave.
     */
    private void logout() {
        // Both callbacks are handled. A success signs in again with a fresh Session, and an error
        // shows a dialog that cannot be cancelled.
        session.logout(this, new Session.LogoutCallback() {
            @Override
            public void onLogoutOk() {
                // The Session instance is fetched again after logout, so the sign-in works on the
                // instance returned now.
                session = Session.getInstance(SplashActivity.this);
                signIn();
            }

            @Override
            public void onError() {
                // Retry runs the whole logout again, and Cancel closes the app without signing in.
                runOnUiThread(() -> new AlertDialog.Builder(SplashActivity.this)
                        .setMessage(R.string.error_logout)
                        .setCancelable(false)
                        .setPositiveButton(R.string.retry, (dialog, which) -> logout())
                        .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                        .show());
            }
        });
    }

    /**
     * Asks AccountManager for the auth token of the app's account. With no account it first adds
     * one: the authenticator answers with LoginActivity, which AccountManager opens for this
     * activity.
     */
    private void signIn() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        // When several accounts of this type exist, only accounts[0] is used.
        if (accounts.length > 0) {
            getAuthToken(accounts[0]);
            return;
        }
        Bundle addAccountOptions = new Bundle();
        // Marks the request as a manual account add for AccountAuthenticator.
        addAccountOptions.putInt(AccountAuthenticator.BUNDLE_MANUALLY_ADDING_ACCOUNT_KEY, AccountAuthenticator.BUNDLE_MANUALLY_ADDING_ACCOUNT_VALUE);
        // Passing this activity lets AccountManager launch the authenticator's login screen
        // itself, and a null handler runs the callback on the main thread.
        manager.addAccount(AccountUtils.ACCOUNT_TYPE, AccountUtils.AUTH_TOKEN_TYPE, null, addAccountOptions, this, future -> {
            // A null result means getAccountManagerResult has already closed the screen, so
            // nothing more is done.
            Bundle result = getAccountManagerResult(future);
            if (result != null) {
                String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                // The Account is looked up again by the returned name; a missing name or account
                // closes the app.
                Account account = name != null ? AccountUtils.getAccount(this, name) : null;
                if (account != null)
                    getAuthToken(account);
                else
                    finish();
            }
        }, null);
    }

    private void getAuthToken(Account account) {
        AccountManager manager = AccountManager.get(this);
        // When the authenticator answers with an intent instead of a token, AccountManager opens
        // it for this activity, and the callback comes only after it ends.
        manager.getAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, null, this, future -> {
            Bundle result = getAccountManagerResult(future);
            if (result == null)
                return;
            String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            // A result without a token ends the start.
            if (authToken == null) {
                finish();
                return;
            }
            // The authenticator hands the refresh token back under "userdata"; a token that
            // AccountManager had cached comes without it, so it is read from the account.
            String refreshToken = result.getString("userdata");
            if (refreshToken == null)
                refreshToken = manager.getUserData(account, AccountManager.KEY_USERDATA);
            // All three values are stored before checkPrivacyPolicy makes the first backend call.
            session.setUsername(account.name);
            session.setAuthToken(authToken);
            session.setRefreshToken(refreshToken);
            checkPrivacyPolicy();
        }, null);
    }

    /**
     * Asks the user to accept the terms and the privacy policy when the account has not accepted
     * them yet, then loads the startup data; declining closes the app.
     */
    private void checkPrivacyPolicy() {
        PrivacySettingsRepo repo = PrivacySettingsRepo.getInstance(this);
        startupDisposable = repo.getPrivacyPolicyStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // Only an explicit false shows the dialog; for example, a null response or a
                    // null flag goes straight to loadStartupData.
                    if (model.getResponse() == null || !Boolean.FALSE.equals(model.getResponse().termsAndPrivacyAccepted)) {
                        loadStartupData();
                        return;
                    }
                    TextView policyText = new TextView(this);
                    policyText.setText(R.string.accept_tos);
                    PrivacyAndTermsRepo links = PrivacyAndTermsRepo.getInstance(this);
                    // The phrases and spans are paired by index, so the first phrase opens the
                    // terms and the second the privacy policy.
                    GenericUtils.makeLinks(policyText, new String[]{getString(R.string.linked_tos), getString(R.string.linked_pp)}, new ClickableSpan[]{
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    GenericUtils.launchWebsite(SplashActivity.this, links.getLocalizedTosUrl(), getString(R.string.beta_tos));
                                }
                            },
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    GenericUtils.launchWebsite(SplashActivity.this, links.getLocalizedPrivacyUrl(), getString(R.string.linked_pp));
                                }
                            }});
                    // The dialog cannot be cancelled, so the user must choose. OK saves the
                    // acceptance and loads the data, and a failed save runs the status check
                    // again, which asks once more.
                    new AlertDialog.Builder(this)
                            .setView(policyText)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (dialog, which) -> startupDisposable = repo.setPrivacyPolicy(true)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::loadStartupData, throwable -> checkPrivacyPolicy()))
                            .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                            .show();
                }, throwable -> {
                    // An auth error logs out; any other error skips the check and loads the data
                    // anyway.
                    if (throwable instanceof AuthException)
                        session.requestLogout(this);
                    else
                        loadStartupData();
                });
    }

    /**
     * Sends the device's FCM token to the backend, as FCMService.onNewToken does when it changes,
     * and keeps it for the logout; a failure is only logged.
     */
    private void registerForNotifications() {
        NotificationsRepo repo = NotificationsRepo.getInstance(this);
        // The subscription is kept outside startupDisposable, so the startup merge does not wait
        // for it. When getToken fails there is no listener, so no registration happens. The user
        // ID may still be null when the account data had no user.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> repo
                .registerForNotification(RuntimeStorageManager.getInstance().getUserID(), token)
                .subscribeOn(Schedulers.io())
                .subscribe(model -> RuntimeStorageManager.getInstance().setNotificationToken(token),
                        throwable -> LogUtils.LOGD(TAG, "notifications not registered: " + throwable)));
    }

    /**
     * Returns the bundle of a finished AccountManager request, or null after closing the screen
     * when the user cancelled the sign-in or it failed.
     */
    private Bundle getAccountManagerResult(AccountManagerFuture<Bundle> future) {
        try {
            // The request has already finished when its callback runs, so this read does not wait.
            return future.getResult();
        } catch (OperationCanceledException e) {
            // A cancel is only logged; other errors also show a toast.
            LogUtils.LOGD(TAG, "sign in cancelled");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_server, Toast.LENGTH_LONG).show();
        }
        // Both catch paths end here, so any failed request closes the splash screen.
        finish();
        return null;
    }

    /**
     * Loads every piece of startup data in parallel. An auth error logs out; other errors are
     * shown and the app goes on, since the screens reload what they need.
     */
    private void loadStartupData() {
        SeriesRepo seriesRepo = SeriesRepo.getInstance(this);
        UserAccountRepo userAccountRepo = UserAccountRepo.getInstance(this);
        UserSettingsRepo userSettingsRepo = UserSettingsRepo.getInstance(this);
        RuntimeStorageManager storage = RuntimeStorageManager.getInstance();

        // Each Single stores its value in doOnSuccess and is then reduced to a Completable with
        // ignoreElement, so the merge only waits for them to complete.
        List<Completable> loads = new ArrayList<>();
        loads.add(seriesRepo.getSerieConfigurationAsync()
                .doOnSuccess(model -> storage.setSerieConfiguration(model.getConfigurations())).ignoreElement());
        loads.add(seriesRepo.getSpecialtyModes(null, null)
                .doOnSuccess(model -> {
                    // The structures are generated from the modes just set, so these two calls
                    // must stay in this order.
                    storage.setModesForModeId(SpecialtyModeFactory.createSpecialtyMode(model));
                    storage.generateModesStructures();
                }).ignoreElement());
        loads.add(IssueRepo.getInstance(this).getIssueConfigurationAsync()
                .doOnSuccess(model -> storage.setIssueConfiguration(new LinkedList<>(model.getIssueTypes()))).ignoreElement());
        loads.add(userAccountRepo.getCategories()
                .doOnSuccess(this::storeCategories).ignoreElement());
        // registerForNotifications runs inside this load so that the user ID is stored first; it
        // runs even when the response has no user.
        loads.add(userAccountRepo.getAccountDataRxJava()
                .doOnSuccess(model -> {
                    if (model.getResponse() != null && model.getResponse().getUser() != null) {
                        storage.setUserID(String.valueOf(model.getResponse().getUser().getId()));
                        storage.setUserEmail(model.getResponse().getUser().getEmail());
                    }
                    registerForNotifications();
                }).ignoreElement());
        loads.add(userSettingsRepo.getPermissionsAsync()
                .doOnSuccess(this::storePermissions).ignoreElement());
        loads.add(userSettingsRepo.getSettingsStatus()
                .doOnSuccess(model -> storeSettings(model.response)).ignoreElement());
        loads.add(userSettingsRepo.getFeaturesStatus()
                .doOnSuccess(model -> {
                    GestGareFeature feature = GestgareUtils.getGestgareFeature(model);
                    session.setImportGestGareSessionsIsEnabled(feature.enabled);
                    session.setGestGareName(feature.name);
                    session.setGestGareSurname(feature.surname);
                    session.setGestgareCard(feature.card);
                    session.setGestGareCategory(feature.category);
                }).ignoreElement());
        loads.add(NotificationsRepo.getInstance(this).getTwilioToken()
                .doOnSuccess(model -> storage.setMessagingToken(model.response.token)).ignoreElement());
        // One load is added for each EquipmentType except DEFAULT and LENS; for example, 7 values
        // give 5 loads.
        for (EquipmentType type : EquipmentType.values()) {
            if (type != EquipmentType.DEFAULT && type != EquipmentType.LENS)
                loads.add(getEquipmentConfiguration(type)
                        .doOnSuccess(configuration -> storage.addEquipmentConfiguration(type, configuration)).ignoreElement());
        }
        // The range list falls back to the bundled file, so its failure does not stop the start.
        loads.add(Completable.fromAction(() -> StoreLocatorUpdater.update(getApplicationContext()))
                .doOnError(e -> LogUtils.LOGD(TAG, "range data not updated: " + e))
                .onErrorComplete());

        // mergeDelayError lets every load finish before it reports a failure. With two or more
        // failures the error is a CompositeException, which is why isAuthError looks inside it.
        startupDisposable = Completable.mergeDelayError(loads)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openNextScreen, throwable -> {
                    // For example, a network error on one equipment load plus an AuthException on
                    // the account load still means a logout.
                    if (isAuthError(throwable)) {
                        session.requestLogout(this);
                    } else {
                        LogUtils.LOGD(TAG, "startup data not complete: " + throwable);
                        Toast.makeText(this, R.string.error_server, Toast.LENGTH_LONG).show();
                        // Any failure that is not an auth error still opens the next screen,
                        // because the data that did load has already been stored.
                        openNextScreen();
                    }
                });
    }

    /**
     * A single failure arrives as the exception itself and several arrive wrapped in a
     * CompositeException; both forms are checked.
     */
    private static boolean isAuthError(Throwable throwable) {
        if (throwable instanceof CompositeException) {
            for (Throwable t : ((CompositeException) throwable).getExceptions())
                if (t instanceof AuthException)
                    return true;
        }
        return throwable instanceof AuthException;
    }

    private Single<EquipmentConfigurationResponseModel.EquipmentConfiguration> getEquipmentConfiguration(EquipmentType type) {
        // Turns the callback API into a Single. tryOnError drops an error after disposal instead
        // of raising it, and only onAuthError maps to AuthException, so the other failures count
        // as ordinary errors.
        return Single.create(emitter -> EquipmentRepo.getInstance(this).getEquipmentConfigurationsByType(type,
                new BerettaApi.ResponseCallback<EquipmentConfigurationResponseModel.EquipmentConfiguration>() {
                    @Override
                    public void onResponse(Call call, EquipmentConfigurationResponseModel.EquipmentConfiguration response) {
                        emitter.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call) {
                        emitter.tryOnError(new Exception("equipment configuration " + type.getName()));
                    }

                    @Override
                    public void onNetworkError(Call call) {
                        emitter.tryOnError(new Exception("equipment configuration " + type.getName()));
                    }

                    @Override
                    public void onAuthError(Call call) {
                        emitter.tryOnError(new AuthException());
                    }
                }));
    }

    private void storeCategories(GetCategoriesResponseModel model) {
        // With no categories in the response, the stored list is left as it was.
        if (model.response == null || model.response.categories == null)
            return;
        List<GetCategoriesResponseModel.Response.CategoryResponseModel> sorted = new ArrayList<>(model.response.categories);
        // Uses the natural ordering of CategoryResponseModel, and the names are stored in that
        // sorted order.
        Collections.sort(sorted);
        List<String> names = new ArrayList<>();
        for (GetCategoriesResponseModel.Response.CategoryResponseModel category : sorted)
            names.add(category.name);
        RuntimeStorageManager.getInstance().setCategories(names);
    }

    private void storePermissions(PermissionResponseModel model) {
        // Each value is written only when present, so an absent field keeps what Session already
        // holds.
        if (model.getPermissions() != null && model.getPermissions().getTrainer() != null)
            session.setTrainer(model.getPermissions().getTrainer());
        if (model.getSettings() != null && model.getSettings().getSend_email_report() != null)
            session.setSendReport(model.getSettings().getSend_email_report());
        if (model.getInfo() != null) {
            if (model.getInfo().getShot_count() != null)
                session.setShotCount(model.getInfo().getShot_count());
            if (model.getInfo().getDisplay_name() != null)
                session.setDisplayName(model.getInfo().getDisplay_name());
            if (model.getInfo().getProfile_image() != null)
                session.setProfileImageUrl(model.getInfo().getProfile_image());
        }
    }

    /**
     * Copies the server's settings into Session, under the keys SettingsActivity sends them with.
     */
    private void storeSettings(Map<String, Object> settings) {
        if (settings == null)
            return;
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            Object value = entry.getValue();
            // A null value is skipped, so the Session's earlier value stays.
            if (value == null)
                continue;
            // Only a real Boolean TRUE counts as on; for example, the string "true" gives false.
            boolean on = Boolean.TRUE.equals(value);
            switch (entry.getKey()) {
                case "sendSessionInfoEmail": session.setSendReport(on); break;
                case "serieImport": session.setImportSessionsFeatureIsEnabled(on); break;
                case "gestGareImport": session.setImportGestGareSessionsIsEnabled(on); break;
                case "autoExpandRepetitions": session.setExpandRepetitionsEnabled(on); break;
                case "autoExpandNoTarget": session.setExpandNTsEnabled(on); break;
                case "frequentRepetitions": session.setFrequentRepetitionsEnabled(on); break;
                case "showLevel": session.setLevelShown(on); break;
                case "showAchievements": session.setAchievementsShown(on); break;
                case "showUsername": session.setUsernameShown(on); break;
                case "showProfileImage": session.setPhotoShown(on); break;
                case "showTrajectoryPerformanceChart": session.setTrajectoriesShown(on); break;
                // The raw value goes through String.valueOf; for example, an Integer 30 gives "30"
                // and a Double 30.0 gives "30.0".
                case "trajectoryTimeLimit": session.setTrajectoryLimit(String.valueOf(value)); break;
                default: break;
            }
        }
    }

    /**
     * A notification leads to its event or to the team screen of its trainer; otherwise the
     * setup wizard while it is wanted, else the dashboard.
     */
    private void openNextScreen() {
        Intent intent;
        // The destination is read from the launching intent, so a plain launch takes the default
        // branch.
        switch (new NotificationHelper().getNextDestination(getIntent())) {
            case EVENTS:
                intent = new Intent(this, EventWebActivity.class);
                // The event id comes from the notification's extras and is turned into the page
                // URL by EventsRepo.
                intent.putExtra("EXTRA_URL", EventsRepo.getInstance(this).getEventPageUrl(getIntent().getStringExtra("notification_event_id")));
                intent.putExtra("EXTRA_TITLE", getString(R.string.nav_events));
                break;
            case TRAINING:
                intent = new Intent(this, TeamActivity.class);
                intent.putExtra(TeamActivity.EXTRA_TRAINER_ID, getIntent().getStringExtra("notification_trainer_id"));
                break;
            default:
                if (session.isSetupWizardWanted()) {
                    intent = new Intent(this, SetupWizardActivity.class);
                } else {
                    intent = new Intent(this, DashActivity.class);
                    intent.putExtra(DashActivity.EXTRA_PREVIOUS_ACTIVITY, "SplashActivity");
                }
                break;
        }
        startActivity(intent);
        // Finishing here keeps Back from returning to the splash screen.
        finish();
    }
}
