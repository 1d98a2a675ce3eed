/*
 * Fallback that starts WebViewActivity with the URI and title as intent extras.
 */
package eu.jalvirix.hiengage.beretta.view.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the URL on a simple WebView.
 */
public class WebViewFallback implements CustomTabActivityHelper.CustomTabFallback
{
    @Override
    public void openUri(Context activity, Uri uri, String title)
    {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The URI is passed as a string because WebViewActivity reads it with getStringExtra.
        intent.putExtra(WebViewActivity.EXTRA_URL, uri.toString());
        intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
        activity.startActivity(intent);
    }
}
