/*
 * Builds JSON or query-string requests for the server's zone, series, issue, handmade-series and
 * equipment endpoints and sends them asynchronously through the shared OkHttpClient. Each
 * callback-based method routes the outcome the same way: a transport failure goes to
 * onNetworkError, a 2xx reply whose parsed body reports success goes to onResponse, HTTP 401 goes
 * to onAuthError, and anything else goes to onError. The zone list also writes successful replies
 * to requestsCacheHelper and replays them when the network fails. Both instance fields are
 * dereferenced without checks, so they must be set before any request method runs.
 */
package eu.jalvirix.hiengage.beretta.network;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import eu.jalvirix.hiengage.beretta.models.EquipmentType;
import eu.jalvirix.hiengage.beretta.models.Issue;
import eu.jalvirix.hiengage.beretta.models.SpecialtyType;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.AuthException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.GeneralException;
import eu.jalvirix.hiengage.beretta.network.APIExceptions.NetworkException;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheHelper;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModel;
import eu.jalvirix.hiengage.beretta.utils.GsonDateFormatAdapter;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import io.reactivex.Completable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

	// region constants
	private static final MediaType JSON = MediaType.parse( "application/json; charset=utf-8" );
	/**
	 * Every endpoint URL is this value plus a relative path such as "api/shooter/serie/delete", so
	 * it must end with a slash. Because it is a mutable static, a change affects only requests
	 * built after it.
	 */
	public static String BASE_URL = "https://app.service.example/";
	// endregion

	// dates formats
	public static SimpleDateFormat serialize_server_date_format             = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault() );
	/**
	 * The trailing 'Z' is quoted, so it is matched as literal text rather than parsed as a zone
	 * offset. Parsed times are therefore read in the formatter's default time zone.
	 */
	public static SimpleDateFormat deserialize_server_complete_date_format  = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault() );

	// region members declaration
	private RequestsCacheHelper requestsCacheHelper;
	/**
	 * Every method enqueues its calls here, so this client's configuration applies to all
	 * endpoints.
	 */
	private OkHttpClient httpClient;
	// endregion

	// region callbacks
	public interface ResponseCallback<T> {
		void onResponse( Call call, T response );
		void onError( Call call );
		void onNetworkError( Call call );
		void onAuthError( Call call );
	}
	// endregion

	// region zones

	/**
	 * Creates a user TAV with the given name.
	 *
	 * @param callback Callback associated to the data
	 */
	public void createUserTav( String name, final ResponseCallback<Boolean> callback ) {

		// Body is {"name": name}. If building it fails, the exception is only printed and the
		// request is still sent with whatever the object holds.
		JSONObject jsonRequest = new JSONObject();

		try {
			jsonRequest.put( "name", name );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create( JSON, jsonRequest.toString() );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/data/zone/create")
				.post( body )
				.tag( BASE_URL + "api/shooter/data/zone/create" )
				.build();

		// enqueue returns immediately, and the anonymous Callback below does all result handling
		// later on a dispatcher thread.
		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					// string() reads the entire body into memory and closes it, so the body can be
					// consumed only once per response.
					String jsonResponse = response.body().string();
					GenericResponseModel res = parseWithGson( jsonResponse, GenericResponseModel.class );

					if ( callback != null ) {
						// isSuccess() returns a boxed Boolean, so the null check must come first
						// to avoid unboxing null. At the onResponse call the value is always true.
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							callback.onResponse( call, res.isSuccess() );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	/**
	 * Deletes the user TAV with the given id.
	 *
	 * @param callback Callback associated to the data
	 */
	public void deleteUserTav( Long zoneId, final ResponseCallback<Boolean> callback ) {

		JSONObject jsonRequest = new JSONObject();

		try {
			// The id is sent as a JSON string, not a number. String.valueOf on a null Long yields
			// the text "null", which is sent as-is.
			jsonRequest.put( "zone_id", String.valueOf( zoneId ) );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create( JSON, jsonRequest.toString() );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/data/zone/delete")
				.post( body )
				.tag( BASE_URL + "api/shooter/data/zone/delete" )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					GenericResponseModel res;
					res = parseWithGson( jsonResponse, GenericResponseModel.class );
					// Three outcomes reach the caller: true means deleted, false means the server
					// refused because of the error code below, and onError covers every other
					// failure or an unparsable body.
					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							callback.onResponse( call, res.isSuccess() );
						} else if ( res != null ) {
							// a zone still associated to a serie is reported as not deleted
							if ( res.getError() != null && res.getError().equals( "zone_associated_to_serie" ) ) {
								callback.onResponse( call, false );
							} else {
								callback.onError( call );
							}
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	/**
	 * Use the endpoint to obtain the list of TAV defined by the user.
	 *
	 * @param callback Callback associated with the data
	 */
	public void getUserTavList( int page, final ResponseCallback<List<SerieConfigurationModel.Zone>> callback ) {

		// Cache key is a JSON object holding the full URL, page included. Page 2, for example, is
		// stored under {"url": BASE_URL + "api/shooter/data/zone/list?page=2"}, so each page is
		// cached separately.
		JSONObject jsonCacheRequest = new JSONObject();

		Uri baseUri = Uri.parse( BASE_URL + "api/shooter/data/zone/list" );
		Uri.Builder uriBuilder = baseUri.buildUpon();

		// add page
		uriBuilder.appendQueryParameter( "page", String.valueOf( page ) );

		// Uri.Builder percent-encodes the query value and joins it with "?", so the string used as
		// both URL and tag is already encoded.
		String urlString = uriBuilder.build().toString();

		try {
			jsonCacheRequest.put( "url", urlString );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		// No method is set, so the builder sends a GET.
		Request request = new Request.Builder()
				.url(urlString)
				.tag( urlString )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {

				// The cache is consulted only when a callback exists, because a cached reply would
				// have nowhere to go otherwise.
				if ( callback != null ) {
					// get zones from cache
					RequestsCacheModel cachedRequest = requestsCacheHelper.getCachedRequest( jsonCacheRequest.toString() );

					// When a cached reply exists and parses to a zone list, the caller first gets
					// onResponse with that stale list and then onNetworkError. Without a usable
					// cache entry, only onNetworkError is called.
					if ( cachedRequest != null ) {
						LogUtils.LOGD( "Cache", "LOAD THIS REQUEST FROM CACHE: " + cachedRequest.getRequest() );
						LogUtils.LOGD( "Cache", "LOAD THIS RESPONSE FROM CACHE: " + cachedRequest.getResponse() );
						ZoneReponseModel res = parseWithGson( cachedRequest.getResponse(), ZoneReponseModel.class );
						if ( res != null && res.getResponse() != null && res.getResponse().getZones() != null ) {
							callback.onResponse( call, res.getResponse().getZones() );
						}
					}

					callback.onNetworkError( call );

				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					ZoneReponseModel res = parseWithGson( jsonResponse, ZoneReponseModel.class );

					if ( callback != null ) {

						// Caching happens only when there is no error and the zone list is
						// present, so a failed or empty-structured reply never overwrites a good
						// cached page.
						if ( res != null && res.getError() == null && res.getResponse() != null && res.getResponse().getZones() != null ) {
							// The raw JSON text is stored rather than the parsed objects, and the
							// failure path re-parses it with the same model class.
							requestsCacheHelper.saveCallToCache( jsonCacheRequest.toString(), jsonResponse );

							callback.onResponse( call, res.getResponse().getZones() );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	// endregion

	// region series
	public void deleteHandmadeSerie( Long serieId, final ResponseCallback<Boolean> callback ) {

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put( "serie_id", String.valueOf( serieId ) );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create( JSON, jsonRequest.toString() );

		// POSTs {"serie_id": "<id>"} to the series delete endpoint. The callback receives true
		// only when the server's success flag is true.
		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/serie/delete")
				.post( body )
				.tag( BASE_URL + "api/shooter/serie/delete" )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					GenericResponseModel res = parseWithGson( jsonResponse, GenericResponseModel.class );
					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							// A literal true is passed because the flag was already checked to be
							// true.
							callback.onResponse( call, true );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	/**
	 * Sends a PATCH to the series resource itself, with the id as a path segment; a null id yields
	 * a URL ending in "serie/null". The body is a fixed operation list and carries no per-series
	 * data.
	 */
	public void convertSkeetMode( Long serieId, final ResponseCallback<Boolean> callback ) {

		JSONObject jsonRequest = new JSONObject();

		// The body is a fixed JSON literal naming one operation. The series is identified only by
		// the URL.
		RequestBody body = RequestBody.create( JSON, "{\"operations\": [{\"opName\": \"switchClaysTypeOnPull4\"}]}" );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/serie/" + serieId)
				.patch( body )
				.tag( BASE_URL + "api/shooter/serie/" + serieId )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				// Unlike most handlers in this class, this one also requires a non-null body
				// before reading it. A 2xx reply without a body therefore reaches the final else
				// and onError.
				if ( response.isSuccessful() && response.body() != null ) {
					String jsonResponse = response.body().string();
					GenericResponseModel res = parseWithGson( jsonResponse, GenericResponseModel.class );

					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							callback.onResponse( call, true );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	/**
	 * POSTs {"serie_id": "<id>"} to the repetitions convert endpoint and reports true only when
	 * the server's success flag is true.
	 */
	public void convertNT( Long serieId, final ResponseCallback<Boolean> callback ) {

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put( "serie_id", String.valueOf( serieId ) );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create( JSON, jsonRequest.toString() );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/serie/repetitions/convert")
				.post( body )
				.tag( BASE_URL + "api/shooter/serie/repetitions/convert" )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					GenericResponseModel res = parseWithGson( jsonResponse, GenericResponseModel.class );

					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							callback.onResponse( call, true );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	/**
	 * Same request shape as convertNT, sent to the repetitions reset endpoint.
	 */
	public void resetRepetitions( Long serieId, final ResponseCallback<Boolean> callback ) {

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put( "serie_id", String.valueOf( serieId ) );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create( JSON, jsonRequest.toString() );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/serie/repetitions/reset")
				.post( body )
				.tag( BASE_URL + "api/shooter/serie/repetitions/reset" )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					GenericResponseModel res = parseWithGson( jsonResponse, GenericResponseModel.class );

					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							callback.onResponse( call, true );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	/**
	 * Same request shape as convertNT, sent to the series reset endpoint.
	 */
	public void resetOriginalData( Long serieId, final ResponseCallback<Boolean> callback ) {

		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put( "serie_id", String.valueOf( serieId ) );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create( JSON, jsonRequest.toString() );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/serie/reset")
				.post( body )
				.tag( BASE_URL + "api/shooter/serie/reset" )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					GenericResponseModel res = parseWithGson( jsonResponse, GenericResponseModel.class );

					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							callback.onResponse( call, true );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}
	// endregion

	// region issues

	/**
	 * Get the field from qr code
	 */
	public void getFieldFromQrCode( String qrCode, final ResponseCallback<FieldQrCodeResponseModel> callback ) {

		// GET request carrying the scanned code as the qr_code query parameter. Uri.Builder
		// encodes it, so codes containing spaces or "&" stay a single parameter.
		Uri baseUri = Uri.parse( BASE_URL + "api/shooter/issue/getFieldFromQrCode" );
		Uri.Builder uriBuilder = baseUri.buildUpon();

		// add qr code
		uriBuilder.appendQueryParameter( "qr_code", qrCode );

		String urlString = uriBuilder.build().toString();

		Request request = new Request.Builder()
				.url(urlString)
				.tag( urlString )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					FieldQrCodeResponseModel res = parseWithGson( jsonResponse, FieldQrCodeResponseModel.class );

					if ( callback != null ) {
						// Any parsable reply is forwarded without checking a success flag. Callers
						// must inspect the returned model themselves to tell a matched field from
						// a server-side refusal.
						if ( res != null ) {
							callback.onResponse( call, res );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}

	public void createNewIssue( Issue issue, final ResponseCallback<Issue> callback ) {

		// A new Gson is built on each call. It serializes only fields marked with @Expose and uses
		// serialize_server_date_format in both directions. The same instance parses the reply
		// below, so dates in the returned Issue are read with that same pattern.
		final Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.registerTypeAdapter( Date.class,
						new GsonDateFormatAdapter( serialize_server_date_format, serialize_server_date_format ) )
				.create();

		// The Issue is serialized whole as the request body, so only its exposed fields reach the
		// server.
		String jsonRequest = gson.toJson( issue, Issue.class );

		RequestBody body = RequestBody.create( JSON, jsonRequest );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/issue/create")
				.post( body )
				.tag( BASE_URL + "api/shooter/issue/create" )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					IssueResponseModel res;
					res = gson.fromJson( jsonResponse, IssueResponseModel.class );
					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							// On success the caller receives the Issue embedded in the reply, not
							// the object that was sent.
							callback.onResponse( call, res.getResponse() );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}

			}
		} );
	}

	// endregion

	// region handmade series
	public Completable createHandmadeSeries( HandMadeSeriesRequestModel requestModel ) {

		// Completable.create defers all work until subscription, so nothing is sent until
		// subscribe is called and each new subscription sends another request. Serialization
		// builds a fresh Gson that writes dates with serialize_server_date_format; the deserialize
		// format only matters for reading.
		return Completable.create( emitter -> {
			String jsonRequest = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.registerTypeAdapter( Date.class,
							new GsonDateFormatAdapter( serialize_server_date_format, deserialize_server_complete_date_format ) )
					.create().toJson( requestModel, HandMadeSeriesRequestModel.class );
			RequestBody body = RequestBody.create( JSON, jsonRequest );

			Request request = new Request.Builder()
					.url(BASE_URL + "api/shooter/serie/create/v2")
					.post( body )
					.tag( BASE_URL + "api/shooter/serie/create/v2" )
					.build();

			httpClient.newCall( request ).enqueue( new Callback() {
				@Override
				public void onFailure( Call call, IOException e ) {
					// Outcomes map to exception types instead of callback methods:
					// NetworkException for transport failure, AuthException for 401, and
					// GeneralException for any other failure. Subscribers branch on the type.
					emitter.onError( new NetworkException() );
				}

				@Override
				public void onResponse( Call call, Response response ) throws IOException {
					if ( response.isSuccessful() && response.body() != null ) {
						String jsonResponse = response.body().string();
						GenericResponseModel res = parseWithGson( jsonResponse, GenericResponseModel.class );
						// The stream completes only when the success flag is non-null and true. An
						// unparsable body or a false flag becomes GeneralException.
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							emitter.onComplete();
						} else {
							emitter.onError( new GeneralException() );
						}
					} else if ( response.code() == 401 ) {
						emitter.onError( new AuthException() );
					} else {
						emitter.onError( new GeneralException() );
					}
				}
			} );

		} );
	}

	// endregion

	public void setDefaulEquipmentForSpecialty( Long id, EquipmentType type, SpecialtyType specialty, final ResponseCallback<GenericResponseModel> callback ) {

		// type and specialty are sent by their getName() values and the id as a string. A null
		// type or specialty throws before any request is built.
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put( "type", type.getName() );
			jsonRequest.put( "equipment_id", String.valueOf( id ) );
			jsonRequest.put( "specialty", specialty.getName() );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}

		RequestBody body = RequestBody.create( JSON, jsonRequest.toString() );

		Request request = new Request.Builder()
				.url(BASE_URL + "api/shooter/equipment/setDefaultForSpecialtyByType")
				.post( body )
				.tag( BASE_URL + "api/shooter/equipment/setDefaultForSpecialtyByType" )
				.build();

		httpClient.newCall( request ).enqueue( new Callback() {
			@Override
			public void onFailure( Call call, IOException e ) {
				if ( callback != null ) {
					callback.onNetworkError( call );
				}
			}

			@Override
			public void onResponse( Call call, Response response ) throws IOException {
				if ( response.isSuccessful() ) {
					String jsonResponse = response.body().string();
					GenericResponseModel res;
					res = parseWithGson( jsonResponse, GenericResponseModel.class );
					if ( callback != null ) {
						if ( res != null && res.isSuccess() != null && res.isSuccess() ) {
							// The parsed model is not forwarded; callers get null on success and
							// must treat the onResponse call itself as the success signal.
							callback.onResponse( call, null );
						} else {
							callback.onError( call );
						}
					}
				} else if ( response.code() == 401 ) {
					if ( callback != null ) {
						callback.onAuthError( call );
					}
				} else {
					if ( callback != null ) {
						callback.onError( call );
					}
				}
			}
		} );
	}
}
