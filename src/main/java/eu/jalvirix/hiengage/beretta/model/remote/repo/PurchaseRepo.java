/*
 * Wraps the purchase endpoints: checking whether a feature is valid, unlocking a feature from a
 * purchase receipt, and redeeming a feature code. Each method returns a Single that builds and
 * enqueues an OkHttp call against the inherited API client only when subscribed.
 * checkFeatureValidity and redeemCode pass a JSON key object and the response class to the shared
 * callback factory. unlockFeature serialises its request with Gson and settles the emitter in its
 * own callback, which has no cache fallback. The caller chooses between the shooter and trainer
 * feature paths by passing a user id or null.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.request.UnlockFeatureRequestModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.UnlockFeatureResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.purchase.ValidateFeatureResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Single;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase Repository Class.
 * This Repository is using berettaApi object to handle API's CRUD actions.
 * For this Repository, there is a custom callback (instead of using common CallbackFactory)
 */

public class PurchaseRepo extends BaseRepo {

    /**
     * Singleton set by the first getInstance call; later calls reuse it whatever context they
     * pass.
     */
    private static PurchaseRepo _INSTANCE = null;

    private static final String PURCHASE_ENDPOINT = "api/purchase/receipt";
    private static final String FEATURE_SHOOTER_ENDPOINT = "api/purchase/feature";
    private static final String FEATURE_TRAINER_ENDPOINT = "api/trainer/purchase/feature";
    /**
     * Joins the feature and the code in the redeem path, e.g. feature "f" and code "c" give
     * "api/shooter/redeem/feature/f/code/c".
     */
    private static final String PARAMETER_FEATURE_CODE = "/code/";
    private static final String REDEEM_FEATURE_BY_CODE_ENDPOINT = "api/shooter/redeem/feature/";

    private PurchaseRepo(Context applicationContext) {
        super(applicationContext);
    }

    public static PurchaseRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new PurchaseRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    public Single<ValidateFeatureResponseModel> checkFeatureValidity(String userId, String featureId) {
        return Single.create(emitter -> {
            // A non-null userId selects the trainer path. Example: userId null and featureId "7"
            // give "api/purchase/feature/7/validate".
            String path = userId != null ? FEATURE_TRAINER_ENDPOINT : FEATURE_SHOOTER_ENDPOINT;
            path += "/" + featureId + "/validate";
            String requestUrl = berettaApi.getBaseUrl() + path;

            JSONObject requestParams = new JSONObject();
            JSONObject jsonCacheRequest = new JSONObject();

            try {
                // user_id goes into both the body and the cache key, so a trainer's checks for
                // different users are stored under different keys.
                if (userId != null) {
                    requestParams.put("user_id", userId);
                    jsonCacheRequest.put("user_id", userId);
                }
                jsonCacheRequest.put("url", requestUrl);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            // For a shooter the body is "{}", but the call is still a POST.
            RequestBody requestBody = RequestBody.create(requestParams.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .post(requestBody)
                    .tag(path)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.<ValidateFeatureResponseModel>create(berettaApi, jsonCacheRequest, emitter, ValidateFeatureResponseModel.class));
        });
    }

    public Single<UnlockFeatureResponseModel> unlockFeature(UnlockFeatureRequestModel unlockFeatureRequestModel) {
        return Single.create(emitter -> {

            // A Gson with default settings writes the request model's fields under their declared
            // names.
            Gson g = new GsonBuilder().create();
            String requestBody = g.toJson(unlockFeatureRequestModel, UnlockFeatureRequestModel.class);

            String httpUrl = berettaApi.getBaseUrl() + PURCHASE_ENDPOINT;

            RequestBody body = RequestBody.create(requestBody, BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .post(body)
                    .tag(PURCHASE_ENDPOINT)
                    .build();

            // No cache key exists here, so a network failure always ends in NetworkException with
            // nothing to fall back on.
            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String data = response.body().string();
                        UnlockFeatureResponseModel netResponse = berettaApi.fromJson(data, UnlockFeatureResponseModel.class);
                        // A 2xx response whose parsed model has a non-null error, or that does not
                        // parse, ends in a plain Exception.
                        if (netResponse != null && netResponse.getError() == null) {
                            LogUtils.LOGD("Cache", "Call Success, save in cache");
                            emitter.onSuccess(netResponse);
                        } else {
                            emitter.onError(new Exception());
                        }
                    } else {
                        // Non-2xx responses, and a 2xx response with a null body, are split into
                        // AuthException for 401 and GeneralException for anything else.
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

    public Single<GenericCachedResponseModel> redeemCode(String code, String feature) {
        return Single.create(emitter -> {
            String httpUrl = berettaApi.getBaseUrl() + REDEEM_FEATURE_BY_CODE_ENDPOINT + feature + PARAMETER_FEATURE_CODE + code;

            JSONObject jsonCacheRequest = new JSONObject();

            // No method is set, so the builder sends a GET. The tag is the fixed prefix, so every
            // redeem call shares one tag whatever the code.
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .tag(REDEEM_FEATURE_BY_CODE_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.<GenericCachedResponseModel>create(berettaApi, jsonCacheRequest, emitter, GenericCachedResponseModel.class));
        });
    }

}
