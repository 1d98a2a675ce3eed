/*
 * Wraps a set of backend REST endpoints in RxJava Singles, one Completable and one callback-style
 * method. Each method builds a URL from BASE_URL, runs it asynchronously on the shared
 * OkHttpClient and parses the JSON body into a response model. The Single methods also work with
 * RequestsCacheHelper: a valid 2xx body is stored under a key built from the request URL. When the
 * call fails at transport level, the stored body is parsed, flagged as cached and emitted instead.
 * In the Rx methods, HTTP 401 maps to AuthException, other non-2xx codes to GeneralException,
 * transport failures with no cache entry to NetworkException, and a 2xx body that fails validation
 * to a plain Exception.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectorySchemeBriefingResponseModel;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.GenericUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method builds its own URL, cache key and request locally; the only state shared between
 * calls is the client, the cache helper and BASE_URL.
 */
public class BerettaAPI {
    /**
     * Listener used by getAvailableFeatures, the one method here that reports through callbacks
     * instead of RxJava; onError there covers both non-2xx statuses and bodies that fail
     * validation, and onNetworkError covers transport failures.
     */
    public interface ResponseCallback<T> {
        void onResponse(Call call, T object);
        void onError(Call call);
        void onNetworkError(Call call);
        void onAuthError(Call call);
    }

