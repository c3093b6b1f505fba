package lib.appusage.core.finder;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import lib.appusage.core.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the foreground time of apps from UsageStatsManager.
 */
public class AppFinder {
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Length of each period, in the order of R.array.duration. */
    private static final long[] PERIODS = {DAY, 7 * DAY, 30 * DAY, 365 * DAY};
    private static AppFinder instance;

    /**
     * Created lazily on the first call.
     */
    public static AppFinder getInstance() {
        if (instance == null) {
            synchronized (AppFinder.class) {
                if (instance == null) {
                    instance = new AppFinder();
                }
            }
        }
        return instance;
    }

    private AppFinder() {
    }

    /**
     * Returns those of the given packages that were in the foreground during the period that ends
     * now, in the given order, each with its foreground time; type is the period's position in
     * R.array.duration.
     */
    public List<AppInfo> findApps(Context context, int type, List<String> packageNames) {
        long end = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // type indexes PERIODS: 0 is one day, 3 one year, and a type outside 0 to 3 throws.
        // Example: type 1 asks for the seven days ending now.
        Map<String, UsageStats> stats = manager.queryAndAggregateUsageStats(end - PERIODS[type], end);
        List<AppInfo> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            UsageStats usage = stats.get(packageName);
            // Packages with no stats or zero time are left out; a name listed twice appears twice.
            if (usage != null && usage.getTotalTimeInForeground() > 0) {
                AppInfo app = new AppInfo();
                app.packageName = packageName;
                app.usageTime = usage.getTotalTimeInForeground();
                apps.add(app);
            }
        }
        return apps;
    }
}
