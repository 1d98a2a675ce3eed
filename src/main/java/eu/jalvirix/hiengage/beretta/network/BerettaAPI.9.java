/*
 * Wraps the app's HTTP backend. Each public request method builds a JSON body, query or path for
 * one endpoint under BASE_URL, sends it asynchronously through the shared OkHttpClient, turns the
 * reply into a response model with parseWithGson, and reports the outcome. The older methods
 * report through a ResponseCallback, and the newer ones return an RxJava Single or Completable
 * that sends its request when subscribed. Most methods map outcomes the same way: an IOException
 * is a network error, HTTP 401 is an auth error, and other statuses or unparseable bodies are
 * general errors. Many requests carry their URL as an OkHttp tag, which the cancel methods match
 * against the client's dispatcher.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.InvalidAssociationCodeException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.UserFoundException;
import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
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
     * Content type for every POST body built here; the charset makes OkHttp encode the JSON string
     * as UTF-8 bytes.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Public and mutable: every URL in the class is built by concatenating this value at call
     * time, so reassigning it redirects all later requests. It must end with a slash because paths
     * such as "api/shooter/..." are appended directly, e.g. BASE_URL + "privacy".
     */
    public static String BASE_URL = "https://app.service.example/";

    /**
     * Every request goes through this client, and the cancel methods walk its dispatcher, so a
     * cancel affects calls started by any method of this instance.
     */
    private OkHttpClient httpClient;
    private Gson gson;

    /**
     * Contract for the callback-style methods. OkHttp calls its Callback on a background
     * dispatcher thread, so these methods run there too, not on the Android main thread.
     */
    public interface ResponseCallback<T> {
        /**
         * res may be null: removeTrainer, removeTrained and setDefaultForSerieByType pass null
         * here on success instead of the model.
         */
        void onResponse(Call call, T res);

        void onError(Call call);

        /**
         * Reached only for an HTTP 401 reply.
         */
        void onAuthError(Call call);

        /**
         * Reached when OkHttp reports an IOException. This also happens when a call is cancelled
         * through one of the cancel methods.
         */
        void onNetworkError(Call call);
    }

    /**
     * Posts {"search": trainerEmail}. The parsed model goes to onResponse without any check of its
     * success flag, so a server-side refusal that still parses also arrives through onResponse.
     */
    public void requestTrainer(String trainerEmail, final ResponseCallback<GenericResponseModel> callback) {
        final JSONObject obj = new JSONObject();
        try {
            // Android's JSONObject.put with a null value removes the key, so a null email sends
            // the body {}.
            obj.put("search", trainerEmail);
        } catch (JSONException e) {
            // Only printed: the request is still sent with whatever the object holds.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/request/trainer")
                .post(body)
                .tag(BASE_URL + "api/shooter/request/trainer")
                .build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx replies read the body. A 2xx whose body Gson cannot parse becomes
                // onError, because parseWithGson returns null in that case.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it, so the body can be
                    // consumed only once.
                    String responseBody = response.body().string();
                    GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                    if (callback != null) {
                        if (res != null)
                            callback.onResponse(call, res);
                        else
                            callback.onError(call);
                    }
                } else {
                    // Example: a 401 goes to onAuthError, while a 403 or 500 falls through to
                    // onError.
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });

    }

    /**
     * GET lookup wrapped in a Single. Nothing is sent until subscription, and each subscription
     * sends its own request. The email goes into a percent-encoded "search" query parameter.
     */
    public Single<GenericResponseModel> checkTrainerAvailable(String trainerEmail) {
        return Single.create(emitter -> {
            HttpUrl.Builder builder = HttpUrl.parse(BASE_URL + "api/shooter/request/trainerAvailable")
                    .newBuilder();
            builder.addQueryParameter("search", trainerEmail);
            String url = builder.build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(url)
                    .build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Any IOException, including one from cancellation, reaches the subscriber as
                    // NetworkException.
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Unlike the callback methods, this path checks for a missing body and treats
                    // a 2xx without one as a GeneralException.
                    if (response.isSuccessful() && (response.body() != null)) {
                        String responseBody = response.body().string();
                        GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                        if (res != null) {
                            emitter.onSuccess(res);
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    } else {
                        if (response.code() == 401) {
                            emitter.onError(new AuthException());
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * Single-based overload that also sends viewDataPermission. A null consent drops that key from
     * the body, and a null email drops "search".
     */
    public Single<GenericResponseModel> requestTrainer(String trainerEmail, Boolean consent) {
        return Single.create(emitter -> {
            final JSONObject obj = new JSONObject();
            try {
                obj.put("search", trainerEmail);
                obj.put("viewDataPermission", consent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON, obj.toString());
            Request request = new Request.Builder()
                    .url(BASE_URL + "api/shooter/request/trainer")
                    .post(body)
                    .tag(BASE_URL + "api/shooter/request/trainer")
                    .build();
            // Uses the same URL and tag as the callback overload, so one cancelPreviousCallByTag
            // call stops requests from both overloads.
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && (response.body() != null)) {
                        String responseBody = response.body().string();
                        GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                        if (res != null) {
                            emitter.onSuccess(res);
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    } else {
                        if (response.code() == 401) {
                            emitter.onError(new AuthException());
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * Posts {"trainerId": id} to the consent-change endpoint and emits the parsed model. The error
     * mapping matches checkTrainerAvailable.
     */
    public Single<GenericResponseModel> togglePrivacyForTrainer(Long trainerId, Boolean consent) {
        return Single.create(emitter -> {
            final JSONObject obj = new JSONObject();
            try {
                obj.put("trainerId", trainerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON, obj.toString());
            Request request = new Request.Builder()
                    .url(BASE_URL + "api/shooter/trainer/changeConsent")
                    .post(body)
                    .tag(BASE_URL + "api/shooter/trainer/changeConsent")
                    .build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && (response.body() != null)) {
                        String responseBody = response.body().string();
                        GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                        if (res != null) {
                            emitter.onSuccess(res);
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    } else {
                        if (response.code() == 401) {
                            emitter.onError(new AuthException());
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * Trainer-side request: the shooter's id goes under the key "userId", and a null id leaves the
     * body as {}.
     */
    public Single<GenericResponseModel> askShooterToAcceptPrivacy(Long shooterId) {
        return Single.create(emitter -> {
            final JSONObject obj = new JSONObject();
            try {
                obj.put("userId", shooterId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody body = RequestBody.create(JSON, obj.toString());
            Request request = new Request.Builder()
                    .url(BASE_URL + "api/trainer/requestViewDataPermission")
                    .post(body)
                    .tag(BASE_URL + "api/trainer/requestViewDataPermission")
                    .build();
            this.httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && (response.body() != null)) {
                        String responseBody = response.body().string();
                        GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                        if (res != null) {
                            emitter.onSuccess(res);
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    } else {
                        if (response.code() == 401) {
                            emitter.onError(new AuthException());
                        } else {
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }


    /**
     * No method is set on the builder, so OkHttp sends a GET, and the code is concatenated into
     * the path. The tag is only the path prefix without the code, so cancelling by BASE_URL +
     * "api/shooter/redeem/code/" matches any pending redeem call.
     */
    public void redeemCode(String code, final ResponseCallback<GenericResponseModel> callback) {
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/redeem/code/" + code)
                .tag(BASE_URL + "api/shooter/redeem/code/")
                .build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                    if (callback != null) {
                        if (res != null)
                            callback.onResponse(call, res);
                        else
                            callback.onError(call);
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });

    }

    /**
     * Sends the id as a string, e.g. accountId 42 becomes {"id":"42"}.
     */
    public void removeTrainer(long accountId, final ResponseCallback<GenericResponseModel> callback) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("id", String.valueOf(accountId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/team/trainer/remove")
                .post(body)
                .tag(BASE_URL + "api/shooter/team/trainer/remove")
                .build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                    if (callback != null) {
                        // Success requires the body's success flag to be TRUE. A body of
                        // {"success":false}, or one with no flag, goes to onError. On success
                        // onResponse receives null, not the model.
                        if ((res != null) && (res.isSuccess() != null) && res.isSuccess())
                            callback.onResponse(call, null);
                        else
                            callback.onError(call);
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });

    }

    /**
     * Same flow and success rule as removeTrainer, against the endpoint for removing a trained
     * member.
     */
    public void removeTrained(long accountId, final ResponseCallback<GenericResponseModel> callback) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("id", String.valueOf(accountId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/team/trained/remove")
                .post(body)
                .tag(BASE_URL + "api/shooter/team/trained/remove")
                .build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                    if (callback != null) {
                        if ((res != null) && (res.isSuccess() != null) && res.isSuccess())
                            callback.onResponse(call, null);
                        else
                            callback.onError(call);
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Returns null instead of throwing when gson, the string or the class is null, or when Gson
     * fails on malformed JSON. Callers treat that null as a general error. Gson also returns null
     * for an empty body.
     */
    private <T> T parseWithGson(String jsonString, Class<T> clazz) {
        if (gson == null || jsonString == null || clazz == null) {
            return null;
        }
        try {
            // Primitives.wrap maps a primitive class such as int.class to Integer.class, so the
            // cast of Gson's boxed result does not fail.
            return Primitives.wrap(clazz).cast(gson.fromJson(jsonString, clazz));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: serie 3 and equipment 7 send {"type": <name>, "equipment_id":"7", "serie_id":"3"}.
     * equipmentType must not be null: getName would throw NullPointerException, which the
     * JSONException catch does not handle.
     */
    public void setDefaultForSerieByType(long serieId, long equipmentId, EquipmentType equipmentType, final ResponseCallback<GenericResponseModel> callback) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("type", equipmentType.getName());
            obj.put("equipment_id", String.valueOf(equipmentId));
            obj.put("serie_id", String.valueOf(serieId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(JSON, obj.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/equipment/setDefaultForSerieByType")
                .post(body)
                .tag(BASE_URL + "api/shooter/equipment/setDefaultForSerieByType")
                .build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    GenericResponseModel res = parseWithGson(responseBody, GenericResponseModel.class);
                    if (callback != null) {
                        // As in removeTrainer, only an explicit success of TRUE counts, and
                        // onResponse gets null.
                        if ((res != null) && (res.isSuccess() != null) && res.isSuccess())
                            callback.onResponse(call, null);
                        else
                            callback.onError(call);
                    }
                } else {
                    if (response.code() == 401) {
                        if (callback != null)
                            callback.onAuthError(call);
                    } else {
                        if (callback != null)
                            callback.onError(call);
                    }
                }
            }
        });

    }

    /**
     * Cancels every queued and running call on the shared client, whatever method started it.
     * Cancelled calls reach onFailure, so callers see onNetworkError, NetworkException, or
     * GeneralException for the messaging calls. The count check only keeps the log line from
     * firing when nothing was pending.
     */
    public void cancelPreviousCall() {
        if (this.httpClient.dispatcher().runningCallsCount() != 0 ||
                this.httpClient.dispatcher().queuedCallsCount() != 0) {
            this.httpClient.dispatcher().cancelAll();
            LogUtils.LOGD("BerettaAPI", "requests cancelled");
        }
    }

    /**
     * Both queues are scanned because a call may still be waiting in the dispatcher or already
     * executing. Matching uses exact equals on the tag, so a partial URL matches nothing.
     */
    public void cancelPreviousCallByTag(String tag) {
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag)) {
                call.cancel();
            }
        }
    }

    /**
     * Inverse of cancelPreviousCallByTag: it cancels every pending call whose tag differs from the
     * given string and logs each cancelled tag.
     */
    private void cancelPreviousCallExcludingTag(String tag) {
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            if (!call.request().tag().equals(tag)) {
                LogUtils.LOGD("BerettaAPI", "requests cancelled: " + call.request().tag());
                call.cancel();
            }
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            if (!call.request().tag().equals(tag)) {
                LogUtils.LOGD("BerettaAPI", "requests cancelled: " + call.request().tag());
                call.cancel();
            }
        }
    }

    /**
     * Builds BASE_URL + "privacy" with the language from LanguageUtils appended as an encoded
     * lang_code query parameter. No request is made; the Uri is only returned.
     */
    public Uri getLocalizedPrivacyUrl() {
        String languageCode = LanguageUtils.getLanguageString();
        Uri.Builder uriBuilder = Uri.parse(BASE_URL + "privacy").buildUpon();
        uriBuilder.appendQueryParameter("lang_code", languageCode);

        return uriBuilder.build();
    }

    /**
     * Same construction for the terms page, at path "ts".
     */
    public Uri getLocalizedTosUrl() {
        String languageCode = LanguageUtils.getLanguageString();
        Uri.Builder uriBuilder = Uri.parse(BASE_URL + "ts").buildUpon();
        uriBuilder.appendQueryParameter("lang_code", languageCode);

        return uriBuilder.build();
    }

    /**
     * Same construction for the support page, at path "support".
     */
    public Uri getLocalizedSupportUrl() {
        String languageCode = LanguageUtils.getLanguageString();
        Uri.Builder uriBuilder = Uri.parse(BASE_URL + "support").buildUpon();
        uriBuilder.appendQueryParameter("lang_code", languageCode);

        return uriBuilder.build();
    }

    /**
     * Completable that posts {"value": value} to the account-association endpoint. It completes
     * only when the body's success flag is true. This request has no tag set.
     */
    public Completable associateEmailOrNumber(final String value) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                JSONObject body = new JSONObject();
                try {
                    body.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(JSON, body.toString());
                Request request = new Request.Builder()
                        .url(BASE_URL + "api/auth/associate/login")
                        .post(requestBody)
                        .build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            GenericResponseModel responseModel = parseWithGson(responseBody, GenericResponseModel.class);
                            // When the body cannot be parsed or carries no success flag, this
                            // branch emits a GeneralException.
                            if (responseModel == null || responseModel.success == null) {
                                emitter.onError(new GeneralException());
                            } else {
                                if (responseModel.success) {
                                    emitter.onComplete();
                                } else {
                                    // Only the "user_found_error" code is mapped to a
                                    // UserFoundException; any other error code with success false
                                    // emits a GeneralException.
                                    if (responseModel.error != null && responseModel.error.equals("user_found_error")) {
                                        emitter.onError(new UserFoundException());
                                    } else {
                                        emitter.onError(new GeneralException());
                                    }
                                }
                            }
                        } else {
                            // Non-2xx replies never reach the body checks: 401 gives
                            // AuthException, and any other status gives GeneralException.
                            if (response.code() == 401) {
                                emitter.onError(new AuthException());
                            } else {
                                emitter.onError(new GeneralException());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the received code to the mobile activation endpoint. It follows the same flow as
     * associateEmailOrNumber, except that "invalid_code" is the error code that gets its own
     * exception type.
     */
    public Completable associateValidateNumber(final String code) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                JSONObject body = new JSONObject();
                try {
                    body.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(JSON, body.toString());
                Request request = new Request.Builder()
                        .url(BASE_URL + "api/auth/activate/mobile")
                        .post(requestBody)
                        .build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            GenericResponseModel responseModel = parseWithGson(responseBody, GenericResponseModel.class);
                            // A missing model or success flag emits a GeneralException.
                            if (responseModel == null || responseModel.success == null) {
                                emitter.onError(new GeneralException());
                            } else {
                                if (responseModel.success) {
                                    emitter.onComplete();
                                } else {
                                    // Only "invalid_code" is mapped to an
                                    // InvalidAssociationCodeException; other error codes with
                                    // success false emit a GeneralException.
                                    if (responseModel.error != null && responseModel.error.equals("invalid_code")) {
                                        emitter.onError(new InvalidAssociationCodeException());
                                    } else {
                                        emitter.onError(new GeneralException());
                                    }
                                }
                            }
                        } else {
                            if (response.code() == 401) {
                                emitter.onError(new AuthException());
                            } else {
                                emitter.onError(new GeneralException());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to remove the notification binding named by bindingSid. It succeeds only
     * when the reply has no error, has a response object, and has response.deleted set.
     */
    public Single<DeregisterNotificationResponseModel> deregisterNotification(final String bindingSid) {
        return Single.create(singleSubscriber -> {
            JSONObject body = new JSONObject();
            try {
                body.put("bindingSid", bindingSid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(BASE_URL + "api/messaging/address/deregister")
                    .post(requestBody)
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures here emit GeneralException rather than NetworkException, so
                    // subscribers see them the same way as server-side errors.
                    singleSubscriber.onError(new GeneralException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // A missing body becomes null, which parseWithGson returns as null, ending
                        // in a GeneralException.
                        String responseBody = response.body() != null ? response.body().string() : null;
                        DeregisterNotificationResponseModel responseModel = parseWithGson(responseBody, DeregisterNotificationResponseModel.class);
                        // Example: {"response":{"deleted":false}} parses but still fails, and so
                        // does any reply carrying an error field, even when deleted is true.
                        if (responseModel == null || responseModel.error != null || responseModel.response == null || !responseModel.response.deleted) {
                            singleSubscriber.onError(new GeneralException());
                        } else {
                            singleSubscriber.onSuccess(responseModel);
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
        });
    }

    /**
     * Registers a device address for userId with bindingType fixed to "fcm". Success requires a
     * response object with a non-null sid.
     */
    public Single<RegisterForNotificationModel> registerForNotification(final String userId, final String address) {
        return Single.create(singleSubscriber -> {
            JSONObject body = new JSONObject();
            try {
                body.put("userId", userId);
                body.put("bindingType", "fcm");
                body.put("address", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(BASE_URL + "api/messaging/address/register")
                    .post(requestBody)
                    .build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    singleSubscriber.onError(new GeneralException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseBody = response.body() != null ? response.body().string() : null;
                        RegisterForNotificationModel responseModel = parseWithGson(responseBody, RegisterForNotificationModel.class);
                        if (responseModel == null || responseModel.error != null || responseModel.response == null || responseModel.response.sid == null) {
                            // A bad body emits a plain Exception here, unlike the GeneralException
                            // used by the other methods in this class.
                            singleSubscriber.onError(new Exception());
                        } else {
                            singleSubscriber.onSuccess(responseModel);
                        }
                    } else {
                        // The status mapping matches the rest of the class: 401 gives
                        // AuthException, and any other non-2xx status gives GeneralException.
                        if (response.code() == 401) {
                            singleSubscriber.onError(new AuthException());
                        } else {
                            singleSubscriber.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

}
