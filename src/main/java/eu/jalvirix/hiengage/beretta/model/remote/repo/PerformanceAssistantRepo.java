/*
 * Fetches Performance Assistant, shot-analysis, shooting-configuration, schema and trajectory data
 * from the backend behind berettaApi. Each public method returns a lazy RxJava Single whose
 * subscribe step builds an OkHttp request from the base URL plus a path constant. The POST methods
 * send the filters as a JSON body, and the GET methods send them as path segments or query
 * parameters. The request is enqueued asynchronously, and a callback from CommonCallbackFactory,
 * given the emitter and a response class, settles the Single. A non-null trainerId switches most
 * calls to the trainer variant of the path, and a SeriesFilter becomes the same competition,
 * repetitions and limit or from/to keys in every filtered call.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.CompetitionType;
import eu.jalvirix.hiengage.beretta.model.data.RepetitionType;
import eu.jalvirix.hiengage.beretta.model.data.ShotInfo;
import eu.jalvirix.hiengage.beretta.model.data.TimeType;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.ActivityResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.PASpecialtyConfigResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SchemaLocationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShootingConfigurationsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.ShotAnalysisResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.SpecialtyPAResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryConfigurationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectoryPerformanceResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.trajectories.TrajectorySchemeBriefingResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;

import io.reactivex.Single;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repository reached through getInstance; it uses berettaApi inherited from BaseRepo for the base
 * URL and the shared HTTP client.
 */
public class PerformanceAssistantRepo extends BaseRepo {

    /**
     * Paths are relative and are appended directly to berettaApi.getBaseUrl(), so the base URL
     * must end with a slash. Most of these come in pairs, a shooter path and a trainer path, and
     * the method picks one from whether trainerId is null.
     */
    private static final String ACTIVITY_PA_DATA_ENDPOINT = "api/shooter/performanceAssistant";
    private static final String TRAINER_ACTIVITY_PA_DATA_ENDPOINT = "api/trainer/performanceAssistant";

    private static final String SPECIALTY_PA_DATA_ENDPOINT = "api/shooter/performanceAssistant/specialty";
    private static final String TRAINER_SPECIALTY_PA_DATA_ENDPOINT = "api/trainer/performanceAssistant/specialty";

    private static final String SHOT_ANALYSIS_DATA_ENDPOINT = "api/shooter/performanceAssistant/plate";
    private static final String TRAINER_SHOT_ANALYSIS_DATA_ENDPOINT = "api/trainer/performanceAssistant/plate";

    private static final String SHOOTING_CONFIGURATIONS_DATA_ENDPOINT = "api/shooter/shootingConfigurations";

    /**
     * The trailing slash here is followed straight by the query string, because
     * getTrajectoryPerformance adds no path segment.
     */
    private static final String TRAJECTORY_SHOOTER_PERFORMANCE_ENDPOINT = "api/shooter/trajectories/performance/statistics/";
    private static final String TRAJECTORY_TRAINER_PERFORMANCE_ENDPOINT = "api/trainer/trajectories/performance/statistics/";

    private static final String SCHEMA_LOCATIONS_DATA_ENDPOINT = "api/shooter/schemaLocations";

    private static final String SPECIALTY_CONFIGS_PA_DATA_ENDPOINT = "api/shooter/performanceAssistant/specialty/configurations";
    private static final String TRAINER_SPECIALTY_CONFIGS_PA_DATA_ENDPOINT = "api/trainer/performanceAssistant/specialty/configurations";

    /**
     * The trailing slash is needed because getTrajectoryForConfiguration appends the configuration
     * id directly, for example ".../trajectories/configuration/" + 42.
     */
    private static final String TRAJECTORY_CONFIGURATIONS_DATA_ENDPOINT = "api/shooter/trajectories/configuration/";

    /**
     * getTrajectoryForSchemesBriefing appends three ids separated by slashes after this path.
     */
    private static final String TRAJECTORY_SCHEMA_ENDPOINT = "api/shooter/trajectories/schema/";

    /**
     * Created on the first getInstance call and then reused; the Context passed to later calls is
     * ignored.
     */
    private static PerformanceAssistantRepo _INSTANCE;

    private PerformanceAssistantRepo(Context ctx) {
        super(ctx);
    }

