/*
 * Completes an RxJava Completable from an OkHttp call once the server's JSON envelope reports
 * success. The body is parsed only as a GenericResponseModel, and any payload fields beyond the
 * error and success flag are ignored. Transport failures give NetworkException, HTTP 401 gives
 * AuthException, and other non-success codes or unparseable bodies give GeneralException. A
 * server-reported error is converted by ResponseError.emitException. There is no cache, so a
 * failed call never falls back to an earlier answer.
 */
package eu.jalvirix.hiengage.beretta.model.remote.callback;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.CompletableEmitter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CommonCompletableCallback implements Callback {
    Gson gson;
    CompletableEmitter emitter;

    public CommonCompletableCallback(
            BerettaApi berettaApi,
            CompletableEmitter emitter) {
        // Reuses the API object's Gson so parsing matches the other callbacks.
        this(berettaApi.gson, emitter);
    }

    public CommonCompletableCallback(
            Gson gson,
            CompletableEmitter emitter) {
        this.gson = gson;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Unlike the cached variant, no fallback is tried; every transport failure ends the
        // Completable with an error.
        emitter.onError(new NetworkException());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful() && response.body() != null) {
            String serverResponse;
            try {
                // The body can be consumed only once, and a read failure here is routed through
                // onFailure as a network error.
                serverResponse = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }

            // Parsing into the base envelope is enough because completion depends only on the
            // error object and the success flag.
            GenericResponseModel parsedResponse = BerettaApi.fromJson(gson, serverResponse, GenericResponseModel.class);

            if (parsedResponse!=null) {
                // Both conditions must hold: an envelope with success true but a non-null error
                // still ends in onError.
                if (parsedResponse.getError()==null && parsedResponse.isSuccess()) {
                    emitter.onComplete();
                } else {
                    emitter.onError(GenericResponseModel.ResponseError.emitException(parsedResponse.getError()));
                }
            } else {
                emitter.onError(new GeneralException());
            }
        } else {
            // The unread body is closed so the connection is released before the error is
            // signalled.
            if (response.body() != null) {
                response.body().close();
            }
            // Only 401 is singled out; for example, a 500 or a 2xx with no body both end as
            // GeneralException.
            if(response.code()==BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                emitter.onError(new AuthException());
            } else {
                emitter.onError(new GeneralException());
            }
        }
    }
}
