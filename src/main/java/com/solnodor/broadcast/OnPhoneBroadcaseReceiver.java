/*
 * Runs when the device is shutting down. It rebuilds the next scheduled power-on and power-off
 * times from the per-timer entries in the "timer_info" preferences and writes them, with
 * day-of-week flags, into the "TimerSwitch" preferences. It then writes the soonest enabled alarm
 * from the alarm database into the hardware RTC alarm through native calls. onReceive loads
 * TimerSwitch into fields; reSetValidTime uses those fields as defaults for each timer entry and
 * passes the list to updateValidTimer, which clears TimerSwitch before rewriting it. The context
 * field must be set first, and the RTC calls must sit between rtcOpen and closeRtc.
 */
package com.solnodor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solnodor.bean.RTCTime;
import com.solnodor.timerswitch.TimerListItemInfo;
import com.pririlor.alarmclock.Alarm;
import com.pririlor.alarmclock.AlarmDao;
import com.pririlor.alarmclock.Application;
import com.pririlor.alarmclock.DaysOfWeek;
import com.pririlor.alarmclock.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Fields carry values read in onReceive into the helper methods, and they are filled again on
 * every shutdown broadcast this receiver handles.
 */
public class OnPhoneBroadcaseReceiver extends BroadcastReceiver {

    /**
     * Default boot music name, used by reSetValidTime when a timer entry has no "bootMusicName"
     * key of its own.
     */
    private String MusicName = ""; // 音乐名称
    /**
     * Default boot music path, used the same way for entries that lack "bootMusicPath".
     */
    private String MusicPath = ""; // 音乐路径
    /**
     * Chooses which half of each timer entry reSetValidTime loads: 1 loads the power-off fields
     * and 0 loads the power-on fields. Any other value, including the -1 default, leaves each
     * entry empty.
     */
    private int openType = -1; // 定时开关机先后类型
    /**
     * Read from "openPhone"; -1 when the key is missing.
     */
    private int openPhone = 0; // 开机定时状态
    /**
     * Boot hour and minute from TimerSwitch, or -1 when missing. They feed the intervalDay chain
     * and the default time strings in reSetValidTime.
     */
    private int openHour = 0; // 开机小时
    private int openMinute = 0; // 开机分钟
    /**
     * Day flags, where 1 means that day is the scheduled boot day. openOne to openSix follow
     * Monday to Saturday and openSeven is Sunday, matching the key arrays in setRepeatWeek. Each
     * is -1 when its key is missing.
     */
    private int openOne = 0;
    private int openTwo = 0;
    private int openThree = 0;
    private int openFour = 0;
    private int openFive = 0;
    private int openSix = 0;
    private int openSeven = 0;

    /**
     * Selects the "off*" keys in setRepeatWeek.
     */
    public final int FLAG_OFF = 1;
    /**
     * Selects the "open*" keys in setRepeatWeek.
     */
    public final int FLAG_ON = 2;

    SharedPreferences sharedPreferences;
    /**
     * Days from today to the next boot day flagged in TimerSwitch, from 0 to 7. It stays -1 when
     * no flag matches today's chain.
     */
    private int intervalDay = -1; // 定时开机时间到现在的时间间隔天数

