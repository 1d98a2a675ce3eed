/*
 * Sends requests for shot edits and resets, NFC tag registration, password recovery, store
 * locations and equipment lists to one backend, and turns each reply into a typed outcome. Each
 * method builds a JSON POST body or a GET URL from BASE_URL, sends it with the shared
 * OkHttpClient, and parses the reply into a response model. The callback methods map a network
 * failure to onNetworkError, HTTP 401 to onAuthError, a 2xx reply whose success flag is true to
 * onResponse, and anything else to onError. addNewTag reports the same outcomes as an RxJava
 * Completable. Equipment lists are also written to RequestsCacheHelper and read back when the
 * network call fails. httpClient and requestsCacheHelper are never assigned here, so they must be
 * set before any method runs.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import com.google.gson.Gson;
import eu.jalvirix.hiengage.beretta.models.Clay;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.ShootingEquipment;
import eu.jalvirix.hiengage.beretta.models.ShootingSerieShot;
import eu.jalvirix.hiengage.beretta.models.Shot;
import eu.jalvirix.hiengage.beretta.models.ShotDirection;
import eu.jalvirix.hiengage.beretta.models.ShotResultType;
import eu.jalvirix.hiengage.beretta.models.ShotTimeStatusType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.CardAlreadyAssociatedException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.InvalidSecurityCodeException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.MissingDataException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.storelocator.StoreGsonModel;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import java.io.IOException;
import java.util.List;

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
 * Holds only the HTTP client, the cache helper and the base URL, so calls never depend on an
 * earlier call's result and may run in any order.
 */
public class BerettaAPI {

    /**
     * Prefix for every endpoint and part of every equipment cache key. It is public, static and
     * not final, so a change affects all later requests, and cache entries saved under the old
     * prefix are no longer found.
     */
    public static String BASE_URL = "https://app.shootingdata.io/";

