/*
 * Wraps the range portal's REST endpoints as RxJava Completable and Single sources. Each one
 * builds an OkHttp request when subscribed, enqueues it, and turns the outcome into a single
 * emitter signal. A 401 becomes AuthException, other non-2xx replies become GeneralException, and
 * transport failures become NetworkException. Accepted bodies are parsed with parseWithGson.
 * Several read endpoints also save the raw body in RequestsCacheHelper under a JSON key built from
 * the URL (plus the POST body, where there is one), and replay it when the network call fails.
 * Both instance fields must be non-null before any source is subscribed.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.sdlite.SDLiteFieldsResponseModel;
import eu.jalvirix.hiengage.beretta.network.sdlite.SDLiteResponseModel;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No per-call state is kept on the instance. Each subscription builds its own request, cache key
 * and callback, so one source can be subscribed several times and each subscription sends a new
 * request.
 */
public class BerettaAPI {

    /**
     * Every relative path is appended to this value with no separator, so it must end with "/". It
     * is read inside each lambda when the source is subscribed, so a change affects later
     * subscriptions only. Cache keys embed the full URL, so entries saved under one base URL are
     * not found under another.
     */
    public static String BASE_URL = "https://api.range-portal.example/";
    /**
     * Media type for every request body, including the empty bodies sent with PUT.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every method. enqueue runs callbacks on OkHttp's dispatcher threads, so emitter
     * signals arrive off the main thread unless the subscriber switches threads.
     */
    private OkHttpClient httpClient;
    /**
     * Written on accepted responses of the cached read endpoints and read back in their onFailure
     * handlers. The write methods never touch it.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Sends a PUT with an empty JSON body. accountType is appended to the path as given, with no
     * encoding in this code. The source completes only when the body parses to a
     * GenericResponseModel with no error and success true. A parsed but rejected body yields a
     * plain Exception, which a subscriber can tell apart from the GeneralException used for
     * non-2xx replies.
     */
    public Completable toggleAccountPrivacySettingsStatus(String accountType) {
        return Completable.create(emitter -> {
            String requestUrl = "api/shooter/privacy/account/type/" + accountType;
            // OkHttp requires a body for PUT, so an empty JSON body is attached even though the
            // endpoint takes its input from the path.
            RequestBody formBody = RequestBody.create(JSON, "");
            Request request = new Request.Builder()
                    .url(BASE_URL + requestUrl)
                    .put(formBody)
                    .tag(requestUrl)
                    .build();
            // A new Call per subscription. enqueue returns at once, and exactly one of onFailure
            // or onResponse later drives the emitter.
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Any IOException, such as a timeout or refused connection, is reported as a
                    // bare NetworkException. The original exception is not attached.
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // isSuccessful means a status from 200 to 299. A 2xx reply with no body falls
                    // to the else branch and, not being 401, becomes GeneralException.
                    if (response.isSuccessful() && response.body() != null) {
                        // string() reads the whole body and closes it, so it can be called only
                        // once per response.
                        String responseString = response.body().string();
                        GenericResponseModel genericResult = parseWithGson(responseString, GenericResponseModel.class);
                        if (genericResult != null && genericResult.error == null && genericResult.success) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
                        }
                    } else {
                        // Only 401 maps to AuthException. Every other status, including 403,
                        // becomes GeneralException.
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
     * Same flow and error mapping as toggleAccountPrivacySettingsStatus, but scoped to one zone.
     * For zoneId 12 the path is "api/shooter/privacy/zone/12/type/" followed by accountType. A
     * null zoneId is concatenated as the text "null".
     */
    public Completable toggleTavPrivacySettingsStatus(Integer zoneId,String accountType) {
        return Completable.create(emitter -> {
            String requestUrl = "api/shooter/privacy/zone/" + zoneId + "/type/" + accountType;
            RequestBody formBody = RequestBody.create(JSON, "");
            Request request = new Request.Builder()
                    .url(BASE_URL + requestUrl)
                    .put(formBody)
                    .tag(requestUrl)
                    .build();
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        GenericResponseModel genericResult = parseWithGson(responseString, GenericResponseModel.class);
                        if (genericResult != null && genericResult.error == null && genericResult.success) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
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
     * GETs the terms permission status and falls back to the cache when the network fails.
     * setPrivacyPolicy PUTs to the same URL but does not write the cache. So after accepting while
     * online, an offline read here still returns the last status fetched by this method.
     */
    public Single<PrivacyPolicyResponseModel> getPrivacyPolicyStatus() {
        return Single.create(emitter -> {
            String url = BASE_URL + "api/auth/termsPermission";
            JSONObject requestBodyString = new JSONObject();
            // JSONObject.put declares the checked JSONException and is not caught here. The
            // subscribe lambda may throw it, and Single.create then delivers it through onError.
            requestBodyString.put("url", url);

            // No method is set on the builder, so the request is a GET.
            Request request = new Request.Builder()
                    .url(url)
                    .tag("api/auth/termsPermission")
                    .build();
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The key is built from a JSONObject holding only the full URL, so the lookup
                    // depends on this endpoint's path.
                    RequestsCacheModel cachedObj = requestsCacheHelper.getCachedRequest(requestBodyString.toString());
                    // A cached entry that no longer parses is reported as NetworkException, the
                    // same as having no entry. The return prevents a second signal from the line
                    // after the block.
                    if (cachedObj != null) {
                        PrivacyPolicyResponseModel result = parseWithGson(cachedObj.getResponse(), PrivacyPolicyResponseModel.class);
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");
                        if (result != null) {
                            emitter.onSuccess(result);
                        } else {
                            emitter.onError(new NetworkException());
                        }
                        return;
                    }
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is cached only after it parses and has no error field, so an error
                    // reply never replaces a good cached entry. The save happens before onSuccess,
                    // so the entry exists by the time the subscriber runs.
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        PrivacyPolicyResponseModel result = parseWithGson(responseString, PrivacyPolicyResponseModel.class);
                        if (result != null && result.getError() == null) {
                            LogUtils.LOGD("Cache", "Call Success, save in cache");
                            requestsCacheHelper.saveCallToCache(requestBodyString.toString(), responseString);
                            emitter.onSuccess(result);
                        } else {
                            // A parsed reply carrying an error, or an unparseable body, yields a
                            // plain Exception rather than GeneralException.
                            emitter.onError(new Exception());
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
     * PUTs {"accepted": true} or {"accepted": false} to the same URL and tag that
     * getPrivacyPolicyStatus reads. It completes under the same GenericResponseModel rule as the
     * other write methods.
     */
    public Completable setPrivacyPolicy(boolean shouldAcceptPrivacyPolicy) {
        return Completable.create(emitter -> {
            String url = BASE_URL + "api/auth/termsPermission";
            JSONObject requestBody = new JSONObject();
            requestBody.put("accepted", shouldAcceptPrivacyPolicy);
            RequestBody formBody = RequestBody.create(JSON, requestBody.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .tag("api/auth/termsPermission")
                    .build();
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        GenericResponseModel genericResult = parseWithGson(responseString, GenericResponseModel.class);
                        if (genericResult != null && genericResult.error == null && genericResult.success) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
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
     * GETs the event list. The parsing, caching and fallback logic is the same as
     * getPrivacyPolicyStatus, with EventsResponseModel as the target type.
     */
    public Single<EventsResponseModel> getEvents() {
        return Single.create(emitter -> {
            String url = BASE_URL + "api/shooter/event//list";
            JSONObject requestBodyString = new JSONObject();
            requestBodyString.put("url", url);
            Request request = new Request.Builder()
                    .url(url)
                    .tag("api/shooter/event//list")
                    .build();
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The cache key is {"url": full URL} here as well, built the same way as in
                    // getPrivacyPolicyStatus.
                    RequestsCacheModel cachedObj = requestsCacheHelper.getCachedRequest(requestBodyString.toString());
                    if (cachedObj != null) {
                        EventsResponseModel result = parseWithGson(cachedObj.getResponse(), EventsResponseModel.class);
                        LogUtils.LOGD("Cache", "Call Failed, load from cache");
                        if (result != null) {
                            emitter.onSuccess(result);
                        } else {
                            emitter.onError(new NetworkException());
                        }
                        return;
                    }
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        EventsResponseModel result = parseWithGson(responseString, EventsResponseModel.class);
                        // Only replies without an error field are cached and emitted. Any other
                        // parsed result becomes a plain Exception.
                        if (result != null && result.getError() == null) {
                            LogUtils.LOGD("Cache", "Call Success, save in cache");
                            requestsCacheHelper.saveCallToCache(requestBodyString.toString(), responseString);
                            emitter.onSuccess(result);
                        } else {
                            emitter.onError(new Exception());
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
     * PUTs an empty JSON body to the event's favourite path and emits the parsed model, so the
     * subscriber reads the outcome from it. Rejected replies use GeneralException here, not plain
     * Exception. For eventId 7 the path is "api/shooter/event/7/favourite".
     */
    public Single<EventPreferredResponseModel> setEventFavourite(Long eventId,boolean isFavourite) {
        return Single.create(emitter -> {
            RequestBody formBody = RequestBody.create(JSON, "");
            String requestUrl = "api/shooter/event/" + eventId + "/favourite";
            Request request = new Request.Builder()
                    .url(BASE_URL + requestUrl)
                    .put(formBody)
                    .tag(requestUrl)
                    .build();

            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Unlike the other methods, this branch tests only the status and goes
                    // straight to response.body().
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        EventPreferredResponseModel result = parseWithGson(responseString, EventPreferredResponseModel.class);
                        // isSuccess() returns a Boolean object. The null check must come before
                        // the unboxing on the next line, or a missing field would throw
                        // NullPointerException inside the callback.
                        if (result != null && result.isSuccess() != null) {
                            if(result.isSuccess()){
                                emitter.onSuccess(result);
                            } else {
                                emitter.onError(new GeneralException());
                            }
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
     * Builds a URL for a web view and sends no request. This path has no "api/" prefix. For
     * seriesId 42 the result is BASE_URL followed by
     * "user/ajax/serie/compak/machineConfiguration/42".
     */
    public String getCompakTrajectoriesWebView(Long seriesId){
        return BASE_URL + "user/ajax/serie/compak/machineConfiguration/" + seriesId;
    }

    /**
     * GETs the field list with a cache fallback keyed by {"url": full URL}. A reply is accepted,
     * cached and emitted only if it parses, has a non-null response and has no error. That is
     * stricter than the privacy and events endpoints, which do not check the response field.
     */
    public Single<SDLiteFieldsResponseModel> getSDLiteFields() {
        return Single.create(emitter -> {
            String requestUrl = "api/shooter/serie/lite/tavListWithFields";
            JSONObject requestBodyString = new JSONObject();
            try {
                requestBodyString.put("url", BASE_URL + requestUrl);
            } catch (JSONException e){
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(BASE_URL + requestUrl)
                    .tag(requestUrl)
                    .build();
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Fallback: a missing entry and an entry that does not parse both end in
                    // NetworkException below.
                    RequestsCacheModel cachedObj = requestsCacheHelper.getCachedRequest(requestBodyString.toString());
                    if (cachedObj != null) {
                        SDLiteFieldsResponseModel result = parseWithGson(cachedObj.getResponse(), SDLiteFieldsResponseModel.class);
                        if (result != null) {
                            emitter.onSuccess(result);
                            return;
                        }
                    }
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // A 2xx reply with no body leaves responseString null. Whether that passes
                        // then depends entirely on what parseWithGson returns for null.
                        String responseString = null;
                        if(response.body() != null){
                            responseString = response.body().string();
                        }
                        SDLiteFieldsResponseModel result = parseWithGson(responseString, SDLiteFieldsResponseModel.class);
                        // Any rejection here, including a missing response field, is reported as
                        // GeneralException.
                        if (result != null && result.getResponse() != null && result.getError() == null) {
                            requestsCacheHelper.saveCallToCache(requestBodyString.toString(), responseString);
                            emitter.onSuccess(result);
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
     * Fetches heats for one field and time slot by POSTing the filters as JSON. The cache key
     * holds the URL and the filters, so an offline fallback returns only heats stored for the
     * same date, tavName, fieldNumber and timeSlot.
     */
    public Single<SDLiteResponseModel> getSDLiteData(String tavName,Long fieldNumber,String date,String timeSlot) {
        return Single.create(emitter -> {
            String requestUrl = "api/shooter/serie/lite/heats";
            // Sent as the POST body. fieldNumber is stored as a JSON number, and a null argument
            // removes that key under org.json's put. For example, a null timeSlot drops "timeSlot"
            // from both the request and the cache key.
            JSONObject requestBody = new JSONObject();
            // Used only as the cache key, as {"url": ..., "body": ...}. It holds the filters so
            // that each set of filters has its own key.
            JSONObject requestBodyString = new JSONObject();
            try {
                requestBody.put("date", date);
                requestBody.put("tavName", tavName);
                requestBody.put("fieldNumber", fieldNumber);
                requestBody.put("timeSlot", timeSlot);
                requestBodyString.put("url", BASE_URL + requestUrl);
                requestBodyString.put("body", requestBody.toString());
            } catch (JSONException e){
                e.printStackTrace();
            }

            // Serialized from the same object that was embedded in the cache key, so the bytes
            // sent match the key's "body" entry.
            RequestBody formBody = RequestBody.create(JSON, requestBody.toString());

            Request request = new Request.Builder()
                    .url(BASE_URL + requestUrl)
                    .tag(requestUrl)
                    .post(formBody)
                    .build();
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // The lookup succeeds only if a previous accepted call used identical filters,
                    // because the key embeds the serialized body.
                    RequestsCacheModel cachedObj = requestsCacheHelper.getCachedRequest(requestBodyString.toString());
                    if (cachedObj != null) {
                        SDLiteResponseModel result = parseWithGson(cachedObj.getResponse(), SDLiteResponseModel.class);
                        if (result != null) {
                            emitter.onSuccess(result);
                            return;
                        }
                    }
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseString = null;
                        if(response.body() != null){
                            responseString = response.body().string();
                        }
                        SDLiteResponseModel result = parseWithGson(responseString, SDLiteResponseModel.class);
                        // Same acceptance rule as getSDLiteFields: a non-null response and no
                        // error. Only then is the body cached under the filter-specific key.
                        if (result != null && result.getResponse() != null && result.getError() == null) {
                            requestsCacheHelper.saveCallToCache(requestBodyString.toString(), responseString);
                            emitter.onSuccess(result);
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
     * GETs the banner for one series and emits only the inner BannerResponseModelInner, not the
     * wrapper. Unlike the relative-path tags used elsewhere, this request is tagged with the full
     * URL. The cache key is {"url": url}.
     */
    public Single<BannerResponseModel.BannerResponseModelInner> getSeriesBanner(final Long seriesId) {
        return Single.create(emitter -> {
            // Parsing and rebuilding the Uri with no changes adds no query parameters. The result
            // is the concatenated URL in Uri's string form.
            Uri builtUri = Uri.parse(BASE_URL + "api/user/banner/serie/" + seriesId)
                    .buildUpon()
                    .build();
            String url = builtUri.toString();
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            JSONObject requestBodyString = new JSONObject();
            try {
                requestBodyString.put("url", url);
            } catch (JSONException e){
                e.printStackTrace();
            }

            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    RequestsCacheModel cachedObj = requestsCacheHelper.getCachedRequest(requestBodyString.toString());
                    if (cachedObj != null) {
                        BannerResponseModel result = parseWithGson(cachedObj.getResponse(), BannerResponseModel.class);
                        // The cached body must pass the same checks as a fresh one. A stored entry
                        // whose response is null or whose error is set ends in NetworkException.
                        if (result != null && result.getResponse() != null && result.getError() == null) {
                            // The response field is read directly. It is the same value
                            // getResponse() was checked against above.
                            emitter.onSuccess(result.response);
                            return;
                        }
                    }
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseString = null;
                        if(response.body() != null){
                            responseString = response.body().string();
                        }
                        BannerResponseModel result = parseWithGson(responseString, BannerResponseModel.class);
                        if (result != null && result.getResponse() != null && result.getError() == null) {
                            requestsCacheHelper.saveCallToCache(requestBodyString.toString(), responseString);
                            emitter.onSuccess(result.response);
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
     * GETs a one-time code for the training service, with a cache fallback keyed by {"url": url}.
     * A fresh reply must carry an otp and a userId and no error before it is cached and emitted.
     */
    public Single<TrainingServiceOtpResponseModel> getTrainingServiceOtp() {
        return Single.create(emitter -> {
            Uri builtUri = Uri.parse(BASE_URL + "api/trainingService/auth/generateOtp")
                    .buildUpon()
                    .build();
            String url = builtUri.toString();
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            JSONObject requestBodyString = new JSONObject();
            try {
                requestBodyString.put("url", url);
            } catch (JSONException e){
                e.printStackTrace();
            }

            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    RequestsCacheModel cachedObj = requestsCacheHelper.getCachedRequest(requestBodyString.toString());
                    if (cachedObj != null) {
                        TrainingServiceOtpResponseModel result = parseWithGson(cachedObj.getResponse(), TrainingServiceOtpResponseModel.class);
                        // The fallback check does not test userId. Within this class, though, a
                        // body is saved under this key only after passing the fresh check, which
                        // includes userId.
                        if (result != null && result.getOtp() != null && result.getError() == null) {
                            emitter.onSuccess(result);
                            return;
                        }
                    }
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String responseString = null;
                        if(response.body() != null){
                            responseString = response.body().string();
                        }
                        TrainingServiceOtpResponseModel result = parseWithGson(responseString, TrainingServiceOtpResponseModel.class);
                        if (result != null && result.getOtp() != null && result.getUserId() != null && result.getError() == null) {
                            requestsCacheHelper.saveCallToCache(requestBodyString.toString(), responseString);
                            emitter.onSuccess(result);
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
     * Records a banner click and emits true on any 2xx reply, never false. Popup banners use a GET
     * to "api/user/banner/popupInApp/{id}/click". Other banners POST
     * {"type":"click","campaignId":id} to "api/user/banner/event". The Boolean argument is
     * unboxed, so null throws NullPointerException, which Single.create delivers through onError.
     */
    public Single<Boolean> bannerClick(final Long bannerCampaign,final Boolean isPopupInApp) {
        return Single.create(emitter -> {
            if(isPopupInApp){
                Uri builtUri = Uri.parse(BASE_URL + "api/user/banner/popupInApp/" + bannerCampaign + "/click")
                        .buildUpon()
                        .build();
                String url = builtUri.toString();
                Request request = new Request.Builder()
                        .url(url)
                        .tag(url)
                        .build();

                JSONObject requestBodyString = new JSONObject();
                try {
                    requestBodyString.put("url", url);
                } catch (JSONException e){
                    e.printStackTrace();
                }

                Call call = this.httpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        emitter.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The reply body is not parsed. The status alone decides the outcome.
                        if (response.isSuccessful()) {
                            emitter.onSuccess(true);
                        } else {
                            if (response.code() == 401) {
                                emitter.onError(new AuthException());
                            } else {
                                emitter.onError(new GeneralException());
                            }
                        }
                    }
                });
            } else {
                Uri builtUri = Uri.parse(BASE_URL + "api/user/banner/event")
                        .buildUpon()
                        .build();
                String url = builtUri.toString();
                JSONObject requestBody = new JSONObject();
                try {
                    requestBody.put("type", "click");
                    // campaignId is stored as a JSON number, and a null value removes the key
                    // under org.json's put.
                    requestBody.put("campaignId",bannerCampaign);
                } catch (JSONException e){
                    e.printStackTrace();
                }
                RequestBody formBody = RequestBody.create(JSON, requestBody.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .tag(url)
                        .post(formBody)
                        .build();


                Call call = this.httpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        emitter.onError(new NetworkException());
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Same status-only mapping as the popup branch above.
                        if (response.isSuccessful()) {
                            emitter.onSuccess(true);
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
     * POSTs {"user_id": userId} and completes only when the reply parses to a GenericResponseModel
     * with no error and success true. A rejected body yields a plain Exception. Transport and
     * status failures map as in the other methods.
     */
    public Completable deleteUser(Long userId) {
        return Completable.create(emitter -> {
            String url = BASE_URL + "api/user/deleteUser";
            JSONObject requestBody = new JSONObject();
            // An uncaught JSONException from put is thrown from the subscribe lambda and delivered
            // through onError by Completable.create.
            requestBody.put("user_id", userId);
            RequestBody formBody = RequestBody.create(JSON, requestBody.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .tag("api/user/deleteUser")
                    .build();
            Call call = this.httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String responseString = response.body().string();
                        GenericResponseModel genericResult = parseWithGson(responseString, GenericResponseModel.class);
                        if (genericResult != null && genericResult.error == null && genericResult.success) {
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception());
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
     * Three outcomes for a registration: a server-side RegistrationError, a network failure, or
     * success with no payload.
     */
    public interface RegistrationCallback {
        void onError(RegistrationResponse.RegistrationError error);

        void onNetworkError();

        void onResponse();
    }

    /**
     * Same three outcomes as RegistrationCallback, except that success carries the AuthResponse
     * and errors carry an AuthenticationError.
     */
    public interface AuthenticationCallback {
        void onError(AuthResponse.AuthenticationError error);

        void onNetworkError();

        void onResponse(AuthResponse response);
    }

    /**
     * Four outcomes, mirroring the exception mapping of the Rx methods: auth failure, other
     * failure, network failure and a parsed result. Each one receives the Call, so the implementer
     * can tell which request it belongs to.
     */
    public interface ResponseCallback<T> {
        void onAuthError(Call call);

        void onError(Call call);

        void onNetworkError(Call call);

        void onResponse(Call call, T response);
    }
}
