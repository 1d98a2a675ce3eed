/*
 * A help screen with underlined links to support, terms, privacy and a bundled licenses page, plus
 * the app version and name. Each link opens through GenericUtils, using localized addresses from
 * BerettaAPI. Taps on terms and privacy also record a screen event through AnalyticsManager before
 * the page opens.
 */
package eu.jalvirix.hiengage.beretta.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.network.BerettaAPI;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

public class HelpActivity extends AppCompatActivity {

    private static final String TAG = "HelpActivity";

    private BerettaAPI berettaAPI;
    private AnalyticsManager analyticsManager;

    TextView privacyTextView;
    TextView licenseTextView;
    TextView supportTextView;
    TextView versionTextView;
    TextView appNameTextView;
    TextView termsTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewsByIds();
        // Listeners are attached before berettaAPI and analyticsManager are set. This works
        // because the lambdas read those fields only when clicked, after onCreate has returned.
        setViewsListeners();
        berettaAPI = BerettaAPI.getInstance(this);
        analyticsManager = AnalyticsManager.getInstance(this);
        initializeComponents();
    }

    private void setViewsListeners() {
        // Views are looked up again by id here rather than through the fields, which
        // findViewsByIds fills beforehand.
        findViewById(R.id.supportTextView).setOnClickListener(view -> onClickSupport());
        findViewById(R.id.termsTextView).setOnClickListener(view -> onClickTerms());
        findViewById(R.id.privacyTextView).setOnClickListener(view -> onClickPrivacy());
        findViewById(R.id.licenseTextView).setOnClickListener(view -> onClickLicenses());
    }

    void onClickSupport() {
        GenericUtils.launchWebsite(this, berettaAPI.getLocalizedSupportUrl(), getString(R.string.support));
    }

    void onClickTerms() {
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.TC);

        GenericUtils.launchWebsite(this, berettaAPI.getLocalizedTosUrl(), getString(R.string.beta_tos));
    }

    void onClickPrivacy() {
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PP);
        GenericUtils.launchWebsite(this, berettaAPI.getLocalizedPrivacyUrl(), getString(R.string.privacy));
    }

    void onClickLicenses() {
        // Points at a file shipped in the app's assets, handed to the WebView variant of the
        // launcher with a fixed title.
        GenericUtils.launchWebsiteUsingWebView(this, "file:///android_asset/licenses.html", "LICENZE");
    }

    private void findViewsByIds() {
        privacyTextView = findViewById(R.id.privacyTextView);
        licenseTextView = findViewById(R.id.licenseTextView);
        supportTextView = findViewById(R.id.supportTextView);
        versionTextView = findViewById(R.id.versionTextView);

        appNameTextView = findViewById(R.id.appNameTextView);
        termsTextView = findViewById(R.id.termsTextView);

    }

    private void initializeComponents() {
        GenericUtils.makeUnderline(supportTextView);
        GenericUtils.makeUnderline(privacyTextView);
        GenericUtils.makeUnderline(termsTextView);
        GenericUtils.makeUnderline(licenseTextView);
        setupVersion();
        setupAppName();
    }

    private void setupVersion() {
        try {
            // A leading space is added before the version name is inserted into the version string
            // resource, so a versionName "1.2" is passed as " 1.2".
            String version = " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTextView.setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupAppName() {
        // The name is upper-cased before makeTextColored receives it, so the view text and the
        // word "DATA" passed below are in the same case.
        String appNameUpper = getString(R.string.app_name).toUpperCase();
        appNameTextView.setText(appNameUpper);
        GenericUtils.makeTextColored(appNameTextView, new String[] {"DATA"}, R.color.colorLogo);
    }
}
