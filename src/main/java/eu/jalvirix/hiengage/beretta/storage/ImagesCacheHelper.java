/*
 * Stores images in a database table keyed by URL, as PNG bytes with a last-update time in
 * milliseconds. saveImageToCache encodes the drawable and drops it when the URL is null or empty
 * or the bytes reach 3,000,000. It then trims old rows once the database file reaches 10,000,000
 * bytes, and either inserts a new row or updates the one that getCachedImage finds. getCachedImage
 * deletes a row, rather than returning it, when the model reports it expired. One shared instance
 * holds the application context, the session and the DAO.
 */
package eu.jalvirix.hiengage.beretta.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import eu.jalvirix.hiengage.beretta.models.DaoSession;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ImagesCacheHelper {

    private Context context;

    private DaoSession daoSession;
    private ImagesCacheModelDao dao;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ImagesCacheHelper imagesCacheHelper;

    /**
     * Encoded images of this many bytes or more are not stored.
     */
    private static final long CACHE_IMAGE_SIZE_LIMIT = 3000000l;
    /**
     * Database file size in bytes at which each save first deletes up to ten of the oldest rows.
     */
    private static final long MAX_CACHE_SIZE = 10000000l;

    /**
     * Stores the application context rather than the caller's; once the instance exists, a later
     * call's context is ignored.
     */
    public static ImagesCacheHelper getInstance(Context context){
        if(imagesCacheHelper==null)
            imagesCacheHelper = new ImagesCacheHelper(context.getApplicationContext());
        return imagesCacheHelper;
    }


    @SuppressWarnings("CheckResult")
    private ImagesCacheHelper(Context context){
        this.context = context;
        // Takes the DAO from the shared session of MyDaoOpenHelper, which creates the tables on
        // first use.
        daoSession = MyDaoOpenHelper.getInstance(context).getSession();
        dao = daoSession.getImagesCacheModelDao();
    }

    /**
     * Measures the whole database file, so other tables count toward the cache limit; a missing
     * file gives 0.
     */
    private long getDbSize() {
        File file = context.getDatabasePath("beretta.db");
        return file.length();
    }

    /**
     * Returns the stored row for the URL, or null when none exists, when it has expired, or when
     * any exception occurs.
     */
    public ImagesCacheModel getCachedImage(String url) {

        ImagesCacheModel cached = null;

        try {
            // Clears the DAO's identity scope first so the query builds a fresh entity from the
            // table instead of returning a held instance.
            dao.detachAll();

            // The unique index on KEY allows at most one match; unique() returns null when nothing
            // matches.
            cached = dao.queryBuilder()
                    .where(ImagesCacheModelDao.Properties.Key.eq(url))
                    .limit(1)
                    .unique();

            if (cached == null) {
                LogUtils.LOGD("Images Cache", "CACHE NOT EXIST FOR THIS REQUEST");

            } else if (cached.isExpired()) {
                LogUtils.LOGD("Images Cache", "IMAGE EXPIRED, DELETE IMAGE");
                // Deletes by key without detaching held entities, so the session is cleared next
                // to drop any stale copy.
                dao.queryBuilder().where(ImagesCacheModelDao.Properties.Key.eq(url)).buildDelete().executeDeleteWithoutDetachingEntities();
                daoSession.clear();
                cached = null;
            } else {
                LogUtils.LOGD("Images Cache", "GETTING CACHED IMAGE");
            }

        } catch (Exception ex) {
            LogUtils.LOGD("Get Cached request", ex.getMessage());
            cached = null;
        }

        return cached;
    }

    /**
     * Deletes up to ten rows with the oldest lastUpdate when the file has reached MAX_CACHE_SIZE.
     * SQLite may keep freed pages in the file, so the measured size can stay at or above the limit
     * afterwards.
     */
    private void checkForCacheLimitSize() {
        try {
            long dbSize = getDbSize();
            LogUtils.LOGD("ROTATION", "CACHE SIZE IS: " + dbSize);

            if (dbSize >= MAX_CACHE_SIZE) {
                // Id is the autoincrement primary key and so is set on every stored row, which
                // makes this where clause match all rows; ascending lastUpdate puts the least
                // recently saved rows first.
                LinkedList<ImagesCacheModel> modelsToDelete = new LinkedList<>(
                        dao.queryBuilder()
                                .where(ImagesCacheModelDao.Properties.Id.isNotNull())
                                .orderAsc(ImagesCacheModelDao.Properties.LastUpdate)
                                .limit(10)
                                .list()
                );

                // Skips the delete when the table is empty even though the file is large.
                if (modelsToDelete.size() != 0) {
                    LinkedList<Long> idsToDelete = getIdsFromCacheModel(modelsToDelete);

                    LogUtils.LOGD("ROTATION", "FIRST ID: " + modelsToDelete.getFirst().key);
                    LogUtils.LOGD("ROTATION", "LAST ID: " + Arrays.toString(modelsToDelete.getLast().image));
                    LogUtils.LOGD("ROTATION", "LAST TIME: " + modelsToDelete.getLast().lastUpdate);


                    // Deletes by the id list, then clears the session to drop entities that may
                    // still be held in memory.
                    dao.queryBuilder().where(ImagesCacheModelDao.Properties.Id.in(idsToDelete)).buildDelete().executeDeleteWithoutDetachingEntities();
                    daoSession.clear();
                }
            }

        } catch (Exception ex) {
            LogUtils.LOGD("ROTATION", ex.getMessage());
        }

    }

    /**
     * Collects ids in list order for the IN clause of the delete.
     */
    private LinkedList<Long> getIdsFromCacheModel(List<ImagesCacheModel> list) {
        LinkedList<Long> ids = new LinkedList<>();
        for (ImagesCacheModel model : list) {
            ids.add(model.id);
        }

        return ids;
    }

    /**
     * Failures at any step, including a drawable that is not a BitmapDrawable, are logged and the
     * image is not saved.
     */
    public void saveImageToCache(String url, Drawable drawable) {

        try {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] image = stream.toByteArray();

            LogUtils.LOGD("Image Cache", "TRY TO SAVE: " + image);
            LogUtils.LOGD("Image Cache", "TRY TO SAVE (size): " + image.length);


            // Encoding runs before this check, so a null or empty URL still pays for compression
            // and is then dropped.
            if (url != null && !url.isEmpty()) {

                // IF IMAGE EXCEED SIZE LIMIT, NOT ALLOWED SAVE IN CACHE
                if (!isImageExceedSizeLimit(image)) {

                    // Trims before the lookup and the write; the trimmed rows may include this
                    // URL's row, which then turns into an insert.
                    checkForCacheLimitSize();

                    // Also deletes an expired row for this URL, so an expired entry becomes a
                    // fresh insert rather than an update.
                    final ImagesCacheModel cached = getCachedImage(url);

                    LogUtils.LOGD("Images Cache", "SAVE THIS URL: " + url);
                    LogUtils.LOGD("Images Cache", "SAVE THIS IMAGE: " + Arrays.toString(image));


                    if (cached == null) {
                        // THE CACHE NOT EXIST FOR THIS REQUEST
                        LogUtils.LOGD("Images Cache", "New call, create in cache");
                        // The new row gets its id from the database through updateKeyAfterInsert.
                        ImagesCacheModel model = new ImagesCacheModel(url, image, Calendar.getInstance().getTimeInMillis());
                        dao.insert(model);

                    } else {
                        //EXIST AN OLD CACHE FOR THIS REQUEST -> UPDATE TIME AND IMAGE
                        LogUtils.LOGD("Images Cache", "Old call, so update");
                        // Updating keeps the existing row and its id, so a second insert does not
                        // clash with the unique KEY index.
                        cached.setImage(image);
                        cached.setLastUpdate(Calendar.getInstance().getTimeInMillis());
                        dao.update(cached);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.LOGD("save cached image", ex.getMessage());
        }

    }

    /**
     * Uses >=, so an encoding of exactly 3,000,000 bytes is rejected while 2,999,999 bytes is
     * accepted.
     */
    private boolean isImageExceedSizeLimit(byte[] image) {
        if (image.length >= CACHE_IMAGE_SIZE_LIMIT) {
            LogUtils.LOGD("Images Cache", "Image exceed quota: " + image.length);
            return true;
        }

        return false;
    }
}
