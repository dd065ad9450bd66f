/*
 * Holds process-wide state. onCreate publishes the instance in the static application field and
 * opens one greenDAO session on alarm.db, which other code reaches through daoSession.
 * getmusicplayer binds on demand to the player service in the player package, and the connection
 * callbacks set and clear musicplayer.
 */
package com.pririlor.alarmclock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solnodor.bean.DaoMaster;
import com.solnodor.bean.DaoSession;

/**
 * Opens the alarm database and binds to the device's music player on first use.
 */
public class Application extends android.app.Application {
    public static final String PLAYER_PACKAGE = "com.pririlor.musicplayer";
    public static final String PLAYER_ACTION = "com.pririlor.musicplayer.PlayerService";
    /**
     * Set in onCreate; getmusicplayer dereferences it, so it must not be called before the
     * application is created.
     */
    public static Application application;
    public static DaoSession daoSession;
    private IMusicPlayer musicplayer;
    /**
     * True once bindService has accepted the request. It is not reset on disconnect, so later
     * calls wait for the system to reconnect instead of binding again.
     */
    private boolean isbind;
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicplayer = IMusicPlayer.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicplayer = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, "alarm.db");
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * The player's interface, or null until the player is connected; the first call binds to it.
     */
    public static IMusicPlayer getmusicplayer() {
        if (application.musicplayer == null && !application.isbind) {
            Intent intent = new Intent(PLAYER_ACTION);
            intent.setPackage(PLAYER_PACKAGE);
            // A false result leaves isbind false, so the next call tries to bind again.
            application.isbind = application.bindService(intent, application.playerConnection, Context.BIND_AUTO_CREATE);
        }
        return application.musicplayer;
    }
}
