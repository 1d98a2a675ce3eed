/*
 * Wraps the note endpoints for trainers and shooters: listing, fetching, creating, editing and
 * deleting notes. Each method builds an OkHttp request from the berettaApi base URL, enqueues it,
 * and maps the outcome onto a BerettaApi.ResponseCallback. A transport failure goes to
 * onNetworkError, HTTP 401 to onAuthError, any other HTTP failure or unsuccessful payload to
 * onError, and a good payload to onResponse. The two read methods also store successful responses
 * in berettaApi's request cache, keyed by a JSON object holding the URL, and read them back when
 * the network fails. Callbacks run on OkHttp's background threads; a null callback is allowed, and
 * the request still runs with nothing reported.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.model.data.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.NoteDeleteResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainerNoteListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.TrainerNoteReponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.webServices.BerettaApi;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton repository; berettaApi is inherited, not declared here.
 */
public class TrainerNoteRepo extends BaseRepo {

    /**
     * The trainer and shooter bases share the same suffixes. Only list and details choose between
     * them, while create, edit and delete always use the trainer base.
     */
    private static final String TRAINER_NOTE_BASE_ENDPOINT = "api/trainer/data/note";
    private static final String SHOOTER_NOTE_BASE_ENDPOINT = "api/shooter/data/note";
    private static final String NOTE_LIST_ENDPOINT = "/list";
    private static final String NOTE_DETAILS_ENDPOINT = "/details";
    private static final String NOTE_DELETE_ENDPOINT = "/delete";
    private static final String NOTE_CREATE_ENDPOINT = "/create";
    private static final String NOTE_EDIT_ENDPOINT = "/edit";

    /**
     * Query parameter name used by getNoteDetailByID.
     */
    private static final String PARAMETER_NOTE_ID = "note_id";
    private static final String PARAMETER_TRAINER_ID = "trainer_id";

    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static TrainerNoteRepo _INSTANCE;

