package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetAchievementsResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetGamificationReponseModel;

import io.reactivex.Single;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repository for the shooter's gamification summary and achievements list. Both are read through
 * the shared caching callback.
 */
public class GamificationRepo extends BaseRepo {

    /** The constant Gamification base endpoint URL */
    private static final String GAMIFICATION = "api/shooter/gamification/";

    /** The constant Gamification achievements base endpoint URL */
    private static final String GAMIFICATION_ACHIEVEMENTS = "api/shooter/gamification/achievements";

    /** Singleton class */
    private static GamificationRepo _INSTANCE;

    private GamificationRepo(Context context) {
        super(context);
    }

    /**
     * Returns the shared instance of <b><i>GamificationRepo</i></b>, creating it if needed
     * @param mContext application context
     * @return instance of <b><i>GamificationRepo</i></b>
     */

    public static GamificationRepo getInstance(Context mContext) {
        // This lazy singleton is not thread-safe on first access.
        if (_INSTANCE == null) {
            _INSTANCE = new GamificationRepo(mContext.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * This method is used to get the Gamification data
     * @return Gamification data
     */
    public Single<GetGamificationReponseModel> getGamificationData() {
        return Single.create(e -> {
            // The URL goes through HttpUrl to normalize it. HttpUrl.parse returns null for an
            // invalid base URL, and newBuilder would then throw inside the emitter.
            String requestUrl = HttpUrl.parse(berettaApi.getBaseUrl()
                    + GAMIFICATION)
                    .newBuilder()
                    .build().toString();

            // The cache key is {"url": normalized URL}, which matches the string actually
            // requested.
            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", requestUrl);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // build new request
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .get()
                    .tag(GAMIFICATION)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, jsonCacheRequest,e, GetGamificationReponseModel.class));
        });
    }

    /**
     * This method is used to get the Achievements list of the user
     * @return list of Achievements of the user
     */
    public Single<GetAchievementsResponseModel> getAchievementsList() {
        return Single.create(e -> {
            // This follows the same normalization and caching pattern as getGamificationData,
            // applied to the achievements path.
            String requestUrl = HttpUrl.parse(berettaApi.getBaseUrl()
                    + GAMIFICATION_ACHIEVEMENTS)
                    .newBuilder()
                    .build().toString();

            JSONObject jsonCacheRequest = new JSONObject();
            try {
                jsonCacheRequest.put("url", requestUrl);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // build new request
            Request request = new Request.Builder()
                    .url(requestUrl)
                    .get()
                    .tag(GAMIFICATION_ACHIEVEMENTS)
                    .build();
            berettaApi.getHttpClient().newCall(request).enqueue(CommonCallbackFactory
                    .create(berettaApi, jsonCacheRequest,e, GetAchievementsResponseModel.class));
        });
    }
}
