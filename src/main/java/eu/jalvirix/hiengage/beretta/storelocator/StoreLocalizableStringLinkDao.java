/*
 * Maps StoreLocalizableStringLink entities to the STORE_LOCALIZABLE_STRING_LINK table, where each
 * row pairs one store id with one localizable string id, and a unique index allows each pair only
 * once. Writes bind the three columns in a fixed order, and reads take them back by cursor offset
 * in the same order. The deep-loading methods extend a plain select with a LEFT JOIN on
 * LOCALIZABLE_STRING, so each link comes back with its string entity attached. That path and
 * attachEntity both depend on the DaoSession passed to the two-argument constructor.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

/**
 * DAO for table "STORE_LOCALIZABLE_STRING_LINK".
 */
public class StoreLocalizableStringLinkDao extends AbstractDao<StoreLocalizableStringLink, Long> {

    public static final String TABLENAME = "STORE_LOCALIZABLE_STRING_LINK";

    /**
     * Properties of entity StoreLocalizableStringLink.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each Property matches its column position, its bind index minus one and
         * its cursor offset; id is a Long so a new entity can have no key before insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Store_id = new Property(1, long.class, "store_id", false, "STORE_ID");
        public final static Property String_id = new Property(2, long.class, "string_id", false, "STRING_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectDeep and loadCurrentDeep
     * all read it.
     */
    private DaoSession daoSession;


    public StoreLocalizableStringLinkDao(DaoConfig config) {
        super(config);
    }
    
    public StoreLocalizableStringLinkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the CREATE TABLE and the CREATE UNIQUE INDEX below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STORE_LOCALIZABLE_STRING_LINK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"STORE_ID\" INTEGER NOT NULL ," + // 1: store_id
                "\"STRING_ID\" INTEGER NOT NULL );"); // 2: string_id
        // Because the index is unique on the store/string pair, inserting a second link with the
        // same STORE_ID and STRING_ID fails with a SQLite constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_STORE_LOCALIZABLE_STRING_LINK_STORE_ID_STRING_ID ON \"STORE_LOCALIZABLE_STRING_LINK\"" +
                " (\"STORE_ID\" ASC,\"STRING_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STORE_LOCALIZABLE_STRING_LINK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StoreLocalizableStringLink entity) {
        // Clearing first stops values from the previous entity staying bound; if id is null, slot
        // 1 stays NULL and SQLite assigns the next AUTOINCREMENT value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStore_id());
        stmt.bindLong(3, entity.getString_id());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StoreLocalizableStringLink entity) {
        // Same binding as the DatabaseStatement overload: bind indexes are 1-based, so column 0
        // (id) goes to 1, store_id to 2 and string_id to 3.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStore_id());
        stmt.bindLong(3, entity.getString_id());
    }

    @Override
    protected final void attachEntity(StoreLocalizableStringLink entity) {
        super.attachEntity(entity);
        // Gives the entity the session it needs to resolve its string relation later.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read from a row where this entity's columns do not start at
        // index 0, as in a joined deep select.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StoreLocalizableStringLink readEntity(Cursor cursor, int offset) {
        StoreLocalizableStringLink entity = new StoreLocalizableStringLink( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // store_id
            cursor.getLong(offset + 2) // string_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoreLocalizableStringLink entity, int offset) {
        // Refreshes an existing entity in place using the same column order as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStore_id(cursor.getLong(offset + 1));
        entity.setString_id(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StoreLocalizableStringLink entity, long rowId) {
        // The SQLite rowid returned by the insert becomes the id, because _id is the INTEGER
        // PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StoreLocalizableStringLink entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(StoreLocalizableStringLink entity) {
        return entity.getId() != null;
    }

    /**
     * Built on first use and cached for every later deep query.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // For example, this gives SELECT T.<link columns>,T0.<string columns> FROM
            // STORE_LOCALIZABLE_STRING_LINK T LEFT JOIN LOCALIZABLE_STRING T0 ON
            // T."STRING_ID"=T0."_id". The trailing space lets callers append a WHERE clause
            // directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getLocalizableStringDao().getAllColumns());
            builder.append(" FROM STORE_LOCALIZABLE_STRING_LINK T");
            builder.append(" LEFT JOIN LOCALIZABLE_STRING T0 ON T.\"STRING_ID\"=T0.\"_id\"");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected StoreLocalizableStringLink loadCurrentDeep(Cursor cursor, boolean lock) {
        StoreLocalizableStringLink entity = loadCurrent(cursor, 0, lock);
        // Link columns come first in the deep select, so the string's columns start right after
        // them, at index 3 here.
        int offset = getAllColumns().length;

        LocalizableString localizableString = loadCurrentOther(daoSession.getLocalizableStringDao(), cursor, offset);
        // With a LEFT JOIN a link whose string row is absent yields NULL columns, so the relation
        // is only set when a string was found.
        if(localizableString != null) {
            entity.setString(localizableString);
        }

        return entity;    
    }

    public StoreLocalizableStringLink loadDeep(Long key) {
        // Deep loading by key assumes a single-column primary key; a null key returns null without
        // querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // An empty cursor gives null, and more than one row is an error rather than taking the
            // first.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available elements from the given cursor deeply as a list. */
    public List<StoreLocalizableStringLink> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<StoreLocalizableStringLink> list = new ArrayList<StoreLocalizableStringLink>(count);
        
        // The identity scope is locked once for the whole loop instead of once per row, and room
        // is reserved for the known row count.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<StoreLocalizableStringLink> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<StoreLocalizableStringLink> queryDeep(String where, String... selectionArg) {
        // The where text is appended directly after the deep select, so it must start with WHERE
        // (or ORDER BY and so on); each ? in it takes one selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
