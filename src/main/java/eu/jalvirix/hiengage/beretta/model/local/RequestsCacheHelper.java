package eu.jalvirix.hiengage.beretta.model.local;

import android.content.Context;
import android.database.Cursor;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

public class RequestsCacheHelper {

    private static RequestsCacheHelper requestsCacheHelper;
    private RequestsCacheModelDao dao;
    private DaoSession daoSession;

    /**
     * Measured against the pages in use across the whole database, which also holds cached images. Once images alone
     * exceed 1000000 bytes, every save evicts request rows.
     */
    private static final long MAX_CACHE_SIZE = 1000000;
    /**
     * Compared with String.length(), so it counts UTF-16 characters, not bytes; a response of
     * 150000 characters or more is not cached.
     */
    private static final long CACHE_RESPONSE_SIZE_LIMIT = 150000;


    private Context context;

    private RequestsCacheHelper(Context context) {
        this.context = context;
        this.daoSession = MyDaoOpenHelper.getInstance(context).getSession();
        dao = daoSession.getRequestsCacheModelDao();
    }


    /**
     * Lazily created singleton tied to the application context.
     */
    public static RequestsCacheHelper getInstance(Context context) {
        if (requestsCacheHelper == null) {
            requestsCacheHelper = new RequestsCacheHelper(context.getApplicationContext());
        }
        return requestsCacheHelper;
    }


    private long getDbSize() {
        // Counts only pages holding data: with 300 pages, 50 free and a 4096-byte page size, (300
        // - 50) * 4096 = 1024000, which reaches MAX_CACHE_SIZE.
        return (queryPragma("page_count") - queryPragma("freelist_count")) * queryPragma("page_size");
    }

    private long queryPragma(String pragma) {
        Cursor cursor = daoSession.getDatabase().rawQuery("PRAGMA " + pragma, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            // The cursor is closed even if reading throws.
            cursor.close();
        }
    }

    public RequestsCacheModel getCachedRequest(String urlAndParameters) {
        try {

            // Clears the identity scope so the lookup reads the row fresh from the database.
            dao.detachAll();
            // Both lookup and save strip spaces, so "a b" and "ab" refer to the same cache row.
            urlAndParameters = urlAndParameters.replace(" ", ""); // get rid of spaces
            RequestsCacheModel requestsCacheModel =  dao.queryBuilder().where(RequestsCacheModelDao.Properties.Request.eq(urlAndParameters)).
                    limit(1).unique();

            if (requestsCacheModel != null){
                if (!requestsCacheModel.isExpired()) {
                    LOGD("Requests Cache", "GETTING CACHED REQUEST");
                    return requestsCacheModel;
                } else {
                    LOGD("Requests Cache", "REQUEST EXPIRED, DELETE REQUEST");
                    // The expired row is deleted here, so the following save inserts a fresh row
                    // rather than updating a stale one.
                    dao.queryBuilder().where(RequestsCacheModelDao.Properties.Request.eq(urlAndParameters)).
                            buildDelete().executeDeleteWithoutDetachingEntities();
                    // The bulk delete bypasses entity detaching, so the session cache is cleared.
                    daoSession.clear();
                }
            } else {
                LOGD("Requests Cache", "CACHE NOT EXIST FOR THIS REQUEST");
            }
        } catch (Exception e) {
            // Errors are logged and reported as a miss through the null return.
            LOGD("Get Cached request", e.getMessage());
        }
        return null;
    }

    /**
     * Evicts up to the 10 rows with the oldest lastUpdate per call, whenever the database's used
     * pages reach MAX_CACHE_SIZE.
     */
    private void checkForCacheLimitSize() {
        try {


            long size = getDbSize();
            LOGD("ROTATION", "CACHE SIZE IS: " + size);
            if (size >= MAX_CACHE_SIZE) { // if cache is too big
                // Oldest-first by lastUpdate, capped at 10 rows, so one call can free at most 10
                // entries.
                LinkedList<RequestsCacheModel> listOfRequestsToRemove = new LinkedList<>(dao.queryBuilder()
                        .where(RequestsCacheModelDao.Properties.Id.isNotNull())
                        .orderAsc(RequestsCacheModelDao.Properties.LastUpdate).limit(10).list());

                if (listOfRequestsToRemove.size() != 0) { // and list contains at least one element

                    LinkedList<Long> listOfIdsToDelete = getIdsFromCacheModel(listOfRequestsToRemove);

                    LOGD("ROTATION", "FIRST ID: " + listOfRequestsToRemove.getFirst().id);
                    LOGD("ROTATION", "LAST ID: " + listOfRequestsToRemove.getLast().id);
                    LOGD("ROTATION", "LAST TIME: " + listOfRequestsToRemove.getLast().lastUpdate);
                    dao.queryBuilder().where(RequestsCacheModelDao.Properties.Id.in(listOfIdsToDelete)).
                            buildDelete().executeDeleteWithoutDetachingEntities();
                    // Clears the session so no in-memory entities for the deleted ids remain.
                    daoSession.clear();

                }
            }

        } catch (Exception e) {
            LOGD("ROTATION", e.getMessage());
        }
    }

    private LinkedList<Long> getIdsFromCacheModel(List<RequestsCacheModel> listOfRequestsToRemove) {
        LinkedList<Long> listOfIds = new LinkedList<>();
        for (RequestsCacheModel requestsCacheModel : listOfRequestsToRemove) {
            listOfIds.add(requestsCacheModel.getId());
        }
        return listOfIds;
    }

    public void saveCallToCache(String request, String response) {
        try {
            LOGD("Requests Cache", "TRY TO SAVE: " + request.replace(" ", ""));
            LOGD("Requests Cache", "TRY TO SAVE (size): " + request.replace(" ", "").length());
            // do not update the cache if request is null or empty
            if (request != null && !request.isEmpty() &&
                    response != null && !response.isEmpty() && !isResponseExceedSizeLimit(response)) {
                // Normalized before the lookup so the stored key matches what getCachedRequest
                // searches for.
                request = request.replace(" ", ""); // get rid of spaces
                // Eviction runs before the lookup; if it removes this request's own row, the save
                // falls through to an insert.
                checkForCacheLimitSize(); // remove the least recently used if cache is too big

                // Null here covers a missing row, an expired row that was just deleted, or a
                // failed lookup.
                RequestsCacheModel requestSaved = getCachedRequest(request);

                LOGD("Requests Cache", "SAVE THIS REQUEST: " + request);
                LOGD("Requests Cache", "SAVE THIS RESPONSE: " + response);

                if (requestSaved == null) {  // new value
                    LOGD("Requests Cache", "New call, create in cache");
                    RequestsCacheModel entry = new RequestsCacheModel(request, response, Calendar.getInstance().getTimeInMillis());
                    dao.insert(entry);
                } else {
                    LOGD("Requests Cache", "Old call, so update");
                    requestSaved.setResponse(response);
                    requestSaved.setLastUpdate(Calendar.getInstance().getTimeInMillis());
                    // The new timestamp makes this row the newest and the last one evicted.
                    dao.update(requestSaved);
                }
            }
        } catch (Exception e) {
            LOGD("save cached request", e.getMessage());
        }
    }

    private boolean isResponseExceedSizeLimit(String response) {
        // Uses >=, so a response exactly at the limit counts as too large.
        if (response.length() >= CACHE_RESPONSE_SIZE_LIMIT) {
            LOGD("Requests Cache", "Response exceed quota: " + response.length());
            return true;
        } else {
            return false;
        }
    }

}
