/*
 * Shows Material snackbars from any thread by posting the build-and-show step to the activity's UI
 * thread, either as a long plain message or as one that stays up with a retry action.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.app.Activity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import eu.jalvirix.hiengage.beretta.R;

public class SnackBarHelper {

    public static void show(Activity activity, View v, String message) {
        activity.runOnUiThread(() -> Snackbar.make(v, message, Snackbar.LENGTH_LONG).show());
    }

    public static void showWithRetry(Activity activity, CoordinatorLayout v, String message, View.OnClickListener clickListener) {
        // LENGTH_INDEFINITE sets no timeout, so the bar stays until the retry action is tapped or
        // it is dismissed or replaced.
        activity.runOnUiThread(() -> Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE )
            .setActionTextColor(ContextCompat.getColor(activity, R.color.colorLogo))
            .setAction(activity.getString(R.string.retry), clickListener).show());
    }
}
