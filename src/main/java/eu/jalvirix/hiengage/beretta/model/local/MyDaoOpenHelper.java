/*
 * Opens the app database "beretta.db" once per process and provides the single greenDAO session
 * that both cache helpers share. The constructor creates any missing tables before building the
 * session. getInstance guards creation with a lock, so concurrent first calls still produce one
 * instance bound to the application context.
 */
package eu.jalvirix.hiengage.beretta.model.local;

import android.content.Context;

import eu.jalvirix.hiengage.beretta.model.data.DaoMaster;
import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

public class MyDaoOpenHelper extends DaoMaster.OpenHelper {

    private DaoSession session;

    public static final String DB_NAME = "beretta.db";
    private static final Object mLock = new Object();

    private static MyDaoOpenHelper mInstance;

    public MyDaoOpenHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME);
        // The true flag means "if not exists", so this runs on every construction and only creates
        // tables that are absent.
        DaoMaster.createAllTables(getWritableDb(), true);
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        session = daoMaster.newSession();
    }

    public static MyDaoOpenHelper getInstance(Context context) {
        // The lock makes the null check and the construction atomic, so two threads cannot each
        // create an instance.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new MyDaoOpenHelper(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    public DaoSession getSession() {
        return session;
    }



}
