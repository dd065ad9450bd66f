/*
 * Schedules alarm wake-ups, choosing the method by which system facilities the device has. For
 * type 0, setAlarmClock calls setRecentlyAlarm, which passes the earliest enabled type 0 alarm to
 * SmatekManager.regularBoot or to a root alarm_set command. For type 1, it arms an exact
 * AlarmManager broadcast. On any other device it sends all its parameters out in a broadcast.
 * setRecentlyAlarm and setShurtdownAlarm read enabled alarms from the greenDAO session held by
 * Application and compute each next time through DaysOfWeek. execRootCmd runs a command under su
 * and keeps the working directory in the static curPwd, shared by all calls.
 */
package com.pririlor.alarmclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SmatekManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AlarmUtil {
    /**
     * time is an absolute wall-clock time in milliseconds. In the type 1 branches ami becomes the
     * PendingIntent request code, so it must parse as a decimal int or Integer.parseInt throws
     * NumberFormatException.
     */
    public static void setAlarmClock(Context context, int requestCode, int flags, long time, long intervalMillis, boolean isrepeat, String ami, int type) {
        Log.e("alarm", "setAlarmClock()设置可以开机的闹钟");
        SmatekManager smatekManager = (SmatekManager) context.getSystemService("smatek");
        String brand = android.os.Build.BRAND;
        // Branch order matters: a device that has the smatek service takes this path even if its
        // brand is Android.
        if(smatekManager != null){
            Calendar cTi = Calendar.getInstance();
            cTi.setTimeInMillis(time);
            if(type == 0) {
                // This path does not use time. It recomputes the earliest enabled type 0 alarm
                // from the database instead.
                setRecentlyAlarm();
            }else {
                Calendar c1 = Calendar.getInstance();
                // This is the delay from now to time, and a past time gets one day added once. For
                // example, time 07:00 with now 08:00 on the same day gives -3,600,000 ms, then
                // 82,800,000 ms, which is 07:00 the next day.
                long alarm_time_1 = cTi.getTimeInMillis() - c1.getTimeInMillis();
                if(alarm_time_1 <= 0){
                    cTi.add(Calendar.DAY_OF_WEEK, 1);
                    alarm_time_1 = cTi.getTimeInMillis() - c1.getTimeInMillis();
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent();
                intent.setAction("yjy.alarm.alarmclock.YJYShurtdown");
                intent.putExtra("alarmid",ami);
                // FLAG_UPDATE_CURRENT with the same request code and action reuses one
                // PendingIntent, so scheduling the same ami again replaces the earlier alarm
                // instead of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(ami), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The wall-clock delay is added to elapsedRealtime because ELAPSED_REALTIME_WAKEUP
                // counts from boot. The trigger therefore stays put if the wall clock changes
                // later. The API checks pick the most exact call the platform offers.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time_1, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time_1, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time_1, pendingIntent);
                }
                Log.e("alarm定时关机时间", cTi.getTime().toString() + " -- " + SystemClock.elapsedRealtime() + alarm_time_1 + " -- " + alarm_time_1);
            }
        }else if (brand == "Android" || brand.equals("Android") || Build.PRODUCT.equals("rk3566_r")) {
            // Reached only when the smatek service is absent. Type 1 is scheduled as in the branch
            // above, while type 0 reprograms only when Build.PRODUCT matches the given value.
            if (type == 1) {
                Calendar cTi = Calendar.getInstance();
                cTi.setTimeInMillis(time);
                Calendar c1 = Calendar.getInstance();
                long alarm_time_1 = cTi.getTimeInMillis() - c1.getTimeInMillis();
                if(alarm_time_1<=0){
                    cTi.add(Calendar.DAY_OF_WEEK,1);
                    alarm_time_1 = cTi.getTimeInMillis() - c1.getTimeInMillis();
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent();
                intent.setAction("yjy.alarm.alarmclock.YJYShurtdown");
                intent.putExtra("alarmid",ami);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(ami), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time_1, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time_1, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time_1, pendingIntent);
                }
                Log.e("alarm定时关机时间", cTi.getTime().toString() + " --- " + SystemClock.elapsedRealtime() + alarm_time_1 + " --- " + alarm_time_1);
            }else if (type == 0) {
                if (Build.PRODUCT.equals("rk3566_r")) {
                    setRecentlyAlarm();
                }
            }
        } else {
            // Nothing is scheduled locally here. Every parameter goes into a broadcast for
            // whichever receiver handles this action, and intervalMillis is added only for
            // repeating alarms.
            Intent intent = new Intent("com.szhklt.shutdownwakeup");
            intent.putExtra("action", "android.alarm.alarmclock.YJYMainService");
            intent.putExtra("requestCode", requestCode);
            intent.putExtra("flags", flags);
            intent.putExtra("triggerAtMillis", time);
            intent.putExtra("isrepeat", isrepeat);
            intent.putExtra("tag", ami);
            if (isrepeat) {
                intent.putExtra("intervalMillis", intervalMillis);
            }
            Log.e("alarm", "requestCode:" + requestCode + "flags:" + flags + "triggerAtMillis:" + time + "isrepeat:" + isrepeat + "tag:" + ami);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Finds the earliest next occurrence among enabled type 0 alarms and passes on only that one.
     * With no such alarms, nothing is programmed and nothing is logged.
     */
    public static void setRecentlyAlarm() {
        AlarmDao alarmDao = Application.daoSession.getAlarmDao();
        List<Alarm> alarmList = alarmDao.queryBuilder().where(AlarmDao.Properties.Enable.eq(1),AlarmDao.Properties.Type.eq(0)).list();

        Calendar cT = null;
        for (Alarm alarm : alarmList){
            Calendar cTa = Calendar.getInstance();
            DaysOfWeek dw1 = new DaysOfWeek(alarm.getDay_of_week());
            // getAlarmTime's return value is the calendar used from here on.
            cTa = dw1.getAlarmTime(cTa,dw1,alarm.getHour(),alarm.getMinutes());
            // Setting the zone keeps the instant but makes later get calls report fields in GMT+8,
            // which the hour shift below relies on.
            cTa.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            // Replacing only when cT is strictly later keeps the first of several alarms that
            // share the same instant.
            if (cT == null || cT.after(cTa)){
                cT = cTa;
            }
        }
        if (cT != null) {
            Log.e("alarm最近一个闹钟",cT.getTime().toString());
            SmatekManager smatekManager = (SmatekManager) Application.application.getSystemService("smatek");
            // On this product, or on API 30 and later, the time goes to a root alarm_set command.
            // Otherwise SmatekManager.regularBoot receives the GMT+8 fields.
            if (Build.PRODUCT.equals("rk3566_r")||Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int hour = cT.get(Calendar.HOUR_OF_DAY);
                int day_of_week = cT.get(Calendar.DAY_OF_WEEK);
                // The hour is shifted eight hours back, and crossing midnight also steps the day
                // back, from Sunday (1) to Saturday (7). For example, Tuesday (3) at 03:30 becomes
                // "alarm_set 19 30 0 2".
                if (hour - 8 < 0) {
                    execRootCmd("alarm_set " + (hour - 8 + 24) + " " + cT.get(Calendar.MINUTE) + " " + 0 + " " + (day_of_week == Calendar.SUNDAY ? Calendar.SATURDAY : day_of_week - 1));
                }else {
                    // Hours 8 to 23 only need the 8-hour subtraction and keep the same day, so
                    // Monday (2) at 09:15 becomes "alarm_set 1 15 0 2".
                    execRootCmd("alarm_set " + (cT.get(Calendar.HOUR_OF_DAY) - 8) + " " + cT.get(Calendar.MINUTE) + " " + 0 + " " + cT.get(Calendar.DAY_OF_WEEK));
                }
            } else {
                if (smatekManager != null) {
                    try {
                        // Calendar.MONTH is 0-based, hence the +1. Exceptions are printed and
                        // otherwise ignored.
                        smatekManager.regularBoot(cT.get(Calendar.YEAR), cT.get(Calendar.MONTH) + 1, cT.get(Calendar.DAY_OF_MONTH), cT.get(Calendar.HOUR_OF_DAY), cT.get(Calendar.MINUTE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.i("时间", cT.get(Calendar.YEAR) + "年--" + (cT.get(Calendar.MONTH) + 1) + "月--" +
                    cT.get(Calendar.DAY_OF_MONTH) + "日--" + cT.get(Calendar.HOUR_OF_DAY) + "时--" + cT.get(Calendar.MINUTE) + "  dayofweek:" + cT.get(Calendar.DAY_OF_WEEK));
        }
    }

    /**
     * The seven Calendar day constants in week order from Sunday, values 1 through 7.
     */
    public final static int DAY_ORDER[] = {
            Calendar.SUNDAY,
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY
    };

    /**
     * The directory each su session changes into first. It is static, so it is shared by all
     * callers and is updated by any command that contains cd.
     */
    static String curPwd = "/";

    /**
     * 以 root 身份执行命令并返回输出
     */
    public static ArrayList<String> execRootCmd(String cmd){
        // Each call starts a fresh su process, so the working directory carries over only through
        // curPwd. The returned list starts with an echo of the command, then holds each line read
        // from the shell's output. Errors are printed, not thrown, and may leave the list partial.
        Log.i("执行命令",cmd);
        ArrayList<String> result = new ArrayList<>();
        DataInputStream dis = null;
        DataOutputStream dos =null;
        try{
            Process p = Runtime.getRuntime().exec("su");// 经过Root处理的android系统即有su命令
            dos = new DataOutputStream(p.getOutputStream());  // 将命令写入p.getOutputStream()中
            dis = new DataInputStream(p.getInputStream());

            // cd is sent before the command so that it runs in the directory recorded by an
            // earlier call.
            dos.writeBytes("cd " + curPwd + "\n");
            dos.flush();

            result.add("执行命令： "+ cmd);

            // Example: for "cd /data", pos is 0, and the 5 characters after "cd " become curPwd
            // "/data".
            int pos = cmd.indexOf("cd");
            if (-1 != pos) {
                // remember the directory following "cd " for the next call
                char c[] = new char[cmd.length() - pos - 3];
                System.arraycopy(cmd.toCharArray(), pos+3, c, 0, cmd.length()-pos-3);
                curPwd = new String(c);
            }

            dos.writeBytes(cmd+ "\n");
            dos.flush();
            // Sending exit ends the shell and closes its output, so the read loop below reaches
            // end of stream instead of blocking.
            dos.writeBytes("exit\n");
            dos.flush();

            String line = null;
            while((line = dis.readLine())!=null){
                result.add(line);
            }
            // Runs only after all output is read. The exit status is not checked.
            p.waitFor();
        }catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if( dos != null)
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if( dis!=null)
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Arms one exact wake-up broadcast for each enabled type 1 alarm, handling past times as
     * setAlarmClock does. The request code is the alarm's id, so calling this again re-arms each
     * alarm in place.
     */
    public static void setShurtdownAlarm(Context context) {
        AlarmDao alarmDao = Application.daoSession.getAlarmDao();
        List<Alarm> alarmList =
                alarmDao.queryBuilder().where(AlarmDao.Properties.Enable.eq(1),AlarmDao.Properties.Type.eq(1)).list();

        // now is read once, so every alarm in the loop is measured from the same instant.
        Calendar cz = Calendar.getInstance();
        for (Alarm alarm : alarmList) {
            Calendar cTi = Calendar.getInstance();
            DaysOfWeek dw1 = new DaysOfWeek(alarm.getDay_of_week());
            cTi = dw1.getAlarmTime(cTi, dw1, alarm.getHour(), alarm.getMinutes());

            long alarm_time1 = cTi.getTimeInMillis() - cz.getTimeInMillis();
            if (alarm_time1 <= 0) {
                cTi.add(Calendar.DAY_OF_WEEK, 1);
                alarm_time1 = cTi.getTimeInMillis() - cz.getTimeInMillis();
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction("yjy.alarm.alarmclock.YJYShurtdown");
            intent.putExtra("alarmid", "" + alarm.getId());
            // intValue keeps only the low 32 bits of the id, which serves as the request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.getId().intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time1, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time1, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarm_time1, pendingIntent);
            }
        }
    }


    /**
     * Cancels the AlarmManager alarm whose PendingIntent matches this action and request code.
     * Intent extras play no part in that match.
     */
    public static void cancleAlarmClock(Context context, AlarmManager am, int reqCode) {
        Intent i = new Intent("android.alarm.alarmclock.MainService");
        PendingIntent sender = PendingIntent.getBroadcast(context, reqCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
    }
}
