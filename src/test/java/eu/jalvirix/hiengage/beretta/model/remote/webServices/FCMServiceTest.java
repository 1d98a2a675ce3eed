/*
 * Drives FCMService directly to check push handling from token registration to the screen a
 * notification opens. Each test starts a fresh session and a BackendServer whose URL goes into
 * beretta.baseUrl. The test signs in, registers a device token and waits until
 * RuntimeStorageManager holds it. It then makes the app look like a cached background process and
 * feeds two data messages. The notification's content intent is replayed into SplashActivity, and
 * the activity that starts next must be EventWebActivity with the later message's event URL.
 */
package eu.jalvirix.hiengage.beretta.model.remote.webServices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.utils.RuntimeStorageManager;
import eu.jalvirix.hiengage.beretta.view.activity.EventWebActivity;
import eu.jalvirix.hiengage.beretta.view.activity.SplashActivity;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

/**
 * Push messages: a new token is registered with the stand-in backend; a message received in the
 * background shows a notification that opens the start screen, which routes to its event (not to
 * an earlier notification's).
 */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private Application app;
    private BackendServer backend;
    /**
     * Kept so the expected event URL is built from the same base the server answers on.
     */
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.freshSession(app);
        backend = new BackendServer();
        baseUrl = backend.start(0);
        System.setProperty("beretta.baseUrl", baseUrl);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void eventMessageShowsNotificationThatOpensTheEvent() {
        AuthResponse auth = StandIn.signInWithAccount(app);
        // The sign-in token goes into Session, and the setup wizard flag is turned off, before the
        // service or the splash screen is created.
        Session.getInstance(app).setAuthToken(auth.getAuthToken());
        Session.getInstance(app).setSetupWizardWanted(false);

        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        service.onNewToken("device-token-1");
        // The token reaches RuntimeStorageManager only after some delay, so the test polls with
        // StandIn.waitFor instead of checking straight away.
        StandIn.waitFor(() -> "device-token-1".equals(RuntimeStorageManager.getInstance().getNotificationToken()));

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Gives ShadowMediaPlayer media info for the default notification sound URI (duration 100,
        // no preparation delay), so a player pointed at that sound has something to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        // One process entry for this package, with this pid and uid and importance
        // IMPORTANCE_CACHED, makes the app appear to run in the background.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        background.uid = Process.myUid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // An earlier event's notification: the later one must open its own event, not this one.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("eventId", "500").build());
        // The later message carries the title, the body and event 501, and the shown notification
        // must come from it.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("twi_title", "Winter Trap Cup")
                .addData("twi_body", "Registrations are open")
                .addData("eventId", "501")
                .build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0; its title must be the later message's title.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Winter Trap Cup", notification.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent unwraps the Intent held by the PendingIntent; it has to target
        // SplashActivity, not the event screen directly.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        // SplashActivity starts its next screen only after some delay, so the test polls until a
        // started activity is queued.
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EventWebActivity.class.getName(), next.getComponent().getClassName());
        // The expected URL is the base URL followed by event/501/appWebPage/event; id 501 shows
        // that the earlier message's 500 was not reused.
        assertEquals(baseUrl + "event/501/appWebPage/event", next.getStringExtra("EXTRA_URL"));
    }
}
