/*
 * Maps Store objects to the STORE SQLite table for greenDAO. The Properties constants,
 * createTable, the bindValues overloads and the readEntity methods all use the same column order:
 * id first, then the seven text fields, then latitude and longitude. Writing goes through
 * bindValues, whose parameter indexes are one higher than the property ordinals. Reading goes
 * through readEntity, which adds the ordinal to the cursor offset. After an insert,
 * updateKeyAfterInsert copies the row id into the entity, so changing a column means editing all
 * of these places together.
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
* DAO for table "STORE".
*/
public class StoreDao extends AbstractDao<Store, Long> {

public static final String TABLENAME = "STORE";

/**
* Properties of entity Store.<br/>
* Can be used for QueryBuilder and for referencing column names.
*/
public static class Properties {
/**
 * The ordinals here are the cursor positions used in readEntity, and _id is the primary key
 * column.
 */
public final static Property Id = new Property(0, long.class, "id", true, "_id");
public final static Property ZipCode = new Property(1, String.class, "ZipCode", false, "ZIP_CODE");
public final static Property Address = new Property(2, String.class, "Address", false, "ADDRESS");
public final static Property AddressNumber = new Property(3, String.class, "AddressNumber", false, "ADDRESS_NUMBER");
public final static Property UnitNumber = new Property(4, String.class, "UnitNumber", false, "UNIT_NUMBER");
public final static Property Phone = new Property(5, String.class, "Phone", false, "PHONE");
public final static Property Fax = new Property(6, String.class, "Fax", false, "FAX");
public final static Property Brand = new Property(7, String.class, "Brand", false, "BRAND");
public final static Property Latitude = new Property(8, double.class, "Latitude", false, "LATITUDE");
public final static Property Longitude = new Property(9, double.class, "Longitude", false, "LONGITUDE");
}


public StoreDao(DaoConfig config) {
super(config);
}

public StoreDao(DaoConfig config, DaoSession daoSession) {
super(config, daoSession);
}

/** Creates the underlying database table. */
public static void createTable(Database db, boolean ifNotExists) {
String constraint = ifNotExists? "IF NOT EXISTS ": "";
// Text columns may be NULL, while _id, LATITUDE and LONGITUDE are NOT NULL because the entity
// holds them as primitives. In SQLite an INTEGER PRIMARY KEY column is the rowid, so the key
// returned by an insert equals _id.
db.execSQL("CREATE TABLE " + constraint + "\"STORE\" (" + //
"\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
"\"ZIP_CODE\" TEXT," + // 1: ZipCode
"\"ADDRESS\" TEXT," + // 2: Address
"\"ADDRESS_NUMBER\" TEXT," + // 3: AddressNumber
"\"UNIT_NUMBER\" TEXT," + // 4: UnitNumber
"\"PHONE\" TEXT," + // 5: Phone
"\"FAX\" TEXT," + // 6: Fax
"\"BRAND\" TEXT," + // 7: Brand
"\"LATITUDE\" REAL NOT NULL ," + // 8: Latitude
"\"LONGITUDE\" REAL NOT NULL );"); // 9: Longitude
}

/** Drops the underlying database table. */
public static void dropTable(Database db, boolean ifExists) {
String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STORE\"";
db.execSQL(sql);
}

@Override
protected final void bindValues(DatabaseStatement stmt, Store entity) {
// Clearing first matters because null strings are skipped below. Without it, a statement reused
// from a previous entity would keep that entity's value instead of binding NULL.
stmt.clearBindings();
stmt.bindLong(1, entity.getId());
 
String ZipCode = entity.getZipCode();
if (ZipCode != null) {
stmt.bindString(2, ZipCode);
}
 
String Address = entity.getAddress();
if (Address != null) {
stmt.bindString(3, Address);
}
 
String AddressNumber = entity.getAddressNumber();
if (AddressNumber != null) {
stmt.bindString(4, AddressNumber);
}
 
String UnitNumber = entity.getUnitNumber();
if (UnitNumber != null) {
stmt.bindString(5, UnitNumber);
}
 
String Phone = entity.getPhone();
if (Phone != null) {
stmt.bindString(6, Phone);
}
 
String Fax = entity.getFax();
if (Fax != null) {
stmt.bindString(7, Fax);
}
 
String Brand = entity.getBrand();
if (Brand != null) {
stmt.bindString(8, Brand);
}
// Latitude and longitude are always bound, so 0.0 is stored when they were never set.
stmt.bindDouble(9, entity.getLatitude());
stmt.bindDouble(10, entity.getLongitude());
}

@Override
protected final void bindValues(SQLiteStatement stmt, Store entity) {
// Performs the same binding as the DatabaseStatement overload, and the two must stay in step.
stmt.clearBindings();
stmt.bindLong(1, entity.getId());
 
String ZipCode = entity.getZipCode();
if (ZipCode != null) {
stmt.bindString(2, ZipCode);
}
 
String Address = entity.getAddress();
if (Address != null) {
stmt.bindString(3, Address);
}
 
String AddressNumber = entity.getAddressNumber();
if (AddressNumber != null) {
stmt.bindString(4, AddressNumber);
}
 
String UnitNumber = entity.getUnitNumber();
if (UnitNumber != null) {
stmt.bindString(5, UnitNumber);
}
 
String Phone = entity.getPhone();
if (Phone != null) {
stmt.bindString(6, Phone);
}
 
String Fax = entity.getFax();
if (Fax != null) {
stmt.bindString(7, Fax);
}
 
String Brand = entity.getBrand();
if (Brand != null) {
stmt.bindString(8, Brand);
}
stmt.bindDouble(9, entity.getLatitude());
stmt.bindDouble(10, entity.getLongitude());
}

@Override
public Long readKey(Cursor cursor, int offset) {
// The key is column 0 of the row, shifted by offset.
return cursor.getLong(offset + 0);
}    

/** @inheritdoc */
@Override
public Store readEntity(Cursor cursor, int offset) {
// The offset lets the row start later in a cursor that holds other columns first. A NULL text
// column becomes null, while numeric columns are read directly.
Store entity = new Store( //
cursor.getLong(offset + 0), // id
cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ZipCode
cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Address
cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // AddressNumber
cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // UnitNumber
cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Phone
cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Fax
cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Brand
cursor.getDouble(offset + 8), // Latitude
cursor.getDouble(offset + 9) // Longitude
);
return entity;
}
     
/** @inheritdoc */
@Override
public void readEntity(Cursor cursor, Store entity, int offset) {
// Fills an existing object from the same column positions instead of allocating a new one.
entity.setId(cursor.getLong(offset + 0));
entity.setZipCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
entity.setAddressNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
entity.setUnitNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
entity.setPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
entity.setFax(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
entity.setBrand(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
entity.setLatitude(cursor.getDouble(offset + 8));
entity.setLongitude(cursor.getDouble(offset + 9));
 }
    
/** @inheritdoc */
@Override
protected final Long updateKeyAfterInsert(Store entity, long rowId) {
// Because _id is the rowid, the entity's id becomes the key SQLite assigned, so inserting into row
// 42 sets id to 42.
entity.setId(rowId);
return rowId;
}
    
@Override
public Long getKey(Store entity) {
// Returns the id boxed, or null for a null entity.
if(entity != null) {
return entity.getId();
} else {
return null;
}
}

@Override
public boolean hasKey(Store entity) {
// Every call to hasKey throws, so callers must not use it for Store.
throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
}

@Override
protected final boolean isEntityUpdateable() {
return true;
}
    
}
