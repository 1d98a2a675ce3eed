/*
 * greenDAO mapping between ImagesCacheModel objects and the IMAGES_CACHE_MODEL table. Each
 * Properties entry gives a column's ordinal, Java type, field name, whether it is the primary key,
 * and column name. The ordinal is also the cursor offset used when reading and, plus one, the bind
 * index used when writing. createTable builds the table with an autoincrement _id and a unique
 * index on KEY, so two rows cannot share a URL. The bind and read methods turn null fields into
 * SQL NULLs and back, and updateKeyAfterInsert copies the generated row id into the entity.
 */
package eu.jalvirix.hiengage.beretta.model.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import eu.jalvirix.hiengage.beretta.model.data.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "IMAGES_CACHE_MODEL".
*/
public class ImagesCacheModelDao extends AbstractDao<ImagesCacheModel, Long> {

    public static final String TABLENAME = "IMAGES_CACHE_MODEL";

    /**
     * Properties of entity ImagesCacheModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 maps to the "_id" column and is flagged as the primary key; its position must
         * match createTable and the bind/read offsets.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Image = new Property(2, byte[].class, "image", false, "IMAGE");
        public final static Property LastUpdate = new Property(3, Long.class, "lastUpdate", false, "LAST_UPDATE");
    }


    public ImagesCacheModelDao(DaoConfig config) {
        super(config);
    }
    
    public ImagesCacheModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on every open leaves an existing table and index
        // untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"IMAGES_CACHE_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"IMAGE\" BLOB," + // 2: image
                "\"LAST_UPDATE\" INTEGER);"); // 3: lastUpdate
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_IMAGES_CACHE_MODEL_KEY ON \"IMAGES_CACHE_MODEL\"" +
                " (\"KEY\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMAGES_CACHE_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ImagesCacheModel entity) {
        // Clearing first matters because null fields are skipped below; without the clear they
        // would keep values bound for a previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one more than the Properties ordinal; a null id stays NULL
            // so SQLite assigns the next autoincrement value on insert.
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        byte[] image = entity.getImage();
        if (image != null) {
            stmt.bindBlob(3, image);
        }
 
        Long lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindLong(4, lastUpdate);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImagesCacheModel entity) {
        // Same binding as the overload above, written against the platform SQLiteStatement instead
        // of greenDAO's DatabaseStatement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        byte[] image = entity.getImage();
        if (image != null) {
            stmt.bindBlob(3, image);
        }
 
        Long lastUpdate = entity.getLastUpdate();
        if (lastUpdate != null) {
            stmt.bindLong(4, lastUpdate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset points at the first column of this entity in the cursor; _id is at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImagesCacheModel readEntity(Cursor cursor, int offset) {
        // Columns are read in ordinal order into the four-argument constructor; each NULL column
        // becomes a null field.
        ImagesCacheModel entity = new ImagesCacheModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // lastUpdate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImagesCacheModel entity, int offset) {
        // Refills an existing entity in place with the same column order and null handling as the
        // constructor-based read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setLastUpdate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ImagesCacheModel entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity so later updates and deletes by id
        // address the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ImagesCacheModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ImagesCacheModel entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows dao.update() on these entities, which the image cache uses to
        // refresh a row.
        return true;
    }
    
}
