/*
 * Builds and sends the HTTP requests that change a recorded series and its shots on the server:
 * editing or restoring single shots, switching a series' schema, resetting data or repetitions,
 * and converting or flipping clay ordering. Each public method returns a lazy Completable, so
 * nothing is sent until it is subscribed, and every subscription builds and enqueues a fresh
 * request on the OkHttp client from berettaApi. Request bodies are small JSON objects or fixed
 * strings. URLs are the API base URL plus one of the path constants. None of these methods signals
 * the emitter itself; it is handed to the callback built by CommonCallbackFactory.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.Clay;
import eu.jalvirix.hiengage.beretta.model.data.Shot;
import eu.jalvirix.hiengage.beretta.model.data.ShotDirection;
import eu.jalvirix.hiengage.beretta.model.data.ShotResultType;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.Completable;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton repository; the berettaApi field it uses is inherited, not declared here.
 */
public class SeriesShotEditRepo extends BaseRepo {

    private static final String UPDATE_SHOT_ENDPOINT = "api/shooter/shot/update";
    private static final String RESTORE_SHOT_ENDPOINT = "api/shooter/shot/reset";
    private static final String RESET_ORIGINAL_DATA = "api/shooter/serie/reset";
    private static final String CONVERT_NT = "api/shooter/serie/repetitions/convert";
    private static final String CHANGE_SCHEMA_SERIE_ENDPOINT = "api/shooter/serie/change_schema";
    /**
     * Path prefix that flipCompakDoubles completes with the series id and FLIP_COMPAK_DOUBLES,
     * which is why it keeps its trailing slash.
     */
    private static final String FLIP_COMPAK_DOUBLES_ENDPOINT = "api/shooter/serie/pull/";
    /**
     * Base path for the PATCH in convertSkeetModeAsync, which appends "/" and the series id
     * itself.
     */
    private static final String CONVERT_SKEET_MODE = "api/shooter/serie";
    private static final String RESET_REPETITIONS = "api/shooter/serie/repetitions/reset";
    /**
     * Suffix placed after the series id; its leading slash separates it from the id.
     */
    private static final String FLIP_COMPAK_DOUBLES = "/switchClays";

    /**
     * Created lazily by getInstance and then shared by all callers.
     */
    private static SeriesShotEditRepo _INSTANCE;

    private SeriesShotEditRepo(Context context){
        super(context);
    }