    /**
     * Filled by readRtcTime and printed for logging.
     */
    private RTCTime mRtcTime;
    /**
     * Holds the soonest alarm time that is written to the RTC and then read back.
     */
    private RTCTime mRtcAlarmTime;
    private boolean temp = true;
    /**
     * Stored here because reSetValidTime, updateValidTimer, setRepeatWeek and the week-name
     * helpers all reach preferences and resources through it.
     */
    private Context context;
    private String TAG = "OnPhoneBroadcaseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only these three shutdown actions trigger the work. Any other action falls through and
        // nothing is done.
        if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)
                || intent.getAction().equals("android.intent.action.ACTION_READY_SHUTDOWN")
                || intent.getAction().equals("com.android.internal.intent.action.REQUEST_SHUTDOWN"))
            {

            this.context = context;
            Log.i(TAG,"关机-----");

            // MODE_MULTI_PROCESS makes the preferences reload values that another process may have
            // written. Every getInt default of -1 marks a missing key.
            sharedPreferences = context.getSharedPreferences("TimerSwitch", Context.MODE_MULTI_PROCESS);
            openPhone = sharedPreferences.getInt("openPhone", -1);
            openHour = sharedPreferences.getInt("openHour", -1);
            openMinute = sharedPreferences.getInt("openMinute", -1);
            openOne = sharedPreferences.getInt("openOne", -1);
            openTwo = sharedPreferences.getInt("openTwo", -1);
            openThree = sharedPreferences.getInt("openThree", -1);
            openFour = sharedPreferences.getInt("openFour", -1);
            openFive = sharedPreferences.getInt("openFive", -1);
            openSix = sharedPreferences.getInt("openSix", -1);
            openSeven = sharedPreferences.getInt("openSeven", -1);

            MusicName = sharedPreferences.getString("MusicName", "");
            MusicPath = sharedPreferences.getString("MusicPath", "");
            openType = sharedPreferences.getInt("openType", -1);

            // This must run after context and the fields are set, because it uses the fields as
            // defaults. It clears and rewrites TimerSwitch, but the fields keep the values read
            // above, so the day chain below works on the pre-rewrite schedule.
            reSetValidTime();
            // Both holders are created before rtcOpen so that the later native reads and writes
            // have objects to fill.
            mRtcTime = new RTCTime();
            mRtcAlarmTime = new RTCTime();
            rtcOpen();

            Calendar c = Calendar.getInstance();
            // Date.getHours gives the local hour from 0 to 23, the same value as
            // Calendar.HOUR_OF_DAY.
            int currentHour = c.getTime().getHours();
            int currentMin = c.get(Calendar.MINUTE);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Only the block below
            // whose currentWeek matches can change intervalDay.
            int currentWeek = c.get(Calendar.DAY_OF_WEEK);
            // 星期日提前
            if (currentWeek == 1 && openSeven == 1
                    && (currentHour < openHour || currentHour == openHour && currentMin < openMinute)) {
                // Today is flagged and the boot time is still ahead today, so the interval is zero
                // days.
                intervalDay = 0;
            }
            // 星期日以前每一天提前
            else if (currentWeek == 1 && openOne == 1) {
                // Otherwise the first flagged day after today sets the count. On Sunday, Monday is
                // 1 day ahead, Tuesday is 2, and so on up to Saturday at 6.
                intervalDay = 1;
            } else if (currentWeek == 1 && openTwo == 1) {
                intervalDay = 2;
            } else if (currentWeek == 1 && openThree == 1) {
                intervalDay = 3;
            } else if (currentWeek == 1 && openFour == 1) {
                intervalDay = 4;
            } else if (currentWeek == 1 && openFive == 1) {
                intervalDay = 5;
            } else if (currentWeek == 1 && openSix == 1) {
                intervalDay = 6;
            } else if (currentWeek == 1 && openSeven == 1 && currentHour == openHour && currentMin == openMinute) {
                // Today is flagged but its time is now or already past, and no other day is
                // flagged, so the next boot is the same weekday a week later. With openHour = -1
                // (missing), currentHour is never below it and always above it, so this path gives
                // 7.
                intervalDay = 7;
            } else if (currentWeek == 1 && openSeven == 1
                    && (currentHour > openHour || currentHour == openHour && currentMin > openMinute)) {
                intervalDay = 7;
            }
            // 星期一提前
            if (currentWeek == 2 && openOne == 1
                    && (currentHour < openHour || currentHour == openHour && currentMin < openMinute)) {
                // Monday block: same pattern. It checks today first, then Tuesday (1) through
                // Sunday (6), then Monday again at 7.
                intervalDay = 0;
            }
            // 星期一以前每一天提前
            else if (currentWeek == 2 && openTwo == 1) {
                // Because this is an else-if chain, a flagged later day wins over today whenever
                // today's time has already passed.
                intervalDay = 1;
            } else if (currentWeek == 2 && openThree == 1) {
                intervalDay = 2;
            } else if (currentWeek == 2 && openFour == 1) {
                intervalDay = 3;
            } else if (currentWeek == 2 && openFive == 1) {
                intervalDay = 4;
            } else if (currentWeek == 2 && openSix == 1) {
                intervalDay = 5;
            } else if (currentWeek == 2 && openSeven == 1) {
                intervalDay = 6;
            } else if (currentWeek == 2 && openOne == 1 && currentHour == openHour && currentMin == openMinute) {
                intervalDay = 7;
            } else if (currentWeek == 2 && openOne == 1
                    && (currentHour > openHour || currentHour == openHour && currentMin > openMinute)) {
                intervalDay = 7;
            }
            // 星期二提前
            if (currentWeek == 3 && openTwo == 1
                    && (currentHour < openHour || currentHour == openHour && currentMin < openMinute)) {
                // Tuesday block: today first, then Wednesday (1) through Monday (6), then Tuesday
                // at 7.
                intervalDay = 0;
            }
            // 星期二以前每一天提前
            else if (currentWeek == 3 && openThree == 1) {
                intervalDay = 1;
            } else if (currentWeek == 3 && openFour == 1) {
                intervalDay = 2;
            } else if (currentWeek == 3 && openFive == 1) {
                intervalDay = 3;
            } else if (currentWeek == 3 && openSix == 1) {
                intervalDay = 4;
            } else if (currentWeek == 3 && openSeven == 1) {
                intervalDay = 5;
            } else if (currentWeek == 3 && openOne == 1) {
                intervalDay = 6;
            } else if (currentWeek == 3 && openTwo == 1 && currentHour == openHour && currentMin == openMinute) {
                intervalDay = 7;
            } else if (currentWeek == 3 && openTwo == 1
                    && (currentHour > openHour || currentHour == openHour && currentMin > openMinute)) {
                intervalDay = 7;
            }
            // 星期三提前
            if (currentWeek == 4 && openThree == 1
                    && (currentHour < openHour || currentHour == openHour && currentMin < openMinute)) {
                // Wednesday block: today first, then Thursday (1) through Tuesday (6), then
                // Wednesday at 7.
                intervalDay = 0;
            }
            // 星期三以前每一天提前
            else if (currentWeek == 4 && openFour == 1) {
                intervalDay = 1;
            } else if (currentWeek == 4 && openFive == 1) {
                intervalDay = 2;
            } else if (currentWeek == 4 && openSix == 1) {
                intervalDay = 3;
            } else if (currentWeek == 4 && openSeven == 1) {
                intervalDay = 4;
            } else if (currentWeek == 4 && openOne == 1) {
                intervalDay = 5;
            } else if (currentWeek == 4 && openTwo == 1) {
                intervalDay = 6;
            } else if (currentWeek == 4 && openThree == 1 && currentHour == openHour && currentMin == openMinute) {
                intervalDay = 7;
            } else if (currentWeek == 4 && openThree == 1
                    && (currentHour > openHour || currentHour == openHour && currentMin > openMinute)) {
                intervalDay = 7;
            }
            // 星期四提前
            if (currentWeek == 5 && openFour == 1
                    && (currentHour < openHour || currentHour == openHour && currentMin < openMinute)) {
                // Thursday block. Example: at 09:00 with openFour = 1 and openHour = 8, today's
                // time has passed. If openFive is not set but openSix is, Saturday is the first
                // flagged day and intervalDay is 2.
                intervalDay = 0;
                System.out.println("TianXin:0");

            }
            // 星期四以前每一天提前
            else if (currentWeek == 5 && openFive == 1) {
                // Each branch also prints its own marker number. The markers are not the same as
                // intervalDay: both the equal-time case and the past-time case set 7 but print 7
                // and 8.
                intervalDay = 1;
                System.out.println("TianXin:1");
            } else if (currentWeek == 5 && openSix == 1) {
                intervalDay = 2;
                System.out.println("TianXin:2");
            } else if (currentWeek == 5 && openSeven == 1) {
                intervalDay = 3;
                System.out.println("TianXin:3");
            } else if (currentWeek == 5 && openOne == 1) {
                intervalDay = 4;
                System.out.println("TianXin:4");
            } else if (currentWeek == 5 && openTwo == 1) {
                intervalDay = 5;
                System.out.println("TianXin:5");
            } else if (currentWeek == 5 && openThree == 1) {
                intervalDay = 6;
                System.out.println("TianXin:6");
            } else if (currentWeek == 5 && openFour == 1 && currentHour == openHour && currentMin == openMinute) {
                intervalDay = 7;
                System.out.println("TianXin:7");
            } else if (currentWeek == 5 && openFour == 1
                    && (currentHour > openHour || currentHour == openHour && currentMin > openMinute)) {
                intervalDay = 7;
                System.out.println("TianXin:8");
            }

            // 星期五提前
            if (currentWeek == 6 && openFive == 1
                    && (currentHour < openHour || currentHour == openHour && currentMin < openMinute)) {
                // Friday block: today first, then Saturday (1) through Thursday (6), then Friday
                // at 7.
                intervalDay = 0;
            }
            // 星期五以前每一天提前
            else if (currentWeek == 6 && openSix == 1) {
                intervalDay = 1;
            } else if (currentWeek == 6 && openSeven == 1) {
                intervalDay = 2;
            } else if (currentWeek == 6 && openOne == 1) {
                intervalDay = 3;
            } else if (currentWeek == 6 && openTwo == 1) {
                intervalDay = 4;
            } else if (currentWeek == 6 && openThree == 1) {
                intervalDay = 5;
            } else if (currentWeek == 6 && openFour == 1) {
                intervalDay = 6;
            } else if (currentWeek == 6 && openFive == 1 && currentHour == openHour && currentMin == openMinute) {
                intervalDay = 7;
            } else if (currentWeek == 6 && openFive == 1
                    && (currentHour > openHour || currentHour == openHour && currentMin > openMinute)) {
                intervalDay = 7;
            }
            // 星期六提前
            if (currentWeek == 7 && openSix == 1
                    && (currentHour < openHour || currentHour == openHour && currentMin < openMinute)) {
                // Saturday block: today first, then Sunday (1) through Friday (6), then Saturday
                // at 7.
                intervalDay = 0;
            }
            // 星期六以前每一天提前
            else if (currentWeek == 7 && openSeven == 1) {
                intervalDay = 1;
            } else if (currentWeek == 7 && openOne == 1) {
                intervalDay = 2;
            } else if (currentWeek == 7 && openTwo == 1) {
                intervalDay = 3;
            } else if (currentWeek == 7 && openThree == 1) {
                intervalDay = 4;
            } else if (currentWeek == 7 && openFour == 1) {
                intervalDay = 5;
            } else if (currentWeek == 7 && openFive == 1) {
                intervalDay = 6;
            } else if (currentWeek == 7 && openSix == 1 && currentHour == openHour && currentMin == openMinute) {
                intervalDay = 7;
            } else if (currentWeek == 7 && openSix == 1
                    && (currentHour > openHour || currentHour == openHour && currentMin > openMinute)) {
                intervalDay = 7;
            }
            System.out.println("go in:" + intervalDay);
            // curTime is captured at this point but is not read again in this method.
            long curTime = System.currentTimeMillis();
            // Loads only alarms whose Enable column is 1 and whose Type column is 0. The RTC alarm
            // below is taken from this set alone.
            List<Alarm> entityList = Application.daoSession.getAlarmDao().queryBuilder()
                    .where(AlarmDao.Properties.Enable.eq(1), AlarmDao.Properties.Type.eq(0)).list();
            Calendar soonestCalendar = null;
            for (Alarm alarm : entityList) {
                Calendar currCalendar = Calendar.getInstance();
                DaysOfWeek daysOfWeek = new DaysOfWeek(alarm.getDay_of_week());

                // getAlarmTime returns the Calendar that is compared. Using after() keeps the
                // earliest one, and on equal times the alarm found first stays.
                currCalendar = daysOfWeek.getAlarmTime(currCalendar, daysOfWeek, alarm.getHour(), alarm.getMinutes());
                if (soonestCalendar == null) {
                    soonestCalendar = currCalendar;

                } else if (soonestCalendar.after(currCalendar)) {
                    soonestCalendar = currCalendar;
                }
            }
            // Reads the current RTC time into mRtcTime just for the log line that follows.
            readRtcTime(mRtcTime);
            System.out.println(mRtcTime.mon + "-" + mRtcTime.day + "-" + mRtcTime.year + "  " + mRtcTime.hour + ":"
                    + mRtcTime.min + ":" + mRtcTime.sec);

            // 没有启用的闹钟时不设置RTC闹钟
            if (soonestCalendar != null) {
             // An offset of 0 formats the alarm in zero-offset time rather than in the device's
             // local zone, so the RTC alarm is set in that base.
             String datetime = getFormatedDateString(0, soonestCalendar.getTime());
             System.out.println("datetime"+datetime);
             // Fills year, month, day, hour and minute of mRtcAlarmTime. Its seconds field is left
             // as created.
             parseInputTimes(datetime,  mRtcAlarmTime);
             setAlarmTime(mRtcAlarmTime);
            // Reads the alarm back into the same object after writing it.
            readAlarmTime(mRtcAlarmTime);
            }

            // Runs whether or not an alarm was written, so the RTC opened above is closed on both
            // paths.
            closeRtc();
        }

    }

    /**
     * Loads the native library when the class is initialised, before any native method below can
     * be called. If the library is missing, the class fails to load.
     */
    static
    {
        System.loadLibrary("alarm_power_control_jni");
    }

    /**
     * Native RTC bridge. onReceive calls these only between rtcOpen and closeRtc, and their int
     * results are not checked there.
     */
    static native int readRtcTime(RTCTime cbRtcTime);

    static native int readAlarmTime(RTCTime cbRtcTime);

    static native int setAlarmTime(RTCTime cbRtcTime);

    static native int rtcOpen();

    static native int closeRtc();


    public String getFormatedDateString(int timeZoneOffset, Date date) {
        // Offsets outside -12 to +13 hours fall back to 0.
        if (timeZoneOffset > 13 || timeZoneOffset < -12) {
            timeZoneOffset = 0;
        }
        // Converts hours to milliseconds; for example, 8 becomes 28,800,000.
        int newTime = (timeZoneOffset) * 60 * 60 * 1000;
        TimeZone timeZone;
        // getAvailableIDs returns the zone IDs that have this raw offset. The first one only names
        // the SimpleTimeZone, which uses the fixed offset with no daylight-saving rule.
        String[] ids = TimeZone.getAvailableIDs(newTime);
        if (ids.length == 0) {
            // if no ids were returned, something is wrong. get the default
            timeZone = TimeZone.getDefault();
        } else {
            // This zone is built from the fixed offset alone, so the formatted text does not shift
            // with daylight saving.
            timeZone = new SimpleTimeZone(newTime, ids[0]);
        }

        // The pattern yields text such as "HH:mm:ss" after the date, which parseInputTimes splits
        // on the space, "-" and ":".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    private void parseInputTimes(String input,  RTCTime cbRtcTime) {
        // The input must contain a space between the date and the time, or reading index 1 throws.
        String[] input_time_data = input.split(" ");

        for (int k = 0; k < input_time_data.length; k++) {
            System.out.println("input_time_data[" + k + "]:" + input_time_data[k]);
        }

        int year, month, day, hour, min;
        String[] mdate =  (input_time_data[0].split("-"));
        String[] mtime = (input_time_data[1].split(":"));

        for (int s = 0; s < mdate.length; s++) {
            System.out.println("mdate[" + s + "]:" + mdate[s]);
        }

        for (int t = 0; t < mtime.length; t++) {
            System.out.println("mtime[" + t + "]:" + mtime[t]);
        }

        {
            // Integer.parseInt accepts leading zeros, so "07" becomes 7. The month stays 1 to 12
            // as formatted and is not Calendar's 0-based month.
            year = Integer.parseInt(mdate[0]);
            month = Integer.parseInt(mdate[1]);
            day = Integer.parseInt(mdate[2]);
            hour = Integer.parseInt(mtime[0]);
            min = Integer.parseInt(mtime[1]);

             // The seconds value in the text is parsed by nobody and cbRtcTime.sec is not written.
             cbRtcTime.year = year;
             cbRtcTime.mon = month;
             cbRtcTime.day = day;
             cbRtcTime.hour = hour;
             cbRtcTime.min = min;
        }
    }


    /**
     * 读取定时信息并更新有效定时
     */
    public void reSetValidTime() {
        // Timer entries are stored as numbered keys from 0 to count-1, for example "offTime0" and
        // "offTime1", in this private file.
        SharedPreferences sp = context.getSharedPreferences("timer_info", Context.MODE_PRIVATE);
        // 获取定时时间
        ArrayList<TimerListItemInfo> timerList = new ArrayList<TimerListItemInfo>();
        // With a count of 0 the list stays empty, and updateValidTimer still clears TimerSwitch.
        int size = sp.getInt("count", 0);
        for (int i = 0; i < size; i++) {
            TimerListItemInfo info = new TimerListItemInfo();
            // Loads only the power-off half of each entry. The default time "openHour:openMinute"
            // with 7 and 5 becomes "7:5", which convertToSec reads as 25500. With -1 values it
            // becomes "-1:-1", which gives -3660 and sorts below any current time.
            if (openType == 1) {
                System.out.println("关机时间" + openHour + ":" + openMinute);
                info.setOffRepeats(sp.getString("offRepeats" + i, null));
                info.setOffTime(sp.getString("offTime" + i, openHour + ":" + openMinute));
                info.setOffOnlyOnce(sp.getBoolean("offOnlyOnce" + i, false));
                info.setOffStatus(sp.getString("offStatus" + i, "OFF"));
            }

            // Loads only the power-on half of each entry, with the fields from onReceive as
            // defaults for the time and music.
            if (openType == 0) {
                System.out.println("开机时间" + openHour + ":" + openMinute);
                info.setOnStatus(sp.getString("onStatus" + i, "OFF"));
                info.setBootTime(sp.getString("bootTime" + i, openHour + ":" + openMinute));
                info.setBootMusic(sp.getString("bootMusicName" + i, MusicName));
                info.setMusicPath(sp.getString("bootMusicPath" + i, MusicPath));
                info.setPackageName(sp.getString("packageName" + i, null));
                info.setOpenOnlyOnce(sp.getBoolean("bootOnlyOnce" + i, false));
                info.setBootRepeats(sp.getString("bootRepeats" + i, null));
            }
            // Entries are added in index order, so list position i matches key suffix i when
            // updateValidTimer writes status changes back.
            timerList.add(info);
        }
        // 更新定时开关机时间
        updateValidTimer(timerList);
    }

    /**
     * Selects the nearest power-off time and then the nearest power-on time from the list. It
     * writes the hour, minute, a 1 in offPhone or openPhone, and one day flag for each into
     * TimerSwitch, and it disables one-time timers whose time has passed.
     */
    public void updateValidTimer(ArrayList<TimerListItemInfo> timerList) {
        // 将open状态全部初始化
        SharedPreferences.Editor settings = context.getSharedPreferences("TimerSwitch",
                android.content.Context.MODE_MULTI_PROCESS)
                .edit();
        // Committing the clear at once removes every TimerSwitch key, including those onReceive
        // just read. Only keys rewritten below exist afterwards.
        settings.clear();
        settings.commit();
        // 清空已经过期时间
        SharedPreferences sp = context.getSharedPreferences("timer_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // 获取当前系统时间
        String currentTime = getSystemDate();
        // Gives seconds since midnight at minute precision; for example, 13:45 becomes 49500.
        int currentSecond = convertToSec(currentTime);

        // ======================判断是否设置关机时间======================
        if (timerList.size() > 0) {
            // 判断是否已经超过设定的关机时间
            ArrayList<Integer> expired = new ArrayList<Integer>();// 保存已经超过设定关机时间的
            ArrayList<Integer> notExpired = new ArrayList<Integer>();// 保存未超过设定关机时间的
            // Power-off pass over today's timers: an entry counts if its status is not "OFF" (a
            // null status counts as active), it has a readable time, and it repeats today or has
            // no repeat string.
            for (int i = 0; i < timerList.size(); i++) {
                String status = timerList.get(i).getOffStatus();
                if (status == null || !status.equals("OFF")) {
                    // 得到设定的关机时间转换成秒
                    int offTimerSecond = convertToSec(timerList.get(i).getOffTime());
                    System.out.println("关机时间" + offTimerSecond);

                    // 判断当前是否在定时内
                    String todayWeek = getTodayWeek();
                    if (todayWeek != null && timerList.get(i).getOffRepeats() != null) {
                        Log.e("todayweek", todayWeek);
                        // A repeat string that lacks today's name skips the entry before the
                        // one-time check, so its status is not changed here.
                        if (!timerList.get(i).getOffRepeats().contains(todayWeek)) {
                            continue;
                        }
                    }
                    if (offTimerSecond != -1) {
                        // 判断关机时间是否已经过期
                        if (offTimerSecond < currentSecond) {

                            // 若为一次性，将其status设为OFF
                            if (timerList.get(i).isOffOnlyOnce()) {
                                // A one-time timer that has passed is turned off in timer_info
                                // under its own index and is not kept as a candidate.
                                editor.putString("offStatus" + i, "OFF");
                                editor.commit();
                            } else {
                                expired.add(offTimerSecond);
                            }
                        } else {
                            notExpired.add(offTimerSecond);
                        }
                    }
                }
            }

            // ************************在集合中查找未过期时间中最小值***********************************
            int nearestOff = -1;
            // Finds the earliest off time still ahead today, or leaves -1 when none remains.
            if (notExpired.size() > 0) {
                nearestOff = notExpired.get(0);
                for (int i = 1; i < notExpired.size(); i++) {
                    if (notExpired.get(i) < nearestOff) {
                        nearestOff = notExpired.get(i);
                    }
                }
            }
            // ****************************************************************************************

            int weekNum = -1;
            // nearestOff = -1,说明所有定时时间都不包含今天
            if (nearestOff == -1) {
                Log.e(TAG, "所有定时关机都不包含今天");
                ArrayList<Integer> laterTime = new ArrayList<Integer>();
                // The loop compares and then increments, so the first day checked is tomorrow.
                // Example: on Thursday (5) it checks 6 and 7, then step 8, where getWeek returns
                // null and nothing matches.
                int step = getTodayWeekNumber();
                boolean flags = false;
                out: while (step++ <= 7) {
                    String week = getWeek(step);
                    // Only entries with a repeat string and a status other than "OFF" count here.
                    // Every matching entry for the first day found goes into laterTime before the
                    // loop stops.
                    for (int j = 0; j < timerList.size(); j++) {
                        if (week != null && timerList.get(j).getOffRepeats() != null
                                && !"OFF".equals(timerList.get(j).getOffStatus())) {
                            if (timerList.get(j).getOffRepeats().contains(week)) {
                                int time = convertToSec(timerList.get(j).getOffTime());
                                if (time != -1) {
                                    laterTime.add(time);
                                    flags = true;
                                    Log.e("flags", flags + "");
                                }
                            }
                        }
                    }
                    if (flags == true) {
                        weekNum = step;
                        break out;
                    }
                }
                Log.e(TAG, "如果从今天到星期六都没有，再判断从星期日到今天");
                if (flags == false) {
                    Log.e("包含01", "包含01");
                    // Wrap-around search from Sunday (1) up to yesterday. Today is not scanned
                    // again.
                    for (int i = 1; i < getTodayWeekNumber(); i++) {
                        String week = getWeek(i);
                        for (int j = 0; j < timerList.size(); j++) {
                            if (week != null && timerList.get(j).getOffRepeats() != null
                                    && !"OFF".equals(timerList.get(j).getOffStatus())) {

                                Log.e("包含", "包含");

                                if (timerList.get(j).getOffRepeats().contains(week)) {
                                    int time = convertToSec(timerList.get(j).getOffTime());
                                    if (time != -1) {
                                        laterTime.add(time);
                                        flags = true;
                                    }
                                }
                            }
                        }
                        if (flags == true) {
                            weekNum = i;
                            break;
                        }
                    }
                }
                // 将最小值赋给nearestOffTime
                if (laterTime.size() > 0) {
                    // The earliest time on the chosen day wins. weekNum is set whenever laterTime
                    // is not empty, because an add always sets flags.
                    int nearestOffTime = laterTime.get(0);
                    for (int m = 1; m < laterTime.size(); m++) {
                        if (laterTime.get(m) < nearestOffTime) {
                            nearestOffTime = laterTime.get(m);
                        }
                    }
                    if (nearestOffTime != -1) {
                        setRepeatWeek(weekNum, FLAG_OFF);
                        // Seconds are split back into clock time; for example, 49500 gives hour 13
                        // and minute 45.
                        int mHour = nearestOffTime / 3600;
                        Log.e("关机ooooooo", mHour + "");
                        int mMinute = (nearestOffTime % 3600) / 60;
                        Log.e("关机ooooooo", mMinute + "");
                        settings.putInt("offHour", mHour);
                        settings.putInt("offMinute", mMinute);
                        settings.putInt("offPhone", 1);
                        settings.commit();
                    }
                } else {
                    Log.e("rrrr", "如果今天后面都没有设置关机时间，再把今天已过的关机时间取出");
                    // With no later day found, the earliest of today's passed repeating times is
                    // used and today's day flag is set.
                    if (expired.size() > 0) {
                        int nearestOffTime = expired.get(0);
                        for (int m = 1; m < expired.size(); m++) {
                            if (expired.get(m) < nearestOffTime) {
                                nearestOffTime = expired.get(m);
                            }
                        }
                        if (nearestOffTime != -1) {
                            setRepeatWeek(getTodayWeekNumber(), FLAG_OFF);
                            int mHour = nearestOffTime / 3600;
                            Log.e("关机cccccc", mHour + "");
                            int mMinute = (nearestOffTime % 3600) / 60;
                            Log.e("关机cccccc", mMinute + "");
                            settings.putInt("offHour", mHour);
                            settings.putInt("offMinute", mMinute);
                            settings.putInt("offPhone", 1);
                            settings.commit();
                        }
                    }
                }
            } else {
                // An off time is still ahead today, so today's day flag is set along with its hour
                // and minute.
                int mHour = nearestOff / 3600;
                Log.e("关机01", mHour + "");
                int mMinute = (nearestOff % 3600) / 60;
                Log.e("关机01", mMinute + "");
                setRepeatWeek(getTodayWeekNumber(), FLAG_OFF);
                // 将最小值暂时保存到SharePreference中
                settings.putInt("offHour", mHour);
                settings.putInt("offMinute", mMinute);
                settings.putInt("offPhone", 1);
                settings.commit();
            }
            // ======================判断是否设置开机时间======================
            if (timerList.size() > 0) {
                // 判断是否已经超过设定的开机时间
                expired = new ArrayList<Integer>();// 保存已经超过设定开机时间的
                notExpired = new ArrayList<Integer>();// 保存未超过设定开机时间的

                // Power-on pass, using the same rules as the power-off pass but on the onStatus,
                // bootTime and bootRepeats fields.
                for (int i = 0; i < timerList.size(); i++) {
                    String status = timerList.get(i).getOnStatus();
                    if (status == null || !status.equals("OFF")) {
                        // 得到设定的开机时间转换成秒
                        int bootTimerSecond = convertToSec(timerList.get(i).getBootTime());

                        String todayWeek = getTodayWeek();
                        if (todayWeek != null && timerList.get(i).getBootRepeats() != null) {
                            Log.e("week+boot", todayWeek);
                            if (!timerList.get(i).getBootRepeats().contains(todayWeek)) {
                                continue;
                            }
                        }
                        if (bootTimerSecond != -1) {
                            // 判断开机时间是否已经过期
                            if (bootTimerSecond < currentSecond) {

                                // 若为一次性，将其status设为OFF
                                if (timerList.get(i).isOpenOnlyOnce()) {
                                    // A one-time boot timer that has passed is switched off in
                                    // timer_info and dropped from the candidates.
                                    editor.putString("onStatus" + i, "OFF");
                                    editor.commit();
                                } else {
                                    expired.add(bootTimerSecond);
                                }
                            } else {
                                notExpired.add(bootTimerSecond);
                            }
                        }
                    }
                }
                // Stays -1 if no boot time remains ahead today.
                int nearestOn = -1;
                // 在集合中查找未过期时间中最小值
                if (notExpired.size() > 0) {
                    nearestOn = notExpired.get(0);
                    for (int i = 1; i < notExpired.size(); i++) {
                        if (notExpired.get(i) < nearestOn) {
                            nearestOn = notExpired.get(i);
                        }
                    }
                }
                if (nearestOn == -1) {
                    Log.e(TAG, "所有定时开机都不包含今天");
                    ArrayList<Integer> laterTime = new ArrayList<Integer>();
                    int step = getTodayWeekNumber();
                    int nearestWeek = -1;

                    boolean flags = false;
                    // Same tomorrow-first scan as the power-off search. nearestWeek records the
                    // first day that has any boot time.
                    out: while (step++ <= 7) {
                        String week = getWeek(step);
                        for (int j = 0; j < timerList.size(); j++) {
                            if (week != null && timerList.get(j).getBootRepeats() != null
                                    && !"OFF".equals(timerList.get(j).getOnStatus())) {
                                if (timerList.get(j).getBootRepeats().contains(week)) {
                                    int time = convertToSec(timerList.get(j).getBootTime());
                                    if (time != -1) {
                                        laterTime.add(time);
                                        flags = true;
                                        Log.e("flags", flags + "");
                                    }
                                }
                            }
                        }
                        if (flags == true) {
                            nearestWeek = step;
                            break out;
                        }
                    }
                    if (flags == false) {
                        Log.e(TAG, "如果从今天到星期六都没有，再判断从星期日到今天");
                        // Wrap-around from Sunday to yesterday for boot times.
                        for (int i = 1; i < getTodayWeekNumber(); i++) {
                            String week = getWeek(i);
                            for (int j = 0; j < timerList.size(); j++) {
                                if (week != null && timerList.get(j).getBootRepeats() != null
                                        && !"OFF".equals(timerList.get(j).getOnStatus())) {
                                    if (timerList.get(j).getBootRepeats().contains(week)) {
                                        int time = convertToSec(timerList.get(j).getBootTime());
                                        if (time != -1) {
                                            laterTime.add(time);
                                            flags = true;
                                        }
                                    }
                                }
                            }
                            if (flags == true) {
                                nearestWeek = i;
                                break;
                            }
                        }
                    }

                    // 将最小值赋给nearestOn
                    if (laterTime.size() > 0) {
                        // Keeps the earliest boot time on the chosen day.
                        nearestOn = laterTime.get(0);
                        for (int m = 1; m < laterTime.size(); m++) {
                            if (laterTime.get(m) < nearestOn) {
                                nearestOn = laterTime.get(m);
                            }
                        }

                        if (nearestOn != -1) {
                            setRepeatWeek(nearestWeek, FLAG_ON);
                            int mHour = nearestOn / 3600;
                            Log.e("开机ooooooo", mHour + "");
                            int mMinute = (nearestOn % 3600) / 60;
                            Log.e("开机ooooooo", mMinute + "");

                            settings.putInt("openHour", mHour);
                            settings.putInt("openMinute", mMinute);
                            settings.putInt("openPhone", 1);
                            settings.commit();
                        }
                    } else {
                        Log.e(TAG, "如果今天后面都没有设置开机时间，再把今天已过的开机时间取出");
                        if (expired.size() > 0) {
                            // Falls back to the earliest boot time already past today and flags
                            // today.
                            nearestOn = expired.get(0);
                            for (int m = 1; m < expired.size(); m++) {
                                if (expired.get(m) < nearestOn) {
                                    nearestOn = expired.get(m);
                                }
                            }
                            if (nearestOn != -1) {
                                setRepeatWeek(getTodayWeekNumber(), FLAG_ON);
                                int mHour = nearestOn / 3600;
                                Log.e("开机cccccc", mHour + "");
                                int mMinute = (nearestOn % 3600) / 60;
                                Log.e("开机cccccc", mMinute + "");

                                settings.putInt("openHour", mHour);
                                settings.putInt("openMinute", mMinute);
                                settings.putInt("openPhone", 1);
                                settings.commit();
                            }
                        }
                    }

                } else {
                    // A boot time is still ahead today, so today's flag is written with that hour
                    // and minute.
                    int mHour = nearestOn / 3600;
                    Log.e("开机", mHour + "");
                    int mMinute = (nearestOn % 3600) / 60;
                    Log.e("开机", mMinute + "");

                    setRepeatWeek(getTodayWeekNumber(), FLAG_ON);
                    settings.putInt("openHour", mHour);
                    settings.putInt("openMinute", mMinute);
                    settings.putInt("openPhone", 1);
                    settings.commit();
                }
                // 判断最小值所在的位置
                int position = 0;
                for (int n = 0; n < timerList.size(); n++) {
                    int seconds = convertToSec(timerList.get(n).getBootTime());
                    if (seconds == nearestOn) {
                        position = n;
                        break;
                    }
                }
                // The list is non-empty here, so index 0 is always valid. A music name that is not
                // empty takes precedence over a package name.
                TimerListItemInfo nearestItem = timerList.get(position);
                if (nearestItem.getBootMusic() != null && !nearestItem.getBootMusic().isEmpty()) {
                    settings.putString("music", nearestItem.getBootMusic());
                    // The path is written even if it is null; putString accepts null.
                    settings.putString("MusicPath", nearestItem.getMusicPath());
                    settings.commit();
                } else if (nearestItem.getPackageName() != null) {
                    settings.putString("Package", nearestItem.getPackageName());
                    // getBootApp is not filled by reSetValidTime, so "video" is written only if
                    // the entry has a boot app set some other way.
                    if (nearestItem.getBootApp() != null) {
                        settings.putString("video", nearestItem.getBootApp());
                    }
                    settings.commit();
                }
            }
        }

    }

    /**
     * Returns the local time as "HH:mm", the form convertToSec expects.
     */
    public String getSystemDate() {
        long time = System.currentTimeMillis();
        // 对日期格式进行设定
        @SuppressWarnings("deprecation")
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * Turns "H:mm" text into seconds since midnight. For example, "8:05" becomes 8*3600 + 5*60 =
     * 29100. Null returns the -1 sentinel that callers test for.
     */
    public int convertToSec(String source) {
        int second = -1;
        if (source == null) {
            return second;
        }

        String[] times = source.split(":");
        // A leading zero in the minutes is stripped before parsing; parseInt would also accept it.
        if (times[1].length() > 1 && times[1].charAt(0) == '0') {
            times[1] = times[1].substring(1);
        }
        // Text without ":" throws on times[1], and non-numeric parts throw NumberFormatException.
        // Any part after the minutes is ignored.
        second = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60;
        return second;
    }

    /**
     * 获取当前天是星期几
     * 
     * @return 星期几
     */
    @SuppressWarnings("static-access")
    private String getTodayWeek() {
        // Gives today's localized day name, or null for a value outside 1 to 7. Callers match it
        // against the repeat strings with contains.
        String week = null;
        Calendar cal = Calendar.getInstance();
        int number = cal.get(cal.DAY_OF_WEEK);
        // Calendar Sunday (1) maps to R.string.seven and Monday (2) to R.string.one, the same day
        // order used by the TimerSwitch keys.
        switch (number) {
            case 1:
                week = context.getResources().getString(R.string.seven);
                break;
            case 2:
                week = context.getResources().getString(R.string.one);
                break;
            case 3:
                week = context.getResources().getString(R.string.two);
                break;
            case 4:
                week = context.getResources().getString(R.string.three);
                break;
            case 5:
                week = context.getResources().getString(R.string.four);
                break;
            case 6:
                week = context.getResources().getString(R.string.five);
                break;
            case 7:
                week = context.getResources().getString(R.string.six);
                break;
            default:
                break;
        }
        return week;
    }

    /**
     * 将星期几在SharePreference中对应的字段设为1，其余星期的字段设为0
     * 
     * @param week 星期几对应的数字
     */
    @SuppressWarnings("resource")
    private void setRepeatWeek(int week, int flag) {
        // Index 0 is an empty placeholder, so Calendar day numbers 1 to 7 index the key names
        // directly, with Sunday at 1 as "offSeven" or "openSeven".
        String[] off = { "", "offSeven", "offOne", "offTwo", "offThree", "offFour", "offFive", "offSix" };
        String[] open = { "", "openSeven", "openOne", "openTwo", "openThree", "openFour", "openFive", "openSix" };
        SharedPreferences shared = context.getSharedPreferences("TimerSwitch", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = shared.edit();
        switch (flag) {
            case FLAG_OFF:
                int i = 0;
                // Only values from 1 to 7 select a key. Any other value, such as -1, leaves i at
                // 0, so the loop below sets all seven days to 0.
                if (week == 1) {
                    i = 1;
                } else if (week == 2) {
                    i = 2;
                } else if (week == 3) {
                    i = 3;
                } else if (week == 4) {
                    i = 4;
                } else if (week == 5) {
                    i = 5;
                } else if (week == 6) {
                    i = 6;
                } else if (week == 7) {
                    i = 7;
                }
                if (i != 0) {
                    // The chosen day's key becomes 1 and the loop sets the other six to 0, so at
                    // most one off-day flag is 1 after the commit.
                    edit.putInt(off[i], 1);
                }
                for (int j = 1; j <= 7; j++) {
                    if (j != i) {
                        edit.putInt(off[j], 0);
                    }
                }
                // This editor is separate from the one in updateValidTimer and commits at once, so
                // the day flags are stored before the caller commits the hour and minute.
                edit.commit();
                break;
            case FLAG_ON:
                // Same mapping as the off case, but it writes the open-day keys that onReceive
                // reads as openOne through openSeven.
                int id = 0;
                if (week == 1) {
                    id = 1;
                } else if (week == 2) {
                    id = 2;
                } else if (week == 3) {
                    id = 3;
                } else if (week == 4) {
                    id = 4;
                } else if (week == 5) {
                    id = 5;
                } else if (week == 6) {
                    id = 6;
                } else if (week == 7) {
                    id = 7;
                }

                if (id != 0) {
                    edit.putInt(open[id], 1);
                }
                for (int j = 1; j <= 7; j++) {
                    if (j != id) {
                        edit.putInt(open[j], 0);
                    }
                }
                // A flag other than FLAG_OFF or FLAG_ON matches no case, and nothing is written.
                edit.commit();
                break;
        }

    }

    /**
     * 获取当前是星期几
     * 
     * @return week
     */
    private int getTodayWeekNumber() {
        // Returns 1 for Sunday through 7 for Saturday; the loops in updateValidTimer count up from
        // this value.
        Calendar cal = Calendar.getInstance();
        return cal.get(cal.DAY_OF_WEEK);
    }

    /**
     * 返回星期几
     * 
     * @param number 星期几对应的数字
     * @return week 数字对应的星期名称
     */
    private String getWeek(int number) {
        // Maps a Calendar day number to its localized name. Values outside 1 to 7 give null, which
        // the scanning loops check to skip that step.
        String week = null;
        switch (number) {
            case 1:
                week = context.getResources().getString(R.string.seven);
                break;
            case 2:
                week = context.getResources().getString(R.string.one);
                break;
            case 3:
                week = context.getResources().getString(R.string.two);
                break;
            case 4:
                week = context.getResources().getString(R.string.three);
                break;
            case 5:
                week = context.getResources().getString(R.string.four);
                break;
            case 6:
                week = context.getResources().getString(R.string.five);
                break;
            case 7:
                week = context.getResources().getString(R.string.six);
                break;
            default:
                break;
        }
        return week;
    }
}
