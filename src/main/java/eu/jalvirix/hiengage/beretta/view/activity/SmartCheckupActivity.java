/*
 * Shows the page named by the URL extra in a JavaScript-enabled WebView inside the drawer
 * activity. The toolbar shows the title extra, or the URL if there is none. The session's auth
 * token goes with the load as a "token" header.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;

import java.util.HashMap;
import java.util.Map;

public class SmartCheckupActivity extends AbstractDrawerActivity {

    private static final String TAG = "EventWebActivity";
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    ProgressBar pd;
    WebView webView;

    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    RelativeLayout settingsParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_checkup);

        findViewsByIds();

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // When no title extra is given, the raw URL is shown in the toolbar.
        if (title != null) toolbarTitle.setText(title);
        else toolbarTitle.setText(url);

        // A plain WebViewClient keeps followed links loading inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Wide viewport together with overview mode makes the page open fitted to the screen
        // width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        setTitle(url);

        // The progress bar is hidden before the load starts, and nothing here shows it again.
        if (pd != null) pd.setVisibility(View.GONE);

        Map<String, String> extraHeaders = new HashMap<>();
        // Extra headers passed to loadUrl go only with this first request, not with later
        // navigations.
        extraHeaders.put("token", Session.getInstance(this).getAuthToken());
        Log.d(TAG, "url " + url);
        webView.loadUrl(url, extraHeaders);

        registerForContextMenu(webView);
    }

    private void findViewsByIds() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        webView = findViewById(R.id.webview);
        pd = findViewById(R.id.LoadingProgressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the settings container stays hidden even when returning to this
        // screen.
        settingsParent.setVisibility(View.INVISIBLE);
    }
}
