/*
 * Opens the beretta.db database once per process, creating any missing tables during construction
 * and keeping one DaoSession that other helpers reach through getInstance and getSession.
 */
package eu.jalvirix.hiengage.beretta.storage;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.models.DaoMaster;
import eu.jalvirix.hiengage.beretta.models.DaoSession;

public class MyDaoOpenHelper extends DaoMaster.OpenHelper {

    public static final String DB_NAME = "beretta.db";
    private static MyDaoOpenHelper mInstance;

    private static final Object mLock = new Object();

    private DaoSession session;

    @SuppressWarnings("CheckResult")
    public MyDaoOpenHelper(Context context){
        super(context.getApplicationContext(), DB_NAME);

        // Create tables on startup
        DaoMaster.createAllTables(getWritableDb(), true);
        session = (new DaoMaster(getWritableDatabase())).newSession();
    }

    public static MyDaoOpenHelper getInstance(final Context context){
        // The lock makes concurrent first calls share a single created instance.
        synchronized(mLock){
            if(mInstance==null){
                mInstance = new MyDaoOpenHelper(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    /**
     * Returns the session built in the constructor; every caller of getInstance receives the same
     * one.
     */
    public DaoSession getSession(){
        return session;
    }

}
