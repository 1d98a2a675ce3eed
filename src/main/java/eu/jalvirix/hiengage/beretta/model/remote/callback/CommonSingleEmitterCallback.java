/*
 * Bridges an OkHttp asynchronous call to an RxJava Single without caching. It reads the response
 * body once and parses it with BerettaApi.fromJson into the requested model class. It emits that
 * model only when the envelope has no error and its success flag is true. Any transport failure,
 * including a failed body read, becomes a NetworkException. A server-reported error is mapped by
 * ResponseError.emitException, HTTP 401 becomes AuthException, and any other failure, null body or
 * unparseable text becomes GeneralException.
 */
package eu.jalvirix.hiengage.beretta.model.remote.callback;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.SingleEmitter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CommonSingleEmitterCallback<T extends GenericResponseModel> implements Callback  {
    Gson gson;

    SingleEmitter<T> emitter;
    /**
     * The concrete class Gson builds from the body; it must be a GenericResponseModel subtype so
     * the error and success checks are available.
     */
    Class<T> type;

    public CommonSingleEmitterCallback(BerettaApi berettaApi,
                                       SingleEmitter<T> emitter,
                                       Class<T> type
    ) {
        // Delegates with the API object's shared Gson, keeping parsing rules the same across all
        // callbacks.
        this(berettaApi.gson,
                emitter,
                type
        );
    }

    public CommonSingleEmitterCallback(Gson gson,
                                       SingleEmitter<T> emitter,
                                       Class<T> type
    ) {
        this.gson = gson;
        this.emitter = emitter;
        this.type = type;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // No cache exists in this variant, so a failed call always surfaces as NetworkException to
        // the subscriber.
        emitter.onError(new NetworkException());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful() && response.body() != null) {
            String serverResponse;
            try {
                // string() consumes the body, so it is read into a local once and never touched
                // again on this path.
                serverResponse = response.body().string();
            } catch (IOException e) {
                // A failed read is handled exactly like a transport failure rather than as a
                // server error.
                onFailure(call, e);
                return;
            }

            // A null result means the text did not parse into the type, which is reported below as
            // a GeneralException.
            T parsedResponse = BerettaApi.fromJson(gson, serverResponse, type);

            if (parsedResponse!=null) {
                // For example, an envelope with success true and an error object present fails
                // this check and goes to emitException instead of onSuccess.
                if (parsedResponse.getError()==null && parsedResponse.isSuccess()) {
                    emitter.onSuccess(parsedResponse);
                } else {
                    emitter.onError(GenericResponseModel.ResponseError.emitException(parsedResponse.getError()));
                }
            } else {
                emitter.onError(new GeneralException());
            }
        } else {
            // The body is closed on this path because it was never read, which lets OkHttp release
            // the connection.
            if (response.body() != null) {
                response.body().close();
            }
            // A successful status with a null body reaches here too and, not being 401, ends as
            // GeneralException.
            if(response.code()==BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                emitter.onError(new AuthException());
            } else {
                emitter.onError(new GeneralException());
            }
        }
    }
}
