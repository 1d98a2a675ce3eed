/*
 * Posts a toast on the activity's UI thread, doing nothing when the activity or the message is
 * null.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Activity activity, String message) {
        if (activity != null && message != null) {
            activity.runOnUiThread(() -> {
                int duration = Toast.LENGTH_SHORT;
                // A 36-character message gets LENGTH_LONG, while a 35-character one stays
                // LENGTH_SHORT.
                if (message.length() > 35)
                    duration = Toast.LENGTH_LONG;
                Toast.makeText(activity, message, duration).show();
            });
        }
    }
}
