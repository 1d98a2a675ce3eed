/*
 * Registers six greenDAO entity DAOs under schema version 1 and creates or drops their tables
 * together. Construction registers each DAO class, and newSession hands the resulting config map
 * to a DaoSession. OpenHelper creates every table when the database file is first created.
 * DevOpenHelper handles any version change by dropping every table and recreating it, so stored
 * rows are lost. newDevSession chains these steps: it opens a writable database through
 * DevOpenHelper, wraps it in a DaoMaster and returns a session.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import eu.jalvirix.hiengage.beretta.model.local.ImagesCacheModelDao;
import eu.jalvirix.hiengage.beretta.model.local.RequestsCacheModelDao;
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
     * The helpers pass this value to the open helper. Raising it makes existing databases go
     * through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, tables that already exist are left alone instead of causing an
        // error.
        ShootingNoteDao.createTable(db, ifNotExists);
        ImagesCacheModelDao.createTable(db, ifNotExists);
        RequestsCacheModelDao.createTable(db, ifNotExists);
        LocalizableStringDao.createTable(db, ifNotExists);
        StoreDao.createTable(db, ifNotExists);
        StoreLocalizableStringLinkDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables that are missing are skipped instead of causing an error.
        ShootingNoteDao.dropTable(db, ifExists);
        ImagesCacheModelDao.dropTable(db, ifExists);
        RequestsCacheModelDao.dropTable(db, ifExists);
        LocalizableStringDao.dropTable(db, ifExists);
        StoreDao.dropTable(db, ifExists);
        StoreLocalizableStringLinkDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file, running onCreate or onUpgrade as needed before
        // the session is built.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass call adds an entry to daoConfigMap. DaoSession looks up all six
     * entries, so a DAO missing here breaks session construction.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ShootingNoteDao.class);
        registerDaoClass(ImagesCacheModelDao.class);
        registerDaoClass(RequestsCacheModelDao.class);
        registerDaoClass(LocalizableStringDao.class);
        registerDaoClass(StoreDao.class);
        registerDaoClass(StoreLocalizableStringLinkDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities by key for the life of the returned session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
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
            // Passing false issues plain CREATE TABLE statements. This holds because onCreate runs
            // only on a database that has no tables yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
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
            // Drops with ifExists true, then rebuilds through onCreate. The schema ends at the new
            // version with all rows gone.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
