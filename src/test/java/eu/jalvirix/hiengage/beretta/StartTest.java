package eu.jalvirix.hiengage.beretta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.File;
import java.io.FileOutputStream;

import eu.jalvirix.hiengage.beretta.auth.AccountAuthenticator;
import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import standin.backend.BackendServer;

/**
 * "Start" the app: the backend stand-in is started on a free port and the app pointed at it; the MAIN/LAUNCHER
 * activity is resolved from the merged manifest and launched in Robolectric; each screen it starts is launched in
 * turn until one stays; what that screen draws is saved to target/screenshots/start.png. Robolectric's AccountManager
 * binds no authenticator, so an add-account request is handed to the app's authenticator here, as Android would.
 *   mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        // Port 0 lets the system pick a free port. The URL is set before any screen launches, so
        // every request goes to this server.
        System.setProperty("beretta.baseUrl", backend.start(0));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void startLauncherActivity() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        ShadowAccountManager accounts = shadowOf(AccountManager.get(ctx));
        // The app's account type is registered, so AccountManager treats it as a known type.
        accounts.addAuthenticator(AccountUtils.ACCOUNT_TYPE);

        Activity activity = launch(launch);
        // At most five hand-offs are followed, so screens that keep starting each other still end.
        for (int step = 0; step < 5; step++) {
            // A start made through the application context lands on the application's shadow, and
            // a start made from the activity lands on the activity's. Both are checked.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // A pending add-account request is looked at only when no screen was started.
            Bundle options = next == null ? accounts.getNextAddAccountOptions() : null;
            if (options != null) {
                // The authenticator answers with the sign-in intent under KEY_INTENT, and that
                // becomes the next screen.
                next = new AccountAuthenticator(ctx).addAccount(null, AccountUtils.ACCOUNT_TYPE,
                        AccountUtils.AUTH_TOKEN_TYPE, null, options).getParcelable(AccountManager.KEY_INTENT);
            }
            // An intent without a component names no class to build, so the current screen is
            // kept.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = launch(next);
        }

        View decor = activity.getWindow().getDecorView();
        // A zero width means the window was never laid out, and createBitmap would throw.
        assertTrue(decor.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("STARTED " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
    }

    /** Launches one screen and lets its background work (network calls on other threads) come back to it. */
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // This is a fixed wait of 30 × 100 ms, about 3 s. Running the main looper after each sleep
        // delivers what the worker threads posted meanwhile.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
