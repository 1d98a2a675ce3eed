package eu.jalvirix.hiengage.beretta.storelocator;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;
import eu.jalvirix.hiengage.beretta.model.local.FreshDatabase;
import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The range data update from the bundled store list: the store tables are filled, and the
 * localized strings are read back in the app language with the default language as fallback.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorUpdaterTest {

    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void bundledDataFillsTheStoreTables() {
        Context context = ApplicationProvider.getApplicationContext();
        StoreLocatorUpdater.readFromFile(context);

        DaoSession session = MyDaoOpenHelper.getInstance(context).getSession();
        assertEquals(3, session.getStoreDao().count());
        // "Italy" is the country of two ranges and is stored once, linked to both
        assertEquals(1, session.getLocalizableStringDao().queryBuilder()
                .where(LocalizableStringDao.Properties.String.eq("Italy")).count());

        StoreInfoHelper italian = new StoreInfoHelper(session, "it", "Dfl");
        assertEquals("Tiro a Volo Valle Nord", italian.getSingle(1, LocalizableString.Type.StoreName));
        assertEquals(new HashSet<>(Arrays.asList("Fossa", "Skeet")), new HashSet<>(italian.getInStoreStuff(1)));
        StoreInfoHelper english = new StoreInfoHelper(session, "en", "Dfl");
        assertEquals("North Valley Shooting Range", english.getSingle(1, LocalizableString.Type.StoreName));
        assertEquals("Italy", english.getSingle(2, LocalizableString.Type.Country));
    }
}
