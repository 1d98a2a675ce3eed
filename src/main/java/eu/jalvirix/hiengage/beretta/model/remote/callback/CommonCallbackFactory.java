/*
 * Three overloaded static create methods pick the callback by argument shape. A cache request plus
 * a cached-model type gives the caching Single callback. An emitter plus a type gives the plain
 * Single callback. A CompletableEmitter alone gives the completable one. Each call builds a new
 * instance bound to one emitter, so a callback is not meant to be reused across calls.
 */
package eu.jalvirix.hiengage.beretta.model.remote.callback;

import eu.jalvirix.hiengage.beretta.model.remote.response.GenericCachedResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.CompletableEmitter;
import io.reactivex.SingleEmitter;

import org.json.JSONObject;

public class CommonCallbackFactory {
    // cached single emitter callback
    public static<T extends GenericCachedResponseModel> CommonCachedSingleEmitterCallback<T>
        create(BerettaApi berettaApi,
                                          JSONObject jsonCacheRequest,
                                          SingleEmitter<T> emitter,
                                          Class<T> type
    ) {
        return new CommonCachedSingleEmitterCallback<>(berettaApi, jsonCacheRequest, emitter, type);
    }

    // single emitter callback
    public static<T extends GenericResponseModel> CommonSingleEmitterCallback<T>
        create(BerettaApi berettaApi,
                                          SingleEmitter<T> emitter,
                                          Class<T> type
    ) {
        // The bound here is GenericResponseModel, so response types without the cached flag can
        // use this overload.
        return new CommonSingleEmitterCallback<>(berettaApi, emitter, type);
    }

    // completable callback
    public static CommonCompletableCallback
        create(BerettaApi berettaApi,
               CompletableEmitter emitter
    ) {
        // Suited to calls whose reply carries no payload the caller needs, only a success or
        // failure verdict.
        return new CommonCompletableCallback(berettaApi, emitter);
    }
}
