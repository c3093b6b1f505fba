/*
 * Starts the notification foreground service again when work is queued here, but only if the
 * "enabled" preference in ns_manager_pref is true. enqueueWork hands the intent to onHandleWork on
 * the job's worker thread. On Android O and later the service is started with
 * startForegroundService, and the service's start action then calls startForeground as that method
 * requires.
 */
package com.tool.nsmanager.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class BootJobIntentService extends JobIntentService {

    private final String tag = BootJobIntentService.class.getSimpleName();

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            Log.e(tag, "Database executed");
            // Below API 18 the work is accepted but nothing is started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                SharedPreferences mPreferences = getSharedPreferences("ns_manager_pref", Activity.MODE_PRIVATE);
                boolean enabled = mPreferences.getBoolean("enabled", false);
                if (enabled) {
                    Intent i = new Intent(this, NSForegroundService.class);
                    i.setAction("valsalix.action.start");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(i);
                    } else startService(i);
                }
            }
        }
    }

    public static void enqueueWork(Context context, Intent work) {
        // Every call uses job id 1000, which must stay fixed for all work given to this service.
        JobIntentService.enqueueWork(context, BootJobIntentService.class, 1000, work);
    }
}
