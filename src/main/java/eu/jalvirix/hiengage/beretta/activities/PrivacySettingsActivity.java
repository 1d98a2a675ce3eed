/*
 * Shows the account's three privacy switches and a list of per-zone privacy settings, reloading
 * them from the server on every resume and sending each change back as a toggle request. onResume
 * hides the settings container and calls getActivityData. That method cancels any earlier load,
 * fetches the settings off the main thread, then on the main thread passes the account values to
 * setAccountSettings and the zone list to setTavSettings. Toggle requests only act when they fail,
 * by requesting logout or showing an error snackbar. The disposable field holds only the current
 * load, and onPause cancels it.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.adapter.TavPrivacySettingsAdapter;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.models.AccountPrivacySettings;
import eu.jalvirix.hiengage.beretta.models.TavPrivacySettings;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.network.PrivacySettingsResponseModel;
import eu.jalvirix.hiengage.beretta.ui.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.MessageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy settings activity.
 */
public class PrivacySettingsActivity extends AbstractDrawerActivity {

    /**
     * Made invisible at the start of every resume.
     */
    RelativeLayout settingsParent;
    CoordinatorLayout coordinatorLayout;
    CardView tavPrivacySettingsCardView;

    Switch privacy_marketing_switch, privacy_profiling_switch, privacy_name_switch;
    Button privacyPolicyButton, termsButton;

    RecyclerView recycler_tav;
    TavPrivacySettingsAdapter tavAdapter;

    TextView toolbarTitle;
    TextView profilingDescriptionView;

    private BerettaAPI berettaAPI;
    private Session session;
    /**
     * Holds only the subscription from getActivityData; the toggle requests are not stored here,
     * so onPause does not cancel them.
     */
    private Disposable disposable;
    private AnalyticsManager analyticsManager;

    @Override
    protected void onPause() {
        // Cancels a load still in flight so its callbacks don't update the views of a paused
        // activity.
        if (disposable != null)
            disposable.dispose();

        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_settings);

