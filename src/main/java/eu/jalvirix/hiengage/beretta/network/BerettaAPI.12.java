/*
 * Wraps the backend's shooter and trainer endpoints in methods that build either a JSON-body POST
 * or a query-string GET against BASE_URL. Each request runs asynchronously on the shared OkHttp
 * client, and the reply is parsed into a model. Every request method also builds a cache key, a
 * JSON object holding the URL plus any body fields. It stores the raw reply body under that key
 * once a 2xx reply parses with no error and a payload present. When the call fails at the
 * transport level, the stored body for the same key is replayed, flagged as cached where the model
 * has that flag. Results reach the caller through ResponseCallback in the first method and through
 * an RxJava Single everywhere else.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.RepetitionType;
import eu.jalvirix.hiengage.beretta.models.ShotInfo;
import eu.jalvirix.hiengage.beretta.models.TimeType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.network.trajectories.TrajectoryPerformanceResponseModel;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import java.io.IOException;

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

public class BerettaAPI {

    /**
     * On a transport failure, entries are looked up by the cache-key string; they are written
     * after each accepted reply. Every request method uses this one helper, so identical keys
     * built by different methods reach the same stored entry.
     */
    private RequestsCacheHelper requestsCacheHelper;
    /**
     * Read each time a URL is built, so changing it affects only requests made afterwards.
     * Endpoint paths are appended directly to it, so the value must keep its trailing slash.
     */
    public static String BASE_URL = "https://service.example/";
    /**
     * Every request goes through enqueue, so replies and the resulting callback or emitter calls
     * arrive on the client's background threads, not on the caller's thread.
     */
    private OkHttpClient httpClient;
    /**
     * Content type for the POST bodies, which are the string form of a JSONObject.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * Outcome hooks for the callback-style series request: parsed data, transport failure, server
     * or parse error, and HTTP 401.
     */
    public interface ResponseCallback<T> {
        /**
         * Receives the parsed model, either fresh from the server or, after a transport failure,
         * rebuilt from the stored body.
         */
        void onResponse(Call call, T o);

        /**
         * Called on every transport failure, including right after a cached reply was handed to
         * onResponse.
         */
        void onNetworkError(Call call);

        /**
         * Called for non-2xx codes other than 401, and for 2xx replies that carry an error or lack
         * a payload.
         */
        void onError(Call call);

        /**
         * Called for HTTP 401 only, so the caller can handle a lost or expired login separately.
         */
        void onAuthError(Call call);
    }

    /**
     * Posts a series id to the plain serie endpoint and reports through the callback. A non-null
     * trainedId switches to the trainer endpoint and adds user_id, so one user can fetch another
     * user's series.
     */
    public void getTrapSerieData(String trainedId, Long serieId, final ResponseCallback<SerieResponseModel> callback) {

        String endpoint;
        if (trainedId != null) {
            endpoint = "api/trainer/data/serie";
        } else {
            endpoint = "api/shooter/data/serie";
        }

        // The body and the cache key receive the same fields, but only the key also gets the URL.
        // As a result, shooter and trainer lookups of the same id never share a cache entry.
        JSONObject jsonObject = new JSONObject();
        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            if (trainedId != null) {
                jsonObject.put("user_id", trainedId);
                jsonCacheRequest.put("user_id", trainedId);
            }
            jsonObject.put("id", serieId);
            jsonCacheRequest.put("id", serieId);
            jsonCacheRequest.put("url", BASE_URL + endpoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        // The endpoint path is set as the request tag, so running or queued calls can be told
        // apart by endpoint through Request.tag.
        Request request = new Request.Builder()
                .url(BASE_URL + endpoint)
                .post(body)
                .tag(endpoint)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Without a callback, a transport failure is dropped entirely, because the cache
                // lookup happens only inside this check.
                if (callback != null) {
                    // The key string is rebuilt with the same puts in the same order as when it
                    // was saved, since the serialized JSON text itself is the lookup key.
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cachedRequest != null) {
                        SerieResponseModel res = parseWithGson(cachedRequest.getResponse(), SerieResponseModel.class);
                        callback.onResponse(call, res);
                    }
                    // Reached whether or not a cached result was just delivered, so a listener may
                    // see onResponse followed by onNetworkError for one call.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true for status codes 200 to 299.
                if (response.isSuccessful()) {
                    // An OkHttp body can be read only once, so the raw string is kept for both
                    // parsing and caching.
                    String responseBody = response.body().string();
                    SerieResponseModel serieResponseModel = parseWithGson(responseBody, SerieResponseModel.class);
                    // A null callback also skips the cache save, so calls made without a listener
                    // leave the cache unchanged.
                    if (callback != null) {
                        // Only a parsed model with a response and no error is cached and
                        // delivered; any other 2xx reply goes to onError and leaves the cache
                        // untouched.
                        if (serieResponseModel != null && serieResponseModel.getResponse() != null && serieResponseModel.getError() == null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            callback.onResponse(call, serieResponseModel);
                        } else {
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == 401) {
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
     * Rx counterpart that targets the serieWithRepetitions endpoint and yields
     * TrapSerieResponseModel. Single.create runs this body once per subscriber, so every
     * subscription sends a fresh request.
     */
    public Single<TrapSerieResponseModel> getTrapSerieData(String trainedId, Long serieId) {
        return Single.create(new SingleOnSubscribe<TrapSerieResponseModel>() {
            @Override
            public void subscribe(final SingleEmitter<TrapSerieResponseModel> singleSubscriber) {
                String endpoint;
                if (trainedId != null) {
                    endpoint = "api/trainer/data/serieWithRepetitions";
                } else {
                    endpoint = "api/shooter/data/serieWithRepetitions";
                }

                JSONObject jsonObject = new JSONObject();
                final JSONObject jsonCacheRequest = new JSONObject();
                try {
                    if (trainedId != null) {
                        jsonObject.put("user_id", trainedId);
                        jsonCacheRequest.put("user_id", trainedId);
                    }
                    jsonObject.put("id", serieId);
                    jsonCacheRequest.put("id", serieId);
                    // Both flags are sent in the body and mirrored in the key; a key built without
                    // them would never match entries saved here.
                    jsonObject.put("skeetModesAndRepetitionsAllowed", true);
                    jsonCacheRequest.put("skeetModesAndRepetitionsAllowed", true);
                    jsonObject.put("compakAllowed", true);
                    jsonCacheRequest.put("compakAllowed", true);
                    // getSeriesData builds an identical key for the same arguments, so either
                    // method can replay a body cached by the other, parsed into its own model.
                    jsonCacheRequest.put("url", BASE_URL + endpoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(BASE_URL + endpoint)
                        .post(body)
                        .tag(endpoint)
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only transport failures reach this point. An HTTP error status arrives
                        // in onResponse instead, so it never falls back to the cache.
                        RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (cachedRequest != null) {
                            TrapSerieResponseModel responseModel = parseWithGson(cachedRequest.getResponse(), TrapSerieResponseModel.class);
                            // The flag tells subscribers the data came from local storage rather
                            // than from the server.
                            responseModel.cached = true;
                            singleSubscriber.onSuccess(responseModel);
                        } else {
                            // NetworkException is emitted only when there is no stored reply to
                            // fall back on.
                            singleSubscriber.onError(new NetworkException());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // Stays null when the reply has no body; if parsing then yields no
                            // model, the plain Exception branch below is taken.
                            String responseBody = null;
                            if (response.body() != null) {
                                responseBody = response.body().string();
                            }
                            TrapSerieResponseModel serieResponseModel = parseWithGson(responseBody, TrapSerieResponseModel.class);
                            // The success test requires a model, no error field and a non-null
                            // response, in that order, so the later checks never run on a null
                            // model.
                            if (serieResponseModel != null && serieResponseModel.error == null && serieResponseModel.response != null) {
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(serieResponseModel);
                            } else {
                                // A 2xx reply with an error field or no payload fails with a plain
                                // Exception. This keeps it distinct from NetworkException,
                                // AuthException and GeneralException, so subscribers can tell a
                                // rejected request from a failed one.
                                singleSubscriber.onError(new Exception());
                            }
                        } else if (response.code() == 401) {
                            // HTTP 401 maps to AuthException; every other non-2xx code maps to
                            // GeneralException.
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException());
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches trajectory data for one series with a GET. The id becomes the last path segment: for
     * serieId 42 as a shooter, the URL is BASE_URL + "api/shooter/trajectories/serie/42".
     */
    public Single<TrajectoriesSeriesResponseModel> getTrajectorySeriesData(final String trainedId, final Long serieId) {
        return Single.create(singleSubscriber -> {
            String endpoint;
            if (trainedId != null) {
                endpoint = "api/trainer/trajectories/serie/";
            } else {
                endpoint = "api/shooter/trajectories/serie/";
            }
            HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + endpoint + serieId).newBuilder();

            if (trainedId != null) {
                // For a trainer the trainee id goes in the query, giving for example
                // ".../serie/42?user_id=abc". It is therefore part of the cache key as well.
                urlBuilder.addQueryParameter("user_id", trainedId);
            }
            String url = urlBuilder.build().toString();

            JSONObject jsonObject = new JSONObject();
            // For a GET the finished URL alone is the cache key, so each distinct path and query
            // string is stored separately.
            final JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(endpoint)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Same fallback as the series call: the stored body is parsed into this
                    // method's model and marked cached before being emitted.
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cachedRequest != null) {
                        TrajectoriesSeriesResponseModel responseModel = parseWithGson(cachedRequest.getResponse(), TrajectoriesSeriesResponseModel.class);
                        responseModel.cached = true;
                        singleSubscriber.onSuccess(responseModel);
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = null;
                        if (response.body() != null) {
                            responseBody = response.body().string();
                        }
                        TrajectoriesSeriesResponseModel serieResponseModel = parseWithGson(responseBody, TrajectoriesSeriesResponseModel.class);
                        // A 2xx reply must parse to a model with a response and no error before it
                        // is cached and emitted.
                        if (serieResponseModel != null && serieResponseModel.getError() == null && serieResponseModel.getResponse() != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(serieResponseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else if (response.code() == 401) {
                        singleSubscriber.onError(new AuthException());
                    } else {
                        singleSubscriber.onError(new GeneralException());
                    }
                }
            });
        });
    }

    /**
     * Requests shot-performance statistics for one region. It turns the activity filter and the
     * shot's geometry into query parameters and switches to the trainer endpoint when trainedId is
     * given.
     */
    public Single<TrajectoryPerformanceResponseModel> getTrajectoryPerformance(final String trainedId, final ActivityFilter filter, final Integer regionId, final ShotInfo shotInfo) {
        return Single.create(singleSubscriber -> {
            String endpoint;

            if (trainedId != null) {
                endpoint = "api/trainer/trajectories/performance/statistics/";
            } else {
                endpoint = "api/shooter/trajectories/performance/statistics/";
            }
            HttpUrl.Builder urlBuilder = HttpUrl.parse(BASE_URL + endpoint).newBuilder();

            //filters
            urlBuilder.addQueryParameter("id", String.valueOf(regionId));
            // A DEFAULT competition adds no parameter, so the request carries no competition
            // restriction.
            if (filter.getCompetitionType() != CompetitionType.DEFAULT) {
                urlBuilder.addQueryParameter("competition", filter.getCompetitionType().getName());
            }
            // Likewise, repetitions is sent only for a non-default setting, as the string form of
            // getBoolean().
            if (filter.getRepetitionType() != RepetitionType.DEFAULT) {
                urlBuilder.addQueryParameter("repetitions", String.valueOf(filter.getRepetitionType().getBoolean()));
            }
            // The time filter is either a count, sent as limit (for example limit=50 for 50), or a
            // date range sent as from and to. Any other type sends neither.
            if (filter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                urlBuilder.addQueryParameter("limit", String.valueOf(filter.getTimeType().getNumPiattelli()));
            } else if (filter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                urlBuilder.addQueryParameter("from", filter.getTimeType().getFormattedStartDate());
                urlBuilder.addQueryParameter("to", filter.getTimeType().getFormattedEndDate());
            }

            //shot info
            urlBuilder.addQueryParameter("type", shotInfo.getType());
            // The shot geometry goes out as the string forms of its getters. Together with the
            // filter, these parameters shape the URL and thus the cache key, so a replay needs the
            // same filter and shot.
            urlBuilder.addQueryParameter("degree", String.valueOf(shotInfo.getDegree()));
            urlBuilder.addQueryParameter("height", String.valueOf(shotInfo.getHeight()));
            urlBuilder.addQueryParameter("length", String.valueOf(shotInfo.getLength()));

            // user_id is appended last and only for trainers, so shooter and trainer statistics
            // are cached under different URLs.
            if (trainedId != null) {
                urlBuilder.addQueryParameter("user_id", trainedId);
            }
            String url = urlBuilder.build().toString();

            final JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(endpoint)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cachedRequest != null) {
                        TrajectoryPerformanceResponseModel responseModel = parseWithGson(cachedRequest.getResponse(), TrajectoryPerformanceResponseModel.class);
                        // A stored body that parses to null is reported as GeneralException
                        // instead of being emitted.
                        if (responseModel == null) {
                            singleSubscriber.onError(new GeneralException());
                        } else {
                            responseModel.cached = true;
                            singleSubscriber.onSuccess(responseModel);
                        }
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = null;
                        if (response.body() != null) {
                            responseBody = response.body().string();
                        }
                        TrajectoryPerformanceResponseModel responseModel = parseWithGson(responseBody, TrajectoryPerformanceResponseModel.class);
                        // Only a 2xx reply with a response and no error is cached and passed on;
                        // others fail with a plain Exception.
                        if (responseModel != null && responseModel.getError() == null && responseModel.getResponse() != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(responseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else if (response.code() == 401) {
                        singleSubscriber.onError(new AuthException());
                    } else {
                        singleSubscriber.onError(new GeneralException());
                    }
                }
            });
        });
    }


    /**
     * Builds, without any network call, the address of a 3D view of one shot. For shotId 7 it is
     * BASE_URL + "trajectories/shots/7?tLimit=2.7&withYTranslation=true&lang_code=" followed by
     * the current language code.
     */
    public Uri get3DTrajectoryUrl(Integer shotId) {
        String languageCode = LanguageUtils.getLanguageString();

        final String TRAJECTORY_URL = BASE_URL + "trajectories/shots/";
        // These arguments are part of the parsed string, so the lang_code appended below joins the
        // existing query with an ampersand instead of starting a new one.
        final String TRAJECTORY_URL_ARGS = "?tLimit=2.7&withYTranslation=true";
        Uri.Builder builder = Uri.parse(TRAJECTORY_URL + shotId + TRAJECTORY_URL_ARGS).buildUpon();
        builder.appendQueryParameter("lang_code", languageCode);
        return builder.build();
    }


    /**
     * Looks up specialty modes, filtered by each argument that is non-null. With both null, the
     * bare endpoint is requested and cached under that URL.
     */
    public Single<GetSpecialtyModesResponseModel> getSpecialtyModes(Long specialtyId, String specialtyModeCode) {
        return Single.create(singleSubscriber -> {
            String endpointPath = "api/specialtyMode";
            Uri.Builder builder = Uri.parse(BASE_URL + endpointPath).buildUpon();
            if (specialtyId != null) {
                builder.appendQueryParameter("specialtyId", String.valueOf(specialtyId));
            }
            if (specialtyModeCode != null) {
                builder.appendQueryParameter("specialtyModeCode", specialtyModeCode);
            }

            String url = builder.build().toString();

            // No method is set, so the builder's default GET is used. The tag is the full URL
            // here, unlike the endpoint-path tags of the series calls.
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            // The key is built after the request but from the same url string, so saving and
            // lookup use the identical text.
            final JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cachedRequest != null) {
                        GetSpecialtyModesResponseModel responseModel = parseWithGson(cachedRequest.getResponse(), GetSpecialtyModesResponseModel.class);
                        // A stored body that parses to null ends as GeneralException rather than
                        // being emitted as cached.
                        if (responseModel == null) {
                            singleSubscriber.onError(new GeneralException());
                        } else {
                            responseModel.cached = true;
                            singleSubscriber.onSuccess(responseModel);
                        }
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = null;
                        if (response.body() != null) {
                            responseBody = response.body().string();
                        }
                        GetSpecialtyModesResponseModel serieResponseModel = parseWithGson(responseBody, GetSpecialtyModesResponseModel.class);
                        // Success here depends on specialtyModes being present, not on a response
                        // field.
                        if (serieResponseModel != null && serieResponseModel.error == null && serieResponseModel.specialtyModes != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(serieResponseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else if (response.code() == 401) {
                        singleSubscriber.onError(new AuthException());
                    } else {
                        singleSubscriber.onError(new GeneralException());
                    }
                }
            });
        });
    }

    /**
     * Fetches the mode description for one series through the shooter endpoint only; it has no
     * trainedId parameter and no trainer variant.
     */
    public Single<GetModeDescriptionResponseModel> getModeDescriptionForSeries(Long seriesId) {
        return Single.create(singleSubscriber -> {
            String endpointPath = "api/shooter/modeDescription";
            Uri.Builder builder = Uri.parse(BASE_URL + endpointPath).buildUpon();
            // A null id fails the Single with GeneralException immediately and sends no request.
            // The return keeps the code below from touching an emitter that has already finished.
            if (seriesId != null) {
                builder.appendQueryParameter("seriesId", String.valueOf(seriesId));
            } else {
                singleSubscriber.onError(new GeneralException());
                return;
            }
            String url = builder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            final JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cachedRequest != null) {
                        GetModeDescriptionResponseModel responseModel = parseWithGson(cachedRequest.getResponse(), GetModeDescriptionResponseModel.class);
                        // As in the other GET lookups, a stored body that yields no model is
                        // reported as GeneralException.
                        if (responseModel == null) {
                            singleSubscriber.onError(new GeneralException());
                        } else {
                            responseModel.cached = true;
                            singleSubscriber.onSuccess(responseModel);
                        }
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = null;
                        if (response.body() != null) {
                            responseBody = response.body().string();
                        }
                        GetModeDescriptionResponseModel serieResponseModel = parseWithGson(responseBody, GetModeDescriptionResponseModel.class);
                        // The reply counts as valid only when pulls is present and there is no
                        // error.
                        if (serieResponseModel != null && serieResponseModel.error == null && serieResponseModel.pulls != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            singleSubscriber.onSuccess(serieResponseModel);
                        } else {
                            singleSubscriber.onError(new Exception());
                        }
                    } else if (response.code() == 401) {
                        singleSubscriber.onError(new AuthException());
                    } else {
                        singleSubscriber.onError(new GeneralException());
                    }
                }
            });
        });
    }

    /**
     * Sends the same request as the Rx getTrapSerieData, with the same endpoint, body flags and
     * cache key, but parses the reply into GeneralSeriesResponseModel.
     */
    public Single<GeneralSeriesResponseModel> getSeriesData(String trainedId, Long serieId) {
        return Single.create(new SingleOnSubscribe<GeneralSeriesResponseModel>() {

            @Override
            public void subscribe(final SingleEmitter<GeneralSeriesResponseModel> singleSubscriber) {
                String endpoint;
                if (trainedId != null) {
                    endpoint = "api/trainer/data/serieWithRepetitions";
                } else {
                    endpoint = "api/shooter/data/serieWithRepetitions";
                }

                JSONObject jsonObject = new JSONObject();
                final JSONObject jsonCacheRequest = new JSONObject();
                try {
                    if (trainedId != null) {
                        jsonObject.put("user_id", trainedId);
                        jsonCacheRequest.put("user_id", trainedId);
                    }
                    jsonObject.put("id", serieId);
                    jsonCacheRequest.put("id", serieId);
                    jsonObject.put("skeetModesAndRepetitionsAllowed", true);
                    jsonCacheRequest.put("skeetModesAndRepetitionsAllowed", true);
                    jsonObject.put("compakAllowed", true);
                    jsonCacheRequest.put("compakAllowed", true);
                    jsonCacheRequest.put("url", BASE_URL + endpoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(BASE_URL + endpoint)
                        .post(body)
                        .tag(endpoint)
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The lookup uses the key shared with getTrapSerieData, so a body stored
                        // by either method can be replayed here.
                        RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (cachedRequest != null) {
                            GeneralSeriesResponseModel responseModel = parseWithGson(cachedRequest.getResponse(), GeneralSeriesResponseModel.class);
                            // The cached flag tells subscribers the series came from storage after
                            // a transport failure.
                            responseModel.cached = true;
                            singleSubscriber.onSuccess(responseModel);
                        } else {
                            singleSubscriber.onError(new NetworkException());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseBody = null;
                            if (response.body() != null) {
                                responseBody = response.body().string();
                            }
                            GeneralSeriesResponseModel serieResponseModel = parseWithGson(responseBody, GeneralSeriesResponseModel.class);
                            // Only a model with a response and no error is cached and emitted;
                            // other 2xx replies fail with a plain Exception.
                            if (serieResponseModel != null && serieResponseModel.error == null && serieResponseModel.response != null) {
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                                singleSubscriber.onSuccess(serieResponseModel);
                            } else {
                                singleSubscriber.onError(new Exception());
                            }
                        } else if (response.code() == 401) {
                            // HTTP 401 maps to AuthException, and every other non-2xx status maps
                            // to GeneralException.
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException());
                        }
                    }
                });
            }
        });
    }


}
