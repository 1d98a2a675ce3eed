/*
 * Shows and edits the signed-in account's privacy choices: three account-level switches and a list
 * of per-zone settings in a card. Each resume reloads the settings from the privacy-settings
 * repository on a background thread and applies them to the views on the main thread. Switch
 * clicks send a toggle request carrying only the setting code and undo the local flip if the
 * request fails. The two buttons record an analytics screen event and open the localized
 * privacy-policy or terms page.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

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
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.AccountPrivacySettings;
import eu.jalvirix.hiengage.beretta.model.data.TavPrivacySettings;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacyAndTermsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacySettingsRepo;
import eu.jalvirix.hiengage.beretta.model.remote.response.PrivacySettingsResponseModel;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;
import eu.jalvirix.hiengage.beretta.view.RecyclerViewDivider;
import eu.jalvirix.hiengage.beretta.view.adapter.TavPrivacySettingsAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PrivacySettingsActivity extends AbstractDrawerActivity {

  private PrivacySettingsRepo privacySettingsRepo;
  private PrivacyAndTermsRepo privacyAndTermsRepo;
  private Session session;
  /**
   * Holds only the settings-load subscription from getActivityData. Toggle requests are not kept
   * here, so disposing it never cancels a toggle.
   */
  private Disposable disposable;

  private AnalyticsManager analyticsManager;

  /* Views */

  CoordinatorLayout coordinatorLayout;
  TextView toolbarTitle;

  RelativeLayout settingsParent;

  CardView tavPrivacySettingsCardView;

  RecyclerView recycler_tav;

  TextView profilingDescriptionText;

  Switch privacy_marketing_switch;

  Switch privacy_profiling_switch;

  Switch privacy_name_switch;

  Button privacyPolicyButton;

  Button termsButton;

  TavPrivacySettingsAdapter tavAdapter;

  @Override
  protected void onPause() {
    // Cancels a load still in flight so its result is not applied to a paused screen. onResume
    // starts a fresh load, so nothing is lost.
    if (disposable != null) {
      disposable.dispose();
    }
    super.onPause();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_settings);

    analyticsManager = AnalyticsManager.getInstance(this);
    analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PRIVACY_SETTINGS);

    // Must run before any view field is used below; until then every view field is still null.
    findViewsByIds();

    toolbarTitle.setText(getString(R.string.privacy_settings_title));

    privacySettingsRepo = PrivacySettingsRepo.getInstance(this);
    privacyAndTermsRepo = PrivacyAndTermsRepo.getInstance(this);
    session = Session.getInstance(this);

    tavAdapter = new TavPrivacySettingsAdapter(this);
    recycler_tav.setAdapter(tavAdapter);

    recycler_tav.addItemDecoration(new RecyclerViewDivider(this));

    // The resource string holds markup, and fromHtml turns it into styled text for the
    // description.
    profilingDescriptionText.setText(
        Html.fromHtml(
            getResources().getString(R.string.account_profiling_privacy_description_formatted)));

    setupListeners();
  }

  private void findViewsByIds() {
    coordinatorLayout = findViewById(R.id.coordinatorLayout);

    toolbarTitle = findViewById(R.id.toolbarTitle);

    settingsParent = findViewById(R.id.settingsParent);
    tavPrivacySettingsCardView = findViewById(R.id.tavPrivacySettingsCardView);
    recycler_tav = findViewById(R.id.recycler_tav);
    profilingDescriptionText = findViewById(R.id.aaaaaa);
    privacy_marketing_switch = findViewById(R.id.privacy_marketing_switch);
    privacy_profiling_switch = findViewById(R.id.privacy_profiling_switch);
    privacy_name_switch = findViewById(R.id.privacy_name_switch);

    privacyPolicyButton = findViewById(R.id.privacyPolicyButton);
    termsButton = findViewById(R.id.termsButton);
  }

  void setupListeners() {
    // The switches flip locally on click and only the setting code goes to the repository; the new
    // checked state is not sent, so a failed request flips the switch back.
    privacy_profiling_switch.setOnClickListener(
        view -> toggleAccountPrivacySettings("privacy_profiling"));
    privacy_marketing_switch.setOnClickListener(
        view -> toggleAccountPrivacySettings("privacy_marketing"));
    privacy_name_switch.setOnClickListener(
        view -> toggleAccountPrivacySettings("privacy_show_name"));

    // The analytics event is recorded before the page opens, so it is counted even if opening the
    // page fails.
    privacyPolicyButton.setOnClickListener(
        view -> {
          analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PP);
          GenericUtils.launchWebsite(
              PrivacySettingsActivity.this,
              privacyAndTermsRepo.getLocalizedPrivacyUrl(),
              getString(R.string.privacy));
        });

    termsButton.setOnClickListener(
        view -> {
          analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.TC);
          GenericUtils.launchWebsite(
              PrivacySettingsActivity.this,
              privacyAndTermsRepo.getLocalizedTosUrl(),
              getString(R.string.beta_tos));
        });
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Runs on every resume before the reload. INVISIBLE keeps the section's layout space, unlike
    // GONE.
    settingsParent.setVisibility(View.INVISIBLE);

    getActivityData();
  }

  public void getActivityData() {
    // Hides the zone card first so a previous zone list is not shown while the new load runs.
    clearAll();

    // Drops any earlier load so two responses cannot both write to the switches.
    if (disposable != null) {
      disposable.dispose();
    }

    // The request runs on a new thread, and its result is delivered on the main thread because the
    // handlers below change views.
    disposable =
        privacySettingsRepo
            .getPrivacySettings()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                privacySettingsResponseModel -> {
                  // A cached result is still applied below; the snackbar only warns that it may be
                  // out of date.
                  if (privacySettingsResponseModel.isCached()) {
                    SnackBarHelper.show(
                        PrivacySettingsActivity.this,
                        coordinatorLayout,
                        getString(R.string.error_internet));
                  }

                  // unwrap the content
                  PrivacySettingsResponseModel.Response response =
                      privacySettingsResponseModel.getResponse();

                  // If any account level is missing, the zone card is hidden and the switches keep
                  // their current state, even when zone data is present.
                  if (response == null
                      || response.account == null
                      || response.account.privacy_settings == null) {
                    tavPrivacySettingsCardView.setVisibility(View.GONE);
                  } else {
                    setAccountSettings(
                        new AccountPrivacySettings(
                            response.account.privacy_settings.privacy_marketing,
                            response.account.privacy_settings.privacy_profiling,
                            response.account.privacy_settings.privacy_show_name));

                    // Missing zones take the same path as an empty list: setTavSettings(null)
                    // clears the adapter and hides the card.
                    if (response.zones == null || response.zones.zone_list == null) {
                      setTavSettings(null);
                    } else {
                      List<TavPrivacySettings> zonesSettingsList = new ArrayList<>();
                      for (PrivacySettingsResponseModel.PrivacySettingsZonesResponse
                              .PrivacySettingsZonesResponse2
                          zonePrivacySettings : response.zones.zone_list) {
                        // Defaults to an empty string, so a zone whose policy, URL or URL text is
                        // absent or empty still gets a non-null URL.
                        String zoneUrl = "";
                        if (zonePrivacySettings.privacy_policy != null
                            && zonePrivacySettings.privacy_policy.url != null
                            && !zonePrivacySettings.privacy_policy.url.isEmpty()) {
                          zoneUrl = zonePrivacySettings.privacy_policy.url;
                        }
                        // Zones are added in the order the response lists them, so the adapter
                        // shows them in server order.
                        zonesSettingsList.add(
                            new TavPrivacySettings(
                                zonePrivacySettings.id,
                                zonePrivacySettings.zone_name,
                                zonePrivacySettings.privacy_settings.privacy_marketing_show_name,
                                zoneUrl));
                      }

                      setTavSettings(zonesSettingsList);
                    }
                  }
                },
                error -> {
                  // On a failed load the zone card is hidden and the account switches keep
                  // whatever state they had.
                  tavPrivacySettingsCardView.setVisibility(View.GONE);
                  SnackBarHelper.show(
                      PrivacySettingsActivity.this,
                      coordinatorLayout,
                      getString(R.string.error_server));
                });
  }

  void clearAll() {
    tavPrivacySettingsCardView.setVisibility(View.GONE);
  }

  /**
   * setChecked does not fire the click listeners from setupListeners, so applying loaded values
   * sends no toggle requests.
   */
  void setAccountSettings(AccountPrivacySettings settings) {
    privacy_marketing_switch.setChecked(settings.privacyMarketing);
    privacy_profiling_switch.setChecked(settings.privacyProfiling);
    privacy_name_switch.setChecked(settings.privacyShowName);
  }

  void setTavSettings(List<TavPrivacySettings> settings) {
    // A null list and an empty list are handled alike. For example, a size of 0 gives the adapter
    // a new empty list and hides the card.
    if (settings == null || settings.size() < 1) {
      tavAdapter.updateData(new ArrayList<>());
      tavPrivacySettingsCardView.setVisibility(View.GONE);
    } else {
      tavAdapter.updateData(settings);
      tavPrivacySettingsCardView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * onComplete is empty because the switch has already flipped on click, and success keeps that
   * state.
   */
  public void toggleAccountPrivacySettings(String settingCode) {
    privacySettingsRepo
        .toggleAccountPrivacySettingsStatus(settingCode)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new DisposableCompletableObserver() {
              @Override
              public void onComplete() {}

              @Override
              public void onError(Throwable e) {
                // Maps the code back to its switch. An unrecognized code gives null, and then no
                // switch is flipped back.
                Switch toggled = "privacy_marketing".equals(settingCode) ? privacy_marketing_switch
                    : "privacy_profiling".equals(settingCode) ? privacy_profiling_switch
                    : "privacy_show_name".equals(settingCode) ? privacy_name_switch : null;
                // Undoes the optimistic flip. For example, marketing goes from off to on when
                // clicked; if the request fails, toggle() sets it back to off.
                if (toggled != null) toggled.toggle();
                // An auth failure asks the session to log out instead of showing a message.
                // Network errors and any other error both show the server-error snackbar.
                if (e instanceof AuthException) {
                  session.requestLogout(PrivacySettingsActivity.this);
                } else if (e instanceof NetworkException) {
                  SnackBarHelper.show(
                      PrivacySettingsActivity.this,
                      coordinatorLayout,
                      getString(R.string.error_server));
                } else {
                  SnackBarHelper.show(
                      PrivacySettingsActivity.this,
                      coordinatorLayout,
                      getString(R.string.error_server));
                }
              }
            });
  }

  /**
   * Sends a zone-level toggle for the given zone id and setting code. Unlike the account toggle,
   * its error handler changes no view state. It only asks for logout on an AuthException, or
   * otherwise shows the server-error snackbar.
   */
  public void toggleTavPrivacySettings(Integer zoneId, String setting_code) {
    privacySettingsRepo
        .toggleTavPrivacySettingsStatus(zoneId, setting_code)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new DisposableCompletableObserver() {
              @Override
              public void onComplete() {}

              @Override
              public void onError(Throwable e) {
                if (e instanceof AuthException) {
                  session.requestLogout(PrivacySettingsActivity.this);
                } else if (e instanceof NetworkException) {
                  SnackBarHelper.show(
                      PrivacySettingsActivity.this,
                      coordinatorLayout,
                      getString(R.string.error_server));
                } else {
                  SnackBarHelper.show(
                      PrivacySettingsActivity.this,
                      coordinatorLayout,
                      getString(R.string.error_server));
                }
              }
            });
  }
}
