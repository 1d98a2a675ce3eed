/*
 * Holds the account type and token type strings used by the authenticator, the interceptor and the
 * service, plus two lookups over AccountManager accounts.
 */
package eu.jalvirix.hiengage.beretta.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import eu.jalvirix.hiengage.beretta.utils.LogUtils;

public class AccountUtils {
    public static final String ACCOUNT_TYPE = "com.beretta.shootingdata";
    public static final String AUTH_TOKEN_TYPE = "com.beretta.shootingdata.type";

    /**
     * Matches names case-insensitively among accounts of ACCOUNT_TYPE. Returns null when none
     * matches, for example after the account was removed.
     */
    public static Account getAccount(Context context, String accountName) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(accountName)) {
                return account;
            }
        }
        LogUtils.LOGD("TEST", "NULL ACCOUNT");
        return null;
    }

    /**
     * Returns true if any entry has ACCOUNT_TYPE, and false for an empty array.
     */
    public static boolean accountExists(Account[] accounts) {
        for (Account account : accounts) {
            if (account.type.equals(AccountUtils.ACCOUNT_TYPE)) {
                return true;
            }
        }
        return false;
    }
}
