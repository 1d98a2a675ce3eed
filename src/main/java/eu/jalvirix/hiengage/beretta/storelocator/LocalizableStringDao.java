/*
 * Maps LocalizableString objects to rows of LOCALIZABLE_STRING for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into an insert or
 * update statement, and readKey and readEntity rebuild keys and entities from a cursor.
 * updateKeyAfterInsert copies the new row id back into the entity. The Type enum travels through
 * the shared typeConverter as its integer id. Column order id, type, string, lang must agree
 * across Properties, createTable, bindValues (1-based bind indexes) and readEntity (offset-based
 * cursor columns).
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCALIZABLE_STRING".
 */
public class LocalizableStringDao extends AbstractDao<LocalizableString, Long> {

    public static final String TABLENAME = "LOCALIZABLE_STRING";

    /**
     * Properties of entity LocalizableString.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, matching the bind index minus one and the
         * cursor offset; id is the primary key and maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as Integer because the enum is stored as its id, so query conditions on this
         * property take the id, e.g. 2 for City.
         */
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property String = new Property(2, String.class, "string", false, "STRING");
        public final static Property Lang = new Property(3, String.class, "lang", false, "LANG");
    }

    /**
     * The converter keeps no state, so one instance serves every read and write of this DAO.
     */
    private final LocalizableString.TypeConverter typeConverter = new LocalizableString.TypeConverter();

    public LocalizableStringDao(DaoConfig config) {
        super(config);
    }

    public LocalizableStringDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index; with ifNotExists false, calling
        // this on an existing schema fails at the table statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCALIZABLE_STRING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"STRING\" TEXT," + // 2: string
                "\"LANG\" TEXT);"); // 3: lang
        // The unique index makes inserting an existing (string, type, lang) fail, which is how
        // StorageUpdateHelper finds a value to share.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_LOCALIZABLE_STRING_STRING_TYPE_LANG ON \"LOCALIZABLE_STRING\"" +
                " (\"STRING\" ASC,\"TYPE\" ASC,\"LANG\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCALIZABLE_STRING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalizableString entity) {
        // Clearing first stops a reused statement from keeping a previous entity's value; fields
        // left unbound below are written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id NULL, so AUTOINCREMENT assigns the next id on insert.
            stmt.bindLong(1, id);
        }

        LocalizableString.Type type = entity.getType();
        if (type != null) {
            // Bind index 2 is TYPE; for example Type.InStore is written as 4.
            stmt.bindLong(2, typeConverter.convertToDatabaseValue(type));
        }

        String string = entity.getString();
        if (string != null) {
            stmt.bindString(3, string);
        }

        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(4, lang);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalizableString entity) {
        // Same binding as above, for the platform SQLiteStatement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        LocalizableString.Type type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, typeConverter.convertToDatabaseValue(type));
        }

        String string = entity.getString();
        if (string != null) {
            stmt.bindString(3, string);
        }

        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(4, lang);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start later in the row, e.g. in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocalizableString readEntity(Cursor cursor, int offset) {
        // A TYPE value that matches no Type id comes back as a null type.
        return new LocalizableString( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 1)), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // string
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // lang
        );
    }

    @Override
    public void readEntity(Cursor cursor, LocalizableString entity, int offset) {
        // Refreshes an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : typeConverter.convertToEntityProperty(cursor.getInt(offset + 1)));
        entity.setString(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLang(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocalizableString entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so the insert's rowId is the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalizableString entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalizableString entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows of this table may be updated, not only inserted.
        return true;
    }

}
