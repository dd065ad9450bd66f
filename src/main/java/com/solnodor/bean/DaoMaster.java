package com.solnodor.bean;

import android.content.Context;

import com.solnodor.timerswitch.TimerListItemInfoDao;
import com.pririlor.alarmclock.AlarmDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the three DAOs that DaoSession holds: it registers them and makes sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates the RTCTIME, TIMER_LIST_ITEM_INFO and ALARM tables. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        RTCTimeDao.createTable(db, ifNotExists);
        TimerListItemInfoDao.createTable(db, ifNotExists);
        AlarmDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RTCTimeDao.class);
        registerDaoClass(TimerListItemInfoDao.class);
        registerDaoClass(AlarmDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database and creates the tables when the database is first made.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
