/*
 * Handles the shooter journal: delete, fetch one entry, fetch a page of entries, create and edit,
 * each as one asynchronous OkHttp call whose outcome is mapped onto a BerettaApi.ResponseCallback.
 * Outcomes are split into onResponse with the payload, onAuthError for HTTP 401, onError for other
 * HTTP failures or unusable bodies, and onNetworkError when the call itself fails. The detail and
 * list requests are GETs that switch to the trainer endpoint and add a user_id parameter when a
 * user id is given. Their good bodies are cached under a JSON key holding the full URL and
 * replayed on network failure. Delete, create and edit are POSTs with JSON bodies and are never
 * cached.
 */
package eu.jalvirix.hiengage.beretta.model.remote.repo;

import android.content.Context;
import android.net.Uri;

import eu.jalvirix.hiengage.beretta.model.data.ShootingNote;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.NoteDeleteResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.NoteListResponseModel;
import eu.jalvirix.hiengage.beretta.model.remote.response.NoteReponseModel;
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
 * The shooter and trainer base paths differ only in their second segment; the action suffixes
 * below are appended to either one.
 */
public class DiaryRepo extends BaseRepo {

    /** The constant JOURNAL base endpoint URL */
    private static final String JOURNAL_BASE_ENDPOINT = "api/shooter/data/journal";

    /** The constant Trainer JOURNAL base endpoint URL */
    private static final String TRAINER_JOURNAL_BASE_ENDPOINT = "api/trainer/data/journal";

    /** The constant Journal create endpoint URL */
    private static final String JOURNAL_CREATE_ENDPOINT = "/create";

    /** The constant Journal delete endpoint URL */
    private static final String JOURNAL_DELETE_ENDPOINT = "/delete";

    /** The constant Journal detail endpoint URL */
    private static final String JOURNAL_DETAIL_ENDPOINT = "/details";

    /** The constant Journal list endpoint URL */
    private static final String JOURNAL_LIST_ENDPOINT = "/list";

    /** The constant Journal edit endpoint URL */
    private static final String JOURNAL_EDIT_ENDPOINT = "/edit";

    /**
     * Field name of the delete request's JSON body; the detail request writes the same name as a
     * literal query parameter.
     */
    private static final String PARAMETER_JOURNAL_ID = "journal_id";

    /** Singleton class */
    private static DiaryRepo _INSTANCE;

    /**
     * Private, so instances come only from getInstance.
     */
    private DiaryRepo(Context context) {
        super(context);
    }

    /**
     * Returns the shared instance of <b><i>DiaryRepo</i></b>, creating it if needed
     * @param mContext application context
     * @return instance of <b><i>DiaryRepo</i></b>
     */
    public static DiaryRepo getInstance(Context mContext) {
        // The first caller's context creates the instance; later calls ignore their argument and
        // get the same object.
        if (_INSTANCE == null) {
            // Keeping the application context avoids pinning a short-lived context in a static
            // field.
            _INSTANCE = new DiaryRepo(mContext.getApplicationContext());
        }
        return _INSTANCE;
    }

