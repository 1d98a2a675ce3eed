/*
 * Loads a page given by intent extras in a WebView and gives native handling to selected link
 * types. The URL gets a token header only when it is an https address on the API's base host. The
 * MyBrowser client intercepts every link: mail, phone and messaging links go to other apps. Share
 * and calendar links on the base host open the system chooser and calendar editor, and favourite
 * and notification links are swallowed. Everything else is opened by an external viewer. A long
 * press on an image offers to open, share or download it, and sharing decodes the image off the
 * main thread through Picasso before writing a PNG exposed through a FileProvider. The Back key
 * first walks the WebView history and then restarts the events screen as the only activity in the
 * task.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.SnackBarHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class EventWebActivity extends AbstractDrawerActivity{
    private static final String TAG = EventWebActivity.class.getSimpleName();

    /**
     * Intent keys read in onCreate; the URL is required for loading, while the title is optional.
     */
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    CoordinatorLayout coordinatorLayout;

    WebView webView;

    TextView toolbarTitle;

    RelativeLayout settingsParent;

    /**
     * May be absent from the layout, hence the null checks before each use.
     */
    ProgressBar pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_web);
        findViewsByIds();

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title the toolbar shows the raw URL instead.
        if (title != null) {
            toolbarTitle.setText(title);
        }else{
            toolbarTitle.setText(url);
        }


        // Only the last setWebViewClient call takes effect, so MyBrowser set below replaces this
        // plain client.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        // File URLs may be loaded, but scripts in them may not read other file URLs or content
        // from other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyBrowser());
        setTitle(url);

        // Shown until MyBrowser.onPageFinished hides it.
        if(pd != null) {
            pd.setVisibility(View.VISIBLE);
        }

        // Provide Auth Token as a request header to the service host
        Map<String, String> aMap = new HashMap<>();
        // The header map stays empty for other hosts, so the session token is only sent to the
        // service host.
        if (isServiceHostUrl(url)) {
            aMap.put("token" ,Session.getInstance(EventWebActivity.this).getAuthToken());
        }

        Log.d(TAG, "url " +  url);

        // The headers apply to this first request only; links followed later go through MyBrowser,
        // which never loads them inside the WebView.
        webView.loadUrl(url, aMap);
        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(webView);
    }

    private boolean isServiceHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = Uri.parse(BerettaApi.getInstance(this).getBaseUrl()).getHost();
        return "https".equalsIgnoreCase(uri.getScheme())
                && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    private void findViewsByIds(){
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        settingsParent = findViewById(R.id.settingsParent);
        webView = findViewById(R.id.webview);
        pd = findViewById(R.id.LoadingProgressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingsParent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // The hit test refers to the element last touched in the WebView, which is what the long
        // press targeted.
        WebView.HitTestResult result = webView.getHitTestResult();

        // Only plain images and images inside links get the menu; long presses on anything else
        // produce no extra items.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {


            // Offer open, share and save options for the image
            final String DownloadImageURL = result.getExtra();
            // For these hit types the extra holds the image source URL, which all three options
            // act on.
            menu.setHeaderTitle("Image " +DownloadImageURL );


            // Image open option
            menu.add(0, 1, 0, "Open").setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(DownloadImageURL));
                            startActivity(i);
                            // Returning false lets the menu's normal selection handling run as
                            // well.
                            return false;
                        }
                    });

            // Image share option
            menu.add(0, 2, 0, "Share").setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            shareImage(DownloadImageURL);

                            return false;
                        }


                    });

            menu.add(0, 3, 0, "Save - Download Image").setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // The download goes through the system DownloadManager, which shows a
                            // notification once it completes.
                            if(URLUtil.isValidUrl(DownloadImageURL)){

                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadImageURL));

                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                dm.enqueue(request);
                                // Shown as soon as the request is queued, before the download has
                                // run.
                                Toast.makeText(EventWebActivity.this, "Image Downloaded Successfully.", Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(EventWebActivity.this, "Sorry.. Something Went Wrong.", Toast.LENGTH_LONG).show();
                            }

                            return false;
                        }
                    });
        }
    }

    /**
     * Decoding runs on the io scheduler because Picasso's get() blocks; the chooser is started
     * back on the main thread. Errors are only printed, so a failed load shows nothing to the
     * user.
     */
    public void shareImage(String pictureURL) {
        Picasso picasso = Picasso.get();
        Single<Bitmap> result = getBitmapSingle(picasso, pictureURL);
        result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                }, Throwable::printStackTrace);
    }

    Single<Bitmap> getBitmapSingle(Picasso picasso, String imageUrl) {
        // The loop body always returns after its first pass, so at most one load is attempted, and
        // none if the subscriber was disposed before it starts.
        return Single.create(emitter -> {
            while (!emitter.isDisposed()) {
                try {
                    emitter.onSuccess(picasso.load(imageUrl).get());
                } catch (Throwable e) {
                    emitter.onError(e);
                }
                return;
            }
        });
    }

    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The file goes into the app's own external Pictures directory; the timestamp gives
            // each share its own file name.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws. On an IOException the method returns null, and the share intent then carries
            // no stream.
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // With no history left, Back leaves the page for the events screen instead of finishing
        // this activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
            goBackToEventsWithArgs();
            return true;
        }
        // If it wasn't the Back key, bubble up to the default system behavior

        return super.onKeyDown(keyCode, event);
    }

    public void goBackToEventsWithArgs(){
        Intent intent = new Intent((this), EventsActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, including this one, so the
        // events screen becomes the root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves like Back with no history, without stepping through the
        // page history.
        if (id == android.R.id.home) {
            goBackToEventsWithArgs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch returns true, so clicked links are never loaded inside the WebView itself; each
     * one is handled natively or passed to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG,"shouldOverrideUrlLoading: url " + url);

            // MailTo
            if (url.startsWith("mailto:")) {
                try {
                    // Drops the seven characters of "mailto:".
                    String mail = url.substring(7);

                    String email = mail.split("\\?")[0];
                    String subject = mail.split("\\?")[1].split("&")[0].substring(8);
                    // A body parameter is required as well; without it this throws
                    mail.split("\\?")[1].split("&")[1].substring(5);

                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    // setData replaces the mailto URL given to the constructor, so the recipient
                    // reaches the mail app only through EXTRA_EMAIL.
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, URLDecoder.decode(subject,"UTF-8"));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    // The link counts as handled even when no mail app is installed.
                    return true;
                }
                 catch (Exception ex) {
                    ex.printStackTrace();
                    // The catch does not return, so after the snackbar the URL still goes through
                    // the checks below and finally to ACTION_VIEW.
                    SnackBarHelper.show(EventWebActivity.this, coordinatorLayout, getString(R.string.error_server));
                }
            }

            // These schemes are passed unchanged to whichever app handles them.
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Target URL
            Uri uri = Uri.parse(url);
            // On the service host, the last path segment selects an in-app action. "share" opens
            // the chooser and the URL is not opened any further.
            if (Uri.parse(BerettaApi.getInstance(EventWebActivity.this).getBaseUrl()).getHost().equals(Uri.parse(url).getHost())){
                Log.d(TAG,"shouldOverrideUrlLoading: BASE_URL true");
                // The last path segment picks the action; a URL with no path gives null and skips
                // straight to the external viewer below.
                String pc = uri.getLastPathSegment();
                if (pc != null) {

                    // Share
                    if (pc.equals("share")) {
                        Log.d(TAG,"shouldOverrideUrlLoading: share endpoint");
                        String message= uri.getQueryParameter("message");
                        Log.d(TAG,"share: message " + message);
                        openSharing(message);
                        return true;
                    }

                    // Favorites
                    else if (pc.equals("favourite")) {
                        Log.d(TAG,"shouldOverrideUrlLoading: favorite endpoint");
                        // Consumed with only a log entry; nothing else happens.
                        return true;
                    }

                    // Notifications
                    else if (pc.equals("notifications")) {
                        Log.d(TAG, "shouldOverrideUrlLoading: notifications endpoint");
                        // Also consumed with only a log entry.
                        return true;
                    }

                    // Calendar
                    else if (pc.equals("calendar")) {
                        Log.d(TAG, "shouldOverrideUrlLoading: calendar endpoint");

                        try {
                            String start= uri.getQueryParameter("start");
                            String end = uri.getQueryParameter("end");

                            Intent calIntent = new Intent(Intent.ACTION_EDIT);
                            calIntent.setType("vnd.android.cursor.item/event");
                            // start and end must be numeric millisecond values; a missing or
                            // non-numeric value throws and is caught below.
                            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Long.parseLong(start));
                            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Long.parseLong(end));
                            startActivity(calIntent);

                            return true;

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // As with mailto, after a failure the URL falls through to the
                            // external viewer below.
                            SnackBarHelper.show(EventWebActivity.this, coordinatorLayout, getString(R.string.error_server));
                        }
                    }
                }
            }

            // Any other link, including other pages on the service host, opens in an external app,
            // and the WebView stays on the current page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Hides the spinner for any finished page; no separate error path hides it.
            if (pd != null) {
                pd.setVisibility(View.GONE);
            }
        }

        public void openSharing(String message){
            // The given message is sent after a fixed prefix; a missing message parameter turns
            // into the text "null".
            String shareBody = "Your share message: " + message;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share your code"));
        }
    }
}
