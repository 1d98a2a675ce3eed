/*
 * Sends issue requests to the server through the HTTP client and JSON helpers that BaseRepo
 * exposes as berettaApi. A QR-code field lookup and an issue creation run on OkHttp's queue and
 * report through a ResponseCallback that may be null. The issue-type list can be fetched two ways:
 * a blocking call that falls back to a stored response when the network fails, and a Single wired
 * to CommonCallbackFactory. Both list fetches build the same cache key, a JSON object holding only
 * the request URL.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.jalvirix.hiengage.beretta.model.data.Issue;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.ConfigurationDownloadException;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.FieldQrCodeResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.IssueConfigurationModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.IssueResponseModel;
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

public class IssueRepo extends BaseRepo {

    private static final String PARAMETER_QR_CODE = "qr_code";

    private static final String GET_FIELD_FROM_QR_CODE = "api/shooter/issue/getFieldFromQrCode";
    private static final String GET_ISSUE_CONFIG_ENDPOINT = "api/shooter/issue/getIssueTypeList";
    private static final String CREATE_ISSUE_ENDPOINT = "api/shooter/issue/create";

    private static IssueRepo _INSTANCE = null;

    /**
     * Lazily creates one instance on first call; later calls return it and ignore their argument.
     * The constructor receives the application context, not the caller's, so a passed Activity is
     * not what reaches BaseRepo.
     */
    public static IssueRepo getInstance(Context applicationContext){
        if(_INSTANCE == null) _INSTANCE = new IssueRepo(applicationContext.getApplicationContext());
        return _INSTANCE;
    }

    private IssueRepo(Context applicationContext){
        super(applicationContext);
    }

    /**
     * Results arrive on OkHttp's background thread, not the main thread: a parsed model goes to
     * onResponse, a 401 to onAuthError, a transport failure to onNetworkError, and any other
     * status or an unparsable body to onError.
     */
    public void getFieldFromQrCode(String qrCode, final BerettaApi.ResponseCallback<FieldQrCodeResponseModel> callback){
        Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() +
                GET_FIELD_FROM_QR_CODE).buildUpon();

        // appendQueryParameter percent-encodes the value, so a code "A B" is sent as
        // qr_code=A%20B.
        builder.appendQueryParameter(PARAMETER_QR_CODE, qrCode);

        String url = builder.build().toString();
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null) callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A success status alone is not enough; the body must also parse to a non-null
                // model, otherwise the caller gets onError rather than onResponse.
                if (response.isSuccessful() && response.body() != null) {
                    String body = response.body().string();
                    FieldQrCodeResponseModel fieldQrCodeResponseModel =
                            berettaApi.fromJson(body, FieldQrCodeResponseModel.class);

                    if (callback != null) {
                        if (fieldQrCodeResponseModel != null) {
                            callback.onResponse(call, fieldQrCodeResponseModel);
                        } else callback.onError(call);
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
     * Posts the issue as JSON and hands the server's returned Issue, not the one passed in, to
     * onResponse; failure paths match getFieldFromQrCode.
     */
    public void createNewIssue(Issue issue, final BerettaApi.ResponseCallback<Issue> callback){
        // Only @Expose fields take part in either direction, and dates are written and read with
        // the same server format, passed twice to the adapter.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter(
                        BerettaApi.serialize_server_date_format,
                        BerettaApi.serialize_server_date_format)).create();

        String message = gson.toJson(issue, Issue.class);

        RequestBody requestBody = RequestBody.create(message, BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + CREATE_ISSUE_ENDPOINT)
                .post(requestBody)
                .tag(berettaApi.getBaseUrl() + CREATE_ISSUE_ENDPOINT)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback != null) callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful() && response.body() != null){
                    String body = response.body().string();
                    // The response is parsed with the same restricted Gson, so only @Expose fields
                    // of IssueResponseModel are filled.
                    IssueResponseModel issueResponseModel = gson.fromJson(body,
                            IssueResponseModel.class);

                    if(callback != null){
                        // isSuccess is checked for null before being read as a boolean, which
                        // avoids an unboxing NullPointerException when the server omits the flag.
                        if(issueResponseModel != null && issueResponseModel.isSuccess() != null &&
                                issueResponseModel.isSuccess()){
                            callback.onResponse(call, issueResponseModel.getResponse());
                        }
                        else callback.onError(call);
                    }
                }
                else if(response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if(callback != null) callback.onAuthError(call);
                }
                else{
                    if(callback != null) callback.onError(call);
                }
            }
        });
    }

    /**
     * Blocks the calling thread with execute, so on Android it must not run on the main thread. It
     * returns fresh issue types, falls back to a cached response only on an IOException, and
     * otherwise throws.
     */
    public List<IssueConfigurationModel.IssueType> getIssueConfigurationSync() throws ConfigurationDownloadException {
        // The cache key is this object's string form, {"url": ...} with the full request URL;
        // saving and lookup must build it identically to hit the same entry.
        JSONObject cacheRequestJSON = new JSONObject();

        String url = Uri.parse(berettaApi.getBaseUrl() + GET_ISSUE_CONFIG_ENDPOINT).buildUpon()
                .build().toString();

        try {
            cacheRequestJSON.put("url", url);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        try {
            Response response = berettaApi.getHttpClient().newCall(request).execute();

            if (response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                IssueConfigurationModel issueConfigurationModel =
                        berettaApi.fromJson(body, IssueConfigurationModel.class);

                // All of success flag, non-null flag and non-null type list must hold; a 200 with
                // success false or no list skips the cache save and ends in the exception below.
                if (issueConfigurationModel != null && issueConfigurationModel.isSuccess() != null &&
                        issueConfigurationModel.isSuccess() && issueConfigurationModel.getIssueTypes() != null) {
                    // The raw body is stored, not the parsed model, so the fallback re-parses it
                    // with the same fromJson.
                    berettaApi.getRequestsCacheHelper().saveCallToCache(cacheRequestJSON.toString(), body);
                    return issueConfigurationModel.getIssueTypes();
                }
            }
        } catch (IOException e) {
            // Only network-level failures reach the cache; an HTTP error status does not.
            e.printStackTrace();
            RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper().
                    getCachedRequest(cacheRequestJSON.toString());
            if(requestsCacheModel != null) {
                LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: "
                        + requestsCacheModel.getRequest());
                LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: "
                        + requestsCacheModel.getResponse());
                IssueConfigurationModel issueConfigurationModel =
                        berettaApi.fromJson(requestsCacheModel.getResponse(), IssueConfigurationModel.class);
                // A cached entry that no longer parses yields null rather than the exception, so
                // callers must handle both.
                return issueConfigurationModel != null ? issueConfigurationModel.getIssueTypes() : null;
            }
        }

        // Reached on a non-success status, a failed check, or an IOException with no cached entry.
        throw new ConfigurationDownloadException();
    }

    /**
     * Nothing is sent until the Single is subscribed, and each subscription sends its own request;
     * result and cache handling are left to the factory's callback, given the same URL key as the
     * blocking version.
     */
    public Single<IssueConfigurationModel> getIssueConfigurationAsync() {
        return Single.create(emitter -> {
            JSONObject cacheRequestJSON = new JSONObject();

            String url = Uri.parse(berettaApi.getBaseUrl() + GET_ISSUE_CONFIG_ENDPOINT).buildUpon()
                    .build().toString();

            try {
                cacheRequestJSON.put("url", url);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, cacheRequestJSON, emitter, IssueConfigurationModel.class));
        });
    }
}
