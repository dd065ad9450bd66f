/*
 * Stores RTCTime values as rows of the RTCTIME table: six NOT NULL integer columns YEAR, MON, DAY,
 * HOUR, MIN and SEC, and no primary key. The static createTable and dropTable run the schema SQL,
 * bindValues copies an object's six values into a prepared statement, and the two readEntity
 * methods turn a cursor row back into an object. The column order in Properties, in the CREATE
 * TABLE statement, in the bind indices and in the cursor offsets must stay the same. The key type
 * is Void, so the key methods return null or false.
 */
package com.solnodor.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "RTCTIME".
*/
public class RTCTimeDao extends AbstractDao<RTCTime, Void> {

    public static final String TABLENAME = "RTCTIME";

    /**
     * Properties of entity RTCTime.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position: cursor reads use offset plus the ordinal and
         * statement binds use the ordinal plus one, so Sec at ordinal 5 is read from offset plus 5
         * and bound at index 6.
         */
        public final static Property Year = new Property(0, int.class, "year", false, "YEAR");
        public final static Property Mon = new Property(1, int.class, "mon", false, "MON");
        public final static Property Day = new Property(2, int.class, "day", false, "DAY");
        public final static Property Hour = new Property(3, int.class, "hour", false, "HOUR");
        public final static Property Min = new Property(4, int.class, "min", false, "MIN");
        public final static Property Sec = new Property(5, int.class, "sec", false, "SEC");
    }


    public RTCTimeDao(DaoConfig config) {
        super(config);
    }
    
    public RTCTimeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true yields CREATE TABLE IF NOT EXISTS "RTCTIME" (...), which leaves an existing
        // table alone instead of failing on it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RTCTIME\" (" + //
                "\"YEAR\" INTEGER NOT NULL ," + // 0: year
                "\"MON\" INTEGER NOT NULL ," + // 1: mon
                "\"DAY\" INTEGER NOT NULL ," + // 2: day
                "\"HOUR\" INTEGER NOT NULL ," + // 3: hour
                "\"MIN\" INTEGER NOT NULL ," + // 4: min
                "\"SEC\" INTEGER NOT NULL );"); // 5: sec
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RTCTIME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RTCTime entity) {
        // Bind indices are 1-based, one above each property ordinal; every value is bound with no
        // null check, matching the six NOT NULL columns and the int.class properties.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getYear());
        stmt.bindLong(2, entity.getMon());
        stmt.bindLong(3, entity.getDay());
        stmt.bindLong(4, entity.getHour());
        stmt.bindLong(5, entity.getMin());
        stmt.bindLong(6, entity.getSec());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RTCTime entity) {
        // Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement; a
        // change to one must be made to the other.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getYear());
        stmt.bindLong(2, entity.getMon());
        stmt.bindLong(3, entity.getDay());
        stmt.bindLong(4, entity.getHour());
        stmt.bindLong(5, entity.getMin());
        stmt.bindLong(6, entity.getSec());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public RTCTime readEntity(Cursor cursor, int offset) {
        // Reads six consecutive columns starting at offset, in ordinal order, into a new object;
        // with offset 0 the year comes from column 0 and the second from column 5.
        RTCTime entity = new RTCTime( //
            cursor.getInt(offset + 0), // year
            cursor.getInt(offset + 1), // mon
            cursor.getInt(offset + 2), // day
            cursor.getInt(offset + 3), // hour
            cursor.getInt(offset + 4), // min
            cursor.getInt(offset + 5) // sec
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RTCTime entity, int offset) {
        // Fills an existing object from the same six columns instead of creating one, overwriting
        // all six values.
        entity.setYear(cursor.getInt(offset + 0));
        entity.setMon(cursor.getInt(offset + 1));
        entity.setDay(cursor.getInt(offset + 2));
        entity.setHour(cursor.getInt(offset + 3));
        entity.setMin(cursor.getInt(offset + 4));
        entity.setSec(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(RTCTime entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(RTCTime entity) {
        // No key exists, so null is returned for any entity.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Reports that objects of this type may be changed in place; updateKeyAfterInsert above
        // still writes nothing back into them after an insert.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(RTCTime entity) {
        // Always false, matching the null that getKey gives.
        return false;
    }

}
