/*
 * Seeds the shadow usage-stats service with records at set ages, asks AppFinder for period types 0
 * to 3, and compares each result, written as "package=time " entries, with the expected text.
 * Results follow the expected order, not the order of the given list. Zero foreground time,
 * absence from the list or having no record leaves an app out.
 */
package lib.appusage.core.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;

import lib.appusage.core.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFinderTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPeriodCountsTheGivenAppsUsedInsideItsWindow() {
        long now = System.currentTimeMillis();
        // DAY / 12 is 7,200,000 ms, two hours ago.
        used("a", now - DAY / 12, 1000);
        used("b", now - 3 * DAY, 2000);
        used("c", now - 20 * DAY, 3000);
        used("d", now - 200 * DAY, 4000);
        used("e", now - 400 * DAY, 5000);
        used("idle", now - DAY / 12, 0);
        used("notAdded", now - DAY / 12, 6000);
        List<String> games = Arrays.asList("e", "d", "c", "b", "a", "idle", "neverUsed");

        assertEquals("a=1000 ", find(0, games));
        assertEquals("b=2000 a=1000 ", find(1, games));
        assertEquals("c=3000 b=2000 a=1000 ", find(2, games));
        // Type 3 reaches past 200 days but not to 400, so e is still missing.
        assertEquals("d=4000 c=3000 b=2000 a=1000 ", find(3, games));
    }

    private void used(String packageName, long from, long foreground) {
        // Each record spans one minute from its start time, stored in the INTERVAL_BEST bucket.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(from)
                        .setLastTimeStamp(from + 60_000).setTotalTimeInForeground(foreground).build());
    }

    private String find(int type, List<String> games) {
        StringBuilder found = new StringBuilder();
        for (AppInfo info : AppFinder.getInstance().findApps(app, type, games)) {
            found.append(info.packageName).append('=').append(info.usageTime).append(' ');
        }
        return found.toString();
    }
}
