/*
 * Wraps HTTP calls to the backend in RxJava Singles and Completables, so a request is built and
 * sent only when the result is subscribed to, and each subscription sends a new call. Read methods
 * build a URL or JSON body and turn it into a cache key. They enqueue the call on the shared
 * OkHttpClient and, when the body passes a validity check, store its raw text under that key
 * through RequestsCacheHelper. When a read fails at the network level, the stored text for the
 * same key is parsed instead and its model is flagged as cached. Write methods post JSON and only
 * complete or fail, with no cache. In both kinds, HTTP 401 maps to AuthException, other HTTP
 * errors to GeneralException, and a rejected body to a plain Exception.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import com.google.gson.Gson;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.RepetitionType;
import eu.jalvirix.hiengage.beretta.models.ShotInfo;
import eu.jalvirix.hiengage.beretta.models.TimeType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results and errors are emitted from OkHttp callback threads, not from the thread that
 * subscribed, so callers choose their own observeOn scheduler.
 */
public class BerettaAPI {
    /**
     * Content type for every POST body built here: the JSON text is sent as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Public and mutable, and read each time a request is built, so a change affects only calls
     * subscribed afterwards. Paths are appended with no separator: with this value,
     * "api/shooter/shootingConfigurations" becomes ".../api/shooter/shootingConfigurations", so
     * the value must end in a slash.
     */
    public static String BASE_URL = "https://api.sample-service.example/";
    /**
     * Shared client that sends every request in this class asynchronously through enqueue.
     */
    private OkHttpClient httpClient;
    /**
     * Used here only by setFeaturesStatus, to serialise the feature list before it is rewrapped as
     * an org.json array.
     */
    private Gson gson;
    /**
     * Stores and looks up raw response text by cache key for the offline fallback of the
     * Single-returning methods.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Requests the messaging token. Unlike the other reads, an HTTP error other than 401 ends in
     * success with an EmptyTwilioTokenResponseModel, so subscribers must handle an empty model as
     * well as errors.
     */
    public Single<TwilioTokenResponseModel> getTwilioToken() {
        // The lambda runs once per subscription, so two subscribers cause two HTTP calls.
        return Single.create(singleSubscriber -> {
            // The query string is part of the URL text, so it also becomes part of the cache key
            // built below.
            Uri.Builder builder = Uri.parse(BASE_URL + "api/messaging/token?type=fcm").buildUpon();
            String url = builder.build().toString();

            // The full URL is the tag here, while the other methods tag with a path string. This
            // matters to anything that looks calls up by tag.
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            // The cache key is the JSON text of this object, for example {"url":"<full url>"}. A
            // lookup succeeds only if the key text matches exactly what was saved, so the same
            // keys must be put in the same order. If put throws, the trace is printed and the call
            // still goes ahead with whatever the object holds.
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // enqueue returns at once; exactly one of the two callbacks below later delivers the
            // result to the emitter.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // onFailure covers connection-level failures such as no network or a timeout,
                    // not HTTP error codes, which arrive in onResponse.
                    RequestsCacheModel requestsCacheModel = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (requestsCacheModel != null) {
                        // A stored body that no longer parses into a model is reported as
                        // GeneralException rather than emitted as a null success.
                        TwilioTokenResponseModel returnedObject = parseWithGson(requestsCacheModel.getResponse(), TwilioTokenResponseModel.class);
                        if (returnedObject == null) singleSubscriber.onError(new GeneralException());
                        else {
                            // Marks the model as replayed from storage, so callers can tell it
                            // apart from a live answer.
                            returnedObject.cached = true;
                            singleSubscriber.onSuccess(returnedObject);
                        }
                    } else singleSubscriber.onError(new NetworkException());

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful holds for codes 200 to 299; every other code takes the else
                    // branch.
                    if (response.isSuccessful()) {
                        // The body can be read only once, so the text is kept in a variable and
                        // reused for both parsing and caching.
                        String responseBody = response.body() != null ? response.body().string() : null;
                        TwilioTokenResponseModel returnedObject = parseWithGson(responseBody, TwilioTokenResponseModel.class);
                        // Only a body with no error field and a non-null nested token is accepted
                        // and cached, so the fallback replays only bodies that passed this check.
                        if (returnedObject != null && returnedObject.error == null && returnedObject.response != null && returnedObject.response.token != null) {
                            // Saving happens before emitting, so a subscriber that reacts at once
                            // to success will already find the new value under this key.
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(returnedObject);
                        } else singleSubscriber.onError(new Exception());
                    } else {
                        // Only 401 is treated as an auth failure; any other HTTP error gives an
                        // empty model instead of an error.
                        if (response.code() == 401) singleSubscriber.onError(new AuthException());
                        else singleSubscriber.onSuccess(new EmptyTwilioTokenResponseModel());
                    }
                }
            });
        });
    }

    /**
     * Fetches the sessions that can be imported, by month and card, with the same
     * cache-then-fallback flow as the other reads. Errors here follow the usual mapping, with
     * GeneralException for HTTP errors other than 401.
     */
    public Single<ImportableSessionsResponseModel> getImportableSessions(Date dateFrom, String beretta_id) {
        return Single.create(new SingleOnSubscribe<ImportableSessionsResponseModel>() {
            @Override
            public void subscribe(SingleEmitter<ImportableSessionsResponseModel> singleSubscriber) throws Exception {

                HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + "api/shooter/serie/import/monthly").newBuilder();
                // The pattern writes a four-digit year, a two-digit month and a two-digit day,
                // joined by hyphens, in the device's default time zone. A Date near midnight can
                // therefore fall on a different day depending on that zone.
                builder.addQueryParameter("date", new SimpleDateFormat("yyyy-MM-dd").format(dateFrom));
                builder.addQueryParameter("card", beretta_id);

                String url = builder.build().toString();

                JSONObject jsonCacheRequest = new JSONObject();
                try {
                    jsonCacheRequest.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The cache key uses the full URL with its query, so each date and card pair is
                // cached separately.
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .tag("api/shooter/serie/import/monthly")
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // Falls back to the last valid answer for the same date and card.
                        RequestsCacheModel requestsCacheModel = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (requestsCacheModel != null) {
                            ImportableSessionsResponseModel responseModel = parseWithGson(requestsCacheModel.getResponse(), ImportableSessionsResponseModel.class);
                            responseModel.cached = true;
                            singleSubscriber.onSuccess(responseModel);
                        } else singleSubscriber.onError(new NetworkException());

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            ImportableSessionsResponseModel responseModel = parseWithGson(responseBody, ImportableSessionsResponseModel.class);
                            // The body must report success, carry no error and include days before
                            // it is cached and emitted.
                            if (responseModel != null && responseModel.error == null && responseModel.success && responseModel.days != null) {
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(responseModel);
                            } else
                                singleSubscriber.onError(new Exception());
                        } else {
                            // HTTP errors other than 401 become GeneralException here, unlike
                            // getTwilioToken.
                            if (response.code() == 401) singleSubscriber.onError(new AuthException());
                            else singleSubscriber.onError(new GeneralException());
                        }

                    }
                });
            }
        });
    }

    /**
     * Posts a request to import one session, identified by card and progressive id. There is no
     * cache fallback: a network failure ends in NetworkException.
     */
    public Completable importSession(String beretta_id, long progressive, Integer specialtyMode) {
        return Completable.create(emitter -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("card", beretta_id);
                jsonObject.put("progressive_id", progressive);
                // When specialtyMode is null, the key is left out of the body entirely rather than
                // sent as null.
                if (specialtyMode != null) {
                    jsonObject.put("specialtyModeId", specialtyMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is built from whatever the JSON object holds, even if a put above threw and
            // was only printed.
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Request request = new Request.Builder()
                    .url(BASE_URL + "api/shooter/serie/import")
                    .post(body)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Writes are not cached, so a connection failure is always reported as an
                    // error.
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {

                        String bodyResponse = null;
                        if (response.body() != null) {
                            bodyResponse = response.body().string();
                        }

                        GenericResponseModel returnedObject = parseWithGson(bodyResponse, GenericResponseModel.class);

                        // A 2xx code is not enough: the body must also parse, carry no error and
                        // report success. Otherwise the error is a plain Exception, not
                        // GeneralException.
                        if (returnedObject != null && returnedObject.error == null && returnedObject.success) {
                            emitter.onComplete();
                        } else emitter.onError(new Exception());

                    } else {
                        if (response.code() == 401) emitter.onError(new AuthException());
                        else emitter.onError(new GeneralException());
                    }

                }
            });
        });
    }

    /**
     * Same as importSession, but without a card and posted to the lite import path, so only the
     * progressive id identifies the session.
     */
    public Completable importSDLiteSession(long progressive, Integer specialtyMode) {
        return Completable.create(emitter -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("progressive_id", progressive);
                if (specialtyMode != null) {
                    jsonObject.put("specialtyModeId", specialtyMode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON object whose puts all failed would still be sent, as "{}".
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());

            Request request = new Request.Builder()
                    .url(BASE_URL + "api/shooter/serie/import/lite")
                    .post(body)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {

                        String bodyResponse = null;
                        if (response.body() != null) {
                            bodyResponse = response.body().string();
                        }

                        GenericResponseModel returnedObject = parseWithGson(bodyResponse, GenericResponseModel.class);

                        if (returnedObject != null && returnedObject.error == null && returnedObject.success) {
                            emitter.onComplete();
                        } else emitter.onError(new Exception());

                    } else {
                        if (response.code() == 401) emitter.onError(new AuthException());
                        else emitter.onError(new GeneralException());
                    }

                }
            });
        });
    }

    /**
     * Reads the feature flags. The cache key holds only the URL, because this request has no
     * parameters.
     */
    public Single<GetFeaturesStatusResponseModel> getFeaturesStatus() {
        return Single.create(new SingleOnSubscribe<GetFeaturesStatusResponseModel>() {
            @Override
            public void subscribe(SingleEmitter<GetFeaturesStatusResponseModel> singleSubscriber) throws Exception {

                HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + "api/shooter/serie/import/featuresStatus").newBuilder();

                String url = builder.build().toString();

                JSONObject jsonCacheRequest = new JSONObject();
                try {
                    jsonCacheRequest.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .tag("api/shooter/serie/import/featuresStatus")
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        RequestsCacheModel requestsCacheModel = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (requestsCacheModel != null) {
                            GetFeaturesStatusResponseModel responseModel = parseWithGson(requestsCacheModel.getResponse(), GetFeaturesStatusResponseModel.class);
                            responseModel.cached = true;
                            singleSubscriber.onSuccess(responseModel);
                        } else singleSubscriber.onError(new NetworkException());

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            GetFeaturesStatusResponseModel returnedObject = parseWithGson(responseBody, GetFeaturesStatusResponseModel.class);
                            // The body must report success, carry no error and include a response
                            // before it is cached.
                            if (returnedObject != null && returnedObject.error == null && returnedObject.success && returnedObject.response != null) {
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(returnedObject);
                            } else singleSubscriber.onError(new Exception());
                        } else {
                            if (response.code() == 401) singleSubscriber.onError(new AuthException());
                            else singleSubscriber.onError(new GeneralException());
                        }

                    }
                });
            }
        });
    }

    /**
     * Posts the whole feature list back to the same path that getFeaturesStatus reads from.
     * Completes only when the server answers success with no error.
     */
    public Completable setFeaturesStatus(List<GetFeaturesStatusResponseModel.Feature> list) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Gson turns the list into JSON text, which is parsed again into a JSONArray
                    // and nested under "features". An empty list is sent as "features": [].
                    jsonObject.put("features", new JSONArray(gson.toJson(list)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url(BASE_URL + "api/shooter/serie/import/featuresStatus")
                        .post(body)
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.isSuccessful()) {

                            String bodyResponse = response.body().string();

                            GenericResponseModel returnedObject = parseWithGson(bodyResponse, GenericResponseModel.class);

                            if (returnedObject != null && returnedObject.error == null && returnedObject.success) {
                                emitter.onComplete();
                            } else emitter.onError(new Exception());

                        } else {
                            if (response.code() == 401) emitter.onError(new AuthException());
                            else emitter.onError(new GeneralException());
                        }

                    }
                });
            }
        });
    }

    /**
     * Requests shot analysis for one target shape under the given filters. A non-null shooterId
     * switches to the trainer path and adds that user to the request. The cache key mirrors the
     * body fields and adds the URL, so each combination of filters is cached on its own.
     */
    public Single<ShotAnalysisResponseModel> getShotAnalysisData(String shooterId, ActivityFilter activitySerieFilter, Integer specialtyId, ShotInfo shotInfo) {
        return Single.create(new SingleOnSubscribe<ShotAnalysisResponseModel>() {
            @Override
            public void subscribe(SingleEmitter<ShotAnalysisResponseModel> singleSubscriber) throws Exception {

                // A non-null shooterId means the request is about another user; null means the
                // caller's own data.
                String path = "";
                if (shooterId != null) path = "api/trainer/performanceAssistant/plate";
                else {
                    path = "api/shooter/performanceAssistant/plate";
                }

                // The name is read before the DEFAULT check below, so getCompetitionType must not
                // return null even when no competition filter is applied.
                String competition = activitySerieFilter.getCompetitionType().getName();

                JSONObject jsonObject = new JSONObject();
                JSONObject jsonCacheRequest = new JSONObject();

                try {
                    if (shooterId != null) {
                        jsonObject.put("user_id", shooterId);
                        jsonCacheRequest.put("user_id", shooterId);
                    }
                    // The body sends the specialty under "id", while the cache key stores it as
                    // "specialtyId". The two objects only need to differ consistently, since the
                    // key is never sent.
                    jsonObject.put("id", specialtyId);
                    // With org.json, putting a null value leaves the key out, so a null specialty
                    // or a null shot dimension is absent from both objects.
                    jsonCacheRequest.put("specialtyId", specialtyId);

                    String type = shotInfo.getType();
                    Float degree = shotInfo.getDegree();
                    Float height = shotInfo.getHeight();
                    Float length = shotInfo.getLength();

                    jsonObject.put("type", type);
                    jsonCacheRequest.put("type", type);

                    jsonObject.put("degree", degree);
                    jsonCacheRequest.put("degree", degree);

                    jsonObject.put("height", height);
                    jsonCacheRequest.put("height", height);

                    jsonObject.put("length", length);
                    jsonCacheRequest.put("length", length);

                    // Filters

                    if (activitySerieFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                        // DEFAULT means no competition filter, so the field is sent only for a
                        // specific type.
                        jsonObject.put("competition", competition);
                        jsonCacheRequest.put("competition", competition);
                    }

                    // The repetition filter is sent as a boolean, and only when a non-default
                    // choice is set.
                    if (activitySerieFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                        jsonObject.put("repetitions", activitySerieFilter.getRepetitionType().getBoolean());
                        jsonCacheRequest.put("repetitions", activitySerieFilter.getRepetitionType().getBoolean());
                    }
                    // At most one time filter is applied. A plate-count type sends a limit, for
                    // example limit 50 for the last 50 plates. A temporal type sends a from and to
                    // range. Any other type sends neither, so the server sees no time limit.
                    if (activitySerieFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {

                        int limit = activitySerieFilter.getTimeType().getNumPiattelli();
                        jsonObject.put("limit", limit);
                        jsonCacheRequest.put("limit", limit);

                    } else if (activitySerieFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {

                        jsonObject.put("from", activitySerieFilter.getTimeType().getFormattedStartDate());
                        jsonObject.put("to", activitySerieFilter.getTimeType().getFormattedEndDate());

                        jsonCacheRequest.put("from", activitySerieFilter.getTimeType().getFormattedStartDate());
                        jsonCacheRequest.put("to", activitySerieFilter.getTimeType().getFormattedEndDate());

                    }

                    // The URL is added last and is part of the key, so the trainer and shooter
                    // paths never share a cache entry, even with the same filters.
                    jsonCacheRequest.put("url", BASE_URL + path);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is built after the try block, so a JSONException partway through still
                // sends the fields added before it.
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                // The tag is the path without the base URL, so both variants of this call can be
                // told apart by tag.
                Request request = new Request.Builder()
                        .url(BASE_URL + path)
                        .post(body)
                        .tag(path)
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The fallback key is the same JSON text that a successful call saves
                        // under, so it finds only results stored for the identical set of filters.
                        RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (cachedRequest != null) {
                            ShotAnalysisResponseModel responseModel = parseWithGson(cachedRequest.getResponse(), ShotAnalysisResponseModel.class);
                            responseModel.cached = true;
                            LogUtils.LOGD("Cache", "Call Failed, load from cache");
                            singleSubscriber.onSuccess(responseModel);
                        } else singleSubscriber.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            ShotAnalysisResponseModel returnedObject = parseWithGson(responseBody, ShotAnalysisResponseModel.class);
                            // Uses getters rather than fields to check for a response and no
                            // error; this is the only condition before caching.
                            if (returnedObject != null && returnedObject.getResponse() != null && returnedObject.getError() == null) {
                                LogUtils.LOGD("Cache", "Call Success, save in cache");
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(returnedObject);
                            } else singleSubscriber.onError(new Exception());
                        } else {
                            if (response.code() == 401) singleSubscriber.onError(new AuthException());
                            else singleSubscriber.onError(new GeneralException());
                        }

                    }
                });

            }
        });
    }

    /**
     * Gets the shooting configurations for one specialty and caches them by URL.
     */
    public Single<ShootingConfigurationsResponseModel> getShootingConfigurationsData(Integer specialtyId) {
        return Single.create(new SingleOnSubscribe<ShootingConfigurationsResponseModel>() {
            @Override
            public void subscribe(SingleEmitter<ShootingConfigurationsResponseModel> singleSubscriber) throws Exception {
                HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + "api/shooter/shootingConfigurations").newBuilder();
                // specialtyId is unboxed with toString, so a null id throws inside subscribe.
                // Single.create then passes it to the subscriber as an error, and no request is
                // sent.
                builder.addQueryParameter("specialty_id", specialtyId.toString());

                String url = builder.build().toString();

                JSONObject jsonCacheRequest = new JSONObject();
                try {
                    jsonCacheRequest.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .tag("api/shooter/shootingConfigurations")
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        RequestsCacheModel requestsCacheModel = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (requestsCacheModel != null) {
                            ShootingConfigurationsResponseModel responseModel = parseWithGson(requestsCacheModel.getResponse(), ShootingConfigurationsResponseModel.class);
                            // Here a stored body that fails to parse is not flagged, and the
                            // result is emitted as it is, so a cached success can carry a null
                            // model.
                            if (responseModel != null)
                                responseModel.cached = true;
                            LogUtils.LOGD("Cache", "Call Failed, load from cache");
                            singleSubscriber.onSuccess(responseModel);
                        } else singleSubscriber.onError(new NetworkException());

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        if (response.isSuccessful()) {

                            // The body is read only when present, and its text serves both for
                            // parsing and for saving to the cache.
                            String bodyToCache = null;
                            if (response.body() != null)
                                bodyToCache = response.body().string();

                            ShootingConfigurationsResponseModel returnedObject = parseWithGson(bodyToCache, ShootingConfigurationsResponseModel.class);
                            if (returnedObject != null && returnedObject.getResponse() != null && returnedObject.getError() == null) {
                                LogUtils.LOGD("Cache", "Call Success, save in cache");
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), bodyToCache);
                                singleSubscriber.onSuccess(returnedObject);
                            } else singleSubscriber.onError(new Exception());
                        } else {
                            if (response.code() == 401) singleSubscriber.onError(new AuthException());
                            else singleSubscriber.onError(new GeneralException());
                        }

                    }
                });
            }
        });
    }

    /**
     * Gets trajectory data for one configuration, with the id in the path and a time limit in the
     * query, using the same cache-then-fallback flow.
     */
    public Single<TrajectoryConfigurationResponseModel> getTrajectoryForConfiguration(Integer configurationId, Float timeLimit) {
        return Single.create(singleSubscriber -> {
            HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + "api/shooter/trajectories/configuration/" + configurationId).newBuilder();
            // Float.toString gives, for example, "2.5" for 2.5f and "3.0" for 3f, while the
            // default is the string "3". The URL, and so the cache key, for a null limit differs
            // from one for an explicit 3f.
            if (timeLimit != null)
                builder.addQueryParameter("timeLimit", timeLimit.toString());
            else
                builder.addQueryParameter("timeLimit", "3");

            String url = builder.build().toString();

            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The tag leaves out the configuration id, so calls for every configuration share one
            // tag.
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag("api/shooter/trajectories/configuration/")
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    RequestsCacheModel requestsCacheModel = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (requestsCacheModel != null) {
                        TrajectoryConfigurationResponseModel returnedObject = parseWithGson(requestsCacheModel.getResponse(), TrajectoryConfigurationResponseModel.class);
                        if (returnedObject != null)
                            returnedObject.cached = true;
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");
                        singleSubscriber.onSuccess(returnedObject);
                    } else singleSubscriber.onError(new NetworkException());

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {

                        String bodyToCache = null;
                        if (response.body() != null)
                            bodyToCache = response.body().string();

                        // Parsing and the check below match getShootingConfigurationsData: a
                        // response must be present and no error reported before the text is
                        // cached.
                        TrajectoryConfigurationResponseModel returnedObject = parseWithGson(bodyToCache, TrajectoryConfigurationResponseModel.class);
                        if (returnedObject != null && returnedObject.getResponse() != null && returnedObject.getError() == null) {
                            LogUtils.LOGD("Cache", "Call Success, save in cache");
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), bodyToCache);
                            singleSubscriber.onSuccess(returnedObject);
                        } else singleSubscriber.onError(new Exception());
                    } else {
                        if (response.code() == 401) singleSubscriber.onError(new AuthException());
                        else singleSubscriber.onError(new GeneralException());
                    }

                }
            });
        });
    }

}
