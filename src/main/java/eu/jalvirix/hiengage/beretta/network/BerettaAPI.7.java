/*
 * Wraps the shooter backend's HTTP endpoints for equipment, series configuration, issue types and
 * zone names on one OkHttp client. Each call builds a URL from BASE_URL and is sent in one of two
 * ways: asynchronously, with the outcome routed to a ResponseCallback, or synchronously, returning
 * a value or throwing ConfigurationDownloadException. Replies are accepted only when parseWithGson
 * yields a model whose success flag is true. Equipment JSON is written and read as a concrete
 * model class chosen by EquipmentType through setRightEquipmentType and getRightEquipmentType.
 * Each GET method saves an accepted body in requestsCacheHelper under a key built from its URL,
 * and reads that entry back when the network call fails.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import eu.jalvirix.hiengage.beretta.models.Ammo;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Gilet;
import eu.jalvirix.hiengage.beretta.models.Glasses;
import eu.jalvirix.hiengage.beretta.models.HeadPhone;
import eu.jalvirix.hiengage.beretta.models.Shoes;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.models.ShotGun;
import eu.jalvirix.hiengage.beretta.models.Wearable;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The async methods return at once and report on OkHttp's worker thread. The *Sync methods block
 * the caller until the server replies or the call fails.
 */
public class BerettaAPI {

    /**
     * Prefix of every endpoint URL. Paths are appended directly, as in BASE_URL +
     * "api/shooter/serie/configuration", so it must end with a slash. It is public and non-final,
     * so a change affects every request built after it.
     */
    public static String BASE_URL = "https://app.backend.example/";

    /**
     * Content type for every POST body built here. It declares the JSON text as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Used when writing Date fields into outgoing equipment JSON. The output has milliseconds and
     * a zone offset from the formatter's zone, which is the device default because no zone is set
     * on it.
     */
    public static SimpleDateFormat serialize_server_date_format
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
    /**
     * Used to read server dates. The trailing Z is a quoted literal, not a zone field, so the
     * pattern only matches text such as "T10:15:30.250Z"; the zone comes from the setTimeZone call
     * below.
     */
    public static SimpleDateFormat deserialize_server_complete_date_format
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
        // Without this, literal-Z timestamps would be read in the device's default zone and
        // shifted by its offset. UTC makes the digits mean what the server sent.
        deserialize_server_complete_date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Every method dereferences this client, so it has to be non-null before any call. The async
     * methods use enqueue and the *Sync methods use execute.
     */
    private OkHttpClient httpClient;
    /**
     * Holds raw response bodies keyed by the JSON text of an object containing only "url". Only
     * the GET methods read or write it.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Receives the outcome of an async call. Each request gets at most one of these methods,
     * except on the GET cache fallback, where onResponse can be followed by onNetworkError. Calls
     * arrive on OkHttp's worker thread, not the main thread.
     */
    public interface ResponseCallback<T> {
        /**
         * Gets the parsed result, either from a fresh reply with a true success flag or from a
         * cached body after a network failure. On the cached path the value can be null.
         */
        void onResponse(Call call, T response);

        /**
         * Called for a non-401 HTTP error. Also called for a 2xx body whose success flag is false,
         * or whose payload is missing or cannot be mapped.
         */
        void onError(Call call);

        /**
         * Called only for HTTP status 401; the body is not read in that case.
         */
        void onAuthError(Call call);

        /**
         * Called when OkHttp reports an IOException, such as no connection, a timeout or a cancel.
         * The GET methods call it even after delivering cached data.
         */
        void onNetworkError(Call call);
    }

