/*
 * Wraps the shooter-account endpoints of the backend in one process-wide repository built on
 * OkHttp. Each method joins the base URL from the inherited berettaApi with a relative endpoint
 * path, builds a JSON, multipart or empty body, and enqueues the call on the shared client.
 * Results reach the caller in one of two ways: through a BerettaApi.ResponseCallback whose
 * success, 401, other-status and transport-failure branches are mapped here, or through an RxJava
 * Completable or Single whose emitter is handed to CommonCallbackFactory. refreshToken alone
 * blocks the calling thread, and the account profile read falls back on the request cache, keyed
 * by a JSON object holding the URL.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import com.google.gson.GsonBuilder;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.model.data.Shooter;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.AccountInfoModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetCategoriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetDiscountCode;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repository for account, password, tag, discount, category and deletion requests; the constructor
 * is private, so instances come only from getInstance.
 */
public class UserAccountRepo extends BaseRepo {

    /**
     * Endpoint paths have no leading slash and are concatenated to getBaseUrl() with no separator,
     * so the base URL has to end with the slash.
     */
    private static final String ACCOUNT_PROFILE_ENDPOINT = "api/shooter/profile";
    private static final String CHANGE_PASSWORD_ENDPOINT = "api/shooter/password";
    private static final String REFRESH_TOKEN_ENDPOINT = "api/auth/refreshToken";
    private static final String ASSOCIATE_EMAIL_OR_NUMBER = "api/auth/associate/login";
    private static final String ACTIVATE_MOBILE = "api/auth/activate/mobile";
    private static final String ADD_NEW_TAG = "api/shooter/utility/addNewTag";
    private static final String ENABLE_DISCOUNT_CODE = "api/user/discount";
    private static final String CATEGORIES = "api/categories";
    private static final String DELETE_USER = "api/user/deleteUser";


    /**
     * Query parameter name under which refreshToken sends the token.
     */
    protected static final String PARAMETER_REFRESH_TOKEN = "refreshToken";
    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static UserAccountRepo _INSTANCE;

    private UserAccountRepo(Context context) {
        super(context);
    }

