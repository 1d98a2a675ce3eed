/*
 * Shows a single URL in a WebView under a toolbar title, with a close control and back-key
 * navigation through the page history. It reads the URL and title from the starting intent, looks
 * up its views, shows a progress bar until a page finishes loading, and then loads the URL.
 */
package eu.jalvirix.hiengage.beretta.view.customtabs;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.jalvirix.hiengage.beretta.R;

/**
 * Simple web view activity, used as fallback when custom tabs are not available
 */
public class WebViewActivity extends AppCompatActivity
{
    /**
     * Intent extra keys, filled by WebViewFallback and read in onCreate.
     */
    public final static String    EXTRA_URL   = "extra.url";
    public final static String    EXTRA_TITLE = "extra.title";
    WebView               webView;
    ProgressBar           pd;
    TextView              toolbarTitle;
    RelativeLayout        settingsParent;
    RelativeLayout        closeParent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Views must be looked up after setContentView and before the title and WebView are used
        // below.
        findViewsByIds();
        setViewsListeners();

        String urlLink = getIntent().getStringExtra(EXTRA_URL);
        String title =  getIntent().getStringExtra(EXTRA_TITLE);

        // Without a title extra, the toolbar shows the URL itself.
        if (title != null)
        {
            toolbarTitle.setText(title);
        }
        else
        {
            toolbarTitle.setText(urlLink);
        }

        webView.setWebViewClient(new WebViewClient());
        WebSettings myWebSettings = webView.getSettings();

        myWebSettings.setSupportZoom(true);
        myWebSettings.setAllowFileAccess(true);
        myWebSettings.setAllowFileAccessFromFileURLs(false);
        myWebSettings.setAllowUniversalAccessFromFileURLs(false);
        myWebSettings.setBuiltInZoomControls(true);
        myWebSettings.setDisplayZoomControls(false);
        myWebSettings.setLoadWithOverviewMode(true);
        myWebSettings.setUseWideViewPort(true);
        myWebSettings.setJavaScriptEnabled(true);

        // A WebViewClient keeps link navigation inside this WebView; this one also hides the
        // progress bar whenever a page finishes.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (pd != null)
                {
                    pd.setVisibility(View.GONE);
                }
            }
        });

        setTitle(urlLink);

        // Shown just before loading starts, so it stays visible until onPageFinished hides it.
        if (pd != null)
        {
            pd.setVisibility(View.VISIBLE);
        }

        webView.loadUrl(urlLink);
    }

    private void setViewsListeners()
    {
        findViewById(R.id.closeParent).setOnClickListener(v -> onClickClose());
    }

    void onClickClose()
    {
        finish();
    }

    private void findViewsByIds()
    {
        webView = findViewById(R.id.webview);
        pd = findViewById(R.id.LoadingProgressBar);
        settingsParent = findViewById(R.id.settingsParent);
        closeParent = findViewById(R.id.closeParent);
        toolbarTitle = findViewById(R.id.toolbarTitle);
    }

    /**
     * Applied on every resume, not only at creation: the settings control is hidden and the close
     * control is shown.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        settingsParent.setVisibility(View.GONE);
        closeParent.setVisibility(View.VISIBLE);
    }

    /**
     * The toolbar home button closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back first steps through the WebView's history; only when there is no earlier page does the
     * default handling run, which finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
