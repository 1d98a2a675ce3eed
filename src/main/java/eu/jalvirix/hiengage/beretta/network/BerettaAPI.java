/*
 * Sends JSON requests to the backend whose root is BASE_URL and reports the outcomes through
 * callbacks. One lazily built instance, made from the application context, holds a single OkHttp
 * client with an auth interceptor and timeouts, a Gson set up with a Date adapter for the server's
 * date formats, and a requests-cache helper. Each registration method builds a JSON body and posts
 * it asynchronously to the phone or email path. It then maps a transport failure, a non-2xx status
 * or the parsed body onto RegistrationCallback. The endpoint strings are relative paths joined
 * after BASE_URL at call time, so BASE_URL must hold its final value before requests are built.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ChatAPI;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single access point for backend calls; callers obtain it through getInstance rather than a
 * constructor, because the constructor is private.
 */
public class BerettaAPI {

    /**
     * Receives exactly one of three outcomes per registration call; since OkHttp delivers enqueue
     * results on its dispatcher threads, implementations run off the main thread and must post UI
     * work themselves.
     */
    public interface RegistrationCallback {
        void onError(RegistrationResponse.RegistrationError registrationError);
        void onResponse();
        void onNetworkError();
    }

    /**
     * Content type for every request body built here, so the server reads the payload as UTF-8
     * JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String BASE_URL = "https://service.example/";



    /**
     * Relative paths under BASE_URL; most begin with "api/", while the shooter/trainer pairs
     * differ only in that first segment after "api/".
     */
    private final static String AUTH_EMAIL_ENDPOINT = "api/auth/authenticate";
    private final static String AUTH_PHONE_ENDPOINT = "api/auth/authenticate/mobile";
    private final static String REGISTRATION_EMAIL_ENDPOINT = "api/v2/auth/register";
    private final static String FORGOT_PASSWORD_PHONE = "api/forgot/mobile";
    private final static String FORGOT_PASSWORD_EMAIL = "api/forgot";
    private final static String REGISTRATION_PHONE_ENDPOINT = "api/v2/auth/register/mobile";
    private final static String REFRESH_TOKEN_ENDPOINT = "api/auth/refreshToken";
    private final static String GET_TAVS_ENDPOINT = "api/shooter/locations/locator";
    private final static String SHOT_ANALYSIS_DATA_ENDPOINT = "api/shooter/performanceAssistant/plate";
    private final static String TRAINER_SHOT_ANALYSIS_DATA_ENDPOINT = "api/trainer/performanceAssistant/plate";
    private final static String SERIE_DATA_ENDPOINT = "api/shooter/data/serie";
    private final static String TRAINER_SERIE_DATA_ENDPOINT = "api/trainer/data/serie";
    private final static String SERIE_DATA_ENDPOINT_REP = "api/shooter/data/serieWithRepetitions";
    private final static String TRAINER_SERIE_DATA_ENDPOINT_REP = "api/trainer/data/serieWithRepetitions";
    private final static String DAILY_DATA_ENDPOINT = "api/shooter/data/day";
    private final static String TRAINER_DAILY_DATA_ENDPOINT = "api/trainer/data/day";
    private final static String DAILY_DATA_ENDPOINT_REP = "api/shooter/data/dayWithRepetitions";
    private final static String TRAINER_DAILY_DATA_ENDPOINT_REP = "api/trainer/data/dayWithRepetitions";
    private final static String SPECIALTY_DATA_ENDPOINT = "api/shooter/data/specialty";
    private final static String TRAINER_SPECIALTY_DATA_ENDPOINT = "api/trainer/data/specialty";
    private final static String PLATFORM_DATA_ENDPOINT = "api/shooter/data/specialty/platform";
    private final static String TRAINER_PLATFORM_DATA_ENDPOINT = "api/trainer/data/specialty/platform";
    private final static String ACTIVITY_DATA_ENDPOINT = "api/shooter/lastStatistics";
    private final static String TRAINER_ACTIVITY_DATA_ENDPOINT = "api/trainer/lastStatistics";
    private final static String ADVERTISING_DATA_ENDPOINT = "api/user/banner/popupInApp";
    private final static String ADVERTISING_SHOW_NO_MORE = "api/user/banner/popupInApp/:id/showNoMore"; // NEED to send the banner-id
    private final static String ADV_BANNER_ENDPOINT     = "api/user/banner";
    /**
     * Fragments starting with a slash carry no "api/" root, so on their own they are not full
     * paths and only make sense appended to a base path such as ADV_BANNER_ENDPOINT.
     */
    private final static String ADV_EVENT     = "/event";
    private final static String ADV_BANNER_SERIES =  "/serie/";
    private final static String ADV_CLICK =  "/click";
    private final static String ADV_POPUP_IN_APP = "/popupInApp/";
    private final static String PERMISSIONS_ENDPOINT = "api/auth/getPermissions";
    private final static String ACTIVITY_PA_DATA_ENDPOINT = "api/shooter/performanceAssistant";
    private final static String TRAINER_ACTIVITY_PA_DATA_ENDPOINT = "api/trainer/performanceAssistant";
    private final static String SPECIALTY_PA_DATA_ENDPOINT = "api/shooter/performanceAssistant/specialty";
    private final static String SPECIALTY_CONFIGS_PA_DATA_ENDPOINT = "api/shooter/performanceAssistant/specialty/configurations";
    private final static String TRAINER_SPECIALTY_PA_DATA_ENDPOINT = "api/trainer/performanceAssistant/specialty";
    private final static String TRAINER_SPECIALTY_CONFIGS_PA_DATA_ENDPOINT = "api/trainer/performanceAssistant/specialty/configurations";
    private final static String SHOOTER_NOTE_BASE_ENDPOINT = "api/shooter/data/note";
    private final static String TRAINER_NOTE_BASE_ENDPOINT = "api/trainer/data/note";
    private final static String TRAINER_JOURNAL_BASE_ENDPOINT = "api/trainer/data/journal";
    private final static String PRIVACY_SETTINGS_ENDPOINT = "api/shooter/privacy/zone/list";
    private final static String TAV_PRIVACY_SETTINGS_ENDPOINT = "api/shooter/privacy/zone/";
    private final static String ACCOUNT_PROFILE_ENDPOINT = "api/shooter/profile";
    private final static String DELETE_USER_TAV_ENDPOINT = "api/shooter/data/zone/delete";
    private final static String CREATE_USER_TAV_ENDPOINT = "api/shooter/data/zone/create";
    private final static String EDIT_USER_TAV_ENDPOINT = "api/shooter/data/zone/edit";
    private final static String GET_USER_TAV_LIST_ENDPOINT = "api/shooter/data/zone/list";
    private final static String ACCOUNT_PRIVACY_SETTINGS_ENDPOINT = "api/shooter/privacy/account/type/";
    private final static String CHANGE_PASSWORD_ENDPOINT = "api/shooter/password";
    private final static String EVENTS_BASE_ENDPOINT = "api/shooter/event/";
    private final static String EVENTS_LIST_ENDPOINT = "/list";
    private final static String EVENTS_FAVOURITE_ENDPOINT = "/favourite";
    private final static String JOURNAL_BASE_ENDPOINT = "api/shooter/data/journal";
    private final static String JOUNRNAL_LIST_ENDPOINT = "/list";
    private final static String JOURNAL_DETAIL_ENDPOINT = "/details";
    private final static String JOUNRNAL_EDIT_ENDPOINT = "/edit";
    private final static String JOUNRNAL_CREATE_ENDPOINT = "/create";
    private final static String JOUNRNAL_DELETE_ENDPOINT = "/delete";
    private final static String NOTE_LIST_ENDPOINT = "/list";
    private final static String NOTE_DETAILS_ENDPOINT = "/details";
    private final static String NOTE_EDIT_ENDPOINT = "/edit";
    private final static String NOTE_CREATE_ENDPOINT = "/create";
    private final static String NOTE_DELETE_ENDPOINT = "/delete";
    private final static String SCHEMA_LOCATIONS_DATA_ENDPOINT = "api/shooter/schemaLocations";
    private final static String SHOOTING_CONFIGURATIONS_DATA_ENDPOINT = "api/shooter/shootingConfigurations";
    private final static String CREATE_HAND_MADE_SERIE_ENDPOINT = "api/shooter/serie/create/v2";
    private final static String DELETE_HAND_MADE_SERIE_ENDPOINT = "api/shooter/serie/delete";
    private final static String GET_SERIE_CONFIG_ENDPOINT = "api/shooter/serie/configuration";
    private final static String GAMIFICATION = "api/shooter/gamification/";
    /**
     * Built from GAMIFICATION, whose trailing slash makes this
     * "api/shooter/gamification/achievements".
     */
    private final static String GAMIFICATION_ACHIEVEMENTS = GAMIFICATION + "achievements";
    private final static String ADD_EQUIPMENT_ENDPOINT = "api/shooter/equipment/addByType";
    private final static String EDIT_EQUIPMENT_ENDPOINT = "api/shooter/equipment/editByType";
    private final static String GET_EQUIPMENT_DETAIL_ENDPOINT = "api/shooter/equipment/getDetailsByType";
    private final static String GET_EQUIPMENT_LIST_ENDPOINT = "api/shooter/equipment/getListByType";
    private final static String GET_CONFIG_EQUIPMENT_ENDPOINT = "api/shooter/equipment/getConfigurationsByType";
    private final static String DISABLE_EQUIPMENT_ENDPOINT = "api/shooter/equipment/disableByType";
    private final static String SET_DEFAULT_EQUIPMENT_ENDPOINT = "api/shooter/equipment/setDefaultForSpecialtyByType";
    private final static String SET_DEFAULT_EQUIPMENT_FOR_SERIE = "api/shooter/equipment/setDefaultForSerieByType";
    private final static String GET_ISSUE_CONFIG_ENDPOINT = "api/shooter/issue/getIssueTypeList";
    private final static String CREATE_ISSUE_ENDPOINT = "api/shooter/issue/create";
    private final static String CATEGORIES = "api/categories";
    private final static String FEATURES = "api/shooter/feature";
    private final static String SPECIALTY_MODES = "api/specialtyMode";
    private final static String FEATURES_STATUS = "api/shooter/serie/import/featuresStatus";
    private final static String GET_IMPORTABLE_SESSIONS = "api/shooter/serie/import/monthly";
    private final static String IMPORT_SESSION = "api/shooter/serie/import";
    private final static String IMPORT_SDLITE_SESSION = "api/shooter/serie/import/lite";
    private final static String ACTIVATE_MOBILE = "api/auth/activate/mobile";
    private final static String FORGOT_PASSWORD_PHONE_CODE_CONFIRM = "api/forgot/mobile/confirm";
    private final static String FORGOT_PASSWORD_PHONE_RESET_PASSWORD = "api/forgot/reset/";
    private final static String GET_FIELD_FROM_QR_CODE = "api/shooter/issue/getFieldFromQrCode";
    private final static String RESTORE_SHOT_ENDPOINT = "api/shooter/shot/reset";
    private final static String UPDATE_SHOT_ENDPOINT = "api/shooter/shot/update";
    private final static String ENABLE_DISCOUNT_CODE = "api/user/discount";
    private final static String TAV_HISTORY_POINT = "api/loyaltyProgram/historyPoints";

