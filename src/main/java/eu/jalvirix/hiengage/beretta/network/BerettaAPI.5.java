/*
 * Wraps the app's HTTP backend on OkHttp. Each method builds a URL from BASE_URL, sends the
 * request on the shared httpClient, and reports the outcome through either a ResponseCallback or
 * an RxJava Single. Bodies are parsed with parseWithGson into response models, and success is
 * judged by flags inside the body as well as by HTTP status; a 401 is always reported apart as an
 * authentication failure. Some GET calls save the raw body of a successful response in
 * requestsCacheHelper, keyed by a JSON object holding the URL, and replay that body when the
 * transport fails. Asynchronous results arrive on OkHttp's worker threads, while
 * getPermissionsSync blocks its caller until the exchange ends.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import eu.jalvirix.hiengage.beretta.models.Shooter;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state: every method reads the static BASE_URL at call time, so changing
 * BASE_URL affects only requests built afterwards, and the two instance fields are shared by all
 * calls.
 */
public class BerettaAPI {

    /**
     * Content type for the JSON request bodies sent by changeUserPassword and editUserData; form
     * and file uploads use multipart bodies instead.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Paths are appended with plain string concatenation and no leading slash, so the value must
     * keep its trailing slash: BASE_URL + "api/shooter/profile" yields a well-formed URL only
     * because of it.
     */
    public static String BASE_URL = "https://app.backend.example/";
    /**
     * Used only by editUserData, through GsonDateFormatAdapter, to turn Date fields into request
     * text that carries the device's zone offset after the milliseconds.
     */
    public static SimpleDateFormat serialize_server_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
    /**
     * The trailing 'Z' is quoted, so it is matched as a literal character and not read as a zone;
     * parsed times are therefore taken in this format's time zone, which SimpleDateFormat sets to
     * the device default.
     */
    public static SimpleDateFormat deserialize_server_complete_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    /**
     * Maps a cache key (the JSON text of a request description) to the raw response body last
     * stored for it; read on transport failure and written only after a response has been checked
     * as valid.
     */
    private RequestsCacheHelper requestsCacheHelper;
    /**
     * Every request in this class goes through this one client, so its dispatcher decides which
     * thread runs each enqueue callback.
     */
    private OkHttpClient httpClient;

    /**
     * Contract for the callback-style methods. Exactly one of the four methods normally fires per
     * call, but the cache paths in getTeamTrainedList and getAccountData can call onResponse with
     * cached data and then onNetworkError for the same call, so implementations must tolerate that
     * pair.
     */
    public interface ResponseCallback<T> {
        void onResponse(Call call, T result);

        void onNetworkError(Call call);

        void onAuthError(Call call);

        void onError(Call call);
    }


