/*
 * Builds a lazily run Single for loyalty-program point history through berettaApi, inherited from
 * BaseRepo, with its result handled by a CommonCallbackFactory callback. One instance is created
 * on first use and reused.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.TavHistoryPointModel;

import io.reactivex.Single;

import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyProgramRepo extends BaseRepo {

    private static final String TAV_HISTORY_POINT = "api/loyaltyProgram/historyPoints";

    private static LoyaltyProgramRepo _INSTANCE = null;

    public static LoyaltyProgramRepo getInstance(Context applicationContext){
        if(_INSTANCE == null) _INSTANCE = new LoyaltyProgramRepo(applicationContext.getApplicationContext());
        return _INSTANCE;
    }

    private LoyaltyProgramRepo(Context applicationContext){
        super(applicationContext);
    }

    public Single<TavHistoryPointModel> getTavHistoryPointData(String sessionId) {
        return Single.create(emitter -> {
            HttpUrl.Builder httpBuilder = HttpUrl.parse(berettaApi.getBaseUrl() + TAV_HISTORY_POINT).newBuilder();
            // The zone filter is optional: a null or empty id sends no parameter, while "12" adds
            // shootingZoneId=12.
            if (sessionId != null && !Objects.equals(sessionId, "")) {
                httpBuilder.addQueryParameter("shootingZoneId", sessionId);
            }
            String url = httpBuilder.build().toString();
            // The key holds the full URL with its query, so each zone id gets its own key.
            JSONObject cacheRequestJson = new JSONObject();
            try {
                cacheRequestJson.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(TAV_HISTORY_POINT)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, cacheRequestJson, emitter, TavHistoryPointModel.class));
        });
    }
}