    /**
     * Returns the one shared instance, creating it on the first call. The application context is
     * stored rather than the caller's, so the long-lived singleton does not hold on to an
     * Activity. Later calls ignore their context argument.
     */
    public static SeriesShotEditRepo getInstance(Context context){
        if (_INSTANCE == null){
            _INSTANCE = new SeriesShotEditRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Switches a series to another schema by POSTing both ids to CHANGE_SCHEMA_SERIE_ENDPOINT.
     * Unlike the other series calls here, the ids go into the JSON as numbers, e.g.
     * {"serie_id":12,"schema_id":3}.
     */
    public Completable editSessionSchemeAsync(long serieId, long schemaId) {
        return Completable.create(emitter -> {
            JSONObject requestObject = new JSONObject();
            try {
                requestObject.put("serie_id", serieId);
                requestObject.put("schema_id", schemaId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody reqBody = RequestBody.create(requestObject.toString(), BerettaApi.JSON);
            // The tag here is the bare endpoint path, whereas the other methods in this class tag
            // with the full URL.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + CHANGE_SCHEMA_SERIE_ENDPOINT)
                    .post(reqBody)
                    .tag(CHANGE_SCHEMA_SERIE_ENDPOINT)
                    .build();
            // enqueue runs the call on OkHttp's dispatcher threads, so the emitter is reached from
            // a background thread, not from the subscriber's thread.
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Sends a PATCH with a fixed operations list naming the single operation
     * switchClaysTypeOnPull4. The series id travels only in the URL, e.g. id 42 gives base +
     * "api/shooter/serie/42".
     */
    public Completable convertSkeetModeAsync(Long serieId) {
        return Completable.create(emitter -> {
            String operationString = "{\"operations\": [{\"opName\": \"switchClaysTypeOnPull4\"}]}";
            RequestBody reqBody = RequestBody.create(operationString, BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + CONVERT_SKEET_MODE + "/" + serieId)
                    .patch(reqBody)
                    .tag(berettaApi.getBaseUrl() + CONVERT_SKEET_MODE + "/" + serieId)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Pushes the edited state of one clay to UPDATE_SHOT_ENDPOINT, using the clay's id as shot_id
     * and sending it as a string.
     */
    public Completable editShotAsync(Clay clay) {
        return Completable.create(emitter -> {
            JSONObject shotObject = new JSONObject();
            try {
                shotObject.put("shot_id", String.valueOf(clay.getId()));
                // status and type are optional: each is left out when unset or DEFAULT. So a clay
                // with result DEFAULT and a set direction sends type but no status key.
                if (clay.getClayResult() != null && clay.getClayResult() != ShotResultType.DEFAULT) {
                    shotObject.put("status", clay.getClayResult().getName());
                }
                if (clay.getDirection() != null && clay.getDirection() != ShotDirection.DEFAULT) {
                    shotObject.put("type", clay.getDirection().getName());
                }
                // attempt_type and both validity flags are always sent, so this relies on the clay
                // having an attempt and shots 1 and 2.
                shotObject.put("attempt_type", clay.getAttempt().getAttemptType().getName());
                // Validity is true only when the shot's reliability is exactly OK; any other
                // reliability sends false.
                shotObject.put("first_shot_validity", clay.getShot(1).getReliability() == Shot.Reliability.OK);
                shotObject.put("second_shot_validity", clay.getShot(2).getReliability() == Shot.Reliability.OK);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody reqBody = RequestBody.create(shotObject.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + UPDATE_SHOT_ENDPOINT)
                    .post(reqBody)
                    .tag(berettaApi.getBaseUrl() + UPDATE_SHOT_ENDPOINT)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Asks the server to restore a shot. Each boolean flags one field (status, type, first or
     * second shot validity), so the body carries flags rather than the field values themselves.
     */
    public Completable restoreShotAsync(Integer shotId, boolean status, boolean type, boolean firstShotValidity, boolean secondShotValidity) {
        return Completable.create(emitter -> {
            JSONObject shotObject = new JSONObject();
            try {
                shotObject.put("shot_id", String.valueOf(shotId));
                shotObject.put("status", status);
                shotObject.put("type", type);
                shotObject.put("first_shot_validity", firstShotValidity);
                shotObject.put("second_shot_validity", secondShotValidity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody reqBody = RequestBody.create(shotObject.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + RESTORE_SHOT_ENDPOINT)
                    .post(reqBody)
                    .tag(berettaApi.getBaseUrl() + RESTORE_SHOT_ENDPOINT)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Resets a series to its original data with the body {"serie_id":"<id>"}, the id sent as a
     * string. convertNTAsync and resetRepetitionsAsync send the same shape to their own endpoints.
     */
    public Completable resetOriginalDataAsync(Long serieId) {
        return Completable.create(emitter -> {
            JSONObject serieObject = new JSONObject();
            try {
                serieObject.put("serie_id", String.valueOf(serieId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody reqBody = RequestBody.create(serieObject.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + RESET_ORIGINAL_DATA)
                    .post(reqBody)
                    .tag(berettaApi.getBaseUrl() + RESET_ORIGINAL_DATA)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Same body as resetOriginalDataAsync, POSTed to CONVERT_NT instead.
     */
    public Completable convertNTAsync(Long serieId) {
        return Completable.create(emitter -> {
            JSONObject serieObject = new JSONObject();
            try {
                serieObject.put("serie_id", String.valueOf(serieId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody reqBody = RequestBody.create(serieObject.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + CONVERT_NT)
                    .post(reqBody)
                    .tag(berettaApi.getBaseUrl() + CONVERT_NT)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Same body again, POSTed to RESET_REPETITIONS.
     */
    public Completable resetRepetitionsAsync(Long serieId) {
        return Completable.create(emitter -> {
            JSONObject serieObject = new JSONObject();
            try {
                serieObject.put("serie_id", String.valueOf(serieId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody reqBody = RequestBody.create(serieObject.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + RESET_REPETITIONS)
                    .post(reqBody)
                    .tag(berettaApi.getBaseUrl() + RESET_REPETITIONS)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Swaps the clay order of a series with a PUT whose URL carries the id, e.g. id 42 gives base
     * + "api/shooter/serie/pull/42/switchClays".
     */
    public Completable flipCompakDoubles(Integer serieId) {
       return Completable.create(emitter -> {
            // OkHttp's put requires a body, so an empty one with the JSON media type is sent.
            RequestBody reqBody = RequestBody.create("", BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + FLIP_COMPAK_DOUBLES_ENDPOINT + serieId + FLIP_COMPAK_DOUBLES)
                    .put(reqBody)
                    .tag(berettaApi.getBaseUrl() + FLIP_COMPAK_DOUBLES_ENDPOINT + serieId + FLIP_COMPAK_DOUBLES)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }
}
