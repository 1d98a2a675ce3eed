/*
 * Wraps the training and trainer-relationship HTTP calls in RxJava Singles, so each request is
 * built and sent only when the returned Single is subscribed. Every method reads the base URL,
 * HTTP client and JSON parser from the shared berettaApi object and enqueues an OkHttp call whose
 * callback completes the emitter exactly once. The paged lists, code redemption and removals hand
 * the emitter to CommonCallbackFactory. The availability check, trainer request, consent change
 * and permission request use inline callbacks that turn a transport failure into NetworkException,
 * a 401 into AuthException, and any other failure into GeneralException.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.model.remote.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.model.remote.callback.CommonCallbackFactory;
import eu.jalvirix.hiengage.beretta.model.remote.response.GenericResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainedListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainerListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;

import io.reactivex.Single;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingRepo extends BaseRepo {

    /**
     * Paths are appended to the base URL with plain string concatenation and no separator, so the
     * base URL must supply the trailing slash for the result to be a valid address.
     */
    private static final String CHECK_TRAINER_ENDPOINT = "api/shooter/request/trainerAvailable";
    /**
     * The trailing slash is needed because redeemCode concatenates the code directly after it as
     * the last path segment.
     */
    private static final String BECOME_TRAINER_ENDPOINT = "api/shooter/redeem/code/";
    private static final String TRAINED_LIST_ENDPOINT = "api/trainer/trainedv2";
    private static final String TRAINER_LIST_ENDPOINT = "api/shooter/team/trainer/list";
    private static final String REQUEST_TRAINER_ENDPOINT = "api/shooter/request/trainer";
    private static final String ASK_PRIVACY_TO_USER_ENDPOINT = "api/trainer/requestViewDataPermission";

    private static final String REMOVE_TRAINER_ENDPOINT = "api/shooter/team/trainer/remove";
    private static final String REMOVE_TRAINED_ENDPOINT = "api/shooter/team/trained/remove";

    private static final String ALLOW_PRIVACY_TRAINER_ENDPOINT = "api/shooter/trainer/changeConsent";

    /**
     * Lazily created single instance shared by every caller of getInstance; later calls ignore the
     * Context they pass.
     */
    private static TrainingRepo _INSTANCE;

    private TrainingRepo(Context context) {
        super(context);
    }

    public static TrainingRepo getInstance(Context context) {
        if (_INSTANCE == null) {
            // The application context is stored rather than the caller's, so the long-lived
            // instance does not keep a short-lived component such as an Activity reachable.
            _INSTANCE = new TrainingRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Fetches one page of the team's trainers; for page 2 the request goes to base URL +
     * TRAINER_LIST_ENDPOINT + "?page=2".
     */
    public Single<TrainerListResponseModel> getTeamTrainerListAsync( int page ){
        return Single.create(emitter -> {
            // Uri.Builder encodes the query parameter, so the page number is added without
            // hand-built "?" or "&" handling.
            Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() + TRAINER_LIST_ENDPOINT).buildUpon();
            builder.appendQueryParameter("page", String.valueOf(page));

            String url = builder.build().toString();

            // The tag is the bare endpoint path without the page, so requests for every page of
            // this list carry the same tag.
            Request request = new Request.Builder()
                    .tag(TRAINER_LIST_ENDPOINT)
                    .url(url)
                    .build();

            // The final URL is recorded in a JSON object that the callback factory receives
            // together with the emitter; put only throws for a null name, so the catch merely
            // logs.
            JSONObject object = new JSONObject();
            try {
                object.put("url", url );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            berettaApi.getHttpClient().newCall(request).enqueue(
                    CommonCallbackFactory.create(berettaApi, object, emitter, TrainerListResponseModel.class));
        });
    }

    /**
     * Same paging scheme as the trainer list, aimed at the trained endpoint, with its response
     * parsed as TrainedListResponseModel.
     */
    public Single<TrainedListResponseModel> getTeamTrainedList(int page ){
        return Single.create( emitter -> {
            Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() + TRAINED_LIST_ENDPOINT).buildUpon();
            builder.appendQueryParameter("page", String.valueOf(page));

            String url = builder.build().toString();

            // Tagged with the endpoint constant alone, so all pages of the trained list share one
            // tag.
            Request request = new Request.Builder()
                    .tag(TRAINED_LIST_ENDPOINT)
                    .url(url)
                    .build();

            JSONObject object = new JSONObject();
            try {
                object.put("url", url );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            berettaApi.getHttpClient().newCall(request).enqueue(
                    CommonCallbackFactory.create(berettaApi, object,  emitter,TrainedListResponseModel.class));
        });
    }

    /**
     * Sends a GET, OkHttp's default when no method is set, with the code as the final path
     * segment, e.g. code "AB12" gives base URL + "api/shooter/redeem/code/AB12".
     */
    public Single<GenericResponseModel> redeemCode(String code) {
        return Single.create( emitter -> {

            // The code is concatenated unencoded, so any character it contains reaches the URL as
            // is; the tag leaves the code out, so every redemption shares one tag.
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + BECOME_TRAINER_ENDPOINT + code)
                    .tag(berettaApi.getBaseUrl() + BECOME_TRAINER_ENDPOINT)
                    .build();

            // Uses the factory overload that takes no JSON object, so no URL record is passed
            // along.
            berettaApi.getHttpClient().newCall(request).enqueue(
                    CommonCallbackFactory.create(berettaApi, emitter, GenericResponseModel.class));

        });
    }

    /**
     * Asks whether a trainer matching the search text is available; HttpUrl's builder encodes the
     * search value, e.g. "a b" becomes "search=a%20b".
     */
    public Single<GenericResponseModel> checkTrainerAvailable(String search) {
        return Single.create( emitter -> {
            // HttpUrl.parse returns null for an invalid base URL, and the resulting exception
            // inside Single.create is delivered through onError.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(berettaApi.getBaseUrl() + CHECK_TRAINER_ENDPOINT)
                    .newBuilder();

            urlBuilder.addQueryParameter("search", search);

            String url = urlBuilder.build().toString();

            // Unlike the other methods, the tag is the full URL including the search value, so
            // each distinct search gets its own tag.
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .tag(url)
                    .build();

            // Inline callback: exactly one of onSuccess or onError reaches the emitter for each
            // response or transport failure.
            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful() && response.body() != null){
                        // string() reads and closes the body, so it is read once and reused for
                        // parsing.
                        String responseBody = response.body().string();

                        GenericResponseModel model = berettaApi.fromJson(responseBody, GenericResponseModel.class);

                        // A server error payload takes precedence over success: a 200 response
                        // whose body parses with a non-null error is turned into the exception
                        // chosen by ResponseError.emitException.
                        if(model != null && model.getError() != null){
                            emitter.onError(GenericResponseModel.ResponseError.emitException(model.getError()));
                        }else if(model != null){
                            emitter.onSuccess(model);
                        }else{
                            // A null result from fromJson, such as an empty or unreadable body,
                            // ends in GeneralException.
                            emitter.onError(new GeneralException());
                        }
                    }else{
                        // Non-2xx status or a missing body: only status 401 is singled out as
                        // AuthException; a 500, for example, becomes GeneralException.
                        if(response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401){
                            emitter.onError(new AuthException());
                        }else{
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * POSTs a JSON body such as {"search":"abc","viewDataPermission":true} to request a trainer;
     * on Android, putting a null value removes the key, so a null argument is left out of the
     * body.
     */
    public Single<GenericResponseModel> requestTrainerAsync(String search,
                                                            Boolean viewDataPermission ) {
        return Single.create(emitter -> {
            JSONObject object = new JSONObject();
            try {
                object.put("search", search);
                object.put("viewDataPermission", viewDataPermission );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(object.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + REQUEST_TRAINER_ENDPOINT)
                    .post(body)
                    .tag(berettaApi.getBaseUrl() + REQUEST_TRAINER_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful() && response.body() != null){
                        String responseBody = response.body().string();

                        GenericResponseModel model = berettaApi.fromJson(responseBody, GenericResponseModel.class);

                        // Unlike checkTrainerAvailable, any non-null parsed model is passed to
                        // onSuccess, including one that carries an error, so callers must inspect
                        // getError themselves.
                        if(model != null){
                            emitter.onSuccess(model);
                        }else{
                            emitter.onError(new GeneralException());
                        }
                    }else{
                        // Status handling mirrors checkTrainerAvailable: 401 maps to
                        // AuthException, any other failure to GeneralException.
                        if(response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401){
                            emitter.onError(new AuthException());
                        }else{
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * POSTs the consent change as a JSON body holding only the trainer id, e.g. {"trainerId":42};
     * a null id leaves the key out.
     */
    public Single<GenericResponseModel> togglePrivacyForTrainer(Long trainerId,
                                                                Boolean viewDataPermission) {
        return Single.create( emitter -> {

            JSONObject object = new JSONObject();
            try {
                object.put("trainerId", trainerId );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(object.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + ALLOW_PRIVACY_TRAINER_ENDPOINT)
                    .post(body)
                    .tag(berettaApi.getBaseUrl() + ALLOW_PRIVACY_TRAINER_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful() && response.body() != null){
                        String responseBody = response.body().string();

                        GenericResponseModel model = berettaApi.fromJson(responseBody, GenericResponseModel.class);

                        // Any non-null parsed model, including one carrying an error, is delivered
                        // as success.
                        if(model != null){
                            emitter.onSuccess(model);
                        }else{
                            emitter.onError(new GeneralException());
                        }
                    }else{
                        if(response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401){
                            emitter.onError(new AuthException());
                        }else{
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }

    /**
     * POSTs {"userId":7}-style JSON to ask a shooter for permission to view their data; a null
     * userId produces an empty object.
     */
    public Single<GenericResponseModel> askShooterToAcceptPrivacy(Long userId) {
        return Single.create( emitter -> {

            JSONObject object = new JSONObject();
            try {
                object.put("userId", userId );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(object.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + ASK_PRIVACY_TO_USER_ENDPOINT)
                    .post(body)
                    .tag(berettaApi.getBaseUrl() + ASK_PRIVACY_TO_USER_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(new NetworkException());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful() && response.body() != null){
                        String responseBody = response.body().string();

                        GenericResponseModel model = berettaApi.fromJson(responseBody, GenericResponseModel.class);

                        // As in the other inline callbacks, a parsed model counts as success
                        // whether or not it carries an error.
                        if(model != null){
                            emitter.onSuccess(model);
                        }else{
                            emitter.onError(new GeneralException());
                        }
                    }else{
                        if(response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401){
                            emitter.onError(new AuthException());
                        }else{
                            emitter.onError(new GeneralException());
                        }
                    }
                }
            });
        });
    }


    /**
     * Removes a trainer by POSTing the id as a JSON string, e.g. id 15 gives {"id":"15"}, and lets
     * the shared factory callback complete the Single.
     */
    public Single<GenericResponseModel> removeTrainer(long id) {
        return Single.create( emitter -> {

            JSONObject object = new JSONObject();
            try {
                object.put("id", String.valueOf(id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(object.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + REMOVE_TRAINER_ENDPOINT)
                    .post(body)
                    .tag(berettaApi.getBaseUrl() + REMOVE_TRAINER_ENDPOINT)
                    .build();

            berettaApi.getHttpClient().newCall(request).enqueue(
                    CommonCallbackFactory.create(berettaApi, emitter, GenericResponseModel.class));
        });
    }

    /**
     * Same request shape as removeTrainer, e.g. {"id":"15"}, sent to the trained-removal endpoint.
     */
    public Single<GenericResponseModel> removeTrained(long id) {
        return Single.create( emitter -> {

            JSONObject object = new JSONObject();

            try {
                object.put("id", String.valueOf(id));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestBody body = RequestBody.create(object.toString(), BerettaApi.JSON);
            Request request = new Request.Builder()
                    .url(berettaApi.getBaseUrl() + REMOVE_TRAINED_ENDPOINT)
                    .post(body)
                    .tag(berettaApi.getBaseUrl() + REMOVE_TRAINED_ENDPOINT)
                    .build();

            // The tag is the absolute endpoint URL here, while the list requests use only the
            // relative path as their tag.
            berettaApi.getHttpClient().newCall(request).enqueue(
                    CommonCallbackFactory.create(berettaApi, emitter, GenericResponseModel.class));
        });
    }
}
