/*
 * Fetches the locator places list from the server in one blocking call and returns it parsed with
 * Gson, or null on any failure.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.beretta.model.remote.response.GetTavResponse;
import eu.jalvirix.hiengage.beretta.storelocator.StoreGsonModel;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TavLocatorRepo extends BaseRepo {

    private static TavLocatorRepo _INSTANCE;

    private static final String GET_TAVS_ENDPOINT = "api/shooter/locations/locator";

    private TavLocatorRepo(Context context) {
        super(context);
    }

    public static TavLocatorRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new TavLocatorRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Runs synchronously with execute(), so it blocks the calling thread and must run off the
     * Android main thread. It returns null after an IOException, a non-2xx status, an empty body,
     * or a payload not marked successful.
     */
    public StoreGsonModel getTavs() {
        JSONObject jsonCacheRequest = new JSONObject();
        // Building through Uri with no query parameters leaves the URL as base plus path; the same
        // string is also used as the tag.
        String url = Uri.parse(berettaApi.getBaseUrl() + GET_TAVS_ENDPOINT).buildUpon().build().toString();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();
        try {
            Response response = berettaApi.getHttpClient().newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                String responseString = response.body().string();
                GetTavResponse jsonResponse = new Gson().fromJson(responseString,GetTavResponse.class);
                // isSuccess() is checked for null before it is unboxed. Only an explicit true
                // together with non-null locator data is returned.
                if (jsonResponse != null && jsonResponse.isSuccess() != null && jsonResponse.isSuccess() && jsonResponse.getLocatorData() != null) {
                    return jsonResponse.getLocatorData();
                }
            }

        } catch (IOException e) {
            return null;
        }
        return null;
    }

}
