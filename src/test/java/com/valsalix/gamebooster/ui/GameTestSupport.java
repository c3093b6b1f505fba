package com.valsalix.gamebooster.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridView;

import com.fixlag.freefire.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apps.adapter.InstalledApp;

/** Installs apps into the stand-in package manager and drives the screens the game tests share. */
final class GameTestSupport {

    /** An installed app whose process is its package, launchable unless told otherwise. */
    static void install(String pkg, String label, int flags, boolean launchable) {
        ApplicationInfo info = new ApplicationInfo();
        // The process name is set equal to the package name.
        info.packageName = info.processName = pkg;
        info.nonLocalizedLabel = label;
        info.flags = flags;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(packageInfo);
        // Every installed app gets an icon, so rows that assert a drawable never see null.
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        // A main/launcher filter gives pkg + ".Main" as the launch activity; apps installed
        // without it cannot be launched.
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** Home with its games loaded; background loads run at once on the calling thread. */
    static ActivityController<HomeActivity> home() {
        // Background tasks run inline, so the stored games are loaded by the time setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return home;
    }

    /** The labels home's grid shows, in order. */
    static List<String> grid(HomeActivity home) {
        GridView grid = home.findViewById(R.id.gridView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            labels.add(((InstalledApp) grid.getItemAtPosition(i)).getLabel());
        }
        return labels;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what worker threads post to the main thread until the condition holds, up to 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 polls of 50 ms gives the 20 s limit; the real sleep lets worker threads progress and
        // idle() runs what they posted.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if the condition still does not hold after 20 s.
        assertTrue(condition.getAsBoolean());
    }
}
