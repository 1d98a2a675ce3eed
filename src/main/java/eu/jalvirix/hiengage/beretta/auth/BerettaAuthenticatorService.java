/*
 * Bound service that hands the system an AccountAuthenticator binder. While bound, it watches
 * account changes so that removing the app's account clears local state. Each onBind creates a new
 * authenticator and registers the single listener field; onDestroy unregisters it. The cleanup
 * resembles the one getAuthToken runs after a rejected refresh: session, series filter, cached
 * requests and database session.
 */
package eu.jalvirix.hiengage.beretta.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import eu.jalvirix.hiengage.beretta.model.local.MyDaoOpenHelper;
import eu.jalvirix.hiengage.beretta.utils.LogUtils;
import eu.jalvirix.hiengage.beretta.utils.SeriesFilter;

public class BerettaAuthenticatorService extends Service {

    private AccountsUpdateListener accountsUpdateListener = new AccountsUpdateListener();

    @Override
    public IBinder onBind(Intent intent) {
        AccountAuthenticator authenticator = new AccountAuthenticator(this);
        // A null handler delivers callbacks on the main thread. The false flag skips an immediate
        // callback with the current accounts.
        AccountManager.get(this).addOnAccountsUpdatedListener(accountsUpdateListener, null, false);
        return authenticator.getIBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.get(this).removeOnAccountsUpdatedListener(accountsUpdateListener);
        accountsUpdateListener = null;
    }

    private class AccountsUpdateListener implements OnAccountsUpdateListener {
        @Override
        public void onAccountsUpdated(Account[] accounts) {
            // Takes the first account of ACCOUNT_TYPE, if any. Finding none is treated as the
            // account having been removed, and local data is wiped.
            Account ourAccount = null;
            for (Account account : accounts) {
                if (account.type.equals(AccountUtils.ACCOUNT_TYPE)) {
                    ourAccount = account;
                    break;
                }
            }
            if (ourAccount == null) {
                LogUtils.LOGD("xlogger", "ACCOUNT REMOVED");
                Session.getInstance(BerettaAuthenticatorService.this).destroySession();
                SeriesFilter.clearFilter(BerettaAuthenticatorService.this);
                MyDaoOpenHelper.getInstance(BerettaAuthenticatorService.this).getSession().getRequestsCacheModelDao().deleteAll();
                MyDaoOpenHelper.getInstance(BerettaAuthenticatorService.this).getSession().clear();
            }
        }
    }
}
