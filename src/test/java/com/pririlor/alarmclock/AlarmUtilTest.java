/*
 * Robolectric tests of AlarmUtil, run with the default zone forced to GMT+8. setRecentlyAlarm
 * should report the earliest enabled type-0 alarm as an alarm_set root command in UTC, or, at API
 * 29 with the smatek service, as a regularBoot call in local time. setAlarmClock and
 * setShurtdownAlarm should either schedule power-off alarms on this device or send them out as a
 * broadcast. execRootCmd and cancleAlarmClock are checked directly, and logged root commands are
 * read back through Alarms.commands().
 */
package com.pririlor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SmatekManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest {
    /**
     * Millisecond lengths used to build trigger times and expected delays.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TimeZone zone;
    private Context context;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        // the device's zone
        zone = TimeZone.getDefault();
        // A fixed offset with no daylight saving makes the UTC times in alarm_set predictable:
        // local time minus 8 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        // Restores the saved zone so later tests see the device's zone again.
        TimeZone.setDefault(zone);
    }

    /** Today plus days, at hour:minute, in the device's zone. */
    private static Calendar day(int days, int hour, int minute) {
        // Seconds and milliseconds keep their current values; callers read only the date parts and
        // DAY_OF_WEEK.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void nextPowerOnRunsAlarmSetForTheEarliestEnabledType0Alarm() {
        // Two enabled type-0 single-day alarms: 01:00 three days on and 09:45 two days on, the
        // second being earlier.
        Calendar later = day(3, 1, 0);
        Calendar earliest = day(2, 9, 45);
        Alarms.store(1, 0, Alarms.bit(later.get(Calendar.DAY_OF_WEEK)), 1, 0);
        Alarms.store(9, 45, Alarms.bit(earliest.get(Calendar.DAY_OF_WEEK)), 1, 0);
        Calendar tomorrow = day(1, 6, 0);
        // Tomorrow at 06:00 would come first, but one copy is disabled and the other is type 1, so
        // neither may be chosen.
        Alarms.store(6, 0, Alarms.bit(tomorrow.get(Calendar.DAY_OF_WEEK)), 0, 0);
        Alarms.store(6, 0, Alarms.bit(tomorrow.get(Calendar.DAY_OF_WEEK)), 1, 1);

        AlarmUtil.setRecentlyAlarm();

        // 09:45 in GMT+8 is 01:45 UTC on the same day, so the command carries hour 1, minute 45,
        // second 0 and the unchanged day of week.
        assertEquals(List.of("alarm_set 1 45 0 " + earliest.get(Calendar.DAY_OF_WEEK)), Alarms.commands());
    }

    @Test
    public void nextPowerOnStepsBackADayAcrossMidnightAndNeedsAnEnabledAlarm() {
        // With no alarm stored, nothing is logged.
        AlarmUtil.setRecentlyAlarm();
        assertTrue(Alarms.commands().isEmpty());

        Alarms.store(3, 30, Alarms.bit(Calendar.TUESDAY), 1, 0);
        AlarmUtil.setRecentlyAlarm();
        // 03:30 Tuesday in GMT+8 is 19:30 Monday UTC, so the day drops to Calendar.MONDAY, 2.
        assertEquals(List.of("alarm_set 19 30 0 2"), Alarms.commands());

        Application.daoSession.getAlarmDao().deleteAll();
        Alarms.store(3, 30, Alarms.bit(Calendar.SUNDAY), 1, 0);
        AlarmUtil.setRecentlyAlarm();
        // The log keeps the earlier command, hence index 1. 03:30 Sunday becomes 19:30 Saturday
        // UTC, so the day wraps from Calendar.SUNDAY, 1, to Calendar.SATURDAY, 7, not 0.
        assertEquals("alarm_set 19 30 0 7", Alarms.commands().get(1));
    }

    @Test
    public void nextPowerOnBeforeApi30GoesToSmatekRegularBootWithCalendarMonthPlusOne() {
        SmatekManager smatek = new SmatekManager();
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("smatek", smatek);
        Calendar at = day(4, 7, 5);
        Alarms.store(7, 5, Alarms.bit(at.get(Calendar.DAY_OF_WEEK)), 1, 0);
        int sdk = Build.VERSION.SDK_INT;
        // Pretends API 29; the finally block restores the real level so later tests are
        // unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            AlarmUtil.setRecentlyAlarm();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // regularBoot takes local time, not UTC, with the month made 1-based by adding 1 to
        // Calendar.MONTH; no alarm_set command is logged on this path.
        assertEquals(List.of("regularBoot " + at.get(Calendar.YEAR) + " " + (at.get(Calendar.MONTH) + 1) + " "
                + at.get(Calendar.DAY_OF_MONTH) + " 7 5"), smatek.calls);
        assertTrue(Alarms.commands().isEmpty());
    }

    /**
     * Expects exactly one power-off alarm: an exact elapsed-time wakeup allowed while idle, firing
     * delay ms from now within 5 s. It must broadcast the YJYShurtdown action with alarmid, using
     * the parsed alarm id as its request code.
     */
    private void assertOneShutdownAlarm(String alarmid, long delay) {
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(delay, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 5000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals("yjy.alarm.alarmclock.YJYShurtdown", intent.getAction());
        assertEquals(alarmid, intent.getStringExtra("alarmid"));
        assertEquals(Integer.parseInt(alarmid), shadowOf(alarm.operation).getRequestCode());
    }

    @Test
    public void timedPowerOffIsOneExactWakeupAlarmPerAlarmId() {
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("smatek", new SmatekManager());
        long now = System.currentTimeMillis();
        // Both calls use alarm id 5. The single expected alarm at one hour shows the second call
        // replaced the first, and its request code is 5 from the alarm id, not the 1 passed here.
        AlarmUtil.setAlarmClock(context, 1, PendingIntent.FLAG_UPDATE_CURRENT, now + 2 * HOUR, 0, false, "5", 1);
        AlarmUtil.setAlarmClock(context, 1, PendingIntent.FLAG_UPDATE_CURRENT, now + HOUR, 0, false, "5", 1);
        assertOneShutdownAlarm("5", HOUR);
    }

    @Test
    public void timedPowerOffOnAndroidBrandMovesAPassedTimeADay() {
        // With no smatek service and the Android brand, a time one hour past is expected 23 hours
        // ahead, that is, moved on by 24 hours.
        ShadowBuild.setBrand("Android");
        AlarmUtil.setAlarmClock(context, 1, PendingIntent.FLAG_UPDATE_CURRENT, System.currentTimeMillis() - HOUR, 0, false, "6", 1);
        assertOneShutdownAlarm("6", 23 * HOUR);
    }

    @Test
    public void shutdownAlarmsAreSetForEveryEnabledType1AlarmAtItsDaysOfWeekTime() {
        // An every-day alarm 90 minutes ahead, and below it a single-day alarm at this hour and
        // minute two days ahead.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 90);
        long everyDay = Alarms.store(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 0, 1, 1);
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
        long oneDay = Alarms.store(inTwoDays.get(Calendar.HOUR_OF_DAY), inTwoDays.get(Calendar.MINUTE),
                Alarms.bit(inTwoDays.get(Calendar.DAY_OF_WEEK)), 1, 1);
        // A disabled type-1 alarm and an enabled type-0 alarm, both of which must be skipped,
        // leaving two scheduled alarms.
        Alarms.store(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 0, 0, 1);
        Alarms.store(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 0, 1, 0);

        AlarmUtil.setShurtdownAlarm(context);

        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            String alarmid = shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarmid");
            long delay = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
            if (alarmid.equals("" + everyDay)) {
                // The stored hour and minute drop the current seconds, so a delay may be short by
                // up to a minute; the 61 s tolerance covers that.
                assertEquals(90 * MINUTE, delay, 61000);
            } else {
                assertEquals("" + oneDay, alarmid);
                assertEquals(48 * HOUR, delay, 61000);
            }
        }
    }

    @Test
    public void otherDevicesGetTheScheduleAsABroadcast() {
        // With neither the smatek service nor the Android brand, each call should go out as a
        // shutdown-wakeup broadcast carrying its arguments as extras, and nothing is scheduled
        // here.
        AlarmUtil.setAlarmClock(context, 42, PendingIntent.FLAG_UPDATE_CURRENT, 1234L, 60000L, true, "tag", 1);
        AlarmUtil.setAlarmClock(context, 43, PendingIntent.FLAG_UPDATE_CURRENT, 5678L, 60000L, false, "once", 0);

        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals("com.szhklt.shutdownwakeup")) {
                sent.add(intent);
            }
        }
        assertEquals(2, sent.size());
        Intent repeating = sent.get(0);
        assertEquals("android.alarm.alarmclock.YJYMainService", repeating.getStringExtra("action"));
        assertEquals(42, repeating.getIntExtra("requestCode", 0));
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, repeating.getIntExtra("flags", 0));
        assertEquals(1234L, repeating.getLongExtra("triggerAtMillis", 0));
        assertTrue(repeating.getBooleanExtra("isrepeat", false));
        assertEquals("tag", repeating.getStringExtra("tag"));
        assertEquals(60000L, repeating.getLongExtra("intervalMillis", 0));
        assertEquals(5678L, sent.get(1).getLongExtra("triggerAtMillis", 0));
        // The interval extra is only sent for a repeating schedule.
        assertFalse(sent.get(1).hasExtra("intervalMillis"));
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rootCommandsRunInASuShellInTheRememberedFolder() throws Exception {
        // The result is the command after a fixed prefix, followed by each line of output.
        assertEquals(List.of("执行命令： echo hello", "hello"), AlarmUtil.execRootCmd("echo hello"));
        String path = folder.getRoot().getCanonicalPath();
        // The working directory set here is kept for the next call.
        AlarmUtil.execRootCmd("cd " + path);
        assertEquals(List.of("执行命令： pwd", path), AlarmUtil.execRootCmd("pwd"));
        // whoami answers root, so commands run with root rights.
        assertEquals("root", AlarmUtil.execRootCmd("whoami").get(1));
    }

    @Test
    public void cancelRemovesOnlyTheAlarmWithThatRequestCode() {
        // Two broadcast alarms with the same intent that differ only by request code.
        for (int requestCode : new int[]{7, 8}) {
            PendingIntent operation = PendingIntent.getBroadcast(context, requestCode,
                    new Intent("android.alarm.alarmclock.MainService"), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HOUR, operation);
        }
        AlarmUtil.cancleAlarmClock(context, alarmManager, 7);
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(8, shadowOf(alarms.get(0).operation).getRequestCode());
    }
}