    /**
     * Posts {"journal_id": id} to the shooter delete endpoint, with no trainer variant. On success
     * the callback receives the journalId that was passed in, not data from the response, so for
     * 42 it gets 42.
     */
    public void deleteDiary(final long journalId, BerettaApi.ResponseCallback<Long> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // put with a long needs no conversion; the body for 42 is {"journal_id":42}.
            jsonObject.put(PARAMETER_JOURNAL_ID, journalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the OkHttp form that takes the content first and the media type second.
        RequestBody requestBody = RequestBody.create(jsonObject.toString(), BerettaApi.JSON);

        // build the POST request, adding the body with the journal id
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + JOURNAL_BASE_ENDPOINT + JOURNAL_DELETE_ENDPOINT)
                .post(requestBody)
                .tag(JOURNAL_BASE_ENDPOINT + JOURNAL_DELETE_ENDPOINT)
                .build();

        // execute request
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            // A failed delete has no cache fallback; only onNetworkError is reported.
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            // 401 is tested only after isSuccessful() is false, so it never overlaps the success
            // branch.
            @Override public void onResponse(Call call, Response response) throws IOException {
                // check that server response is OK
                if (response.isSuccessful() && response.body() != null) { // HTTP200
                    // The body stream can be read once, so the string is kept for parsing.
                    final String json = response.body().string();
                    //parse the response
                    NoteDeleteResponseModel res = berettaApi.fromJson(json, NoteDeleteResponseModel.class);

                    if (callback != null) {
                        // Success needs a parsed envelope, a non-null inner response and its
                        // success flag; anything else goes to onError.
                        if (res != null && res.getResponse() != null && res.getResponse().getSuccess()) {
                            // success. Send the message to the callback
                            callback.onResponse(call, journalId);
                        } else {
                            // internal error
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null) {
                        // Lets the caller handle an expired or missing session apart from other
                        // failures.
                        callback.onAuthError(call);
                    }
                }else {
                    // we got some other error. Call onError method from the callback, if it is there
                    if (callback != null) {
                        // Any status other than 2xx-with-body or 401 ends here, including 2xx with
                        // no body.
                        callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Example: userId "7" and journalId 42 give base +
     * "api/trainer/data/journal/details?journal_id=42&user_id=7". A null userId gives the shooter
     * path with only journal_id.
     */
    public void getDiaryDetailByID(String userId, final long journalId, BerettaApi.ResponseCallback<ShootingNote> callback) {

        // Only null selects the shooter endpoint; an empty string still counts as a user id and
        // selects the trainer path.
        String contentUrl = userId != null ? TRAINER_JOURNAL_BASE_ENDPOINT : JOURNAL_BASE_ENDPOINT;

        Uri.Builder uriBuilder = Uri.parse(berettaApi.getBaseUrl()
                + contentUrl + JOURNAL_DETAIL_ENDPOINT).buildUpon();
        // appendQueryParameter URL-encodes the value; the journal id's decimal text is used as-is.
        uriBuilder.appendQueryParameter("journal_id", String.valueOf(journalId));

        if (userId != null) {
            uriBuilder.appendQueryParameter("user_id", userId);
        }

        Uri uri = uriBuilder
                .build();
        // The full URL, query included, serves as both the request tag and the cache key, so each
        // journal and user pair has its own cache entry.
        String url = uri.toString();

        // build new request
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        // The key must be built before enqueue, because both callbacks capture and read it.
        JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // execute the request
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Without a callback the cache is not read, since nothing could receive the
                // result.
                if (callback != null) {
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                            .getCachedRequest(jsonCacheRequest.toString());

                    if (requestsCacheModel != null) {
                        // Debug logging of the cached request and response before they are
                        // replayed.
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: "
                                + requestsCacheModel.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: "
                                + requestsCacheModel.getResponse());
                        NoteReponseModel res =
                                berettaApi.fromJson(
                                        requestsCacheModel.getResponse(),
                                        NoteReponseModel.class);
                        // Passes the journal from the cached body to the callback, just as the
                        // success path does with a fresh one.
                        callback.onResponse(call, res.getResponse().getJournal());
                    }
                    // Called whether or not a cached entry was found, so cached data is always
                    // followed by the network error signal.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful() && response.body() != null) {
                    // response is ok
                    final String json = response.body().string();

                    // Parsing and caching happen only when a callback is present; without one the
                    // response is read and dropped.
                    if (callback != null) {
                        NoteReponseModel res = berettaApi.fromJson(json, NoteReponseModel.class);

                        // When the journal is missing, the caller receives an error.
                        if (res != null && res.getResponse() != null && res.getResponse().getJournal() != null) {

                            // Here the callback runs before the cache write, unlike the list and
                            // feature paths, which save first.
                            callback.onResponse(call, res.getResponse().getJournal());

                            // The entry for this URL key is replaced with the latest body.
                            berettaApi.getRequestsCacheHelper()
                                    .saveCallToCache(jsonCacheRequest.toString(), json);
                        } else {
                            // internal error
                            callback.onError(call);
                        }
                    }

                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null) {
                        // A 401 skips the cache, so stale data is not shown after an
                        // authentication failure.
                        callback.onAuthError(call);
                    }
                } else {
                    // we got some other error. Call onError method from the callback, if it is there
                    if (callback != null) {
                        // Other failed statuses, and 2xx with no body, report a plain error with
                        // no cache fallback.
                        callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Example: userId null and page 2 give base + "api/shooter/data/journal/list?page=2". Adding
     * userId "7" switches to the trainer path and appends &user_id=7. The page number is sent
     * unchecked.
     */
    public void getDiaryList(String userId, int requestedPageNumber, BerettaApi.ResponseCallback<List<ShootingNote>> callback) {

        // As in the detail request, any non-null userId, even an empty one, selects the trainer
        // endpoint.
        String contentUrl = userId != null ? TRAINER_JOURNAL_BASE_ENDPOINT : JOURNAL_BASE_ENDPOINT;

        Uri.Builder uriBuilder = Uri.parse(berettaApi.getBaseUrl()
                + contentUrl + JOURNAL_LIST_ENDPOINT).buildUpon();
        uriBuilder.appendQueryParameter("page", String.valueOf(requestedPageNumber));


        // user_id follows page, so the URL, and with it the cache key, always has page first.
        if (userId != null) {
            uriBuilder.appendQueryParameter("user_id", userId);
        }

        Uri uri = uriBuilder
                .build();
        // Each page and user pair yields a distinct URL and so a separate cache entry.
        String url = uri.toString();

        // build new request
        Request request = new Request.Builder()
                .url(url)
                .tag(url)
                .build();

        // Built before enqueue because both callbacks capture this key.
        JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // execute the request
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                if (callback != null) {
                    // Finds only a body saved by an earlier successful call to the exact same URL.
                    RequestsCacheModel requestsCacheModel = berettaApi.getRequestsCacheHelper()
                            .getCachedRequest(jsonCacheRequest.toString());

                    if (requestsCacheModel != null) {
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: "
                                + requestsCacheModel.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: "
                                + requestsCacheModel.getResponse());
                        NoteListResponseModel res =
                                berettaApi.fromJson(
                                        requestsCacheModel.getResponse(),
                                        NoteListResponseModel.class);
                        // Needs only a parsed envelope with an inner response; a null journals
                        // list is passed to the callback as null.
                        if (res != null && res.getResponse() != null) {
                            callback.onResponse(call, res.getResponse().getJournals());
                        }
                    }
                    // Always called on failure, after any cached list has been delivered.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful() && response.body() != null) {
                    // response is ok
                    final String json = response.body().string();

                    // Unlike the detail request, the body is parsed even when no callback was
                    // given.
                    NoteListResponseModel res = berettaApi.fromJson(json, NoteListResponseModel.class);

                    if (callback != null) {
                        // Success here means no error object in the envelope, not a success flag;
                        // a present error reports onError and leaves the cache unchanged.
                        if (res != null && res.getResponse() != null && res.getError() == null) {

                            // The log reports zero when the response carries no journals list.
                            LogUtils.LOGD("Cache", "Call Success, save in cache: "
                                    + (res.getResponse().getJournals() != null
                                    ? res.getResponse().getJournals().size() : 0));

                            // The raw body is saved before delivery, so the failure path can
                            // replay this page.
                            berettaApi.getRequestsCacheHelper().saveCallToCache(jsonCacheRequest.toString(), json);

                            // success. Send the message.
                            callback.onResponse(call, res.getResponse().getJournals());
                        } else {
                            // internal error
                            callback.onError(call);
                        }
                    }

                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null) {
                        // Authentication failures bypass the cached list.
                        callback.onAuthError(call);
                    }
                } else {
                    // we got some other error. Call onError method from the callback, if it is there
                    if (callback != null) {
                        // Other statuses, and 2xx with no body, report a plain error without
                        // reading the cache.
                        callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Serializes the note to JSON and posts it to the shooter create endpoint. The callback
     * receives the journal from the server's response, not the note that was passed in.
     */
    public void createDiary(ShootingNote shootingNote, BerettaApi.ResponseCallback<ShootingNote> callback) {
        // The note is sent in the serialized form berettaApi.toJson produces for the ShootingNote
        // class.
        RequestBody requestBody = RequestBody.create(berettaApi.toJson(shootingNote, ShootingNote.class), BerettaApi.JSON);

        // build the POST request, adding the body with the note
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + JOURNAL_BASE_ENDPOINT + JOURNAL_CREATE_ENDPOINT)
                .post(requestBody)
                .tag(JOURNAL_BASE_ENDPOINT + JOURNAL_CREATE_ENDPOINT)
                .build();

        // execute request
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Creation is never cached or retried, so a network failure is only reported.
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            // Follows the same status split as the other calls: 2xx with a body is parsed, 401
            // goes to onAuthError, everything else goes to onError.
            @Override public void onResponse(Call call, Response response) throws IOException {
                // check that server response is OK
                if (response.isSuccessful() && response.body() != null) { // HTTP200
                    // Read once into a string because the body stream cannot be consumed twice.
                    final String json = response.body().string();
                    //parse the response to NoteReponseModel
                    NoteReponseModel res = berettaApi.fromJson(json, NoteReponseModel.class);

                    if (callback != null) {
                        // Success needs a parsed envelope, a non-null inner response and no error
                        // object; the delivered journal itself may still be null.
                        if (res != null && res.getResponse() != null && res.getError() == null) {
                            // success. Send the message to the callback
                            callback.onResponse(call, res.getResponse().getJournal());
                        } else {
                            // internal error
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null) {
                        // Reports the 401 apart from other errors so the caller can treat the
                        // session separately.
                        callback.onAuthError(call);
                    }
                }else {
                    // we got some other error. Call onError method from the callback, if it is there
                    if (callback != null) {
                        // Covers non-2xx statuses other than 401, and 2xx responses with no body.
                        callback.onError(call);
                    }
                }
            }
        });
    }

    /**
     * Same flow as createDiary but posted to the shooter edit endpoint. The note's own serialized
     * fields are the only thing identifying which journal to change.
     */
    public void editDiary(ShootingNote shootingNote, BerettaApi.ResponseCallback<ShootingNote> callback) {
        // The whole note is serialized, so fields left null or default on the object are sent as
        // they are.
        RequestBody requestBody = RequestBody.create(berettaApi.toJson(shootingNote, ShootingNote.class), BerettaApi.JSON);

        // build the POST request, adding the body with the note
        Request request = new Request.Builder()
                .url(berettaApi.getBaseUrl() + JOURNAL_BASE_ENDPOINT + JOURNAL_EDIT_ENDPOINT)
                .post(requestBody)
                .tag(JOURNAL_BASE_ENDPOINT + JOURNAL_EDIT_ENDPOINT)
                .build();

        // execute request
        berettaApi.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Edits have no cache fallback; only onNetworkError is reported.
                if (callback != null) {
                    callback.onNetworkError(call);
                }
            }

            // Same three-way split: parsed success, 401 authentication error, or a general error.
            @Override public void onResponse(Call call, Response response) throws IOException {
                // check that server response is OK
                if (response.isSuccessful() && response.body() != null) { // HTTP200
                    final String json = response.body().string();
                    //parse the response to NoteReponseModel
                    NoteReponseModel res = berettaApi.fromJson(json, NoteReponseModel.class);

                    if (callback != null) {
                        // Success needs a parsed envelope, a non-null inner response and no error
                        // object; the callback gets the server's copy of the journal.
                        if (res != null && res.getResponse() != null && res.getError() == null) {
                            // success. Send the message to the callback
                            callback.onResponse(call, res.getResponse().getJournal());
                        } else {
                            // internal error
                            callback.onError(call);
                        }
                    }
                } else if (response.code() == BerettaApi.RESPONSE_UNAUTHORIZED_401) {
                    if (callback != null) {
                        // A 401 goes to onAuthError rather than onError.
                        callback.onAuthError(call);
                    }
                }else {
                    // we got some other error. Call onError method from the callback, if it is there
                    if (callback != null) {
                        // Any other failed status, or a 2xx with no body, ends in onError.
                        callback.onError(call);
                    }
                }
            }
        });
    }
}
