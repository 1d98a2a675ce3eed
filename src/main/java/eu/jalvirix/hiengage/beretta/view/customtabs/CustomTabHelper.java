package eu.jalvirix.hiengage.beretta.view.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds a browser that can show Custom Tabs.
 */
public class CustomTabHelper {

    /**
     * Returns the package of the default browser when it supports Custom Tabs, else of the first
     * browser that does, or null when none does (the caller then falls back to a WebView).
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultBrowser = pm.resolveActivity(browserIntent, 0);
        String defaultPackage = defaultBrowser != null && defaultBrowser.activityInfo != null ? defaultBrowser.activityInfo.packageName : null;

        String firstSupporting = null;
        List<ResolveInfo> browsers = pm.queryIntentActivities(browserIntent, 0);
        for (ResolveInfo info : browsers) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultPackage))
                    return defaultPackage;
                if (firstSupporting == null)
                    firstSupporting = info.activityInfo.packageName;
            }
        }
        return firstSupporting;
    }
}
