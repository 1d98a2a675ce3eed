/*
 * Singleton repository for shooter equipment calls, sent over OkHttp through the berettaApi helper
 * inherited from BaseRepo. The read calls (list, detail, configurations) send a GET with "type"
 * and sometimes "equipment_id" in the query. They key a request cache on a JSON object holding
 * that URL, save the raw body after a server-confirmed success, and replay the cached body when
 * the network call fails with an IOException. The write calls (add, edit, set default, disable)
 * POST JSON bodies and never use the cache. Results come back in three forms: blocking Sync
 * methods that throw ConfigurationDownloadException, RxJava Singles, and
 * BerettaApi.ResponseCallback listeners. Equipment JSON is turned into and out of its concrete
 * subclass by the two private switch helpers at the end.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.jalvirix.hiengage.beretta.model.data.Ammo;
import eu.jalvirix.hiengage.beretta.model.data.EquipmentType;
import eu.jalvirix.hiengage.beretta.model.data.Gilet;
import eu.jalvirix.hiengage.beretta.model.data.Glasses;
import eu.jalvirix.hiengage.beretta.model.data.HeadPhone;
import eu.jalvirix.hiengage.beretta.model.data.Shoes;
import eu.jalvirix.hiengage.beretta.model.data.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.model.data.ShotGun;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.data.Wearable;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.ConfigurationDownloadException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.EquipmentListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Single;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request reads its base URL, HTTP client, Gson parsing (fromJson) and request cache from
 * berettaApi, which this class uses but does not declare.
 */
public class EquipmentRepo extends BaseRepo {

    /**
     * Stays null until the first getInstance call and then keeps the same repository for the life
     * of the process.
     */
    private static EquipmentRepo _INSTANCE = null;

    /**
     * The endpoint paths are appended directly to getBaseUrl() with no separator, so the base URL
     * string must already end with the slash.
     */
    private static final String GET_EQUIPMENT_LIST_ENDPOINT = "api/shooter/equipment/getListByType";
    private static final String GET_EQUIPMENT_DETAIL_ENDPOINT = "api/shooter/equipment/getDetailsByType";
    private static final String ADD_EQUIPMENT_ENDPOINT = "api/shooter/equipment/addByType";
    private static final String EDIT_EQUIPMENT_ENDPOINT = "api/shooter/equipment/editByType";
    private static final String GET_CONFIG_EQUIPMENT_ENDPOINT = "api/shooter/equipment/getConfigurationsByType";
    private static final String SET_DEFAULT_EQUIPMENT_ENDPOINT = "api/shooter/equipment/setDefaultForSpecialtyByType";
    private static final String DISABLE_EQUIPMENT_ENDPOINT = "api/shooter/equipment/disableByType";
    private static final String SET_DEFAULT_EQUIPMENT_FOR_SERIE = "api/shooter/equipment/setDefaultForSerieByType";

    /**
     * These keys are used both as GET query parameter names and as JSON body field names in the
     * POST calls further down.
     */
    private static final String PARAMETER_EQUIPMENT_TYPE = "type";
    private static final String PARAMETER_EQUIPMENT_ID = "equipment_id";

    /**
     * Private so that instances can only come from getInstance.
     */
    private EquipmentRepo(Context ctx) {
        super(ctx);
    }

