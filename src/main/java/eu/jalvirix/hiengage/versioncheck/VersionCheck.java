/*
 * Fetches a JSON array of version descriptors over HTTP with OkHttp, parses it with Gson and uses
 * the first entry. It then compares that entry's Android version with the app's current version
 * string. The network callback runs off the main thread, so any prompt is built and shown inside
 * runOnUiThread. checkVersion reports each outcome to a caller callback and offers both cancel and
 * update. blockingCheckVersion reports nothing and offers only the update button, which opens the
 * update link. Version strings are compared numerically, part by dot-separated part, ignoring
 * anything after the first hyphen.
 */
package eu.jalvirix.hiengage.versioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionCheck {



    /**
     * Calls made in this class pass either an exception with a null descriptor, or a null
     * exception with the parsed descriptor.
     */
    public interface OnNewVersionAvailable{

        void onNewVersionAvailable(Exception e,HiRemoteVersionDescriptor descriptor);
    }

    /**
     * Returns at once, and the callback later runs on an OkHttp worker thread. Request.Builder.url
     * throws IllegalArgumentException for a malformed URL before anything is enqueued, so that
     * error reaches the caller directly rather than through the callback.
     */
    public static void getRmoteVersionFile(String url, final OnNewVersionAvailable callback){


        Request.Builder requestBuilder=new Request.Builder().url(url);



        OkHttpClient client=new OkHttpClient();
        Call call = client.newCall(requestBuilder.build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onNewVersionAvailable(e,null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {

                    try {
                        Gson gson = new Gson();
                        // The body must be a JSON array, and only its first element is used. An
                        // empty array makes ret[0] throw, and a JSON null makes ret null; both
                        // land in the catch below as an error callback.
                        HiRemoteVersionDescriptor[] ret=gson.fromJson(response.body().charStream(), HiRemoteVersionDescriptor[].class);
                        callback.onNewVersionAvailable(null,ret[0]);

                    }catch (Exception e){
                        callback.onNewVersionAvailable(e,null);
                    }

                }  else {
                    // Non-2xx responses, for example a 404, become an IOException that carries the
                    // status code.
                    callback.onNewVersionAvailable(new IOException("Unexpected server response: "+response.code()),null);

                }






            }
        });


    }



    /**
     * Returns an unshown builder with only a title and message, so callers can add buttons and
     * listeners. Both localized strings must be present in the descriptor, or this throws
     * NullPointerException.
     */
    public static AlertDialog.Builder getDialog(Context context, HiRemoteVersionDescriptor descriptor,String language){
        return new AlertDialog.Builder(context)
                .setTitle(descriptor.warningMessageTitle.get(language))
                .setMessage(descriptor.warningMessageText.get(language));
    }


    /**
     * Resolves the string resource as the URL, then delegates.
     */
    public static void checkVersion(Activity activity, int resourceId,String lang, String currentVersion, OnNewVersionAvailable onAnswered){
        checkVersion(activity,activity.getString(resourceId),lang,currentVersion,onAnswered);
    }

    /**
     * Shows a dismissible update prompt when the remote version is newer; errors are only logged.
     * onAnswered hears of the answer once there is no prompt to show or the prompt was dismissed.
     */
    public static void checkVersion(final Activity activity,String url,final String lang,final String currentVersion,final OnNewVersionAvailable onAnswered){


        // This catch only sees exceptions thrown while starting the request, such as a malformed
        // URL; in that case onAnswered is never called.
        try {
            getRmoteVersionFile(url, new OnNewVersionAvailable() {
                        @Override
                        public void onNewVersionAvailable(Exception exception, final HiRemoteVersionDescriptor descriptor) {
                            // Network, HTTP-status and parse failures are passed on to onAnswered
                            // with a null descriptor.
                            if(exception!=null){
                                exception.printStackTrace();
                                exception.getMessage();
                                onAnswered.onNewVersionAvailable(exception,null);
                                return;
                            }


                            final String remoteVersion=descriptor.appVersionAndroid;
                            // Equal or older remote versions skip the prompt and answer at once.
                            if(!compareVers(currentVersion,remoteVersion)){
                                onAnswered.onNewVersionAvailable(null,descriptor);
                                return;
                            }

                            // Dialogs must be created and shown on the main thread, while this
                            // callback runs on an OkHttp thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // setCancelable(false) stops back presses and outside taps
                                    // from closing the dialog, so only the two buttons close it.
                                    // Both call dismiss, so the dismiss listener calls onAnswered
                                    // exactly once whichever button is pressed; for OK, the
                                    // browser intent is started first.
                                    AlertDialog.Builder builder=getDialog(activity,descriptor,lang)
                                            .setCancelable(false)
                                            .setOnDismissListener(dialogInterface -> onAnswered.onNewVersionAvailable(null,descriptor))
                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(descriptor.updateLinkAndroid));
                                                    activity.startActivity(browserIntent);
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    // Skips showing when the activity is finishing, since a dialog
                                    // cannot attach to a window that is going away.
                                    if(activity==null || activity.isFinishing()){
                                        return;
                                    }
                                    builder.show();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Same flow as checkVersion, but with no caller callback: errors and up-to-date results return
     * silently, and the prompt has only an OK button.
     */
    public static void blockingCheckVersion(final Activity activity, String url,final String lang,final String currentVersion){


        try {
            getRmoteVersionFile(url, new OnNewVersionAvailable() {
                        @Override
                        public void onNewVersionAvailable(Exception exception, final HiRemoteVersionDescriptor descriptor) {
                            if(exception!=null){
                                exception.printStackTrace();
                                exception.getMessage();
                                return;
                            }


                            final String remoteVersion=descriptor.appVersionAndroid;
                            if(!compareVers(currentVersion,remoteVersion)){
                                return;
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Because the dialog is not cancelable and has no negative
                                    // button, the only way out is OK, which opens the update link
                                    // and then dismisses.
                                    AlertDialog.Builder builder=getDialog(activity,descriptor,lang)
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(descriptor.updateLinkAndroid));
                                                    activity.startActivity(browserIntent);
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    if(activity==null || activity.isFinishing()){
                                        return;
                                    }
                                    builder.show();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True only when newest is strictly greater than old; for example, old "1.4" and newest "1.5"
     * give versionCompare 1, so the result is true.
     */
    private static boolean compareVers(String old, String newest){
        return versionCompare(newest,old)>0;
    }


    /**
     * Returns -1, 0 or 1, using only the part before the first hyphen, split on dots. For example,
     * "1.2.10-beta" vs "1.2.9" gives [1,2,10] and [1,2,9]; the loop stops at index 2, and since 10
     * > 9 it returns 1.
     */
    public static int versionCompare(String v1, String v2) {
        String[] vals1 = v1.split("-");
        vals1 = vals1[0].split("\\.");
        String[] vals2 = v2.split("-");
        vals2 = vals2[0].split("\\.");
        // i ends at the first differing part or at the shorter length. When one list is a prefix
        // of the other, the longer counts as newer, so "1.2" vs "1.2.0" returns -1.
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            // Parts are matched as text in the loop, so "01" and "1" stop it, yet they compare
            // equal here as integers and the result is 0. Integer.valueOf throws
            // NumberFormatException for a non-numeric part such as "rc1".
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            // the strings are equal or one string is a substring of the other
            return Integer.signum(vals1.length - vals2.length);
        }
    }
}
