/*
 * Refreshes the local store table from one of three sources: an HTTP URL read asynchronously, a
 * repository call made on the caller's thread, or a bundled raw JSON resource. Each source is
 * parsed into a StoreGsonModel and its stores are written in one database transaction. The model's
 * lastUpdateMillis is then saved in the default shared preferences. That saved value drives later
 * runs: it is sent as a request parameter, compared with new data to decide whether to write, and
 * checked against 10 to decide whether the bundled file is needed as a fallback.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.data.DaoSession;
import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;
import eu.jalvirix.hiengage.beretta.model.remote.repo.TavLocatorRepo;
import eu.jalvirix.hiengage.beretta.utils.Action;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.greendao.database.Database;

public class StoreLocatorUpdater {
    private static final String TAG = StoreLocatorUpdater.class.getSimpleName();
    /**
     * Attached to every request built here, so calls can be found by tag in OkHttp.
     */
    private static final String OK_HTTP_CANCELLABLE_TAG = TAG;
    /**
     * Shared-preferences key holding the lastUpdateMillis of the last data written to the
     * database.
     */
    private static final String PREFS_LAST_STORE_LIST_UPDATE = "PREFS_LAST_STORE_LIST_UPDATE";


    public static void update(Context cntx, String urlString) {
        // A null URL or one shorter than four characters ends the call before any request is made.
        if (urlString == null || urlString.length() < 4) return;

        // OkHttp runs this callback on its background thread, so the parsing and database writes
        // below happen off the caller's thread.
        update(cntx, urlString, new Action<Reader>() {
            @Override
            public void call(Reader reader) {

                StoreGsonModel storeGsonModel;
                // Read from the file
                if (reader == null) {
                    // A null reader means the request failed or returned a non-success status; the
                    // bundled file is used only while the stored value is below 10, which includes
                    // the default of 0.
                    long lastUpdate = getLastUpdate(cntx);
                    if (lastUpdate >= 10) return;
                    storeGsonModel = StoreGsonModel.readFrom(cntx, R.raw.store_locator_v3_2019_gen_17);

                    // Read from the remote
                } else {
                    // The response body is parsed directly from the stream into the model.
                    storeGsonModel = new Gson().fromJson(reader, StoreGsonModel.class);
                }


                // Update the Database
                DaoSession daoSession = MyDaoOpenHelper.getInstance(cntx).getSession();
                Database database = daoSession.getDatabase();
                // All store inserts happen in one transaction; endTransaction is reached even if
                // insert throws.
                database.beginTransaction();
                try {
                    // This path calls StorageUpdateHelper.insert, while the other two entry points
                    // call insertAndDeletePrevious.
                    StorageUpdateHelper.insert(daoSession, storeGsonModel.stores);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                // Written whatever its value compared with the stored one; if the insert throws,
                // this line is never reached and the old value stays.
                putLastUpdate(cntx, storeGsonModel.lastUpdateMillis);
            }
        });

    }

    /**
     * Try to read the latest updates.
     * Read stored values, if not stored or older the last update read from file goes into db
     *
     * @param cntx app context
     */
    public static void update(Context cntx) {

        StoreGsonModel storeGsonModel = null;

        // Read from the webservice
        TavLocatorRepo tavLocatorRepo = TavLocatorRepo.getInstance(cntx);

        //!!!DON'T CATCH EXCEPTION!!!
        storeGsonModel = tavLocatorRepo.getTavs();

        // Read stored values, if not stored or older the last update read from file goes into db
        long lastUpdate = getLastUpdate(cntx);

        // Check if call go fail else read from file
        if (storeGsonModel == null) {
            LogUtils.LOGD(TAG, "Get tav call failed");
            // Same rule as the URL path: if the stored value is at least 10, a failed call leaves
            // the database untouched.
            if (lastUpdate >= 10) {
                LogUtils.LOGD(TAG, "no need to read from file");
                return;
            }
            LogUtils.LOGD(TAG, "Read tavs from file");
            storeGsonModel = StoreGsonModel.readFrom(cntx, R.raw.store_locator_v3_2019_gen_17);
        }

        // update db
        if (storeGsonModel.lastUpdateMillis > lastUpdate) {
            LogUtils.LOGD(TAG, "Updating tavs");
            DaoSession daoSession = MyDaoOpenHelper.getInstance(cntx).getSession();
            Database database = daoSession.getDatabase();
            database.beginTransaction();
            try {
                StorageUpdateHelper.insertAndDeletePrevious(daoSession, storeGsonModel.stores);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // Reached only if insertAndDeletePrevious did not throw, because the exception passes
            // through the finally block.
            putLastUpdate(cntx, storeGsonModel.lastUpdateMillis);
        } else {
            LogUtils.LOGD(TAG, "No tavs to update");
        }

    }


    public static void readFromFile(Context cntx) {
        StoreGsonModel storeGsonModel = null;

        // Read from the file
        storeGsonModel = StoreGsonModel.readFrom(cntx, R.raw.store_locator_v3_2019_gen_17);

        // Update the Database if it is empty or older than the file
        DaoSession daoSession = MyDaoOpenHelper.getInstance(cntx).getSession();

        List<Store> stores = daoSession.getStoreDao().queryBuilder().list();
        // Writes when the table is empty or the file is newer than the stored value, so a first
        // launch always fills the table even if a value is already stored.
        if (stores == null || stores.size() == 0 || storeGsonModel.lastUpdateMillis > getLastUpdate(cntx)) {
            LogUtils.LOGD("StoreUpdater", "Update");
            Database database = daoSession.getDatabase();
            database.beginTransaction();
            StorageUpdateHelper.insertAndDeletePrevious(daoSession, storeGsonModel.stores);
            database.setTransactionSuccessful();
            database.endTransaction();
            putLastUpdate(cntx, storeGsonModel.lastUpdateMillis);
        }
    }


    /**
     * async call, the callback receives the response reader or null on failure
     *
     * @param context
     * @param urlString
     * @param callback
     */
    public static void update(Context context, String urlString, final Action<Reader> callback) {
        long lastUpdate = getLastUpdate(context);
        // The stored value is sent as a query parameter, for example ?dataAggiornamento=0 when
        // nothing was saved, so urlString must not already carry its own query string.
        Request request = new Request.Builder()
                .url(urlString + "?dataAggiornamento=" + lastUpdate)
                .tag(OK_HTTP_CANCELLABLE_TAG)
                .build();

        // A new client is created for every call.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                try {
                    // On failure the callback gets null, and anything it throws is printed instead
                    // of passed on.
                    callback.call(null);
                } catch (Throwable o) {
                    o.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        // Exceptions from reading the body or from the callback's database work
                        // are caught and printed here.
                        Reader reader = response.body().charStream();
                        callback.call(reader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success status leads to the same null-reader path as a network
                    // failure.
                    if (callback != null) callback.call(null);
                }
            }
        });

    }

    /**
     * apply() saves the value to disk asynchronously, but later reads in this process see it at
     * once.
     */
    private static void putLastUpdate(Context cntx, Long value) {
        PreferenceManager.getDefaultSharedPreferences(cntx)
                .edit()
                .putLong(PREFS_LAST_STORE_LIST_UPDATE, value)
                .apply();
    }


    /**
     * Returns 0 when nothing has been stored.
     */
    private static long getLastUpdate(Context cntx) {
        return PreferenceManager.getDefaultSharedPreferences(cntx)
                .getLong(PREFS_LAST_STORE_LIST_UPDATE, 0);
    }

}
