/*
 * Builds one session over a database that owns a DAO for each of the entity types RTCTime,
 * TimerListItemInfo and Alarm. The constructor copies each DAO's config from the supplied map,
 * gives each copy an identity scope of the requested type, creates the DAO on that copy and
 * registers it under its entity class. Getters hand out those DAOs, and clear empties the three
 * identity scopes together.
 */
package com.solnodor.bean;

import com.solnodor.timerswitch.TimerListItemInfo;
import com.solnodor.timerswitch.TimerListItemInfoDao;
import com.pririlor.alarmclock.Alarm;
import com.pririlor.alarmclock.AlarmDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig rTCTimeDaoConfig;
    private final DaoConfig timerListItemInfoDaoConfig;
    private final DaoConfig alarmDaoConfig;

    private final RTCTimeDao rTCTimeDao;
    private final TimerListItemInfoDao timerListItemInfoDao;
    private final AlarmDao alarmDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so initIdentityScope changes only this copy
        // and not the map entry; if the map has no entry for a DAO class, get returns null and the
        // clone call throws NullPointerException.
        rTCTimeDaoConfig = daoConfigMap.get(RTCTimeDao.class).clone();
        rTCTimeDaoConfig.initIdentityScope(type);

        timerListItemInfoDaoConfig = daoConfigMap.get(TimerListItemInfoDao.class).clone();
        timerListItemInfoDaoConfig.initIdentityScope(type);

        alarmDaoConfig = daoConfigMap.get(AlarmDao.class).clone();
        alarmDaoConfig.initIdentityScope(type);

        rTCTimeDao = new RTCTimeDao(rTCTimeDaoConfig, this);
        timerListItemInfoDao = new TimerListItemInfoDao(timerListItemInfoDaoConfig, this);
        alarmDao = new AlarmDao(alarmDaoConfig, this);

        // Each DAO is keyed by its entity class, which lets the base session's generic methods
        // such as insert pick the DAO from an object's class.
        registerDao(RTCTime.class, rTCTimeDao);
        registerDao(TimerListItemInfo.class, timerListItemInfoDao);
        registerDao(Alarm.class, alarmDao);
    }
    
    /**
     * Drops cached objects from all three identity scopes; rows in the tables are not touched.
     */
    public void clear() {
        rTCTimeDaoConfig.clearIdentityScope();
        timerListItemInfoDaoConfig.clearIdentityScope();
        alarmDaoConfig.clearIdentityScope();
    }

    public RTCTimeDao getRTCTimeDao() {
        return rTCTimeDao;
    }

    public TimerListItemInfoDao getTimerListItemInfoDao() {
        return timerListItemInfoDao;
    }

    public AlarmDao getAlarmDao() {
        return alarmDao;
    }

}
