package com.pririlor.alarmclock;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores alarms through Application.daoSession, as the alarm screens do.
 */
public class Alarms {
    public static long store(int hour, int minutes, int day_of_week, int enable, int type) {
        return store(hour, minutes, day_of_week, enable, type, null, null);
    }

    public static long store(int hour, int minutes, int day_of_week, int enable, int type, String musicinfo, String useinfo) {
        return Application.daoSession.getAlarmDao().insert(
                new Alarm(null, 0, hour, minutes, day_of_week, enable, type, null, musicinfo, null, useinfo, 0));
    }

    /** The DaysOfWeek bit of a Calendar day. */
    public static int bit(int calendarDay) {
        return 1 << (calendarDay - 1);
    }

    /** The root commands that AlarmUtil.execRootCmd logged. */
    public static List<String> commands() {
        List<String> commands = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("执行命令")) {
            commands.add(item.msg);
        }
        return commands;
    }
}