    /**
     * The application context is passed to BaseRepo, not the caller's context, so the long-lived
     * instance holds no reference to a short-lived component such as an Activity.
     */
    public static PerformanceAssistantRepo getInstance(Context ctx) {
        if (_INSTANCE == null)
            _INSTANCE = new PerformanceAssistantRepo(ctx.getApplicationContext());

        return _INSTANCE;
    }

    /**
     * Performance Assistant retrieve Activity data
     *
     * @return Single Activity API response
     */
    public Single<ActivityResponseModel> getActivityData(String trainerId, SeriesFilter seriesFilter) {
        // Nothing is built or sent until subscription, and each new subscriber triggers a fresh
        // request. An exception thrown inside this lambda, such as one from a null seriesFilter,
        // reaches the subscriber as an error.
        return Single.create(emitter -> {

            // The competition name is read before any check, so getCompetitionType() must not
            // return null even when the type is DEFAULT and the name goes unused.
            String filter = seriesFilter.getCompetitionType().getName();

            String endpoint;
            JSONObject logParams = new JSONObject();
            JSONObject params = new JSONObject();

            // The trainer path is chosen for any non-null trainerId, including "". In that case
            // the request goes to the trainer endpoint but carries no user_id, because the check
            // below also excludes the empty string.
            if (trainerId != null) {
                endpoint = TRAINER_ACTIVITY_PA_DATA_ENDPOINT;
            } else {
                endpoint = ACTIVITY_PA_DATA_ENDPOINT;
            }

            // A JSONException from any put is only printed; the request is still sent with
            // whatever keys were added before the failure.
            try {
                //Add user_id only if trainerId != null and != ""
                if (trainerId != null && !trainerId.equals("")) {
                    // params becomes the request body, while logParams mirrors it and is passed to
                    // the callback factory alongside the emitter.
                    params.put("user_id", trainerId);
                    logParams.put("user_id", trainerId);
                }

                // Add competition only if != DEFAULT
                if (seriesFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                    params.put("competition", filter);
                    logParams.put("competition", filter);
                }

                // The repetition filter is sent as a JSON boolean taken from getBoolean(); DEFAULT
                // leaves the key out entirely.
                if (seriesFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                    params.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                    logParams.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                }

                // The time filter is either a count of the most recent plates, sent as "limit", or
                // a date range sent as "from" and "to". Any other TimeType adds neither key, so
                // the server receives no time restriction.
                if (seriesFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                    params.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                    logParams.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                } else if (seriesFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                    params.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    params.put("to", seriesFilter.getTimeType().getFormattedEndDate());

                    logParams.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    logParams.put("to", seriesFilter.getTimeType().getFormattedEndDate());
                }

                // add skeetModeAndRepetitionAllowed and compakAllowed
                params.put("skeetModesAndRepetitionsAllowed", true);
                logParams.put("skeetModesAndRepetitionsAllowed", true);

                // Both capability flags are sent as true on every call, whatever the filter holds.
                params.put("compakAllowed", true);
                logParams.put("compakAllowed", true);

                // The full URL goes only into logParams and never into the body.
                logParams.put("url", berettaApi.getBaseUrl() + endpoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is the serialized params object, sent with the JSON media type defined by
            // BerettaApi.
            RequestBody body = RequestBody.create(params.toString(), BerettaApi.JSON);
            // The tag is the bare endpoint path, so every request of the same kind carries the
            // same tag whatever its filters.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + endpoint)
                    .post(body)
                    .tag(endpoint)
                    .build();

            // enqueue returns immediately and the call runs on OkHttp's dispatcher threads. The
            // callback from CommonCallbackFactory receives the emitter and
            // ActivityResponseModel.class, and it is what settles the Single.
            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, ActivityResponseModel.class));
        });
    }

