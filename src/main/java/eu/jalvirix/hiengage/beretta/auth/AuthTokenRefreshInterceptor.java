/*
 * OkHttp interceptor that adds the session token and a language code as headers to every request.
 * On a 401 reply it tries to get a new token through AccountManager and sends the request once
 * more. AccountManager routes blockingGetAuthToken to this app's authenticator, whose getAuthToken
 * performs the refresh after the old token is invalidated here. Refreshes are serialized on the
 * interceptor instance. A thread that finds the session token already changed skips the refresh
 * and only retries with the newer token.
 */
package eu.jalvirix.hiengage.beretta.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import eu.jalvirix.hiengage.beretta.utils.LanguageUtils;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthTokenRefreshInterceptor implements Interceptor {

    private static final String TAG = AuthTokenRefreshInterceptor.class.getSimpleName();

    private static final int RESPONSE_UNAUTHORIZED_401 = 401;
    private Context context;

    public AuthTokenRefreshInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // Captured before sending, so that after a 401 it can be compared with whatever token the
        // session holds by then.
        String currentToken = Session.getInstance(context).getAuthToken();

        if (currentToken != null) {
            setAuthHeader(requestBuilder, currentToken);
        }
        setLangCodeHeader(requestBuilder, LanguageUtils.getLanguageString());

        Request request = requestBuilder.build();
        Response response = chain.proceed(request);

        //if we get unauthorised response
        if (response.code() == RESPONSE_UNAUTHORIZED_401) {


            LogUtils.LOGD(TAG, "Request responses code: " + response.code());

            // Serializes only callers that share this interceptor instance.
            synchronized (this) {
                //get current token
                String currentSessionToken = Session.getInstance(context).getAuthToken();
                //if current token equals to initial token try to refresh token
                if (currentSessionToken != null && currentSessionToken.equals(currentToken)) {
                    LogUtils.LOGD(TAG, "Refresh TOKEN");
                    //invalidate old token
                    AccountManager.get(context).invalidateAuthToken(AccountUtils.ACCOUNT_TYPE, currentToken);
                    //request to account manager to get new token

                    try {
                        String newToken = null;
                        Account account = AccountUtils.getAccount(context, Session.getInstance(context).getAccountName());
                        if (account != null) {
                            // This blocks the OkHttp thread until the authenticator answers. With
                            // notifyAuthFailure false, it yields null instead of a token when the
                            // authenticator replies with a login intent.
                            newToken = AccountManager.get(context).blockingGetAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, false);
                            //save new token
                            Session.getInstance(context).setAuthToken(newToken);
                            //set new token to account manager
                            AccountManager.get(context).setAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, newToken);
                        }
                        LogUtils.LOGD(TAG, "New token received: " + (newToken != null));
                        // Without a new token the original 401 response is returned and the
                        // request is not retried.
                        if (newToken == null) {
                            LogUtils.LOGD(TAG, "New token null");

                            return response;
                        }
                    } catch (OperationCanceledException e) {
                        e.printStackTrace();
                    } catch (AuthenticatorException e) {
                        e.printStackTrace();
                    }

                }
                //retry the request with the session token, if there is one
                if (Session.getInstance(context).getAuthToken() != null) {
                    setAuthHeader(requestBuilder, Session.getInstance(context).getAuthToken());
                    Request newRequest = requestBuilder.build();
                    LogUtils.LOGD(TAG, ">>> Retrying original Request >>>\nTo: " + newRequest.url() + "\nHeaders:" + newRequest.headers().names() + "\nBody: " + bodyToString(newRequest));
                    // Releases the 401 response before the chain is called a second time.
                    response.close();
                    response = chain.proceed(newRequest);
                    LogUtils.LOGD(TAG, "<<< Receiving Retried Request response <<<\nTo: " + response.request().url() + "\nHeaders: " + response.headers() + "\nCode: " + response.code() + "\nBody: " + bodyToString(request));
                } else {
                    return response;
                }
            }
        } else {
            LogUtils.LOGD(TAG, "Request responses code: " + response.code());
        }

        return response;
    }

    private void setAuthHeader(Request.Builder builder, String token) {
        LogUtils.LOGD(TAG, "Setting authentication header...");
        if (token != null) {
            // header() replaces an existing token header rather than adding a second one.
            builder.header("token", token);
        }
        LogUtils.LOGD(TAG, "Current Auth AuthResponse set: " + (Session.getInstance(context).getAuthToken() != null));
    }

    private void setLangCodeHeader(Request.Builder builder, String langCode) {
        LogUtils.LOGD(TAG, "Setting language header: " + langCode);
        if (langCode != null) {
            builder.header("lang_code", langCode);
        }

    }

    @Deprecated
    private static String bodyToString(final Request request) {
        return "Nullix";
    }
}
