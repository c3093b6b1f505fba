/*
 * Checks that a boot broadcast queues the boot job, and that running its work restarts the
 * foreground service only when the saved "enabled" flag is true.
 */
package com.tool.nsmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent bootAndRunWork(boolean enabled) {
        // commit writes synchronously, so the flag is in place before the receiver and the job
        // read it.
        app.getSharedPreferences("ns_manager_pref", 0).edit().putBoolean("enabled", enabled).commit();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver is expected to enqueue its work as job 1000 for the boot service.
        assertEquals(BootJobIntentService.class.getName(), scheduler.getPendingJob(1000).getService().getClassName());
        // The system then runs the queued work.
        Robolectric.buildService(BootJobIntentService.class).create().get().onHandleWork(boot);
        // Queued work does not run on its own here, so the line above calls onHandleWork directly.
        // The result is null when no service was started.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootRestartsServiceOnlyWhenFeatureIsOn() {
        assertNull(bootAndRunWork(false));
        Intent started = bootAndRunWork(true);
        assertNotNull(started);
        assertEquals(NSForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("valsalix.action.start", started.getAction());
    }
}
