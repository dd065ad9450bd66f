/*
 * Keeps two kinds of scheduled device actions alive in a long-running service: a daily reboot at
 * 03:55, and shutdown or boot-time actions for alarms stored in the database. onCreate registers
 * an inner receiver for the reboot, shutdown and connectivity broadcasts and, on Android O and
 * later, makes the service a foreground service. onStart schedules the next reboot broadcast with
 * AlarmManager, then calls initalarm to reschedule the stored type-1 alarms on a background
 * thread. The receiver turns each broadcast into a reboot, a shutdown, or, on the first
 * connectivity change after isboot is set, a one-time pass that plays music or opens an app for
 * type-0 alarms matching the current time.
 */
package com.pririlor.alarmclock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.SmatekManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class clockService extends Service {
    private static final String TAG="clockService";
    private ServiceBinder sBinder=new ServiceBinder();
    private alarmBroadcastReceiver alarmReceiver=new alarmBroadcastReceiver();
    SmatekManager smatekManager;
    /**
     * True from onCreate until onDestroy; static, so it is tied to the class rather than to one
     * service instance.
     */
    static boolean isrunservice;//是否在运行
    /**
     * Read and cleared by the connectivity branch of the receiver, so the boot pass runs once each
     * time this is set to true.
     */
    public static boolean isboot;//是否是开机
    public clockService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, whose getService hands back this instance.
        return sBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"serialportService onCreate");
        // The two custom actions are the ones fired by the pending intents this class and
        // AlarmUtil schedule; the receiver is registered here and unregistered in onDestroy, so it
        // lives exactly as long as the service.
        IntentFilter filter = new IntentFilter();
        filter.addAction("yjy.alarm.alarmclock.YJYReboot");
        filter.addAction("yjy.alarm.alarmclock.YJYShurtdown");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(alarmReceiver, filter);
        // getSystemService returns null for a name the platform does not know, and the receiver
        // checks for null before each use.
        smatekManager=(SmatekManager) this.getSystemService("smatek");
        isrunservice=true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String mChannelId = getString(R.string.app_name);
            // Low importance plus the null sound below keeps the persistent notification silent.
            NotificationChannel mChannel = new NotificationChannel("my_channel_01_yjy", mChannelId, NotificationManager.IMPORTANCE_LOW);
            mChannel.setSound(null, null);
            mChannel.setDescription("");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
            Notification notification = new Notification.Builder(this)
                    .setOnlyAlertOnce(true)
                    .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId("my_channel_01_yjy")
                    .build();
            // The notification names the channel created above, so the channel must exist before
            // startForeground runs.
            startForeground(1, notification);
        }
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "Service started...");
        // Set the start day to today
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 55);
        calendar.set(Calendar.SECOND, 0);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // Example: at 10:00 the 03:55 target for today is in the past, so this is negative and the
        // branch below moves it to tomorrow; at 02:00 it is 1 h 55 min.
        long alarmtimeM= calendar.getTimeInMillis() - now.getTimeInMillis();
        if(alarmtimeM<=0){
            // Adding one to DAY_OF_WEEK moves the calendar one day forward, giving 03:55 the next
            // day.
            calendar.add(Calendar.DAY_OF_WEEK,1);
            alarmtimeM= calendar.getTimeInMillis() - now.getTimeInMillis();
        }
        AlarmManager alarmManager=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentRe=new Intent();
        intentRe.setAction("yjy.alarm.alarmclock.YJYReboot");
        // Fixed request code -1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
        // onStart, so the new alarm replaces the earlier reboot alarm instead of adding another.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(this,-1, intentRe,//通过Intent指定要启动的组件
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // Above M, setExactAndAllowWhileIdle still fires in Doze; from KitKat, plain set is
        // inexact, so setExact is used; older releases get exact timing from set.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            // The delay is added to elapsedRealtime because the ELAPSED_REALTIME clock is used, so
            // the trigger does not move if the wall clock is changed afterwards.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmtimeM, pendingIntent);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + alarmtimeM,pendingIntent);
        }else{
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmtimeM, pendingIntent);
        }
        Log.i("clockService", "已设置每天定时重启任务"+calendar.getTime().toString()+"  alarmtimeM"+(SystemClock.elapsedRealtime() + alarmtimeM));
        initalarm();
    }
    /**
     * Guard that keeps initalarm from starting a second worker thread while one is still running.
     */
    boolean isinitalarm =false;
    void initalarm(){
        if(!isinitalarm){
            //启动一个线程初始化闹钟
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        isinitalarm =true;
                        //先设置近期闹钟
                        AlarmUtil.setRecentlyAlarm();
                        // Only enabled alarms of type 1 are rescheduled here; type-0 alarms are
                        // handled by the boot pass in the receiver.
                        List<Alarm> alarms= Application.daoSession.getAlarmDao().queryBuilder().where(AlarmDao.Properties.Enable.eq(1), AlarmDao.Properties.Type.eq(1)).list();
                        for (int i = 0; i < alarms.size(); i++) {
                            Alarm a=alarms.get(i);
                            Calendar c = Calendar.getInstance();
                            DaysOfWeek dw=new DaysOfWeek(a.getDay_of_week());
                            // Computes the next occurrence from now for this alarm's weekday set,
                            // hour and minute.
                            Date d = dw.getAlarmTime(c,dw,a.getHour(),a.getMinutes()).getTime();
                            // Each alarm's stored request code with FLAG_UPDATE_CURRENT overwrites
                            // that alarm's previous pending intent rather than duplicating it; the
                            // alarm id travels as a string, which the shutdown branch parses back.
                            AlarmUtil.setAlarmClock(clockService.this,a.getRequestCode(),PendingIntent.FLAG_UPDATE_CURRENT,d.getTime(),0,false,a.getId().toString(),a.getType());
                        }
                        // Cleared on success here and on failure in the catch, so a later call can
                        // run again.
                        isinitalarm =false;
                    }catch (Exception e){
                        isinitalarm =false;
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before teardown, and the receiver registered in onCreate is
        // released.
        isrunservice=false;
        super.onDestroy();
        unregisterReceiver(alarmReceiver);
    }

    private class alarmBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            String command=intent.getAction();
            Log.i(TAG,"接收到广播"+command);
            try{
                if(command.equals("yjy.alarm.alarmclock.YJYReboot")){
                    if(smatekManager!=null){
                        // With the manager available the device reboots directly.
                        smatekManager.reboot();
                        System.out.println("重启============");
                    }else{
                        // Fallback: an alarm two minutes from now, then a shutdown broadcast.
                        Date date = new Date(System.currentTimeMillis() + 120 * 1000L);
                        Random r = new Random(System.currentTimeMillis());
                        // A random request code is unlikely to equal a stored alarm's code, so
                        // FLAG_UPDATE_CURRENT should not overwrite that alarm.
                        int requestCode = r.nextInt();
                        // Type 0 is the type the boot pass below looks up.
                        AlarmUtil.setAlarmClock(clockService.this,requestCode,PendingIntent.FLAG_UPDATE_CURRENT,date.getTime(),0,false,"this is a alarm!",0);
                        Intent intent1=new Intent("android.action.HKLT_SHUTDOWN");
                        clockService.this.sendBroadcast(intent1);
                    }
                }else if(command.equals("yjy.alarm.alarmclock.YJYShurtdown")){
                    // A missing or non-numeric alarmid throws here; the outer catch logs it and
                    // nothing is shut down.
                    Long alarmid= Long.valueOf(intent.getStringExtra("alarmid"));
                    Alarm a=Application.daoSession.getAlarmDao().load(alarmid);
                    if(a!=null&&a.getEnable()==1){
                        Calendar now = Calendar.getInstance();
                        now.setTimeInMillis(System.currentTimeMillis());
                        int minutes=now.get(Calendar.MINUTE);
                        // Acts only when the current hour and minute equal the stored ones, so a
                        // broadcast for an alarm that was edited after scheduling just logs the
                        // mismatch.
                        if(now.get(Calendar.HOUR_OF_DAY)==a.getHour()&&minutes==a.getMinutes()){
                            // The rk3126c product always takes the broadcast path, even when the
                            // manager exists.
                            if(smatekManager!=null&&!Build.PRODUCT.equals("rk3126c")){
                                smatekManager.shutdown();
                            }else{
                                Intent intents=new Intent("com.yjy.action.base");
                                intents.putExtra("com.yjy.action.base_extra","android.intent.action.ACTION_REQUEST_SHUTDOWN");
                                // Setting the package delivers the request only to that one app.
                                intents.setPackage("com.pririlor.yjyservice");
                                Application.application.sendBroadcast(intents);
                            }
                        }else{
                            Log.i(TAG,"闹钟时间已更改"+now.get(Calendar.HOUR_OF_DAY)+"  --  "+minutes+"  --  "+a.getDay_of_week()+" -- "+ a.getHour()+" -- "+ a.getMinutes());
                        }
                    }
                }else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(command)) {
                    if (isboot) {
                        // Cleared before the worker starts, so repeated connectivity broadcasts do
                        // not start the boot pass again.
                        isboot=false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Application.getmusicplayer();
                                    // The pause comes before the time is read, so the matched
                                    // minute is the one after the three seconds.
                                    Thread.sleep(3000);
                                    Calendar calendar = Calendar.getInstance();
                                    Log.i("BootReceiver", "BOOT_COMPLETED 开机启动"+calendar.getTime().toString());
                                    //先看当前是否有闹钟
                                    int minutes=calendar.get(Calendar.MINUTE);
                                    // Matches the current hour with minutes from three before to
                                    // two after; at 08:01 the range is -2..3, so alarms at 08:00
                                    // to 08:03 match, and the previous hour is never searched.
                                    List<Alarm> alarms= Application.daoSession.getAlarmDao().queryBuilder().where(AlarmDao.Properties.Enable.eq(1), AlarmDao.Properties.Type.eq(0),
                                            AlarmDao.Properties.Hour.eq(calendar.get(Calendar.HOUR_OF_DAY)),
                                            AlarmDao.Properties.Minutes.between(minutes-3,minutes+2)
                                            ).list();
                                    if(alarms==null||alarms.size()<=0){
                                        //没有闹钟
                                        Log.e("闹钟","该时刻没有闹钟");
                                    }else{
                                        for (int i = 0; i <alarms.size() ; i++) {
                                            Alarm alarm=alarms.get(i);
                                            // Music takes priority: it plays only if musicinfo is
                                            // non-empty, is not the no-music string, and a player
                                            // exists; otherwise an app package in useinfo is
                                            // launched.
                                            if(alarm.getType()==0){
                                                //设备启动自动开机闹钟
                                                if(alarm.getMusicinfo()!=null&&!alarm.getMusicinfo().equals("")&&!alarm.getMusicinfo().equals(context.getResources().getString(R.string.nomusic))&& Application.getmusicplayer()!=null)
                                                {
                                                    //将歌曲的位置告诉开机播放器
                                                    Application.getmusicplayer().playthis(alarm.getMusicinfo());
                                                    Log.i("音乐",alarm.getMusicinfo());
                                                }else if(alarm.getUseinfo()!=null&&!alarm.getUseinfo().equals(context.getResources().getString(R.string.nomusic))&&!alarm.getUseinfo().equals("")){
                                                    //包名不为空，打开应用程序
                                                    try {
                                                        // getLaunchIntentForPackage returns null for a
                                                        // package with no launcher activity; the next line
                                                        // then throws and the catch shows the error toast.
                                                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(alarm.getUseinfo());
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        context.startActivity(intent);
                                                        Log.i("应用",""+intent);
                                                    }catch (Exception e){
                                                        // this worker thread has no Looper, which a toast needs
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(context,context.getResources().getString(R.string.main_app_open_error),Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }

                                                }else{
                                                    Log.e("闹钟","没有获取到歌曲信息或者没有获取到播放器接口");
                                                }
                                            }else{
                                                Log.e("闹钟","不是定时开机闹钟");
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // Resetting the guard lets initalarm run on every connectivity change, even if
                    // the flag was still set.
                    isinitalarm =false;
                    initalarm();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public class ServiceBinder extends Binder {
        /**
         * Lets a bound client call this service's methods directly.
         */
        public clockService getService(){
            return clockService.this;
        }
    }
}