    private final static String ADD_NEW_TAG = "api/shooter/utility/addNewTag";
    private final static String ALLOW_PRIVACY_TRAINER_ENDPOINT = "api/shooter/trainer/changeConsent";
    private final static String ASK_PRIVACY_TO_USER_ENDPOINT = "api/trainer/requestViewDataPermission";
    private final static String BECOME_TRAINER_ENDPOINT = "api/shooter/redeem/code/";
    private final static String CHANGE_SCHEMA_SERIE_ENDPOINT = "api/shooter/serie/change_schema";
    private final static String CHECK_TRAINER_ENDPOINT = "api/shooter/request/trainerAvailable";
    private final static String CONVERT_NT = "api/shooter/serie/repetitions/convert";
    private final static String CONVERT_SKEET_MODE = "api/shooter/serie";
    public final static String DELETE_USER = "api/user/deleteUser";
    private final static String DEREGISTER_FROM_NOTIFICATIONS = "api/messaging/address/deregister";
    private final static String REGISTER_FOR_NOTIFICATIONS = "api/messaging/address/register";
    /**
     * The query string is part of the constant, so appending further parameters to it needs "&"
     * rather than "?".
     */
    public final static String GET_TWILLIO_TOKEN = "api/messaging/token?type=fcm";
    public final static String FEATURE_SHOOTER_ENDPOINT = "api/purchase/feature";
    public final static String FEATURE_TRAINER_ENDPOINT = "api/trainer/purchase/feature";
    public final static String PURCHASE_ENDPOINT = "api/purchase/receipt";
    private final static String REDEEM_FEATURE_BY_CODE_ENDPOINT = "api/shooter/redeem/feature/";
    public final static String KPI_EXPORT_EXCEL = "api/shooter/kpi/specialty/";
    public final static String KPI_SHOOTER_ENDPOINT = "api/shooter/kpi";
    public final static String KPI_TRAINER_ENDPOINT = "api/trainer/kpi";
    public final static String KPI_TYPE_OVERALL_PERFORMANCE = "/type/performance_overall_performance";
    public final static String KPI_TYPE_ZERO_DISTRIBUTION_ON_MOVES = "/type/performance_zero_distribution_on_fundamental";
    public final static String KPI_TYPE_ZERO_DISTRIBUTION_ON_PLATFORM = "/type/performance_zero_distribution_on_platforms";
    public final static String KPI_TYPE_ZERO_DISTRIBUTION_ON_SHOT = "/type/performance_zero_distribution_on_shots";
    /**
     * These few paths lack the "api/" prefix and therefore resolve directly under BASE_URL, e.g.
     * BASE_URL + "support".
     */
    private final static String PRIVACY_ENDPOINT = "privacy";
    private final static String PRIVACY_POLICY_ENDPOINT = "api/auth/termsPermission";
    private final static String SUPPORT_ENDPOINT = "support";
    private final static String TOS_ENDPOINT = "ts";
    private final static String REMOVE_TRAINED_ENDPOINT = "api/shooter/team/trained/remove";
    private final static String REMOVE_TRAINER_ENDPOINT = "api/shooter/team/trainer/remove";
    private final static String REQUEST_TRAINER_ENDPOINT = "api/shooter/request/trainer";
    private final static String TRAINED_LIST_ENDPOINT = "api/trainer/trainedv2";
    private final static String TRAINER_LIST_ENDPOINT = "api/shooter/team/trainer/list";
    private final static String RESET_ORIGINAL_DATA = "api/shooter/serie/reset";
    private final static String RESET_REPETITIONS = "api/shooter/serie/repetitions/reset";
    private final static String SERIES_MODE_DESCRIPTION = "api/shooter/modeDescription";
    private final static String SETTINGS_REPORT_ENDPOINT = "api/shooter/report/enable";
    private final static String TRAJECTORY_CONFIGURATIONS_DATA_ENDPOINT = "api/shooter/trajectories/configuration/";
    private final static String TRAJECTORY_SCHEMA_ENDPOINT = "api/shooter/trajectories/schema/";
    private final static String TRAJECTORY_SHOOTER_PERFORMANCE_ENDPOINT = "api/shooter/trajectories/performance/statistics/";
    private final static String TRAJECTORY_SHOOTER_SERIE_DATA_ENDPOINT = "api/shooter/trajectories/serie/";
    private final static String TRAJECTORY_TRAINER_PERFORMANCE_ENDPOINT = "api/trainer/trajectories/performance/statistics/";
    private final static String TRAJECTORY_TRAINER_SERIE_DATA_ENDPOINT = "api/trainer/trajectories/serie/";
    private final static String USER_SETTINGS = "api/user/settings";

