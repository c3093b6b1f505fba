/*
 * Keeps an app's name, package and icon fixed with one changeable flag; AllowedAppsAdapter sets a
 * row's switch from isAllowed and, on a toggle, calls setAllowed before replacing the package's
 * row in tbl_allow_notification.
 */
package app.notifications.core.model;

import android.graphics.drawable.Drawable;

/**
 * An app in the notification settings list and whether its notifications are let through.
 */
public class AllowedApp {
    private final String appName;
    private final String packageName;
    private final Drawable appIcon;
    /**
     * The only non-final field, so a reused row shows the last toggled state rather than the one
     * given at construction.
     */
    private boolean allowed;

    public AllowedApp(String appName, String packageName, Drawable appIcon, boolean allowed) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.allowed = allowed;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }
}
