package com.pririlor.alarmclock;

import java.util.Calendar;

/**
 * The repeat days of an alarm as bits: bit i set means the day AlarmUtil.DAY_ORDER[i], so bit 0
 * is Sunday and bit 6 Saturday. 0 means no repeat day.
 */
public class DaysOfWeek {
    private int mDays;

    public DaysOfWeek(int day_of_week) {
        mDays = day_of_week;
    }

    /** With no day set, every day counts. */
    private boolean isSet(int calendarDay) {
        // bit i is AlarmUtil.DAY_ORDER[i], the calendar day i + 1
        return mDays == 0 || (mDays & (1 << (calendarDay - Calendar.SUNDAY))) != 0;
    }

    /**
     * Moves c to the first moment after its own time that is hour:minute:00.000 on a day of dw,
     * and returns it.
     */
    public Calendar getAlarmTime(Calendar c, DaysOfWeek dw, int hour, int minute) {
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        for (int i = 0; i < 7 && !dw.isSet(c.get(Calendar.DAY_OF_WEEK)); i++) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c;
    }
}
