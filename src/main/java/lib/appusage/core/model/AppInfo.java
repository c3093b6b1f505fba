package lib.appusage.core.model;

/**
 * One app's usage in the chosen period.
 */
public class AppInfo {
    /**
     * Set only from a name in the requested list.
     */
    public String packageName;
    /** Foreground time in the period, in milliseconds. */
    public long usageTime;
    /** Whether the app has a launch intent; set only for apps with usage. */
    public boolean launchable;
}