    /**
     * The first call creates the repository with the application context, so it never keeps an
     * Activity alive; later calls return that same instance and ignore the context they are given.
     */
    public static UserAccountRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new UserAccountRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Blocking GET that returns the parsed AuthResponse on a 2xx response with a body and null on
     * any other status, including 401; network errors are printed and rethrown. Android forbids
     * network calls on the main thread, so callers must run it on a background thread.
     */
    public AuthResponse refreshToken(String refreshToken) throws IOException {
        // appendQueryParameter percent-encodes the value, so a token containing characters such as
        // '+' or '/' still arrives intact as refreshToken=<token>.
        Uri.Builder uriBuilder = Uri.parse(berettaApi.getBaseUrl() + REFRESH_TOKEN_ENDPOINT).buildUpon();
        uriBuilder.appendQueryParameter(PARAMETER_REFRESH_TOKEN, refreshToken);
        String url = uriBuilder.build().toString();
        try {
            // Request tags differ between methods, some using the relative path and others the
            // base URL plus path, so any code that looks up or cancels calls by tag has to use the
            // same form as the request it targets.
            Response response = berettaApi.getHttpClient().newCall(
                    new Request.Builder()
                            .tag(REFRESH_TOKEN_ENDPOINT)
                            .url(url)
                            .build()
            ).execute();
            if (response.isSuccessful() && response.body() != null) {
                // string() consumes the body, which can be read only once; the null check above
                // guards against a missing body.
                AuthResponse authResponse = berettaApi.fromJson(response.body().string(), AuthResponse.class);
                LogUtils.LOGD("xlogger", "refresh token received");
                return authResponse;
            } else {
                // Any unsuccessful or bodiless response is reported as null rather than as an
                // exception, so callers can tell a refused refresh (null) from a network failure
                // (IOException).
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Completable.create defers the work, so nothing is sent until subscription and each new
     * subscription sends a fresh POST of {"value": value}; completion and errors are decided by
     * the callback from CommonCallbackFactory.
     */
    public Completable associateEmailOrNumber(String value) {
        return Completable.create(emitter -> {
            JSONObject params = new JSONObject();
            try {
                params.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is serialized after put, so if put failed the request still goes out with
            // whatever fields were set, possibly an empty object.
            RequestBody requestBody = RequestBody.create(params.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + ASSOCIATE_EMAIL_OR_NUMBER)
                    .post(requestBody)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi,
                    emitter));
        });
    }

    /**
     * Posts {"code": code} to the mobile activation endpoint; like the other Completable methods
     * it runs only on subscription and leaves the outcome to CommonCallbackFactory.
     */
    public Completable associateValidateNumber(String code) {
        return Completable.create(emitter -> {
            JSONObject params = new JSONObject();
            try {
                params.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(params.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + ACTIVATE_MOBILE)
                    .post(requestBody)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Posts the three tag fields as snake_case JSON keys. org.json drops a key whose value is
     * null, so a null shootingZoneId yields {"nfc_code":"...","security_code":"..."} with no
     * shooting_zone_id at all rather than an explicit null.
     */
    public Completable addNewTag(String nfcCode, String securityCode, Long shootingZoneId) {
        return Completable.create(emitter -> {
            JSONObject params = new JSONObject();
            try {
                params.put("nfc_code", nfcCode);
                params.put("security_code", securityCode);
                params.put("shooting_zone_id", shootingZoneId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(params.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + ADD_NEW_TAG)
                    .post(requestBody)
                    .tag(berettaApi.getBaseUrl() + ADD_NEW_TAG)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Callback-based profile read that caches each good response and replays the cached copy when
     * the network call fails.
     */
    public void getAccountData(final BerettaApi.ResponseCallback<AccountInfoModel.Response> callback) {
        // The cache key is the JSON text {"url":"<base>api/shooter/profile"}; getAccountDataRxJava
        // builds its key from the HttpUrl-normalized URL, so the two share cached entries only
        // while both produce the same URL string.
        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", berettaApi.getBaseUrl() + "api/shooter/profile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT)
                .tag(ACCOUNT_PROFILE_ENDPOINT)
                .build();
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null callback a failure does nothing. Otherwise a cached, parsable
                // profile is delivered through onResponse first, and onNetworkError is then called
                // in every case, so a callback can receive both for one request and must tolerate
                // that order.
                if (callback != null) {
                    //if we have a network error try check if we have the data cached
                    RequestsCacheModel cachedCall = berettaApi.getRequestsCacheHelper().getCachedRequest(jsonCacheRequest.toString());
                    if (cachedCall != null) {
                        AccountInfoModel parsedData = berettaApi.fromJson(cachedCall.getResponse(), AccountInfoModel.class);
                        if (parsedData != null && parsedData.getResponse() != null) {
                            callback.onResponse(call, parsedData.getResponse());
                        }
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 2xx response with a body takes this branch even when parsing yields no user;
                // in that case nothing is cached and none of the callback methods runs for this
                // response.
                if (response.isSuccessful() && response.body() != null) {
                    String responseBody = response.body().string();
                    AccountInfoModel accountInfo = berettaApi.fromJson(responseBody, AccountInfoModel.class);

                    if (accountInfo != null && accountInfo.getResponse() != null && accountInfo.getResponse().getUser() != null) {
                        //cache the response for later use:
                        berettaApi.getRequestsCacheHelper().saveCallToCache(jsonCacheRequest.toString(), responseBody);

                        if (callback != null) {
                            callback.onResponse(call, accountInfo.getResponse());
                        }
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    //handle server auth error
                    if (callback != null) {
                        // Only status 401 maps to onAuthError; every other non-2xx status, and a
                        // 2xx with no body, goes to onError below.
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
     * Rx variant of the profile read: the URL, its cache key and the target model class go to
     * CommonCallbackFactory, which emits the parsed AccountInfoModel or an error.
     */
    public Single<AccountInfoModel> getAccountDataRxJava() {
        return Single.create(emitter -> {
            // HttpUrl.parse returns null for a malformed base URL; the resulting
            // NullPointerException is thrown inside Single.create, which passes it to the
            // subscriber as an error.
            HttpUrl httpUrl = HttpUrl.parse(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT);
            // The rebuilt, normalized URL string serves both as the request URL and inside the
            // cache key, so both stay identical.
            String url = httpUrl.newBuilder().build().toString();

            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(ACCOUNT_PROFILE_ENDPOINT)
                    .build();

            // This overload takes the cache key and model class, unlike the Completable overload,
            // which takes only the emitter.
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, jsonCacheRequest, emitter, AccountInfoModel.class));

        });
    }


    /**
     * Posts a multipart form with remove_image=true to the same profile endpoint used for image
     * upload and data edits; the body alone selects the operation.
     */
    public void removeUserProfileImage(final BerettaApi.ResponseCallback<Boolean> callback) {

        // A multipart FORM body is used here even though no file is attached, matching the form
        // shape of the image upload.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("remove_image", "true")
                .build();
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT)
                .post(requestBody)
                .tag(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT)
                .build();
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
                LogUtils.LOGD("IMAGE", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().string();
                    GenericResponseModel genericResponse = berettaApi.fromJson(responseString, GenericResponseModel.class);

                    if (callback != null) {
                        // isSuccess() is a nullable Boolean, so it is checked for null before
                        // being unboxed; when this branch passes the value delivered is always
                        // true.
                        if (genericResponse != null && genericResponse.isSuccess() != null && genericResponse.isSuccess()) {
                            callback.onResponse(call, genericResponse.isSuccess());
                        } else {
                            callback.onError(call);
                        }
                    }

                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    //handle server auth error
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
     * Uploads the file at imagePath as the profile_image form part, named after the file, and
     * reports the server's success flag through the callback.
     */
    public void editUserProfileImage(String imagePath, final BerettaApi.ResponseCallback<Boolean> callback) {
        LogUtils.LOGD("IMAGE", "URL: " + imagePath);
        File imageFile = new File(imagePath);

        // The media type comes only from the path suffix and is case-sensitive: "photo.png" gives
        // image/png, while "photo.PNG" or "photo.webp" gives image/jpeg.
        MediaType mediaType = MediaType.parse(imagePath.endsWith("png") ? "image/png" : "image/jpeg");
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("profile_image", imageFile.getName(), RequestBody.create(mediaType, imageFile))
                .build();
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT)
                .post(requestBody)
                .tag(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT)
                .build();
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
                LogUtils.LOGD("IMAGE", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().string();
                    GenericResponseModel genericResponse = berettaApi.fromJson(responseString, GenericResponseModel.class);

                    if (callback != null) {
                        if (genericResponse != null && genericResponse.isSuccess() != null && genericResponse.isSuccess()) {
                            callback.onResponse(call, genericResponse.isSuccess());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    //handle server auth error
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
     * Sends the Shooter as JSON and, on server success, hands back the same user object that was
     * passed in rather than any data returned by the server.
     */
    public void editUserData(Shooter user, final BerettaApi.ResponseCallback<Shooter> callback) {

        // Only @Expose fields are written; serializeNulls sends unset exposed fields as explicit
        // JSON null instead of omitting them, and Date fields are written with the server's
        // serialize format through GsonDateFormatAdapter.
        RequestBody requestBody = RequestBody.create(new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter(BerettaApi.serialize_server_date_format, BerettaApi.deserialize_server_complete_date_format))
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJson(user, Shooter.class), BerettaApi.JSON);

        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT)
                .post(requestBody)
                .tag(berettaApi.getBaseUrl() + ACCOUNT_PROFILE_ENDPOINT)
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
                    String responseString = response.body() != null ? response.body().string() : null;
                    GenericResponseModel genericResponse = berettaApi.fromJson(responseString, GenericResponseModel.class);
                    if (callback != null) {
                        if (genericResponse != null && genericResponse.isSuccess() != null && genericResponse.isSuccess()) {
                            // The server body is parsed only for its success flag; the callback
                            // receives the caller's own Shooter instance.
                            callback.onResponse(call, user);
                        } else {
                            callback.onError(call);
                        }
                    }

                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    //handle server auth error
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
     * Posts the old password and the new one, sending the new value twice, as password and as
     * confirmPassword.
     */
    public void changeUserPassword(String oldPassword, String newPassword, final BerettaApi.ResponseCallback<Boolean> callback) {

        JSONObject params = new JSONObject();
        try {
            params.put("old_password", oldPassword);
            params.put("password", newPassword);
            params.put("confirmPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same body-building pattern as the Completable methods, but the outcome is mapped
        // here for the callback.
        RequestBody requestBody = RequestBody.create(params.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + CHANGE_PASSWORD_ENDPOINT)
                .post(requestBody)
                .tag(CHANGE_PASSWORD_ENDPOINT)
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
                    String responseString = response.body().string();
                    GenericResponseModel genericResponse = berettaApi.fromJson(responseString, GenericResponseModel.class);
                    // Three outcomes: success gives onResponse(true), a USER_NOT_FOUND error text
                    // gives onResponse(false), and any other parsed or unparsed body gives
                    // onError.
                    if (callback != null) {
                        if (genericResponse != null && genericResponse.isSuccess() != null && genericResponse.isSuccess()) {
                            callback.onResponse(call, genericResponse.isSuccess());
                        } else if (genericResponse != null && genericResponse.getError() != null && genericResponse.getError().equals(GenericResponseModel.ResponseError.USER_NOT_FOUND.getMessage())) {
                            //user not found is reported as an unsuccessful change, not as an error
                            callback.onResponse(call, false);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    //handle server auth error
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
     * POSTs to the discount endpoint and emits the parsed GetDiscountCode through
     * CommonCallbackFactory; the cache key is passed the same way as for the GET reads.
     */
    public Single<GetDiscountCode> enableDiscount() {
        return Single.create(emitter -> {
            HttpUrl httpUrl = HttpUrl.parse(berettaApi.getBaseUrl() + ENABLE_DISCOUNT_CODE);
            String url = httpUrl.newBuilder().build().toString();

            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // OkHttp rejects a POST without a body, so an empty body with no content type is
            // created to send the request with no payload.
            RequestBody requestBody = RequestBody.create(null, "");

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .tag(ENABLE_DISCOUNT_CODE)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, jsonCacheRequest, emitter, GetDiscountCode.class));
        });
    }

    /**
     * GET of the category list, built like getAccountDataRxJava: normalized URL, JSON cache key,
     * and CommonCallbackFactory emitting GetCategoriesResponseModel.
     */
    public Single<GetCategoriesResponseModel> getCategories() {
        return Single.create(emitter -> {
            HttpUrl httpUrl = HttpUrl.parse(berettaApi.getBaseUrl() + CATEGORIES);
            String url = httpUrl.newBuilder().build().toString();

            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(CATEGORIES)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, jsonCacheRequest, emitter, GetCategoriesResponseModel.class));
        });
    }

    /**
     * Posts {"user_id": userId} and completes or errors through CommonCallbackFactory once
     * subscribed.
     */
    public Completable deleteUser(Long userId) {
        return Completable.create(emitter -> {
            JSONObject params = new JSONObject();
            // Unlike the other builders, put is not wrapped here; a JSONException thrown inside
            // Completable.create reaches the subscriber as an error, and a null userId drops the
            // key, leaving the body as {}.
            params.put("user_id", userId);

            RequestBody requestBody = RequestBody.create(params.toString(), BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + DELETE_USER)
                    .post(requestBody)
                    .tag(DELETE_USER)
                    .build();

            // The callback from CommonCallbackFactory ends the Completable, so the caller learns
            // of deletion only through the subscription.
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }
}