    /**
     * Only the first call uses its ctx. Later calls ignore the argument and return the existing
     * instance.
     */
    public static EquipmentRepo getInstance(Context ctx) {
        if (_INSTANCE == null) {
            // Keeping the application context rather than the caller's means the singleton does
            // not hold on to a short-lived Activity or Service context.
            _INSTANCE = new EquipmentRepo(ctx.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Blocks the calling thread for the whole HTTP round trip. It returns the live list when the
     * body parses and isSuccess is true, and it saves that body to the cache. It returns the
     * cached list, possibly null, only when the call throws IOException. Every other outcome
     * throws ConfigurationDownloadException: a non-2xx status, a success flag that is false or
     * missing, an unparsable body, or an IOException with no cache entry. A 401 therefore does not
     * fall back to the cache.
     */
    public List<ShootingEquipment> getEquipmentsByTypeSync(EquipmentType equipmentType)
            throws ConfigurationDownloadException {

        // The object holds only {"url": fullUrl}. Its toString() is the cache key, so every call
        // for the same equipment type reads and writes one shared cache entry.
        JSONObject jsonRequest = new JSONObject();
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_EQUIPMENT_LIST_ENDPOINT);
        Uri.Builder builder = uri.buildUpon();
        // Uri.Builder percent-encodes the value, so a type whose getName() returns X yields
        // baseUrl + endpoint + "?type=X".
        builder.appendQueryParameter(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
        final String accountLoginFormUrl = builder.build().toString();
        try {
            // The key is a non-null literal and the value is a String, so this put does not throw
            // in practice. The catch only logs.
            jsonRequest.put("url", accountLoginFormUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full URL is also attached as the request tag, so it can be read back later from the
        // Call's request.
        Request request = new Request.Builder()
                .url(accountLoginFormUrl)
                .tag(accountLoginFormUrl)
                .build();

        Response response;

        try {
            // execute() runs the call on the current thread and throws IOException for connection
            // or timeout failures, which sends control to the cache fallback below.
            response = berettaApi.getHttpClient().newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                // string() reads the body to the end and closes it. The body can be read only
                // once, so the same strResponse is used both for parsing and for the cache.
                String strResponse = response.body().string();
                EquipmentListResponseModel equipmentListResponse =
                        berettaApi.fromJson(strResponse, EquipmentListResponseModel.class);
                // isSuccess() returns a Boolean that may be null, so it is checked for null before
                // it is unboxed in the condition.
                if (equipmentListResponse != null && equipmentListResponse.isSuccess() != null &&
                        equipmentListResponse.isSuccess()) {
                    // The body is saved only after the server reports success, so an error reply
                    // never replaces a good cached copy.
                    berettaApi.getRequestsCacheHelper().saveCallToCache(jsonRequest.toString(),
                            strResponse);
                    return equipmentListResponse.getEquipments();
                }
            }
        } catch (IOException e) {
            // Only this IOException path looks at the cache. HTTP error statuses skip it and end
            // in the throw below.
            e.printStackTrace();
            RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                    .getCachedRequest(jsonRequest.toString());
            if (requestsCacheModel != null) {
                LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestsCacheModel
                        .getRequest());
                LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + requestsCacheModel
                        .getResponse());
                EquipmentListResponseModel equipmentListResponse =
                        berettaApi.fromJson(requestsCacheModel.getResponse(),
                                EquipmentListResponseModel.class);
                // The cached body was stored only after a success, so its flag is not checked
                // again. An unparsable cached body, or one without equipments, makes this return
                // null rather than throw.
                return equipmentListResponse != null ? equipmentListResponse.getEquipments()
                        : null;
            }
        }

        // Reached after a non-2xx response, a body with a null or false success flag, or an
        // IOException with no cache entry.
        throw new ConfigurationDownloadException();
    }

    /**
     * Returns the whole parsed model without checking isSuccess, so subscribers must look at the
     * flag themselves. This variant neither reads nor writes the request cache. Network failure
     * becomes NetworkException, 401 becomes AuthException, and an unparsable body or any other
     * status becomes GeneralException.
     */
    public Single<EquipmentListResponseModel> getEquipmentsByTypeAsync(EquipmentType equipmentType) {

        // The URL is built and the call enqueued inside Single.create, so nothing is sent until
        // subscription and each subscription sends its own request. Results are emitted on
        // OkHttp's callback thread.
        return Single.create(emitter -> {
            JSONObject jsonRequest = new JSONObject();
            Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_EQUIPMENT_LIST_ENDPOINT);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
            final String accountLoginFormUrl = builder.build().toString();
            try {
                jsonRequest.put("url", accountLoginFormUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(accountLoginFormUrl)
                    .tag(accountLoginFormUrl)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The original IOException is dropped and subscribers only see a
                    // NetworkException.
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String strResponse = response.body().string();
                        EquipmentListResponseModel equipmentListResponse =
                                berettaApi.fromJson(strResponse, EquipmentListResponseModel.class);
                        // A body that Gson cannot map gives null here, which becomes
                        // GeneralException instead of a success.
                        if (equipmentListResponse != null) {
                            emitter.onSuccess(equipmentListResponse);
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    } else {
                        // A 401 is kept apart from other failures so that callers can react to an
                        // expired or missing session in a different way.
                        if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                            emitter.onError(new AuthException());
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * Callback twin of the Sync list method. On success it caches the body and passes the list to
     * onResponse. A false or missing success flag or an unparsable body goes to onError, 401 goes
     * to onAuthError and other statuses go to onError. On IOException it replays the cache and
     * then reports onNetworkError.
     */
    public void getEquipmentsByType(EquipmentType equipmentType,
            final BerettaApi.ResponseCallback<List<ShootingEquipment>> callback) {

        JSONObject jsonRequest = new JSONObject();
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_EQUIPMENT_LIST_ENDPOINT);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
        final String accountLoginFormUrl = builder.build().toString();
        try {
            jsonRequest.put("url", accountLoginFormUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(accountLoginFormUrl)
                .tag(accountLoginFormUrl)
                .build();

        // enqueue() returns at once. Both callback methods run later on an OkHttp worker thread,
        // not on the caller's thread.
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null callback a network failure is ignored completely, and the cache is
                // not even read.
                if (callback != null) {
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                            .getCachedRequest(jsonRequest.toString());
                    if (requestsCacheModel != null) {
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestsCacheModel
                                .getRequest());
                        LogUtils.LOGD("Cache",
                                "LOAD THIS RESPONSE FROM CACHE: " + requestsCacheModel
                                        .getResponse());
                        EquipmentListResponseModel equipmentListResponse =
                                berettaApi.fromJson(requestsCacheModel.getResponse(),
                                        EquipmentListResponseModel.class);
                        if (equipmentListResponse != null) {
                            // When the cache holds a parsable entry, the callback first gets
                            // onResponse with the cached list here and then onNetworkError on the
                            // next line, so listeners must be ready for both calls on the same
                            // failure.
                            callback.onResponse(call, equipmentListResponse.getEquipments());
                        }
                    }
                    // This runs whether or not cached data was delivered, so onNetworkError is the
                    // only signal on a failure with no cache.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String strResponse = response.body().string();
                    EquipmentListResponseModel equipmentListResponse =
                            berettaApi.fromJson(strResponse, EquipmentListResponseModel.class);
                    // With a null callback the body is still read and parsed, but nothing is
                    // cached, because the save sits inside this check.
                    if (callback != null) {
                        if (equipmentListResponse != null && equipmentListResponse.isSuccess()
                                != null && equipmentListResponse.isSuccess()) {
                            berettaApi.getRequestsCacheHelper()
                                    .saveCallToCache(jsonRequest.toString(), strResponse);
                            callback.onResponse(call, equipmentListResponse.getEquipments());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the body twice: once as a JSONObject to pull out the "equipment" node, and once as
     * GenericResponseModel for the success flag. The live path returns whatever
     * getRightEquipmentType gives back, which can be null if mapping fails. The cache path never
     * returns null: a null mapping there falls through to ConfigurationDownloadException.
     */
    public ShootingEquipment getEquipmentDetailSync(Long equipmentId, EquipmentType equipmentType)
            throws ConfigurationDownloadException {
        JSONObject jsonRequest = new JSONObject();
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_EQUIPMENT_DETAIL_ENDPOINT);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
        // equipmentId is a boxed Long passed to String.valueOf(Object), so a null id is sent as
        // the text "null" in the query.
        builder.appendQueryParameter(PARAMETER_EQUIPMENT_ID, String.valueOf(equipmentId));
        final String accountLoginFormUrl = builder.build().toString();
        try {
            jsonRequest.put("url", accountLoginFormUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(accountLoginFormUrl)
                .tag(accountLoginFormUrl)
                .build();

        Response response;

        try {
            response = berettaApi.getHttpClient().newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                String strResponse = response.body().string();
                try {
                    // Parsing into a generic JSONObject lets the "equipment" subtree be cut out
                    // and mapped to the concrete subclass that matches equipmentType, which a
                    // single typed Gson model could not do.
                    JSONObject jsonData = new JSONObject(strResponse);
                    GenericResponseModel eventsListResponse =
                            berettaApi.fromJson(strResponse,
                                    GenericResponseModel.class);

                    // isNull is true both for a missing key and for an explicit JSON null, so the
                    // has check together with the isNull check requires a real equipment value.
                    if (eventsListResponse != null && eventsListResponse.isSuccess() &&
                            jsonData.has("equipment") && !jsonData.isNull("equipment")) {

                        // get("equipment").toString() turns the sub-object back into JSON text,
                        // which getRightEquipmentType then parses with Gson into Ammo, Gilet,
                        // ShotGun and so on.
                        ShootingEquipment equipment =
                                getRightEquipmentType(equipmentType, jsonData.get("equipment")
                                        .toString());
                        // The body is cached and the result is returned even when the mapping gave
                        // null.
                        berettaApi.getRequestsCacheHelper().saveCallToCache(jsonRequest.toString(),
                                strResponse);
                        return equipment;
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON ends here and then reaches the throw below.
                    // The cache is not consulted, because it is read only in the IOException
                    // branch.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                    .getCachedRequest(jsonRequest.toString());
            if (requestsCacheModel != null) {
                try {
                    // The success flag is not checked again here because a body is only ever
                    // cached after a confirmed success.
                    JSONObject jsonData = new JSONObject(requestsCacheModel.getResponse());
                    if (jsonData.has("equipment") && !jsonData.isNull("equipment")) {
                        ShootingEquipment equipment =
                                getRightEquipmentType(equipmentType, jsonData.get("equipment")
                                        .toString());
                        // Unlike the live path, a cached body that cannot be mapped is not
                        // returned and leads to ConfigurationDownloadException.
                        if (equipment != null) {
                            return equipment;
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        throw new ConfigurationDownloadException();
    }

    /**
     * Callback form of the detail call. A live success with a mappable "equipment" node is cached
     * and delivered through onResponse. A failed flag, a missing node or a failed mapping goes to
     * onError, 401 goes to onAuthError, and a network failure replays the cache and then calls
     * onNetworkError. A live body that is not valid JSON is only logged, and no callback method
     * runs for it.
     */
    public void getEquipmentDetail(Long equipmentId, EquipmentType equipmentType,
            final BerettaApi.ResponseCallback<ShootingEquipment> callback) {

        JSONObject jsonRequest = new JSONObject();
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_EQUIPMENT_DETAIL_ENDPOINT);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
        builder.appendQueryParameter(PARAMETER_EQUIPMENT_ID, String.valueOf(equipmentId));
        final String accountLoginFormUrl = builder.build().toString();
        try {
            jsonRequest.put("url", accountLoginFormUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(accountLoginFormUrl)
                .tag(accountLoginFormUrl)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // As in the list call, a null callback skips the cache lookup entirely.
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                            .getCachedRequest(jsonRequest.toString());

                    try {
                        if (requestsCacheModel != null) {
                            JSONObject jsonData =
                                    new JSONObject(requestsCacheModel.getResponse());
                            if (jsonData.has("equipment") && !jsonData.isNull("equipment")) {
                                ShootingEquipment equipment = getRightEquipmentType(equipmentType,
                                        jsonData.get("equipment").toString());
                                // There is no null check on the mapped equipment here, so
                                // onResponse can receive null from a cached entry that cannot be
                                // mapped. onNetworkError follows in either case.
                                callback.onResponse(call, equipment);
                            }
                        }
                        callback.onNetworkError(call);
                    } catch (JSONException e1) {
                        // If the cached text is not valid JSON the exception is thrown before
                        // onNetworkError, so in that case the callback gets no call at all.
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String strResponse = response.body().string();
                    try {
                        // Same double parse as the Sync detail method: the JSONObject supplies the
                        // equipment node and GenericResponseModel supplies the success flag.
                        JSONObject jsonData = new JSONObject(strResponse);
                        GenericResponseModel eventsListResponse =
                                berettaApi.fromJson(strResponse,
                                        GenericResponseModel.class);

                        if (eventsListResponse != null && eventsListResponse.isSuccess() &&
                                jsonData.has("equipment") && !jsonData.isNull("equipment")) {

                            ShootingEquipment equipment =
                                    getRightEquipmentType(equipmentType, jsonData.get("equipment")
                                            .toString());
                            // The cache is written only when a callback exists and the mapping
                            // succeeded, so a body that cannot be mapped is never stored for later
                            // replay.
                            if (callback != null && equipment != null) {
                                berettaApi.getRequestsCacheHelper()
                                        .saveCallToCache(jsonRequest.toString(), strResponse);
                                callback.onResponse(call, equipment);
                            } else {
                                if (callback != null) {
                                    callback.onError(call);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(call);
                            }
                        }
                    } catch (JSONException e) {
                        // A live body that is not valid JSON is only logged, and the callback is
                        // not told.
                        e.printStackTrace();
                    }
                } else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * Single form of the detail call. It checks GenericCachedResponseModel.isSuccess on the live
     * body and on the cached body alike. It caches the live body before emitting, and falls back
     * to the cache when the network fails. Failures are turned into NetworkException,
     * AuthException or GeneralException.
     */
    public Single<ShootingEquipment> getEquipmentDetailAsync(Long equipmentId, EquipmentType equipmentType) {

        // The work is deferred until subscription, as in getEquipmentsByTypeAsync, and the
        // emissions happen on the OkHttp callback thread.
        return Single.create(emitter -> {
            JSONObject jsonRequest = new JSONObject();
            Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_EQUIPMENT_DETAIL_ENDPOINT);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
            builder.appendQueryParameter(PARAMETER_EQUIPMENT_ID, String.valueOf(equipmentId));
            final String accountLoginFormUrl = builder.build().toString();
            try {
                jsonRequest.put("url", accountLoginFormUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(accountLoginFormUrl)
                    .tag(accountLoginFormUrl)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Unlike the callback variant, the cache is read here with no callback guard.
                    // Each outcome of the lookup leads to exactly one emitter call.
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                            .getCachedRequest(jsonRequest.toString());
                    if (requestsCacheModel != null) {
                        // The cached body is mapped to GenericCachedResponseModel so that its
                        // success flag can be checked again, even though it was stored after a
                        // success.
                        GenericCachedResponseModel	genericCachedResponse =
                                berettaApi.fromJson(requestsCacheModel.getResponse(),
                                        GenericCachedResponseModel.class);
                        try {
                            if (genericCachedResponse != null) {
                                JSONObject jsonData =
                                        new JSONObject(requestsCacheModel.getResponse());

                                // RxJava 2 does not allow null values in a Single, so if
                                // getRightEquipmentType returns null, the onSuccess two lines down
                                // reaches the subscriber as an error rather than a success.
                                if (genericCachedResponse != null && genericCachedResponse.isSuccess() &&
                                        jsonData.has("equipment") && !jsonData.isNull("equipment")) {

                                    ShootingEquipment equipment = getRightEquipmentType(equipmentType,
                                                    jsonData.get("equipment").toString());
                                    genericCachedResponse.setCached(true);
                                    emitter.onSuccess(equipment);
                                } else {
                                    emitter.onError(new GeneralException());
                                }

                            } else {
                                emitter.onError(new NetworkException());
                            }
                        } catch (Exception e1) {
                            // This catch covers JSONException and any runtime failure while
                            // parsing the cached text, and turns them into GeneralException.
                            emitter.onError(new GeneralException());
                        }
                    }else {
                        // No cache entry for this URL means the subscriber sees a plain
                        // NetworkException.
                        emitter.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String strResponse = response.body().string();
                        try {
                            JSONObject jsonData = new JSONObject(strResponse);
                            GenericCachedResponseModel genericCachedResponse =
                                    berettaApi.fromJson(strResponse,
                                            GenericCachedResponseModel.class);

                            // Both a true success flag and a non-null "equipment" node are
                            // required. A success reply without the node becomes GeneralException.
                            if (genericCachedResponse != null && genericCachedResponse.isSuccess() &&
                                    jsonData.has("equipment") && !jsonData.isNull("equipment")) {

                                ShootingEquipment equipment =
                                        getRightEquipmentType(equipmentType, jsonData.get("equipment")
                                                .toString());

                                // The save happens before emitting, so a subscriber that reacts by
                                // calling the detail method again will already find this body in
                                // the cache.
                                berettaApi.getRequestsCacheHelper()
                                        .saveCallToCache(jsonRequest.toString(), strResponse);
                                emitter.onSuccess(equipment);
                            } else {
                                emitter.onError(new GeneralException());
                            }
                        } catch (Exception e) {
                            // The broad catch also turns a malformed body or Gson failure into
                            // GeneralException, so the Single always terminates.
                            emitter.onError(new GeneralException());
                        }
                    } else {
                        if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                            emitter.onError(new AuthException());
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * POSTs the equipment, serialized as its concrete subclass, to the add endpoint. It expects
     * the reply to hold a success flag and the stored "equipment", which is mapped back and passed
     * to onResponse. The cache is not used.
     */
    public void addEquipmentByType(ShootingEquipment equipment, EquipmentType equipmentType,
            final BerettaApi.ResponseCallback<ShootingEquipment> callback) {

        // setRightEquipmentType returns null for any type outside its switch.
        String jsonEquipment = setRightEquipmentType(equipment, equipmentType);
        // When serialization gave null, no request is sent and the callback is never invoked, so
        // the caller receives no result in that case.
        if (jsonEquipment != null) {

            /* form the request body and the request object */
            final RequestBody formBody = RequestBody.create(jsonEquipment, BerettaApi.JSON);
            // The POST carries the JSON built above with the BerettaApi.JSON media type. As in the
            // GET calls, the full URL doubles as the request tag.
            Request request =
                    new Request.Builder().url(berettaApi.getBaseUrl() + ADD_EQUIPMENT_ENDPOINT)
                            .post(formBody)
                            .tag(berettaApi.getBaseUrl() + ADD_EQUIPMENT_ENDPOINT)
                            .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // An IOException is reported only as onNetworkError, with no cache replay,
                    // because write calls have nothing cached to fall back on.
                    if (callback != null) {
                        callback.onNetworkError(call);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String strResponse = response.body().string();
                        try {
                            // With a null callback the body is read but not parsed, because all
                            // parsing sits inside this check.
                            if (callback != null) {
                                JSONObject jsonData = new JSONObject(strResponse);
                                GenericResponseModel editGenericResponse =
                                        berettaApi.fromJson(strResponse,
                                                GenericResponseModel.class);

                                // The reply must both report success and include the equipment. A
                                // success reply without the node is reported as onError.
                                if (editGenericResponse != null &&
                                        editGenericResponse.isSuccess() &&
                                        jsonData.has("equipment") && !jsonData.isNull("equipment")) {

                                    ShootingEquipment equipment = getRightEquipmentType(equipmentType,
                                            jsonData.get("equipment").toString());
                                    // A null here means the type was not mapped or Gson could not
                                    // parse the node, and it is reported as onError rather than
                                    // passed on as a null result.
                                    if (equipment != null) {
                                        callback.onResponse(call, equipment);
                                    } else {
                                        callback.onError(call);
                                    }
                                } else {
                                    callback.onError(call);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and the callback gets
                            // no call.
                            e.printStackTrace();
                        }
                    } else {
                        if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                            if (callback != null) {
                                callback.onAuthError(call);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(call);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same flow as addEquipmentByType but against the edit endpoint. The differences: the catch
     * below takes any Exception, and the result variable has its own name.
     */
    public void editEquipmentByType(ShootingEquipment equipment, EquipmentType equipmentType,
            final BerettaApi.ResponseCallback<ShootingEquipment> callback) {

        String jsonEquipment = setRightEquipmentType(equipment, equipmentType);

        // As with add, an equipment type that cannot be serialized means no request and no
        // callback.
        if (jsonEquipment != null) {

            /* form the request body and the request object */
            final RequestBody formBody = RequestBody.create(jsonEquipment, BerettaApi.JSON);
            Request request =
                    new Request.Builder().url(berettaApi.getBaseUrl() + EDIT_EQUIPMENT_ENDPOINT)
                            .post(formBody)
                            .tag(berettaApi.getBaseUrl() + EDIT_EQUIPMENT_ENDPOINT)
                            .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onNetworkError(call);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String strResponse = response.body().string();
                        try {
                            // The callback methods run inside the try that follows, so an
                            // exception thrown from the listener's onResponse or onError is caught
                            // and only logged by the catch below.
                            if (callback != null) {
                                JSONObject jsonData = new JSONObject(strResponse);
                                GenericResponseModel editGenericResponse =
                                        berettaApi.fromJson(strResponse,
                                                GenericResponseModel.class);

                                if (editGenericResponse != null &&
                                        editGenericResponse.isSuccess() &&
                                        jsonData.has("equipment") && !jsonData.isNull("equipment")) {


                                    ShootingEquipment shootingEquipment = getRightEquipmentType(equipmentType,
                                            jsonData.get("equipment").toString());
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
                            // This catch takes any Exception, unlike the JSONException-only catch
                            // in add. It covers JSON errors, Gson errors and errors raised by the
                            // listener.
                            e.printStackTrace();
                        }
                    } else {
                        if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                            if (callback != null) {
                                callback.onAuthError(call);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(call);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads the configuration data for one equipment type and caches it like the list call. Only a
     * reply with a true success flag and non-null configurations is cached and delivered. On
     * network failure the cached configurations are replayed through onResponse, and
     * onNetworkError is then called in every case.
     */
    public void getEquipmentConfigurationsByType(EquipmentType type,
            final BerettaApi.ResponseCallback<EquipmentConfigurationResponseModel.EquipmentConfiguration> callback) {

        JSONObject jsonRequest = new JSONObject();
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_CONFIG_EQUIPMENT_ENDPOINT);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(PARAMETER_EQUIPMENT_TYPE, type.getName());
        final String accountLoginFormUrl = builder.build().toString();
        try {
            jsonRequest.put("url", accountLoginFormUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(accountLoginFormUrl)
                .tag(accountLoginFormUrl)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                            .getCachedRequest(jsonRequest.toString());
                    if (requestsCacheModel != null) {
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestsCacheModel
                                .getRequest());
                        LogUtils.LOGD("Cache",
                                "LOAD THIS RESPONSE FROM CACHE: " + requestsCacheModel
                                        .getResponse());
                        EquipmentConfigurationResponseModel equipmentConfigurationResponseModel =
                                berettaApi.fromJson(requestsCacheModel.getResponse(),
                                        EquipmentConfigurationResponseModel.class);
                        // A cached model whose configurations are null still reaches onResponse,
                        // unlike the live path, which demands non-null configurations.
                        if (equipmentConfigurationResponseModel != null) {
                            callback.onResponse(call,
                                    equipmentConfigurationResponseModel.getConfigurations());
                        }
                    }
                    // As in the list call, listeners can get onResponse with cached data followed
                    // right after by onNetworkError.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String strResponse = response.body().string();
                    EquipmentConfigurationResponseModel equipmentTypeListResponse =
                            berettaApi.fromJson(strResponse, EquipmentConfigurationResponseModel.class);
                    if (callback != null) {
                        // This condition is stricter than the list call's: it also requires
                        // non-null configurations, so an empty-handed success reply is treated as
                        // an error and is not cached.
                        if (equipmentTypeListResponse != null && equipmentTypeListResponse.isSuccess() != null &&
                                equipmentTypeListResponse.isSuccess() &&
                                equipmentTypeListResponse.getConfigurations() != null) {
                            berettaApi.getRequestsCacheHelper()
                                    .saveCallToCache(jsonRequest.toString(), strResponse);
                            callback.onResponse(call, equipmentTypeListResponse.getConfigurations());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * POSTs a JSON body that makes one equipment the default for a specialty. On a confirmed
     * success it calls onResponse with null rather than the parsed model, so callers learn only
     * that it worked.
     */
    public void setDefaultEquipmentForSpecialty(Long equipmentId, EquipmentType equipmentType,
            SpecialtyType specialtyType,
            final BerettaApi.ResponseCallback<GenericResponseModel> callback) {

        // Example body for equipment 42: {"type": type name, "equipment_id": "42", "specialty":
        // specialty name}.
        JSONObject JSONRequest = new JSONObject();
        try {
            JSONRequest.put(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
            // The id is sent as a JSON string here, whereas deleteEquipment sends it as a JSON
            // number.
            JSONRequest.put(PARAMETER_EQUIPMENT_ID, String.valueOf(equipmentId));
            JSONRequest.put("specialty", specialtyType.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /* form the request body and the request object */
        final RequestBody formBody = RequestBody.create(JSONRequest.toString(), BerettaApi.JSON);
        // Writes are not cached, so a network failure below goes straight to onNetworkError.
        Request request = new Request.Builder().url(berettaApi.getBaseUrl() + SET_DEFAULT_EQUIPMENT_ENDPOINT)
                .post(formBody)
                .tag(berettaApi.getBaseUrl() + SET_DEFAULT_EQUIPMENT_ENDPOINT)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String strResponse = response.body().string();
                    GenericResponseModel equipmentTypeListResponse =
                            berettaApi.fromJson(strResponse, GenericResponseModel.class);
                    if (callback != null) {
                        if (equipmentTypeListResponse != null &&
                                equipmentTypeListResponse.isSuccess() != null &&
                                equipmentTypeListResponse.isSuccess()) {

                            // Passes null as the result. Callers must not dereference the value
                            // given to onResponse.
                            callback.onResponse(call, null);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * POSTs to the disable endpoint. Unlike the other writes, it passes the parsed reply to
     * onResponse without checking its success flag, so callers must read isSuccess on the model
     * themselves.
     */
    public void deleteEquipment(long equipmentId, EquipmentType equipmentType,
            final BerettaApi.ResponseCallback<GenericResponseModel> callback) {

        JSONObject JSONRequest = new JSONObject();
        try {
            // A primitive long is put in as a JSON number, so the body for id 42 reads
            // {"equipment_id": 42, "type": name}.
            JSONRequest.put(PARAMETER_EQUIPMENT_ID, equipmentId);
            JSONRequest.put(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /* form the request body and the request object */
        final RequestBody formBody = RequestBody.create(JSONRequest.toString(), BerettaApi.JSON);
        Request request = new Request.Builder().url(berettaApi.getBaseUrl() + DISABLE_EQUIPMENT_ENDPOINT)
                .post(formBody)
                .tag(berettaApi.getBaseUrl() + DISABLE_EQUIPMENT_ENDPOINT)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String strResponse = response.body().string();
                    GenericResponseModel genericResponse =
                            berettaApi.fromJson(strResponse, GenericResponseModel.class);
                    if (callback != null) {
                        // Only a body that cannot be parsed counts as an error here. A reply with
                        // success false still goes to onResponse.
                        if (genericResponse != null) {

                            callback.onResponse(call, genericResponse);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * POSTs a JSON body that sets the default equipment for one series, with both ids sent as JSON
     * strings. On success onResponse receives null, as in setDefaultEquipmentForSpecialty.
     */
    public void setDefaultForSerieByType(long serieId, long equipmentId,
            EquipmentType equipmentType,
            final BerettaApi.ResponseCallback<GenericResponseModel> callback) {

        JSONObject JSONRequest = new JSONObject();
        try {
            JSONRequest.put(PARAMETER_EQUIPMENT_TYPE, equipmentType.getName());
            JSONRequest.put(PARAMETER_EQUIPMENT_ID, String.valueOf(equipmentId));
            // For series 7 and equipment 42 the body reads {"type": name, "equipment_id": "42",
            // "serie_id": "7"}.
            JSONRequest.put("serie_id", String.valueOf(serieId));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        /* form the request body and the request object */
        final RequestBody formBody = RequestBody.create(JSONRequest.toString(), BerettaApi.JSON);
        Request request = new Request.Builder().url(berettaApi.getBaseUrl() + SET_DEFAULT_EQUIPMENT_FOR_SERIE)
                .post(formBody)
                .tag(berettaApi.getBaseUrl() + SET_DEFAULT_EQUIPMENT_FOR_SERIE)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String strResponse = response.body().string();
                    GenericResponseModel genericResponse =
                            berettaApi.fromJson(strResponse, GenericResponseModel.class);
                    if (callback != null) {
                        if (genericResponse != null &&
                                genericResponse.isSuccess() != null &&
                                genericResponse.isSuccess()) {

                            // Only success is reported, with no payload, so callers must not
                            // dereference the argument.
                            callback.onResponse(call, null);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }



    /**
     * Serializes the equipment using the field set of the subclass chosen by equipmentType, not
     * the declared ShootingEquipment type. It returns null for a type with no case. A null
     * equipmentType throws NullPointerException at the switch.
     */
    private String setRightEquipmentType(ShootingEquipment equipment,
            EquipmentType equipmentType) {

        // A new Gson is built on every call. It writes Date fields in the server formats taken
        // from BerettaApi, writes only fields marked with Expose, and writes null fields as
        // explicit JSON nulls instead of leaving them out.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonDateFormatAdapter
                (BerettaApi.serialize_server_date_format,
                        BerettaApi.deserialize_server_complete_date_format))
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .create();
        // Passing the concrete class to toJson makes Gson walk that subclass's fields. EAR maps to
        // HeadPhone and RIFLE to ShotGun, and getRightEquipmentType keeps the same pairing for the
        // reverse direction.
        switch (equipmentType) {
            case AMMO:
                return gson.toJson(equipment, Ammo.class);
            case GILET:
                return gson.toJson(equipment, Gilet.class);
            case SHOES:
                return gson.toJson(equipment, Shoes.class);
            case GLASSES:
                return gson.toJson(equipment, Glasses.class);
            case EAR:
                return gson.toJson(equipment, HeadPhone.class);
            case RIFLE:
                return gson.toJson(equipment, ShotGun.class);
            case WEARABLE:
                return gson.toJson(equipment, Wearable.class);
        }
        // Reached for an enum value with no case above. The add and edit methods then send
        // nothing.
        return null;
    }

    /**
     * Reverse of setRightEquipmentType: it picks the concrete class for equipmentType and parses
     * the JSON text with berettaApi.fromJson. Every failure, whether an unknown type, a parse
     * error or a failed cast, gives null rather than an exception, and each caller checks for that
     * null differently.
     */
    private ShootingEquipment getRightEquipmentType(EquipmentType equipmentType,
            String jsonEquipment) {
        // Declared as a raw Class so that one variable can hold any of the subclasses, which is
        // why the result needs the explicit cast below.
        Class equipmentClass;
        switch (equipmentType) {
            case AMMO:
                equipmentClass = Ammo.class;
                break;
            case GILET:
                equipmentClass = Gilet.class;
                break;
            case SHOES:
                equipmentClass = Shoes.class;
                break;
            case GLASSES:
                equipmentClass = Glasses.class;
                break;
            case EAR:
                equipmentClass = HeadPhone.class;
                break;
            case WEARABLE:
                equipmentClass = Wearable.class;
                break;
            case RIFLE:
                equipmentClass = ShotGun.class;
                break;
            // Any enum value not listed maps to null without attempting to parse.
            default:
                return null;
        }
        try {
            // The cast assumes the chosen class is a ShootingEquipment subtype. Any exception
            // raised while parsing or casting is caught and turned into null.
            return (ShootingEquipment) berettaApi.fromJson(jsonEquipment, equipmentClass);
        }catch (Exception e){
            return null;
        }
    }
}
