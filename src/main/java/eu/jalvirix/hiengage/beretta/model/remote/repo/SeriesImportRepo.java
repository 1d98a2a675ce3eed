/*
 * Fetches and imports shooting series from three sources: monthly importable sessions, "SDLite"
 * data and reconciliation ("IoT") data. Each source follows the same steps: list the choices (a
 * session list, or tav fields), fetch one batch of data, then post an import by id. The list and
 * data calls return a Single through the shared callback factory. Each one carries a JSON cache
 * key built from its URL, plus its body for the POST queries. The import calls return a
 * Completable, carry no cache key or tag, and only send ids. Every request is built and enqueued
 * only when the returned stream is subscribed.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.ImportableSessionsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.sdlite.ImportableBatteriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.sdlite.ImportableSeriesFieldsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesImportRepo extends BaseRepo {

    /**
     * Singleton created on the first getInstance call, holding the application context so no
     * Activity is kept alive.
     */
    private static SeriesImportRepo _INSTANCE = null;

    private static final String GET_IMPORTABLE_SESSIONS = "api/shooter/serie/import/monthly";
    private static final String IMPORT_SESSION = "api/shooter/serie/import";
    private static final String SDLITE_FIELDS = "api/shooter/serie/lite/tavListWithFields";
    private static final String SDLITE_DATA = "api/shooter/serie/lite/heats";
    private static final String IMPORT_SDLITE_SESSION = "api/shooter/serie/import/lite";
    private static final String RECONCILIATION_FIELDS = "api/shooter/serie/reconciliation/tavListWithFields";
    private static final String RECONCILIATION_DATA = "api/shooter/serie/reconciliation/heats";
    private static final String IMPORT_RECONCILIATION_SESSION = "api/shooter/serie/import/reconcile";

    private SeriesImportRepo(Context applicationContext) {
        super(applicationContext);
    }

    public static SeriesImportRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new SeriesImportRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Lists the sessions available for import for one card in the month of the given date.
     */
    public Single<ImportableSessionsResponseModel> getImportableSessions(Date date, String card) {
        return Single.create(emitter -> {

            String requestUrl = berettaApi.getBaseUrl() + GET_IMPORTABLE_SESSIONS;
            // HttpUrl.Builder percent-encodes the query values, so a card string with reserved
            // characters stays one parameter.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();

            // Formats the date as year-month-day using the device's default time zone, so a Date
            // near midnight can map to a different day on another device.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String stringDate = sdf.format(date);

            urlBuilder.addQueryParameter("date", stringDate);
            urlBuilder.addQueryParameter("card", card);

            // The cache key is the full URL including the query, so each date and card pair has
            // its own cache entry.
            String url = urlBuilder.build().toString();

            JSONObject jsonCacheRequest = new JSONObject();

            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(GET_IMPORTABLE_SESSIONS)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .<ImportableSessionsResponseModel>create(berettaApi, jsonCacheRequest, emitter,
                            ImportableSessionsResponseModel.class));
        });
    }

    /**
     * Imports one session chosen from getImportableSessions, identified by card and progressive
     * id.
     */
    public Completable importSession(String card, long progressiveId, Integer specialtyModeId) {
        return Completable.create(emitter -> {

            JSONObject jsonRequest = new JSONObject();

            try {
                jsonRequest.put("card", card);
                // progressiveId is a primitive long, so it is always present in the body.
                jsonRequest.put("progressive_id", progressiveId);

                // The specialtyModeId key is left out of the body entirely when no mode is given.
                if (specialtyModeId != null)
                    jsonRequest.put("specialtyModeId", specialtyModeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(jsonRequest.toString(), BerettaApi.JSON);

            // There is no tag and no cache key, because an import changes server state and its
            // result is only completion or error.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + IMPORT_SESSION)
                    .post(requestBody)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(
                    CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Lists the tavs and their fields for SDLite data with a GET; the key holds only the URL, so
     * one cache entry serves all calls.
     */
    public Single<ImportableSeriesFieldsResponseModel> getSDLiteFields() {
        return Single.create(emitter -> {

            JSONObject jsonCacheRequest = new JSONObject();

            try {
                jsonCacheRequest.put("url", berettaApi.getBaseUrl() + SDLITE_FIELDS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + SDLITE_FIELDS)
                    .tag(SDLITE_FIELDS)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .<ImportableSeriesFieldsResponseModel>create(berettaApi, jsonCacheRequest, emitter,
                            ImportableSeriesFieldsResponseModel.class));
        });
    }

    /**
     * Fetches the SDLite batteries for one tav, field, date and time slot; the date string is sent
     * as given, without reformatting.
     */
    public Single<ImportableBatteriesResponseModel> getSDLiteData(String tavName, Long fieldNumber,
                                                                  String date, String timeSlot) {
        return Single.create(emitter -> {

            JSONObject requestParams = new JSONObject();
            JSONObject jsonCacheRequest = new JSONObject();

            try {
                requestParams.put("date", date);
                requestParams.put("tavName", tavName);
                // On Android, org.json drops a key whose value is null, so a null fieldNumber,
                // date, tavName or timeSlot is simply absent from the body.
                requestParams.put("fieldNumber", fieldNumber);
                requestParams.put("timeSlot", timeSlot);
                // The cache key holds the URL and the body parameters, so data for
                // different tav, field, date or slot values is cached separately.
                jsonCacheRequest.put("url", berettaApi.getBaseUrl() + SDLITE_DATA);
                jsonCacheRequest.put("body", requestParams.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is the same JSON text stored in the cache key, so key and request always
            // describe the same query.
            RequestBody requestBody = RequestBody.create(requestParams.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + SDLITE_DATA)
                    .tag(SDLITE_DATA)
                    .post(requestBody)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .<ImportableBatteriesResponseModel>create(berettaApi, jsonCacheRequest, emitter,
                            ImportableBatteriesResponseModel.class));
        });
    }

    /**
     * Same as importSession but without a card: progressive_id always, and specialtyModeId only
     * when non-null.
     */
    public Completable importSDLiteSession(long progressiveId, Integer specialtyModeId) {
        return Completable.create(emitter -> {
            JSONObject jsonRequest = new JSONObject();

            try {
                jsonRequest.put("progressive_id", progressiveId);

                if (specialtyModeId != null)
                    jsonRequest.put("specialtyModeId", specialtyModeId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(jsonRequest.toString(), BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + IMPORT_SDLITE_SESSION)
                    .post(requestBody)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Mirrors getSDLiteFields against the reconciliation endpoint and parses into the same
     * response class.
     */
    public Single<ImportableSeriesFieldsResponseModel> getIoTFields() {
        return Single.create(emitter -> {

            JSONObject jsonCacheRequest = new JSONObject();

            try {
                jsonCacheRequest.put("url", berettaApi.getBaseUrl() + RECONCILIATION_FIELDS);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + RECONCILIATION_FIELDS)
                    .tag(RECONCILIATION_FIELDS)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .<ImportableSeriesFieldsResponseModel>create(berettaApi, jsonCacheRequest, emitter,
                            ImportableSeriesFieldsResponseModel.class));
        });
    }

    /**
     * Mirrors getSDLiteData against the reconciliation endpoint, with the same body fields and the
     * same per-query cache key.
     */
    public Single<ImportableBatteriesResponseModel> getIoTData(String tavName, Long fieldNumber,
                                                               String date, String timeSlot) {
        return Single.create(emitter -> {

            JSONObject requestParams = new JSONObject();
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                requestParams.put("date", date);
                requestParams.put("tavName", tavName);
                requestParams.put("fieldNumber", fieldNumber);
                requestParams.put("timeSlot", timeSlot);
                // As in getSDLiteData, the cache key includes the body parameters, so each
                // reconciliation query is cached separately.
                jsonCacheRequest.put("url", berettaApi.getBaseUrl() + RECONCILIATION_DATA);
                jsonCacheRequest.put("body", requestParams.toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(requestParams.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + RECONCILIATION_DATA)
                    .tag(RECONCILIATION_DATA)
                    .post(requestBody)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .<ImportableBatteriesResponseModel>create(berettaApi, jsonCacheRequest, emitter,
                            ImportableBatteriesResponseModel.class));
        });
    }

    /**
     * The progressiveId argument is sent under the name "shooting_serie_id", not "progressive_id"
     * as in the other two imports.
     */
    public Completable importIotSession(long progressiveId) {
        return Completable.create(emitter -> {
            JSONObject jsonRequest = new JSONObject();

            try {
                jsonRequest.put("shooting_serie_id", progressiveId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(jsonRequest.toString(), BerettaApi.JSON);

            // POST with no tag or cache key, like the other imports; the Completable ends as the
            // callback factory reports.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + IMPORT_RECONCILIATION_SESSION)
                    .post(requestBody)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

}