    private TrainerNoteRepo(Context context){
        super(context);
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity; later context
     * arguments are ignored.
     */
    public static TrainerNoteRepo getInstance(Context context){
        if(_INSTANCE == null){
            _INSTANCE = new TrainerNoteRepo(context.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Deletes a note through the trainer endpoint. On success the callback receives the noteId
     * that was passed in, not a value read from the response.
     */
    public void deleteNote(final long noteId, final long userId, final BerettaApi.ResponseCallback<Long> callback) {
        // Both ids go into the body as JSON numbers, e.g. {"note_id":5,"user_id":9}.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("note_id", noteId);
            requestObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody reqBody = RequestBody.create(requestObject.toString(), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + TRAINER_NOTE_BASE_ENDPOINT + NOTE_DELETE_ENDPOINT)
                .post(reqBody)
                .tag(berettaApi.getBaseUrl() + TRAINER_NOTE_BASE_ENDPOINT + NOTE_DELETE_ENDPOINT)
                .build();
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads and closes the body, so it is read once into
                // responseString and parsed from there.
                if (response.isSuccessful() && response.body() !=  null) {
                    String responseString = response.body().string();
                    NoteDeleteResponseModel jsonResponse = berettaApi.fromJson(responseString, NoteDeleteResponseModel.class);
                    if (callback != null) {
                        // A 2xx status alone is not success: the parsed payload must also report
                        // success, otherwise onError is called.
                        if (jsonResponse != null && jsonResponse.getResponse() != null && jsonResponse.getResponse().getSuccess()) {
                            callback.onResponse(call, noteId);
                        } else {
                            callback.onError(call);
                        }
                    }
                }
                else {
                    // Only 401 is told apart; every other non-2xx code, and a 2xx with no body,
                    // ends in onError.
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads one page of notes for a trainer or a shooter, falling back to a cached copy when the
     * network call fails.
     */
    public void getNoteList(final boolean isTrainer,
                            final String id,
                            final int page,
                            final BerettaApi.ResponseCallback<List<ShootingTrainerNote>> callback) {
        // isTrainer picks the base path and also which query key carries id.
        String baseEndpoint = isTrainer ? TRAINER_NOTE_BASE_ENDPOINT : SHOOTER_NOTE_BASE_ENDPOINT;
        Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() + baseEndpoint + NOTE_LIST_ENDPOINT).buildUpon();
        // page is always sent, while id is optional and omitted when null.
        builder.appendQueryParameter("page", String.valueOf(page));
        if (id != null) {
            // The key is flipped: a trainer filters by user_id and a shooter by trainer_id. For
            // example, isTrainer true, id "7" and page 2 give base +
            // "api/trainer/data/note/list?page=2&user_id=7".
            if (isTrainer) {
                builder.appendQueryParameter("user_id", id);
            } else {
                builder.appendQueryParameter("trainer_id", id);
            }
        }
        String url = builder.build().toString();
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        // The cache key is this object's JSON text, so it depends only on the final URL. Another
        // page or id makes another cache entry, while the same page and id reuse one.
        JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // enqueue returns at once; the methods below run later on an OkHttp thread.
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // On a transport failure, a cached response for the same URL, if any, is
                    // parsed and its notes are handed to onResponse.
                    RequestsCacheModel cached_item = berettaApi.getRequestsCacheHelper().getCachedRequest(jsonCacheRequest.toString());
                    if (cached_item != null) {
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + cached_item.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + cached_item.getResponse());
                        TrainerNoteListResponseModel model = berettaApi.fromJson(cached_item.getResponse(), TrainerNoteListResponseModel.class);
                        LogUtils.LOGD("Cache", "Call failed, load from cache: " + model.getResponse().getNotes().size());
                        callback.onResponse(call, model.getResponse().getNotes());
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().string();
                    TrainerNoteListResponseModel jsonResponse = berettaApi.fromJson(responseString, TrainerNoteListResponseModel.class);
                    if (callback != null) {
                        // Success here means a response object is present and the error field is
                        // absent. Only then is the raw JSON saved under the key, before the notes
                        // are delivered.
                        if (jsonResponse != null && jsonResponse.getResponse() != null && jsonResponse.getError() == null) {
                            LogUtils.LOGD("Cache", "Call Success, save in cache: " + jsonResponse.getResponse().getNotes().size());
                            // The raw text is stored rather than the parsed model, so the failure
                            // path parses it again with the same model class.
                            berettaApi.getRequestsCacheHelper().saveCallToCache(jsonCacheRequest.toString(), responseString);
                            callback.onResponse(call, jsonResponse.getResponse().getNotes());
                        } else {
                            callback.onError(call);
                        }
                    }
                }
                else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches one note by id, using the same base-path and id-key rules and the same cache
     * fallback as getNoteList.
     */
    public void getNoteDetailByID(final boolean isTrainer,
                                  final String id,
                                  final long noteId,
                                  final BerettaApi.ResponseCallback<ShootingTrainerNote> callback) {
        String baseEndpoint = isTrainer ? TRAINER_NOTE_BASE_ENDPOINT : SHOOTER_NOTE_BASE_ENDPOINT;
        Uri.Builder builder = Uri.parse(berettaApi.getBaseUrl() + baseEndpoint + NOTE_DETAILS_ENDPOINT).buildUpon();
        // note_id is always present. The optional id is added as user_id for a trainer or
        // trainer_id for a shooter.
        builder.appendQueryParameter(PARAMETER_NOTE_ID, String.valueOf(noteId));
        if (id != null) {
            if (isTrainer) {
                builder.appendQueryParameter("user_id", id);
            } else {
                builder.appendQueryParameter("trainer_id", id);
            }
        }
        String url = builder.build().toString();

        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        // The key is built like getNoteList's, from the full URL including note_id, so each note
        // has its own cache entry.
        JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // A cached copy for this URL, if present, is parsed and its note passed to
                    // onResponse.
                    RequestsCacheModel cached_item = berettaApi.getRequestsCacheHelper().getCachedRequest(jsonCacheRequest.toString());
                    if (cached_item != null) {
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: " + cached_item.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: " + cached_item.getResponse());
                        TrainerNoteReponseModel model = berettaApi.fromJson(cached_item.getResponse(), TrainerNoteReponseModel.class);
                        callback.onResponse(call, model.getResponse().getNote());
                    }
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike the list call, the payload check here is whether a note came back, not
                // whether an error field is absent.
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().string();
                    if (callback != null) {
                        TrainerNoteReponseModel jsonResponse = berettaApi.fromJson(responseString, TrainerNoteReponseModel.class);
                        if (jsonResponse != null && jsonResponse.getResponse() != null && jsonResponse.getResponse().getNote() != null) {
                            callback.onResponse(call, jsonResponse.getResponse().getNote());
                            // The response is cached only when a note was found, and only after
                            // the callback has returned.
                            berettaApi.getRequestsCacheHelper().saveCallToCache(jsonCacheRequest.toString(), responseString);
                            // Returning here stops the fall-through to onError below.
                            return;
                        }
                        callback.onError(call);
                    }
                }
                else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * POSTs the note, serialized by berettaApi.toJson, to the trainer create endpoint. On success
     * the callback gets the note as the server returned it.
     */
    public void createTrainerNote (final ShootingTrainerNote note, final BerettaApi.ResponseCallback<ShootingTrainerNote> callback) {
        RequestBody reqBody = RequestBody.create(berettaApi.toJson(note, ShootingTrainerNote.class), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + TRAINER_NOTE_BASE_ENDPOINT + NOTE_CREATE_ENDPOINT)
                .post(reqBody)
                .tag(berettaApi.getBaseUrl() + TRAINER_NOTE_BASE_ENDPOINT + NOTE_CREATE_ENDPOINT)
                .build();
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Uses the same outcome mapping as editNote. A 2xx body with a response object and
                // no error field goes to onResponse, anything else to onError, and 401 to
                // onAuthError.
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().string();
                    TrainerNoteReponseModel jsonResponse = berettaApi.fromJson(responseString, TrainerNoteReponseModel.class);
                    if (callback != null) {
                        if (jsonResponse != null && jsonResponse.getResponse() != null && jsonResponse.getError() == null) {
                            callback.onResponse(call, jsonResponse.getResponse().getNote());
                        } else {
                            callback.onError(call);
                        }
                    }
                }
                else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same as createTrainerNote but POSTed to the edit path. No id is added to the URL or body
     * beyond what the serialized note contains.
     */
    public void editNote(final ShootingTrainerNote note, final BerettaApi.ResponseCallback<ShootingTrainerNote> callback) {
        RequestBody reqBody = RequestBody.create(berettaApi.toJson(note, ShootingTrainerNote.class), BerettaApi.JSON);
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + TRAINER_NOTE_BASE_ENDPOINT + NOTE_EDIT_ENDPOINT)
                .post(reqBody)
                .tag(berettaApi.getBaseUrl() + TRAINER_NOTE_BASE_ENDPOINT + NOTE_EDIT_ENDPOINT)
                .build();
        // Neither create nor edit uses the cache, so a network failure only reaches
        // onNetworkError.
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String responseString = response.body().string();
                    TrainerNoteReponseModel jsonResponse = berettaApi.fromJson(responseString, TrainerNoteReponseModel.class);
                    if (callback != null) {
                        if (jsonResponse != null && jsonResponse.getResponse() != null && jsonResponse.getError() == null) {
                            callback.onResponse(call, jsonResponse.getResponse().getNote());
                        } else {
                            callback.onError(call);
                        }
                    }
                }
                else {
                    if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                        if (callback != null) {
                            callback.onAuthError(call);
                        }
                    }
                    else {
                        if (callback != null) {
                            callback.onError(call);
                        }
                    }
                }
            }
        });
    }
}
