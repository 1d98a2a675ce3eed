/*
 * Shows the help screen, with the upper-case app name, the installed version and four underlined
 * links. Support, terms and privacy open localized URLs from PrivacyAndTermsRepo, and licenses
 * opens a bundled HTML asset in a WebView. Opening terms or privacy also sends a screen event to
 * AnalyticsManager. onCreate binds the views and sets the listeners before it assigns the repo and
 * analytics fields. Clicks cannot run before onCreate returns, so the handlers always see them
 * set.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.remote.repo.PrivacyAndTermsRepo;
import eu.jalvirix.hiengage.beretta.utils.AnalyticsManager;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;

public class HelpActivity extends AppCompatActivity {

    private static final String TAG = "HelpActivity"; // LOG

    TextView privacyTextView;
    TextView licenseTextView;
    TextView supportTextView;
    TextView versionTextView;
    TextView appNameTextView;
    TextView termsTextView;

    private PrivacyAndTermsRepo privacyAndTermsRepo;
    private AnalyticsManager analyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewsByIds();

        setViewsListeners();

        privacyAndTermsRepo = PrivacyAndTermsRepo.getInstance(this);

        analyticsManager = AnalyticsManager.getInstance(this);

        initializeComponents();
    }

    private void setViewsListeners() {

        // The handlers read privacyAndTermsRepo and analyticsManager, which are assigned later in
        // onCreate; this works because no click can be delivered before onCreate finishes.
        findViewById(R.id.supportTextView).setOnClickListener(v -> onClickSupport());
        findViewById(R.id.termsTextView).setOnClickListener(v -> onClickTerms());
        findViewById(R.id.privacyTextView).setOnClickListener(v -> onClickPrivacy());
        findViewById(R.id.licenseTextView).setOnClickListener(v -> onClickLicenses());

    }

    void onClickSupport() {
        GenericUtils.launchWebsite(this, privacyAndTermsRepo.getLocalizedSupportUrl(), getString(R.string.support));
    }

    void onClickTerms() {
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.TC);
        GenericUtils.launchWebsite(this, privacyAndTermsRepo.getLocalizedTosUrl(), getString(R.string.beta_tos));
    }

    void onClickPrivacy() {
        analyticsManager.trackScreenEvent(AnalyticsManager.ScreenName.PP);
        GenericUtils.launchWebsite(this, privacyAndTermsRepo.getLocalizedPrivacyUrl(), getString(R.string.privacy));
    }

    void onClickLicenses() {
        // Licenses come from a local asset loaded in a WebView rather than from a localized remote
        // URL.
        GenericUtils.launchWebsiteUsingWebView(this, "file:///android_asset/licenses.html", "LICENZE");
    }

    /**
     * Binds each view field to its view in the layout
     */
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

    /**
     * The leading space is part of the format argument: a versionName of "2.3" is passed as " 2.3"
     * into R.string.version.
     */
    private void setupVersion() {
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String v = " " + pInfo.versionName;
            versionTextView.setText(getString(R.string.version, v));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupAppName() {
        // The name is upper-cased before being colored, so the word DATA passed below must be
        // given in capitals to match it.
        String name = getString(R.string.app_name).toUpperCase();
        appNameTextView.setText(name);
        GenericUtils.makeTextColored(appNameTextView, new String[]{"DATA"}, R.color.colorLogo);
    }
}