    // Serializes the equipment as its concrete class for the given type; null for an unknown type
    private String setRightEquipmentType(ShootingEquipment equipment, EquipmentType type){
        // Stays null when no case matches. The callers treat null as a signal to skip sending the
        // request.
        String response = null;
        // Built per call with the shared date formats. Only fields marked @Expose are written, and
        // serializeNulls keeps null fields as explicit JSON nulls instead of dropping them.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter(BerettaAPI.serialize_server_date_format,
                        BerettaAPI.deserialize_server_complete_date_format))
                .excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
        // Passing the concrete class makes Gson serialize the object as that class rather than as
        // the declared ShootingEquipment type. Every case here needs a matching case in
        // getRightEquipmentType, so a type that is sent out can be read back.
        switch (type) {
            // RIFLE pairs with ShotGun and EAR with HeadPhone; the enum names and class names
            // differ, so keep these pairings when editing.
            case RIFLE:
                response = gson.toJson(equipment, ShotGun.class);
                break;
            case AMMO:
                response = gson.toJson(equipment, Ammo.class);
                break;
            case GILET:
                response = gson.toJson(equipment, Gilet.class);
                break;
            case EAR:
                response = gson.toJson(equipment, HeadPhone.class);
                break;
            case GLASSES:
                response = gson.toJson(equipment, Glasses.class);
                break;
            case SHOES:
                response = gson.toJson(equipment, Shoes.class);
                break;
            case WEARABLE:
                response = gson.toJson(equipment, Wearable.class);
                break;
        }
        return response;
    }

    // Parses the equipment JSON into the concrete class for the given type; null for an unknown type
    private ShootingEquipment getRightEquipmentType(EquipmentType equipmentType, String responseEquipment){
        // Stays null unless a case matches and parseWithGson returns an object. Most callers treat
        // null as an error, but getEquipmentDetailSync returns it as is on its fresh path.
        ShootingEquipment shootingEquipment = null;
        // Same seven-way mapping as setRightEquipmentType, used for reading instead of writing.
        switch (equipmentType) {
            case RIFLE:
                shootingEquipment = parseWithGson(responseEquipment, ShotGun.class);
                break;
            case AMMO:
                shootingEquipment = parseWithGson(responseEquipment, Ammo.class);
                break;
            case GILET:
                shootingEquipment = parseWithGson(responseEquipment, Gilet.class);
                break;
            case EAR:
                shootingEquipment = parseWithGson(responseEquipment, HeadPhone.class);
                break;
            case GLASSES:
                shootingEquipment = parseWithGson(responseEquipment, Glasses.class);
                break;
            case SHOES:
                shootingEquipment = parseWithGson(responseEquipment, Shoes.class);
                break;
            case WEARABLE:
                shootingEquipment = parseWithGson(responseEquipment, Wearable.class);
                break;
        }
        return shootingEquipment;
    }

    /**
     * Posts the whole equipment as JSON and hands back the equipment object from the reply, parsed
     * to the same concrete class. If setRightEquipmentType has no case for the type, nothing is
     * sent and the callback is never called.
     */
    public void editEquipmentByType(final ShootingEquipment equipment, final EquipmentType type, final ResponseCallback<ShootingEquipment> callback) {
        String response = setRightEquipmentType(equipment, type);
        if(response != null){
            // The body is the equipment's own JSON, with no wrapper object.
            RequestBody body = RequestBody.create(JSON, response);
            // The request is tagged with its endpoint URL, so an in-flight call can be identified
            // by that string.
            final Request request = new Request.Builder()
                    .url(BASE_URL + "api/shooter/equipment/editByType")
                    .post(body)
                    .tag(BASE_URL + "api/shooter/equipment/editByType")
                    .build();

            // enqueue returns at once. The methods of the anonymous Callback below run later on
            // OkHttp's worker thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onNetworkError(call);
                    }
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {

                    if (res.isSuccessful()) {
                        // string() reads and consumes the whole body. It is read once here and the
                        // text is reused by both parsers below.
                        String response = res.body().string();

                        try {
                            if (callback != null) {
                                // The reply is parsed twice: Gson reads the success flag, and
                                // org.json pulls out the equipment object as raw text for the
                                // type-specific parse.
                                JSONObject resJSON = new JSONObject(response);
                                GenericResponseModel gres = parseWithGson(response, GenericResponseModel.class);
                                // All four checks must pass. For example, a reply with a true
                                // success flag but "equipment": null fails the isNull test and
                                // ends in onError.
                                if (gres != null && gres.isSuccess() && resJSON.has("equipment") && !resJSON.isNull("equipment")) {

                                    // toString turns the nested object back into JSON text so it
                                    // can be parsed again by Gson as the concrete class.
                                    String responseEquipment = resJSON.get("equipment").toString();
                                    final ShootingEquipment shootingEquipment = getRightEquipmentType(type, responseEquipment);

                                    if (shootingEquipment != null) {
                                        callback.onResponse(call, shootingEquipment);
                                    } else {
                                        callback.onError(call);
                                    }
                                } else {
                                    callback.onError(call);
                                }

                            }
                        } catch (Exception e) {
                            // Any exception thrown while parsing, or from inside the callback, is
                            // only printed; no callback method is called for it.
                            e.printStackTrace();
                        }
                    } else if (res.code() == 401) {
                        // Status 401 goes to onAuthError. Every other non-2xx status, for example
                        // 500, goes to onError below.
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as editEquipmentByType, but against the addByType endpoint; the equipment object
     * in the reply is handed back.
     */
    public void addEquipmentByType(final ShootingEquipment equipment, final EquipmentType type, final ResponseCallback<ShootingEquipment> callback) {
        String response = setRightEquipmentType(equipment, type);
        if(response != null){
            RequestBody body = RequestBody.create(JSON, response);
            final Request request = new Request.Builder()
                    .url(BASE_URL + "api/shooter/equipment/addByType")
                    .post(body)
                    .tag(BASE_URL + "api/shooter/equipment/addByType")
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onNetworkError(call);
                    }
                }

                @Override
                public void onResponse(Call call, Response res) throws IOException {

                    if (res.isSuccessful()) {
                        String response = res.body().string();

                        try {
                            if (callback != null) {
                                JSONObject resJSON = new JSONObject(response);
                                GenericResponseModel gres = parseWithGson(response, GenericResponseModel.class);
                                // The Boolean success flag is null-checked before it is unboxed,
                                // so a reply without the flag ends in onError.
                                if (gres != null && gres.isSuccess() != null && gres.isSuccess() && resJSON.has("equipment") && !resJSON.isNull("equipment")) {

                                    String responseEquipment = resJSON.get("equipment").toString();
                                    final ShootingEquipment shootingEquipment = getRightEquipmentType(type, responseEquipment);

                                    if (shootingEquipment != null) {
                                        callback.onResponse(call, shootingEquipment);
                                    } else {
                                        callback.onError(call);
                                    }
                                } else {
                                    callback.onError(call);
                                }

                            }
                        } catch (JSONException e) {
                            // Only JSONException is caught here. It is printed, and no callback
                            // method runs.
                            e.printStackTrace();
                        }
                    } else if (res.code() == 401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            });
        }
    }

    /**
     * Blocking form of getEquipmentDetail: it returns the equipment or throws
     * ConfigurationDownloadException. Because execute blocks, it has to run off Android's main
     * thread.
     */
    public ShootingEquipment getEquipmentDetailSync(Long equipmentId, EquipmentType equipmentType) throws ConfigurationDownloadException {
        // Cache key object. It holds only the URL, so the type and equipment_id query parameters
        // give each item its own cache entry.
        JSONObject jsonCacheRequest = new JSONObject();
        Uri.Builder builder = Uri.parse(BASE_URL + "api/shooter/equipment/getDetailsByType").buildUpon();
        // Produces a URL like .../getDetailsByType?type=...&equipment_id=42, with values encoded
        // by appendQueryParameter. A null equipmentId is sent as the text "null".
        builder.appendQueryParameter("type", equipmentType.getName());
        builder.appendQueryParameter("equipment_id", String.valueOf(equipmentId));
        String url = builder.build().toString();

        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();
        try {
            // execute blocks until the reply arrives. An IOException here, or while reading the
            // body, jumps to the cache fallback below.
            Response response = httpClient.newCall(request).execute();
            // A non-2xx status or a false success flag skips both the cache save and the fallback,
            // and ends at the throw.
            if (response.isSuccessful()) {
                String resString = response.body().string();
                try {
                    JSONObject resJSON = new JSONObject(resString);
                    GenericResponseModel gres = parseWithGson(resString, GenericResponseModel.class);

                    if (gres != null && gres.isSuccess() && resJSON.has("equipment") && !resJSON.isNull("equipment")) {

                        String responseEquipment = resJSON.get("equipment").toString();
                        final ShootingEquipment shootingEquipment = getRightEquipmentType(equipmentType, responseEquipment);

                        // The whole body is saved, not just the equipment, which is why the
                        // fallback re-extracts the equipment field. The body is saved and returned
                        // even when the mapped object is null.
                        requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), resString);
                        return shootingEquipment;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The cache is consulted only on IOException. The cached body's success flag is not
            // rechecked; only its equipment field is.
            RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
            if (cachedRequest != null) {
                try {
                    JSONObject resJSON = new JSONObject(cachedRequest.getResponse());
                    if(resJSON.has("equipment") && !resJSON.isNull("equipment")){
                        String responseEquipment = resJSON.get("equipment").toString();
                        final ShootingEquipment shootingEquipment = getRightEquipmentType(equipmentType, responseEquipment);
                        if(shootingEquipment != null){
                            return shootingEquipment;
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }
        // Reached on any HTTP error, unsuccessful body, JSON error, cache miss, or cached
        // equipment that cannot be mapped.
        throw new ConfigurationDownloadException();
    }

    /**
     * Async form of getEquipmentDetailSync, with the same URL, cache key and fallback.
     */
    public void getEquipmentDetail(Long equipmentId, final EquipmentType equipmentType, final ResponseCallback<ShootingEquipment> callback) {
        // Declared final so the anonymous Callback can read the key in both of its methods.
        final JSONObject jsonCacheRequest = new JSONObject();
        Uri.Builder builder = Uri.parse(BASE_URL + "api/shooter/equipment/getDetailsByType").buildUpon();
        builder.appendQueryParameter("type", equipmentType.getName());
        builder.appendQueryParameter("equipment_id", String.valueOf(equipmentId));
        String url = builder.build().toString();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // On network failure, a cached body with an equipment field yields onResponse,
                    // possibly with null if the type does not map. onNetworkError always follows
                    // unless parsing the cache throws, so a caller can receive both calls.
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    try {
                        if (cachedRequest != null) {
                            JSONObject resJSON = new JSONObject(cachedRequest.getResponse());
                            if(resJSON.has("equipment") && !resJSON.isNull("equipment")){
                                String responseEquipment = resJSON.get("equipment").toString();
                                final ShootingEquipment shootingEquipment = getRightEquipmentType(equipmentType, responseEquipment);
                                callback.onResponse(call, shootingEquipment);
                            }
                        }
                        callback.onNetworkError(call);

                    } catch (JSONException e1) {
                        // A cached body that is not valid JSON is printed, and neither onResponse
                        // nor onNetworkError is called.
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {

                if (res.isSuccessful()) {
                    String resString = res.body().string();
                    try {
                        JSONObject resJSON = new JSONObject(resString);
                        GenericResponseModel gres = parseWithGson(resString, GenericResponseModel.class);
                        ShootingEquipment shootingEquipment = null;
                        // Same acceptance test as the sync method; any failing check ends in
                        // onError.
                        if (gres != null && gres.isSuccess() && resJSON.has("equipment") && !resJSON.isNull("equipment")) {

                            String responseEquipment = resJSON.get("equipment").toString();
                            shootingEquipment = getRightEquipmentType(equipmentType, responseEquipment);

                            if (callback != null && shootingEquipment != null) {
                                // The body is cached only when a callback exists and the equipment
                                // mapped, so a call made with a null callback leaves the cache
                                // unchanged.
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), resString);
                                callback.onResponse(call, shootingEquipment);
                            } else {
                                if(callback != null) {
                                    callback.onError(call);
                                }
                            }

                        } else {
                            if(callback != null) {
                                callback.onError(call);
                            }
                        }

                    } catch (JSONException e) {
                        // JSON errors are printed, and the callback is not called.
                        e.printStackTrace();
                    }
                } else if (res.code() == 401) {
                    if (callback != null) {
                        callback.onAuthError(call);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Blocking fetch of the series configuration. It returns the nested Configuration or throws
     * ConfigurationDownloadException.
     */
    public SerieConfigurationModel.Configuration getSerieConfigurationSync() throws ConfigurationDownloadException {
        JSONObject jsonCacheRequest = new JSONObject();
        // The URL is parsed and rebuilt with no parameters, so it and the cache key match
        // getSerieConfiguration and both methods share one cache entry.
        String url = Uri.parse(BASE_URL + "api/shooter/serie/configuration").buildUpon().build().toString();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();
        try {
            Response response = httpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                String res = response.body().string();
                SerieConfigurationModel serieConfigurationModel = parseWithGson(res, SerieConfigurationModel.class);
                // isSuccess is null-checked before unboxing. A successful reply with no
                // configurations counts as failure and is neither cached nor returned.
                if (serieConfigurationModel != null && serieConfigurationModel.isSuccess() != null && serieConfigurationModel.isSuccess() && serieConfigurationModel.getConfigurations() != null) {
                    requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), res);
                    return serieConfigurationModel.getConfigurations();
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            // After an IOException, the cached body is parsed without checking its success flag.
            RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
            if (cachedRequest != null) {
                // Debug logs of the cached key and body, which help tell a cached result from a
                // fresh one.
                LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + cachedRequest.getRequest());
                LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + cachedRequest.getResponse());
                SerieConfigurationModel serieConfigurationModel = parseWithGson(cachedRequest.getResponse(), SerieConfigurationModel.class);

                // Can return null instead of throwing, when parseWithGson gives no model or the
                // model has no configurations.
                return (serieConfigurationModel != null ? serieConfigurationModel.getConfigurations() : null);

            }
        }
        // Reached on a non-2xx status, a failed success check, or an IOException with no cache
        // entry.
        throw new ConfigurationDownloadException();
    }

    /**
     * Async form of getSerieConfigurationSync, sharing its URL and cache key.
     */
    public void getSerieConfiguration(final ResponseCallback<SerieConfigurationModel.Configuration> callback) {
        final JSONObject jsonCacheRequest = new JSONObject();
        String url = Uri.parse(BASE_URL + "api/shooter/serie/configuration").buildUpon().build().toString();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Cached configuration is passed to onResponse, possibly as null.
                    // onNetworkError then always follows within this branch, even on a cache miss.
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if(cachedRequest != null){
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + cachedRequest.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + cachedRequest.getResponse());
                        SerieConfigurationModel serieConfigurationModel = parseWithGson(cachedRequest.getResponse(), SerieConfigurationModel.class);

                        if(serieConfigurationModel != null){
                            callback.onResponse(call, serieConfigurationModel.getConfigurations());
                        }
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {

                if (res.isSuccessful()) {
                    String response = res.body().string();
                    SerieConfigurationModel serieConfigurationModel = parseWithGson(response, SerieConfigurationModel.class);

                    if (callback != null) {
                        if (serieConfigurationModel != null && serieConfigurationModel.isSuccess() != null && serieConfigurationModel.isSuccess() && serieConfigurationModel.getConfigurations() != null) {
                            // Only a fully valid body is cached, so a later fallback never serves
                            // a failed reply.
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), response);
                            callback.onResponse(call, serieConfigurationModel.getConfigurations());
                        } else {
                            callback.onError(call);
                        }
                    }

                } else if (res.code() == 401) {

                    if (callback != null) {
                        callback.onAuthError(call);
                    }
                } else {

                    if (callback != null) {
                        callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Blocking fetch of the issue type list, following the getSerieConfigurationSync pattern:
     * cache on success, serve the cached list after an IOException, throw otherwise.
     */
    public List<IssueConfigurationModel.IssueType> getIssueConfigurationSync() throws ConfigurationDownloadException {
        JSONObject jsonCacheRequest = new JSONObject();
        // No query parameters, so every call shares one cache entry.
        String url = Uri.parse(BASE_URL + "api/shooter/issue/getIssueTypeList").buildUpon().build().toString();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String response1 = response.body().string();
                IssueConfigurationModel issueConfigurationModel = parseWithGson(response1, IssueConfigurationModel.class);
                // A missing success flag or a null list is treated as failure and falls through to
                // the throw.
                if (issueConfigurationModel != null && issueConfigurationModel.isSuccess() != null && issueConfigurationModel.isSuccess() && issueConfigurationModel.getIssueTypes() != null) {
                    requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), response1);
                    return issueConfigurationModel.getIssueTypes();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
            if (cachedRequest != null) {
                LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + cachedRequest.getRequest());
                LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + cachedRequest.getResponse());
                IssueConfigurationModel issueConfigurationModel = parseWithGson(cachedRequest.getResponse(), IssueConfigurationModel.class);
                // This cached path can return null, for an unparsed body or a missing list.
                return (issueConfigurationModel != null ? issueConfigurationModel.getIssueTypes() : null);
            }
        }
        // Reached on a non-2xx status, a failed check, or a cache miss after an IOException.
        throw new ConfigurationDownloadException();
    }

    /**
     * Async fetch of the configuration options for one equipment type.
     */
    public void getEquipmentConfigurationsByType(EquipmentType type, final ResponseCallback<EquipmentConfigurationResponseModel.EquipmentConfiguration> callback) {
        final JSONObject jsonCacheRequest = new JSONObject();
        Uri.Builder builder = Uri.parse(BASE_URL + "api/shooter/equipment/getConfigurationsByType").buildUpon();
        // The type name goes into the query, as in ?type=..., so each type gets its own cache
        // entry.
        builder.appendQueryParameter("type", type.getName());
        String url = builder.build().toString();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Same fallback as getSerieConfiguration: cached data via onResponse if it
                    // parses, then onNetworkError.
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if(cachedRequest != null){
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + cachedRequest.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + cachedRequest.getResponse());
                        EquipmentConfigurationResponseModel equipmentConfigurationResponseModel = parseWithGson(cachedRequest.getResponse(), EquipmentConfigurationResponseModel.class);

                        if(equipmentConfigurationResponseModel != null){
                            callback.onResponse(call, equipmentConfigurationResponseModel.getConfigurations());
                        }
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {

                if (res.isSuccessful()) {
                    String response = res.body().string();
                    EquipmentConfigurationResponseModel equipmentConfigurationResponseModel = parseWithGson(response, EquipmentConfigurationResponseModel.class);

                    if (callback != null) {
                        // All four checks must pass before the body is cached and delivered;
                        // otherwise onError.
                        if (equipmentConfigurationResponseModel != null &&
                                equipmentConfigurationResponseModel.isSuccess() != null &&
                                equipmentConfigurationResponseModel.isSuccess() &&
                                equipmentConfigurationResponseModel.getConfigurations() != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), response);
                            callback.onResponse(call, equipmentConfigurationResponseModel.getConfigurations());
                        } else {
                            callback.onError(call);
                        }
                    }

                } else if (res.code() == 401) {

                    if (callback != null) {
                        callback.onAuthError(call);
                    }
                } else {

                    if (callback != null) {
                        callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Renames a zone by posting its name and id. The callback receives true on success.
     */
    public void editUserTav(Long zoneId, String name, final ResponseCallback<Boolean> callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            // zone_id is sent as a JSON string, not a number: 12 becomes "12", and a null zoneId
            // becomes "null".
            obj.put("zone_id", String.valueOf(zoneId));
        } catch (JSONException e) {
            // A failed put is only printed; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, obj.toString());

        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/data/zone/edit")
                .post(body)
                .tag(BASE_URL + "api/shooter/data/zone/edit")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response res) throws IOException {

                if (res.isSuccessful()) {
                    String response = res.body().string();
                    GenericResponseModel resmodel = parseWithGson(response, GenericResponseModel.class);

                    if (callback != null) {
                        // onResponse only ever receives true here, since a false or missing flag
                        // goes to onError.
                        if (resmodel != null && resmodel.isSuccess() != null && resmodel.isSuccess()) {
                            callback.onResponse(call, resmodel.isSuccess());
                        } else {
                            callback.onError(call);
                        }
                    }

                } else if (res.code() == 401) {

                    // A 401 status goes to onAuthError; every other failure status goes to onError
                    // below.
                    if (callback != null) {
                        callback.onAuthError(call);
                    }
                } else {

                    if (callback != null) {
                        callback.onError(call);
                    }
                }
            }
        });
    }
}
