/*
 * Registers and removes this device's push address on the server and fetches a messaging token,
 * each as a lazily run Single whose callback comes from CommonCallbackFactory. Two path sets
 * coexist: the methods ending in Old call the messaging address endpoints, and the others call the
 * notification address endpoints. Every request goes through berettaApi, inherited from BaseRepo,
 * and a single instance is created on first use.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.DeregisterNotificationResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.RegisterForNotificationModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TwilioTokenResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.Single;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsRepo extends BaseRepo {

    /**
     * Paths are appended to berettaApi's base URL by plain concatenation, so the base must end
     * where these paths begin.
     */
    private static final String REGISTER_FOR_NOTIFICATIONS = "api/messaging/address/register";
    private static final String DEREGISTER_FROM_NOTIFICATIONS = "api/messaging/address/deregister";
    /**
     * The query string is part of the constant, so it reaches both the request and its cache key
     * without any builder step.
     */
    private static final String GET_TWILIO_TOKEN = "api/messaging/token?type=fcm";
    private static final String REGISTER_FOR_NOTIFICATIONS_v2 = "api/notification/address/register";
    private static final String DEREGISTER_FROM_NOTIFICATIONS_v2 = "api/notification/address/deregister";

    private static NotificationsRepo _INSTANCE = null;

    /**
     * Created once on first call; the context of later calls is ignored.
     */
    public static NotificationsRepo getInstance(Context applicationContext){
        if(_INSTANCE == null) _INSTANCE = new NotificationsRepo(applicationContext.getApplicationContext());
        return _INSTANCE;
    }

    private NotificationsRepo(Context applicationContext){
        super(applicationContext);
    }

    /**
     * Sends user id, binding type and token as the address in a POST body to the older register
     * path.
     */
    public Single<RegisterForNotificationModel> registerForNotificationOld(String userId, String token) {
        return Single.create(emitter -> {
            JSONObject bodyJSON = new JSONObject();

            try {
                bodyJSON.put("userId", userId);
                bodyJSON.put("bindingType", "fcm");
                bodyJSON.put("address", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(bodyJSON.toString(), BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + REGISTER_FOR_NOTIFICATIONS)
                    .post(body)
                    .build();

            // For POSTs the body JSON itself goes to the factory as the request JSON, where the
            // GET methods pass a {"url": ...} object.
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, bodyJSON, emitter, RegisterForNotificationModel.class));
        });
    }

    /**
     * Sends only the platform and the token to the newer register path; no user id goes in the
     * body.
     */
    public Single<GenericCachedResponseModel> registerForNotification(String userId, String token) {
        return Single.create(emitter -> {
            JSONObject bodyJSON = new JSONObject();

            try {
                bodyJSON.put("platform", "android");
                bodyJSON.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(bodyJSON.toString(), BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + REGISTER_FOR_NOTIFICATIONS_v2)
                    .post(body)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, bodyJSON, emitter, GenericCachedResponseModel.class));
        });
    }

    /**
     * Removes a binding on the older path by its binding id, not by token.
     */
    public Single<DeregisterNotificationResponseModel> deregisterNotificationOld(String bindingSid) {
        return Single.create(emitter -> {
            JSONObject bodyJSON = new JSONObject();

            try {
                bodyJSON.put("bindingSid", bindingSid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(bodyJSON.toString(), BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + DEREGISTER_FROM_NOTIFICATIONS)
                    .post(body)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, bodyJSON, emitter, DeregisterNotificationResponseModel.class));
        });
    }

    /**
     * Uses DELETE with a JSON body holding the token; OkHttp's delete(body) permits a body on this
     * method.
     */
    public Single<DeregisterNotificationResponseModel> deregisterNotification(String token) {
        return Single.create(emitter -> {
            JSONObject bodyJSON = new JSONObject();

            try {
                bodyJSON.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(bodyJSON.toString(), BerettaApi.JSON);

            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + DEREGISTER_FROM_NOTIFICATIONS_v2)
                    .delete(body)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, bodyJSON, emitter, DeregisterNotificationResponseModel.class));
        });
    }

    /**
     * Issues a GET whose URL and {"url": ...} key both carry the query from the constant.
     */
    public Single<TwilioTokenResponseModel> getTwilioToken() {
        return Single.create(emitter -> {
            String url = Uri.parse(berettaApi.getBaseUrl() + GET_TWILIO_TOKEN).buildUpon()
                    .build().toString();

            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            JSONObject cacheRequestJSON = new JSONObject();
            try {
                cacheRequestJSON.put("url", url);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, cacheRequestJSON, emitter, TwilioTokenResponseModel.class));
        });
    }
}
