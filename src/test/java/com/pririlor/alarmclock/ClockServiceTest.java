/*
 * Robolectric tests that drive clockService as the device does. A boot-completed broadcast runs
 * BootReceiver, which sets clockService.isboot and asks for the service, and the test then builds
 * that service from the intent. Behaviour is triggered by broadcasts and checked through several
 * signals: scheduled alarms, sent broadcasts, calls recorded on a registered SmatekManager, logged
 * root commands, music a connected player records, and started activities or toasts. Some of this
 * work finishes off the main thread, so those checks poll with waitFor.
 */
package com.pririlor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.SmatekManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.pririlor.musicplayer.StandInPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    /**
     * Records the calls the service makes; only tests that register it as the smatek system
     * service see them, and the rest run without that service.
     */
    private SmatekManager smatek = new SmatekManager();

    @Before
    public void setUp() {
        app = (Application) RuntimeEnvironment.getApplication();
        // isboot is static and outlives each test, so it starts false and only boot() sets it.
        clockService.isboot = false;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, about 10 s, running queued main-looper work each round, then
        // drains the looper once more. It never fails by itself, leaving the assertions to report
        // a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps a test that compares hour and minute with now away from the end of a minute. */
    private static Calendar now() throws InterruptedException {
        // From second 50 on, sleeping 11 s moves into the next minute, so the stored minute still
        // matches when the service checks it.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 50) {
            Thread.sleep(11000);
        }
        return Calendar.getInstance();
    }

    private List<ScheduledAlarm> scheduled(String action) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Matches on the action of the intent each pending alarm would fire.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
                found.add(alarm);
            }
        }
        return found;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Boots as the device does and creates the clockService that the boot receiver asked for. */
    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to BootReceiver, which records the service start instead
        // of running it.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private clockService service() {
        // Only create runs; onStartCommand is left out, unlike the foreground test.
        return Robolectric.buildService(clockService.class, boot()).create().get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling runs the receivers the service registered before the test reads results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootCompletedMarksThePowerOnAndAsksForClockService() {
        Intent asked = boot();
        assertTrue(clockService.isboot);
        assertEquals(new ComponentName(app, clockService.class), asked.getComponent());
    }

    @Test
    public void serviceStartRunsInTheForegroundAndSchedulesRebootAndAlarms() throws Exception {
        shadowOf(app).setSystemService("smatek", smatek);
        Calendar now = Calendar.getInstance();
        // An enabled type-0 alarm at this minute gives setRecentlyAlarm one to report.
        Alarms.store(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, 1, 0);
        long off1 = Alarms.store(22, 0, 0, 1, 1);
        long off2 = Alarms.store(23, 30, 0, 1, 1);
        // Two enabled type-1 alarms and a disabled one; only the enabled ones should get shutdown
        // alarms.
        Alarms.store(21, 0, 0, 0, 1);

        // startCommand follows create, and the foreground notification and the schedules below are
        // checked after it.
        clockService service = Robolectric.buildService(clockService.class, boot()).create().startCommand(0, 1).get();

        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("my_channel_01_yjy", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));

        List<ScheduledAlarm> reboot = scheduled("yjy.alarm.alarmclock.YJYReboot");
        assertEquals(1, reboot.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, reboot.get(0).getType());
        // The next 03:55: today if still ahead, else tomorrow. At 10:00, 03:55 has passed, so the
        // expected time is 03:55 the next day.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 3);
        at.set(Calendar.MINUTE, 55);
        at.set(Calendar.SECOND, 0);
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Compares the elapsed-time delay with the wall-clock delay to 03:55, within 3 s.
        assertEquals(at.getTimeInMillis() - System.currentTimeMillis(), reboot.get(0).getTriggerAtMs() - SystemClock.elapsedRealtime(), 3000);

        // Shutdown alarms and the alarm_set command arrive off the main thread, so the test waits
        // for both.
        waitFor(() -> scheduled("yjy.alarm.alarmclock.YJYShurtdown").size() == 2 && Alarms.commands().size() == 1);
        List<String> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : scheduled("yjy.alarm.alarmclock.YJYShurtdown")) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarmid"));
        }
        // Only the two enabled type-1 alarms are expected, in insertion order; the disabled one
        // gets none.
        assertEquals(List.of("" + off1, "" + off2), ids);
        assertEquals(1, Alarms.commands().size());
        assertTrue(Alarms.commands().get(0).startsWith("alarm_set "));
    }

    @Test
    public void powerOffNowShutsDownThroughSmatekForAnEnabledAlarmAtThisMinute() throws Exception {
        shadowOf(app).setSystemService("smatek", smatek);
        service();
        Calendar now = now();
        // An enabled type-1 alarm at the current minute, the case in which the power-off broadcast
        // acts.
        long enabled = Alarms.store(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, 1, 1);
        send(new Intent("yjy.alarm.alarmclock.YJYShurtdown").putExtra("alarmid", "" + enabled));
        // With the smatek service present, power-off goes through its shutdown call.
        assertEquals(List.of("shutdown"), smatek.calls);
    }

    @Test
    public void powerOffNowAsksTheYjyServiceWithoutSmatekAndSkipsOtherAlarms() throws Exception {
        service();
        Calendar now = now();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        long disabled = Alarms.store(hour, minute, 0, 0, 1);
        // The hour wraps, so 23 becomes 0; this alarm is enabled but not at this minute.
        long later = Alarms.store((hour + 1) % 24, minute, 0, 1, 1);
        send(new Intent("yjy.alarm.alarmclock.YJYShurtdown").putExtra("alarmid", "" + disabled));
        send(new Intent("yjy.alarm.alarmclock.YJYShurtdown").putExtra("alarmid", "" + later));
        // Neither a disabled alarm nor one at another time may shut down.
        assertTrue(broadcasts("com.yjy.action.base").isEmpty());

        long enabled = Alarms.store(hour, minute, 0, 1, 1);
        send(new Intent("yjy.alarm.alarmclock.YJYShurtdown").putExtra("alarmid", "" + enabled));
        List<Intent> sent = broadcasts("com.yjy.action.base");
        assertEquals(1, sent.size());
        // Without the smatek service, the request goes to that package as a base-action broadcast
        // naming the shutdown request.
        assertEquals("com.pririlor.yjyservice", sent.get(0).getPackage());
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", sent.get(0).getStringExtra("com.yjy.action.base_extra"));
    }

    @Test
    public void dailyRebootGoesToSmatek() {
        shadowOf(app).setSystemService("smatek", smatek);
        service();
        send(new Intent("yjy.alarm.alarmclock.YJYReboot"));
        // With the smatek service, reboot needs nothing else, so no shutdown broadcast is sent.
        assertEquals(List.of("reboot"), smatek.calls);
        assertTrue(broadcasts("android.action.HKLT_SHUTDOWN").isEmpty());
    }

    @Test
    public void dailyRebootWithoutSmatekSetsAWakeupTwoMinutesOnAndShutsDown() {
        service();
        send(new Intent("yjy.alarm.alarmclock.YJYReboot"));
        assertEquals(1, broadcasts("android.action.HKLT_SHUTDOWN").size());
        List<Intent> wakeup = broadcasts("com.szhklt.shutdownwakeup");
        assertEquals(1, wakeup.size());
        // Without it, a wakeup 120000 ms from now, within 3 s, is requested by broadcast alongside
        // the shutdown broadcast.
        assertEquals(System.currentTimeMillis() + 120 * 1000L, wakeup.get(0).getLongExtra("triggerAtMillis", 0), 3000);
        assertEquals("this is a alarm!", wakeup.get(0).getStringExtra("tag"));
    }

    private StandInPlayer connectPlayer() throws Exception {
        // The player is created over four temporary folders and registered as the service that
        // bindService reaches for the player package's component, so Application.getmusicplayer
        // connects to it.
        StandInPlayer player = new StandInPlayer(folder.newFolder(), folder.newFolder(), folder.newFolder(), folder.newFolder());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(Application.PLAYER_PACKAGE, StandInPlayer.class.getName()), player);
        return player;
    }

    @Test
    public void afterPowerOnTheAlarmsMusicIsPlayedAndTheAlarmsAreInitialisedAgain() throws Exception {
        StandInPlayer player = connectPlayer();
        Calendar now = now();
        // An enabled type-0 alarm at this minute with a music path.
        Alarms.store(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, 1, 0, "/music/morning.mp3", null);
        // service() sets isboot through the boot broadcast.
        service();

        // A connectivity change after power-on is what triggers the alarm check.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The flag is cleared, so later connectivity changes do not replay the alarm.
        assertFalse(clockService.isboot);
        waitFor(() -> !player.played.isEmpty());
        assertEquals(List.of("/music/morning.mp3"), player.played);
        // The alarms are set up again, which logs one alarm_set command.
        waitFor(() -> Alarms.commands().size() == 1);
        assertEquals(1, Alarms.commands().size());
    }

    @Test
    public void afterPowerOnAnAlarmWithoutMusicOpensItsAppOrToastsWhenItIsMissing() throws Exception {
        StandInPlayer player = connectPlayer();
        ComponentName launcher = new ComponentName("com.example.tv", "com.example.tv.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Calendar now = now();
        // Empty music info with a package in useinfo, so the package's launcher activity should be
        // started instead.
        Alarms.store(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, 1, 0, "", "com.example.tv");
        service();

        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

        Application.daoSession.getAlarmDao().deleteAll();
        // Music info equal to the nomusic string also counts as no music, and this package is not
        // installed.
        Alarms.store(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0, 1, 0, app.getString(R.string.nomusic), "com.example.missing");
        // The first connectivity broadcast cleared the flag, so it is set again by hand.
        clockService.isboot = true;
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.main_app_open_error), ShadowToast.getTextOfLatestToast());
        // Neither alarm may have played music.
        assertTrue(player.played.isEmpty());
    }
}
