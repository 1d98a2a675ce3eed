/*
 * Sets up the greenDAO database layer for six entity tables. It creates or drops their tables,
 * registers their DAO classes, and hands out DaoSession objects built from those registrations.
 * The usual path is an OpenHelper that opens the database and creates the tables on first use,
 * then a DaoMaster on that database, then newSession for each unit of work.
 */
package eu.jalvirix.hiengage.beretta.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import eu.jalvirix.hiengage.beretta.storage.ImagesCacheModelDao;
import eu.jalvirix.hiengage.beretta.storage.RequestsCacheModelDao;
import eu.jalvirix.hiengage.beretta.storelocator.LocalizableStringDao;
import eu.jalvirix.hiengage.beretta.storelocator.StoreDao;
import eu.jalvirix.hiengage.beretta.storelocator.StoreLocalizableStringLinkDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helpers receive this value, so raising it sends an existing database through
     * onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // An entity added to the schema needs a line here, in dropAllTables and in the
        // constructor. Without all three, its table or its DAO config is missing.
        ShootingNoteDao.createTable(db, ifNotExists);
        ImagesCacheModelDao.createTable(db, ifNotExists);
        RequestsCacheModelDao.createTable(db, ifNotExists);
        LocalizableStringDao.createTable(db, ifNotExists);
        StoreDao.createTable(db, ifNotExists);
        StoreLocalizableStringLinkDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ShootingNoteDao.dropTable(db, ifExists);
        ImagesCacheModelDao.dropTable(db, ifExists);
        RequestsCacheModelDao.dropTable(db, ifExists);
        LocalizableStringDao.dropTable(db, ifExists);
        StoreDao.dropTable(db, ifExists);
        StoreLocalizableStringLinkDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opening a writable database through DevOpenHelper creates the tables on first use. A
        // change of schema version wipes all stored data.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds an entry to daoConfigMap, which DaoSession reads by class. A DAO
        // left out here makes the session constructor fail on its lookup.
        registerDaoClass(ShootingNoteDao.class);
        registerDaoClass(ImagesCacheModelDao.class);
        registerDaoClass(RequestsCacheModelDao.class);
        registerDaoClass(LocalizableStringDao.class);
        registerDaoClass(StoreDao.class);
        registerDaoClass(StoreLocalizableStringLinkDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope caches loaded entities for each session, so loading the same
        // key twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false leaves IF NOT EXISTS out of the create statements, so this needs a
            // database that is new.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops every table along with its data and rebuilds the schema from scratch; nothing
            // is migrated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
