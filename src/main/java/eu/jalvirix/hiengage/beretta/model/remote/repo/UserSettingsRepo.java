/*
 * Reads and writes the user's settings, feature-import flags and permissions on the backend
 * through the shared HTTP client of berettaApi. Feature status and settings each have a GET that
 * emits a parsed model as a Single. Each also has a write that signals only completion as a
 * Completable: a POST for features and a PATCH for settings. All four wait for subscription before
 * sending and hand the outcome to a callback from CommonCallbackFactory. Permissions can be
 * fetched three ways: blocking with an exception on any failure, through a plain callback that
 * separates network, auth and other errors, or as a cancellable Single. getInstance shares a
 * single instance.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.ConfigurationDownloadException;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetFeaturesStatusResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PermissionResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SettingsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingsRepo extends BaseRepo {

    /**
     * Public, unlike the other paths, and also used as the request tag by all three permission
     * methods.
     */
    public static final String PERMISSIONS_ENDPOINT = "api/auth/getPermissions";
    private static final String USER_SETTINGS = "api/user/settings";
    /**
     * The same path serves both reading the feature flags with GET and updating them with POST.
     */
    private static final String FEATURES_STATUS = "api/shooter/serie/import/featuresStatus";
    private static UserSettingsRepo _INSTANCE = null;

    private UserSettingsRepo(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * The first call creates the instance with the application context; later calls return it
     * unchanged and ignore their argument.
     */
    public static UserSettingsRepo getInstance(Context applicationContext) {
        if (_INSTANCE == null) {
            _INSTANCE = new UserSettingsRepo(applicationContext.getApplicationContext());
        }
        return _INSTANCE;
    }


    public Single<GetFeaturesStatusResponseModel> getFeaturesStatus() {

        return Single.create(emitter -> {
            String url = FEATURES_STATUS;
            HttpUrl.Builder urlBuilderResp = HttpUrl.parse(berettaApi.getBaseUrl() + FEATURES_STATUS).newBuilder();

            String urlResp = urlBuilderResp.build().toString();
            JSONObject errorBody = new JSONObject();

            try {
                errorBody.put("url", urlResp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The relative endpoint path is attached as the request tag, readable later through
            // Request.tag().
            Request request = new Request.Builder()
                    .url(urlResp).get().tag(url).build();
            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, errorBody, emitter, GetFeaturesStatusResponseModel.class));
        });

    }

    /**
     * Serialises the list with berettaApi.toJson and wraps it as {"features": [...]}. If that text
     * cannot be parsed into a JSONArray, the exception is only printed and an empty object is
     * posted. The Completable gets no payload, only success or failure through the callback.
     */
    public Completable setFeaturesStatus(List<GetFeaturesStatusResponseModel.Feature> featuresList) {
        return Completable.create(emitter -> {
            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray(berettaApi.toJson(featuresList));
                json.put("features", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(json.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + FEATURES_STATUS)
                    .post(body)
                    .build();

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    public Single<SettingsResponseModel> getSettingsStatus() {
        return Single.create(emitter -> {
            String url = USER_SETTINGS;
            HttpUrl.Builder urlBuilderResp = HttpUrl.parse(berettaApi.getBaseUrl() + url).newBuilder();
            // ask the server for settings with all their values
            urlBuilderResp.addQueryParameter("supportsAllValues", "true");

            // With the query added, the URL is base + "api/user/settings?supportsAllValues=true",
            // while the tag stays the bare path.
            String urlResp = urlBuilderResp.build().toString();
            JSONObject errorBody = new JSONObject();

            try {
                errorBody.put("url", urlResp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(urlResp).get().tag(url).build();
            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, errorBody, emitter, SettingsResponseModel.class));
        });
    }

    /**
     * Each map entry becomes a top-level key of one JSON object, so a map of "a" to true and "b"
     * to 5 is sent as {"a":true,"b":5} in a PATCH, and only the keys present are sent. If put
     * throws on an entry, the loop stops there and later entries are left out, but the request is
     * still sent.
     */
    public Completable sendSettingsStatus(Map<String, Object> settings) {
        return Completable.create(emitter -> {

            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, Object> set : settings.entrySet()) {
                    json.put(set.getKey(), set.getValue());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The full body is written to the debug log before it is sent.
            LogUtils.LOGD("sendSettingsStatus", "body: " + json.toString());

            RequestBody body = RequestBody.create(json.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + USER_SETTINGS)
                    .patch(body)
                    .tag(USER_SETTINGS)
                    .build();

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Blocks the calling thread with execute, so it has to run off Android's main thread. It
     * returns only when the status is 2xx, the body exists, it parses to a model and isSuccess is
     * true. A 2xx whose isSuccess is false or null, any other status, and an IOException all end
     * in ConfigurationDownloadException.
     */
    public PermissionResponseModel getPermissionsSync() throws ConfigurationDownloadException {
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + PERMISSIONS_ENDPOINT);
        Uri.Builder builder = uri.buildUpon();
        String url = builder.build().toString();

        try {
            Request request = new Request.Builder()
                    .tag(PERMISSIONS_ENDPOINT)
                    .url(url)
                    .build();

            Response response = berettaApi.getHttpClient()
                    .newCall(request)
                    .execute();

            if (response.isSuccessful() && response.body() != null) {
                // string() reads the whole body into memory, and a response body can be read only
                // once.
                String responseString = response.body().string();
                PermissionResponseModel responseModel = berettaApi.fromJson(responseString, PermissionResponseModel.class);
                if (responseModel != null && responseModel.isSuccess() != null && responseModel.isSuccess()) {
                    return responseModel;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new ConfigurationDownloadException();
    }

    /**
     * Each outcome reaches the callback on an OkHttp background thread. A null callback is
     * allowed: the request still runs but its result is dropped.
     */
    public void getPermissions(BerettaApi.ResponseCallback<PermissionResponseModel> callback) {
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + PERMISSIONS_ENDPOINT);
        Uri.Builder builder = uri.buildUpon();
        String url = builder.build().toString();

        Request request = new Request.Builder()
                .tag(PERMISSIONS_ENDPOINT)
                .url(url)
                .build();

        berettaApi.getHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures such as timeouts or no connection go to
                        // onNetworkError, apart from server-side errors.
                        if (callback != null) {
                            callback.onNetworkError(call);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A 2xx with a body is judged by isSuccess alone, so a body reporting
                        // failure goes to onError. Only a 401 reaches onAuthError, and anything
                        // else, including a 2xx without a body, falls through to onError.
                        if (response.isSuccessful() && response.body() != null) {
                            String responseString = response.body().string();
                            PermissionResponseModel responseModel = berettaApi.fromJson(responseString, PermissionResponseModel.class);
                            if (responseModel != null && responseModel.isSuccess() != null && responseModel.isSuccess()) {
                                if (callback != null) {
                                    callback.onResponse(call, responseModel);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(call);
                                }
                            }

                        } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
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
     * Sends the same request as the other two permission methods, as a Single whose error body
     * holds the full URL.
     */
    public Single<PermissionResponseModel> getPermissionsAsync() {
        return Single.create(emitter -> {
            JSONObject parametersJson = new JSONObject();

            Uri uri = Uri.parse(berettaApi.getBaseUrl() + PERMISSIONS_ENDPOINT);
            Uri.Builder builder = uri.buildUpon();
            String url = builder.build().toString();

            try {
                parametersJson.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .tag(PERMISSIONS_ENDPOINT)
                    .url(url)
                    .build();

            // Disposing the subscription cancels the request.
            Call call = berettaApi.getHttpClient()
                    .newCall(request);
            // The cancellable is registered before enqueue, so a disposal made at any point after
            // the call starts reaches call.cancel.
            emitter.setCancellable(call::cancel);
            call.enqueue(CommonCallbackFactory.create(berettaApi, parametersJson, emitter, PermissionResponseModel.class));
        });
    }

}
