package eu.jalvirix.hiengage.beretta.storelocator;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.model.data.DaoSession;
import eu.jalvirix.hiengage.beretta.model.local.FreshDatabase;
import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;
import eu.jalvirix.hiengage.beretta.view.activity.StandIn;
import standin.backend.BackendServer;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The range data update from the stand-in backend: with no answer an empty database takes the
 * bundled store list; the server's newer list then replaces it, and its localized strings are read
 * back in the app language with the default language as fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorUpdaterTest {

    private Context context;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // An empty database is the condition under which the bundled list is taken.
        FreshDatabase.reset();
        context = ApplicationProvider.getApplicationContext();
        StandIn.freshSession(context);
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void bundledListFirstThenTheServersNewerList() {
        DaoSession session = MyDaoOpenHelper.getInstance(context).getSession();
        // not signed in: the server refuses and the empty database takes the bundled list
        StoreLocatorUpdater.update(context);
        // Three stores from the bundled list.
        assertEquals(3, session.getStoreDao().count());
        // Store 1's name, read with "it" as the app language and "Dfl" as the fallback.
        assertEquals("Tiro a Volo Valle Nord", new StoreInfoHelper(session, "it", "Dfl").getSingle(1, LocalizableString.Type.StoreName));

        AuthResponse auth = StandIn.signIn(context);
        Session.getInstance(context).setAuthToken(auth.getAuthToken());
        StoreLocatorUpdater.update(context);
        // The server's list replaces the bundled one outright: 2 stores, not 3 + 2.
        assertEquals(2, session.getStoreDao().count());
        // "Italy" is the country of both stores and is stored once, linked to both
        assertEquals(1, session.getLocalizableStringDao().queryBuilder()
                .where(LocalizableStringDao.Properties.String.eq("Italy")).count());
        StoreInfoHelper italian = new StoreInfoHelper(session, "it", "Dfl");
        assertEquals("Armeria Centrale", italian.getSingle(1, LocalizableString.Type.StoreName));
        // Compared as sets, so the order the in-store items come back in does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Fossa", "Skeet")), new HashSet<>(italian.getInStoreStuff(2)));
        // The same store data read with "en" gives the English name.
        assertEquals("Hill Range", new StoreInfoHelper(session, "en", "Dfl").getSingle(2, LocalizableString.Type.StoreName));
    }
}