    private final static String SDLITE_FIELDS = "api/shooter/serie/lite/tavListWithFields";
    private final static String SDLITE_DATA = "api/shooter/serie/lite/heats";

    private final static String ASSOCIATE_EMAIL_OR_NUMBER = "api/auth/associate/login";

    /**
     * The trailing slash means an identifier is expected to be appended to this path.
     */
    public final static String SHOW_3D_TRAJECTORIES = "trajectories/shots/";

    private final static String GET_TRAINING_SERVICE_OTP = "api/trainingService/auth/generateOtp";
    public final static String TRAINING_SERVICE_LOGIN_BY_OTP = "training_service/login/otp/";


    /**
     * Holds the one shared instance; it is created on the first getInstance call and kept for the
     * rest of the process.
     */
    private static BerettaAPI berettaAPI;

    /**
     * Shared parser whose Date adapter applies the two server formats declared below, so any model
     * with Date fields follows them.
     */
    private Gson gson;
    /**
     * One client reused by every call so connections and the dispatcher's threads are shared
     * instead of rebuilt per request.
     */
    private OkHttpClient httpClient;

    private final static int RESPONSE_UNAUTHORIZED_401 = 401;

    /**
     * Used when writing Date values to JSON; the offset comes from the device's default time zone
     * because no zone is set on this format.
     */
    public static SimpleDateFormat serialize_server_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
    /**
     * Used when reading Date values; the final Z is matched as a literal character, so the pattern
     * takes no zone from the text, and a string without milliseconds does not fit it.
     */
    public static SimpleDateFormat deserialize_server_complete_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    /**
     * Query or form parameter names; the values must match the server's field names exactly,
     * including case.
     */
    private final static String PARAMETER_PAGE = "page";
    private final static String PARAMETER_EQUIPMENT_ID = "equipment_id";
    private final static String PARAMETER_NOTE_ID = "note_id";
    private final static String PARAMETER_JOURNAL_ID = "journal_id";
    private final static String PARAMETER_USER_ID = "user_id";
    private final static String PARAMETER_QR_CODE = "qr_code";
    private final static String PARAMETER_REFRESH_TOKEN = "refreshToken";
    private final static String PARAMETER_LANG = "lang_code";
    private final static String PARAMETER_SERIES_ID = "seriesId";
    private final static String PARAMETER_SPECIALTY_ID = "specialtyId ";
    private final static String PARAMETER_SPECIALTY_MODE_CODE = "specialtyModeCode";
    private final static String PARAMETER_TRAINER_ID = "trainer_id";
    private final static String PARAMETER_EQUIPMENT_TYPE = "type";

