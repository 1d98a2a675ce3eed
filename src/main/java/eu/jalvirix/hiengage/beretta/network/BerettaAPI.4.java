/*
 * Wraps the backend's HTTP endpoints for performance-assistant statistics, daily data, team lists
 * and token refresh, all sent through one OkHttp client. Most methods pick a trainer or shooter
 * path depending on whether a trained user id is given. They build a JSON request body from the
 * ActivityFilter, alongside a second JSON object whose text serves as the cache key. Each request
 * is enqueued asynchronously; a reply that passes validation is saved under that key through
 * requestsCacheHelper, and on an I/O failure the same key is looked up so a stored reply can be
 * returned instead. Results reach callers as RxJava Singles, which send nothing until subscribed,
 * or through ResponseCallback; refreshToken alone runs synchronously.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.models.CompetitionType;
import eu.jalvirix.hiengage.beretta.models.RepetitionType;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.models.TimeType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.ActivityFilter;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

// Client for the backend REST API; most requests fall back to a cached response when the network call fails.
public class BerettaAPI {

    /**
     * Content type for every POST body built here; its charset parameter makes OkHttp encode the
     * JSON string as UTF-8.
     */
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every request in this class goes through this client: the enqueued calls run on its
     * dispatcher, and refreshToken blocks on it.
     */
    private OkHttpClient httpClient;


    /**
     * Prefix for each endpoint path and for the url stored in each cache key. It is public and
     * non-final and read at call time, so changing it affects later requests and lookups alike,
     * and entries saved under the old prefix no longer match.
     */
    public static String BASE_URL = "https://app.service.example/";

    /**
     * Holds raw response strings keyed by the text of a request-description JSON object; methods
     * save into it after a validated reply and read from it in onFailure.
     */
    private RequestsCacheHelper requestsCacheHelper;


    /**
     * Contract used by getTeamTrainerList: onResponse carries the parsed payload, onAuthError a
     * 401, onError other unsuccessful statuses or bodies that fail validation, and onNetworkError
     * a transport failure.
     */
    public interface ResponseCallback<T> {
        void onResponse(Call call, T response);

        void onAuthError(Call call);

        void onError(Call call);

        void onNetworkError(Call call);
    }

    /**
     * Only whether trainedId is null picks the endpoint; a non-null id also goes into the body as
     * user_id. Nothing is sent until the Single is subscribed, and each subscription posts a new
     * request.
     */
    public Single<SpecialtyPAResponseModel> getSpecialtyPADataRxJava(String trainedId, ActivityFilter mActivityFilter, Integer specialty) {
        return Single.create(new SingleOnSubscribe<SpecialtyPAResponseModel>() {
            @Override
            public void subscribe(SingleEmitter<SpecialtyPAResponseModel> singleSubscriber) throws Exception {
                String url;
                //Trainer
                if (trainedId != null) {
                    url = "api/trainer/performanceAssistant/specialty";
                } else {// Shooter
                    url = "api/shooter/performanceAssistant/specialty";
                }
                String ct = mActivityFilter.getCompetitionType().getName();

                // banana is the request body; jsonCacheRequest mirrors it with the same values but
                // stores specialty as specialtyId and adds the full url, so different endpoints or
                // filters get different keys.
                JSONObject banana = new JSONObject();
                JSONObject jsonCacheRequest = new JSONObject();

                try {
                    if (trainedId != null) {
                        banana.put("user_id", trainedId);
                        jsonCacheRequest.put("user_id", trainedId);
                    }

                    // Worked example: trainedId "42", specialty 3, both filter types DEFAULT and a
                    // NUM_PIATTELLI limit of 50 give the body {"user_id":"42","id":3,"limit":50},
                    // and a cache key holding user_id, specialtyId 3, limit 50 and the trainer
                    // url.
                    banana.put("id", specialty);
                    jsonCacheRequest.put("specialtyId", specialty);


                    // DEFAULT filter values are left out of both objects rather than sent, so the
                    // field is simply absent from the request.
                    if (mActivityFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                        banana.put("competition", ct);
                        jsonCacheRequest.put("competition", ct);

                    }

                    // A non-DEFAULT repetition choice is sent as the value of getBoolean().
                    if (mActivityFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                        banana.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                        jsonCacheRequest.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                    }

                    // At most one time restriction is sent: either a shot count as limit or a
                    // from/to date pair; any other TimeType leaves all three fields out.
                    if (mActivityFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                        int limit = mActivityFilter.getTimeType().getNumPiattelli();
                        banana.put("limit", limit);
                        jsonCacheRequest.put("limit", limit);
                    } else if (mActivityFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                        banana.put("from", mActivityFilter.getTimeType().getFormattedStartDate());
                        banana.put("to", mActivityFilter.getTimeType().getFormattedEndDate());
                        jsonCacheRequest.put("from", mActivityFilter.getTimeType().getFormattedStartDate());
                        jsonCacheRequest.put("to", mActivityFilter.getTimeType().getFormattedEndDate());
                    }

                    jsonCacheRequest.put("url", BASE_URL + url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(JSON, banana.toString());


                // The relative path becomes the request tag, so the trainer and shooter variants
                // carry different tags.
                Request req = new Request.Builder()
                        .url(BASE_URL + url)
                        .post(body)
                        .tag(url)
                        .build();
                // OkHttp runs these callbacks on its own background thread, so the emitter is
                // signalled off the subscribing thread.
                httpClient.newCall(req).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a transport failure the same key text used when saving is looked up.
                        // A hit is emitted as a success with cached set to true; a miss becomes
                        // NetworkException.
                        RequestsCacheModel cached = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                        if (cached != null) {
                            SpecialtyPAResponseModel sourceParsed = (SpecialtyPAResponseModel) parseWithGson(cached.getResponse(), SpecialtyPAResponseModel.class);
                            sourceParsed.cached = true;
                            singleSubscriber.onSuccess(sourceParsed);
                        } else {

                            singleSubscriber.onError(new NetworkException());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // string() consumes the body, so the text is kept in responseString
                            // for both parsing and caching.
                            String responseString = response.body().string();
                            SpecialtyPAResponseModel philipsImprovemnt = (SpecialtyPAResponseModel) parseWithGson(responseString, SpecialtyPAResponseModel.class);
                            // Only a reply with a response payload and no error field is cached
                            // and emitted. A 2xx reply that carries an error reaches the
                            // subscriber as NetworkException, not as data.
                            if (philipsImprovemnt != null && philipsImprovemnt.getResponse() != null && philipsImprovemnt.getError() == null) {

                                // The entry is saved before onSuccess, so it is written even if
                                // the subscriber has already been disposed.
                                requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseString);

                                singleSubscriber.onSuccess(philipsImprovemnt);
                            } else {
                                singleSubscriber.onError(new NetworkException());
                            }
                        } else if (response.code() == 401) {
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
     * Follows the same flow as getSpecialtyPADataRxJava but against the configurations endpoint.
     * Its different url and the retrieveEmptyConfiguration flag are both part of the cache key, so
     * its entries stay apart from the plain specialty ones.
     */
    public Single<PASpecialtyConfigResponseModel> getSpecialtyConfigsPADataRxJava(String trainedId, ActivityFilter mActivityFilter, Integer specialty) {
        return Single.create((SingleEmitter<PASpecialtyConfigResponseModel> singleSubscriber) -> {

            String url;
            //Trainer
            if (trainedId != null) {
                url = "api/trainer/performanceAssistant/specialty/configurations";
            } else {// Shooter
                url = "api/shooter/performanceAssistant/specialty/configurations";
            }
            String ct = mActivityFilter.getCompetitionType().getName();

            JSONObject banana = new JSONObject();
            JSONObject jsonCacheRequest = new JSONObject();

            try {
                if (trainedId != null) {
                    banana.put("user_id", trainedId);
                    jsonCacheRequest.put("user_id", trainedId);
                }

                banana.put("id", specialty);
                jsonCacheRequest.put("specialtyId", specialty);


                if (mActivityFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                    banana.put("competition", ct);
                    jsonCacheRequest.put("competition", ct);

                }

                if (mActivityFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                    banana.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                    jsonCacheRequest.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                }

                if (mActivityFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                    int limit = mActivityFilter.getTimeType().getNumPiattelli();
                    banana.put("limit", limit);
                    jsonCacheRequest.put("limit", limit);
                } else if (mActivityFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                    banana.put("from", mActivityFilter.getTimeType().getFormattedStartDate());
                    banana.put("to", mActivityFilter.getTimeType().getFormattedEndDate());
                    jsonCacheRequest.put("from", mActivityFilter.getTimeType().getFormattedStartDate());
                    jsonCacheRequest.put("to", mActivityFilter.getTimeType().getFormattedEndDate());
                }

                // Sent as true on every call and copied into the cache key, so the key text
                // matches what was actually requested.
                banana.put("retrieveEmptyConfiguration", true);
                jsonCacheRequest.put("retrieveEmptyConfiguration", true);


                jsonCacheRequest.put("url", BASE_URL + url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON, banana.toString());


            Request req = new Request.Builder()
                    .url(BASE_URL + url)
                    .post(body)
                    .tag(url)
                    .build();
            httpClient.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cached = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cached != null) {
                        // As in the specialty call, a cached hit is marked cached = true before it
                        // is emitted.
                        PASpecialtyConfigResponseModel sourceParsed = (PASpecialtyConfigResponseModel) parseWithGson(cached.getResponse(), PASpecialtyConfigResponseModel.class);
                        sourceParsed.cached = true;
                        singleSubscriber.onSuccess(sourceParsed);
                    } else {

                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        PASpecialtyConfigResponseModel philipsImprovemnt = (PASpecialtyConfigResponseModel) parseWithGson(responseString, PASpecialtyConfigResponseModel.class);
                        if (philipsImprovemnt != null && philipsImprovemnt.getResponse() != null && philipsImprovemnt.getError() == null) {

                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseString);

                            singleSubscriber.onSuccess(philipsImprovemnt);
                        } else {
                            singleSubscriber.onError(new NetworkException());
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
     * Fetches one day's data. date is passed through exactly as given, with no formatting here,
     * and the specialty filter is sent as discipline in place of any time range.
     */
    public Single<DailyResponseModel> getDailyDataWithRepetitions(String trainedId, ActivityFilter mActivityFilter, String date) {
        return Single.create(emitter -> {
            // Runs on each subscription, before this request is built and enqueued, and names the
            // permissions path as the tag to exclude.
            cancelPreviousCallExcludingTag("api/auth/getPermissions");

            String url;
            //Trainer
            if (trainedId != null) {
                url = "api/trainer/data/dayWithRepetitions";
            } else {// Shooter
                url = "api/shooter/data/dayWithRepetitions";
            }

            String ct = mActivityFilter.getCompetitionType().getName();

            JSONObject banana = new JSONObject();
            JSONObject jsonCacheRequest = new JSONObject();


            try {
                // date goes into both objects, so each day is cached under its own key.
                banana.put("date", date);
                jsonCacheRequest.put("date", date);

                if (trainedId != null) {
                    banana.put("user_id", trainedId);
                    jsonCacheRequest.put("user_id", trainedId);
                }

                if (mActivityFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                    banana.put("competition", ct);
                    jsonCacheRequest.put("competition", ct);

                }
                if (mActivityFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                    banana.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                    jsonCacheRequest.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                }
                if (mActivityFilter.getSpecialtyType() != SpecialtyType.DEFAULT) {
                    banana.put("discipline", mActivityFilter.getSpecialtyType().getName());
                    jsonCacheRequest.put("discipline", mActivityFilter.getSpecialtyType().getName());
                }

                // These two flags are sent as true on every call and copied into the key, unlike
                // the filter fields, which depend on the ActivityFilter.
                banana.put("skeetModesAndRepetitionsAllowed", true);
                jsonCacheRequest.put("skeetModesAndRepetitionsAllowed", true);
                banana.put("compakAllowed", true);
                jsonCacheRequest.put("compakAllowed", true);

                // The url goes into the cache key only, after all the filter fields; the body
                // never carries it.
                jsonCacheRequest.put("url", BASE_URL + url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON, banana.toString());
            Request req = new Request.Builder()
                    .url(BASE_URL + url)
                    .tag(url)
                    .post(body)
                    .build();
            httpClient.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cached = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cached != null) {
                        // A cache hit here is emitted without setting any cached flag.
                        DailyResponseModel dailyModel = (DailyResponseModel) parseWithGson(cached.getResponse(), DailyResponseModel.class);
                        emitter.onSuccess(dailyModel);
                    } else {
                        emitter.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Unlike the specialty calls, a missing body is checked here: a 2xx with no
                    // body falls through to GeneralException. A 2xx body that fails validation
                    // becomes a plain Exception rather than NetworkException.
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        DailyResponseModel dailyModel = (DailyResponseModel) parseWithGson(responseString, DailyResponseModel.class);
                        if (dailyModel != null && dailyModel.getResponse() != null && dailyModel.getError() == null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseString);
                            emitter.onSuccess(dailyModel);
                        } else {
                            emitter.onError(new Exception());
                        }
                    } else if (response.code() == 401) {
                        emitter.onError(new AuthException());
                    } else {
                        emitter.onError(new GeneralException());
                    }
                }
            });
        });
    }

    /**
     * Fetches overall performance-assistant data for the filter. No specialty is sent, while the
     * time range and the skeet/compak flags go into both body and cache key.
     */
    public Single<ActivityResponseModel> getActivityData(String trainedId, ActivityFilter mActivityFilter) {
        return Single.create(emitter -> {
            String ct = mActivityFilter.getCompetitionType().getName();

            JSONObject banana = new JSONObject();
            String url;
            //Trainer
            if (trainedId != null) {
                url = "api/trainer/performanceAssistant";
            } else {// Shooter
                url = "api/shooter/performanceAssistant";
            }

            JSONObject jsonCacheRequest = new JSONObject();


            try {
                // An empty trainedId still selects the trainer url above but adds no user_id; for
                // "" the body carries only the filter fields and flags.
                if (trainedId != null && !trainedId.equals("")) {
                    banana.put("user_id", trainedId);
                    jsonCacheRequest.put("user_id", trainedId);
                }

                if (mActivityFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                    banana.put("competition", ct);
                    jsonCacheRequest.put("competition", ct);
                }

                if (mActivityFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                    banana.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                    jsonCacheRequest.put("repetitions", mActivityFilter.getRepetitionType().getBoolean());
                }

                if (mActivityFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                    int limit = mActivityFilter.getTimeType().getNumPiattelli();
                    banana.put("limit", limit);
                    jsonCacheRequest.put("limit", limit);
                } else if (mActivityFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                    banana.put("from", mActivityFilter.getTimeType().getFormattedStartDate());
                    banana.put("to", mActivityFilter.getTimeType().getFormattedEndDate());
                    jsonCacheRequest.put("from", mActivityFilter.getTimeType().getFormattedStartDate());
                    jsonCacheRequest.put("to", mActivityFilter.getTimeType().getFormattedEndDate());

                }

                banana.put("skeetModesAndRepetitionsAllowed", true);
                jsonCacheRequest.put("skeetModesAndRepetitionsAllowed", true);
                banana.put("compakAllowed", true);
                jsonCacheRequest.put("compakAllowed", true);

                jsonCacheRequest.put("url", BASE_URL + url);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON, banana.toString());


            Request req = new Request.Builder()
                    .url(BASE_URL + url)
                    .post(body)
                    .tag(url)
                    .build();
            httpClient.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    RequestsCacheModel cached = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cached != null) {
                        ActivityResponseModel sourceParsed = (ActivityResponseModel) parseWithGson(cached.getResponse(), ActivityResponseModel.class);
                        // Cache hits are logged under the Cache tag and emitted without setting a
                        // cached flag.
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");
                        emitter.onSuccess(sourceParsed);
                    } else {
                        emitter.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        ActivityResponseModel philipsImprovemnt = (ActivityResponseModel) parseWithGson(responseString, ActivityResponseModel.class);
                        if (philipsImprovemnt != null && philipsImprovemnt.getResponse() != null && philipsImprovemnt.getError() == null) {

                            LogUtils.LOGD("Cache", "Call Success, save in cache");
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseString);

                            emitter.onSuccess(philipsImprovemnt);
                        } else {
                            // A 2xx body lacking a response, or carrying an error, ends as a plain
                            // Exception.
                            emitter.onError(new Exception());
                        }
                    } else if (response.code() == 401) {
                        emitter.onError(new AuthException());
                    } else {
                        emitter.onError(new GeneralException());
                    }
                }
            });
        });
    }

    /**
     * Runs synchronously with execute(), so it blocks the calling thread and cannot be used on
     * Android's main thread. The refresh token travels as a query parameter on a GET,
     * percent-encoded by Uri.Builder. A 2xx returns the parsed AuthResponse, and an IOException is
     * printed and then rethrown.
     */
    public AuthResponse refreshToken(String refreshToken) throws IOException {
        Uri endpointUri = Uri.parse(BASE_URL + "api/auth/refreshToken");
        Uri.Builder qb = endpointUri.buildUpon();
        qb.appendQueryParameter("refreshToken", refreshToken);

        String path = qb.build().toString();
        try {
            Request request = new Request.Builder()
                    .tag("api/auth/refreshToken")
                    .url(path).build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                AuthResponse responseModel = parseWithGson(response.body().string(), AuthResponse.class);
                LogUtils.LOGD("xlogger", "refresh token received");
                return responseModel;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;

        }
        // Reached for any non-2xx status, 401 included, so callers see null for a refused refresh
        // rather than an exception.
        return null;
    }

    /**
     * Callback-based rather than RxJava. callback may be null: then a 2xx reply is still read and
     * parsed, but nothing is cached or reported.
     */
    public void getTeamTrainerList(int page, ResponseCallback<List<TrainerListResponseModel.Trainer>> callback) {

        Uri endpointUri = Uri.parse(BASE_URL + "api/shooter/team/trainer/list");
        Uri.Builder qb = endpointUri.buildUpon();
        qb.appendQueryParameter("page", String.valueOf(page));

        String path = qb.build().toString();

        // The tag is the bare path without the page query, so every page of this list shares one
        // tag.
        Request request = new Request.Builder().tag("api/shooter/team/trainer/list").url(path).build();
        // The cache key holds only the full url, so the page number enters the key through its
        // query parameter; page 2 and page 3 are cached separately.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("url", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure, a stored page that parses and has a response is delivered through
                // onResponse; onNetworkError is then called as well, whether or not cached data
                // was found.
                if (callback != null) {
                    RequestsCacheModel cached = requestsCacheHelper.getCachedRequest(jsonRequest.toString());
                    if (cached != null) {
                        TrainerListResponseModel sourceParsed = (TrainerListResponseModel) parseWithGson(cached.getResponse(), TrainerListResponseModel.class);
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");
                        if (sourceParsed != null && sourceParsed.getResponse() != null) {
                            callback.onResponse(call, sourceParsed.getResponse().getTrainers());
                        }
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Without a 2xx the body is not read: 401 goes to onAuthError and every other
                // status to onError.
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    TrainerListResponseModel trainerListResponseModel = (TrainerListResponseModel) parseWithGson(responseString, TrainerListResponseModel.class);
                    if (callback != null) {
                        // Validation here uses the success flag rather than an error field.
                        // isSuccess() must be non-null and true, and a response must be present,
                        // before the page is cached and its trainers are delivered.
                        if (trainerListResponseModel != null && trainerListResponseModel.isSuccess() != null && trainerListResponseModel.isSuccess() && trainerListResponseModel.getResponse() != null) {

                            requestsCacheHelper.saveCallToCache(jsonRequest.toString(), responseString);

                            callback.onResponse(call, trainerListResponseModel.getResponse().getTrainers());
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
     * Pages through the trainer's trained shooters and emits only the shooter list; as in
     * getTeamTrainerList, the cache key is the full url with the page and the tag is the bare
     * path.
     */
    public Single<List<TrainedListResponseModel.TrainedShooter>> getTeamTrainedList(int page) {
        return Single.create(singleSubscriber -> {
            Uri endpointUri = Uri.parse(BASE_URL + "api/trainer/trainedv2");
            Uri.Builder qb = endpointUri.buildUpon();
            qb.appendQueryParameter("page", String.valueOf(page));

            String path = qb.build().toString();

            Request request = new Request.Builder().tag("api/trainer/trainedv2").url(path).build();
            JSONObject jsonCacheRequest = new JSONObject();

            try {
                jsonCacheRequest.put("url", path);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {


                    RequestsCacheModel cached = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());
                    if (cached != null) {
                        TrainedListResponseModel sourceParsed = (TrainedListResponseModel) parseWithGson(cached.getResponse(), TrainedListResponseModel.class);
                        // A cached string is validated again on read. If it parses to null, or
                        // lacks success or a response, GeneralException is emitted even though the
                        // entry existed; only a missing entry gives NetworkException.
                        if (sourceParsed == null) {

                            singleSubscriber.onError(new GeneralException());
                        } else {
                            // cached is set on every non-null parse before validation, though only
                            // valid entries are emitted.
                            sourceParsed.cached = true;
                            if (sourceParsed != null && sourceParsed.isSuccess() != null && sourceParsed.isSuccess() && sourceParsed.getResponse() != null) {

                                singleSubscriber.onSuccess(sourceParsed.getResponse().getShooters());
                            } else {
                                singleSubscriber.onError(new GeneralException());
                            }
                        }
                    } else {
                        singleSubscriber.onError(new NetworkException());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        TrainedListResponseModel trainerListResponseModel = (TrainedListResponseModel) parseWithGson(responseString, TrainedListResponseModel.class);
                        // This is the same check the cache path applies, so anything saved here
                        // passes it again when it is read back in onFailure.
                        if (trainerListResponseModel != null && trainerListResponseModel.isSuccess() != null && trainerListResponseModel.isSuccess() && trainerListResponseModel.getResponse() != null) {
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseString);

                            singleSubscriber.onSuccess(trainerListResponseModel.getResponse().getShooters());
                        } else {
                            // A 2xx body that fails validation ends as a plain Exception, distinct
                            // from the Auth, General and Network types used elsewhere in this
                            // method.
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

}
