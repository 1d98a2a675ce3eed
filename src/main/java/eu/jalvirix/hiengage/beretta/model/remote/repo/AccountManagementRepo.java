/*
 * Wraps the backend account endpoints (email and phone registration, sign-in and password
 * recovery) as asynchronous OkHttp POST calls that report their outcome through callbacks instead
 * of return values. Each method builds a JSON body and posts it to the shared BerettaApi base URL
 * plus a relative endpoint. The enqueued callback parses the reply with berettaApi.fromJson, and
 * the parsed model decides between the callback's success and error methods. Registration and
 * sign-in map backend error strings to enums, while the recovery methods use ResponseCallback and
 * also report HTTP 401 as onAuthError. The code-confirm call yields a token string, and
 * resetPasswordPhone appends a token to the end of its URL path.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.model.remote.response.ForgotPasswordTokenResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.RegistrationResponse;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagementRepo extends BaseRepo {

    /**
     * Created on the first getInstance call and kept in this static field, so every later caller
     * shares the same repo and its BerettaApi.
     */
    private static AccountManagementRepo _INSTANCE;

    /**
     * Endpoint paths are relative and are concatenated directly onto berettaApi.getBaseUrl(), so
     * the joined URL is only well formed when the base URL ends with a slash.
     */
    private static final String AUTH_EMAIL_ENDPOINT = "api/auth/authenticate";
    private static final String AUTH_PHONE_ENDPOINT = "api/auth/authenticate/mobile";
    private static final String REGISTRATION_EMAIL_ENDPOINT = "api/v2/auth/register";
    private static final String REGISTRATION_PHONE_ENDPOINT = "api/v2/auth/register/mobile";
    private static final String FORGOT_PASSWORD_EMAIL = "api/forgot";
    private static final String FORGOT_PASSWORD_PHONE = "api/forgot/mobile";
    private static final String FORGOT_PASSWORD_PHONE_CODE_CONFIRM = "api/forgot/mobile/confirm";
    /**
     * The trailing slash is needed because resetPasswordPhone appends the token right after it;
     * token "abc" gives base + "api/forgot/reset/abc".
     */
    private static final String FORGOT_PASSWORD_PHONE_RESET_PASSWORD = "api/forgot/reset/";


    /**
     * Private so that instances come only from getInstance.
     */
    private AccountManagementRepo(Context context) {
        super(context);
    }

    public static AccountManagementRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            // Stores the application context rather than the caller's context, so the long-lived
            // singleton does not keep an Activity alive; the context passed on later calls is
            // ignored.
            _INSTANCE = new AccountManagementRepo(context.getApplicationContext());
        }

        return _INSTANCE;
    }


    /**
     * Method called to post the registration of a new user by email on backend
     *
     * @param email
     * @param password
     * @param callback
     */
    public void registerEmail(String email, String password, boolean marketingCheck, boolean profContent, boolean showName, BerettaApi.RegistrationCallback callback) {

        // The same password is sent as both password and confirm_password, so the backend's
        // confirmation check always passes; the three booleans are the user's consent choices.
        JSONObject auth = new JSONObject();
        // The try wraps the request as well, so if a put throws, nothing is sent and the callback
        // is never invoked.
        try {
            auth.put("password", password);
            auth.put("confirm_password", password);
            auth.put("email", email);
            auth.put("marketingPrivacyCheck", marketingCheck);
            auth.put("profilationPrivacyCheck", profContent);
            auth.put("publicShowNamePrivacy", showName);

            // The body is serialized once here with the JSON media type taken from BerettaApi.
            RequestBody body = RequestBody.create(auth.toString(), BerettaApi.JSON);
            // The endpoint path is attached as the request tag, which other code can read back
            // from the Call.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + REGISTRATION_EMAIL_ENDPOINT)
                    .post(body)
                    .tag(REGISTRATION_EMAIL_ENDPOINT)
                    .build();

            // enqueue returns immediately; OkHttp runs the callback methods on a background
            // thread, so callers must switch threads before touching the UI.
            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached on transport failures such as no connection or a timeout; the
                    // IOException itself is not passed on.
                    if (callback != null)
                        callback.onNetworkError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a 2xx reply with a body is parsed; any other status skips parsing and
                    // is reported as UNDEFINED_ERROR in the else branch.
                    if (response.isSuccessful() && response.body() != null) {
                        // string() reads and consumes the whole body, so it can be read only this
                        // once.
                        RegistrationResponse res = berettaApi.fromJson(response.body().string(), RegistrationResponse.class);

                        if (res != null && res.isSuccessful()) {
                            if (callback != null)
                                callback.onResponse();
                        } else {
                            if (callback != null) {
                                // A parse failure (res null) or a reply without an error string
                                // gives UNDEFINED_ERROR; otherwise RegistrationError.fromString
                                // maps the backend's error text to an enum value.
                                callback.onError(res == null || res.getError() == null ? RegistrationResponse.RegistrationError.UNDEFINED_ERROR : RegistrationResponse.RegistrationError.fromString(res.getError()));
                            }
                        }
                    } else {
                        if (callback != null)
                            callback.onError(RegistrationResponse.RegistrationError.UNDEFINED_ERROR);
                    }
                }
            });
        }
        catch (JSONException e) {
            // Only logged, so a JSON build failure leaves the caller waiting with no callback.
            e.printStackTrace();
        }

    }

    /**
     * Method called to post a new user by its phone number to backend
     *
     * @param phone
     * @param password
     * @param callback
     */
    public void registerPhone(String phone, String password, boolean marketingCheck, boolean profContent, boolean showName, BerettaApi.RegistrationCallback callback) {
        // Same flow as registerEmail, except the identifier goes under mobile_phone_number and is
        // posted to the mobile registration endpoint.
        JSONObject auth = new JSONObject();
        try {
            auth.put("password", password);
            auth.put("confirm_password", password);
            auth.put("mobile_phone_number", phone);
            auth.put("marketingPrivacyCheck", marketingCheck);
            auth.put("profilationPrivacyCheck", profContent);
            auth.put("publicShowNamePrivacy", showName);

            RequestBody body = RequestBody.create(auth.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + REGISTRATION_PHONE_ENDPOINT)
                    .post(body)
                    .tag(REGISTRATION_PHONE_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onNetworkError();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        // The parsed model alone decides the outcome: a 2xx reply whose model is
                        // not successful still ends in onError.
                        RegistrationResponse res = berettaApi.fromJson(response.body().string(), RegistrationResponse.class);
                        if (res != null && res.isSuccessful()) {
                            if (callback != null) {
                                callback.onResponse();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(res == null || res.getError() == null ? RegistrationResponse.RegistrationError.UNDEFINED_ERROR : RegistrationResponse.RegistrationError.fromString(res.getError()));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(RegistrationResponse.RegistrationError.UNDEFINED_ERROR);
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Login the user by email and password through the backend auth api
     * @param email email of the user
     * @param password password of the user
     * @param callback
     */
    public void signInEmail(String email, String password, BerettaApi.AuthenticationCallback callback) {

        // Unlike the registration methods, the try here covers only the puts, so the request is
        // still sent even if building the body fails.
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody rb = RequestBody.create(body.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + AUTH_EMAIL_ENDPOINT)
                .post(rb)
                .tag(AUTH_EMAIL_ENDPOINT)
                .build();


        // All outcomes go through the callback: network failure, a validated AuthResponse, or an
        // AuthenticationError.
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    AuthResponse authResponse = berettaApi.fromJson(response.body().string(), AuthResponse.class);
                    // Success needs the success flag and both the auth and refresh tokens; a reply
                    // flagged successful but missing either token falls to onError, usually as
                    // UNDEFINED_ERROR when it carries no error string.
                    if (authResponse != null && authResponse.isSuccess() && authResponse.getAuthToken() != null && authResponse.getRefreshToken() != null) {
                        if (callback != null) {
                            // The whole AuthResponse is handed over so the caller can store both
                            // tokens.
                            callback.onResponse(authResponse);
                        }
                    } else {
                        if (callback != null) {
                            // The error text is mapped through AuthenticationError.fromString,
                            // with UNDEFINED_ERROR when nothing was parsed or no error was given.
                            callback.onError(authResponse == null || authResponse.getError() == null ? AuthResponse.AuthenticationError.UNDEFINED_ERROR : AuthResponse.AuthenticationError.fromString(authResponse.getError()));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(AuthResponse.AuthenticationError.UNDEFINED_ERROR);
                    }
                }
            }
        });

    }

    /**
     * Perform the login of a user by his phone number
     * @param phone the phone number of the user
     * @param password the password of the user
     * @param callback
     */
    public void signInPhone(String phone, String password, BerettaApi.AuthenticationCallback callback) {
        // Phone counterpart of signInEmail: the number goes under mobile_phone_number and the
        // request is posted to the mobile authenticate endpoint.
        JSONObject body = new JSONObject();
        try {
            body.put("mobile_phone_number", phone);
            body.put("password", password);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody rb = RequestBody.create(body.toString(), BerettaApi.JSON);

        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + AUTH_PHONE_ENDPOINT)
                .post(rb)
                .tag(AUTH_PHONE_ENDPOINT)
                .build();

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    AuthResponse authResponse = berettaApi.fromJson(response.body().string(), AuthResponse.class);
                    // Same acceptance rule as signInEmail: the success flag plus non-null auth and
                    // refresh tokens.
                    if (authResponse != null && authResponse.isSuccess() && authResponse.getAuthToken() != null && authResponse.getRefreshToken() != null) {
                        if (callback != null) {
                            callback.onResponse(authResponse);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(authResponse == null || authResponse.getError() == null ? AuthResponse.AuthenticationError.UNDEFINED_ERROR : AuthResponse.AuthenticationError.fromString(authResponse.getError()));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(AuthResponse.AuthenticationError.UNDEFINED_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Method called to reset the password of a user on backend
     * @param pwd
     * @param token
     * @param callback
     */
    public void resetPasswordPhone(String pwd, String token, BerettaApi.ResponseCallback<Boolean> callback) {
        // The body carries the new password twice, as password and confirm.
        JSONObject context = new JSONObject();
        try {
            context.put("password", pwd);
            context.put("confirm", pwd);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody rb = RequestBody.create(context.toString(), BerettaApi.JSON);
        // The token becomes the last path segment, and the tag is the full URL including the
        // token, unlike registration and sign-in, which tag by endpoint path only.
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + FORGOT_PASSWORD_PHONE_RESET_PASSWORD + token)
                .post(rb)
                .tag(berettaApi.getBaseUrl() + FORGOT_PASSWORD_PHONE_RESET_PASSWORD + token)
                .build();

        // Results go to a ResponseCallback<Boolean>, which receives the Call on every path.
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A 401 reply is not 2xx, so it always reaches the 401 branch below rather than
                // this one.
                if (response.isSuccessful() && response.body() != null) {

                    String rawResponse = response.body().string();
                    GenericResponseModel res = berettaApi.fromJson(rawResponse, GenericResponseModel.class);
                    // isSuccess() is checked for null before unboxing, so a missing flag ends in
                    // onError instead of an exception; on the success path the value passed on is
                    // always true.
                    if (callback != null)
                        if (res != null && res.isSuccess() != null && res.isSuccess())
                            callback.onResponse(call, res.isSuccess());
                        else
                            callback.onError(call);
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    // An unauthorized status is reported separately so the caller can tell an auth
                    // problem apart from other failures.
                    if (callback != null)
                        callback.onAuthError(call);
                } else {
                    // Any other non-2xx status, or a 2xx reply with no body, ends here.
                    if (callback != null)
                        callback.onError(call);
                }
            }
        });

    }


    /**
     * called to check if the confirmation code of an sms is valid for the phone number specified
     * @param phone phone number
     * @param code confirmation code to check
     * @param callback
     */
    public void sendForgotPasswordPhoneCodeConfirm(String phone, String code, BerettaApi.ResponseCallback<String> callback) {

        // The phone number and the code received by SMS are posted together so the backend can
        // match them.
        JSONObject body = new JSONObject();
        try {
            body.put("mobile_phone_number", phone);
            body.put("confirmation_code", code);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody rb = RequestBody.create(body.toString(), BerettaApi.JSON);

        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + FORGOT_PASSWORD_PHONE_CODE_CONFIRM)
                .post(rb)
                .tag(berettaApi.getBaseUrl() + FORGOT_PASSWORD_PHONE_CODE_CONFIRM)
                .build();


        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Three outcomes are possible: a token, a null token for an unknown user, or
                // onError.
                if (response.isSuccessful() && response.body() != null) {

                    String rawResponse = response.body().string();
                    ForgotPasswordTokenResponseModel res = berettaApi.fromJson(rawResponse, ForgotPasswordTokenResponseModel.class);
                    if (callback != null)
                        if (res != null && res.isSuccess() != null && res.isSuccess()) {
                            // The token string returned here is what resetPasswordPhone expects as
                            // its token argument.
                            callback.onResponse(call, res.getToken());
                        }
                        else if (res != null && res.getError() != null && res.getError().equals(ForgotPasswordTokenResponseModel.ForgotPasswordError.USER_NOT_FOUND.getMessage())) {
                            // An unknown phone number is reported as a normal response with a null
                            // token, not as an error, so callers must check for null before using
                            // the token.
                            callback.onResponse(call, null);
                        }
                        else {
                            // This covers a parse failure, success false with any other error
                            // text, and a missing success flag.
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
     * called to send a request of reset the password to a phone number associated with a user account
     * @param phone phone number of the user
     * @param callback
     */
    public void sendForgotPasswordPhoneRequest(String phone, BerettaApi.ResponseCallback<Boolean> callback) {
        // Posting the phone number asks the backend to start the phone recovery flow for that
        // number.
        JSONObject body = new JSONObject();
        try {
            body.put("mobile_phone_number", phone);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody rb = RequestBody.create(body.toString(), BerettaApi.JSON);

        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + FORGOT_PASSWORD_PHONE)
                .post(rb)
                .tag(berettaApi.getBaseUrl() + FORGOT_PASSWORD_PHONE)
                .build();


        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {

                    String rawResponse = response.body().string();
                    // The reply is parsed as GenericResponseModel, but its error text is compared
                    // with the USER_NOT_FOUND message from ForgotPasswordTokenResponseModel.
                    GenericResponseModel res = berettaApi.fromJson(rawResponse, GenericResponseModel.class);
                    if (callback != null)
                        if (res != null && res.isSuccess() != null && res.isSuccess()) {
                            // true means the request was accepted; isSuccess() was already checked
                            // to be non-null and true.
                            callback.onResponse(call, res.isSuccess());
                        }
                        else if (res != null && res.getError() != null && res.getError().equals(ForgotPasswordTokenResponseModel.ForgotPasswordError.USER_NOT_FOUND.getMessage())) {
                            // An unknown number gives onResponse(false) rather than onError, so
                            // false means no such user, not a failure.
                            callback.onResponse(call, false);
                        }
                        else {
                            // Any other error text, a missing flag or a parse failure falls
                            // through to onError.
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
     * called to send a request of reset the password to an email associated with a user account
     * @param email email of the user
     * @param callback
     */
    public void sendForgotPasswordEmailRequest(String email, BerettaApi.ResponseCallback<Boolean> callback) {
        // Email counterpart of sendForgotPasswordPhoneRequest: it has the same response handling
        // but posts the address to the email recovery endpoint.
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody rb = RequestBody.create(body.toString(), BerettaApi.JSON);

        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + FORGOT_PASSWORD_EMAIL)
                .post(rb)
                .tag(berettaApi.getBaseUrl() + FORGOT_PASSWORD_EMAIL)
                .build();


        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {

                    String rawResponse = response.body().string();
                    GenericResponseModel res = berettaApi.fromJson(rawResponse, GenericResponseModel.class);
                    if (callback != null)
                        if (res != null && res.isSuccess() != null && res.isSuccess()) {
                            callback.onResponse(call, res.isSuccess());
                        }
                        else if (res != null && res.getError() != null && res.getError().equals(ForgotPasswordTokenResponseModel.ForgotPasswordError.USER_NOT_FOUND.getMessage())) {
                            // As with the phone request, an unknown email yields false through
                            // onResponse, and onError is kept for other failures.
                            callback.onResponse(call, false);
                        }
                        else {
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
}
