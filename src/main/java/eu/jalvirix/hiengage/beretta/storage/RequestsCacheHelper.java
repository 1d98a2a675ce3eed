/*
 * Caches request/response string pairs in a SQLite table through greenDAO, keyed by the request
 * text with every space removed. saveCallToCache drops empty or oversized responses. It then trims
 * the oldest rows once the database file has grown past a byte threshold. Finally it either
 * inserts a new row or updates the row that getCachedRequest found. getCachedRequest returns a row
 * only while it is unexpired, and it deletes an expired row when it meets one. One instance per
 * process is shared through getInstance, and it holds the application context rather than the
 * caller's.
 */
package eu.jalvirix.hiengage.beretta.storage;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.models.DaoSession;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class RequestsCacheHelper {
    private DaoSession daoSession;
    /**
     * Created lazily by getInstance and returned unchanged on every later call.
     */
    private static RequestsCacheHelper requestsCacheHelper;
    private Context context;

    private RequestsCacheModelDao dao;

    /**
     * Limit in characters for a single response; isResponseExceedSizeLimit rejects any response
     * whose length is equal to or above it.
     */
    private static final long CACHE_RESPONSE_SIZE_LIMIT = 150000;
    /**
     * Byte size of the whole database file at which checkForCacheLimitSize starts evicting rows;
     * it measures the file, so other tables in the same database count toward it.
     */
    private static final long MAX_CACHE_SIZE = 1000000;

    private RequestsCacheHelper(Context context) {
        this.context = context;
        daoSession = MyDaoOpenHelper.getInstance(context).getSession();
        dao = daoSession.getRequestsCacheModelDao();
    }

    public static RequestsCacheHelper getInstance(Context context) {
        if (requestsCacheHelper == null) {
            // The application context is stored so the shared instance outlives no activity; the
            // context passed on any later call is ignored.
            requestsCacheHelper = new RequestsCacheHelper(context.getApplicationContext());
        }
        return requestsCacheHelper;
    }

    private long getDbSize() {
        // Reads the length of the database file on disk, not the amount of data in this table
        // alone.
        return context.getDatabasePath("beretta.db").length();
    }

    public RequestsCacheModel getCachedRequest(String request) {
        try {
            // Detaching every cached entity forces the query to build fresh objects from the
            // database, since the bulk deletes below skip detaching and could otherwise leave
            // stale copies in the identity scope.
            dao.detachAll();
            // Spaces are stripped so lookups match the keys stored by saveCallToCache, which
            // applies the same rule; for example "a b" and "ab" hit the same row.
            request = request.replace(" ", "");

            RequestsCacheModel requestCached = daoSession.getRequestsCacheModelDao().queryBuilder().where(RequestsCacheModelDao.Properties.Request.eq(request)).limit(1).unique();
            if (requestCached == null) {
                LogUtils.LOGD("Requests Cache", "CACHE NOT EXIST FOR THIS REQUEST");
                return null;
            } else {
                if (!requestCached.isExpired()) {
                    LogUtils.LOGD("Requests Cache", "GETTING CACHED REQUEST");
                    return requestCached;
                } else {
                    LogUtils.LOGD("Requests Cache", "REQUEST EXPIRED, DELETE REQUEST");

                    // Deletes every row with this request key, not only the one loaded, then
                    // clears the session so no entity for the deleted rows remains cached.
                    daoSession.getRequestsCacheModelDao().queryBuilder().where(RequestsCacheModelDao.Properties.Request.eq(request)).buildDelete().executeDeleteWithoutDetachingEntities();
                    daoSession.clear();
                    return null;
                }

            }
        } catch (Exception ex) {
            // Any failure, including a null request, is logged and reported to the caller as a
            // cache miss.
            LogUtils.LOGD("Get Cached request", ex.getMessage());
            return null;
        }
    }

    /**
     * Evicts up to the ten least recently updated rows when the database file is at least
     * MAX_CACHE_SIZE bytes; a single call never removes more than ten rows.
     */
    private void checkForCacheLimitSize() {

        try {

            long dbSize = getDbSize();
            LogUtils.LOGD("ROTATION", "CACHE SIZE IS: " + dbSize);

            if (dbSize >= MAX_CACHE_SIZE) {

                RequestsCacheModelDao requestsCacheModelDao = daoSession.getRequestsCacheModelDao();

                // Rows are ordered oldest first by LAST_UPDATE and capped at ten; the id filter
                // matches every stored row, because the primary key is always assigned on insert.
                LinkedList<RequestsCacheModel> cacheModels = new LinkedList<>(requestsCacheModelDao.queryBuilder().where(RequestsCacheModelDao.Properties.Id.isNotNull()).orderAsc(RequestsCacheModelDao.Properties.LastUpdate).limit(10).list());
                if (cacheModels.size() == 0)
                    return;

                LinkedList<Long> ids2remove = getIdsFromCacheModel(cacheModels);

                LogUtils.LOGD("ROTATION", "FIRST ID: " + cacheModels.getFirst().id);
                LogUtils.LOGD("ROTATION", "LAST ID: " + cacheModels.getLast().id);
                LogUtils.LOGD("ROTATION", "LAST TIME: " + cacheModels.getLast().lastUpdate);

                // One delete statement removes all the collected ids; the session is cleared
                // afterwards because this delete leaves the entities attached.
                requestsCacheModelDao.queryBuilder().where(RequestsCacheModelDao.Properties.Id.in(ids2remove)).buildDelete().executeDeleteWithoutDetachingEntities();
                daoSession.clear();
            }

        } catch (Exception e) {
            LogUtils.LOGD("ROTATION", e.getMessage());
        }
    }

    /**
     * Collects the id of each model in list order, so the result has the same length and order as
     * the input.
     */
    private LinkedList<Long> getIdsFromCacheModel(List<RequestsCacheModel> cacheModels) {
        LinkedList<Long> ids = new LinkedList<>();
        for (RequestsCacheModel model: cacheModels) {
            ids.add(model.id);
        }
        return ids;
    }

    public void saveCallToCache(String request, String response) {
        try {

            LogUtils.LOGD("Requests Cache", "TRY TO SAVE: " + request.replace(" ", ""));
            LogUtils.LOGD("Requests Cache", "TRY TO SAVE (size): " + request.replace(" ", "").length());
            // An empty request, an empty response, or a response at or above
            // CACHE_RESPONSE_SIZE_LIMIT characters is not cached.
            if(request==null || request.isEmpty() || response==null || response.isEmpty() || isResponseExceedSizeLimit(response))
            {
                return;
            }
            request = request.replace(" ", "");

            // Eviction runs before the write, so the row being saved is never the one evicted in
            // this call.
            checkForCacheLimitSize();

            // When the stored row has expired, getCachedRequest deletes it and returns null, so
            // the key is inserted again as a new row with a new id.
            RequestsCacheModel requestsCacheModel = getCachedRequest(request);


            LogUtils.LOGD("Requests Cache", "SAVE THIS REQUEST: "+request);
            LogUtils.LOGD("Requests Cache", "SAVE THIS RESPONSE: "+response);


            if(requestsCacheModel==null) {
                LogUtils.LOGD("Requests Cache", "New call, create in cache");
                RequestsCacheModel requestsCacheModel_new = new RequestsCacheModel(request, response, Calendar.getInstance().getTimeInMillis());
                dao.insert(requestsCacheModel_new);
            }
            else {
                LogUtils.LOGD("Requests Cache", "Old call, so update");
                requestsCacheModel.setResponse(response);
                // Refreshing lastUpdate restarts the expiration window and also moves the row to
                // the back of the eviction order.
                requestsCacheModel.setLastUpdate(Calendar.getInstance().getTimeInMillis());
                dao.update(requestsCacheModel);
            }
        } catch (Exception ex) {
            LogUtils.LOGD("save cached request", ex.getMessage());
        }
    }

    /**
     * Compares String.length(), the count of UTF-16 chars rather than bytes; for example a
     * 150000-char response is rejected and a 149999-char one is accepted.
     */
    private boolean isResponseExceedSizeLimit(String response) {
        if(response.length()>=CACHE_RESPONSE_SIZE_LIMIT)
        {
            LogUtils.LOGD("Requests Cache", "Response exceed quota: "+response.length());
            return true;
        }
        else
            return false;
    }

}
