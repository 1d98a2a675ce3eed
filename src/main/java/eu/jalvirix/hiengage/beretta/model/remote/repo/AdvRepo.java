/*
 * Exposes the advertising calls as lazy RxJava Single and Completable sources. Each one builds a
 * URL under the banner endpoint, sends it with the shared OkHttp client, and lets
 * CommonCallbackFactory turn the reply into emitter events. Banner and dialog fetches pass the
 * factory a JSON extra holding the URL plus a response class to parse into. The click and
 * show-no-more calls use the completable variant. Nothing is sent until subscription, and each
 * subscription sends a new request.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.AdvertisingDialogResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.adv.BannerResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvRepo extends BaseRepo{
    private static final String ADV_BANNER_ENDPOINT = "api/user/banner";
    /**
     * The series and popup fragments begin with a slash because they are appended to
     * ADV_BANNER_ENDPOINT, which has no trailing slash.
     */
    private static final String ADV_BANNER_SERIES = "/serie/";
    private static final String ADV_POPUP_IN_APP = "/popupInApp/";
    private static final String ADV_CLICK = "/click";
    private static final String ADV_EVENT = "/event";
    private static final String ADVERTISING_DATA_ENDPOINT = "api/user/banner/popupInApp";

    /**
     * The :id placeholder is replaced textually in getAdvertisingShowNoMore; id "5" gives
     * "api/user/banner/popupInApp/5/showNoMore".
     */
    private static final String ADVERTISING_SHOW_NO_MORE = ADVERTISING_DATA_ENDPOINT + "/:id/showNoMore";

    private static AdvRepo _INSTANCE;

    private AdvRepo(Context context) {
        super(context);
    }

    public static AdvRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            // Holds only the application context, so the shared instance does not keep an Activity
            // alive.
            _INSTANCE = new AdvRepo(context.getApplicationContext());
        }

        return _INSTANCE;
    }


    public Single<BannerResponseModel> getSeriesBanner(Long seriesId) {
        return Single.create(emitter -> {
            // seriesId is concatenated as text, so 12 gives base + "api/user/banner/serie/12".
            Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() + ADV_BANNER_ENDPOINT + ADV_BANNER_SERIES + seriesId).buildUpon();
            String url = builder.build().toString();

            // No method is set, so OkHttp sends a GET.
            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .build();

            // The extra JSON carries the request URL to the callback factory together with the
            // class used to parse the reply.
            JSONObject extra = new JSONObject();
            try {
                extra.put("url", url);
            }
            catch(JSONException exc) {
                exc.printStackTrace();
            }

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, extra, emitter, BannerResponseModel.class));
        });
    }

    public Completable bannerClick(Long campaignId, Boolean isPopupInApp) {
        return Completable.create(emitter -> {
            // isPopupInApp is unboxed here; a null value throws inside create, and RxJava delivers
            // that to the subscriber as an error.
            if (isPopupInApp) {
                // The popup path records a click with a GET to base +
                // "api/user/banner/popupInApp/7/click" when campaignId is 7.
                Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() + ADV_BANNER_ENDPOINT + ADV_POPUP_IN_APP + campaignId + ADV_CLICK).buildUpon();
                String url = builder.build().toString();

                Request request = new Request.Builder()
                        .url(url)
                        .tag(url)
                        .build();

                JSONObject extra = new JSONObject();
                try {
                    extra.put("url", url);
                } catch (JSONException exc) {
                    exc.printStackTrace();
                }

                berettaApi.getHttpClient()
                        .newCall(request)
                        .enqueue(CommonCallbackFactory.create(berettaApi, emitter));
            }
            else {
                // Banner clicks are instead posted as a generic event, with the type and campaign
                // id in the JSON body.
                Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() + ADV_BANNER_ENDPOINT + ADV_EVENT).buildUpon();
                String url = builder.build().toString();

                JSONObject extra = new JSONObject();
                try {
                    extra.put("type", "click");
                    extra.put("campaignId", campaignId);
                }
                catch(JSONException exc) {
                    exc.printStackTrace();
                }

                RequestBody requestBody = RequestBody.create(extra.toString(), BerettaApi.JSON);

                Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .tag(url)
                        .build();

                berettaApi.getHttpClient()
                        .newCall(request)
                        .enqueue(CommonCallbackFactory.create(berettaApi, emitter));
            }
        });
    }

    public Completable getAdvertisingShowNoMore(String id) {
        return Completable.create(emitter -> {
            // HttpUrl.parse and newBuilder round-trip the string, so the URL that is sent and
            // tagged is OkHttp's normalized form.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(berettaApi.getBaseUrl() + ADVERTISING_SHOW_NO_MORE.replace(":id", id))
                    .newBuilder();
            String url = urlBuilder.build().toString();

            JSONObject extra = new JSONObject();
            try {
                extra.put("url", url);
            }
            catch(JSONException exc) {
                exc.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(url)
                    .build();

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, emitter));
        });
    }

    /**
     * Get advertising dialog or banner data
     *
     * @return a Single observable for rx logic
     */
    public Single<AdvertisingDialogResponseModel> getAdvertisingDialogData() {
        return Single.create(emitter -> {
            // Fetches the popup data from the same popupInApp path that ADVERTISING_SHOW_NO_MORE
            // extends, parsing it into AdvertisingDialogResponseModel.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(berettaApi.getBaseUrl() + ADVERTISING_DATA_ENDPOINT)
                    .newBuilder();
            String url = urlBuilder.build().toString();

            JSONObject extra = new JSONObject();
            try {
                extra.put("url", url);
            }
            catch(JSONException exc) {
                exc.printStackTrace();
            }

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(url)
                    .build();

            berettaApi.getHttpClient()
                    .newCall(request)
                    .enqueue(CommonCallbackFactory.create(berettaApi, extra, emitter, AdvertisingDialogResponseModel.class));
        });
    }
}
