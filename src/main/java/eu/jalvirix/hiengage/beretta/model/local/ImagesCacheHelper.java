/*
 * Stores downloaded images as PNG blobs in the shared SQLite database, keyed by URL, with a
 * last-update timestamp. saveImageToCache compresses a drawable, rejects oversized results, then
 * runs checkForCacheLimitSize. That step measures the database file and deletes the ten oldest
 * rows when the file has grown too large. Next, getCachedImage looks for an existing row, which
 * decides between insert and update. getCachedImage also deletes an expired row and returns null,
 * so callers treat expiry the same as a miss. The DAO and session come from the single
 * MyDaoOpenHelper instance and are shared with the request cache.
 */
package eu.jalvirix.hiengage.beretta.model.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

public class ImagesCacheHelper {

    /**
     * Lazily created singleton; getInstance stores the application context so the helper does not
     * hold an activity.
     */
    private static ImagesCacheHelper imagesCacheHelper;
    private ImagesCacheModelDao dao;
    private DaoSession daoSession;

    /**
     * Compared with the byte length of the whole database file, which also holds the request
     * cache.
     */
    private static final long MAX_CACHE_SIZE = 10000000;
    /**
     * A compressed image of 3000000 bytes or more is not cached; 2999999 bytes is accepted.
     */
    private static final long CACHE_IMAGE_SIZE_LIMIT = 3000000;


    private Context context;

    private ImagesCacheHelper(Context context) {
        this.context = context;
        this.daoSession = MyDaoOpenHelper.getInstance(context).getSession();
        dao = daoSession.getImagesCacheModelDao();
    }


    public static ImagesCacheHelper getInstance(Context context) {
        if (imagesCacheHelper == null) {
            imagesCacheHelper = new ImagesCacheHelper(context.getApplicationContext());
        }
        return imagesCacheHelper;
    }


    private long getDbSize() {
        // Measures the on-disk file for the whole database, not just image rows.
        File file = context.getDatabasePath(MyDaoOpenHelper.DB_NAME);
        return file.length();
    }

    public ImagesCacheModel getCachedImage(String url) {
        try {

            // Clears the DAO identity scope so the query returns a row read fresh from the
            // database, not a cached entity.
            dao.detachAll();
            ImagesCacheModel imageCached =  dao.queryBuilder().where(ImagesCacheModelDao.Properties.Key.eq(url)).
                    limit(1).unique();

            if (imageCached != null){
                if (!imageCached.isExpired()) {
                    LOGD("Images Cache", "GETTING CACHED IMAGE");
                    return imageCached;
                } else {
                    LOGD("Images Cache", "IMAGE EXPIRED, DELETE IMAGE");
                    // The expired row is removed here, so a later save with the same URL inserts a
                    // new row instead of clashing with the unique KEY index.
                    dao.queryBuilder().where(ImagesCacheModelDao.Properties.Key.eq(url)).
                            buildDelete().executeDeleteWithoutDetachingEntities();
                    // The delete bypasses entity detaching, so the whole session cache is cleared
                    // to drop any stale copies.
                    daoSession.clear();
                }
            } else {
                LOGD("Images Cache", "CACHE NOT EXIST FOR THIS REQUEST");
            }
        } catch (Exception e) {
            // Any failure is logged and treated as a cache miss through the null return below.
            LOGD("Get Cached request", e.getMessage());
        }
        return null;
    }

    private void checkForCacheLimitSize() {
        try {


            long size = getDbSize();
            LOGD("ROTATION", "CACHE SIZE IS: " + size);
            if (size >= MAX_CACHE_SIZE) { // if cache is too big
                // Picks at most 10 rows with the smallest lastUpdate, i.e. the least recently
                // saved images.
                LinkedList<ImagesCacheModel> listOfRequestsToRemove = new LinkedList<>(dao.queryBuilder()
                        .where(ImagesCacheModelDao.Properties.Id.isNotNull())
                        .orderAsc(ImagesCacheModelDao.Properties.LastUpdate).limit(10).list());

                if (listOfRequestsToRemove.size() != 0) { // and list contains at least one element

                    LinkedList<Long> listOfIdsToDelete = getIdsFromCacheModel(listOfRequestsToRemove);

                    LOGD("ROTATION", "FIRST ID: " + listOfRequestsToRemove.getFirst().key);
                    LOGD("ROTATION", "LAST ID: " + Arrays.toString(listOfRequestsToRemove.getLast().image));
                    LOGD("ROTATION", "LAST TIME: " + listOfRequestsToRemove.getLast().lastUpdate);
                    dao.queryBuilder().where(ImagesCacheModelDao.Properties.Id.in(listOfIdsToDelete)).
                            buildDelete().executeDeleteWithoutDetachingEntities();
                    // The bulk delete bypasses entity detaching, so the session is cleared to drop
                    // in-memory copies of the removed rows.
                    daoSession.clear();

                }
            }

        } catch (Exception e) {
            // Eviction failures are only logged; saving continues afterwards.
            LOGD("ROTATION", e.getMessage());
        }
    }

    private LinkedList<Long> getIdsFromCacheModel(List<ImagesCacheModel> listOfRequestsToRemove) {
        LinkedList<Long> listOfIds = new LinkedList<>();
        for (ImagesCacheModel requestsCacheModel : listOfRequestsToRemove) {
            listOfIds.add(requestsCacheModel.getId());
        }
        return listOfIds;
    }

    /**
     * The cast throws when the drawable is not a BitmapDrawable; that exception, and any database
     * error, is caught and logged, and nothing is saved.
     */
    public void saveImageToCache(String url, Drawable image) {

        try {
            Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encodes to PNG before any checks, so the size limit applies to the compressed bytes,
            // not the raw bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            LOGD("Image Cache", "TRY TO SAVE: " + byteArray);
            LOGD("Image Cache", "TRY TO SAVE (size): " + byteArray.length);

            // do not update the cache if url is null or empty
            if (url != null && !url.isEmpty() && !isImageExceedSizeLimit(byteArray)) {
                // Eviction runs before the lookup, so the row for this URL may itself be evicted;
                // the save then takes the insert branch.
                checkForCacheLimitSize(); // remove the least recently used if cache is too big

                // Returns null for missing, expired (now deleted) or failed lookups, each of which
                // leads to an insert.
                ImagesCacheModel imageSaved = getCachedImage(url);

                LOGD("Images Cache", "SAVE THIS URL: " + url);
                LOGD("Images Cache", "SAVE THIS IMAGE: " + Arrays.toString(byteArray));

                if (imageSaved == null) {  // new value
                    LOGD("Images Cache", "New call, create in cache");
                    ImagesCacheModel entry = new ImagesCacheModel(url, byteArray, Calendar.getInstance().getTimeInMillis());
                    dao.insert(entry);
                } else {
                    LOGD("Images Cache", "Old call, so update");
                    imageSaved.setImage(byteArray);
                    imageSaved.setLastUpdate(Calendar.getInstance().getTimeInMillis());
                    // Replacing the blob and timestamp makes the row the newest and the last
                    // candidate for eviction.
                    dao.update(imageSaved);
                }
            }
        } catch (Exception e) {
            LOGD("save cached image", e.getMessage());
        }
    }

    /**
     * Uses >=, so an array exactly at the limit counts as too large.
     */
    private boolean isImageExceedSizeLimit(byte[] image) {
        if (image.length >= CACHE_IMAGE_SIZE_LIMIT) {
            LOGD("Images Cache", "Image exceed quota: " + image.length);
            return true;
        } else {
            return false;
        }
    }

}
