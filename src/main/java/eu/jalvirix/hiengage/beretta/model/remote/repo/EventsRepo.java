package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.EventPreferredResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.EventsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.Single;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Repository for events. It builds the event web page URL, lists events, and toggles an event's
 * favourite state.
 */
public class EventsRepo extends BaseRepo {

    /** The constant events base endpoint URL */
    private static final String EVENTS_BASE_ENDPOINT = "api/shooter/event/";

    /** The constant events base dashboard page URL */
    private static final String EVENTS_BASE_DASHBOARD_PAGE = "event/";

    /** The constant events list endpoint URL */
    private static final String EVENTS_LIST_ENDPOINT = "/list";

    /** The constant events favourite update endpoint URL */
    private static final String EVENTS_FAVOURITE_ENDPOINT = "/favourite";

    /** The constant events dashboard page endpoint URL */
    private static final String EVENTS_DASHBOARD_PAGE = "/appWebPage/event";

    /** Singleton class */
    private static EventsRepo _INSTANCE;

    private EventsRepo(Context context) {
        super(context);
    }

    /**
     * Returns the shared instance of <b><i>EventsRepo</i></b>, creating it if needed
     * @param mContext application context
     * @return instance of <b><i>EventsRepo</i></b>
     */

    public static EventsRepo getInstance(Context mContext) {
        // The singleton is created lazily without synchronization.
        if (_INSTANCE == null) {
            _INSTANCE = new EventsRepo(mContext.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * The result has the form base + "event/" + id + "/appWebPage/event". A null eventId becomes
     * the text "null" in the URL.
     */
    public String getEventPageUrl(String eventId) {
        return berettaApi.getBaseUrl() + EVENTS_BASE_DASHBOARD_PAGE + eventId + EVENTS_DASHBOARD_PAGE;
    }

    public Single<EventsResponseModel> getEvents() {
        return Single.create(e -> {
            String requestUrl = berettaApi.getBaseUrl()
                    + EVENTS_BASE_ENDPOINT
                    + EVENTS_LIST_ENDPOINT;

            JSONObject jsonCacheRequest = new JSONObject();
            jsonCacheRequest.put("url", requestUrl);

            // build new request
            Request req = new Request.Builder()
                    .url(requestUrl)
                    .tag(EVENTS_BASE_ENDPOINT+EVENTS_LIST_ENDPOINT)
                    .build();

            // execute request
            berettaApi.getHttpClient().newCall(req).enqueue(CommonCallbackFactory
                    .create(berettaApi, jsonCacheRequest,e, EventsResponseModel.class));
        });
    }

    public Single<EventPreferredResponseModel> setEventFavourite(Long eventId, boolean isFavourite) {
        return Single.create(e -> {
            // The PUT carries an empty JSON body. The event id and the action are expressed only
            // in the path.
            RequestBody requestBody = RequestBody.create("", BerettaApi.JSON);

            // The path is built from a Long, so a null eventId produces
            // ".../event/null/favourite".
            String requestUrl = EVENTS_BASE_ENDPOINT+ eventId +EVENTS_FAVOURITE_ENDPOINT;

            // build the PUT request with id of event to change
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + requestUrl)
                    .put(requestBody)
                    .tag(requestUrl)
                    .build();

            // execute request
            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                // Every transport failure is turned into a NetworkException, and the original
                // IOException is dropped.
                @Override
                public void onFailure(Call call, IOException ex) {
                    // network error
                    e.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // check that server response is OK
                    if (response.isSuccessful() && response.body() != null) { // HTTP200
                        final String json = response.body().string();

                        //parse the response to EventPreferredResponseModel
                        EventPreferredResponseModel res = berettaApi.fromJson(json, EventPreferredResponseModel.class);

                        // If the body fails to parse or has no success flag, the emitter is
                        // completed with a GeneralException.
                        if (res != null && res.isSuccess() != null) {
                            if (res.isSuccess()) {
                                // success. Send the result to the emitter

                                e.onSuccess(res);
                            } else {
                                // internal error

                                e.onError(new GeneralException());
                            }
                        } else {
                            e.onError(new GeneralException());
                        }
                    } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        // A 401 response maps to AuthException. Every other non-success status
                        // maps to GeneralException.
                        e.onError(new AuthException());
                    } else {
                        // we got some other error.

                        e.onError(new GeneralException());
                    }
                }
            });
        });
    }
}
