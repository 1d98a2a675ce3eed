/*
 * Checks and requests the runtime permissions and location settings the app needs. Each public
 * checker returns true when access is already there. Otherwise it starts a request and returns
 * false, so the caller has to carry on once the answer arrives. Write and camera requests go
 * straight to the system permission dialog. The two location checkers first show a
 * SimpleTitleMessageOkCancelDialog with the caller's title and message and act only when OK is
 * pressed.
 */
package eu.jalvirix.hiengage.beretta.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import eu.jalvirix.hiengage.beretta.view.dialog.customAlertDialog.SimpleTitleMessageOkCancelDialog;

public class PermissionHandler {
    /**
     * These request codes are passed to requestPermissions, and the activity's permission result
     * callback gets them back to tell which request it is answering.
     */
    public static final int REQUEST_LOCATION = 11;
    public static final int REQUEST_WRITE_PERMISSION = 12;
    public static final int REQUEST_CAMERA_PERMISSION = 13;

    private static void requestRationaleForLocation(Activity activity, String title, String message){
        SimpleTitleMessageOkCancelDialog dialog = new SimpleTitleMessageOkCancelDialog(activity, title, message,
                (dialog1, which) -> launchLocationPermissionIntent(activity), null);
        dialog.show();

    }

    private static void requestRationaleForGeoLocation(Activity activity, String title, String message){
        SimpleTitleMessageOkCancelDialog dialog = new SimpleTitleMessageOkCancelDialog(activity, title, message,
                (dialog1, which) -> launchGpsPermissionIntent(activity), null);
        dialog.show();
    }

    public static boolean writePermissionChecker(Activity activity){
        // Chiedo i permessi in scrittura se non ne ho già
        if(!isWriteExternalStoragePermissionEnabled(activity)){
            launchWritePermissionIntent(activity);
            return false;
        }else{
            return true;
        }
    }

    public static boolean cameraPermissionChecker(Activity activity){
        // Chiedo i permessi fotocamera se non ne ho già
        if(!isCameraPermissionEnabled(activity)){
            launchCameraPermissionIntent(activity);
            return false;
        }else{
            return true;
        }
    }

    public static boolean isWriteExternalStoragePermissionEnabled(Context context) {
        // From Android 11 (API R) on, this permission counts as granted without any check or
        // request, so writePermissionChecker then always returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionEnabled(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean rationaleLocationChecker(Activity activity, String title, String message){
        // Chiedo i permessi di localizzazione se non ne ho già
        if(!isLocationPermissionEnabled(activity)){
            requestRationaleForLocation(activity, title, message);
            return false;
        }else{
            return true;
        }
    }

    public static boolean isLocationPermissionEnabled(Context context) {
        // Both coarse and fine location must be granted; coarse alone counts as missing, and
        // launchLocationPermissionIntent then asks for both.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean rationaleGeoLocationChecker(Activity activity, String title, String message){
        // Chiedo i permessi di geolocalizzazione se non ne ho già
        if(!isGeoLocationEnabled(activity)){
            requestRationaleForGeoLocation(activity, title, message);
            return false;
        }else{
            return true;
        }
    }

    public static boolean isGeoLocationEnabled(Activity activity) {
        LocationManager manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);

        // Needs both the network and the GPS provider switched on. If either is off,
        // rationaleGeoLocationChecker shows its dialog.
        return manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) &&
                manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    private static void launchLocationPermissionIntent(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION);
    }

    private static void launchWritePermissionIntent(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_PERMISSION);
    }

    private static void launchCameraPermissionIntent(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                REQUEST_CAMERA_PERMISSION);
    }

    private static void launchGpsPermissionIntent(Activity activity) {
        // Opens the system location settings screen rather than a permission dialog. It is not
        // started for a result, so the activity learns of any change only by checking again.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
