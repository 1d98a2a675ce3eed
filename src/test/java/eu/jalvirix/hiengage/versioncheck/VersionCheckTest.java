/*
 * Starts a local BackendServer and points the app at it through the "beretta.baseUrl" system
 * property. VersionCheck.checkVersion then fetches the version descriptor with Italian as the
 * language and an old installed version. The test waits for the dialog, taps OK and reads the
 * activity Robolectric records as started next. It also checks one numeric version comparison on
 * its own.
 */
package eu.jalvirix.hiengage.versioncheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.view.activity.HelpActivity;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * The new-version check reads the version descriptor the stand-in backend publishes.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private BackendServer backend;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        // baseUrl is kept because the descriptor URL and the expected update link are both built
        // from it.
        baseUrl = backend.start(0);
        System.setProperty("beretta.baseUrl", baseUrl);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * An older installed version gets the update prompt in its language; OK opens the update link.
     */
    @Test
    public void olderVersionIsOfferedTheUpdate() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The descriptor URL is the base URL plus a path from the string resources. The callback
        // does nothing, since the test watches the dialog instead.
        VersionCheck.checkVersion(activity, baseUrl + activity.getString(R.string.version_check_path), "it", "0.9.12", (e, descriptor) -> { });
        // The dialog appears only after the network round trip, so the test polls for it.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nuova versione", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the click handler start its activity before the test reads it.
        ShadowLooper.idleMainLooper();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(baseUrl + "support", update.getDataString());
        // Parts are compared as numbers: 10 is greater than 9, so "1.10" is newer and the result
        // is 1. A plain string comparison would rank "1.10" lower, because '1' sorts before '9'.
        assertEquals(1, VersionCheck.versionCompare("1.10", "1.9"));
    }
}
