/*
 * Builds and sends GET requests for a user's KPI data for one specialty, each exposed as an RxJava
 * Single, plus one request for an Excel export. The four KPI methods follow one path: pick the
 * shooter or trainer endpoint by whether userId is null, append the specialty id and a fixed KPI
 * type suffix, add a user_id query parameter when there is a user, then enqueue the call. The
 * callback comes from CommonCallbackFactory and carries the response class and an error body
 * holding the final URL. The HTTP client and base URL come from the berettaApi inherited from
 * BaseRepo, and getInstance shares a single instance.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.SpecialtyType;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.DownloadFileResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiOverallPerformanceResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiZeroDistributionOnMovementsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiZeroDistributionOnPlatformResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.kpi.KpiZeroDistributionOnShotResponseModel;

import io.reactivex.Single;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserKpiRepo extends BaseRepo {

    /**
     * The two KPI paths differ only in the role segment: a null userId selects the shooter path,
     * and a non-null one selects the trainer path together with a user_id query parameter.
     */
    private static final String KPI_SHOOTER_ENDPOINT = "api/shooter/kpi";
    private static final String KPI_TRAINER_ENDPOINT = "api/trainer/kpi";
    /**
     * This path ends with a slash, so getExcel appends the specialty id directly and adds no type
     * suffix.
     */
    private static final String KPI_EXPORT_EXCEL = "api/shooter/kpi/specialty/";

    /**
     * Each suffix is appended after "/specialty/<id>" and selects one KPI type, paired with one
     * response model class in the getter that uses it.
     */
    private static final String KPI_TYPE_OVERALL_PERFORMANCE = "/type/performance_overall_performance";
    private static final String KPI_TYPE_ZERO_DISTRIBUTION_ON_PLATFORM = "/type/performance_zero_distribution_on_platforms";
    private static final String KPI_TYPE_ZERO_DISTRIBUTION_ON_SHOT = "/type/performance_zero_distribution_on_shots";
    private static final String KPI_TYPE_ZERO_DISTRIBUTION_ON_MOVES = "/type/performance_zero_distribution_on_fundamental";

    private static UserKpiRepo _INSTANCE = null;

    private UserKpiRepo(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * The first call fixes the instance and stores the application context rather than the one
     * passed in, so passing an Activity does not keep that Activity referenced; later calls ignore
     * their argument.
     */
    public static UserKpiRepo getInstance(Context applicationContext) {
        if (_INSTANCE == null) {
            _INSTANCE = new UserKpiRepo(applicationContext.getApplicationContext());
        }
        return _INSTANCE;
    }


    /**
     * With userId "u7" and specialty id 3 the URL is base +
     * "api/trainer/kpi/specialty/3/type/performance_overall_performance?user_id=u7"; with a null
     * userId it is base + "api/shooter/kpi/specialty/3/type/performance_overall_performance" with
     * no query. Nothing is sent until the Single is subscribed, and each new subscription sends a
     * new request.
     */
    public Single<KpiOverallPerformanceResponseModel> getKpiOverallPerformance(String userId, SpecialtyType specialtyType) {
        return Single.create(emitter -> {

            String baseUrl = berettaApi.getBaseUrl();
            String getKpiEndpoint = KPI_SHOOTER_ENDPOINT;
            if (userId != null) {
                getKpiEndpoint = KPI_TRAINER_ENDPOINT;
            }

            String url = baseUrl + getKpiEndpoint
                    + "/specialty/" + specialtyType.getId()
                    + KPI_TYPE_OVERALL_PERFORMANCE;

            // HttpUrl.parse returns null when the joined string is not a valid http or https URL,
            // for example when the base URL has no scheme; the Single then fails with
            // IllegalArgumentException and no request is made.
            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                emitter.onError(new IllegalArgumentException());
                return;
            }
            HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

            // addQueryParameter percent-encodes the id, so spaces or ampersands in it cannot break
            // the query string.
            if (userId != null) {
                urlBuilder.addQueryParameter("user_id", userId);
            }

            String newUrl = urlBuilder.build().toString();

            // The error body records the final URL, query included; if put throws, the exception
            // is only printed and the request still goes out with an empty error body.
            JSONObject errorBody = new JSONObject();
            try {
                errorBody.put("url", newUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(newUrl)
                    .build();

            // The enqueued callback runs on OkHttp's dispatcher threads, so any signal it gives
            // the emitter arrives there and not on the subscribing thread.
            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, errorBody, emitter, KpiOverallPerformanceResponseModel.class));
        });
    }

    /**
     * Same flow as getKpiOverallPerformance, differing only in the platform-distribution type
     * suffix and the response class.
     */
    public Single<KpiZeroDistributionOnPlatformResponseModel> getKpiZeroDistributionOnPlatform(String userId, SpecialtyType specialtyType) {
        return Single.create(emitter -> {

            String baseUrl = berettaApi.getBaseUrl();
            String getKpiEndpoint = KPI_SHOOTER_ENDPOINT;
            if (userId != null) {
                getKpiEndpoint = KPI_TRAINER_ENDPOINT;
            }

            String url = baseUrl + getKpiEndpoint
                    + "/specialty/" + specialtyType.getId()
                    + KPI_TYPE_ZERO_DISTRIBUTION_ON_PLATFORM;

            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                emitter.onError(new IllegalArgumentException());
                return;
            }
            HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

            if (userId != null) {
                urlBuilder.addQueryParameter("user_id", userId);
            }

            String newUrl = urlBuilder.build().toString();

            JSONObject errorBody = new JSONObject();
            try {
                errorBody.put("url", newUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(newUrl)
                    .build();

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, errorBody, emitter, KpiZeroDistributionOnPlatformResponseModel.class));
        });
    }

    /**
     * Same flow as getKpiOverallPerformance, differing only in the shot-distribution type suffix
     * and the response class.
     */
    public Single<KpiZeroDistributionOnShotResponseModel> getKpiZeroDistributionOnShot(String userId, SpecialtyType specialtyType) {
        return Single.create(emitter -> {

            String baseUrl = berettaApi.getBaseUrl();
            String getKpiEndpoint = KPI_SHOOTER_ENDPOINT;
            if (userId != null) {
                getKpiEndpoint = KPI_TRAINER_ENDPOINT;
            }

            String url = baseUrl + getKpiEndpoint
                    + "/specialty/" + specialtyType.getId()
                    + KPI_TYPE_ZERO_DISTRIBUTION_ON_SHOT;

            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                emitter.onError(new IllegalArgumentException());
                return;
            }
            HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

            if (userId != null) {
                urlBuilder.addQueryParameter("user_id", userId);
            }

            String newUrl = urlBuilder.build().toString();

            JSONObject errorBody = new JSONObject();
            try {
                errorBody.put("url", newUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(newUrl)
                    .build();

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, errorBody, emitter, KpiZeroDistributionOnShotResponseModel.class));
        });
    }

    /**
     * Same flow as getKpiOverallPerformance, differing only in the fundamental-distribution type
     * suffix and the response class.
     */
    public Single<KpiZeroDistributionOnMovementsResponseModel> getKpiZeroDistributionOnMovements(String userId, SpecialtyType specialtyType) {
        return Single.create(emitter -> {

            String baseUrl = berettaApi.getBaseUrl();
            String getKpiEndpoint = KPI_SHOOTER_ENDPOINT;
            if (userId != null) {
                getKpiEndpoint = KPI_TRAINER_ENDPOINT;
            }

            String url = baseUrl + getKpiEndpoint
                    + "/specialty/" + specialtyType.getId()
                    + KPI_TYPE_ZERO_DISTRIBUTION_ON_MOVES;

            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                emitter.onError(new IllegalArgumentException());
                return;
            }
            HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();

            if (userId != null) {
                urlBuilder.addQueryParameter("user_id", userId);
            }

            String newUrl = urlBuilder.build().toString();

            JSONObject errorBody = new JSONObject();
            try {
                errorBody.put("url", newUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(newUrl)
                    .build();

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, errorBody, emitter, KpiZeroDistributionOnMovementsResponseModel.class));
        });
    }

    /**
     * Always uses the shooter export path and takes no user id. The URL is joined by plain
     * concatenation without a parse check; if it is invalid, Request.Builder.url throws inside the
     * lambda, and Single.create delivers that as an error.
     */
    public Single<DownloadFileResponseModel> getExcel(SpecialtyType specialtyType) {
        return Single.create(emitter -> {
            String url = KPI_EXPORT_EXCEL + specialtyType.getId();

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + url)
                    .build();

            JSONObject errorBody = new JSONObject();
            try {
                // Here the error body holds only the relative path, not the full URL as in the KPI
                // getters.
                errorBody.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, errorBody, emitter, DownloadFileResponseModel.class));

        });
    }
}
