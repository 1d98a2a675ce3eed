/*
 * Provides the backend access point as a lazily built singleton that holds one configured
 * OkHttpClient, one Gson and the request cache helper, all created once in the private
 * constructor. Callers get it through getInstance with any Context, then use the client for calls
 * and the Gson helpers to convert JSON to models and back. Dates pass through a shared adapter
 * that writes with one pattern and reads with another.
 */
package eu.jalvirix.hiengage.beretta.model.remote.webServices;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;

import eu.jalvirix.hiengage.beretta.auth.AuthResponse;
import eu.jalvirix.hiengage.beretta.auth.AuthTokenRefreshInterceptor;
import eu.jalvirix.hiengage.beretta.chat.chatcore.impl.ChatAPI;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.model.remote.response.RegistrationResponse;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class BerettaApi {

	// API BASE URL
	private static final String BASE_URL = "https://app.backend.example/";

	// API TYPE DEFINITIONS
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat serialize_server_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());

	/**
	 * Reading pattern needs a literal Z right after three millisecond digits; a string with a
	 * numeric offset instead does not match it.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat deserialize_server_complete_date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

	private static BerettaApi _INSTANCE;

	/**
	 * The first call builds the instance from the application context, so holding it does not keep
	 * an Activity alive; later calls ignore the context they pass and get the same object.
	 */
	public static BerettaApi getInstance(Context context) {
		if(_INSTANCE == null) {
			_INSTANCE = new BerettaApi(context.getApplicationContext());
		}
		return _INSTANCE;
	}

	// PRIVATE OBJECTS
	private OkHttpClient httpClient;
	/**
	 * Public so other code can reuse the configured date handling; the deprecated instance
	 * fromJson reads it.
	 */
	public Gson gson;

	private static final int CONNECTION_TIMEOUT = 30;       // In Seconds
	private static final int READ_TIMEOUT = 60;             // In Seconds

	//auth header
	public static final int RESPONSE_UNAUTHORIZED_401 = 401;

	// common parameters
	public final static String PARAMETER_PAGE = "page";
	public static final String PARAMETER_LANG = "lang_code";
	public static final String PARAMETER_USER_ID = "user_id";

	// Log TAG
	private static final String TAG = BerettaApi.class.getSimpleName();

	public interface ResponseCallback<T> {
		void onResponse(Call call, T response);

		void onError(Call call);

		void onNetworkError(Call call);

		void onAuthError(Call call);
	}

	public interface RegistrationCallback {
		void onResponse();

		void onError(RegistrationResponse.RegistrationError registrationError);

		void onNetworkError();
	}

	public interface AuthenticationCallback {
		void onResponse(AuthResponse authResponse);

		void onError(AuthResponse.AuthenticationError authenticationError);

		void onNetworkError();
	}

	protected RequestsCacheHelper requestsCacheHelper;

	/**
	 * The chat component receives the base URL first, then Gson and the client are built, and the
	 * cache helper is fetched last.
	 */
	private BerettaApi(Context finalContext) {


		// BEGIN CHAT COMPONENT INIT

		// Set Library Internal Backend URL
		ChatAPI.setChatBackendUrl(getBaseUrl());

		// END CHAT COMPONENT INIT

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);

		// BUILD AND CONFIG MAIN GSON OBJECT
		gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, new GsonDateFormatAdapter(serialize_server_date_format, deserialize_server_complete_date_format))
				.create();

		// BUILD AND CONFIG OKHTTP OBJECT
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Every request sent through httpClient passes through AuthTokenRefreshInterceptor, which
		// is given the application context.
		builder.addInterceptor(new AuthTokenRefreshInterceptor(finalContext));
		// A server that accepts the connection but stalls fails after 60 seconds without data,
		// while an unreachable host fails after 30.
		builder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
		builder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
		httpClient = builder.build();

		requestsCacheHelper = RequestsCacheHelper.getInstance(finalContext);
	}

	/**
	 * The system property "beretta.baseUrl" points the app at another backend; the code's own URL is the default.
	 */
	public String getBaseUrl() {
		return System.getProperty("beretta.baseUrl", BASE_URL);
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	public RequestsCacheHelper getRequestsCacheHelper() {
		return requestsCacheHelper;
	}

	/**
	 * Returns null instead of throwing when any argument is null or parsing fails, and only prints
	 * the exception. Primitives.wrap turns int.class into Integer.class, so the cast succeeds on
	 * the boxed value Gson returns.
	 */
	public static <T> T fromJson(Gson gson, String jsonString, Class<T> clazz) {
		T response = null;

		if ((gson != null) && (jsonString != null) && (clazz != null)) {
			try {

				Object res = gson.fromJson(jsonString, clazz);
				response = Primitives.wrap(clazz).cast(res);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return response;
	}

	@Deprecated
	public <T> T fromJson(String jsonString, Class<T> clazz) {
		T response = null;

		if ((gson != null) && (jsonString != null) && (clazz != null)) {
			try {

				Object res = gson.fromJson(jsonString, clazz);
				response = Primitives.wrap(clazz).cast(res);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return response;
	}

	/**
	 * Serializes with the object's runtime class, so subclass fields are written; a null object
	 * throws NullPointerException at getClass.
	 */
	public <T> String toJson(Object object) {
		return gson.toJson(object, object.getClass());
	}

	/**
	 * Serializes as the given class instead of the runtime class, so fields declared only in a
	 * subclass are left out.
	 */
	public <T> String toJson(Object object, Class<T> clazz) {
		String json = gson.toJson(object, clazz);
		return json;
	}
}
