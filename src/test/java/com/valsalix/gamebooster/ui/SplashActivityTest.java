/*
 * One test of the splash screen. Two non-launchable apps are installed, one flagged as a system
 * app, and usage access is denied. AsyncTasks run inline, so App.runningApps is filled by the time
 * setup returns. The looper is then advanced in two steps to show that home opens exactly at 3.5
 * seconds and the splash finishes.
 */
package com.valsalix.gamebooster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.valsalix.gamebooster.utility.App;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void fillsTheAppListAndOpensHomeAfterThreeAndAHalfSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        GameTestSupport.install("com.example.racer", "Racer", 0, false);
        // FLAG_SYSTEM keeps this package out of the running-apps list.
        GameTestSupport.install("com.example.systemtool", "System tool", ApplicationInfo.FLAG_SYSTEM, false);
        // Even with usage access ignored, the list still comes out as the single non-system
        // package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Collections.singletonList("com.example.racer"), App.runningApps);

        // 3400 ms is just short of the delay, so nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Another 100 ms makes 3500 in total, which triggers the start of HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
