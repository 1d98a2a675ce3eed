/*
 * Wraps the privacy endpoints in RxJava types: the two reads return a Single with the parsed
 * response, and the three writes (two toggles and the policy answer) return a Completable. Each
 * method builds an OkHttp request against the inherited API client inside Single.create or
 * Completable.create, so nothing is sent until someone subscribes, and each subscription enqueues
 * a new call. The emitter is handed to the enqueued callback, which ends the stream from OkHttp's
 * thread. Both reads key their cache entry on a JSON object holding only the request URL.
 * getPrivacyPolicyStatus uses its own callback that writes that cache on success and reads it back
 * when the network call fails.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.PrivacyPolicyResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PrivacySettingsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Privacy Settings Repository class.
 * This Repository is using berettaApi object to handle API's CRUD actions.
 */

public class PrivacySettingsRepo extends BaseRepo {

    /**
     * The one shared instance is created by the first getInstance call and kept from then on, so
     * later calls ignore their context argument.
     */
    private static PrivacySettingsRepo _INSTANCE = null;

    private static final String PRIVACY_SETTINGS_ENDPOINT = "api/shooter/privacy/zone/list";
    /**
     * The account id is appended as the last path segment, e.g. account "5" gives
     * "api/shooter/privacy/account/type/5".
     */
    private static final String ACCOUNT_PRIVACY_SETTINGS_ENDPOINT = "api/shooter/privacy/account/type/";
    /**
     * Prefix for per-zone toggles; toggleTavPrivacySettingsStatus completes it as
     * zone/{tavId}/type/{accountId}.
     */
    private static final String TAV_PRIVACY_SETTINGS_ENDPOINT = "api/shooter/privacy/zone/";

    private PrivacySettingsRepo(Context applicationContext) {
        super(applicationContext);
    }

    public static PrivacySettingsRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            // Only the application context is stored, so an Activity passed in is not held by the
            // long-lived singleton.
            _INSTANCE = new PrivacySettingsRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    public Single<PrivacySettingsResponseModel> getPrivacySettings() {
        // JSONObject.put throws a checked JSONException; inside Single.create a thrown exception
        // reaches the subscriber through onError rather than crashing.
        return Single.create(emitter -> {
            String requestUrl = berettaApi.getBaseUrl() + PRIVACY_SETTINGS_ENDPOINT;

            // The key holds just the URL, so every call to this endpoint shares one cache entry.
            JSONObject jsonCacheRequest = new JSONObject();
            jsonCacheRequest.put("url", requestUrl);

            Request request = new Request.Builder()
                    .url(requestUrl)
                    .tag(PRIVACY_SETTINGS_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.<PrivacySettingsResponseModel>create(berettaApi, jsonCacheRequest, emitter, PrivacySettingsResponseModel.class));
        });
    }

    public Completable toggleAccountPrivacySettingsStatus(String accountId) {
        return Completable.create(emitter -> {

            String httpUrl = ACCOUNT_PRIVACY_SETTINGS_ENDPOINT + accountId;

            // OkHttp rejects a PUT without a body, so an empty JSON body is sent and the id in the
            // path carries all the data.
            RequestBody requestBody = RequestBody.create("", BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + httpUrl)
                    .put(requestBody)
                    .tag(httpUrl)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    public Completable toggleTavPrivacySettingsStatus(Integer tavId, String accountId) {
        return Completable.create(emitter -> {

            // Example: tavId 12 and accountId "3" give "api/shooter/privacy/zone/12/type/3".
            String httpUrl = TAV_PRIVACY_SETTINGS_ENDPOINT + tavId + "/type/" + accountId;

            RequestBody requestBody = RequestBody.create("", BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + httpUrl)
                    .put(requestBody)
                    .tag(httpUrl)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * The same path serves the read (a GET in getPrivacyPolicyStatus) and the write (a PUT in
     * setPrivacyPolicy).
     */
    private static final String PRIVACY_POLICY_ENDPOINT = "api/auth/termsPermission";

    public Single<PrivacyPolicyResponseModel> getPrivacyPolicyStatus() {
        return Single.create(emitter -> {
            String requestUrl = berettaApi.getBaseUrl() + PRIVACY_POLICY_ENDPOINT;

            JSONObject jsonCacheRequest = new JSONObject();
            jsonCacheRequest.put("url", requestUrl);

            Request request = new Request.Builder()
                    .url(requestUrl)
                    .tag(PRIVACY_POLICY_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The lookup uses the same key as the save in onResponse; the two must keep
                    // matching or the fallback never finds anything.
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper().getCachedRequest(jsonCacheRequest.toString());
                    // With a cached entry, the Single ends with the cached model if it parses and
                    // with NetworkException if it does not. Without one, it also ends with
                    // NetworkException.
                    if (requestsCacheModel != null) {
                        PrivacyPolicyResponseModel responseFromCache = berettaApi.fromJson(requestsCacheModel.getResponse(), PrivacyPolicyResponseModel.class);
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");

                        if (responseFromCache != null) {
                            emitter.onSuccess(responseFromCache);
                        } else {
                            emitter.onError(new NetworkException());
                        }
                        return;
                    }

                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A 2xx response with a null body falls to the else branch, where its code is
                    // not 401, so it ends in GeneralException.
                    if (response.isSuccessful() && response.body() != null) {
                        // The body stream can be read only once, so the text is kept in data for
                        // both parsing and caching.
                        String data = response.body().string();

                        PrivacyPolicyResponseModel netResponse = berettaApi.fromJson(data, PrivacyPolicyResponseModel.class);
                        // Only a parsed response whose error field is null is cached, so an error
                        // payload never overwrites a good cached copy.
                        if (netResponse != null && netResponse.getError() == null) {
                            LogUtils.LOGD("Cache", "Call Success, save in cache");
                            berettaApi.getRequestsCacheHelper().saveCallToCache(jsonCacheRequest.toString(), data);
                            emitter.onSuccess(netResponse);
                        } else {
                            emitter.onError(new Exception());
                        }
                    } else {
                        // A 401 gets its own exception type so subscribers can tell an
                        // authentication failure from other HTTP errors.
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

    public Completable setPrivacyPolicy(boolean accepted) {
        return Completable.create(emitter -> {
            JSONObject data = new JSONObject();

            // Example body for a refusal: {"accepted":false}.
            data.put("accepted", accepted);

            RequestBody body = RequestBody.create(data.toString(), BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + PRIVACY_POLICY_ENDPOINT)
                    .put(body)
                    .tag(PRIVACY_POLICY_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }
}
