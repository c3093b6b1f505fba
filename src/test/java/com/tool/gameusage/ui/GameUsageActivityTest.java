/*
 * Checks the game usage screen, which takes a list of package names from its launch intent, reads
 * their foreground time from usage stats and shows one row per game plus a total. Usage access is
 * granted or refused through the app-ops shadow, and packages and usage records are added to
 * shadows. AsyncTask work runs inline, so idling the main looper is enough for results to appear.
 */
package com.tool.gameusage.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fixlag.freefire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameUsageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPeriodShowsTheGamesUsageAndTotal() {
        // Usage access is checked through app ops for this process's uid and package, so allowing
        // it here lets the screen query usage.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long hourAgo = System.currentTimeMillis() - 3_600_000;
        // 3,723,000 ms is 3723 s: 1 hour, 62 minutes mod 60 gives 2, and 3 seconds, so "1h 2m 3s".
        // 120,000 ms gives "2m 0s", and the sum of 3,843,000 ms gives "1h 4m 3s".
        addGame("com.game.one", "Game One", hourAgo, 3_723_000);
        addGame("com.game.two", "Game Two", hourAgo, 120_000);
        // Runs AsyncTask background work directly on the calling thread, so each load finishes
        // before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        GameUsageActivity activity = open("com.game.one", "com.game.two");
        Spinner spinner = activity.findViewById(R.id.spinner);
        // Both records start an hour ago, and each of the four spinner periods is expected to
        // report them in full.
        for (int period = 0; period < 4; period++) {
            spinner.setSelection(period);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("Game One 1h 2m 3s", "Game Two 2m 0s"), rows(activity));
            assertEquals("1h 4m 3s", text(activity.getWindow().getDecorView(), R.id.tvTotalUsage));
            assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        }

        // A package with no installed app and no usage record yields no rows, the empty view, and
        // a zero total shown as 0s.
        GameUsageActivity unused = open("com.game.three");
        assertEquals(View.VISIBLE, unused.findViewById(R.id.empty).getVisibility());
        assertEquals("0s", text(unused.getWindow().getDecorView(), R.id.tvTotalUsage));
    }

    @Test
    public void withoutUsageAccessAsksForItInsteadOfLoadingForever() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        GameUsageActivity activity = open("com.game.one");
        // Without access, the progress overlay must be hidden and the empty view must show the
        // permission message.
        assertEquals(View.GONE, activity.findViewById(R.id.rlProgress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(app.getString(R.string.permission_message), text(activity.getWindow().getDecorView(), R.id.empty));
    }

    /**
     * Installs a package under the given label and adds one best-interval usage record. The record
     * runs from from to from plus foreground, with that many milliseconds in the foreground.
     */
    private void addGame(String packageName, String label, long from, long foreground) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(from).setLastTimeStamp(from + foreground)
                        .setTotalTimeInForeground(foreground).build());
    }

    private GameUsageActivity open(String... games) {
        Bundle extras = new Bundle();
        // The screen reads the games as a serializable list under "GAMELIST" inside a bundle
        // stored under "BUNDLE".
        extras.putSerializable("GAMELIST", (Serializable) new ArrayList<>(Arrays.asList(games)));
        Intent intent = new Intent(app, GameUsageActivity.class).putExtra("BUNDLE", extras);
        GameUsageActivity activity = Robolectric.buildActivity(GameUsageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads only the rows the recycler has laid out as children, which here covers every game.
     */
    private static List<String> rows(GameUsageActivity activity) {
        ViewGroup recycler = activity.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            rows.add(text(row, R.id.tvUsageName) + " " + text(row, R.id.tvUsageTime));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
