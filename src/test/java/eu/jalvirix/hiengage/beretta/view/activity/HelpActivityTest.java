/*
 * Checks HelpActivity's version label and its two links. The BackendServer's base URL is kept in a
 * field so the support link can be compared against it. The support link starts WebViewActivity,
 * which is built from that intent. It must show the support title, load the support page with a
 * language code, and start finishing when closed. The licences link starts an intent carrying an
 * asset URL, and that asset itself must open.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.customtabs.WebViewActivity;
import standin.backend.BackendServer;

/**
 * The help screen opens the support page of the stand-in backend and the bundled licences in the
 * in-app web viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private Application app;
    private BackendServer backend;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        // Kept in a field because the loaded support URL is later checked to begin with it.
        baseUrl = backend.start(0);
        System.setProperty("beretta.baseUrl", baseUrl);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void linksOpenInTheWebViewer() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // contains rather than equals, so other text around the version number is allowed.
        assertTrue(((TextView) help.findViewById(R.id.versionTextView)).getText().toString().contains("1.0.0"));

        help.findViewById(R.id.supportTextView).performClick();
        Intent support = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), support.getComponent().getClassName());
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, support).setup().get();
        assertEquals(app.getString(R.string.support), ((TextView) viewer.findViewById(R.id.toolbarTitle)).getText().toString());
        String loaded = shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is compared; the value after lang_code= is not checked.
        assertTrue(loaded, loaded.startsWith(baseUrl + "support?lang_code="));
        viewer.findViewById(R.id.closeParent).performClick();
        // isFinishing turns true once the close button has called finish.
        assertTrue(viewer.isFinishing());

        help.findViewById(R.id.licenseTextView).performClick();
        Intent licenses = shadowOf(help).getNextStartedActivity();
        // The licences intent is only inspected, not built into an activity.
        assertEquals("file:///android_asset/licenses.html", licenses.getStringExtra(WebViewActivity.EXTRA_URL));
        // Opening and closing the asset proves licenses.html is bundled. A missing file throws,
        // and the test fails.
        app.getAssets().open("licenses.html").close();
    }
}
