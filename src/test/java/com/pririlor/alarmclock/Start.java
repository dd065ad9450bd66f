/*
 * Runs the app's power-on path once and prints what it did; it asserts nothing. The order matters.
 * The smatek service and the player binding must be in place, and the alarms stored, before
 * BOOT_COMPLETED is sent, because the receiver and the service read them during the run.
 * Robolectric starts no services by itself, so the started intent is read back and its service is
 * built by hand.
 */
package com.pririlor.alarmclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.SmatekManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.pririlor.musicplayer.StandInPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start run (README): the host's part of a power-on under Robolectric. It hands the app the
 * device's parts, stores alarms as the alarm screens do, sends BOOT_COMPLETED and starts the
 * service that the app asked for, then prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        SmatekManager smatek = new SmatekManager();
        // Any getSystemService("smatek") call in the app gets this recorder, whose calls list is
        // printed at the end.
        shadowOf(app).setSystemService("smatek", smatek);
        File music = new File(app.getFilesDir(), "music");
        // The first entry of each row is the folder name and the rest are file names, so "udisk"
        // and "online" end up as empty folders.
        String[][] files = {{"local", "morning.mp3", "rain.ogg"}, {"tf", "news.mp3"}, {"udisk"}, {"online"}};
        File[] folders = new File[4];
        for (int i = 0; i < 4; i++) {
            folders[i] = new File(music, files[i][0]);
            folders[i].mkdirs();
            for (int j = 1; j < files[i].length; j++) {
                new File(folders[i], files[i][j]).createNewFile();
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(Application.PLAYER_PACKAGE, StandInPlayer.class.getName()),
                new StandInPlayer(folders[0], folders[1], folders[2], folders[3]));

        AlarmDao alarms = Application.daoSession.getAlarmDao();
        alarms.insert(new Alarm(null, 1, 7, 30, 0b0111110, 1, 0, "wake up", new File(folders[0], "morning.mp3").getPath(), null, null, 0));
        alarms.insert(new Alarm(null, 2, 22, 0, 0, 1, 1, "power off", null, null, null, 0));
        alarms.insert(new Alarm(null, 3, 5, 0, 0, 0, 0, "disabled", null, null, null, 0));
        for (Alarm a : alarms.loadAll()) {
            // Integer.toBinaryString drops leading zeros, so 0b0111110 prints as "111110".
            System.out.println("stored alarm " + a.getId() + ": type " + a.getType() + " " + a.getHour() + ":" + a.getMinutes()
                    + " days " + Integer.toBinaryString(a.getDay_of_week()) + " enable " + a.getEnable() + " (" + a.getLaber() + ")");
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // This is the intent the broadcast receiver passed to startService. If none was started,
        // it is null and the next line throws.
        Intent asked = shadowOf(app).getNextStartedService();
        System.out.println("BOOT_COMPLETED: isboot " + clockService.isboot + ", asked for " + asked.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and startId 1 on the service named by
        // that intent.
        clockService service = Robolectric.buildService(clockService.class, asked).create().startCommand(0, 1).get();
        System.out.println("clockService in the foreground: "
                + shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Polls for up to 5 s (50 × 100 ms) until at least two alarms are scheduled, then waits
        // 500 ms more so later ones also show up in the list.
        for (int i = 0; i < 50 && alarmManager.getScheduledAlarms().size() < 2; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager.getScheduledAlarms()) {
            Intent intent = shadowOf(a.operation).getSavedIntent();
            // The remaining time is measured against elapsedRealtime in whole minutes. For
            // example, 150 minutes prints as "2 h 30 min".
            long in = (a.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 60000;
            System.out.println("scheduled: " + intent.getAction() + " alarmid " + intent.getStringExtra("alarmid")
                    + ", exact, fires in " + in / 60 + " h " + in % 60 + " min");
        }
        // ShadowLog keeps every Log call made under this tag, which is how the power-on commands
        // are read back.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("执行命令")) {
            System.out.println("power-on command: " + item.msg);
        }
        System.out.println("smatek service was asked: " + smatek.calls);
    }
}
