package eu.jalvirix.hiengage.beretta.view.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser that can open a custom tab.
 */
public class CustomTabHelper
{
    /**
     * Returns the package of an installed browser that supports custom tabs, the default browser
     * first, or null when none does (CustomTabActivityHelper then uses its fallback).
     */
    public static String getPackageNameToUse(Context context)
    {
        PackageManager pm = context.getPackageManager();
        // A bare http URI matches every app that opens web links, so the query lists every
        // installed browser.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        List<String> browsers = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0))
        {
            browsers.add(info.activityInfo.packageName);
        }
        // With an empty list nothing matches and null comes back, which sends the caller to its
        // fallback.
        return CustomTabsClient.getPackageName(context, browsers);
    }
}
