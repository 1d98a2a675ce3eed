/*
 * Sends the app's series-related HTTP requests (handmade series create and delete, user zone
 * create, edit, delete and list, series and daily data, trajectories, specialty modes, mode
 * descriptions and series configuration) through the OkHttp client held by berettaApi, and builds
 * a few URLs for web views. Callback-style methods split each outcome into onResponse, onError,
 * onAuthError for HTTP 401 and onNetworkError for an I/O failure. Rx-style methods return a Single
 * or Completable whose request is built and enqueued only when subscribed, with the result routed
 * through CommonCallbackFactory. Several read requests build a JSON description of the URL and
 * parameters whose string form is the requests-cache key: the callback-style ones save successful
 * bodies under it and replay the cached body on network failure, while the Rx ones hand it to the
 * shared callback factory.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.RepetitionType;
import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.ConfigurationDownloadException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.request.HandMadeSeriesRequestModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.DailyResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GeneralSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetModeDescriptionResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetSpecialtyModesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieConfigurationModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SerieResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrapSerieResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ZoneReponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoriesSeriesResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;
import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesRepo extends BaseRepo {

    /**
     * Lazily created shared instance returned by getInstance; it stays null until the first call.
     */
    private static SeriesRepo _INSTANCE;
    /**
     * Relative paths like this one are appended to berettaApi.getBaseUrl(), so the base URL is
     * expected to end with a slash.
     */
    private static final String GET_SERIE_CONFIG_ENDPOINT = "api/shooter/serie/configuration";
    private static final String CREATE_USER_TAV_ENDPOINT = "api/shooter/data/zone/create";
    private static final String GET_USER_TAV_LIST_ENDPOINT = "api/shooter/data/zone/list";
    private static final String EDIT_USER_TAV_ENDPOINT = "api/shooter/data/zone/edit";
    private static final String DELETE_USER_TAV_ENDPOINT = "api/shooter/data/zone/delete";
    /**
     * The create endpoint is the v2 path, while delete uses the unversioned path below.
     */
    private static final String CREATE_HAND_MADE_SERIE_ENDPOINT = "api/shooter/serie/create/v2";
    private static final String DELETE_HAND_MADE_SERIE_ENDPOINT = "api/shooter/serie/delete";
    /**
     * The "WithRepetitions" variants are used by the Rx data methods, while the plain serie paths
     * are used only by the callback-style getTrapSerieData.
     */
    private static final String SERIE_DATA_ENDPOINT_REP = "api/shooter/data/serieWithRepetitions";
    private static final String SERIE_DATA_ENDPOINT = "api/shooter/data/serie";
    /**
     * Trainer paths are chosen whenever a username is given; the username is then sent as user_id
     * so the request targets that user's data.
     */
    private static final String TRAINER_SERIE_DATA_ENDPOINT_REP = "api/trainer/data/serieWithRepetitions";
    private static final String TRAINER_SERIE_DATA_ENDPOINT = "api/trainer/data/serie";
    private static final String  TRAINER_DAILY_DATA_ENDPOINT_REP = "api/trainer/data/dayWithRepetitions";
    private static final String DAILY_DATA_ENDPOINT_REP = "api/shooter/data/dayWithRepetitions";
    /**
     * Both trajectory paths end with a slash because the series id is appended directly after them
     * as the last path segment.
     */
    private static final String TRAJECTORY_TRAINER_SERIE_DATA_ENDPOINT = "api/trainer/trajectories/serie/";
    private static final String TRAJECTORY_SHOOTER_SERIE_DATA_ENDPOINT = "api/shooter/trajectories/serie/";
    /**
     * Used only to build a URL string for a web view; no request is sent for it here.
     */
    private static final String COMPAK_TRAJECTORIES_WEB_VIEW = "user/ajax/serie/compak/machineConfiguration/";
    private static final String SPECIALTY_MODES = "api/specialtyMode";
    private static final String PARAMETER_SPECIALTY_ID = "specialtyId";
    private static final String PARAMETER_SPECIALTY_MODE_CODE = "specialtyModeCode";
    private static final String SHOW_3D_TRAJECTORIES = "trajectories/shots/";
    /**
     * Appended after the shot id as a literal, already-encoded query string beginning with "?", so
     * get3DTrajectoryUrl can add further parameters after it.
     */
    private static final String PARAMETER_3D_TRAJECTORY = "?tLimit=2.7&withYTranslation=true";
    private static final String SERIES_MODE_DESCRIPTION = "api/shooter/modeDescription";
    private static final String PARAMETER_SERIES_ID = "seriesId";

    /**
     * Private so the only way to obtain a repository is getInstance; BaseRepo receives the context
     * passed in.
     */
    private SeriesRepo(Context context) {
        super(context);
    }

    /**
     * The application context is stored rather than the caller's context, so the singleton does
     * not hold on to an Activity. Only the first call's context is used; later calls return the
     * existing instance and ignore their argument.
     */
    public static SeriesRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new SeriesRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }


    /**
     * Nothing happens until the Completable is subscribed; each subscription builds and sends a
     * fresh POST, so subscribing twice creates the series twice. Completion or error is signalled
     * through the callback built by CommonCallbackFactory from the emitter.
     */
    public Completable createHandmadeSeries(HandMadeSeriesRequestModel handMadeSeriesRequestModel) {
        return Completable.create(emitter -> {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Only fields carrying Gson's @Expose annotation are serialized, and Date fields are
            // written with the server's serialize format and read with its complete-date format
            // via GsonDateFormatAdapter.
            Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Date.class, new GsonDateFormatAdapter(BerettaApi.serialize_server_date_format,
                            BerettaApi.deserialize_server_complete_date_format))
                    .create();

            RequestBody body = RequestBody.create(gson.toJson(handMadeSeriesRequestModel, HandMadeSeriesRequestModel.class), BerettaApi.JSON);
            // The request is tagged with its full URL, which is the value any tag-based lookup or
            // cancel on the client would have to use.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + CREATE_HAND_MADE_SERIE_ENDPOINT)
                    .post(body)
                    .tag(berettaApi.getBaseUrl() + CREATE_HAND_MADE_SERIE_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Posts {"serie_id": "<id>"} with the id written as a string, not a number; a null id becomes
     * the string "null". Only a parsed body whose success flag is true yields onResponse(true);
     * every other outcome goes to onError, onAuthError or onNetworkError.
     */
    public void deleteHandmadeSerie(Long id, final BerettaApi.ResponseCallback<Boolean> callback) {

        JSONObject objectRequest = new JSONObject();
        // JSONObject.put can declare JSONException; it is only logged, so the request is still
        // sent with whatever keys were added.
        try {
            objectRequest.put("serie_id", String.valueOf(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + DELETE_HAND_MADE_SERIE_ENDPOINT)
                .post(body)
                .tag(berettaApi.getBaseUrl() + DELETE_HAND_MADE_SERIE_ENDPOINT)
                .build();

        // OkHttp invokes this callback on a background thread, so the ResponseCallback methods
        // also run off the main thread.
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Each branch checks callback for null, so passing null fires the request and
                // discards the result.
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // The body can be read only once; it is consumed here as a string and then
                    // parsed.
                    String result = response.body().string();
                    GenericResponseModel resultResponse = berettaApi.fromJson(result, GenericResponseModel.class);
                    if (callback != null) {
                        // isSuccess() is a boxed Boolean, so it is null-checked before unboxing; a
                        // missing success field therefore counts as an error, not a crash.
                        if (resultResponse != null && resultResponse.isSuccess() != null && resultResponse.isSuccess())
                            callback.onResponse(call, true);
                        else
                            callback.onError(call);
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Posts the new name and the zone id as a string under "zone_id"; the result handling matches
     * deleteHandmadeSerie, with onResponse only ever receiving true.
     */
    public void editUserTav(Long id, String name, final BerettaApi.ResponseCallback<Boolean> callback) {

        JSONObject objectRequest = new JSONObject();
        try {
            objectRequest.put("name", name);
            objectRequest.put("zone_id", String.valueOf(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + EDIT_USER_TAV_ENDPOINT)
                .post(body)
                .tag(berettaApi.getBaseUrl() + EDIT_USER_TAV_ENDPOINT)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    GenericResponseModel resultResponse = berettaApi.fromJson(result, GenericResponseModel.class);
                    if (callback != null) {
                        if (resultResponse != null && resultResponse.isSuccess() != null && resultResponse.isSuccess())
                            callback.onResponse(call, resultResponse.isSuccess());
                        else
                            callback.onError(call);
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Posts only the zone name; the server response carries no id for the new zone that this
     * method passes on, just the success flag.
     */
    public void createUserTav(String name, final BerettaApi.ResponseCallback<Boolean> callback) {

        JSONObject objectRequest = new JSONObject();
        try {
            objectRequest.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + CREATE_USER_TAV_ENDPOINT)
                .post(body)
                .tag(berettaApi.getBaseUrl() + CREATE_USER_TAV_ENDPOINT)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    GenericResponseModel resultResponse = berettaApi.fromJson(result, GenericResponseModel.class);
                    if (callback != null) {
                        if (resultResponse != null && resultResponse.isSuccess() != null && resultResponse.isSuccess())
                            callback.onResponse(call, resultResponse.isSuccess());
                        else
                            callback.onError(call);
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Unlike the other mutations, a ZONE_ASSOCIATED_TO_SERIES error is reported as
     * onResponse(false) instead of onError, so the caller can tell "zone is still used by series"
     * apart from any other failure.
     */
    public void deleteUserTav(Long id, final BerettaApi.ResponseCallback<Boolean> callback) {

        JSONObject objectRequest = new JSONObject();
        try {
            objectRequest.put("zone_id", String.valueOf(id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + DELETE_USER_TAV_ENDPOINT)
                .post(body)
                .tag(berettaApi.getBaseUrl() + DELETE_USER_TAV_ENDPOINT)
                .build();


        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    GenericResponseModel resultResponse = berettaApi.fromJson(result, GenericResponseModel.class);
                    if (callback != null) {
                        if (resultResponse != null && resultResponse.isSuccess() != null && resultResponse.isSuccess())
                            callback.onResponse(call, resultResponse.isSuccess());
                        else if (resultResponse != null && resultResponse.getError() != null &&
                                GenericResponseModel.ResponseError.fromString(resultResponse.getError()) == GenericResponseModel.ResponseError.ZONE_ASSOCIATED_TO_SERIES )
                            callback.onResponse(call, false);
                        else
                            callback.onError(call);
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Fetches one page of the user's zones with a GET whose URL carries the page number, e.g. page
     * 2 gives ".../api/shooter/data/zone/list?page=2". The cache key holds that full URL, so each
     * page is cached and replayed separately.
     */
    public void getUserTavList(int page, final BerettaApi.ResponseCallback<List<SerieConfigurationModel.Zone>> callback) {

        // The cache key object holds only the URL, since a GET carries its parameters in the query
        // string.
        JSONObject jsonObjectPath = new JSONObject();
        Uri uri = Uri.parse(berettaApi.getBaseUrl() + GET_USER_TAV_LIST_ENDPOINT);
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        String url = uriBuilder.build().toString();

        try {
            jsonObjectPath.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No method is set, so OkHttp's builder defaults to GET.
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // When the network call fails, a cached page may be delivered first through
                // onResponse, and onNetworkError is then called in every case; callers can receive
                // both callbacks for one request and should not treat onNetworkError as meaning
                // "no data".
                if (callback != null) {

                    String data = null;
                    // on network failure, deliver the cached response first, if any
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper().getCachedRequest(jsonObjectPath.toString());
                    if (requestsCacheModel != null) {
                        data = requestsCacheModel.getResponse();
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestsCacheModel.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + requestsCacheModel.getResponse());
                        ZoneReponseModel responseModel = berettaApi.fromJson(data, ZoneReponseModel.class);
                        // The cached body is only delivered when it parses and contains a non-null
                        // zone list; otherwise only onNetworkError is reported.
                        if (responseModel != null)
                            if (responseModel.getResponse() != null)
                                if (responseModel.getResponse().getZones() != null)
                                    callback.onResponse(call, responseModel.getResponse().getZones());
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();

                    ZoneReponseModel responseModel = berettaApi.fromJson(result, ZoneReponseModel.class);
                    if (callback != null) {
                        // A page is only cached and delivered when the body parses, has no error
                        // field and carries a zone list; an empty list still counts as a valid
                        // page.
                        if (responseModel != null && responseModel.getError() == null && responseModel.getResponse() != null && responseModel.getResponse().getZones() != null) {
                            // The raw body string, not the parsed model, is cached so the failure
                            // path can parse it again the same way.
                            berettaApi.getRequestsCacheHelper().saveCallToCache(jsonObjectPath.toString(), result);
                            callback.onResponse(call, responseModel.getResponse().getZones());
                        } else
                            callback.onError(call);
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Builds a POST for one day's data, choosing the trainer endpoint and adding user_id when
     * username is non-null. Filter values equal to DEFAULT are left out of the body entirely. For
     * example, a non-default competition with default repetition and specialty gives date,
     * competition, skeetModesAndRepetitionsAllowed and compakAllowed.
     */
    public Single<DailyResponseModel> getDailyDataWithRepetitions(@Nullable String username, @NonNull SeriesFilter filters, @NonNull String startDate) {
        return Single.create(emitter -> {
            String url;
            if (username != null)
                url = TRAINER_DAILY_DATA_ENDPOINT_REP;
            else
                url = DAILY_DATA_ENDPOINT_REP;

            // The competition name is read before the DEFAULT check, so getCompetitionType() must
            // not return null even when the filter is unused.
            String type = filters.getCompetitionType().getName();

            JSONObject objectRequest = new JSONObject();
            // jsonObjectPath mirrors every body field plus the full URL, so two requests for the
            // same day, user and filters produce the same cache key, and any change to one of them
            // produces a different key.
            JSONObject jsonObjectPath = new JSONObject();

            try {
                objectRequest.put("date", startDate);
                jsonObjectPath.put("date", startDate);

                if (username != null) {
                    objectRequest.put("user_id", username);
                    jsonObjectPath.put("user_id", username);
                }
                if (filters.getCompetitionType() != CompetitionType.DEFAULT) {
                    objectRequest.put("competition", type);
                    jsonObjectPath.put("competition", type);
                }
                if (filters.getRepetitionType() != RepetitionType.DEFAULT) {
                    // The repetition filter is sent as a boolean derived from the RepetitionType
                    // rather than as a name.
                    objectRequest.put("repetitions", filters.getRepetitionType().getBoolean());
                    jsonObjectPath.put("repetitions", filters.getRepetitionType().getBoolean());
                }
                if (filters.getSpecialtyType() != SpecialtyType.DEFAULT) {
                    objectRequest.put("discipline", filters.getSpecialtyType().getName());
                    jsonObjectPath.put("discipline", filters.getSpecialtyType().getName());
                }
                // These two flags are sent on every request, whatever the filters.
                objectRequest.put("skeetModesAndRepetitionsAllowed", true);
                jsonObjectPath.put("skeetModesAndRepetitionsAllowed", true);
                objectRequest.put("compakAllowed", true);
                jsonObjectPath.put("compakAllowed", true);

                // The URL is added only to the cache key, never to the body.
                jsonObjectPath.put("url", berettaApi.getBaseUrl() + url);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
            // Here the tag is the relative endpoint path, whereas the zone and handmade series
            // methods tag the full URL; code that looks requests up by tag must use the matching
            // form.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + url)
                    .tag(url)
                    .post(body)
                    .build();

            // The cache key and the target response class are handed to the shared callback
            // factory together with the emitter.
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, jsonObjectPath, emitter, DailyResponseModel.class));
        });
    }

    /**
     * Callback-style request for one series on the plain (non-repetition) endpoints, posting id
     * and, for a trainer, user_id. The cache key holds the same fields plus the full URL.
     */
    public void getTrapSerieData(@Nullable String username, @NonNull Long idSerie, final BerettaApi.ResponseCallback<SerieResponseModel> callback) {
        String url;
        if (username != null)
            url = TRAINER_SERIE_DATA_ENDPOINT;
        else
            url = SERIE_DATA_ENDPOINT;

        JSONObject objectRequest = new JSONObject();
        JSONObject jsonObjectPath = new JSONObject();

        try {
            if (username != null) {
                objectRequest.put("user_id", username);
                jsonObjectPath.put("user_id", username);
            }
            // idSerie is put as a Long, so it is written as a JSON number, unlike the string ids
            // of the zone and delete endpoints.
            objectRequest.put("id", idSerie);
            jsonObjectPath.put("id", idSerie);

            jsonObjectPath.put("url", berettaApi.getBaseUrl() + url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + url)
                .post(body)
                .tag(url)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // As in getUserTavList, a cached response is delivered first when one exists, and
                // onNetworkError follows unconditionally.
                if (callback != null) {
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper().getCachedRequest(jsonObjectPath.toString());
                    if (requestsCacheModel != null) {
                        SerieResponseModel responseModel = berettaApi.fromJson(requestsCacheModel.getResponse(), SerieResponseModel.class);
                        callback.onResponse(call, responseModel);
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();

                    SerieResponseModel responseModel = berettaApi.fromJson(result, SerieResponseModel.class);
                    if (callback != null) {
                        // Only a body with a response part and no error field is cached and
                        // delivered; otherwise onError is called and the cache is left as it was.
                        if (responseModel != null && responseModel.getResponse() != null && responseModel.getError() == null) {
                            berettaApi.getRequestsCacheHelper().saveCallToCache(jsonObjectPath.toString(), result);
                            callback.onResponse(call, responseModel);
                        } else
                            callback.onError(call);
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Rx variant of getTrapSerieData that calls the repetition endpoints and also sends the skeet
     * and compak flags; the body is parsed as TrapSerieResponseModel.
     */
    public Single<TrapSerieResponseModel> getTrapSerieData(@Nullable String username, @NonNull Long idSerie) {
        return Single.create(emitter -> {
            String url;
            if (username != null)
                url = TRAINER_SERIE_DATA_ENDPOINT_REP;
            else
                url = SERIE_DATA_ENDPOINT_REP;

            JSONObject objectRequest = new JSONObject();
            JSONObject jsonObjectPath = new JSONObject();

            try {
                if (username != null) {
                    objectRequest.put("user_id", username);
                    jsonObjectPath.put("user_id", username);
                }
                objectRequest.put("id", idSerie);
                jsonObjectPath.put("id", idSerie);
                // The flags are mirrored into the cache key so it stays aligned with the body.
                objectRequest.put("skeetModesAndRepetitionsAllowed", true);
                jsonObjectPath.put("skeetModesAndRepetitionsAllowed", true);
                objectRequest.put("compakAllowed", true);
                jsonObjectPath.put("compakAllowed", true);

                jsonObjectPath.put("url", berettaApi.getBaseUrl() + url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + url)
                    .post(body)
                    .tag(url)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, jsonObjectPath, emitter, TrapSerieResponseModel.class));
        });
    }

    /**
     * Sends exactly the same request as the Rx getTrapSerieData, so both share the same cache key;
     * only the class the response is parsed into differs.
     */
    public Single<GeneralSeriesResponseModel> getSeriesData(@Nullable String username, @NonNull Long idSerie) {
        return Single.create(emitter -> {
            String url;
            if (username != null)
                url = TRAINER_SERIE_DATA_ENDPOINT_REP;
            else
                url = SERIE_DATA_ENDPOINT_REP;

            JSONObject objectRequest = new JSONObject();
            JSONObject jsonObjectPath = new JSONObject();

            try {
                if (username != null) {
                    objectRequest.put("user_id", username);
                    jsonObjectPath.put("user_id", username);
                }
                objectRequest.put("id", idSerie);
                jsonObjectPath.put("id", idSerie);
                objectRequest.put("skeetModesAndRepetitionsAllowed", true);
                jsonObjectPath.put("skeetModesAndRepetitionsAllowed", true);
                objectRequest.put("compakAllowed", true);
                jsonObjectPath.put("compakAllowed", true);

                jsonObjectPath.put("url", berettaApi.getBaseUrl() + url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(objectRequest.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + url)
                    .post(body)
                    .tag(url)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, jsonObjectPath, emitter, GeneralSeriesResponseModel.class));
        });
    }

    /**
     * Fetches trajectories with a GET whose path ends in the series id, e.g. id 15 on the shooter
     * path gives ".../api/shooter/trajectories/serie/15". For a trainer, user_id is added as a
     * query parameter instead.
     */
    public Single<TrajectoriesSeriesResponseModel> getTrajectorySeriesData(@Nullable String username, @NonNull Long idSerie) {
        return Single.create(emitter -> {

            String url;
            if (username != null)
                url = TRAJECTORY_TRAINER_SERIE_DATA_ENDPOINT;
            else
                url = TRAJECTORY_SHOOTER_SERIE_DATA_ENDPOINT;

            // HttpUrl.Builder percent-encodes the username when it is added as a query parameter.
            HttpUrl.Builder builder = HttpUrl.parse(berettaApi.getBaseUrl() + url + idSerie).newBuilder();

            if (username != null)
                builder.addQueryParameter("user_id", username);

            String fullUrl = builder.build().toString();

            JSONObject objectRequest = new JSONObject();
            JSONObject jsonObjectPath = new JSONObject();
            try {
                // The cache key holds only the complete URL, which already includes the id and any
                // user_id.
                jsonObjectPath.put("url", fullUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(fullUrl)
                    .get()
                    .tag(url)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, jsonObjectPath, emitter, TrajectoriesSeriesResponseModel.class));
        });
    }

    /**
     * Builds the web view address by plain concatenation of base URL, path and id; no request is
     * made here.
     */
    public String getCompakTrajectoriesWebView(Long seriesId) {
        String url = berettaApi.getBaseUrl() + COMPAK_TRAJECTORIES_WEB_VIEW + seriesId;
        return url;
    }

    /**
     * Optional filters become query parameters only when non-null; with specialtyId 3 and a null
     * code the URL is ".../api/specialtyMode?specialtyId=3", and with both null no parameters are
     * sent.
     */
    public Single<GetSpecialtyModesResponseModel> getSpecialtyModes(Long specialtyId, String code) {
        return Single.create(emitter -> {
            Uri baseUri = Uri.parse(berettaApi.getBaseUrl() + SPECIALTY_MODES);
            Uri.Builder uriBuilder = baseUri.buildUpon();
            if (specialtyId != null)
                uriBuilder.appendQueryParameter(PARAMETER_SPECIALTY_ID, String.valueOf(specialtyId));
            if (code != null)
                uriBuilder.appendQueryParameter(PARAMETER_SPECIALTY_MODE_CODE, code);

            String url = uriBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            // The cache key is built from the final URL, so each combination of parameters has its
            // own entry.
            JSONObject objectPath = new JSONObject();
            try {
                objectPath.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, objectPath, emitter, GetSpecialtyModesResponseModel.class));
        });
    }

    /**
     * A null seriesId is rejected before any request is built: the Single fails with
     * GeneralException and nothing is enqueued.
     */
    public Single<GetModeDescriptionResponseModel> getModeDescriptionForSeries(Long seriesId) {
        return Single.create(emitter -> {
            Uri baseUri = Uri.parse(berettaApi.getBaseUrl() + SERIES_MODE_DESCRIPTION);
            Uri.Builder uriBuilder = baseUri.buildUpon();
            if (seriesId != null)
                uriBuilder.appendQueryParameter(PARAMETER_SERIES_ID, String.valueOf(seriesId));
            else {
                emitter.onError(new GeneralException());
                // The return stops the lambda so no request is sent after the error has been
                // emitted.
                return;
            }

            String url = uriBuilder.build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            JSONObject objectPath = new JSONObject();
            try {
                objectPath.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, objectPath, emitter, GetModeDescriptionResponseModel.class));
        });
    }


    /**
     * Blocks the calling thread on execute(), so it must run off Android's main thread. A
     * successful body with success true and a non-null configuration is cached and returned. An
     * IOException falls back to the cached body, which may yield null. A non-2xx status or an
     * unsuccessful body ends in ConfigurationDownloadException without consulting the cache.
     */
    public SerieConfigurationModel.Configuration getSerieConfigurationSync() throws ConfigurationDownloadException {
        JSONObject objectPath = new JSONObject();
        // All three configuration methods build the URL this same way, so they produce the same
        // cache key and share one cached entry.
        String url = Uri.parse(berettaApi.getBaseUrl() + GET_SERIE_CONFIG_ENDPOINT).buildUpon().build().toString();
        try {
            objectPath.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        Response response;

        try {
            response = berettaApi.getHttpClient().newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                String result = response.body().string();
                SerieConfigurationModel getSerieConfiguration = berettaApi.fromJson(result, SerieConfigurationModel.class);
                // A successful body without a configuration is not cached and ends up at the
                // exception below.
                if (getSerieConfiguration != null && getSerieConfiguration.isSuccess() != null && getSerieConfiguration.isSuccess()) {
                    if (getSerieConfiguration.getConfigurations() != null) {
                        berettaApi.getRequestsCacheHelper().saveCallToCache(objectPath.toString(), result);
                        return getSerieConfiguration.getConfigurations();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The cache is only consulted when the request itself failed with an IOException, not
            // when the server answered with an error.
            RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper().getCachedRequest(objectPath.toString());
            if (requestsCacheModel != null) {
                LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestsCacheModel.getRequest());
                LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + requestsCacheModel.getResponse());
                SerieConfigurationModel getSerieConfiguration = berettaApi.fromJson(requestsCacheModel.getResponse(), SerieConfigurationModel.class);
                // Here the result can be null when the cached body does not parse, so callers must
                // handle a null configuration as well as the exception.
                return getSerieConfiguration != null ? getSerieConfiguration.getConfigurations() : null;
            }
        }

        // Reached when the server answered but the body was not usable, or when the network failed
        // and nothing was cached.
        throw new ConfigurationDownloadException();
    }

    /**
     * Callback-style version of the configuration download with the same caching rules; a missing
     * configuration in a successful body is reported as onError.
     */
    public void getSerieConfiguration(final BerettaApi.ResponseCallback<SerieConfigurationModel.Configuration> callback) {
        JSONObject objectPath = new JSONObject();
        String url = Uri.parse(berettaApi.getBaseUrl() + GET_SERIE_CONFIG_ENDPOINT).buildUpon().build().toString();
        try {
            objectPath.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cached configuration is delivered first when one exists, and onNetworkError is
                // called after it in every case.
                if (callback != null) {
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper().getCachedRequest(objectPath.toString());
                    if (requestsCacheModel != null) {
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + requestsCacheModel.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + requestsCacheModel.getResponse());
                        SerieConfigurationModel getSerieConfiguration = berettaApi.fromJson(requestsCacheModel.getResponse(), SerieConfigurationModel.class);
                        // Only the parse result is null-checked, so onResponse may receive a null
                        // configuration when the cached model has none.
                        if (getSerieConfiguration != null)
                            callback.onResponse(call, getSerieConfiguration.getConfigurations());
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    SerieConfigurationModel getSerieConfiguration = berettaApi.fromJson(result, SerieConfigurationModel.class);
                    if (callback != null) {
                        if (getSerieConfiguration != null && getSerieConfiguration.isSuccess() != null && getSerieConfiguration.isSuccess()) {
                            if (getSerieConfiguration.getConfigurations() != null) {
                                berettaApi.getRequestsCacheHelper().saveCallToCache(objectPath.toString(), result);
                                callback.onResponse(call, getSerieConfiguration.getConfigurations());
                            } else
                                callback.onError(call);
                        } else
                            callback.onError(call);
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });
    }

    /**
     * Rx version that emits the whole SerieConfigurationModel rather than just its Configuration,
     * leaving the success check to the caller or the shared callback.
     */
    public Single<SerieConfigurationModel> getSerieConfigurationAsync() {
        return Single.create(emitter -> {
            JSONObject objectPath = new JSONObject();
            String url = Uri.parse(berettaApi.getBaseUrl() + GET_SERIE_CONFIG_ENDPOINT).buildUpon().build().toString();
            try {
                objectPath.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory.create(berettaApi, objectPath, emitter, SerieConfigurationModel.class));
        });
    }

    /**
     * Builds a URL for a 3D view of one shot; no request is made. Because the fixed query string
     * is already part of the parsed URI, appendQueryParameter adds lang_code after it, e.g. shot
     * 42 gives ".../trajectories/shots/42?tLimit=2.7&withYTranslation=true&lang_code=" followed by
     * the language code from LanguageUtils.
     */
    public Uri get3DTrajectoryUrl(Integer shotId) {
        String languageCode = LanguageUtils.getLanguageString();
        Uri baseUri = Uri.parse(berettaApi.getBaseUrl() + SHOW_3D_TRAJECTORIES + shotId + PARAMETER_3D_TRAJECTORY);
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendQueryParameter("lang_code", languageCode);
        return uriBuilder.build();
    }
}
