package eu.jalvirix.hiengage.beretta.model.local;

import java.lang.reflect.Field;

/**
 * Each Robolectric test gets a new application and database file; the app keeps its open helper
 * and caches in static singletons, which are dropped here so they open the new file.
 */
public final class FreshDatabase {
    private FreshDatabase() {
    }

    public static void reset() throws Exception {
        clear(MyDaoOpenHelper.class, "mInstance");
        clear(RequestsCacheHelper.class, "requestsCacheHelper");
        clear(ImagesCacheHelper.class, "imagesCacheHelper");
    }

    /**
     * Field names must match the singletons' static fields, or getDeclaredField throws and the
     * test fails before it starts.
     */
    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        // The null target is allowed because the field is static.
        f.set(null, null);
    }
}