    /**
     * Fetches one page of trained shooters. For example, page 2 requests BASE_URL +
     * "api/trainer/trainedv2?page=2", and only the shooters list inside the parsed model reaches
     * the callback.
     */
    public void getTeamTrainedList(int page, final ResponseCallback<List<TrainedListResponseModel.TrainedShooter>> callback) {
        // Uri.Builder encodes the query parameter, so the page number is added as a proper query
        // string and not glued onto the path.
        Uri.Builder builder = Uri.parse(BASE_URL + "api/trainer/trainedv2").buildUpon();
        builder.appendQueryParameter("page", String.valueOf(page));

        String completeUrl = builder.build().toString();

        final Request request = new Request.Builder()
                .tag("api/trainer/trainedv2")
                .url(completeUrl)
                .build();

        // The cache key includes the full URL with its page parameter, so each page is cached and
        // replayed separately; the same key object serves both the lookup on failure and the save
        // on success.
        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", completeUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null callback there is nobody to notify, so even the cache lookup is
                // skipped.
                if (callback != null) {
                    //Network Not available?, try to load from cache
                    RequestsCacheModel cachedRecord = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    // A cached body is parsed again in full; if it parses but has no response
                    // part, nothing is delivered from the cache and only the network error below
                    // follows.
                    if (cachedRecord != null) {
                        TrainedListResponseModel result = parseWithGson(cachedRecord.getResponse(), TrainedListResponseModel.class);
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");
                        if (result != null && result.getResponse() != null)
                            callback.onResponse(call, result.getResponse().getShooters());
                    }
                    // Runs whether or not cached data was just delivered, so the caller learns the
                    // data may be stale even after receiving it.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    TrainedListResponseModel result = parseWithGson(responseStr, TrainedListResponseModel.class);
                    if (callback != null) {
                        // isSuccess() is checked against null before being unboxed, because a body
                        // without the flag would otherwise throw on unboxing; a missing flag, a
                        // false flag or a missing response part all end in onError.
                        if (result != null && result.isSuccess() != null && result.isSuccess() && result.getResponse() != null) {
                            // The body is cached only after it passes validation, so an error
                            // reply never overwrites a good cached page.
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseStr);
                            callback.onResponse(call, result.getResponse().getShooters());
                        } else
                            callback.onError(call);
                    }
                } else {
                    // 401 gets its own callback so callers can tell a rejected session from other
                    // server errors; every other non-2xx code falls through to onError.
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Blocking version of the permission request: it runs the exchange on the calling thread with
     * execute(), so it must not be called on Android's main thread.
     */
    public PermissionResponseModel getPermissionsSync() throws ConfigurationDownloadException {
        String completeUrl = Uri.parse(BASE_URL + "api/auth/getPermissions").buildUpon().build().toString();

        final Request request = new Request.Builder()
                .tag("api/auth/getPermissions")
                .url(completeUrl)
                .build();

        try {
            // execute() throws IOException on transport failure, which is caught below and turned
            // into the same exception as a bad reply.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                PermissionResponseModel result = parseWithGson(responseBody, PermissionResponseModel.class);
                if (result != null && result.isSuccess() != null && result.isSuccess())
                    return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached on every failure: transport errors, any non-2xx code including 401, an
        // unparsable body, or a body whose success flag is missing or false. Callers cannot tell
        // these cases apart.
        throw new ConfigurationDownloadException();
    }

    /**
     * Callback version of the permission request; unlike the profile and trainee calls it keeps no
     * cache, so a transport failure goes straight to onNetworkError.
     */
    public void getPermissions(final ResponseCallback<PermissionResponseModel> callback) {
        String completeUrl = Uri.parse(BASE_URL + "api/auth/getPermissions").buildUpon().build().toString();

        final Request request = new Request.Builder()
                .tag("api/auth/getPermissions")
                .url(completeUrl)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    PermissionResponseModel result = parseWithGson(responseBody, PermissionResponseModel.class);
                    // The callback is checked separately in each branch, so a null callback simply
                    // drops the result.
                    if (result != null && result.isSuccess() != null && result.isSuccess()) {
                        if (callback != null)
                            callback.onResponse(call, result);
                    } else
                        if (callback != null)
                        callback.onError(call);
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * RxJava version of the permission request. Nothing is sent until the Single is subscribed,
     * and each subscription builds and enqueues its own Call.
     */
    public Single<PermissionResponseModel> getPermissions() {
        return Single.create(new SingleOnSubscribe<PermissionResponseModel>() {
            @Override
            public void subscribe(final SingleEmitter<PermissionResponseModel> singleSubscriber) throws Exception {
                String completeUrl = Uri.parse(BASE_URL + "api/auth/getPermissions").buildUpon().build().toString();

                final Request request = new Request.Builder()
                        .tag("api/auth/getPermissions")
                        .url(completeUrl)
                        .build();

                // Disposing the subscription cancels the request.
                final Call permissionsCall = httpClient.newCall(request);
                singleSubscriber.setCancellable(permissionsCall::cancel);
                permissionsCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Permission requests have no cache fallback, so any transport failure
                        // becomes a NetworkException; after a dispose (or the cancel it makes)
                        // nobody listens, so it is dropped.
                        singleSubscriber.tryOnError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The success branch and the error branches each end in exactly one
                        // terminal emission, which the Single contract requires.
                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            PermissionResponseModel result = parseWithGson(responseBody, PermissionResponseModel.class);
                            if (result != null && result.isSuccess() != null && result.isSuccess()) {
                                singleSubscriber.onSuccess(result);
                            } else
                                singleSubscriber.onError(new Exception());
                        } else {
                            if (response.code() == 401) {
                                singleSubscriber.onError(new AuthException());
                            } else {
                                singleSubscriber.onError(new GeneralException());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Single-based profile fetch with cache fallback: a transport failure is served from the
     * stored body when one exists and becomes a NetworkException only when none does.
     */
    public Single<AccountInfoModel> getAccountDataRxJava() {
        return Single.create(new SingleOnSubscribe<AccountInfoModel>() {
            @Override
            public void subscribe(final SingleEmitter<AccountInfoModel> singleSubscriber) throws Exception {

                // HttpUrl.parse returns null for text it cannot read as an HTTP URL, so an
                // unusable BASE_URL fails at newBuilder(); because this runs inside subscribe,
                // Single.create reports that exception as the Single's error.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/shooter/profile").newBuilder();
                String completeUrl = urlBuilder.build().toString();

                final JSONObject jsonCacheRequest = new JSONObject();
                try {
                    jsonCacheRequest.put("url", completeUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final Request request = new Request.Builder()
                        .url(completeUrl)
                        .get()
                        .tag("api/shooter/profile")
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //Network Not available?, try to load from cache

                        RequestsCacheModel cachedRecord = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (cachedRecord != null) {
                            AccountInfoModel result = parseWithGson(cachedRecord.getResponse(), AccountInfoModel.class);
                            // Marks the model as coming from the cache, so subscribers can tell
                            // replayed data from a fresh reply.
                            result.cached = true;
                            singleSubscriber.onSuccess(result);
                        } else
                            singleSubscriber.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            AccountInfoModel result = parseWithGson(responseBody, AccountInfoModel.class);

                            // Validity here means no error field and a present response part,
                            // unlike getAccountData, which also requires a user object.
                            if (result != null && result.error == null && result.response != null) {
                                // Only a validated body is stored, so the cache always holds the
                                // last good profile reply.
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(result);
                            } else {
                                singleSubscriber.onError(new Exception());
                            }
                        } else {
                            if (response.code() == 401) {
                                singleSubscriber.onError(new AuthException());
                            } else {
                                singleSubscriber.onError(new GeneralException());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Tells the server not to show a given popup again. For example, id "abc" turns the path into
     * api/user/banner/popupInApp/abc/showNoMore; a null id makes String.replace throw inside
     * subscribe, which Single.create reports as the error.
     */
    public Single<Boolean> getAdvertisingShowNoMore(final String adUUId) {
        return Single.create(singleSubscriber -> {

            HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/user/banner/popupInApp/:id/showNoMore".replace(":id", adUUId)).newBuilder();
            String completeUrl = urlBuilder.build().toString();

            final JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", completeUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final Request request = new Request.Builder()
                    .url(completeUrl)
                    .get()
                    .tag(completeUrl)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    singleSubscriber.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is never read: any 2xx reply counts as success, so this Single
                    // emits only true or an error, never false.
                    if (response.isSuccessful()) {
                        singleSubscriber.onSuccess(true);
                    } else {
                        singleSubscriber.onError(new GeneralException());
                    }
                }
            });
        });
    }

    /**
     * Fetches popup data with cache fallback. Apart from a 401, a server-side problem does not
     * surface as an error here but as a success carrying a model built with false.
     */
    public Single<AdvertisingDialogResponseModel> getAdvertisingDialogData() {
        return Single.create(singleSubscriber -> {

            HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/user/banner/popupInApp").newBuilder();
            String completeUrl = urlBuilder.build().toString();

            final JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", completeUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final Request request = new Request.Builder()
                    .url(completeUrl)
                    .get()
                    .tag(completeUrl)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    //Network Not available?, try to load from cache
                    RequestsCacheModel cachedRecord = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cachedRecord != null) {
                        AdvertisingDialogResponseModel result = parseWithGson(cachedRecord.getResponse(), AdvertisingDialogResponseModel.class);
                        // Sets the cached flag the same way getAccountDataRxJava does, marking
                        // replayed data.
                        result.cached = true;
                        singleSubscriber.onSuccess(result);
                    } else
                        singleSubscriber.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        AdvertisingDialogResponseModel result = parseWithGson(responseBody, AdvertisingDialogResponseModel.class);

                        // Only a body with no error field and a present response part is cached
                        // and emitted as is.
                        if (result != null && result.error == null && result.response != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(result);
                        } else {
                            // A 2xx reply whose body fails validation still succeeds, with a model
                            // built with false, so subscribers see a plain result instead of an
                            // error.
                            singleSubscriber.onSuccess(new AdvertisingDialogResponseModel(false));
                        }
                    } else {
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            // Non-401 error codes are mapped the same way as an invalid body, so
                            // only 401 and transport failure without a cached body reach onError.
                            singleSubscriber.onSuccess(new AdvertisingDialogResponseModel(false));
                        }
                    }
                }
            });
        });
    }


    /**
     * Callback-style profile fetch. On success it passes only the inner response part, not the
     * whole model, and it shares the cache scheme of the other profile call.
     */
    public void getAccountData(final ResponseCallback<AccountInfoModel.Response> callback) {
        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            // The key and the request URL are built from the same text, so lookup and save on this
            // path always use one key.
            jsonCacheRequest.put("url", BASE_URL + "api/shooter/profile");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/profile")
                .tag("api/shooter/profile")
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // As in getTeamTrainedList, cached data, if present and parseable, is delivered
                // first, and onNetworkError is then called in every case.
                if (callback != null) {
                    //Network Not available?, try to load from cache
                    RequestsCacheModel cachedRecord = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cachedRecord != null) {
                        AccountInfoModel result = parseWithGson(cachedRecord.getResponse(), AccountInfoModel.class);
                        if (result != null && result.getResponse() != null)
                            callback.onResponse(call, result.getResponse());
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    AccountInfoModel result = parseWithGson(responseBody, AccountInfoModel.class);

                    // Validation here also requires a user object inside the response, so a reply
                    // without one is neither cached nor delivered.
                    if (result != null && result.getResponse() != null && result.getResponse().getUser() != null) {
                        requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);

                        if (callback != null)
                            callback.onResponse(call, result.getResponse());
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });

    }

    /**
     * Changes the password by POSTing JSON; the new password is sent twice, as password and
     * confirmPassword, so both server fields always match.
     */
    public void changeUserPassword(String oldPass, String newPass, final ResponseCallback<Boolean> callback) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("old_password", oldPass);
            jsonRequest.put("password", newPass);
            jsonRequest.put("confirmPassword", newPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSONObject is serialized at this point; if a put above had failed, its field would
        // be absent from the body.
        RequestBody body = RequestBody.create(JSON, jsonRequest.toString());

        final Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/password")
                .post(body)
                .tag("api/shooter/password")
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
                    String responseStr = response.body().string();
                    GenericResponseModel result = parseWithGson(responseStr, GenericResponseModel.class);
                    if (callback != null) {
                        // A true success flag is passed through as the Boolean result, so
                        // onResponse(true) means the change was accepted.
                        if (result != null && result.isSuccess() != null && result.isSuccess()) {
                            callback.onResponse(call, result.isSuccess());
                        } else if (result != null && result.getError() != null && result.getError().equals(GenericResponseModel.ResponseError.USER_NOT_FOUND.getMessage())) {
                            callback.onResponse(call, false);
                        } else
                            callback.onError(call);
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to drop the profile picture by posting a multipart form with a single field
     * remove_image=true to the profile endpoint.
     */
    public void removeUserProfileImage(final ResponseCallback<Boolean> callback) {


        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("remove_image", "true")
                .build();

        final Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/profile")
                .post(requestBody)
                .tag(BASE_URL + "api/shooter/profile")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
                // Logs the transport error message after the callback has run.
                LogUtils.LOGD("IMAGE", e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    GenericResponseModel result = parseWithGson(responseStr, GenericResponseModel.class);
                    if (callback != null) {
                        if (result != null && result.isSuccess() != null && result.isSuccess()) {
                            callback.onResponse(call, result.isSuccess());
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });


    }

    /**
     * Uploads a local image file as the new profile picture, using a multipart form part named
     * profile_image.
     */
    public void editUserProfileImage(String localFileUrl, final ResponseCallback<Boolean> callback) {

        LogUtils.LOGD("IMAGE", "URL: " + localFileUrl);
        File sourceFile = new File(localFileUrl);
        // The type is chosen only by the end of the path: "photo.png" is sent as image/png, while
        // "photo.jpg" or any other ending is sent as image/jpeg.
        MediaType doctypeMime = MediaType.parse(localFileUrl.endsWith("png") ? "image/png" : "image/jpeg");

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("profile_image", sourceFile.getName(), RequestBody.create(doctypeMime, sourceFile))
                .build();

        final Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/profile")
                .post(requestBody)
                .tag(BASE_URL + "api/shooter/profile")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
                LogUtils.LOGD("IMAGE", e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseStr = response.body().string();
                    GenericResponseModel result = parseWithGson(responseStr, GenericResponseModel.class);
                    if (callback != null) {
                        if (result != null && result.isSuccess() != null && result.isSuccess()) {
                            callback.onResponse(call, result.isSuccess());
                        } else
                            callback.onError(call);
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });

    }

    /**
     * Saves profile changes by POSTing the shooter as JSON. On success the callback receives the
     * same Shooter object that was passed in, not data returned by the server.
     */
    public void editUserData(Shooter shooter, final ResponseCallback<Shooter> callback) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        // serializeNulls makes null fields appear in the JSON as explicit nulls instead of being
        // left out.
        gsonBuilder.serializeNulls();

        // A Gson instance is built on every call: dates go through the two server formats, and
        // only fields marked with Gson's @Expose are written.
        Gson gson = gsonBuilder
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter(serialize_server_date_format, deserialize_server_complete_date_format))
                .excludeFieldsWithoutExposeAnnotation()
                .create();


        String jsonRequest = gson.toJson(shooter, Shooter.class);

        RequestBody body = RequestBody.create(JSON, jsonRequest);


        final Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/profile")
                .post(body)
                .tag(BASE_URL + "api/shooter/profile")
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
                    // A response without a body yields null text, and that null goes to
                    // parseWithGson.
                    String responseStr = response.body() != null ? response.body().string() : null;
                    GenericResponseModel result = parseWithGson(responseStr, GenericResponseModel.class);
                    if (callback != null) {
                        if (result != null && result.isSuccess() != null && result.isSuccess()) {
                            // The shooter captured from the method parameter is returned, so the
                            // caller sees its own edited object once the server confirms success.
                            callback.onResponse(call, shooter);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });
    }
}