    /**
     * Content type for JSON request bodies; only sendSettingsStatus uses it.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Prefix for every endpoint URL. The paths are appended with no leading slash of their own, so
     * this value has to end in '/', as in '.../' + 'api/categories'. It is public, static and
     * mutable, so a change affects every later request from every instance.
     */
    public static String BASE_URL = "https://api.backend.example/";
    /**
     * Client that runs every request asynchronously via enqueue; it has to be set before any
     * method here is called, since each one dereferences it.
     */
    private OkHttpClient httpClient;
    /**
     * Store of raw response bodies keyed by a request's cache key; it is read on transport failure
     * and written after a valid 2xx response.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Fetches the trajectory for one schema, start position and target: the three ids become path
     * segments and timeLimit an optional query parameter. For 3, 1, 7 and 2.5f the URL is BASE_URL
     * + 'api/shooter/trajectories/schema/3/1/7?timeLimit=2.5'. With timeLimit null the query is
     * dropped, which also gives a different cache key. A null id becomes the text 'null' in the
     * path.
     */
    public Single<TrajectorySchemeBriefingResponseModel> getTrajectoryForSchemesBriefing(Integer schemaId, Integer startPosition, Integer targetId, Float timeLimit) {
        // Single.create defers all work until subscription, and each subscriber triggers a fresh
        // HTTP call; the result is emitted on the OkHttp callback thread, so observers run there
        // unless the caller switches schedulers.
        return Single.create(singleSubscriber -> {

            // HttpUrl.parse returns null for a string it cannot parse, and newBuilder would then
            // throw inside this lambda; Single.create delivers such a throw to the subscriber as
            // onError.
            final HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/shooter/trajectories/schema/" + schemaId + "/" + startPosition + "/" + targetId).newBuilder();

            if (timeLimit != null) {
                urlBuilder.addQueryParameter("timeLimit", timeLimit.toString());
            }

            String url = urlBuilder.build().toString();
            // The cache key is a JSON object with a single 'url' field holding the full URL, query
            // included, so each distinct parameter combination is cached separately. The same key
            // string is used both for lookup on failure and for saving on success.
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The tag stores the endpoint path, without ids, on the request, where Request.tag()
            // can read it later; it plays no part in the URL that is sent.
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag("api/shooter/trajectories/schema/")
                    .build();
            // enqueue returns at once. OkHttp later calls onFailure or onResponse on its own
            // thread, and every branch below signals the subscriber exactly once.
            httpClient.newCall(request).enqueue(new Callback() {

                // Reached for transport-level failures such as no connection, a timeout or
                // cancellation, and also directly from onResponse when the body cannot be read;
                // HTTP error statuses never arrive here.
                @Override
                public void onFailure(Call call, IOException e) {
                    // A hit returns a body stored earlier for this exact URL, so an offline user
                    // gets the last accepted data instead of an error.
                    RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cache != null) {
                        TrajectorySchemeBriefingResponseModel cachedResponse = parseWithGson(cache.getResponse(), TrajectorySchemeBriefingResponseModel.class);

                        // The cached flag is set only on this fallback path, which lets consumers
                        // tell replayed data from a live response.
                        if(cachedResponse != null) cachedResponse.cached = true;
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");

                        singleSubscriber.onSuccess(cachedResponse);
                    }else{
                        // With no stored body the subscriber gets NetworkException, the error type
                        // these methods use for transport problems.
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful covers status codes 200 to 299; any other code goes to the
                    // status branch below without touching the cache.
                    if (response.isSuccessful()) {
                        String responseBody = null;
                        try {
                            // A null body leaves responseBody null, and that null is passed on to
                            // parseWithGson. Reading the body consumes it, so string() may be
                            // called only once per response.
                            if(response.body() != null) responseBody = response.body().string();
                        } catch (IOException e) {
                            // Delegating to onFailure treats an unreadable body like a lost
                            // connection: cache first, NetworkException otherwise. The return
                            // keeps the success path from also running and signalling the
                            // subscriber a second time.
                            onFailure(call, e);
                            return;
                        }
                        TrajectorySchemeBriefingResponseModel trajectorySchemeBriefingResponseModel = parseWithGson(responseBody, TrajectorySchemeBriefingResponseModel.class);
                        // A body is accepted only when it parsed, carries a non-null response and
                        // has a null error. Only then is it written to the cache, so an error
                        // payload never replaces a stored good one.
                        if (trajectorySchemeBriefingResponseModel != null && trajectorySchemeBriefingResponseModel.getResponse() != null  && trajectorySchemeBriefingResponseModel.getError() == null) {
                            LogUtils.LOGD("Cache", "Call Success, save in cache");
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(trajectorySchemeBriefingResponseModel);
                        } else {
                            // A 2xx reply whose body fails validation yields a plain Exception,
                            // and the cache is not consulted.
                            singleSubscriber.onError(new Exception());
                        }
                    } else {
                        // 401 Unauthorized is singled out as AuthException so callers can tell an
                        // authorization failure from other server errors; every other non-2xx
                        // status becomes GeneralException.
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException()) ;
                        }
                    }

                }
            });

        });
    }

    /**
     * Fetches schema locations for one specialty, passed as the specialty_id query parameter, with
     * the same cache fallback as the trajectory call. specialtyId must be non-null because
     * toString is called on it; for example, 12 gives BASE_URL +
     * 'api/shooter/schemaLocations?specialty_id=12'.
     */
    public Single<SchemaLocationsResponseModel> getSchemaLocationsData(Integer specialtyId) {
        return Single.create(new SingleOnSubscribe<SchemaLocationsResponseModel>() {
            @Override
            public void subscribe(SingleEmitter<SchemaLocationsResponseModel> singleSubscriber) throws Exception {

                final HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/shooter/schemaLocations").newBuilder();
                urlBuilder.addQueryParameter("specialty_id", specialtyId.toString());
                String url = urlBuilder.build().toString();
                JSONObject jsonCacheRequest = new JSONObject();
                try {
                    jsonCacheRequest.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .tag("api/shooter/schemaLocations")
                        .build();
                httpClient.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                        if (cache != null) {
                            SchemaLocationsResponseModel cachedResponse = parseWithGson(cache.getResponse(), SchemaLocationsResponseModel.class);

                            cachedResponse.cached = true;
                            LogUtils.LOGD("Cache", "Call Failed, load from cache");

                            singleSubscriber.onSuccess(cachedResponse);
                        }else{
                            singleSubscriber.onError(new NetworkException());
                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // Unlike the trajectory call, the body is read here with no null check
                            // or catch, so an IOException leaves onResponse through its throws
                            // clause instead of reaching the cache fallback.
                            String responseBody = response.body().string();
                            SchemaLocationsResponseModel schemaLocationsResponseModel = parseWithGson(responseBody, SchemaLocationsResponseModel.class);
                            // Same acceptance rule as the trajectory call: parsed, response
                            // present and error absent; only accepted bodies are cached.
                            if (schemaLocationsResponseModel != null && schemaLocationsResponseModel.getResponse() != null && schemaLocationsResponseModel.getError() == null) {
                                LogUtils.LOGD("Cache", "Call Success, save in cache");
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(schemaLocationsResponseModel);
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
     * Fetches the category list. The URL has no parameters, so every call shares one cache entry.
     */
    public Single<GetCategoriesResponseModel> getCategories() {
        return Single.create(new SingleOnSubscribe<GetCategoriesResponseModel>() {
            @Override
            public void subscribe(SingleEmitter<GetCategoriesResponseModel> singleSubscriber) throws Exception {

                final HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/categories").newBuilder();
                String url = urlBuilder.build().toString();

                JSONObject jsonCacheRequest = new JSONObject();
                try {
                    jsonCacheRequest.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .tag("api/categories")
                        .build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (cache != null) {
                            GetCategoriesResponseModel cachedResponse = parseWithGson(cache.getResponse(), GetCategoriesResponseModel.class);
                            cachedResponse.cached = true;
                            singleSubscriber.onSuccess(cachedResponse);
                        } else {
                            singleSubscriber.onError(new NetworkException());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            GetCategoriesResponseModel getCategoriesResponseModel = parseWithGson(responseBody, GetCategoriesResponseModel.class);
                            if (getCategoriesResponseModel != null && getCategoriesResponseModel.error == null && getCategoriesResponseModel.response != null) {
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(getCategoriesResponseModel);
                            } else {
                                singleSubscriber.onError(new Exception());
                            }
                        } else {
                            if (response.code() == 401) {
                                singleSubscriber.onError(new AuthException());
                            } else {
                                singleSubscriber.onError(new GeneralException()) ;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the user's settings. supportsAllValues=true is always appended, so the URL, and with
     * it the cache key, is always BASE_URL + 'api/user/settings?supportsAllValues=true'.
     */
    public Single<SettingsResponseModel> getSettingsStatus() {
        return Single.create(singleSubscriber -> {
            final HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/user/settings").newBuilder();
            urlBuilder.addQueryParameter("supportsAllValues", String.valueOf(true));
            String url = urlBuilder.build().toString();
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag("api/user/settings")
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cache != null) {
                        SettingsResponseModel cachedResponse = parseWithGson(cache.getResponse(), SettingsResponseModel.class);
                        cachedResponse.cached = true;
                        singleSubscriber.onSuccess(cachedResponse);
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String body = null;
                        if(response.body() != null) body = response.body().string();
                        SettingsResponseModel settingsResponseModel = parseWithGson(body, SettingsResponseModel.class);
                        // Acceptance here requires only a parsed model with a non-null response;
                        // unlike the other Single methods, the error field is not examined.
                        if (settingsResponseModel != null && settingsResponseModel.response != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), body);
                            singleSubscriber.onSuccess(settingsResponseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else {
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException()) ;
                        }
                    }
                }
            });
        });
    }

    /**
     * Sends a partial settings update as a PATCH to the path that getSettingsStatus reads, with
     * the map's entries as top-level JSON fields. No cache is involved: a transport failure gives
     * NetworkException, and any 2xx status completes whatever the body holds.
     */
    public Completable sendSettingsStatus(Map<String, Object> body) {
        return Completable.create(emitter -> {
            JSONObject jsonBody = new JSONObject();
            try {
                // Values are put as they are. A JSONException, thrown for instance for a NaN or
                // infinite Double, stops the loop, and the entries put before it are still sent.
                for (Map.Entry<String, Object> entry: body.entrySet()) {
                    jsonBody.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtils.LOGD("sendSettingsStatus", "body: " + jsonBody.toString());
            RequestBody requestBody = RequestBody.create(JSON, jsonBody.toString());
            Request request = new Request.Builder()
                    .url(BASE_URL + "api/user/settings")
                    .patch(requestBody)
                    .tag("api/user/settings")
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Writes are never replayed from the cache, so a failed PATCH surfaces as
                    // NetworkException and the caller decides whether to retry.
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The response body is neither read nor parsed; only the status code decides
                    // the outcome.
                    if (response.isSuccessful()) {
                        emitter.onComplete();
                    } else {
                        if (response.code() == 401) {
                            emitter.onError(new AuthException());
                        } else {
                            emitter.onError(new GeneralException()) ;
                        }
                    }
                }
            });
        });
    }
    /**
     * Requests a discount code with an empty POST. Although this is a write, a valid response is
     * cached, so a call made while offline returns the code received earlier, flagged as cached.
     */
    public Single<GetDiscountCode> enableDiscount() {
        return Single.create(singleSubscriber -> {
            final HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/user/discount").newBuilder();
            String url = urlBuilder.build().toString();
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // OkHttp requires a body for POST, so an empty body with no media type is sent.
            RequestBody requestBody = RequestBody.create(null,"");
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .tag("api/user/discount")
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cache != null) {
                        GetDiscountCode cachedResponse = parseWithGson(cache.getResponse(), GetDiscountCode.class);
                        cachedResponse.cached = true;
                        singleSubscriber.onSuccess(cachedResponse);
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        GetDiscountCode discountResponseModel = parseWithGson(responseBody, GetDiscountCode.class);
                        // A reply is accepted only when it carries a discount code that
                        // GenericUtils.stringIsNotEmpty accepts; a 2xx reply without one is an
                        // error and leaves the cache unchanged.
                        if (discountResponseModel != null && discountResponseModel.response != null && GenericUtils.stringIsNotEmpty(discountResponseModel.response.discountCode)) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(discountResponseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else {
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException()) ;
                        }
                    }

                }
            });
        });
    }

    /**
     * Fetches gamification data from a fixed URL. The builder adds nothing, so the URL is BASE_URL
     * plus the path with its trailing slash kept, and there is a single cache entry.
     */
    public Single<GetGamificationReponseModel> getGamificationData() {
        return Single.create(singleSubscriber -> {
            String url =  HttpUrl.parse(BASE_URL + "api/shooter/gamification/").newBuilder().build().toString();
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag("api/shooter/gamification/")
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cache != null) {
                        GetGamificationReponseModel cachedResponse = parseWithGson(cache.getResponse(), GetGamificationReponseModel.class);
                        cachedResponse.cached = true;
                        singleSubscriber.onSuccess(cachedResponse);
                    }else{
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        GetGamificationReponseModel getGamificationReponseModel = parseWithGson(responseBody, GetGamificationReponseModel.class);
                        if (getGamificationReponseModel != null && getGamificationReponseModel.error == null && getGamificationReponseModel.response != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(getGamificationReponseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else {
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException()) ;
                        }
                    }

                }
            });

        });
    }
    /**
     * Fetches loyalty history points, optionally filtered by a shooting zone, with the same
     * validation, caching and error mapping as the other Single methods.
     */
    public Single<TavHistoryPointModel> getTavHistoryPointData(String shootingZoneId) {
        return Single.create(singleSubscriber -> {
            final HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + "api/loyaltyProgram/historyPoints").newBuilder();
            // Null and empty ids both omit the parameter, so they produce the same URL and share
            // one cache entry. Any other value, for example 'z1', gives
            // '...historyPoints?shootingZoneId=z1'.
            if(shootingZoneId != null && !Objects.equals(shootingZoneId, "")) urlBuilder.addQueryParameter("shootingZoneId", shootingZoneId);
            String url = urlBuilder.build().toString();
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag("api/loyaltyProgram/historyPoints")
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cache != null) {
                        TavHistoryPointModel cachedResponse = parseWithGson(cache.getResponse(), TavHistoryPointModel.class);
                        cachedResponse.cached = true;
                        singleSubscriber.onSuccess(cachedResponse);
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        TavHistoryPointModel tavHistoryPointModel = parseWithGson(responseBody, TavHistoryPointModel.class);
                        if (tavHistoryPointModel != null && tavHistoryPointModel.error == null && tavHistoryPointModel.response != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(tavHistoryPointModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else {
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException()) ;
                        }
                    }

                }
            });

        });
    }
    /**
     * Fetches the achievement list from a fixed URL with the same cache fallback, validation and
     * error mapping as getGamificationData.
     */
    public Single<GetAchievementsReponseModel> getAchievementsList() {
        return Single.create(singleSubscriber -> {
            String url =  HttpUrl.parse(BASE_URL + "api/shooter/gamification/achievements").newBuilder().build().toString();
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag("api/shooter/gamification/achievements")
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cache != null) {
                        GetAchievementsReponseModel cachedResponse = parseWithGson(cache.getResponse(), GetAchievementsReponseModel.class);
                        cachedResponse.cached = true;
                        singleSubscriber.onSuccess(cachedResponse);
                    }else{
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        GetAchievementsReponseModel getAchievementsReponseModel = parseWithGson(responseBody, GetAchievementsReponseModel.class);
                        if (getAchievementsReponseModel != null && getAchievementsReponseModel.error == null && getAchievementsReponseModel.response != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(getAchievementsReponseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else {
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException()) ;
                        }
                    }

                }
            });

        });
    }
    /**
     * Callback-style counterpart of the Rx methods: the request is sent as soon as the method is
     * called, not on subscription, and the cached flag is never set. With a null callback the
     * request is still sent, but its result is neither delivered nor cached.
     */
    public void getAvailableFeatures(final ResponseCallback<GetAvailableFeaturesResponseModel> callback) {
        JSONObject jsonCacheRequest = new JSONObject();
        // buildUpon().build() adds nothing, so url is BASE_URL + 'api/shooter/feature'. The same
        // string is the cache key's url field and the request tag.
        String url = Uri.parse(BASE_URL + "api/shooter/feature")
                .buildUpon()
                .build().toString();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No HTTP method is set, so OkHttp sends the builder's default GET.
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null){
                    RequestsCacheModel cache =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cache != null) {
                        // A cached body that parses is delivered through onResponse without any
                        // marker that it came from the cache.
                        GetAvailableFeaturesResponseModel model = parseWithGson(cache.getResponse(), GetAvailableFeaturesResponseModel.class);
                        if (model != null) {
                            callback.onResponse(call, model);
                        }
                    }
                    // onNetworkError is called whether or not cached data was delivered, so a
                    // listener can receive onResponse followed by onNetworkError for the same call
                    // and has to handle both.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every non-2xx status, 401 included, is reported through onError; this method has
                // no separate path for authorization failures.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    GetAvailableFeaturesResponseModel model = parseWithGson(responseBody, GetAvailableFeaturesResponseModel.class);
                    if (callback != null) {
                        // Acceptance requires the success flag to be TRUE. The null check on
                        // success comes first because unboxing a null Boolean would throw
                        // NullPointerException.
                        if (model != null && model.success != null && model.success && model != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            callback.onResponse(call, model);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(call);
                    }
                }
            }
        });
    }

}