    /**
     * Both values are in seconds and are fed to the builder with TimeUnit.SECONDS; a slow body
     * read can take up to 60 seconds before onFailure fires.
     */
    private final static int CONNECTION_TIMEOUT = 30; //seconds
    private final static int READ_TIMEOUT = 60; //seconds


    /**
     * Taken from its own getInstance, so this object shares the same cache helper as any other
     * caller of it.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Reached only through getInstance, which passes the application context.
     */
    private BerettaAPI(Context context) {
        // Hands the chat component the BASE_URL value current at construction; assigning BASE_URL
        // later does not update the chat component through this call.
        ChatAPI.setChatBackendUrl(BASE_URL);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The Date adapter gets the output format first and the input format second, matching the
        // two static formats above.
        gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter(serialize_server_date_format, deserialize_server_complete_date_format))
                .create();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added as an application interceptor, so every request sent by this client goes through
        // it before reaching the network.
        builder.addInterceptor(new AuthTokenRefreshInterceptor(context));
        builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);

        // Built once; any later client setting must be added to the builder above this line,
        // because the built client cannot be changed.
        httpClient = builder.build();
        requestsCacheHelper = RequestsCacheHelper.getInstance(context);
    }

    /**
     * Returns the existing instance when there is one, so the context passed on later calls is
     * ignored.
     */
    public static BerettaAPI getInstance(Context context) {
        if (berettaAPI == null) {
            // The application context lives as long as the process, so the long-lived instance
            // never keeps a shorter-lived context passed in by the caller.
            berettaAPI = new BerettaAPI(context.getApplicationContext());
        }
        return berettaAPI;
    }


    /**
     * Registers an account keyed by mobile number; the three booleans are sent unchanged as the
     * consent fields of the request body.
     */
    public void registerPhone(String phone,String password,boolean marketingPrivacyCheck,boolean profilationPrivacyCheck,boolean publicShowNamePrivacy,final RegistrationCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("password", password);
            // The single password argument fills both fields, so callers need no separate
            // confirmation value.
            json.put("confirm_password", password);
            json.put("mobile_phone_number", phone);
            json.put("marketingPrivacyCheck",marketingPrivacyCheck);
            json.put("profilationPrivacyCheck",profilationPrivacyCheck);
            json.put("publicShowNamePrivacy",publicShowNamePrivacy);

            // The body is the JSON text of the object built above, sent with the UTF-8 JSON media
            // type.
            RequestBody body = RequestBody.create(JSON, json.toString());
            // Each request is tagged with its endpoint string, which can later be read back from
            // the call's request to tell registration calls apart.
            Request request = new Request.Builder()
                    .url(BASE_URL + REGISTRATION_PHONE_ENDPOINT)
                    .post(body)
                    .tag(REGISTRATION_PHONE_ENDPOINT)
                    .build();
            // The call runs asynchronously, so this method returns before any callback fires.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached when no HTTP response arrives, such as a connection failure or a
                    // timeout, so the caller can treat it differently from a server-side
                    // rejection.
                    if (callback != null) callback.onNetworkError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only 2xx statuses have their body read; any other status skips parsing
                    // entirely.
                    if (response.isSuccessful()) {
                        // Reads the whole body as one string, which can be done only once per
                        // response, then maps it onto the registration response model.
                        RegistrationResponse responseModel = parseWithGson(response.body().string(), RegistrationResponse.class);
                        // HTTP success alone is not enough: the parsed model must also report
                        // success before onResponse fires.
                        if (responseModel != null && responseModel.isSuccessful()) {
                            if (callback != null) callback.onResponse();
                        } else {
                            // A 2xx response whose model is missing or reports failure becomes an
                            // error, e.g. a null model or a null error string gives
                            // UNDEFINED_ERROR, while a present error string is mapped with
                            // fromString.
                            if (callback != null) callback.onError(responseModel != null && responseModel.getError() != null
                                    ? RegistrationResponse.RegistrationError.fromString(responseModel.getError())
                                    : RegistrationResponse.RegistrationError.UNDEFINED_ERROR);
                        }
                    } else {
                        // A non-2xx status carries no detail here, so it always maps to
                        // UNDEFINED_ERROR whatever the body says.
                        if (callback != null) callback.onError(RegistrationResponse.RegistrationError.UNDEFINED_ERROR);

                    }
                }
            });

        } catch (JSONException e) {
            // When building the JSON throws, no request is sent and no callback method is invoked,
            // so the caller receives no outcome for this call.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as registerPhone, but it sends an email field in place of the phone field and
     * posts to the email registration path.
     */
    public void registerEmail(String email,String password,boolean marketingPrivacyCheck,boolean profilationPrivacyCheck,boolean publicShowNamePrivacy,final RegistrationCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("password", password);
            json.put("confirm_password", password);
            // This key is the only body difference from the phone variant; the password and
            // consent fields are identical.
            json.put("email", email);
            json.put("marketingPrivacyCheck",marketingPrivacyCheck);
            json.put("profilationPrivacyCheck",profilationPrivacyCheck);
            json.put("publicShowNamePrivacy",publicShowNamePrivacy);

            // Serialized the same way as in registerPhone, so both registration paths send the
            // same content type.
            RequestBody body = RequestBody.create(JSON, json.toString());
            // Tagged with the email endpoint, so it can be told apart from a phone registration in
            // flight.
            Request request = new Request.Builder()
                    .url(BASE_URL + REGISTRATION_EMAIL_ENDPOINT)
                    .post(body)
                    .tag(REGISTRATION_EMAIL_ENDPOINT)
                    .build();
            // Asynchronous like the phone variant; the result reaches the callback on an OkHttp
            // thread after this method returns.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) callback.onNetworkError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // Parsed into the same model type as the phone flow, so both share the
                        // error mapping below.
                        RegistrationResponse responseModel = parseWithGson(response.body().string(), RegistrationResponse.class);
                        if (responseModel != null && responseModel.isSuccessful()) {
                            if (callback != null) callback.onResponse();
                        } else {
                            // Maps an error string from the server through fromString, and falls
                            // back to UNDEFINED_ERROR when the model or its error is null.
                            if (callback != null) callback.onError(responseModel != null && responseModel.getError() != null
                                    ? RegistrationResponse.RegistrationError.fromString(responseModel.getError())
                                    : RegistrationResponse.RegistrationError.UNDEFINED_ERROR);
                        }
                    } else {
                        // Any non-2xx status becomes UNDEFINED_ERROR without reading the body.
                        if (callback != null) callback.onError(RegistrationResponse.RegistrationError.UNDEFINED_ERROR);

                    }
                }
            });

        } catch (JSONException e) {
            // As in registerPhone, a JSON build failure ends here without sending a request or
            // notifying the callback.
            e.printStackTrace();
        }
    }

}
