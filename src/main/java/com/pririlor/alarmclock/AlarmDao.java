/*
 * Maps Alarm objects to rows of the SQLite table ALARM through greenDAO's AbstractDao, keyed by a
 * Long id. Writes go through bindValues, which binds the entity's fields to statement parameters 1
 * to 12. Reads go through readEntity, which pulls the same fields from cursor columns offset+0 to
 * offset+11. Properties, createTable, both bind methods and both read methods rely on this one
 * column order, so adding or moving a column means changing all of them together. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity.
 */
package com.pririlor.alarmclock;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solnodor.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ALARM".
 */
public class AlarmDao extends AbstractDao<Alarm, Long> {

    public static final String TABLENAME = "ALARM";

    /**
     * Properties of entity Alarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. It equals the offset readEntity
         * adds to the cursor position and is one less than the bind index. Id maps to column _id
         * and is the only primary-key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RequestCode = new Property(1, int.class, "requestCode", false, "REQUEST_CODE");
        public final static Property Hour = new Property(2, int.class, "hour", false, "HOUR");
        public final static Property Minutes = new Property(3, int.class, "minutes", false, "MINUTES");
        public final static Property Day_of_week = new Property(4, int.class, "day_of_week", false, "DAY_OF_WEEK");
        public final static Property Enable = new Property(5, int.class, "enable", false, "ENABLE");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property Laber = new Property(7, String.class, "laber", false, "LABER");
        public final static Property Musicinfo = new Property(8, String.class, "musicinfo", false, "MUSICINFO");
        public final static Property Uselaber = new Property(9, String.class, "uselaber", false, "USELABER");
        public final static Property Useinfo = new Property(10, String.class, "useinfo", false, "USEINFO");
        public final static Property Choose = new Property(11, int.class, "choose", false, "CHOOSE");
    }


    public AlarmDao(DaoConfig config) {
        super(config);
    }
    
    public AlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement reads CREATE TABLE IF NOT EXISTS, so calling it when
        // the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, _id as INTEGER PRIMARY KEY is the rowid, so an insert that leaves it NULL
        // gets a generated id. The int fields are NOT NULL, while the four text columns accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"REQUEST_CODE\" INTEGER NOT NULL ," + // 1: requestCode
                "\"HOUR\" INTEGER NOT NULL ," + // 2: hour
                "\"MINUTES\" INTEGER NOT NULL ," + // 3: minutes
                "\"DAY_OF_WEEK\" INTEGER NOT NULL ," + // 4: day_of_week
                "\"ENABLE\" INTEGER NOT NULL ," + // 5: enable
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"LABER\" TEXT," + // 7: laber
                "\"MUSICINFO\" TEXT," + // 8: musicinfo
                "\"USELABER\" TEXT," + // 9: uselaber
                "\"USEINFO\" TEXT," + // 10: useinfo
                "\"CHOOSE\" INTEGER NOT NULL );"); // 11: choose
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Alarm entity) {
        // Clearing first resets every parameter to NULL. A parameter skipped below for a null
        // value is then bound as NULL, rather than keeping the value from the previous entity that
        // reused this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRequestCode());
        stmt.bindLong(3, entity.getHour());
        stmt.bindLong(4, entity.getMinutes());
        stmt.bindLong(5, entity.getDay_of_week());
        stmt.bindLong(6, entity.getEnable());
        stmt.bindLong(7, entity.getType());
 
        String laber = entity.getLaber();
        // Null strings are skipped and therefore stored as NULL, which readEntity turns back into
        // null.
        if (laber != null) {
            stmt.bindString(8, laber);
        }
 
        String musicinfo = entity.getMusicinfo();
        if (musicinfo != null) {
            stmt.bindString(9, musicinfo);
        }
 
        String uselaber = entity.getUselaber();
        if (uselaber != null) {
            stmt.bindString(10, uselaber);
        }
 
        String useinfo = entity.getUseinfo();
        if (useinfo != null) {
            stmt.bindString(11, useinfo);
        }
        stmt.bindLong(12, entity.getChoose());
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but for the platform SQLiteStatement
     * type. The two must keep identical indexes and null handling.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Alarm entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRequestCode());
        stmt.bindLong(3, entity.getHour());
        stmt.bindLong(4, entity.getMinutes());
        stmt.bindLong(5, entity.getDay_of_week());
        stmt.bindLong(6, entity.getEnable());
        stmt.bindLong(7, entity.getType());
 
        String laber = entity.getLaber();
        if (laber != null) {
            stmt.bindString(8, laber);
        }
 
        String musicinfo = entity.getMusicinfo();
        if (musicinfo != null) {
            stmt.bindString(9, musicinfo);
        }
 
        String uselaber = entity.getUselaber();
        if (uselaber != null) {
            stmt.bindString(10, uselaber);
        }
 
        String useinfo = entity.getUseinfo();
        if (useinfo != null) {
            stmt.bindString(11, useinfo);
        }
        stmt.bindLong(12, entity.getChoose());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0. A NULL there yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Alarm readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the same code works
        // when the ALARM columns do not start at 0. Int columns are read directly because the
        // schema forbids NULL in them, while id and the text columns check isNull first.
        Alarm entity = new Alarm( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // requestCode
            cursor.getInt(offset + 2), // hour
            cursor.getInt(offset + 3), // minutes
            cursor.getInt(offset + 4), // day_of_week
            cursor.getInt(offset + 5), // enable
            cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // laber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // musicinfo
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // uselaber
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // useinfo
            cursor.getInt(offset + 11) // choose
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Alarm entity, int offset) {
        // Fills an existing instance in place with the same column mapping as the
        // constructor-based readEntity, so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRequestCode(cursor.getInt(offset + 1));
        entity.setHour(cursor.getInt(offset + 2));
        entity.setMinutes(cursor.getInt(offset + 3));
        entity.setDay_of_week(cursor.getInt(offset + 4));
        entity.setEnable(cursor.getInt(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setLaber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMusicinfo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUselaber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUseinfo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setChoose(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Alarm entity, long rowId) {
        // Example: if SQLite assigns row id 5, the entity's id becomes 5 and 5 is returned as the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Alarm entity) {
        // Returns null both for a null entity and for an entity not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Alarm entity) {
        // False means the entity has never been given an id, as for a new Alarm before insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class issue updates for existing Alarm rows.
        return true;
    }
    
}