        analyticsManager = AnalyticsManager.getInstance(this);
        // Recorded once per creation, not on each resume.
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PRIVACY_SETTINGS);

        // Must run before any view field is used, starting with toolbarTitle on the next line.
        findViewsByIds();
        toolbarTitle.setText(getString(R.string.privacy_settings_title));

        berettaAPI = BerettaAPI.getInstance(this);
        session = Session.getInstance(this);

        // Adapter for tav
        tavAdapter = new TavPrivacySettingsAdapter(this);
        recycler_tav.setAdapter(tavAdapter);
        // Draws a divider between zone rows.
        recycler_tav.addItemDecoration(new RecyclerViewDivider(this));

        // Html.fromHtml turns the markup in the formatted string resource into styled text.
        profilingDescriptionView.setText(Html.fromHtml(getResources().getString(R.string.account_profiling_privacy_description_formatted)));

        // Runs last, after berettaAPI and analyticsManager are set, because the click handlers use
        // both.
        setupListeners();
    }

    private void findViewsByIds() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        settingsParent = (RelativeLayout) findViewById(R.id.settingsParent);
        tavPrivacySettingsCardView = (CardView) findViewById(R.id.tavPrivacySettingsCardView);

        recycler_tav = (RecyclerView) findViewById(R.id.recycler_tav);

        profilingDescriptionView = (TextView) findViewById(R.id.aaaaaa);

        privacy_marketing_switch = (Switch) findViewById(R.id.privacy_marketing_switch);
        privacy_profiling_switch = (Switch) findViewById(R.id.privacy_profiling_switch);
        privacy_name_switch = (Switch) findViewById(R.id.privacy_name_switch);

        privacyPolicyButton = (Button) findViewById(R.id.privacyPolicyButton);
        termsButton = (Button) findViewById(R.id.termsButton);
    }

    void setupListeners() {

        // Each switch sends its own property name; the switch flips locally at once and the server
        // call only toggles, so the switch is flipped back when a call fails.
        privacy_profiling_switch.setOnClickListener(view -> toggleAccountPrivacySettings("privacy_profiling"));

        // These property names must match the strings onError in toggleAccountPrivacySettings
        // compares against; if one changes without the other, a failed call leaves its switch
        // unreverted.
        privacy_marketing_switch.setOnClickListener(view -> toggleAccountPrivacySettings("privacy_marketing"));

        privacy_name_switch.setOnClickListener(view -> toggleAccountPrivacySettings("privacy_show_name"));

        // Records a screen event, then opens the localized privacy policy URL.
        privacyPolicyButton.setOnClickListener(view -> {
            analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PP);
            GenericUtils.launchWebsite(this, berettaAPI.getLocalizedPrivacyUrl(), getString(R.string.privacy));
        });

        termsButton.setOnClickListener(view -> {
            analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.TC);
            GenericUtils.launchWebsite(this, berettaAPI.getLocalizedTosUrl(), getString(R.string.beta_tos));
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden before each reload; getActivityData also hides the zone card through clearAll.
        settingsParent.setVisibility(View.INVISIBLE);
        getActivityData();
    }

    public void getActivityData() {
        // Hides the zone card so rows from the previous load are not shown while the new one runs.
        clearAll();

        if (disposable != null) {
            disposable.dispose();
        }

        // Work starts on a new thread; observeOn moves the callbacks to the main thread, where the
        // views can be updated.
        disposable = berettaAPI.getPrivacySettings()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(privacySettingsResponseModel -> {

                    // A cached response still fills the screen, but the user is warned with the
                    // internet error.
                    if (privacySettingsResponseModel.cached) {
                        MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_internet), 0);
                    }

                    PrivacySettingsResponseModel.Response response = privacySettingsResponseModel.getResponse();

                    // If the response, its account or its privacy_settings is null, the switches
                    // keep their previous state and only the zone card is hidden.
                    if (response != null && response.account != null && response.account.privacy_settings != null) {
                        AccountPrivacySettings accountPrivacySettings = new AccountPrivacySettings(
                                response.account.privacy_settings.privacy_marketing,
                                response.account.privacy_settings.privacy_profiling,
                                response.account.privacy_settings.privacy_show_name);

                        setAccountSettings(accountPrivacySettings);

                        // With no zones or no zone_list, setTavSettings(null) empties the adapter
                        // and hides the card.
                        if (response.zones != null && response.zones.zone_list != null) {
                            List<TavPrivacySettings> tavPrivacySettingsList = new ArrayList<>();

                            for (PrivacySettingsResponseModel.PrivacySettingsZonesResponse.PrivacySettingsZonesResponse2 privacySettingsZonesResponse : response.zones.zone_list) {

                                // Defaults to an empty string when the policy, its url, or the url
                                // text is missing or empty.
                                String privacyUrl = "";
                                if (privacySettingsZonesResponse.privacy_policy != null && privacySettingsZonesResponse.privacy_policy.url != null && !privacySettingsZonesResponse.privacy_policy.url.isEmpty()) {
                                    privacyUrl = privacySettingsZonesResponse.privacy_policy.url;
                                }

                                // Each row keeps the zone id, zone name, the
                                // privacy_marketing_show_name flag and the policy URL, in server
                                // order.
                                tavPrivacySettingsList.add(new TavPrivacySettings(privacySettingsZonesResponse.id,
                                        privacySettingsZonesResponse.zone_name,
                                        privacySettingsZonesResponse.privacy_settings.privacy_marketing_show_name,
                                        privacyUrl));
                            }

                            setTavSettings(tavPrivacySettingsList);
                        } else {
                            setTavSettings(null);
                        }
                    } else {
                        tavPrivacySettingsCardView.setVisibility(View.GONE);
                    }
                }, throwable -> {
                    // On a failed load the switches stay as they were; only the zone card is
                    // hidden and a server error is shown.
                    tavPrivacySettingsCardView.setVisibility(View.GONE);
                    MessageUtils.showSnackBar(this, coordinatorLayout, getString(R.string.error_server), 0);
                });
    }

    /**
     * Only hides the card; the adapter keeps its rows until setTavSettings replaces them.
     */
    void clearAll() {
        tavPrivacySettingsCardView.setVisibility(View.GONE);
    }

    /**
     * setChecked does not fire the click listeners, so filling the switches from the server sends
     * no toggle requests.
     */
    void setAccountSettings(AccountPrivacySettings accountPrivacySettings) {
        privacy_marketing_switch.setChecked(accountPrivacySettings.privacyMarketing);
        privacy_profiling_switch.setChecked(accountPrivacySettings.privacyProfiling);
        privacy_name_switch.setChecked(accountPrivacySettings.privacyShowName);
    }

    /**
     * For example, a list of two zones updates the adapter and shows the card; null or an empty
     * list empties the adapter and hides the card.
     */
    void setTavSettings(List<TavPrivacySettings> tavPrivacySettingsList) {
        if (tavPrivacySettingsList != null && tavPrivacySettingsList.size() >= 1){
            tavAdapter.updateData(tavPrivacySettingsList);
            tavPrivacySettingsCardView.setVisibility(View.VISIBLE);
        } else {
            // remove all
            tavAdapter.updateData(new ArrayList<>());
            tavPrivacySettingsCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends only the property name and no target value, so the server flips that value; on success
     * the switch, already flipped by the click, matches it.
     */
    public void toggleAccountPrivacySettings(String property) {
        berettaAPI.toggleAccountPrivacySettingsStatus(property)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Maps the property back to its switch, for example "privacy_show_name" to
                        // privacy_name_switch; any other name gives null and nothing is reverted.
                        Switch toggled = "privacy_marketing".equals(property) ? privacy_marketing_switch
                                : "privacy_profiling".equals(property) ? privacy_profiling_switch
                                : "privacy_show_name".equals(property) ? privacy_name_switch : null;
                        // toggle() changes the checked state without firing the click listener, so
                        // the revert does not send another request.
                        if (toggled != null) toggled.toggle();
                        // An auth failure requests logout; network and other errors both show the
                        // same server error snackbar.
                        if (e instanceof AuthException) {
                            session.requestLogout(PrivacySettingsActivity.this);
                        } else if (e instanceof NetworkException) {
                            MessageUtils.showSnackBar(PrivacySettingsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                        } else {//server response
                            MessageUtils.showSnackBar(PrivacySettingsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                        }
                    }
                });
    }

    /**
     * Uses the same request flow for one zone's setting, named by tavAccountId and setting; on
     * failure no view is reverted here.
     */
    public void toggleTavPrivacySettings(Integer tavAccountId, String setting) {
        berettaAPI.toggleTavPrivacySettingsStatus(tavAccountId, setting)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {

                    @Override
                    public void onComplete() {
                        // do nothing
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error handling matches the account toggle: logout on auth failure, a
                        // server error snackbar otherwise.
                        if (e instanceof AuthException) {
                            session.requestLogout(PrivacySettingsActivity.this);
                        } else if (e instanceof NetworkException) {
                            MessageUtils.showSnackBar(PrivacySettingsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                        } else {//server response
                            MessageUtils.showSnackBar(PrivacySettingsActivity.this, coordinatorLayout, getString(R.string.error_server), 0);
                        }
                    }
                });
    }
}
