/*
 * Fetches the shooter's available features from one GET endpoint, either as an RxJava Single whose
 * emitter is handed to the shared callback factory or through a BerettaApi.ResponseCallback. Both
 * paths build the same URL from the API base URL and use a JSON object holding only that URL as
 * the cache key. In the callback path, a parsed response with a true success flag is saved under
 * that key before it is delivered. On a network failure, the cached body is delivered first if one
 * exists and parses, and onNetworkError follows. One instance, built from the application context,
 * is shared.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetAvailableFeaturesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.Single;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the berettaApi client inherited from BaseRepo for the base URL, HTTP client, JSON parsing
 * and request cache.
 */
public class BerettaFeaturesRepo extends BaseRepo {

    /** The constant Features endpoint URL */
    private static final String FEATURES = "api/shooter/feature";

    /** Singleton class */
    private static BerettaFeaturesRepo _INSTANCE;

    private BerettaFeaturesRepo(Context context) {
        super(context);
    }

    /**
     * Returns the shared instance of <b><i>BerettaFeaturesRepo</i></b>, creating it if needed
     * @param mContext application context
     * @return instance of <b><i>BerettaFeaturesRepo</i></b>
     */
    public static BerettaFeaturesRepo getInstance(Context mContext) {
        // The first caller's context creates the instance; later calls ignore their argument and
        // get the same object.
        if (_INSTANCE == null) {
            // Storing the application context keeps a short-lived context out of a static field
            // that lives as long as the process.
            _INSTANCE = new BerettaFeaturesRepo(mContext.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * This method is used to get the remote available Features
     * @return available Features
     */
    public Single<GetAvailableFeaturesResponseModel> getAvailableFeatures() {
        // Nothing runs until subscription, and each subscriber builds and enqueues its own
        // request; the emitter is completed by the callback the factory creates.
        return Single.create(e -> {

            JSONObject jsonCacheRequest = new JSONObject();

            // With no query parameters added, the built URL is just the base URL followed by the
            // feature path.
            Uri.Builder uriBuilder = Uri.parse(berettaApi.getBaseUrl()
                    + FEATURES).buildUpon();

            Uri uri = uriBuilder
                    .build();
            String url = uri.toString();

            try {
                // The cache key is a JSON object whose only field is the URL, so its string form
                // is the same on every call.
                jsonCacheRequest.put("url", url);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // build new request
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            // execute the request
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi,jsonCacheRequest,e, GetAvailableFeaturesResponseModel.class));
        });
    }

    /**
     * This method is used to get the remote available Features
     * @param callback receives the available Features, falling back to the cached ones on network errors
     */
    public void getAvailableFeatures(BerettaApi.ResponseCallback<GetAvailableFeaturesResponseModel> callback) {

        // Same URL and cache key as the Single variant, so both variants share one cache entry.
        JSONObject jsonCacheRequest = new JSONObject();

        Uri.Builder uriBuilder = Uri.parse(berettaApi.getBaseUrl()
                + FEATURES).buildUpon();

        Uri uri = uriBuilder
                .build();
        String url = uri.toString();

        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // build new request
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        // execute the request
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            // OkHttp runs these callbacks on a background thread, so the ResponseCallback methods
            // are also called off the main thread.
            @Override
            public void onFailure(Call call, IOException e) {

                // With no callback there is nothing to notify, so the cache is not read at all.
                if (callback != null) {
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                            .getCachedRequest(jsonCacheRequest.toString());

                    if (requestsCacheModel != null) {
                        GetAvailableFeaturesResponseModel res =
                                berettaApi.fromJson(
                                        requestsCacheModel.getResponse(),
                                        GetAvailableFeaturesResponseModel.class);
                        // A cached body that fails to parse is skipped without notice.
                        if (res != null) {
                            callback.onResponse(call, res);
                        }
                    }
                    // This is called even after cached data was delivered, so one call can produce
                    // onResponse followed by onNetworkError.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any non-2xx status or missing body goes straight to onError; this path has no
                // separate branch for 401.
                if (response.isSuccessful() && response.body() != null) {
                    // response is ok
                    final String json = response.body().string();

                    GetAvailableFeaturesResponseModel res =
                            berettaApi.fromJson(json, GetAvailableFeaturesResponseModel.class);

                    if (callback != null) {
                        // isSuccess() is null-checked before unboxing; a false or missing flag
                        // reports onError and leaves the cache unchanged.
                        if (res != null && res.isSuccess() != null && res.isSuccess() && res != null) {

                            // The raw JSON is cached before the callback runs, so the onFailure
                            // fallback can replay this exact body.
                            berettaApi.getRequestsCacheHelper().saveCallToCache(jsonCacheRequest.toString(), json);

                            // success. Send the message.
                            callback.onResponse(call, res);
                        } else {
                            // internal error
                            callback.onError(call);
                        }
                    }
                } else {
                    // we got error. Call onError method from the callback, if it is there
                    if (callback != null) {
                        callback.onError(call);
                    }
                }
            }
        });
    }
}
