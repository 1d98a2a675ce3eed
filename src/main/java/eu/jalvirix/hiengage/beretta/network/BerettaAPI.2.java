/*
 * Wraps the backend's REST endpoints for signing in and for creating, listing, reading and
 * deleting shooter journals and trainer notes. Each public method builds an OkHttp request from
 * BASE_URL plus an endpoint path, enqueues it, and reports the outcome later through either
 * AuthenticationCallback or ResponseCallback. Request bodies are JSON, built with JSONObject or
 * the shared Gson instance, and replies are turned into response models through parseWithGson. The
 * four GET methods also store each accepted reply in requestsCacheHelper under a key built from
 * the full URL. When a later identical request fails at the network level, they replay that stored
 * reply.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import com.google.gson.Gson;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.models.ShootingNote;
import eu.jalvirix.hiengage.beretta.models.ShootingTrainerNote;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class BerettaAPI {

    /**
     * Every endpoint is formed by plain concatenation with this value, so it must end with a slash
     * because none of the paths here start with one. It is static and not final, so reassigning it
     * redirects every request built afterwards from any instance.
     */
    public static String BASE_URL = "https://backend.example/";
    /**
     * Shared client on which every request is enqueued. Its callbacks run on OkHttp's worker
     * threads, not on the Android main thread, so callers must switch threads before touching
     * views.
     */
    private OkHttpClient httpClient;
    private Gson gson;

    /**
     * Stores raw reply bodies for the GET methods, keyed by the JSON text of an object holding the
     * request URL. It is read in onFailure and written in onResponse.
     */
    private RequestsCacheHelper requestsCacheHelper;

    /**
     * Content type for every POST body built in this class.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Outcome listener for the two sign-in methods. When a non-null callback is given, one of its
     * methods is called for each request, and none of them receive the Call.
     */
    public interface AuthenticationCallback {

        void onResponse(AuthResponse authResponse);

        void onError(AuthResponse.AuthenticationError authenticationError);

        void onNetworkError();
    }

    /**
     * Outcome listener for data requests. onResponse carries the parsed result, onAuthError is
     * used only for HTTP 401, onError covers other HTTP failures and unusable bodies, and
     * onNetworkError covers transport failures. In the cached GET methods, a transport failure can
     * deliver onResponse with cached data followed by onNetworkError for the same call.
     */
    public interface ResponseCallback<T> {

        void onResponse(Call call, T response);

        void onError(Call call);

        void onAuthError(Call call);

        void onNetworkError(Call call);
    }

    /**
     * Posts email and password to the authenticate endpoint. A reply counts as a sign-in only if
     * it is HTTP 2xx, parses, reports success and carries both an auth token and a refresh token.
     * Anything else becomes an AuthenticationError.
     */
    public void signInEmail(String email,
                            String password,
                            final BerettaAPI.AuthenticationCallback callback) {

        // The catch only prints the stack trace. The request is still sent with whatever fields
        // were added before the exception.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text becomes the POST body with the UTF-8 JSON media type.
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/auth/authenticate")
                .post(body)
                .tag("api/auth/authenticate")
                .build();

        // enqueue returns at once and the result arrives later on an OkHttp worker thread, so this
        // method never reports anything before it returns.
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure covers transport problems such as no connection or a timeout, never
                // HTTP error codes.
                if (callback != null) callback.onNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true only for status codes 200 to 299.
                if (response.isSuccessful()) {
                    AuthResponse s = parseWithGson(response.body().string(), AuthResponse.class);
                    // A 2xx reply can still be a rejected sign-in: the body may not parse,
                    // isSuccess may be false, or either token may be missing. In that case the
                    // server's error string is mapped with fromString when present, otherwise
                    // UNDEFINED_ERROR is reported. For example, a body with success false and an
                    // error string yields fromString of that string.
                    if (s == null || !s.isSuccess() || s.getAuthToken() == null || s.getRefreshToken() == null) {
                        if (callback != null) callback.onError(s != null && s.getError() != null ? AuthResponse.AuthenticationError.fromString(s.getError()) : AuthResponse.AuthenticationError.UNDEFINED_ERROR);
                    } else {
                        if (callback != null) callback.onResponse(s);
                    }
                } else {
                    // Every non-2xx status, including 401, maps to UNDEFINED_ERROR here. Unlike
                    // the data methods, sign-in has no separate authentication branch.
                    if (callback != null) callback.onError(AuthResponse.AuthenticationError.UNDEFINED_ERROR);
                }
            }
        });
    }

    /**
     * Same flow and success rule as signInEmail, but the identifier is sent as mobile_phone_number
     * to the mobile variant of the authenticate endpoint.
     */
    public void signInPhone(String phoneNumber,
                            String password,
                            final BerettaAPI.AuthenticationCallback callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_phone_number", phoneNumber);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/auth/authenticate/mobile")
                .post(body)
                .tag("api/auth/authenticate/mobile")
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    AuthResponse s = parseWithGson(response.body().string(), AuthResponse.class);
                    if (s == null || !s.isSuccess() || s.getAuthToken() == null || s.getRefreshToken() == null) {
                        if (callback != null) callback.onError(s != null && s.getError() != null ? AuthResponse.AuthenticationError.fromString(s.getError()) : AuthResponse.AuthenticationError.UNDEFINED_ERROR);
                    } else {
                        if (callback != null) callback.onResponse(s);
                    }
                } else {
                    if (callback != null) callback.onError(AuthResponse.AuthenticationError.UNDEFINED_ERROR);
                }
            }
        });
    }

    /**
     * Asks the trainer endpoint to delete one note on behalf of currentUserId. On success the
     * callback receives the noteId that was passed in, not a value from the reply, so callers can
     * drop that note locally.
     */
    public void deleteNote(long noteId, long currentUserId, final ResponseCallback<Long> callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("note_id", noteId);
            jsonObject.put("user_id", currentUserId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/trainer/data/note/delete")
                .post(body)
                .tag(BASE_URL + "api/trainer/data/note/delete")
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and can be called only once, so the text is
                    // kept in a local for parsing.
                    String responseBody = response.body().string();
                    NoteDeleteResponseModel deleteResponseModel = parseWithGson(responseBody, NoteDeleteResponseModel.class);
                    if (callback != null){
                        // HTTP success is not enough. The parsed reply must contain a response
                        // object whose success flag is true, otherwise onError is reported.
                        if (deleteResponseModel == null
                                || deleteResponseModel.getResponse() == null
                                || !deleteResponseModel.getResponse().getSuccess()){
                            callback.onError(call);
                        }
                        else {
                            callback.onResponse(call, noteId);
                        }
                    }
                    // The return keeps a 2xx reply from falling through to the status-code
                    // branches below.
                    return;
                }
                // Only 401 is treated as an authentication failure. Every other non-2xx code, such
                // as 403 or 500, goes to onError.
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });
    }

    /**
     * Deletes one shooter journal using the same reply model and success rule as deleteNote. On
     * success the callback receives the journalId passed in.
     */
    public void deleteDiary(long journalId, final ResponseCallback<Long> callback){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("journal_id", journalId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/data/journal/delete")
                .post(body)
                .tag("api/shooter/data/journal/delete")
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    NoteDeleteResponseModel deleteResponseModel = parseWithGson(responseBody, NoteDeleteResponseModel.class);
                    if (callback != null){
                        if (deleteResponseModel == null
                                || deleteResponseModel.getResponse() == null
                                || !deleteResponseModel.getResponse().getSuccess()){
                            callback.onError(call);
                        }
                        else {
                            callback.onResponse(call, journalId);
                        }
                    }
                    return;
                }
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });
    }

    /**
     * Fetches one note's details. isTrainer selects the trainer or shooter path and also decides
     * what the optional id is sent as: user_id when isTrainer is true, otherwise trainer_id. For
     * example, isTrainer true, id "42" and noteId 7 give BASE_URL +
     * "api/trainer/data/note/details?note_id=7&user_id=42".
     */
    public void getNoteDetailByID(boolean isTrainer, final String id, long noteId, final ResponseCallback<ShootingTrainerNote> callback) {
        String base = "api/shooter/data/note";
        if (isTrainer) base = "api/trainer/data/note";
        // buildUpon starts from the parsed base URL, so appendQueryParameter adds each value with
        // URL encoding applied.
        final Uri.Builder builder = Uri.parse(BASE_URL + base + "/details").buildUpon();
        builder.appendQueryParameter("note_id", String.valueOf(noteId));
        if (id != null){
            if (isTrainer) {
                builder.appendQueryParameter("user_id", id);
            } else {
                builder.appendQueryParameter("trainer_id", id);
            }
        }

        // The built URL, query string included, serves both as the request tag and as the cache
        // key. Each combination of note and id is therefore cached separately.
        final String url = builder.build().toString();

        Request request = new Request.Builder().url(url).tag(url).build();

        // The cache key is the JSON text of an object holding only the URL. Lookup and save both
        // use this same text; otherwise entries would not match.
        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            // On a transport failure, the last saved reply for the same URL, if there is one, is
            // parsed and delivered through onResponse. onNetworkError follows in every case, so
            // callers can show stale data and still know the refresh failed.
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    RequestsCacheModel cachedReq =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cachedReq != null){
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: "+cachedReq.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: "+cachedReq.getResponse());

                        TrainerNoteReponseModel reponseModel = parseWithGson(cachedReq.getResponse(), TrainerNoteReponseModel.class);
                        callback.onResponse(call, reponseModel.getResponse().getNote());
                    }

                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    if (callback != null) {
                        TrainerNoteReponseModel reponseModel = parseWithGson(responseBody, TrainerNoteReponseModel.class);
                        // Only a reply that contains a note reaches the callback and is cached. A
                        // 2xx reply without one invokes no callback method.
                        if (reponseModel != null
                                && reponseModel.getResponse() != null
                                && reponseModel.getResponse().getNote() != null) {

                            callback.onResponse(call, reponseModel.getResponse().getNote());
                            // The cache is written after the callback returns, and only with a
                            // body that already parsed into a note.
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                        }
                    }
                    return;
                }
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });

    }

    /**
     * Fetches one journal's details. A non-null id switches to the trainer path and is sent as
     * user_id; with a null id the shooter path is used with only journal_id. For example, id null
     * and diaryId 7 give BASE_URL + "api/shooter/data/journal/details?journal_id=7".
     */
    public void getDiaryDetailByID(final String id, long diaryId, final ResponseCallback<ShootingNote> callback){

        String base = "api/shooter/data/journal";
        if (id != null) base = "api/trainer/data/journal";
        final Uri.Builder builder = Uri.parse(BASE_URL + base + "/details").buildUpon();
        builder.appendQueryParameter("journal_id", String.valueOf(diaryId));
        if (id != null) builder.appendQueryParameter("user_id", id);

        final String url = builder.build().toString();

        Request request = new Request.Builder().url(url).tag(url).build();

        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    RequestsCacheModel cachedReq =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cachedReq != null){
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: "+cachedReq.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: "+cachedReq.getResponse());

                        NoteReponseModel reponseModel = parseWithGson(cachedReq.getResponse(), NoteReponseModel.class);
                        callback.onResponse(call, reponseModel.getResponse().getJournal());
                    }

                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    if (callback != null) {
                        NoteReponseModel reponseModel = parseWithGson(responseBody, NoteReponseModel.class);
                        if (reponseModel != null
                                && reponseModel.getResponse() != null
                                && reponseModel.getResponse().getJournal() != null) {

                            // Same order as getNoteDetailByID: the journal is delivered first,
                            // then the raw body is saved.
                            callback.onResponse(call, reponseModel.getResponse().getJournal());
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                        }
                    }
                    return;
                }
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });
    }

    /**
     * Fetches one page of notes. isTrainer and id shape the path and query as in
     * getNoteDetailByID, with page in place of note_id. For example, isTrainer false, id "5" and
     * page 2 give BASE_URL + "api/shooter/data/note/list?page=2&trainer_id=5", and each page is
     * cached under its own URL.
     */
    public void getNoteList(boolean isTrainer, final String id, int page, final ResponseCallback<List<ShootingTrainerNote>> callback) {
        String base = "api/shooter/data/note";
        if (isTrainer) base = "api/trainer/data/note";
        final Uri.Builder builder = Uri.parse(BASE_URL + base + "/list").buildUpon();
        builder.appendQueryParameter("page", String.valueOf(page));
        if (id != null){
            if (isTrainer) {
                builder.appendQueryParameter("user_id", id);
            } else {
                builder.appendQueryParameter("trainer_id", id);
            }
        }

        final String url = builder.build().toString();

        Request request = new Request.Builder().url(url).tag(url).build();

        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // The lookup uses the same key text that onResponse saves under, built from
                    // this page's URL.
                    RequestsCacheModel cachedReq =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cachedReq != null){
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: "+cachedReq.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: "+cachedReq.getResponse());

                        TrainerNoteListResponseModel noteListResponseModel = parseWithGson(cachedReq.getResponse(), TrainerNoteListResponseModel.class);
                        LogUtils.LOGD("Cache", "Call failed, load from cache: "+noteListResponseModel.getResponse().getNotes().size());
                        callback.onResponse(call, noteListResponseModel.getResponse().getNotes());
                    }

                    // onNetworkError is called even after cached notes were delivered.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    TrainerNoteListResponseModel noteListResponseModel = parseWithGson(responseBody, TrainerNoteListResponseModel.class);
                    if (callback != null){
                        // A reply is rejected when it fails to parse, lacks a response object, or
                        // carries a non-null error field, even with a 2xx status.
                        if (noteListResponseModel == null
                                || noteListResponseModel.getResponse() == null
                                || noteListResponseModel.getError() != null){
                            callback.onError(call);
                        }

                        else {
                            LogUtils.LOGD("Cache", "Call Success, save in cache: "+noteListResponseModel.getResponse().getNotes().size());
                            // Here the body is cached before the callback runs, the reverse of the
                            // order in the detail methods.
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            callback.onResponse(call, noteListResponseModel.getResponse().getNotes());
                        }
                    }
                    return;
                }
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });
    }

    /**
     * Fetches one page of journals. As in getDiaryDetailByID, a non-null id selects the trainer
     * path and is sent as user_id. For example, id "42" and page 0 give BASE_URL +
     * "api/trainer/data/journal/list?page=0&user_id=42".
     */
    public void getDiaryList(final String id, int page, final ResponseCallback<List<ShootingNote>> callback){

        String base = "api/shooter/data/journal";
        if (id != null) base = "api/trainer/data/journal";
        final Uri.Builder builder = Uri.parse(BASE_URL + base + "/list").buildUpon();
        builder.appendQueryParameter("page", String.valueOf(page));
        if (id != null) builder.appendQueryParameter("user_id", id);

        final String url = builder.build().toString();

        Request request = new Request.Builder().url(url).tag(url).build();

        final JSONObject jsonCacheRequest = new JSONObject();
        try {
            jsonCacheRequest.put("url", url);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    RequestsCacheModel cachedReq =  requestsCacheHelper.getCachedRequest(jsonCacheRequest.toString());

                    if (cachedReq != null){
                        LogUtils.LOGD("Cache", "LOAD THIS REQUEST FROM CACHE: "+cachedReq.getRequest());
                        LogUtils.LOGD("Cache", "LOAD THIS RESPONSE FROM CACHE: "+cachedReq.getResponse());

                        // Unlike the other cached replays, this one checks the parsed model and
                        // its response object before delivering. A cached body that does not parse
                        // therefore leads only to onNetworkError.
                        NoteListResponseModel noteListResponseModel = parseWithGson(cachedReq.getResponse(), NoteListResponseModel.class);
                        if (noteListResponseModel != null
                                && noteListResponseModel.getResponse() != null){
                            callback.onResponse(call, noteListResponseModel.getResponse().getJournals());
                        }
                    }

                    // onNetworkError is still reported after any cached delivery.
                    callback.onNetworkError(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    NoteListResponseModel noteListResponseModel = parseWithGson(responseBody, NoteListResponseModel.class);
                    if (callback != null){
                        if (noteListResponseModel == null
                                || noteListResponseModel.getResponse() == null
                                || noteListResponseModel.getError() != null){
                            callback.onError(call);
                        }

                        else {
                            // Success here requires a response object but not a journal list
                            // inside it; the log reports zero when the list is missing.
                            LogUtils.LOGD("Cache", "Call Success, save in cache: "+(noteListResponseModel.getResponse().getJournals() != null
                                    ? noteListResponseModel.getResponse().getJournals().size() : 0));
                            requestsCacheHelper.saveCallToCache(jsonCacheRequest.toString(), responseBody);
                            callback.onResponse(call, noteListResponseModel.getResponse().getJournals());
                        }
                    }
                    return;
                }
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });
    }

    /**
     * Serializes the whole ShootingNote with the shared Gson instance as the create request body.
     * The callback receives the journal returned by the server, not the object passed in.
     */
    public void createDiary(ShootingNote diary, final ResponseCallback<ShootingNote> callback) {
        String json = gson.toJson(diary, ShootingNote.class);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(BASE_URL + "api/shooter/data/journal/create")
                .post(body)
                .tag("api/shooter/data/journal/create")
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    NoteReponseModel r = parseWithGson(responseBody, NoteReponseModel.class);
                    if (callback != null){
                        // Same rejection rule as the list methods: a body that does not parse,
                        // lacks a response object or carries an error field means onError. The
                        // journal inside may still be null and is passed on as it is.
                        if (r == null || r.getResponse() == null || r.getError() != null){
                            callback.onError(call);
                        }
                        else {
                            callback.onResponse(call, r.getResponse().getJournal());
                        }
                    }
                    return;
                }
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });
    }

    /**
     * Creates a trainer note the same way createDiary creates a journal. It serializes the given
     * note with Gson and hands back the note from the reply.
     */
    public void createTrainerNote(ShootingTrainerNote diary, final ResponseCallback<ShootingTrainerNote> callback) {
        String json = gson.toJson(diary, ShootingTrainerNote.class);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(BASE_URL + "api/trainer/data/note/create")
                .post(body)
                .tag(BASE_URL + "api/trainer/data/note/create")
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onNetworkError(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    TrainerNoteReponseModel r = parseWithGson(responseBody, TrainerNoteReponseModel.class);
                    if (callback != null){
                        if (r == null || r.getResponse() == null || r.getError() != null){
                            callback.onError(call);
                        }
                        else {
                            callback.onResponse(call, r.getResponse().getNote());
                        }
                    }
                    return;
                }
                // Create requests are not cached, so a 401 or other failure is reported without
                // any fallback data.
                if (response.code() == 401){
                    if (callback != null) callback.onAuthError(call);
                }
                else {
                    if (callback != null) callback.onError(call);
                }
            }
        });
    }

}