    /**
     * Performance Assistant retrieve Specialty data
     *
     * @param seriesFilter Series filter
     * @return Single Specialty API response
     */
    public Single<SpecialtyPAResponseModel> getSpecialtyPADataRxJava(String trainerId, SeriesFilter seriesFilter, Integer specialtyId) {
        return Single.create(emitter -> {

            String endpoint;
            // Unlike getActivityData, any non-null trainerId is sent as user_id here, including
            // the empty string.
            if (trainerId != null) {
                endpoint = TRAINER_SPECIALTY_PA_DATA_ENDPOINT;
            } else {
                endpoint = SPECIALTY_PA_DATA_ENDPOINT;
            }

            // The name is read up front but only sent when the competition type is not DEFAULT
            // below.
            String filter = seriesFilter.getCompetitionType().getName();

            JSONObject params = new JSONObject();
            JSONObject logParams = new JSONObject();
            try {
                // Add user_id only if != null
                if (trainerId != null) {
                    params.put("user_id", trainerId);
                    logParams.put("user_id", trainerId);
                }

                // Add specialty ID
                params.put("id", specialtyId);
                // The body key is "id" but the log key is "specialtyId". With org.json, putting a
                // null specialtyId removes the key, so a null id sends no "id" at all.
                logParams.put("specialtyId", specialtyId);

                // Add competition only if != DEFAULT
                if (seriesFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                    params.put("competition", filter);
                    logParams.put("competition", filter);
                }

                if (seriesFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                    params.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                    logParams.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                }

                // This uses the same time-filter rule as getActivityData: "limit" for a plate
                // count, "from"/"to" for a date range, and nothing for any other type.
                if (seriesFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                    params.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                    logParams.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                } else if (seriesFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                    params.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    params.put("to", seriesFilter.getTimeType().getFormattedEndDate());

                    logParams.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    logParams.put("to", seriesFilter.getTimeType().getFormattedEndDate());
                }

                // This call sends no capability flags; the body holds only user_id, id and the
                // series filters.
                logParams.put("url", berettaApi.getBaseUrl() + endpoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body, tag and asynchronous dispatch follow the same pattern as getActivityData,
            // with SpecialtyPAResponseModel as the target class.
            RequestBody body = RequestBody.create(params.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + endpoint)
                    .post(body)
                    .tag(endpoint)
                    .build();

            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, SpecialtyPAResponseModel.class));
        });
    }


    /**
     * Performance Assistant retrieve Specialty Configs data
     *
     * @param seriesFilter Series filter
     * @return Single Specialty Configs API response
     */
    public Single<PASpecialtyConfigResponseModel> getSpecialtyConfigsPADataRxJava(String trainerId, SeriesFilter seriesFilter, Integer specialtyId) {
        return Single.create(emitter -> {

            String endpoint;
            // The path choice and user_id rule match getSpecialtyPADataRxJava: any non-null
            // trainerId selects the trainer path and is sent as user_id.
            if (trainerId != null) {
                endpoint = TRAINER_SPECIALTY_CONFIGS_PA_DATA_ENDPOINT;
            } else {
                endpoint = SPECIALTY_CONFIGS_PA_DATA_ENDPOINT;
            }

            String filter = seriesFilter.getCompetitionType().getName();

            JSONObject params = new JSONObject();
            JSONObject logParams = new JSONObject();
            try {
                // Add user_id only if != null
                if (trainerId != null) {
                    params.put("user_id", trainerId);
                    logParams.put("user_id", trainerId);
                }

                // Add specialty ID
                params.put("id", specialtyId);
                // The body key is "id" while the log uses "specialtyId". A null specialtyId drops
                // the key from both objects.
                logParams.put("specialtyId", specialtyId);

                // Add competition only if != DEFAULT
                if (seriesFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                    params.put("competition", filter);
                    logParams.put("competition", filter);
                }

                if (seriesFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                    params.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                    logParams.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                }

                if (seriesFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                    params.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                    logParams.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                } else if (seriesFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                    params.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    params.put("to", seriesFilter.getTimeType().getFormattedEndDate());

                    logParams.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    logParams.put("to", seriesFilter.getTimeType().getFormattedEndDate());
                }

                // This flag is always true and is the only body key this method sends beyond the
                // fields shared with getSpecialtyPADataRxJava.
                params.put("retrieveEmptyConfiguration", true);
                logParams.put("retrieveEmptyConfiguration", true);

                logParams.put("url", berettaApi.getBaseUrl() + endpoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(params.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + endpoint)
                    .post(body)
                    .tag(endpoint)
                    .build();

            // The response is parsed into PASpecialtyConfigResponseModel by the callback from
            // CommonCallbackFactory.
            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, PASpecialtyConfigResponseModel.class));
        });
    }


