/*
 * Bridges an OkHttp asynchronous call to an RxJava Single, keeping a cache of good answers keyed
 * by the request JSON. onResponse reads the body once and parses it into the requested type. Only
 * an envelope with no error and a true success flag is saved to the cache and emitted. When the
 * call fails in transport, onFailure looks up the same key and emits the stored copy flagged as
 * cached. Without a stored copy, onFailure reports a NetworkException. Server errors become
 * exceptions through ResponseError.emitException, HTTP 401 becomes AuthException, and every other
 * failure becomes GeneralException.
 */
package eu.jalvirix.hiengage.beretta.model.remote.callback;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.SingleEmitter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonCachedSingleEmitterCallback<T extends GenericCachedResponseModel> implements Callback  {
    Gson gson;
    RequestsCacheHelper requestsCacheHelper;
    /**
     * Its toString() is the cache key for both saving and lookup, so the request must serialize to
     * the same string on each call for the fallback to find it.
     */
    JSONObject jsonCacheRequest;

    SingleEmitter<T> emitter;
    Class<T> type;

    /**
     * Takes the Gson instance and the cache helper from the API object, so every callback built
     * this way shares that object's cache.
     */
    public CommonCachedSingleEmitterCallback(BerettaApi berettaApi,
                                       JSONObject jsonCacheRequest,
                                       SingleEmitter<T> emitter,
                                       Class<T> type
    ) {
        this(berettaApi.gson,
                berettaApi.getRequestsCacheHelper(),
                jsonCacheRequest,
                emitter,
                type
        );
    }

    public CommonCachedSingleEmitterCallback(Gson gson,
                                             RequestsCacheHelper requestsCacheHelper,
                                             JSONObject jsonCacheRequest,
                                             SingleEmitter<T> emitter,
                                             Class<T> type
    ) {
        this.gson = gson;
        this.requestsCacheHelper = requestsCacheHelper;
        this.jsonCacheRequest = jsonCacheRequest;
        this.emitter = emitter;
        this.type = type;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // try to retrieve cached response and set isCached flag to true before emitter onSuccess
        RequestsCacheModel request = requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

        // With no cached entry there is nothing to fall back on, so the network error is reported,
        // unless the subscriber has disposed (a cancelled call also ends here).
        if (request!=null) {
            // A stored body that no longer parses into the type yields null, and the next check
            // then reports a network error instead of a cached answer.
            T response = BerettaApi.fromJson(gson, request.getResponse(), type);
            if (response!=null) {
                // The flag lets subscribers tell a replayed answer from a fresh one, since both
                // arrive through the same onSuccess.
                response.setCached(true);
                emitter.onSuccess(response);
            } else {
                emitter.tryOnError(new NetworkException());
            }
            // Returning here stops the fall-through to the final tryOnError, so a single signal
            // reaches the emitter.
            return;
        }

        emitter.tryOnError(new NetworkException());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful() && response.body() != null) {
            // save in case of generic network error (filling cache)
            String serverResponse;
            try {
                // The body can be read only once, so the text is kept and reused both for parsing
                // and as the cached value.
                serverResponse = response.body().string();
            } catch (IOException e) {
                // A failed body read is treated like a transport failure, so the cached fallback
                // still applies.
                onFailure(call, e);
                return;
            }

            T parsedResponse = BerettaApi.fromJson(gson, serverResponse, type);

            if (parsedResponse!=null) {
                if (parsedResponse.getError()==null && parsedResponse.isSuccess()) {
                    // Only clean successes are stored, so the fallback never replays a server
                    // error; a later success with the same key replaces the earlier entry in the
                    // helper.
                    requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), serverResponse);
                    emitter.onSuccess(parsedResponse);
                } else {
                    // The envelope parsed but reported a problem; emitException maps the error
                    // object to a specific exception, and nothing is cached.
                    emitter.onError(GenericResponseModel.ResponseError.emitException(parsedResponse.getError()));
                }
            } else {
                emitter.onError(new GeneralException()); // parsed response null
            }
        } else {
            // On this path string() was never called, so the body is closed here to release the
            // connection.
            if (response.body() != null) {
                response.body().close();
            }
            // A 2xx reply with a null body also lands in this branch; its code is not 401, so it
            // becomes a GeneralException.
            if(response.code()==BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                emitter.onError(new AuthException());
            } else {
                emitter.onError(new GeneralException()); // response not successful
            }
        }
    }
}
