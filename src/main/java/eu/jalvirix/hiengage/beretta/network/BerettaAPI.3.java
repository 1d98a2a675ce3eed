/*
 * Wraps the app's JSON-over-HTTP backend. Each public method builds a JSON body, posts it with the
 * shared OkHttpClient to BASE_URL plus an endpoint path, and reports the outcome asynchronously
 * through a ResponseCallback. Every handler sends a transport failure to onNetworkError, an HTTP
 * 401 to onAuthError, other non-2xx codes or unusable bodies to onError, and a parsed body to
 * onResponse. The three statistics fetchers also use requestsCacheHelper: a successful, error-free
 * raw reply is stored under the string form of a separate parameter object, and it is replayed
 * when a later identical request fails on the network. The edit methods send a Gson-serialised
 * model and return the object unwrapped from the reply.
 */
package eu.jalvirix.hiengage.beretta.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.ShootingNote;
import eu.jalvirix.hiengage.beretta.models.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.models.TimeType;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class BerettaAPI {

    /**
     * Receives the outcome of one request. It is called from OkHttp's enqueue callbacks, so it
     * runs on an OkHttp worker thread, not on the caller's thread. The cached fetchers can call
     * onResponse with cached data and then onNetworkError for the same call, so implementations
     * must handle two callbacks. The edit and delete methods call at most one.
     */
    public interface ResponseCallback<T> {
        void onResponse(Call call, T response);

        void onNetworkError(Call call);

        void onError(Call call);

        void onAuthError(Call call);
    }

    /**
     * Prefix of every request URL and part of each cache key. It is public, mutable and read at
     * call time, so reassigning it redirects later requests and leaves entries cached under the
     * old value unmatched.
     */
    public static String BASE_URL = "https://app.example/";

    /**
     * Shared Gson instance; it serialises the edit payloads and deserialises the specialty days
     * map.
     */
    private Gson gson;

    private OkHttpClient httpClient;
    /**
     * Holds raw response bodies keyed by request-parameter strings. The onFailure handlers read
     * it, and it is written only after a successful reply that has no error.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Content type of every request body; RequestBody.create encodes the string with this UTF-8
     * charset.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts the series id and the new schema id. Nothing is cached, so a network failure goes
     * straight to onNetworkError.
     */
    public void editSessionScheme(long serieId, long schemaId, ResponseCallback<GenericResponseModel> callback) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("serie_id", serieId);
            parameters.put("schema_id", schemaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put above threw, the partly filled object is still serialised and sent.
        RequestBody body = RequestBody.create(JSON, parameters.toString());
        Request request = new Request.Builder().url(BASE_URL + "api/shooter/serie/change_schema").post(body).tag("api/shooter/serie/change_schema").build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers only 2xx codes, so 401 is tested only after that check
                // fails. Every other status, such as a 5xx, ends in onError.
                if (response.isSuccessful()) {
                    // string() reads the whole body once and closes it, so the body cannot be read
                    // a second time.
                    String responseValue = response.body().string();
                    GenericResponseModel resp = parseWithGson(responseValue, GenericResponseModel.class);
                    if (callback != null) {
                            // Here any non-null parse result counts as success; unlike the
                            // fetchers below, the model's error field is not checked.
                            if (resp != null) {
                                callback.onResponse(call, resp);
                            } else {
                                callback.onError(call);
                            }
                    }
                } else if (response.code() == 401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Loads statistics for one specialty, narrowed by the filter. It uses the trainer endpoint,
     * sending trainerId as user_id, when trainerId is non-null, and the shooter endpoint
     * otherwise. filter and its competition type must be non-null, because both are dereferenced
     * outside the try block. The days map is deserialised in a second pass so that it becomes a
     * HashMap keyed by the JSON object's keys.
     */
    public void getSpecialtyData(String trainerId, ActivityFilter filter, Integer specialty_id, ResponseCallback<SpecialtyResponseModel> callback) {
        cancelPreviousCallExcludingTag("api/auth/getPermissions");

        String url;
        if (trainerId != null)
            url = "api/trainer/data/specialty";
        else
            url = "api/shooter/data/specialty";

        CompetitionType type = filter.getCompetitionType();
        String competition = type.getName();

        JSONObject parameters = new JSONObject();
        // Mirrors the body but serves only as the cache key. It names the specialty "specialtyId"
        // instead of "id" and adds the full URL, so shooter and trainer queries with equal
        // parameters get separate entries.
        JSONObject cacheRequestParams = new JSONObject();
        try {
            if (trainerId != null){
                parameters.put("user_id", trainerId);
                cacheRequestParams.put("user_id", trainerId);
            }
            // org.json removes a key when put is given null, so a null specialty_id sends no id at
            // all.
            parameters.put("id", specialty_id);
            cacheRequestParams.put("specialtyId", specialty_id);

            // DEFAULT is expressed by leaving competition out of both the body and the key.
            if (filter.getCompetitionType() != CompetitionType.DEFAULT){
                parameters.put("competition", competition);
                cacheRequestParams.put("competition", competition);
            }

            // At most one window style is sent. NUM_PIATTELLI sends a count as limit, TEMPORAL
            // sends formatted from and to dates, and any other type sends neither. For example, a
            // 50-piattelli filter adds "limit":50 to both objects.
            if (filter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                int numPiattelli = filter.getTimeType().getNumPiattelli();
                parameters.put("limit", numPiattelli);
                cacheRequestParams.put("limit", numPiattelli);
            }else if (filter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                parameters.put("from", filter.getTimeType().getFormattedStartDate());
                parameters.put("to", filter.getTimeType().getFormattedEndDate());

                cacheRequestParams.put("from", filter.getTimeType().getFormattedStartDate());
                cacheRequestParams.put("to", filter.getTimeType().getFormattedEndDate());
            }

            // The URL is added last and only to the key, so if an earlier put threw, the key lacks
            // it.
            cacheRequestParams.put("url", BASE_URL + url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, parameters.toString());
        Request request = new Request.Builder().url(BASE_URL + url).post(body).tag(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // The cache is consulted only on transport failure, and only when a callback
                    // exists to receive the result.
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(cacheRequestParams.toString());
                    if (cachedRequest != null) {
                        SpecialtyResponseModel resp = null;
                        String mapJson = "";
                        try {
                            JSONObject jsonObject = new JSONObject(cachedRequest.getResponse());
                            // The raw days object is extracted with org.json first. If the reply
                            // has no days, mapJson stays empty, Gson returns null for it, and the
                            // model's days are left as Gson set them.
                            if (jsonObject.has("response") && !jsonObject.isNull("response") && jsonObject.getJSONObject("response").has("days"))
                                mapJson = jsonObject.getJSONObject("response").getJSONObject("days").toString();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            resp = parseWithGson(cachedRequest.getResponse(), SpecialtyResponseModel.class);

                            // Cached data is replayed only for a specialty with a non-zero count.
                            // A zero count, a null model or malformed JSON gives no onResponse.
                            if (resp != null && resp.getResponse() != null && resp.getResponse().getSpecialty().getCount() != 0) {
                                // The anonymous TypeToken subclass keeps the generic type at
                                // runtime, so Gson builds DailyStat values instead of generic
                                // maps.
                                HashMap<String, SpecialtyResponseModel.DailyStat> mapped = gson.fromJson(mapJson, new TypeToken<HashMap<String, SpecialtyResponseModel.DailyStat>>() {
                                }.getType());
                                if (mapped != null)
                                    resp.getResponse().setDays(mapped);
                                callback.onResponse(call, resp);
                            }
                        } catch (JsonSyntaxException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Runs whether or not cached data was delivered, so a cache hit gives
                    // onResponse followed by onNetworkError for the same call.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseValue = response.body().string();

                    SpecialtyResponseModel resp = null;
                    String mapJson = "";

                    // Same two-pass parse as the cached path: the days map is extracted here and
                    // applied only when the specialty count is non-zero.
                    try {
                        JSONObject jsonObject = new JSONObject(responseValue);

                        if (jsonObject.has("response") && !jsonObject.isNull("response") && jsonObject.getJSONObject("response").has("days"))
                            mapJson = jsonObject.getJSONObject("response").getJSONObject("days").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        resp = parseWithGson(responseValue, SpecialtyResponseModel.class);

                        if (resp != null && resp.getResponse() != null && resp.getResponse().getSpecialty().getCount() != 0) {
                            HashMap<String, SpecialtyResponseModel.DailyStat> mapped = gson.fromJson(mapJson, new TypeToken<HashMap<String, SpecialtyResponseModel.DailyStat>>() {
                            }.getType());
                            if (mapped != null)
                                resp.getResponse().setDays(mapped);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {

                        // Success needs a response and no error object. A zero-count specialty
                        // still qualifies, just without the separately parsed days map. The cache
                        // write happens before onResponse and inside the callback check, so calls
                        // without a callback never fill the cache.
                        if (resp != null && resp.getResponse() != null && resp.getError() == null) {
                            requestsCacheHelper.saveCallToCache(cacheRequestParams.toString(), responseValue);
                            callback.onResponse(call, resp);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == 401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Fetches one series by id. It uses the trainer endpoint with user_id when trainerId is
     * non-null and the shooter endpoint otherwise. It takes no filter and does not call
     * cancelPreviousCallExcludingTag.
     */
    public void getSeriesData(String trainerId, Long series_id, ResponseCallback<GeneralSeriesResponseModel> callback) {
        String url;
        if (trainerId != null)
            url = "api/trainer/data/serie";
        else
            url = "api/shooter/data/serie";

        JSONObject parameters = new JSONObject();
        JSONObject cacheRequestParams = new JSONObject();
        try {
            if (trainerId != null){
                parameters.put("user_id", trainerId);
                cacheRequestParams.put("user_id", trainerId);
            }

            parameters.put("id", series_id);
            cacheRequestParams.put("id", series_id);
            // The key holds id under the same name as the body, the optional user_id and the full
            // URL. For example, shooter series 12 gives "id":12 with the url BASE_URL plus
            // "api/shooter/data/serie".
            cacheRequestParams.put("url", BASE_URL + url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, parameters.toString());
        Request request = new Request.Builder().url(BASE_URL + url).post(body).tag(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(cacheRequestParams.toString());
                    if (cachedRequest != null) {
                        // The cached body is parsed and passed on without the response and error
                        // checks used for live replies; onNetworkError then follows, as in the
                        // specialty path.
                        GeneralSeriesResponseModel resp = parseWithGson(cachedRequest.getResponse(), GeneralSeriesResponseModel.class);

                        callback.onResponse(call, resp);
                    }

                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseValue = response.body().string();

                    GeneralSeriesResponseModel resp = parseWithGson(responseValue, GeneralSeriesResponseModel.class);
                    if (callback != null) {

                        // The raw text is stored rather than the model, so a cache hit is parsed
                        // exactly as a live reply would be.
                        if (resp != null && resp.getResponse() != null && resp.getError() == null) {
                            requestsCacheHelper.saveCallToCache(cacheRequestParams.toString(), responseValue);
                            callback.onResponse(call, resp);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == 401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Sends the equipment id and the type's name. type must be non-null, since only JSONException
     * is caught around getName.
     */
    public void deleteEquipment(long id, EquipmentType type, ResponseCallback<GenericResponseModel> callback) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("equipment_id", id);
            parameters.put("type", type.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, parameters.toString());
        // The tag here is the full URL, while most methods tag with the relative path, so code
        // that matches calls by tag must use the same form.
        Request request = new Request.Builder().url(BASE_URL + "api/shooter/equipment/disableByType").post(body).tag(BASE_URL + "api/shooter/equipment/disableByType").build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseValue = response.body().string();
                    GenericResponseModel resp = parseWithGson(responseValue, GenericResponseModel.class);
                    if (callback != null) {
                        if (resp != null) {
                            callback.onResponse(call, resp);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == 401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Loads platform statistics within a schema. It chooses between the trainer and shooter
     * endpoints and applies the competition and window rules as getSpecialtyData does, but it has
     * no separate days parse. The body and the key share field names; the key also carries the
     * URL. A null filter still throws here, because only JSONException is caught.
     */
    public void getPlatformSchemaData(String trainerId, ActivityFilter filter, int schema_id, int platform_id, ResponseCallback<SchemaResponseModel> callback) {
        cancelPreviousCallExcludingTag("api/auth/getPermissions");

        String url;
        if (trainerId != null)
            url = "api/trainer/data/specialty/platform";
        else
            url = "api/shooter/data/specialty/platform";

        JSONObject parameters = new JSONObject();
        JSONObject cacheRequestParams = new JSONObject();
        try {
            if (trainerId != null){
                parameters.put("user_id", trainerId);
                cacheRequestParams.put("user_id", trainerId);
            }

            // platform and id go into both objects, so, unlike the specialty key, this key uses
            // the same names as the body.
            parameters.put("platform", platform_id);
            parameters.put("id", schema_id);

            cacheRequestParams.put("platform", platform_id);
            cacheRequestParams.put("id", schema_id);
            cacheRequestParams.put("url", BASE_URL + url);

            CompetitionType type = filter.getCompetitionType();
            String competition = type.getName();

            if (filter.getCompetitionType() != CompetitionType.DEFAULT){
                parameters.put("competition", competition);
                cacheRequestParams.put("competition", competition);
            }

            if (filter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                int numPiattelli = filter.getTimeType().getNumPiattelli();
                parameters.put("limit", numPiattelli);
                cacheRequestParams.put("limit", numPiattelli);
            }else if (filter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                parameters.put("from", filter.getTimeType().getFormattedStartDate());
                parameters.put("to", filter.getTimeType().getFormattedEndDate());

                cacheRequestParams.put("from", filter.getTimeType().getFormattedStartDate());
                cacheRequestParams.put("to", filter.getTimeType().getFormattedEndDate());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, parameters.toString());
        Request request = new Request.Builder().url(BASE_URL + url).post(body).tag(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(cacheRequestParams.toString());
                    if (cachedRequest != null) {
                        // As in getSeriesData, the cached model goes to onResponse unchecked, and
                        // onNetworkError follows.
                        SchemaResponseModel resp = parseWithGson(cachedRequest.getResponse(), SchemaResponseModel.class);

                        callback.onResponse(call, resp);
                    }

                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseValue = response.body().string();
                    SchemaResponseModel resp = parseWithGson(responseValue, SchemaResponseModel.class);
                    if (callback != null) {
                        // Same acceptance rule as the other fetchers: a response with no error,
                        // with the raw text cached first.
                        if (resp != null && resp.getResponse() != null && resp.getError() == null) {
                            requestsCacheHelper.saveCallToCache(cacheRequestParams.toString(), responseValue);
                            callback.onResponse(call, resp);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == 401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Saves a shooter journal entry by posting the whole ShootingNote as Gson serialises it. The
     * callback receives the journal unwrapped from the reply, not the object passed in.
     */
    public void editDiary(ShootingNote shootingNote, ResponseCallback<ShootingNote> callback) {
        // Every field Gson serialises becomes part of the request, so new model fields are sent
        // without any change here.
        String json = gson.toJson(shootingNote, ShootingNote.class);

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(BASE_URL + "api/shooter/data/journal/edit").post(body).tag("api/shooter/data/journal/edit").build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseValue = response.body().string();
                    NoteReponseModel noteResponse = parseWithGson(responseValue, NoteReponseModel.class);

                    if (callback != null) {
                        // The journal is unwrapped only after the reply is shown to have a
                        // response and no error.
                        if (noteResponse != null && noteResponse.getResponse() != null && noteResponse.getError() == null) {
                            callback.onResponse(call, noteResponse.getResponse().getJournal());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == 401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Trainer-side counterpart of editDiary for ShootingTrainerNote. Like deleteEquipment, it uses
     * the full URL as the tag.
     */
    public void editNote(ShootingTrainerNote shootingTrainerNote, ResponseCallback<ShootingTrainerNote> callback) {
        String json = gson.toJson(shootingTrainerNote, ShootingTrainerNote.class);

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(BASE_URL + "api/trainer/data/note/edit").post(body).tag(BASE_URL + "api/trainer/data/note/edit").build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseValue = response.body().string();
                    TrainerNoteReponseModel noteResponse = parseWithGson(responseValue, TrainerNoteReponseModel.class);

                    if (callback != null) {
                        // The callback receives the note from the reply's response object, not the
                        // shootingTrainerNote that was sent.
                        if (noteResponse != null && noteResponse.getResponse() != null && noteResponse.getError() == null) {
                            callback.onResponse(call, noteResponse.getResponse().getNote());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == 401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }
}
