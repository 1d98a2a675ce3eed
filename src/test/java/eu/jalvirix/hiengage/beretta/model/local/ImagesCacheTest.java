/*
 * Checks the image cache against a fresh database and fresh singletons for each test, using an 8×8
 * red bitmap. The first test expects the stored bytes to equal the bitmap compressed as PNG at
 * quality 100, saved under the URL as key. The second shortens the static expiration time so the
 * entry expires, then expects lookups to return nothing even after expiry is switched back off.
 */
package eu.jalvirix.hiengage.beretta.model.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import androidx.test.core.app.ApplicationProvider;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The image cache: an image is kept as PNG under its key and returned, until it expires.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesCacheTest {

    /**
     * The reserved .invalid domain never resolves; the string is used only as the cache key.
     */
    private static final String URL = "https://images.invalid/badge/7.png";
    private final Context context = ApplicationProvider.getApplicationContext();
    private Bitmap bitmap;

    @Before
    public void freshDatabase() throws Exception {
        // Drops the static helpers, so this test's cache opens the database file of the new
        // application.
        FreshDatabase.reset();
        bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
    }

    @After
    public void expiryOff() {
        // The expiration time is static, so -1 is restored after every test to keep the setting
        // from leaking into the next one.
        ImagesCacheModel.setExpirationTime(-1);
    }

    @Test
    public void storedImageIsReturnedUnderItsKey() {
        ImagesCacheHelper cache = ImagesCacheHelper.getInstance(context);
        cache.saveImageToCache(URL, new BitmapDrawable(context.getResources(), bitmap));

        ImagesCacheModel cached = cache.getCachedImage(URL);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(URL, cached.getKey());
        assertArrayEquals(png.toByteArray(), cached.getImage());
    }

    @Test
    public void expiredImageIsNotReturned() throws Exception {
        ImagesCacheHelper cache = ImagesCacheHelper.getInstance(context);
        cache.saveImageToCache(URL, new BitmapDrawable(context.getResources(), bitmap));
        assertNotNull(cache.getCachedImage(URL));
        // With 1 as the expiration time and a 20 ms sleep, the stored entry counts as expired at
        // the next lookup.
        ImagesCacheModel.setExpirationTime(1);
        Thread.sleep(20);

        assertNull(cache.getCachedImage(URL));
        ImagesCacheModel.setExpirationTime(-1);
        // A null here even with expiry off means the expired lookup must not leave the entry to be
        // found again.
        assertNull(cache.getCachedImage(URL));
    }
}
