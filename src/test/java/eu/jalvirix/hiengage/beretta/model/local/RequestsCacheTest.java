/*
 * Drives CommonCachedSingleEmitterCallback directly inside Single.create twice, with the same
 * request key and no real network call. The first run feeds it a 200 response, then checks that
 * the result is not marked cached and that the stored text equals the body exactly. The second run
 * reports an IOException to a new callback, which has to emit the stored response, marked cached
 * and parsed into GetDiscountCode.
 */
package eu.jalvirix.hiengage.beretta.model.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCachedSingleEmitterCallback;
import eu.jalvirix.hiengage.beretta.model.remote.response.GetDiscountCode;

import io.reactivex.Single;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The request cache as the cached callbacks use it: a good response is kept under its request key
 * and handed back as received (spaces kept), marked cached, when the same request later fails on
 * the network.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsCacheTest {

    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void lastGoodResponseIsReplayedWhenTheNetworkFails() throws Exception {
        RequestsCacheHelper cache = RequestsCacheHelper.getInstance(ApplicationProvider.getApplicationContext());
        Gson gson = new Gson();
        // Cache lookups go by key.toString(), so building the key once gives both runs and the
        // check the same string.
        JSONObject key = new JSONObject().put("url", "api/shooter/discount").put("user_id", 42);
        // The space inside "SPRING 10" lets the test show that stored and replayed text keep
        // whitespace within values.
        String body = "{\"success\":true,\"response\":{\"discountCode\":\"SPRING 10\"}}";

        // The Call argument is null, and blockingGet waits for the callback to emit through the
        // emitter.
        GetDiscountCode live = Single.<GetDiscountCode>create(emitter ->
                new CommonCachedSingleEmitterCallback<>(gson, cache, key, emitter, GetDiscountCode.class)
                        .onResponse(null, ok(body))).blockingGet();
        assertFalse(live.isCached());
        assertEquals(body, cache.getCachedRequest(key.toString()).getResponse());

        // Only the cache links the two runs, because this callback and emitter are new.
        GetDiscountCode replayed = Single.<GetDiscountCode>create(emitter ->
                new CommonCachedSingleEmitterCallback<>(gson, cache, key, emitter, GetDiscountCode.class)
                        .onFailure(null, new IOException("offline"))).blockingGet();
        assertTrue(replayed.isCached());
        assertEquals("SPRING 10", replayed.response.discountCode);
    }

    /**
     * Builds the smallest Response that okhttp's Builder accepts; build() throws unless request,
     * protocol, message and a non-negative code are set.
     */
    private static Response ok(String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://localhost/api/shooter/discount").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
    }
}
