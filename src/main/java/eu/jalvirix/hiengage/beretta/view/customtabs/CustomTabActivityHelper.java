/*
 * Opens a URI in a Custom Tab bound to the package chosen by CustomTabHelper, and otherwise hands
 * it to a CustomTabFallback such as WebViewFallback, which shows it in the in-app WebViewActivity.
 */
package eu.jalvirix.hiengage.beretta.view.customtabs;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import eu.jalvirix.hiengage.beretta.utils.LogUtils;

/**
 * This is a simple helper class for using custom tabs
 */
public class CustomTabActivityHelper
{
    private static final String TAG = CustomTabActivityHelper.class.getSimpleName();

    /**
     * The title is used only by the fallback; with a null fallback and no usable tab, the call
     * does nothing.
     */
    public static void openCustomTab(Context context,
                                     CustomTabsIntent customTabsIntent,
                                     Uri uri,
                                     String title,
                                     CustomTabFallback fallback)
    {
        String packageName = CustomTabHelper.getPackageNameToUse(context);

        // Without an intent or a package supporting custom tabs, use the fallback
        if (customTabsIntent == null || packageName == null)
        {
            if (fallback != null)
            {
                LogUtils.LOGD(TAG, "No chrome support, use webview");
                fallback.openUri(context, uri, title);
            }
        }
        else
        {
            try
            {
                // we have chrome support
                LogUtils.LOGD(TAG, "chrome support, use chrome tab");

                // Restricting the intent to the chosen package makes it resolve only to that
                // browser.
                customTabsIntent.intent.setPackage(packageName);
                customTabsIntent.launchUrl(context, uri);
            }
            catch (Exception ex)
            {
                if (fallback != null)
                {
                    fallback.openUri(context, uri, title);
                }
            }
        }
    }

    public interface CustomTabFallback
    {
        void openUri(Context context, Uri uri, String title);
    }
}
