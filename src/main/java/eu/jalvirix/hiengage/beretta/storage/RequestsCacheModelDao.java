/*
 * Maps RequestsCacheModel to the REQUESTS_CACHE_MODEL table with greenDAO, creating and dropping
 * the table, binding entity fields to statement parameters and rebuilding entities from cursor
 * rows. The column order is fixed across Properties, createTable, bindValues and readEntity: id 0,
 * request 1, response 2, last update 3. Bind indexes are one higher than these positions because
 * SQL parameters start at 1. The id is the primary key and is copied from the SQLite row id after
 * each insert.
 */
package eu.jalvirix.hiengage.beretta.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import eu.jalvirix.hiengage.beretta.models.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RequestsCacheModelDao extends AbstractDao<RequestsCacheModel, Long> {

    public static final String TABLENAME = "REQUESTS_CACHE_MODEL";

    /**
     * Properties of entity RequestsCacheModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals must match the cursor offsets in readEntity and the column order in
         * createTable; "_id" is the primary-key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Request = new Property(1, String.class, "request", false, "REQUEST");
        public final static Property Response = new Property(2, String.class, "response", false, "RESPONSE");
        public final static Property LastUpdate = new Property(3, Long.class, "lastUpdate", false, "LAST_UPDATE");
    }


    public RequestsCacheModelDao(DaoConfig config) {
        super(config);
    }
    
    public RequestsCacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so ids freed by
        // eviction are never given to new rows.
        db.execSQL("CREATE TABLE " + constraint + "\"REQUESTS_CACHE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"REQUEST\" TEXT," + // 1: request
                "\"RESPONSE\" TEXT," + // 2: response
                "\"LAST_UPDATE\" INTEGER);"); // 3: lastUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REQUESTS_CACHE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RequestsCacheModel entity) {
        // Bindings are cleared first because the statement is reused; a null field then stays
        // unbound, which SQLite reads as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving a null id unbound lets SQLite assign the next autoincrement id on insert.
            stmt.bindLong(1, id);
        }
 
        String request = entity.getRequest();
        if (request != null) {
            stmt.bindString(2, request);
        }
 
        String response = entity.getResponse();
        if (response != null) {
            stmt.bindString(3, response);
        }
 
        Long lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindLong(4, lastUpdate);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement version, for the raw Android statement type;
     * the two versions must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RequestsCacheModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String request = entity.getRequest();
        if (request != null) {
            stmt.bindString(2, request);
        }
 
        String response = entity.getResponse();
        if (response != null) {
            stmt.bindString(3, response);
        }
 
        Long lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindLong(4, lastUpdate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The null check keeps a missing key as null instead of the 0 that getLong returns for
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RequestsCacheModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same code can read
        // columns that do not start at index 0.
        RequestsCacheModel entity = new RequestsCacheModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // request
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // response
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // lastUpdate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RequestsCacheModel entity, int offset) {
        // Fills an existing instance in place, using the same offsets and null handling as the
        // constructing form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRequest(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setResponse(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLastUpdate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RequestsCacheModel entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so later update calls can find
        // the row by its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RequestsCacheModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RequestsCacheModel entity) {
        // An entity without an id has not been inserted yet, so it has no row to update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update() on this entity type, which saveCallToCache relies on to refresh an
        // existing row.
        return true;
    }
    
}
