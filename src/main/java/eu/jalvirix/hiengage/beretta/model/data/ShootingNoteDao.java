/*
 * Maps ShootingNote objects to rows of the SHOOTING_NOTE SQLite table through greenDAO. Writes go
 * through bindValues, which binds the entity's fields to 1-based statement indices. Reads go
 * through readEntity and readKey, which take each column at the cursor offset plus the column's
 * position. Column positions in Properties, createTable, the bind indices and the read offsets
 * must stay aligned, so changing one means changing all four. Dates are stored as epoch
 * milliseconds in an INTEGER column.
 */
package eu.jalvirix.hiengage.beretta.model.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ShootingNoteDao extends AbstractDao<ShootingNote, Long> {

    public static final String TABLENAME = "SHOOTING_NOTE";

    /**
     * Properties of entity ShootingNote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column position used by the cursor reads below, and the last
         * string is the SQL column name; id maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phisical_shape = new Property(1, Integer.class, "phisical_shape", false, "PHISICAL_SHAPE");
        public final static Property Mental_shape = new Property(2, Integer.class, "mental_shape", false, "MENTAL_SHAPE");
        public final static Property Training_score = new Property(3, Integer.class, "training_score", false, "TRAINING_SCORE");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        public final static Property Note = new Property(5, String.class, "note", false, "NOTE");
    }


    public ShootingNoteDao(DaoConfig config) {
        super(config);
    }
    
    public ShootingNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is INTEGER PRIMARY KEY, so SQLite fills it with the row id when an insert leaves
        // it unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOOTING_NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PHISICAL_SHAPE\" INTEGER," + // 1: phisical_shape
                "\"MENTAL_SHAPE\" INTEGER," + // 2: mental_shape
                "\"TRAINING_SCORE\" INTEGER," + // 3: training_score
                "\"DATE\" INTEGER," + // 4: date
                "\"NOTE\" TEXT);"); // 5: note
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOOTING_NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShootingNote entity) {
        // Clears bindings first because the statement is reused. Without this, a null id would
        // keep the value bound for the previous entity.
        stmt.clearBindings();
 
        // A null id stays unbound, letting SQLite assign the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // ShootingNote's getter returns 0 for a null field, so this check never skips and the
        // column gets 0 rather than NULL. The same holds for mental shape and training score, and
        // for the note, which is written as "".
        Integer phisical_shape = entity.getPhisical_shape();
        if (phisical_shape != null) {
            stmt.bindLong(2, phisical_shape);
        }
 
        Integer mental_shape = entity.getMental_shape();
        if (mental_shape != null) {
            stmt.bindLong(3, mental_shape);
        }
 
        Integer training_score = entity.getTraining_score();
        if (training_score != null) {
            stmt.bindLong(4, training_score);
        }
 
        // Stored as milliseconds since the epoch; a null date leaves the column NULL.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload above, for a raw SQLiteStatement. Both
     * overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ShootingNote entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer phisical_shape = entity.getPhisical_shape();
        if (phisical_shape != null) {
            stmt.bindLong(2, phisical_shape);
        }
 
        Integer mental_shape = entity.getMental_shape();
        if (mental_shape != null) {
            stmt.bindLong(3, mental_shape);
        }
 
        Integer training_score = entity.getTraining_score();
        if (training_score != null) {
            stmt.bindLong(4, training_score);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(6, note);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 at the given offset holds the key, and a NULL there is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ShootingNote readEntity(Cursor cursor, int offset) {
        // Uses the all-arguments constructor, so NULL columns become null fields rather than the 0
        // and "" defaults of the timestamp constructor. The getters still report 0 and "" for
        // them.
        ShootingNote entity = new ShootingNote( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // phisical_shape
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mental_shape
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // training_score
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // date
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShootingNote entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhisical_shape(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMental_shape(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTraining_score(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Rebuilds the Date from the stored milliseconds, the inverse of the bind in bindValues.
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setNote(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ShootingNote entity, long rowId) {
        // Copies the SQLite row id back into the entity after insert, so the same object can later
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ShootingNote entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ShootingNote entity) {
        // An entity with no id counts as not yet stored. Unlike getKey, this expects a non-null
        // entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing rows.
        return true;
    }
    
}
