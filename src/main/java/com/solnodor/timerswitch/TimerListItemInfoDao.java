/*
 * Stores TimerListItemInfo objects as rows of the TIMER_LIST_ITEM_INFO table: ten TEXT columns and
 * two INTEGER columns for the Boolean flags, all nullable and with no primary key. createTable and
 * dropTable run the schema SQL, bindValues writes an object into a prepared statement while
 * leaving null fields unbound, and the two readEntity methods turn a cursor row back into an
 * object, mapping SQL NULL to Java null. Properties ordinals, CREATE TABLE column order, bind
 * indices and cursor offsets must all agree. With Void as the key type, the key methods return
 * null or false.
 */
package com.solnodor.timerswitch;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.solnodor.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TIMER_LIST_ITEM_INFO".
*/
public class TimerListItemInfoDao extends AbstractDao<TimerListItemInfo, Void> {

    public static final String TABLENAME = "TIMER_LIST_ITEM_INFO";

    /**
     * Properties of entity TimerListItemInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position: cursor reads use offset plus the ordinal and binds
         * use the ordinal plus one, so BootApp at ordinal 11 is read from offset plus 11 and bound
         * at index 12.
         */
        public final static Property OffRepeats = new Property(0, String.class, "OffRepeats", false, "OFF_REPEATS");
        public final static Property OffTime = new Property(1, String.class, "OffTime", false, "OFF_TIME");
        /**
         * Declared as Boolean but kept in an INTEGER column as 1 or 0.
         */
        public final static Property OffOnlyOnce = new Property(2, Boolean.class, "OffOnlyOnce", false, "OFF_ONLY_ONCE");
        public final static Property OffStatus = new Property(3, String.class, "OffStatus", false, "OFF_STATUS");
        public final static Property OnStatus = new Property(4, String.class, "OnStatus", false, "ON_STATUS");
        public final static Property BootTime = new Property(5, String.class, "BootTime", false, "BOOT_TIME");
        public final static Property BootMusic = new Property(6, String.class, "BootMusic", false, "BOOT_MUSIC");
        public final static Property MusicPath = new Property(7, String.class, "MusicPath", false, "MUSIC_PATH");
        public final static Property PackageName = new Property(8, String.class, "PackageName", false, "PACKAGE_NAME");
        public final static Property OpenOnlyOnce = new Property(9, Boolean.class, "OpenOnlyOnce", false, "OPEN_ONLY_ONCE");
        public final static Property BootRepeats = new Property(10, String.class, "BootRepeats", false, "BOOT_REPEATS");
        public final static Property BootApp = new Property(11, String.class, "BootApp", false, "BOOT_APP");
    }


    public TimerListItemInfoDao(DaoConfig config) {
        super(config);
    }
    
    public TimerListItemInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true yields CREATE TABLE IF NOT EXISTS, which leaves an existing table untouched
        // instead of failing on it.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column carries NOT NULL, which is what lets bindValues leave null fields unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"TIMER_LIST_ITEM_INFO\" (" + //
                "\"OFF_REPEATS\" TEXT," + // 0: OffRepeats
                "\"OFF_TIME\" TEXT," + // 1: OffTime
                "\"OFF_ONLY_ONCE\" INTEGER," + // 2: OffOnlyOnce
                "\"OFF_STATUS\" TEXT," + // 3: OffStatus
                "\"ON_STATUS\" TEXT," + // 4: OnStatus
                "\"BOOT_TIME\" TEXT," + // 5: BootTime
                "\"BOOT_MUSIC\" TEXT," + // 6: BootMusic
                "\"MUSIC_PATH\" TEXT," + // 7: MusicPath
                "\"PACKAGE_NAME\" TEXT," + // 8: PackageName
                "\"OPEN_ONLY_ONCE\" INTEGER," + // 9: OpenOnlyOnce
                "\"BOOT_REPEATS\" TEXT," + // 10: BootRepeats
                "\"BOOT_APP\" TEXT);"); // 11: BootApp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes the statement fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIMER_LIST_ITEM_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TimerListItemInfo entity) {
        // Clearing first matters because null fields are skipped below: a parameter that is not
        // bound again must be NULL rather than keep a value bound to this statement earlier.
        stmt.clearBindings();
 
        // Each field is read once through its getter and bound only when non-null; a null String
        // leaves its parameter unbound, so the column is written as NULL.
        String OffRepeats = entity.getOffRepeats();
        if (OffRepeats != null) {
            stmt.bindString(1, OffRepeats);
        }
 
        String OffTime = entity.getOffTime();
        if (OffTime != null) {
            stmt.bindString(2, OffTime);
        }
 
        // A Boolean is bound as 1 for true and 0 for false, and a null flag is left unbound; for
        // example OffOnlyOnce set to FALSE binds 0 at index 3.
        Boolean OffOnlyOnce = entity.getOffOnlyOnce();
        if (OffOnlyOnce != null) {
            stmt.bindLong(3, OffOnlyOnce ? 1L: 0L);
        }
 
        String OffStatus = entity.getOffStatus();
        if (OffStatus != null) {
            stmt.bindString(4, OffStatus);
        }
 
        String OnStatus = entity.getOnStatus();
        if (OnStatus != null) {
            stmt.bindString(5, OnStatus);
        }
 
        String BootTime = entity.getBootTime();
        if (BootTime != null) {
            stmt.bindString(6, BootTime);
        }
 
        String BootMusic = entity.getBootMusic();
        if (BootMusic != null) {
            stmt.bindString(7, BootMusic);
        }
 
        String MusicPath = entity.getMusicPath();
        if (MusicPath != null) {
            stmt.bindString(8, MusicPath);
        }
 
        String PackageName = entity.getPackageName();
        if (PackageName != null) {
            stmt.bindString(9, PackageName);
        }
 
        // The second flag, ordinal 9, bound at index 10 as 1 or 0.
        Boolean OpenOnlyOnce = entity.getOpenOnlyOnce();
        if (OpenOnlyOnce != null) {
            stmt.bindLong(10, OpenOnlyOnce ? 1L: 0L);
        }
 
        String BootRepeats = entity.getBootRepeats();
        if (BootRepeats != null) {
            stmt.bindString(11, BootRepeats);
        }
 
        // BootApp is the last column, ordinal 11, so it takes the highest bind index, 12.
        String BootApp = entity.getBootApp();
        if (BootApp != null) {
            stmt.bindString(12, BootApp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TimerListItemInfo entity) {
        // Same steps as the DatabaseStatement overload, for a plain Android SQLiteStatement; any
        // change to one must be made to the other.
        stmt.clearBindings();
 
        String OffRepeats = entity.getOffRepeats();
        if (OffRepeats != null) {
            stmt.bindString(1, OffRepeats);
        }
 
        String OffTime = entity.getOffTime();
        if (OffTime != null) {
            stmt.bindString(2, OffTime);
        }
 
        Boolean OffOnlyOnce = entity.getOffOnlyOnce();
        if (OffOnlyOnce != null) {
            stmt.bindLong(3, OffOnlyOnce ? 1L: 0L);
        }
 
        String OffStatus = entity.getOffStatus();
        if (OffStatus != null) {
            stmt.bindString(4, OffStatus);
        }
 
        String OnStatus = entity.getOnStatus();
        if (OnStatus != null) {
            stmt.bindString(5, OnStatus);
        }
 
        String BootTime = entity.getBootTime();
        if (BootTime != null) {
            stmt.bindString(6, BootTime);
        }
 
        String BootMusic = entity.getBootMusic();
        if (BootMusic != null) {
            stmt.bindString(7, BootMusic);
        }
 
        String MusicPath = entity.getMusicPath();
        if (MusicPath != null) {
            stmt.bindString(8, MusicPath);
        }
 
        String PackageName = entity.getPackageName();
        if (PackageName != null) {
            stmt.bindString(9, PackageName);
        }
 
        Boolean OpenOnlyOnce = entity.getOpenOnlyOnce();
        if (OpenOnlyOnce != null) {
            stmt.bindLong(10, OpenOnlyOnce ? 1L: 0L);
        }
 
        String BootRepeats = entity.getBootRepeats();
        if (BootRepeats != null) {
            stmt.bindString(11, BootRepeats);
        }
 
        String BootApp = entity.getBootApp();
        if (BootApp != null) {
            stmt.bindString(12, BootApp);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so the cursor is not read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public TimerListItemInfo readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so SQL NULL becomes Java null; for
        // the flags this keeps an unset value null instead of letting getShort produce a number,
        // and any nonzero stored value reads as true, so 1 gives TRUE and 0 gives FALSE.
        TimerListItemInfo entity = new TimerListItemInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // OffRepeats
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // OffTime
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // OffOnlyOnce
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // OffStatus
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // OnStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // BootTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // BootMusic
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // MusicPath
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // PackageName
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // OpenOnlyOnce
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // BootRepeats
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // BootApp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TimerListItemInfo entity, int offset) {
        // Refreshes an existing object from the same twelve columns with the same NULL handling,
        // overwriting every field, with null where the column is NULL.
        entity.setOffRepeats(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setOffTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOffOnlyOnce(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setOffStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOnStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBootTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBootMusic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMusicPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPackageName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOpenOnlyOnce(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setBootRepeats(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBootApp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(TimerListItemInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(TimerListItemInfo entity) {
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
    public boolean hasKey(TimerListItemInfo entity) {
        // Always false, matching the null that getKey gives.
        return false;
    }

}
