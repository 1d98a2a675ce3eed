/*
 * Wraps backend endpoints in RxJava Singles. Subscribing builds an OkHttp request from BASE_URL
 * plus a path, enqueues it, and maps the callback's outcome onto the emitter. In all but
 * unlockFeature, a JSON object describing the request is turned into a string that keys
 * requestsCacheHelper. A successful, validated reply is saved under that key, and a connection
 * failure replays the saved body instead of failing. Bodies are parsed with parseWithGson into a
 * model class. A 401 becomes AuthException, other unsuccessful replies GeneralException, and a
 * body failing the method's model checks a plain Exception.
 */
package eu.jalvirix.hiengage.beretta.network;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.network.kpi.KpiOverallPerformanceResponseModel;
import eu.jalvirix.hiengage.beretta.network.kpi.KpiZeroDistributionOnMovementsResponseModel;
import eu.jalvirix.hiengage.beretta.network.kpi.KpiZeroDistributionOnPlatformResponseModel;
import eu.jalvirix.hiengage.beretta.network.kpi.KpiZeroDistributionOnShotResponseModel;
import eu.jalvirix.hiengage.beretta.network.purchase.ValidateFeatureResponseModel;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import io.reactivex.Single;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class BerettaAPI {

	/**
	 * Content type for the JSON bodies posted by checkFeatureValidity and unlockFeature; the GET
	 * requests send no body and do not use it.
	 */
	private static final MediaType JSON =
			MediaType.parse("application/json; charset=utf-8");
	/**
	 * Every request in this class goes through this client, and it is read when a Single is
	 * subscribed, not when the method is called, so it must be non-null by then.
	 */
	private OkHttpClient httpClient;
	/**
	 * Stores response bodies keyed by the string form of a request-describing JSON object; read in
	 * onFailure to fall back and written in onResponse after a validated success, so it must be
	 * non-null before any caching method's Single is subscribed.
	 */
	private RequestsCacheHelper requestsCacheHelper;

	/**
	 * Every method appends a path directly with no separating slash, so this must end with one;
	 * being static and mutable, a change affects all instances and every request built afterwards.
	 */
	public static String BASE_URL = "https://server.example/";

	/**
	 * Emits the overall-performance KPI for one specialty. A non-null userId selects the trainer
	 * route and is also sent as the user_id query parameter, while null selects the shooter route
	 * with no query; e.g. userId "42" and specialty id 3 give BASE_URL +
	 * "api/trainer/kpi/specialty/3/type/performance_overall_performance?user_id=42".
	 */
	public Single<KpiOverallPerformanceResponseModel> getKpiOverallPerformance(String userId, SpecialtyType specialtyType) {
		
		// The lambda runs once per subscription, so each subscriber triggers its own HTTP call and
		// nothing is sent by merely calling the method; an exception thrown inside, such as from a
		// null specialtyType, is delivered to the subscriber as an error by Single.create.
		return Single.create(emitter -> {
			String base = userId != null ? BASE_URL + "api/trainer/kpi" : BASE_URL + "api/shooter/kpi";
			
			// HttpUrl.parse returns null instead of throwing when the text is not a usable http or
			// https URL, which the else branch reports as IllegalArgumentException.
			HttpUrl httpUrl = HttpUrl.parse(base + "/specialty/" + specialtyType.getId() +"/type/performance_overall_performance");
			if (httpUrl != null) {
				
				HttpUrl.Builder url = httpUrl.newBuilder();
				// addQueryParameter percent-encodes the value, so a userId with spaces or reserved
				// characters still yields a valid URL.
				if (userId != null)
					url.addQueryParameter("user_id", userId);
				// The built string, query included, is both the request URL and the cache key's
				// url, so trainer requests for different users are cached separately.
				String requestPath = url.build().toString();
				JSONObject jsonRequestCache = new JSONObject();
				// If put threw, the exception is only printed and the request still goes out, with
				// a cache key that lacks the url.
				try {
					jsonRequestCache.put("url", requestPath);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Request request = new Request.Builder()
						.url(requestPath)
						.build();
				// enqueue returns at once and the callback runs later on OkHttp's dispatcher
				// thread, so the emitter is signalled from that thread unless the subscriber adds
				// observeOn.
				httpClient.newCall(request).enqueue(new okhttp3.Callback() {
					// Called for connection-level failures such as no network or a timeout, not
					// for HTTP error statuses; each branch signals the emitter exactly once,
					// either with the replayed cached reply or with NetworkException.
					@Override
					public void onFailure(Call call, IOException e) {
						RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
						if (cachedRequest != null) {
							// The cached body passed the checks in onResponse when it was saved,
							// but here it is re-parsed and only null-checked, with response and
							// error not checked again.
							KpiOverallPerformanceResponseModel response = parseWithGson(cachedRequest.getResponse(), KpiOverallPerformanceResponseModel.class);
							LogUtils.LOGD("Cache", "Call Failed, load from cache");
							if (response != null) {
								emitter.onSuccess(response);
							}
							else
								emitter.onError(new NetworkException());
						}
						else
							emitter.onError(new NetworkException());
					}

					// Every branch signals exactly once; a 2xx reply with a null body falls
					// through to the status checks and, not being 401, ends as GeneralException.
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						//if the response is correct I proceed
						if (response.isSuccessful() && response.body() != null) {
							// string() reads the whole body into memory and can be consumed only
							// once per response, so the text is kept in json for both parsing and
							// caching.
							String json = response.body().string();
							// parsing the response with Gson
							KpiOverallPerformanceResponseModel model = parseWithGson(json, KpiOverallPerformanceResponseModel.class);
							//if the parsing is correct I save in cache and return the model
							if (model != null && model.getResponse() != null && model.getError() == null) {
								// A reply counts as valid only with a parsed model, a non-null
								// response and a null error; an error object inside a 2xx body is
								// emitted as a plain Exception and not cached, leaving any earlier
								// entry for this key in place.
								LogUtils.LOGD("Cache", "Call Success, save in cache");
								// Saving happens before onSuccess, so the entry already exists
								// when the subscriber reacts to the result.
								requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
								emitter.onSuccess(model);
							}
							else
								emitter.onError(new Exception());
						}
						//if the token is not valid I report an auth error
						else if (response.code() == 401) {
							// Reached only for non-2xx statuses; unlike a connection failure, a
							// 401 is never answered from the cache.
							emitter.onError(new AuthException());
						}
						else
							emitter.onError(new GeneralException());
					}
				});
				
			} else {
				// Only an unparsable URL leads here, and no request is sent.
				emitter.onError(new IllegalArgumentException());
			}
		});
	}

	/**
	 * Same flow as getKpiOverallPerformance, differing only in the
	 * performance_zero_distribution_on_platforms path segment and the model class, so a change to
	 * one KPI getter usually has to be repeated in the others.
	 */
	public Single<KpiZeroDistributionOnPlatformResponseModel> getKpiZeroDistributionOnPlatform(String userId, SpecialtyType specialtyType) {

		return Single.create(emitter -> {
			String base = userId != null ? BASE_URL + "api/trainer/kpi" : BASE_URL + "api/shooter/kpi";

			HttpUrl httpUrl = HttpUrl.parse(base + "/specialty/" + specialtyType.getId() +"/type/performance_zero_distribution_on_platforms");
			if (httpUrl != null) {

				HttpUrl.Builder url = httpUrl.newBuilder();
				if (userId != null)
					url.addQueryParameter("user_id", userId);
				String requestPath = url.build().toString();
				JSONObject jsonRequestCache = new JSONObject();
				try {
					jsonRequestCache.put("url", requestPath);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Request request = new Request.Builder()
						.url(requestPath)
						.build();
				httpClient.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						// The lookup rebuilds the same url-keyed text that onResponse saved under,
						// so a fallback exists only for a user and specialty that were fetched
						// successfully before.
						RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
						if (cachedRequest != null) {
							KpiZeroDistributionOnPlatformResponseModel response = parseWithGson(cachedRequest.getResponse(), KpiZeroDistributionOnPlatformResponseModel.class);
							LogUtils.LOGD("Cache", "Call Failed, load from cache");
							if (response != null)
								emitter.onSuccess(response);
							else
								emitter.onError(new NetworkException());
						}
						else
							emitter.onError(new NetworkException());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						//if the response is correct I proceed
						if (response.isSuccessful() && response.body() != null) {
							String json = response.body().string();
							// parsing the response with Gson
							KpiZeroDistributionOnPlatformResponseModel model = parseWithGson(json, KpiZeroDistributionOnPlatformResponseModel.class);
							//if the parsing is correct I save in cache and return the model
							if (model != null && model.getResponse() != null && model.getError() == null) {
								LogUtils.LOGD("Cache", "Call Success, save in cache");
								requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
								emitter.onSuccess(model);
							}
							else
								emitter.onError(new Exception());
						}
						//if the token is not valid I report an auth error
						else if (response.code() == 401) {
							emitter.onError(new AuthException());
						}
						else
							emitter.onError(new GeneralException());
					}
				});

			} else {
				emitter.onError(new IllegalArgumentException());
			}
		});
	}
	
	/**
	 * Same flow as the other KPI getters with the performance_zero_distribution_on_shots segment;
	 * with a null userId and specialty id 5 the request is BASE_URL +
	 * "api/shooter/kpi/specialty/5/type/performance_zero_distribution_on_shots" with no query
	 * string.
	 */
	public Single<KpiZeroDistributionOnShotResponseModel> getKpiZeroDistributionOnShot(String userId, SpecialtyType specialtyType) {

		return Single.create(emitter -> {
			String base = userId != null ? BASE_URL + "api/trainer/kpi" : BASE_URL + "api/shooter/kpi";

			HttpUrl httpUrl = HttpUrl.parse(base + "/specialty/" + specialtyType.getId() +"/type/performance_zero_distribution_on_shots");
			if (httpUrl != null) {

				HttpUrl.Builder url = httpUrl.newBuilder();
				if (userId != null)
					url.addQueryParameter("user_id", userId);
				String requestPath = url.build().toString();
				JSONObject jsonRequestCache = new JSONObject();
				try {
					jsonRequestCache.put("url", requestPath);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Request request = new Request.Builder()
						.url(requestPath)
						.build();
				httpClient.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
						if (cachedRequest != null) {
							KpiZeroDistributionOnShotResponseModel response = parseWithGson(cachedRequest.getResponse(), KpiZeroDistributionOnShotResponseModel.class);
							LogUtils.LOGD("Cache", "Call Failed, load from cache");
							if (response != null)
								emitter.onSuccess(response);
							else
								emitter.onError(new NetworkException());
						}
						else
							emitter.onError(new NetworkException());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						//if the response is correct I proceed
						if (response.isSuccessful() && response.body() != null) {
							String json = response.body().string();
							// parsing the response with Gson
							KpiZeroDistributionOnShotResponseModel model = parseWithGson(json, KpiZeroDistributionOnShotResponseModel.class);
							//if the parsing is correct I save in cache and return the model
							if (model != null && model.getResponse() != null && model.getError() == null) {
								LogUtils.LOGD("Cache", "Call Success, save in cache");
								requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
								emitter.onSuccess(model);
							}
							else
								emitter.onError(new Exception());
						}
						//if the token is not valid I report an auth error
						else if (response.code() == 401) {
							emitter.onError(new AuthException());
						}
						else
							emitter.onError(new GeneralException());
					}
				});

			} else {
				emitter.onError(new IllegalArgumentException());
			}
		});
	}

	/**
	 * Same flow as the other KPI getters, using the performance_zero_distribution_on_fundamental
	 * path segment.
	 */
	public Single<KpiZeroDistributionOnMovementsResponseModel> getKpiZeroDistributionOnMovements(String userId, SpecialtyType specialtyType) {

		return Single.create(emitter -> {
			String base = userId != null ? BASE_URL + "api/trainer/kpi" : BASE_URL + "api/shooter/kpi";

			HttpUrl httpUrl = HttpUrl.parse(base + "/specialty/" + specialtyType.getId() +"/type/performance_zero_distribution_on_fundamental");
			if (httpUrl != null) {

				HttpUrl.Builder url = httpUrl.newBuilder();
				if (userId != null)
					url.addQueryParameter("user_id", userId);
				String requestPath = url.build().toString();
				JSONObject jsonRequestCache = new JSONObject();
				try {
					jsonRequestCache.put("url", requestPath);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Request request = new Request.Builder()
						.url(requestPath)
						.build();
				httpClient.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
						if (cachedRequest != null) {
							KpiZeroDistributionOnMovementsResponseModel response = parseWithGson(cachedRequest.getResponse(), KpiZeroDistributionOnMovementsResponseModel.class);
							LogUtils.LOGD("Cache", "Call Failed, load from cache");
							if (response != null)
								emitter.onSuccess(response);
							else
								emitter.onError(new NetworkException());
						}
						else
							emitter.onError(new NetworkException());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						//if the response is correct I proceed
						if (response.isSuccessful() && response.body() != null) {
							String json = response.body().string();
							// parsing the response with Gson
							KpiZeroDistributionOnMovementsResponseModel model = parseWithGson(json, KpiZeroDistributionOnMovementsResponseModel.class);
							//if the parsing is correct I save in cache and return the model
							if (model != null && model.getResponse() != null && model.getError() == null) {
								LogUtils.LOGD("Cache", "Call Success, save in cache");
								requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
								emitter.onSuccess(model);
							}
							else
								emitter.onError(new Exception());
						}
						//if the token is not valid I report an auth error
						else if (response.code() == 401) {
							emitter.onError(new AuthException());
						}
						else
							emitter.onError(new GeneralException());
					}
				});

			} else {
				emitter.onError(new IllegalArgumentException());
			}
		});
	}

	/**
	 * Fetches the shooter KPI resource for a specialty as a DownloadFileResponseModel; there is no
	 * trainer variant and no HttpUrl check, so an unusable URL makes Request.Builder.url throw,
	 * which Single.create delivers as an error.
	 */
	public Single<DownloadFileResponseModel> getExcel(SpecialtyType specialtyType) {

		return Single.create(emitter -> {
			String path = "api/shooter/kpi/specialty/" + specialtyType.getId() ;
			Request request = new Request.Builder()
					.url(BASE_URL + path)
					.build();

			JSONObject jsonRequestCache = new JSONObject();
			try {
				// Unlike the KPI getters, the key holds the relative path rather than the full
				// URL, so cached entries still match after BASE_URL changes.
				jsonRequestCache.put("url", path);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			httpClient.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
					if (cachedRequest != null) {
						DownloadFileResponseModel response = parseWithGson(cachedRequest.getResponse(), DownloadFileResponseModel.class);
						LogUtils.LOGD("Cache", "Call Failed, load from cache");
						if (response != null) {
							emitter.onSuccess(response);
						}
						else
							emitter.onError(new NetworkException());
					}
					else
						emitter.onError(new NetworkException());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					//if the response is correct I proceed
					if (response.isSuccessful() && response.body() != null) {
						String json = response.body().string();
						// parsing the response with Gson
						DownloadFileResponseModel model = parseWithGson(json, DownloadFileResponseModel.class);
						//if the parsing is correct I save in cache and return the model
						if (model != null && model.getResponse() != null && model.getError() == null) {
							LogUtils.LOGD("Cache", "Call Success, save in cache");
							requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
							emitter.onSuccess(model);
						}
						else
							emitter.onError(new Exception());
					}
					//if the token is not valid I report an auth error
					else if (response.code() == 401) {
						emitter.onError(new AuthException());
					}
					else
						emitter.onError(new GeneralException());
				}
			});
		});
	}

	/**
	 * Asks by POST whether a feature of the given type is valid. A non-null userId picks the
	 * trainer route and is sent as user_id in the JSON body, while null posts an empty JSON object
	 * to the shooter route; e.g. type "x" and userId "42" post {"user_id":"42"} to BASE_URL +
	 * "api/trainer/purchase/feature/x/validate".
	 */
	public Single<ValidateFeatureResponseModel> checkFeatureValidity(String userId, String type) {
		return Single.create(emitter -> {

			String requestPath = userId != null ? "api/trainer/purchase/feature" : "api/purchase/feature";
			// type is concatenated without encoding, so it must already be valid as a single path
			// segment.
			requestPath += "/"+type+"/validate";

			String url = BASE_URL + requestPath;
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonRequestCache = new JSONObject();
			try {
				if (userId != null) {
					jsonObject.put("user_id", userId);
					// The URL does not carry the user, so user_id is added to the cache key to
					// keep validation results for different users apart.
					jsonRequestCache.put("user_id", userId);
				}
				jsonRequestCache.put("url", url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
			Request request = new Request.Builder()
					.url(url)
					.post(requestBody)
					.tag(requestPath)
					.build();
			httpClient.newCall(request).enqueue(new okhttp3.Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
					if (cachedRequest != null) {
						ValidateFeatureResponseModel response = parseWithGson(cachedRequest.getResponse(), ValidateFeatureResponseModel.class);
						LogUtils.LOGD("Cache", "Call Failed, load from cache");
						if (response != null) {
							emitter.onSuccess(response);
						}
						else
							emitter.onError(new NetworkException());
					}
					else
						emitter.onError(new NetworkException());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					//if the response is correct I proceed
					if (response.isSuccessful() && response.body() != null) {
						String json = response.body().string();
						// parsing the response with Gson
						ValidateFeatureResponseModel model = parseWithGson(json, ValidateFeatureResponseModel.class);
						//if the parsing is correct I save in cache and return the model
						if (model != null && model.getError() == null) {
							// Only a parsed model with a null error is required; unlike the KPI
							// getters the response field is not checked, so a reply without one
							// still succeeds and is cached.
							LogUtils.LOGD("Cache", "Call Success, save in cache");
							requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
							emitter.onSuccess(model);
						}
						else
							emitter.onError(new Exception());
					}
					//if the token is not valid I report an auth error
					else if (response.code() == 401) {
						emitter.onError(new AuthException());
					}
					else
						emitter.onError(new GeneralException());
				}
			});
		});
	}

	/**
	 * Posts the Gson form of requestModel to the receipt endpoint. This is the only method here
	 * with no cache fallback: a connection failure always yields NetworkException, and a
	 * successful reply is not stored.
	 */
	public Single<UnlockFeatureResponseModel> unlockFeature(UnlockFeatureRequestModel requestModel) {
		return Single.create(emitter -> {
			// A fresh Gson with default settings, which leaves null fields of requestModel out of
			// the posted JSON.
			Gson gson = new GsonBuilder().create();
			String params = gson.toJson(requestModel, UnlockFeatureRequestModel.class);
			String url = BASE_URL + "api/purchase/receipt";
			RequestBody body = RequestBody.create(JSON, params);
			Request request = new Request.Builder()
					.url(url)
					.post(body)
					.tag("api/purchase/receipt")
					.build();

			httpClient.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					emitter.onError(new NetworkException());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					//if the response is correct I proceed
					if (response.isSuccessful() && response.body() != null) {
						String json = response.body().string();
						// parsing the response with Gson
						UnlockFeatureResponseModel model = parseWithGson(json, UnlockFeatureResponseModel.class);
						//if the parsing is correct I return the model
						if (model != null && model.getError() == null) {
							LogUtils.LOGD("Cache", "Call Success, save in cache");
							emitter.onSuccess(model);
						}
						else
							emitter.onError(new Exception());
					}
					//if the token is not valid I report an auth error
					else if (response.code() == 401) {
						emitter.onError(new AuthException());
					}
					else
						emitter.onError(new GeneralException());
				}
			});

		});
	}

	/**
	 * Redeems code for featureId with a GET; both values are concatenated into the path without
	 * encoding, so they must already be safe as path segments.
	 */
	public Single<GenericResponseModel> redeemCode(String code, String featureId) {
		return Single.create(emitter -> {
			String url = BASE_URL + "api/shooter/redeem/feature/" + featureId + "/code/" + code ;
			JSONObject jsonRequestCache = new JSONObject();
			Request request = new Request.Builder()
					.url(url)
					.tag("api/shooter/redeem/feature/")
					.build();

			httpClient.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
						if (cachedRequest != null) {
							GenericResponseModel response = parseWithGson(cachedRequest.getResponse(), GenericResponseModel.class);
							LogUtils.LOGD("Cache", "Call Failed, load from cache");
							if (response != null) {
								emitter.onSuccess(response);
							}
							else
								emitter.onError(new NetworkException());
						}
						else
							emitter.onError(new NetworkException());
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						//if the response is correct I proceed
						if (response.isSuccessful() && response.body() != null) {
							String json = response.body().string();
							// parsing the response with Gson
							GenericResponseModel model = parseWithGson(json, GenericResponseModel.class);
							//if the parsing is correct I save in cache and return the model
							if (model != null) {
								// Any body that parses counts as success here; the error and
								// response fields are left for the subscriber to inspect.
								LogUtils.LOGD("Cache", "Call Success, save in cache");
								requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
								emitter.onSuccess(model);
							}
							else
								emitter.onError(new Exception());
						}
						//if the token is not valid I report an auth error
						else if (response.code() == 401) {
							emitter.onError(new AuthException());
						}
						else
							emitter.onError(new GeneralException());
					}
				});
		});
	}

	/**
	 * Fetches the shooter's privacy zone list with a GET that takes no parameters.
	 */
	public Single<PrivacySettingsResponseModel> getPrivacySettings() {
		return Single.create(emitter -> {
			String url = BASE_URL + "api/shooter/privacy/zone/list";

			JSONObject jsonRequestCache = new JSONObject();
			Request request = new Request.Builder()
					.url(url)
					.tag("api/shooter/privacy/zone/list")
					.build();

			httpClient.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest(jsonRequestCache.toString());
					if (cachedRequest != null) {
						PrivacySettingsResponseModel response = parseWithGson(cachedRequest.getResponse(), PrivacySettingsResponseModel.class);
						LogUtils.LOGD("Cache", "Call Failed, load from cache");
						if (response != null) {
							emitter.onSuccess(response);
						}
						else
							emitter.onError(new NetworkException());
					}
					else
						emitter.onError(new NetworkException());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					//if the response is correct I proceed
					if (response.isSuccessful() && response.body() != null) {
						String json = response.body().string();
						// parsing the response with Gson
						PrivacySettingsResponseModel model = parseWithGson(json, PrivacySettingsResponseModel.class);
						//if the parsing is correct I save in cache and return the model
						if (model != null && model.getError() == null) {
							// Requires a null error but, as in checkFeatureValidity, not a
							// non-null response.
							LogUtils.LOGD("Cache", "Call Success, save in cache");
							requestsCacheHelper.saveCallToCache(jsonRequestCache.toString(), json);
							emitter.onSuccess(model);
						}
						else
							emitter.onError(new Exception());
					}
					//if the token is not valid I report an auth error
					else if (response.code() == 401) {
						// As in the other methods, a 401 is reported without consulting the cached
						// list.
						emitter.onError(new AuthException());
					}
					else
						emitter.onError(new GeneralException());
				}
			});
		});
	}

}
