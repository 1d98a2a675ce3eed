/*
 * Adds the session's auth token and the current language code as headers to each outgoing OkHttp
 * request. On a 401 reply it renews the token through AccountManager and retries the request once.
 * Token state lives in the Session singleton and the system account store. Renewal runs under this
 * instance's lock, and each waiting request first checks whether another request has already
 * replaced the token, in which case it skips renewal and only retries.
 */
package eu.jalvirix.hiengage.beretta.network;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import eu.jalvirix.hiengage.beretta.auth.AccountUtils;
import eu.jalvirix.hiengage.beretta.auth.Session;
import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import static eu.jalvirix.hiengage.beretta.utils.LogUtils.LOGD;

public class AuthTokenRefreshInterceptor implements Interceptor {

    private static final String TAG = "AuthTokenRefreshInterceptor";

    private static final int RESPONSE_UNAUTHORIZED_401 = 401;

    private Context context;

    public AuthTokenRefreshInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        // The token is read from Session on every call, so a token stored by an earlier renewal
        // applies to later requests; when it is null the request goes out with no token header.
        String authToken = Session.getInstance(context).getAuthToken();
        if (authToken != null)
            setAuthHeader(builder, authToken);
        setLangCodeHeader(builder, LanguageUtils.getLanguageString());
        Response response = chain.proceed(builder.build());
        if (response.code() == RESPONSE_UNAUTHORIZED_401) {
            LOGD(TAG, "Request responses code: " + response.code());
            // Serializes renewal for all requests passing through this interceptor, so concurrent
            // 401s do not each invalidate and fetch a token. The token is re-read inside the lock
            // for this reason.
            synchronized (this) {
                String currentAuthToken = Session.getInstance(context).getAuthToken();

                // Only refresh if no other request has already replaced the token
                if (currentAuthToken != null && currentAuthToken.equals(authToken)) {
                    LOGD(TAG, "Refresh TOKEN");
                    LOGD(TAG, "Oldtoken invalidated");
                    AccountManager mAccountManager = AccountManager.get(context);
                    // The old token is invalidated first so that the following
                    // blockingGetAuthToken asks the authenticator for a new one rather than
                    // returning the cached value.
                    mAccountManager.invalidateAuthToken("com.beretta.shootingdata", authToken);
                    String newToken = null;
                    try {
                        Account account = AccountUtils.getAccount(context, Session.getInstance(context).getAccountName());
                        if (account != null) {
                             // Blocks this network thread until the authenticator answers. Passing
                             // false means no user notification is raised if credentials are
                             // needed, and the result can then be null.
                             newToken = AccountManager.get(context).blockingGetAuthToken(account, "com.beretta.shootingdata.type", false);
                            Session.getInstance(context).setAuthToken(newToken);
                            // Writes the new token to both Session and the account store so that
                            // the two sources agree for later reads.
                            AccountManager.get(context).setAuthToken(account, "com.beretta.shootingdata.type", newToken);
                        }

                        LOGD(TAG, "New token received: " + (newToken != null));
                        // With no new token the original 401 response is returned unchanged and no
                        // retry is made. This also happens when no account matches the session's
                        // account name.
                        if(newToken == null) {
                            LOGD(TAG, "New token null");
                            return response;
                        }
                    } catch (OperationCanceledException e) {
                        // Either exception is only printed, and execution continues to the retry
                        // below with whatever token Session currently holds.
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    }
                }
                // The retry reuses the original builder, so the language header is kept and
                // setAuthHeader overwrites the token value instead of adding a second header.
                if(Session.getInstance(context).getAuthToken() != null) {
                    setAuthHeader(builder, Session.getInstance(context).getAuthToken());
                    request = builder.build();
                    // The token header is stripped from the logged headers so the credential is
                    // not written to the log.
                    LOGD(TAG, ">>> Retrying original Request >>>\n"
                            + "To: " + request.url() + "\n"
                            + "Headers:" + request.headers().newBuilder().removeAll("token").build() + "\n"
                            + "Body: " + bodyToString(request));
                    // The 401 response is closed before proceeding again so its body and
                    // connection are released.
                    response.close();
                    response = chain.proceed(request);
                    LOGD(TAG, "<<< Receiving Retried Request response <<<\n"
                            + "To: " + response.request().url() + "\n"
                            + "Headers: " + response.headers() + "\n"
                            + "Code: " + response.code() + "\n"
                            + "Body: " + bodyToString(request));
                }
            }
        } else {
            LOGD(TAG, "Request responses code: " + response.code());
        }

        return response;
    }

    /**
     * A null token leaves the builder untouched. The log line reports whether Session holds a
     * token, not whether this call set one.
     */
    private void setAuthHeader(Request.Builder builder, String token) {
        LOGD(TAG, "Setting authentication header...");
        if (token != null) {
            // header() replaces any existing value for the name, which keeps the header single on
            // a retry.
            builder.header("token", token);
        }
        LOGD(TAG, "Current Auth AuthResponse set: " + (Session.getInstance(context).getAuthToken() != null));
    }

    private void setLangCodeHeader(Request.Builder builder, String langCode) {
        LOGD(TAG, "Setting language header: " + langCode);
        if (langCode != null) {
            builder.header("lang_code", langCode);
        }
    }

    /**
     * Ignores the request and always returns the same fixed string, so the logs never include
     * request body content.
     */
    @Deprecated
    private static String bodyToString(final Request request){
        return "Nullix";
    }


}
