/*
 * Tests OnPhoneBroadcaseReceiver by writing timers into the "timer_info" preferences, choosing
 * power-off or power-on timers with openType in "TimerSwitch", and sending one of three shutdown
 * actions. After each broadcast, the next off or open hour and minute, the single weekday flag,
 * the music or package and the statuses of expired one-shot timers are read back from the
 * preferences. The RTC wake alarm is read back through readAlarmTime. The default time zone is
 * moved so that local time is in the noon hour for every test, and it is restored afterwards.
 */
package com.solnodor.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pririlor.alarmclock.Alarms;
import com.pririlor.alarmclock.R;
import com.solnodor.bean.RTCTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class OnPhoneBroadcaseReceiverTest {
    /**
     * Index 0 stands for Calendar.SUNDAY, so a DAY_OF_WEEK value d maps to index d - 1 in all
     * three arrays.
     */
    private static final String[] OFF = {"offSeven", "offOne", "offTwo", "offThree", "offFour", "offFive", "offSix"};
    private static final String[] OPEN = {"openSeven", "openOne", "openTwo", "openThree", "openFour", "openFive", "openSix"};
    private static final int[] NAMES = {R.string.seven, R.string.one, R.string.two, R.string.three, R.string.four, R.string.five, R.string.six};
    private TimeZone zone;
    private Context context;
    private SharedPreferences timerInfo;
    private SharedPreferences timerSwitch;
    /** Today's calendar day, where it is about noon now. */
    private int today;

    @Before
    public void setUp() {
        // a zone in which it is between 12:00 and 13:00 now, so that the timers below are ahead or passed today
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset that brings local time to 12:xx. For example, 03:xx UTC gives "GMT+9",
        // and 20:xx UTC gives "GMT-8". UTC hours from 0 to 23 give offsets from +12 to -11.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        // This is read after the zone change, so it is the local weekday.
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        context = RuntimeEnvironment.getApplication();
        timerInfo = context.getSharedPreferences("timer_info", Context.MODE_PRIVATE);
        timerSwitch = context.getSharedPreferences("TimerSwitch", Context.MODE_MULTI_PROCESS);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The weekday name of today plus days, as the timer screens store it in repeat strings. */
    private String name(int days) {
        // Wraps past the end of the week. For example, with today 7 (Saturday) and days 1, (6 + 1)
        // % 7 = 0 picks R.string.seven, Sunday's entry.
        return context.getString(NAMES[(today - 1 + days) % 7]);
    }

    /** The off or open flag key of today plus days. */
    private static String flag(String[] keys, int day) {
        // The day may exceed 7. For example, today + 1 = 8 gives (8 - 1) % 7 = 0, Sunday's key.
        return keys[(day - 1) % 7];
    }

    private void shutdown(String action) {
        context.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFlags(String[] keys, String set, SharedPreferences prefs) {
        for (String key : keys) {
            // Exactly the set key must hold 1 and all others 0. The default of -1 makes a key the
            // receiver never wrote fail, and the key itself is the failure message.
            assertEquals(key, key.equals(set) ? 1 : 0, prefs.getInt(key, -1));
        }
    }

    /**
     * Each timer is a group of keys with the index i as suffix and status "ON". The "count" entry
     * tells how many indexes exist.
     */
    private void offTimer(SharedPreferences.Editor editor, int i, String time, String repeats, boolean onlyOnce) {
        editor.putString("offTime" + i, time).putString("offRepeats" + i, repeats)
                .putString("offStatus" + i, "ON").putBoolean("offOnlyOnce" + i, onlyOnce);
    }

    @Test
    public void shutdownRebuildsTheNextPowerOffAndSetsTheRtcAlarm() {
        timerSwitch.edit().putInt("openType", 1).commit();
        SharedPreferences.Editor editor = timerInfo.edit().putInt("count", 1);
        offTimer(editor, 0, "14:30", name(0), false);
        editor.commit();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The last two arguments (1, 0) match the enabled type-0 case that the RTC test below
        // relies on. The alarm is tomorrow at 06:30, so the RTC alarm should be set to that time.
        Alarms.store(6, 30, Alarms.bit(tomorrow.get(Calendar.DAY_OF_WEEK)), 1, 0);

        shutdown(Intent.ACTION_SHUTDOWN);

        assertEquals(14, timerSwitch.getInt("offHour", -1));
        assertEquals(30, timerSwitch.getInt("offMinute", -1));
        assertEquals(1, timerSwitch.getInt("offPhone", -1));
        // 14:30 is still ahead in the noon hour today, so today's off flag is the one set.
        assertFlags(OFF, flag(OFF, today), timerSwitch);
        tomorrow.set(Calendar.HOUR_OF_DAY, 6);
        tomorrow.set(Calendar.MINUTE, 30);
        assertRtcAlarm(tomorrow);
    }

    @Test
    public void powerOffTakesTheSoonestTimeLeftTodayAndSwitchesPassedOneShotsOff() {
        timerSwitch.edit().putInt("openType", 1).commit();
        SharedPreferences.Editor editor = timerInfo.edit().putInt("count", 3);
        offTimer(editor, 0, "14:30", name(0), false);
        // Timer 1 repeats today and tomorrow. At 13:05 it is the soonest time still ahead today,
        // beating 14:30, while 09:15 has already passed.
        offTimer(editor, 1, "13:05", name(0) + name(1), false);
        offTimer(editor, 2, "09:15", name(0), true);
        editor.commit();

        shutdown(Intent.ACTION_SHUTDOWN);

        assertEquals(13, timerSwitch.getInt("offHour", -1));
        assertEquals(5, timerSwitch.getInt("offMinute", -1));
        // The passed one-shot timer 2 is switched off, but the passed repeating timer 0 keeps
        // "ON".
        assertEquals("OFF", timerInfo.getString("offStatus2", null));
        assertEquals("ON", timerInfo.getString("offStatus0", null));
    }

    @Test
    public void timersWithNoneLeftTodayTakeTheNextDayInTheRepeatStringsThatIsSwitchedOn() {
        timerSwitch.edit().putInt("openType", 1).commit();
        SharedPreferences.Editor editor = timerInfo.edit().putInt("count", 5);
        offTimer(editor, 0, "08:00", name(2), false);
        offTimer(editor, 1, "21:00", name(1) + name(3), false);
        offTimer(editor, 2, "20:10", name(1), false);
        // "9:0" is unpadded and is parsed as 09:00. It is today's only timer and has passed, so
        // nothing remains today.
        offTimer(editor, 3, "9:0", name(0), false);
        offTimer(editor, 4, "19:00", name(1), false);
        bootTimer(editor, 2, "07:20", name(1), "Morning", null);
        bootTimer(editor, 4, "06:00", name(1), "Early", null);
        // Timer 4 is switched off in both roles, so its 19:00 off time and 06:00 boot time are
        // skipped although they come first tomorrow.
        editor.putString("offStatus4", "OFF").putString("onStatus4", "OFF").commit();

        shutdown(Intent.ACTION_SHUTDOWN);

        // Tomorrow's switched-on off times are 21:00 and 20:10, and the earlier one, 20:10, wins.
        // Timer 0's 08:00 is two days away, so it loses despite the earlier hour.
        assertEquals(20, timerSwitch.getInt("offHour", -1));
        assertEquals(10, timerSwitch.getInt("offMinute", -1));
        assertEquals(1, timerSwitch.getInt("offPhone", -1));
        assertFlags(OFF, flag(OFF, today + 1), timerSwitch);

        // With openType 0, the same broadcast fills the open keys from the boot timers instead.
        timerSwitch.edit().putInt("openType", 0).commit();
        shutdown(Intent.ACTION_SHUTDOWN);

        assertEquals(7, timerSwitch.getInt("openHour", -1));
        assertEquals(20, timerSwitch.getInt("openMinute", -1));
        assertFlags(OPEN, flag(OPEN, today + 1), timerSwitch);
        assertEquals("Morning", timerSwitch.getString("music", null));
    }

    /**
     * The path is always "/music/<music>.mp3", and pkg may be null.
     */
    private void bootTimer(SharedPreferences.Editor editor, int i, String time, String repeats, String music, String pkg) {
        editor.putString("bootTime" + i, time).putString("bootRepeats" + i, repeats).putString("onStatus" + i, "ON")
                .putString("bootMusicName" + i, music).putString("bootMusicPath" + i, "/music/" + music + ".mp3")
                .putString("packageName" + i, pkg);
    }

    @Test
    public void bootTimersGiveTheNextPowerOnWithItsMusicOrPackage() {
        timerSwitch.edit().putInt("openType", 0).commit();
        SharedPreferences.Editor editor = timerInfo.edit().putInt("count", 3);
        bootTimer(editor, 0, "15:00", name(0), "", "com.example.tv");
        bootTimer(editor, 1, "13:40", name(0), "Morning", null);
        bootTimer(editor, 2, "11:00", name(0), "Early", null);
        editor.putBoolean("bootOnlyOnce2", true).commit();

        // This action produces the same rebuild as ACTION_SHUTDOWN.
        shutdown("com.android.internal.intent.action.REQUEST_SHUTDOWN");

        assertEquals(13, timerSwitch.getInt("openHour", -1));
        assertEquals(40, timerSwitch.getInt("openMinute", -1));
        assertEquals(1, timerSwitch.getInt("openPhone", -1));
        assertFlags(OPEN, flag(OPEN, today), timerSwitch);
        assertEquals("Morning", timerSwitch.getString("music", null));
        assertEquals("/music/Morning.mp3", timerSwitch.getString("MusicPath", null));
        // Timer 2's 11:00 has passed and it is only-once, so its onStatus is turned off.
        assertEquals("OFF", timerInfo.getString("onStatus2", null));

        timerSwitch.edit().putInt("openType", 0).commit();
        // Once 13:40 is off, 15:00 is next. That timer's empty music name leaves no "music" key,
        // and its package is stored instead.
        timerInfo.edit().putString("onStatus1", "OFF").commit();
        shutdown("com.android.internal.intent.action.REQUEST_SHUTDOWN");

        assertEquals(15, timerSwitch.getInt("openHour", -1));
        assertEquals("com.example.tv", timerSwitch.getString("Package", null));
        assertFalse(timerSwitch.contains("music"));
    }

    private static void assertRtcAlarm(Calendar local) {
        RTCTime alarm = new RTCTime();
        // The RTC fields are UTC with a 1-based month, so the expected local time is converted to
        // GMT first. Seconds are not compared.
        OnPhoneBroadcaseReceiver.readAlarmTime(alarm);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        utc.setTimeInMillis(local.getTimeInMillis());
        assertEquals(utc.get(Calendar.YEAR), alarm.year);
        assertEquals(utc.get(Calendar.MONTH) + 1, alarm.mon);
        assertEquals(utc.get(Calendar.DAY_OF_MONTH), alarm.day);
        assertEquals(utc.get(Calendar.HOUR_OF_DAY), alarm.hour);
        assertEquals(utc.get(Calendar.MINUTE), alarm.min);
    }

    @Test
    public void theRtcAlarmIsTheSoonestEnabledType0AlarmAndIsLeftWithoutOne() {
        // The arguments are year, month (1-based), day, hour, minute and second, as the comparison
        // below with 2000-01-02 03:04 GMT shows.
        RTCTime before = new RTCTime(2000, 1, 2, 3, 4, 0);
        OnPhoneBroadcaseReceiver.setAlarmTime(before);
        // Neither of these two alarms produces an RTC alarm, so the value set above must be read
        // back unchanged.
        Alarms.store(13, 0, 0, 0, 0);
        Alarms.store(13, 0, 0, 1, 1);
        shutdown("android.intent.action.ACTION_READY_SHUTDOWN");
        Calendar unchanged = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        unchanged.set(2000, Calendar.JANUARY, 2, 3, 4);
        assertRtcAlarm(unchanged);

        Calendar soonest = Calendar.getInstance();
        soonest.add(Calendar.DAY_OF_YEAR, 2);
        soonest.set(Calendar.HOUR_OF_DAY, 23);
        soonest.set(Calendar.MINUTE, 15);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 3);
        // The later alarm is stored first and has the earlier hour (05:00 versus 23:15). It must
        // still lose to the 23:15 alarm, which is one day sooner.
        Alarms.store(5, 0, Alarms.bit(later.get(Calendar.DAY_OF_WEEK)), 1, 0);
        Alarms.store(23, 15, Alarms.bit(soonest.get(Calendar.DAY_OF_WEEK)), 1, 0);
        shutdown("android.intent.action.ACTION_READY_SHUTDOWN");
        assertRtcAlarm(soonest);
    }

    @Test
    public void convertToSecAndGetFormatedDateStringEdgeCases() {
        OnPhoneBroadcaseReceiver receiver = new OnPhoneBroadcaseReceiver();
        // A null time gives -1. "7:0" gives 7 × 3600 = 25200, the same as "07:00".
        assertEquals(-1, receiver.convertToSec(null));
        assertEquals(7 * 3600 + 5 * 60, receiver.convertToSec("07:05"));
        assertEquals(7 * 3600, receiver.convertToSec("7:0"));
        assertEquals(23 * 3600 + 50 * 60, receiver.convertToSec("23:50"));

        Date date = new Date(1797500000000L);
        // The offset shifts the GMT time by whole hours. +8 gives 17:33:20, and -12 crosses back
        // to the 16th at 21:33:20. Offsets of 14 and -13 give the same text as 0.
        assertEquals("2026-12-17 09:33:20", receiver.getFormatedDateString(0, date));
        assertEquals("2026-12-17 17:33:20", receiver.getFormatedDateString(8, date));
        assertEquals("2026-12-16 21:33:20", receiver.getFormatedDateString(-12, date));
        assertEquals("2026-12-17 09:33:20", receiver.getFormatedDateString(14, date));
        assertEquals("2026-12-17 09:33:20", receiver.getFormatedDateString(-13, date));
    }
}
