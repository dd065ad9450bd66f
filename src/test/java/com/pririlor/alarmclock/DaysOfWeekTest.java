/*
 * Plain JUnit checks of DaysOfWeek.getAlarmTime from the fixed moment wednesday() builds. They
 * cover an empty day set, which allows any day, and single and combined day bits, for times still
 * ahead and times already passed.
 */
package com.pririlor.alarmclock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DaysOfWeekTest {

    /** Wednesday 16 December 2026, 10:00:30.500 */
    private static Calendar wednesday() {
        Calendar c = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 10, 0, 30);
        c.set(Calendar.MILLISECOND, 500);
        return c;
    }

    private static Calendar alarm(int days, int hour, int minute) {
        DaysOfWeek dw = new DaysOfWeek(days);
        // getAlarmTime changes the Calendar passed in, so each call gets a fresh one.
        return dw.getAlarmTime(wednesday(), dw, hour, minute);
    }

    private static void assertAt(int dayOfMonth, int hour, int minute, Calendar c) {
        // The expected time has zero seconds and milliseconds, matching what getAlarmTime sets.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, dayOfMonth, hour, minute).getTimeInMillis(), c.getTimeInMillis());
    }

    @Test
    public void noDaySetGivesTheNextTimeOnAnyDay() {
        assertAt(16, 10, 1, alarm(0, 10, 1));
        // 10:00:00 is already behind 10:00:30.500, so it moves to the next day.
        assertAt(17, 10, 0, alarm(0, 10, 0));
        assertAt(17, 9, 0, alarm(0, 9, 0));
    }

    @Test
    public void setDaysGiveTheNextSetDay() {
        assertAt(18, 8, 0, alarm(Alarms.bit(Calendar.FRIDAY), 8, 0));
        assertAt(20, 8, 0, alarm(Alarms.bit(Calendar.SUNDAY) | Alarms.bit(Calendar.MONDAY), 8, 0));
        assertAt(16, 11, 0, alarm(Alarms.bit(Calendar.WEDNESDAY), 11, 0));
        // 09:00 has passed, so the search starts on Thursday the 17th and steps on to Saturday the
        // 19th.
        assertAt(19, 9, 0, alarm(Alarms.bit(Calendar.WEDNESDAY) | Alarms.bit(Calendar.SATURDAY), 9, 0));
        // With only Wednesday set, a passed time lands on the next Wednesday, the 23rd.
        assertAt(23, 9, 0, alarm(Alarms.bit(Calendar.WEDNESDAY), 9, 0));
    }
}