    /**
     * Retrieve Shot Analysis data
     *
     * @return Single ShotAnalysis API response
     */
    public Single<ShotAnalysisResponseModel> getShotAnalysisData(String trainerId, SeriesFilter seriesFilter, Integer specialtyId, ShotInfo shotInfo) {
        return Single.create(emitter -> {

            String endpoint;
            // A non-null trainerId selects the trainer plate path and is also sent as user_id.
            if (trainerId != null) {
                endpoint = TRAINER_SHOT_ANALYSIS_DATA_ENDPOINT;
            } else {
                endpoint = SHOT_ANALYSIS_DATA_ENDPOINT;
            }

            String filter = seriesFilter.getCompetitionType().getName();

            JSONObject params = new JSONObject();
            JSONObject logParams = new JSONObject();
            try {
                /*
                 * Add user_id only if != null
                 */
                if (trainerId != null) {
                    params.put("user_id", trainerId);
                    logParams.put("user_id", trainerId);
                }

                /*
                 * Add shot filters
                 */

                // Add specialty ID
                params.put("id", specialtyId);
                logParams.put("specialtyId", specialtyId);

                // shotInfo must be non-null; a NullPointerException here surfaces as an error on
                // the Single. Each shot field that is null is dropped from the JSON, because
                // org.json removes a key when its value is null.
                String type = shotInfo.getType();
                Float degree = shotInfo.getDegree();
                Float height = shotInfo.getHeight();
                Float length = shotInfo.getLength();

                // The shot's type, degree, height and length identify the plate being analysed and
                // are sent alongside the specialty id.
                params.put("type", type);
                logParams.put("type", type);

                params.put("degree", degree);
                logParams.put("degree", degree);

                params.put("height", height);
                logParams.put("height", height);

                params.put("length", length);
                logParams.put("length", length);

                /*
                 * Add series filters
                 */

                // Add competition only if != DEFAULT
                if (seriesFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                    // The series filters below follow the same rules as the other POST calls, so
                    // the shot is analysed within the same filtered set of series.
                    params.put("competition", filter);
                    logParams.put("competition", filter);
                }

                if (seriesFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                    params.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                    logParams.put("repetitions", seriesFilter.getRepetitionType().getBoolean());
                }

                if (seriesFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                    params.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                    logParams.put("limit", seriesFilter.getTimeType().getNumPiattelli());
                } else if (seriesFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                    params.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    params.put("to", seriesFilter.getTimeType().getFormattedEndDate());

                    logParams.put("from", seriesFilter.getTimeType().getFormattedStartDate());
                    logParams.put("to", seriesFilter.getTimeType().getFormattedEndDate());
                }

                // The URL is logged last, after all filters, so the log entry shows the complete
                // request even though the URL is not part of the body.
                logParams.put("url", berettaApi.getBaseUrl() + endpoint);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(params.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + endpoint)
                    .post(body)
                    .tag(endpoint)
                    .build();

            // The callback from CommonCallbackFactory parses the response into
            // ShotAnalysisResponseModel and passes it to the emitter.
            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, ShotAnalysisResponseModel.class));
        });
    }

    /**
     * Retrieve schema locations
     *
     * @return Single SchemaLocationsResponseModel
     */
    public Single<SchemaLocationsResponseModel> getSchemaLocationsData(Integer specialtyId) {
        // This GET request carries its only parameter in the query string and sends no body. There
        // is no trainer variant, so it always hits the shooter path.
        return Single.create(emitter -> {

            /*
             * Take the URL string
             */
            String url_string = berettaApi.getBaseUrl() + SCHEMA_LOCATIONS_DATA_ENDPOINT;

            /*
             * Parse it
             */
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url_string).newBuilder();

            /*
             * Add query parameter
             */
            httpBuilder.addQueryParameter("specialty_id", specialtyId.toString());

            // For specialtyId 7 the result is base + "api/shooter/schemaLocations?specialty_id=7".
            // A null specialtyId throws at toString() and fails the Single. A base URL that
            // HttpUrl.parse rejects gives null and likewise fails it.
            String final_url_string = httpBuilder.build().toString();

            JSONObject logParams = new JSONObject();
            try {
                // For GET calls the log holds only the final URL, because every parameter is
                // already encoded in it.
                logParams.put("url", final_url_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /*
             * Build the request
             */
            Request request = new Request.Builder()
                    .url(final_url_string)
                    .get()
                    .tag(SCHEMA_LOCATIONS_DATA_ENDPOINT)
                    .build();

            // The tag is the bare path without the query, so all schema-location requests share it
            // whatever the specialty.
            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, SchemaLocationsResponseModel.class));
        });
    }

    /**
     * Retrieve shooting configurations
     *
     * @return Single ShootingConfigurationsResponseModel
     */
    public Single<ShootingConfigurationsResponseModel> getShootingConfigurationsData(Integer specialtyId) {
        // This is built the same way as getSchemaLocationsData: a GET to the shooter path with
        // specialty_id as the only query parameter.
        return Single.create(emitter -> {

            /*
             * Take the URL string
             */
            String url_string = berettaApi.getBaseUrl() + SHOOTING_CONFIGURATIONS_DATA_ENDPOINT;

            /*
             * Parse it
             */
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url_string).newBuilder();

            /*
             * Add query parameter
             */
            httpBuilder.addQueryParameter("specialty_id", specialtyId.toString());

            // For specialtyId 3 the URL ends with "shootingConfigurations?specialty_id=3". A null
            // id fails the Single at toString().
            String final_url_string = httpBuilder.build().toString();

            JSONObject logParams = new JSONObject();
            try {
                logParams.put("url", final_url_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /*
             * Build the request
             */
            Request request = new Request.Builder()
                    .url(final_url_string)
                    .get()
                    .tag(SHOOTING_CONFIGURATIONS_DATA_ENDPOINT)
                    .build();

            // The callback parses the response into ShootingConfigurationsResponseModel.
            berettaApi.getHttpClient().newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, ShootingConfigurationsResponseModel.class));
        });
    }

    /**
     * Retrieve Trajectories data for a single configuration
     *
     * @return Single TrajectoryConfigurationResponseModel API response
     */
    public Single<TrajectoryConfigurationResponseModel> getTrajectoryForConfiguration(Integer configurationId, Float timeLimit) {
        // The configuration id is a path segment rather than a query parameter, and the time limit
        // is always present in the query.
        return Single.create(emitter -> {

            /*
             * Take the URL string
             */
            String url_string = berettaApi.getBaseUrl() + TRAJECTORY_CONFIGURATIONS_DATA_ENDPOINT + configurationId;

            /*
             * Parse it
             */
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url_string).newBuilder();

            /*
             * Add query parameter
             */
            if (timeLimit != null) {
                // Float.toString renders 2.5f as "2.5" and 3f as "3.0", so a caller-supplied limit
                // always carries a decimal point.
                httpBuilder.addQueryParameter("timeLimit", timeLimit.toString());
            } else {
                // When no limit is given, "3" is sent, so the server never receives a request
                // without timeLimit from this method.
                httpBuilder.addQueryParameter("timeLimit", "3");
            }

            // For configurationId 42 and no limit this gives base +
            // "api/shooter/trajectories/configuration/42?timeLimit=3". A null id is concatenated
            // as the text "null".
            String final_url_string = httpBuilder.build().toString();

            JSONObject logParams = new JSONObject();
            try {
                logParams.put("url", final_url_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /*
             * Build the request
             */
            Request request = new Request.Builder()
                    .url(final_url_string)
                    .get()
                    .tag(TRAJECTORY_CONFIGURATIONS_DATA_ENDPOINT)
                    .build();

            // The tag is the path prefix without the id, so requests for different configurations
            // share one tag.
            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, TrajectoryConfigurationResponseModel.class));
        });
    }

    /**
     * Retrieve Trajectories data for a scheme briefing
     *
     * @return Single TrajectorySchemeBriefingResponseModel API response
     */
    public Single<TrajectorySchemeBriefingResponseModel> getTrajectoryForSchemesBriefing(Integer schemeId, Integer itemLocationId, Integer scoreboardSpaceId, Float timeLimit) {
        // Three ids form the path; for ids 12, 4 and 7 the URL is base +
        // "api/shooter/trajectories/schema/12/4/7". Any null id is concatenated as "null".
        return Single.create(emitter -> {

            /*
             * Take the URL string
             */
            String url_string = berettaApi.getBaseUrl() + TRAJECTORY_SCHEMA_ENDPOINT + schemeId
                    + "/" + itemLocationId + "/" + scoreboardSpaceId;

            /*
             * Parse it
             */
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url_string).newBuilder();

            // Unlike getTrajectoryForConfiguration, no default applies here: a null timeLimit
            // leaves the query parameter out and the server decides.
            if (timeLimit != null) {
                httpBuilder.addQueryParameter("timeLimit", timeLimit.toString());
            }

            String final_url_string = httpBuilder.build().toString();

            JSONObject logParams = new JSONObject();
            try {
                logParams.put("url", final_url_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /*
             * Build the request
             */
            Request request = new Request.Builder()
                    .url(final_url_string)
                    .get()
                    .tag(TRAJECTORY_SCHEMA_ENDPOINT)
                    .build();

            // The callback parses the response into TrajectorySchemeBriefingResponseModel.
            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, TrajectorySchemeBriefingResponseModel.class));
        });
    }

    /**
     * Retrieve Trajectory Performance data with filters
     *
     * @return Single Trajectory Performance API response
     */
    public Single<TrajectoryPerformanceResponseModel> getTrajectoryPerformance(String trainerId, SeriesFilter seriesFilter, Integer specialtyId, ShotInfo shotInfo) {
        // This call sends the same filters as getShotAnalysisData, but as GET query parameters
        // instead of a JSON body.
        return Single.create(emitter -> {

            String endpoint;
            // The trainer statistics path is chosen for any non-null trainerId; the id itself is
            // appended as user_id at the end of the query.
            if (trainerId != null) {
                endpoint = TRAJECTORY_TRAINER_PERFORMANCE_ENDPOINT;
            } else {
                endpoint = TRAJECTORY_SHOOTER_PERFORMANCE_ENDPOINT;
            }

            /*
             * Take the URL string
             */
            String url_string = berettaApi.getBaseUrl() + endpoint;

            /*
             * Parse it
             */
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url_string).newBuilder();

            /*
             * Add query parameter
             */
            httpBuilder.addQueryParameter("id", String.valueOf(specialtyId));

            if (seriesFilter.getCompetitionType() != CompetitionType.DEFAULT) {
                httpBuilder.addQueryParameter("competition", seriesFilter.getCompetitionType().getName());
            }

            if (seriesFilter.getRepetitionType() != RepetitionType.DEFAULT) {
                httpBuilder.addQueryParameter("repetitions", String.valueOf(seriesFilter.getRepetitionType().getBoolean()));
            }

            // The time-filter rule is the same as in the POST calls: "limit" for a plate count,
            // "from"/"to" for a date range, and nothing for any other type.
            if (seriesFilter.getTimeType().getType() == TimeType.Type.NUM_PIATTELLI) {
                httpBuilder.addQueryParameter("limit", String.valueOf(seriesFilter.getTimeType().getNumPiattelli()));
            } else if (seriesFilter.getTimeType().getType() == TimeType.Type.TEMPORAL) {
                httpBuilder.addQueryParameter("from", seriesFilter.getTimeType().getFormattedStartDate());
                httpBuilder.addQueryParameter("to", seriesFilter.getTimeType().getFormattedEndDate());
            }

            httpBuilder.addQueryParameter("type", shotInfo.getType());

            // The Float values are converted with String.valueOf, so 30f is sent as "30.0" and a
            // null value as "null".
            httpBuilder.addQueryParameter("degree", String.valueOf(shotInfo.getDegree()));

            httpBuilder.addQueryParameter("height", String.valueOf(shotInfo.getHeight()));

            httpBuilder.addQueryParameter("length", String.valueOf(shotInfo.getLength()));

            // Any non-null trainerId, including "", is added as user_id.
            if (trainerId != null) {
                httpBuilder.addQueryParameter("user_id", trainerId);
            }

            // HttpUrl encodes each query value when the URL is built, so dates or types with
            // spaces or reserved characters are escaped.
            String final_url_string = httpBuilder.build().toString();

            JSONObject logParams = new JSONObject();
            try {
                logParams.put("url", final_url_string);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /*
             * Build the request
             */
            Request request = new Request.Builder()
                    .url(final_url_string)
                    .get()
                    .tag(endpoint)
                    .build();

            // The tag is the endpoint path, so shooter and trainer statistics requests carry
            // different tags.
            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, logParams, emitter, TrajectoryPerformanceResponseModel.class));
        });
    }
}
