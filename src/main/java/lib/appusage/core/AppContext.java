package lib.appusage.core;

import android.content.Context;

import com.valsalix.gamebooster.utility.SystemUtils;

/**
 * Holds the application context for the usage library; set once where the app starts.
 */
public class AppContext {
    private static Context context;

    /**
     * Must run before getContext or isEnabled is used; until then the context is null.
     */
    public static void init(Context context) {
        // Application context, so this static field holds no activity.
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Whether this app has usage access; asked anew on every call, so access granted later counts.
     */
    public static boolean isEnabled() {
        return SystemUtils.hasUsageStatsPermission(context);
    }

    /**
     * Nothing runs or is held between loads except the context, which is kept so that a screen
     * opened after access is granted can still load; so there is nothing to end here.
     */
    public static void stop() {
    }
}
