/*
 * Connects the app to Android's AccountManager for a single account type. addAccount refuses a
 * second account, and otherwise returns an intent that opens LoginActivity. getAuthToken returns
 * the cached token, or tries to refresh it with the refresh token kept in the account's user data
 * under "userdata", or falls back to the login intent. When a refresh is rejected, it clears the
 * session, that user data, the stored token, the series filter and the local database session, so
 * the call ends in the login intent. The remaining overrides return null.
 */
package eu.jalvirix.hiengage.beretta.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import eu.jalvirix.hiengage.beretta.R;
import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;
import eu.jalvirix.hiengage.beretta.model.remote.repo.UserAccountRepo;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;
import eu.jalvirix.hiengage.beretta.view.activity.LoginActivity;

import java.io.IOException;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Only the presence of this key in the options bundle is checked by addAccount; its value is
     * not read there.
     */
    public static final String BUNDLE_MANUALLY_ADDING_ACCOUNT_KEY = "BUNDLE_MANUALLY_ADDING_ACCOUNT_KEY";
    public static final int BUNDLE_MANUALLY_ADDING_ACCOUNT_VALUE = 18;

    /**
     * Returned under KEY_ERROR_CODE, with a localized message, when an account of this type
     * already exists.
     */
    public static final int ERROR_CODE_ONE_ACCOUNT_ALLOWED = 88;

    private Context mContext;
    /**
     * Used only to post the Toast in addAccount.
     */
    private Handler mHandler;

    public AccountAuthenticator(Context context) {
        super(context);
        this.mContext = context;
        //We need a Handler with main Looper for showing Toast messages from unique worker thread.
        this.mHandler = new Handler();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {

        // A null options bundle counts as not added manually, so the login intent gets the
        // from-settings flag.
        boolean addedManually = false;
        if (options != null) {
            addedManually = options.containsKey(BUNDLE_MANUALLY_ADDING_ACCOUNT_KEY);
        }
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am.getAccountsByType(AccountUtils.ACCOUNT_TYPE);
        // Any existing account of ACCOUNT_TYPE blocks the request, so the app never holds more
        // than one through this path.
        if (AccountUtils.accountExists(accounts)) {
            Bundle errorBundle = new Bundle();
            errorBundle.putInt(AccountManager.KEY_ERROR_CODE, ERROR_CODE_ONE_ACCOUNT_ALLOWED);
            errorBundle.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.error_only_one_account));
            // The Toast is posted through the handler rather than shown directly from this method.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.error_only_one_account),
                            Toast.LENGTH_SHORT).show();
                }
            });

            return errorBundle;
        } else {
            LogUtils.LOGD("AUTH", "ADDING ACCOUNT");
            // Returning the intent under KEY_INTENT lets AccountManager start LoginActivity; the
            // extras tell it this is a new account and for which token type.
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("EXTRA_ACCOUNT_TYPE", accountType);
            intent.putExtra("EXTRA_AUTH_TYPE", authTokenType);
            intent.putExtra("EXTRA_IS_ADDING_NEW_ACCOUNT", true);
            //Not added manually from the app, so the request came from system settings.
            if (!addedManually) {
                intent.putExtra("EXTRA_IS_ADDING_NEW_ACCOUNT_FROM_SETTINGS", true);
            }
            // LoginActivity gets the response object so it can report the created account back to
            // the waiting AccountManager call.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        AccountManager am = AccountManager.get(mContext);

        // peekAuthToken only reads the cached token and makes no network call; after
        // invalidateAuthToken it returns null, which is what sends the code into the refresh
        // branch below.
        String authToken = am.peekAuthToken(account, authTokenType);
        String refreshToken = am.getUserData(account, "userdata");
        LogUtils.LOGD("AUTH", "TRY TO GET TOKEN");
        // Lets give another try to authenticate the user
        if (TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(refreshToken)) {
            LogUtils.LOGD("AUTH", "AUTH TOKEN EXPIRED");

            authToken = null;
            AuthResponse authResponse = null;
            try {
                // An IOException leaves all stored data untouched and is rethrown as
                // NetworkErrorException.
                authResponse = UserAccountRepo.getInstance(mContext).refreshToken(refreshToken);
            } catch (IOException e) {
                e.printStackTrace();
                // A network failure is reported to the caller as a network error, and local data
                // is kept.
                throw new NetworkErrorException(e.getMessage());
            }
            // A null response and one with success false are both handled as a rejected refresh.
            if (authResponse != null && authResponse.isSuccess()) {
                authToken = authResponse.getAuthToken();
                LogUtils.LOGD("AUTH", "SETTING NEW TOKEN");

            } else {
                LogUtils.LOGD("AUTH", "ERROR WHEN REFRESHING TOKEN, CLEAR SESSION");
                Session.getInstance(mContext).destroySession();
                am.setUserData(account, "userdata", "");
                am.setAuthToken(account, AccountUtils.AUTH_TOKEN_TYPE, "");
                SeriesFilter.clearFilter(mContext);
                // Cached requests are deleted before the DAO session is cleared.
                MyDaoOpenHelper.getInstance(mContext).getSession().getRequestsCacheModelDao().deleteAll();
                MyDaoOpenHelper.getInstance(mContext).getSession().clear();
                // Nulling the refresh token makes the check below fail, so a rejected refresh
                // always ends in the login intent.
                refreshToken = null;
            }
        }

        // If we get an authToken - we return it
        if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(refreshToken)) {
            LogUtils.LOGD("AUTH", "TOKEN IS OK");
            final Bundle result = new Bundle();
            // The refresh token is returned under the same "userdata" key it is stored under.
            result.putString("userdata", refreshToken);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        LogUtils.LOGD("AUTH", "NO TOKEN, SO LOGIN");
        // No usable token, so the user has to log in again through LoginActivity.
        final Intent intent = new Intent(mContext, LoginActivity.class);

        // LoginActivity gets the response object so it can answer the pending token request after
        // a new login.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("EXTRA_ACCOUNT_TYPE", account.type);
        intent.putExtra("EXTRA_AUTH_TYPE", authTokenType);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;

    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        return null;
    }
}
