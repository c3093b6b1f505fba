package com.tool.nsmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the boot-completed broadcast to BootJobIntentService, which restarts the notification
 * foreground service when the feature is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            BootJobIntentService.enqueueWork(context, intent);
    }
}