    /**
     * Shared by every request. It is used without a null check, so a call made before it is set
     * throws NullPointerException.
     */
    private OkHttpClient httpClient;
    /**
     * Stores raw equipment-list replies keyed by a JSON string that holds the request URL, so the
     * list can be served offline.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Content type for every POST body built here.
     */
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts the edited state of a series shot to the shot update endpoint and reports true through
     * onResponse only when the server's success flag is true. Every other outcome goes to onError,
     * onAuthError or onNetworkError.
     */
    public void editShot(ShootingSerieShot shot, final ResponseCallback<Boolean> callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            // The id is sent as a JSON string, not a number. For example, id 42 becomes "42".
            jsonRequestBody.put("shot_id", String.valueOf(shot.getId()));
            // A null or DEFAULT result leaves the "status" key out, so the request does not send
            // that field. The same rule applies to "type" below.
            if (shot.getStatusEnum() != null && shot.getStatusEnum() != ShotResultType.DEFAULT) {
                jsonRequestBody.put("status", shot.getStatusEnum().getName());
            }
            if (shot.getShotType() != null && shot.getShotType().getShotTypeEnum() != ShotDirection.DEFAULT) {
                jsonRequestBody.put("type", shot.getShotType().getShotTypeEnum().getName());
            }
            // The flag is true only when the status is OK. Any other value, including null, sends
            // false.
            jsonRequestBody.put("first_shot_validity", shot.getFirstShotStatusEnum() == ShotTimeStatusType.OK);
            jsonRequestBody.put("second_shot_validity", shot.getSecondShotStatusEnum() == ShotTimeStatusType.OK);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any JSONException above is only printed, so the body is whatever keys were added before
        // it was thrown.
        RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

        // The request is tagged with its own URL string, so code holding the Call can read which
        // endpoint it targets through request().tag().
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/shot/update")
                .post(body)
                .tag(BASE_URL + "api/shooter/shot/update")
                .build();

        // enqueue returns at once, and OkHttp invokes these callbacks on its own worker thread,
        // not the Android main thread, so UI work in a callback must be posted back.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null callback is allowed. The request is still sent, but no outcome is
                // reported.
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers codes 200 to 299, so a 2xx reply can still be a failure when
                // the JSON success flag is false or missing.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String responseString = response.body().string();
                    GenericResponseModel responseClass = parseWithGson(responseString, GenericResponseModel.class);
                    if (callback != null) {
                        // isSuccess returns a Boolean that may be null, so it is null-checked
                        // before being unboxed. A missing flag is treated as an error.
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            callback.onResponse(call, responseClass.isSuccess());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    // Only 401 is reported as an auth error. Other non-2xx codes, such as 403 or
                    // 500, go to onError.
                    if (response.code() == 401) {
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
     * Same update endpoint and outcome mapping as the series-shot overload, but the fields come
     * from a Clay, and the attempt type is also sent.
     */
    public void editShot(Clay clay, final ResponseCallback<Boolean> callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("shot_id", String.valueOf(clay.getId()));

            if (clay.getClayResult() != null && clay.getClayResult() != ShotResultType.DEFAULT) {
                jsonRequestBody.put("status", clay.getClayResult().getName());
            }
            if (clay.getDirection() != null && clay.getDirection() != ShotDirection.DEFAULT) {
                jsonRequestBody.put("type", clay.getDirection().getName());
            }

            // Requires the clay to have a non-null attempt with a non-null attempt type, or this
            // line throws NullPointerException, which the JSONException catch does not handle.
            jsonRequestBody.put("attempt_type", clay.getAttempt().getAttemptType().getName());
            // Reads the clay's shots by number, 1 then 2. Each flag is true only when that shot's
            // reliability is OK.
            jsonRequestBody.put("first_shot_validity", clay.getShot(1).getReliability() == Shot.Reliability.OK);
            jsonRequestBody.put("second_shot_validity", clay.getShot(2).getReliability() == Shot.Reliability.OK);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/shot/update")
                .post(body)
                .tag(BASE_URL + "api/shooter/shot/update")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // A missing body gives a null string for the parser. When parsing yields no
                    // model, the result is reported through onError.
                    String responseString = (response.body() != null) ? response.body().string() : null;
                    GenericResponseModel responseClass = parseWithGson(responseString, GenericResponseModel.class);
                    if (callback != null) {
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            callback.onResponse(call, responseClass.isSuccess());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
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
     * Registers an NFC tag with its security code for a shooting zone. No request is sent until
     * the Completable is subscribed, and each new subscription sends a new request.
     */
    public Completable addNewTag(final String nfcCode, final String securityCode, final Long shootingZoneID) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                JSONObject jsonRequestBody = new JSONObject();
                try {
                    jsonRequestBody.put("nfc_code", nfcCode);
                    jsonRequestBody.put("security_code", securityCode);
                    // With org.json, putting a null value removes the key, so a null zone id sends
                    // a body without "shooting_zone_id".
                    jsonRequestBody.put("shooting_zone_id", shootingZoneID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

                Request request = new Request.Builder()
                        .url(BASE_URL + "api/shooter/utility/addNewTag")
                        .post(body)
                        .tag(BASE_URL + "api/shooter/utility/addNewTag")
                        .build();

                // The emitter is held by the enqueued callback, so the Completable finishes on an
                // OkHttp worker thread. Subscribers that touch the UI need to observe on the main
                // thread.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The IOException is not attached, so subscribers can only tell that the
                        // request failed before a reply arrived.
                        emitter.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            GenericResponseModel responseClass = parseWithGson(responseString, GenericResponseModel.class);
                            if (responseClass != null && responseClass.isSuccess() != null) {
                                if (responseClass.isSuccess()) {
                                    emitter.onComplete();
                                } else {
                                    // Each known server error string maps to its own exception
                                    // type, so subscribers can react to each case. Any other
                                    // string, or no error at all, becomes GeneralException.
                                    if ("missing_data".equals(responseClass.getError())) {
                                        emitter.onError(new MissingDataException());
                                    } else if ("invalid_security_code".equals(responseClass.getError())) {
                                        emitter.onError(new InvalidSecurityCodeException());
                                    } else if ("card_already_associated".equals(responseClass.getError())) {
                                        emitter.onError(new CardAlreadyAssociatedException());
                                    } else {
                                        emitter.onError(new GeneralException());
                                    }
                                }
                            }
                        } else {
                            // A 401 becomes AuthException, and every other non-2xx status becomes
                            // GeneralException, whatever the body contains.
                            if (response.code() == 401) {
                                emitter.onError(new AuthException());
                            } else {
                                emitter.onError(new GeneralException());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets a new password with a reset code received by phone. The same value is sent as both
     * password and confirmation, so the server's match check always passes.
     */
    public void resetPasswordPhone(final String password, final String resetCode, final ResponseCallback<Boolean> callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("password", password);
            jsonRequestBody.put("confirm", password);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

        // resetCode is joined into the path as given, without encoding. A code with '/' or '?'
        // would change the path or start a query.
        Request request = new Request.Builder()
                .url(BASE_URL + "api/forgot/reset/" + resetCode)
                .post(body)
                .tag(BASE_URL + "api/forgot/reset/" + resetCode)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    GenericResponseModel responseClass = parseWithGson(responseString, GenericResponseModel.class);
                    if (callback != null) {
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            callback.onResponse(call, responseClass.isSuccess());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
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
     * Checks the code sent to a phone number and, on success, passes the server's token to
     * onResponse for the next reset step.
     */
    public void sendForgotPasswordPhonCodeConfirm(final String phoneNumber, final String confirmationCode, final ResponseCallback<String> callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("mobile_phone_number", phoneNumber);
            jsonRequestBody.put("confirmation_code", confirmationCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

        Request request = new Request.Builder()
                .url(BASE_URL + "api/forgot/mobile/confirm")
                .post(body)
                .tag(BASE_URL + "api/forgot/mobile/confirm")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    // Parsed into the token model, which carries both the success flag and the
                    // token.
                    ForgotPasswordTokenResponseModel responseClass = parseWithGson(responseString, ForgotPasswordTokenResponseModel.class);
                    if (callback != null) {
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            // A successful reply passes its token as is, so the callback can
                            // receive null if the reply had no token.
                            callback.onResponse(call, responseClass.getToken());
                        } else if (responseClass != null && responseClass.getError() != null && responseClass.getError().equals(ForgotPasswordTokenResponseModel.ForgotPasswordError.USER_NOT_FOUND.getMessage())) {
                            // A "user not found" error is reported as a normal response with a
                            // null token, not through onError, so callers must treat null as an
                            // unknown number.
                            callback.onResponse(call, null);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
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
     * Asks the server to send a reset code to this phone number. onResponse receives true when it
     * was sent and false when the server does not know the user.
     */
    public void sendForgotPasswordPhoneRequest(final String phoneNumber, final ResponseCallback<Boolean> callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("mobile_phone_number", phoneNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

        Request request = new Request.Builder()
                .url(BASE_URL + "api/forgot/mobile")
                .post(body)
                .tag(BASE_URL + "api/forgot/mobile")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    GenericResponseModel responseClass = parseWithGson(responseString, GenericResponseModel.class);
                    if (callback != null) {
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            callback.onResponse(call, responseClass.isSuccess());
                        } else if (responseClass != null && responseClass.getError() != null && responseClass.getError().equals(ForgotPasswordTokenResponseModel.ForgotPasswordError.USER_NOT_FOUND.getMessage())) {
                            // The error string is compared with the token model's USER_NOT_FOUND
                            // message even though the reply was parsed as GenericResponseModel, so
                            // both models share that error text.
                            callback.onResponse(call, false);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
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
     * Email version of the reset request. true means the request was accepted, false means no user
     * has that email, and other failures go to onError.
     */
    public void sendForgotPasswordEmailRequest(final String email, final ResponseCallback<Boolean> callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("email", email);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

        Request request = new Request.Builder()
                .url(BASE_URL + "api/forgot")
                .post(body)
                .tag(BASE_URL + "api/forgot")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    GenericResponseModel responseClass = parseWithGson(responseString, GenericResponseModel.class);
                    if (callback != null) {
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            callback.onResponse(call, responseClass.isSuccess());
                        } else if (responseClass != null && responseClass.getError() != null && responseClass.getError().equals(ForgotPasswordTokenResponseModel.ForgotPasswordError.USER_NOT_FOUND.getMessage())) {
                            callback.onResponse(call, false);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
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
     * Posts to the shot reset endpoint with flags that choose which parts of the shot to restore.
     * onResponse gets true when something was reset and false when the server reports nothing to
     * update.
     */
    public void restoreShot(Integer shotId, boolean shotStatus, boolean shotType, boolean firstShotValidity, boolean secondShotValidity, final ResponseCallback<Boolean> callback) {
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("shot_id", String.valueOf(shotId));
            // Unlike the update methods, "status" and "type" are booleans here, not names, and are
            // always sent.
            jsonRequestBody.put("status", shotStatus);
            jsonRequestBody.put("type", shotType);
            jsonRequestBody.put("first_shot_validity", firstShotValidity);
            jsonRequestBody.put("second_shot_validity", secondShotValidity);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonRequestBody.toString());

        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/shot/reset")
                .post(body)
                .tag(BASE_URL + "api/shooter/shot/reset")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    GenericResponseModel responseClass = parseWithGson(responseString, GenericResponseModel.class);
                    if (callback != null) {
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            callback.onResponse(call, responseClass.isSuccess());
                        } else if (responseClass != null && responseClass.getError() != null && responseClass.getError().equals(GenericResponseModel.ResponseError.NOTHING_TO_UPDATE.getMessage())) {
                            // NOTHING_TO_UPDATE counts as a normal outcome, so a reset of an
                            // unchanged shot does not reach onError.
                            callback.onResponse(call, false);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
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
     * Fetches the store locator data with a blocking GET and returns the locator model, or null.
     * execute() blocks the calling thread, so this must not run on the Android main thread.
     */
    public StoreGsonModel getTavs() {
        JSONObject jsonCacheRequest = new JSONObject();
        Uri.Builder builder = Uri.parse(BASE_URL + "api/shooter/locations/locator").buildUpon();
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
            // The response is read in the calling thread, and any IOException is caught below
            // without a retry.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                GetTavResponse responseClass = new Gson().fromJson(responseString, GetTavResponse.class);
                if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                    if (responseClass.getLocatorData() != null) {
                        return responseClass.getLocatorData();
                    }
                }
            }

        } catch (IOException e) {

        }
        // null covers every failure: an IOException, a non-2xx status, a success flag that is
        // false or missing, or missing locator data. Callers cannot tell these apart.
        return null;
    }
    /**
     * Blocking fetch of the equipment list for one type, with a cache fallback. It returns the
     * list, returns the cached list (or null if the cached reply does not parse), or throws
     * ConfigurationDownloadException.
     */
    public List<ShootingEquipment> getEquipmentsByTypeSync(EquipmentType equipmentType) throws ConfigurationDownloadException {
        JSONObject jsonCacheRequest = new JSONObject();
        Uri.Builder builder = Uri.parse(BASE_URL + "api/shooter/equipment/getListByType").buildUpon();
        // The type's name goes in the "type" query parameter. Uri.Builder encodes it, so names
        // with spaces or symbols still make a valid URL.
        builder.appendQueryParameter("type", equipmentType.getName());
        String url = builder.build().toString();
        try {
            // The cache key is this object as a string, {"url":"<full URL>"}. Each equipment type
            // therefore has its own cache entry, and the async method below builds the same key.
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
                String responseString = response.body().string();
                EquipmentListResponseModel responseClass = parseWithGson(responseString, EquipmentListResponseModel.class);
                if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                    // Only replies whose success flag is true are cached, and they are stored raw,
                    // so a later cache read parses them again.
                    requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseString);
                    return responseClass.getEquipments();
                }
            }
        } catch (IOException e) {
            //pass to get from cache
            e.printStackTrace();
            // The cache is read only when an IOException is thrown. A non-2xx reply or a false
            // success flag falls through to the exception below without using cached data.
            RequestsCacheModel requestCached = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
            if (requestCached != null) {
                LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestCached.getRequest());
                LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + requestCached.getResponse());
                EquipmentListResponseModel responseClass = parseWithGson(requestCached.getResponse(), EquipmentListResponseModel.class);
                // A cached reply that does not parse returns null instead of throwing, so callers
                // must handle both a null list and the exception.
                return responseClass != null ? responseClass.getEquipments() : null;
            }
        }
        // Reached after a reply that was not 2xx or whose success flag was not true, or after an
        // IOException with no cache entry.
        throw new ConfigurationDownloadException();
    }

    /**
     * Async counterpart of getEquipmentsByTypeSync, using the same URL, cache key and caching
     * rule, with outcomes reported through the callback.
     */
    public void getEquipmentsByType(EquipmentType equipmentType, final ResponseCallback<List<ShootingEquipment>> callback) {
        final JSONObject jsonCacheRequest = new JSONObject();
        Uri.Builder builder = Uri.parse(BASE_URL + "api/shooter/equipment/getListByType").buildUpon();
        builder.appendQueryParameter("type", equipmentType.getName());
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
                    // The key is rebuilt from the same final JSON object that was used to save the
                    // reply, so a failed request for a type finds that type's last successful
                    // reply.
                    RequestsCacheModel requestCached = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (requestCached != null) {
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestCached.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + requestCached.getResponse());
                        EquipmentListResponseModel responseClass = parseWithGson(requestCached.getResponse(), EquipmentListResponseModel.class);
                        if (responseClass != null) {
                            callback.onResponse(call, responseClass.getEquipments());
                        }
                    }
                    // onNetworkError is called even after cached data has been delivered through
                    // onResponse, so a caller may get both calls for one request, in that order.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    EquipmentListResponseModel responseClass = parseWithGson(responseString, EquipmentListResponseModel.class);
                    if (callback != null) {
                        if (responseClass != null && responseClass.isSuccess() != null && responseClass.isSuccess()) {
                            // The cache is refreshed before the callback runs, so a later offline
                            // call sees this reply.
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseString);
                            callback.onResponse(call, responseClass.getEquipments());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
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
     * Receives the result of one callback-based request. Exactly one method is called for each
     * request, except that getEquipmentsByType calls onResponse and then onNetworkError when it
     * serves cached data. All calls come from an OkHttp worker thread.
     */
    public interface ResponseCallback<T> {
        /**
         * response may be a success value or an expected negative result: false for an unknown
         * user or nothing to reset, null for an unknown phone during code confirmation.
         */
        void onResponse(Call call, T response);

        /**
         * Called for a 2xx reply that failed or could not be parsed, and for any non-2xx status
         * other than 401.
         */
        void onError(Call call);

        /**
         * Called when the request fails before any HTTP reply, such as with no connection or a
         * timeout.
         */
        void onNetworkError(Call call);

        /**
         * Called only for HTTP 401.
         */
        void onAuthError(Call call);
    }

}
