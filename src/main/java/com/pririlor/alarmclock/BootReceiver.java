/*
 * Acts only on boot-completed broadcasts: it sets clockService's static isboot flag and then
 * starts clockService, in the foreground from API 26 on.
 */
package com.pririlor.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts clockService at boot and marks the start as a power-on.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Set before the start, so the flag is already true when the service runs.
            clockService.isboot = true;
            Intent service = new Intent(context, clockService.class);
            // clockService calls startForeground
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
