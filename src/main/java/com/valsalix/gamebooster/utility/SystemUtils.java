/*
 * Static helpers over Android system services, with no state of their own. They look up packages
 * with fallbacks for missing ones, read system memory figures, and check network and Wi-Fi state.
 * They also check write-settings and usage-access permission, open the matching settings screens,
 * and classify apps as system or not. Each call queries the service afresh through the Context it
 * is given.
 */
package com.valsalix.gamebooster.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.fixlag.freefire.R;

import java.util.Arrays;
import java.util.List;

public class SystemUtils {
    public static boolean isIntentResolvable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones a plain startActivity can reach.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Never returns the error case: a missing package, or a null icon, yields the bundled default
     * Android drawable.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable drawable;
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
            if (drawable == null) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_android_default);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_android_default);
        }
        return drawable;
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Starts from the localized unknown string, which is returned when the package is not
        // found.
        String label = context.getString(R.string.unknown);
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                label = (String) packageManager.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Returns null when the package is not installed, so callers must check before reading fields.
     */
    public static ApplicationInfo getAppInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        return applicationInfo;
    }

    /**
     * System-wide available memory in bytes, as reported by ActivityManager, not this process's
     * usage.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Total device memory in bytes from the same MemoryInfo snapshot type.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    /**
     * Returns true below API 23 or when the permission is granted. Otherwise it opens this app's
     * write-settings screen and returns false, so the caller has to check again after the user
     * comes back.
     */
    public static boolean checkWriteSettingsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            return true;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts only Wi-Fi or cellular as connected, so an active network of any other type returns
     * false. Any exception on the way, including a null capabilities object, also gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    connected = activeNetwork.isConnected() && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
                }
                return connected;
            } else {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                } else {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Installation is judged only by whether the package manager throws NameNotFoundException.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        // The service is fetched from the application context, so it is not bound to a calling
        // activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }

    @TargetApi(21)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int checkOpNoThrow = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        // In MODE_DEFAULT the manifest permission decides.
        if (checkOpNoThrow == AppOpsManager.MODE_DEFAULT) {
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        } else {
            return checkOpNoThrow == AppOpsManager.MODE_ALLOWED;
        }
    }

    public static void openUsageAccessSettings(Context context) {
        // Does nothing when no activity handles the usage-access settings action.
        if (isIntentResolvable(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void disableAutoBrightness(Context context) {
        // Writing a system setting needs write-settings permission, which
        // checkWriteSettingsPermission checks first.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static List<String> getWhitelistedPackages() {
        // Fixed-size list from Arrays.asList: lookups work, but adding or removing entries throws
        // UnsupportedOperationException.
        return Arrays.asList("system", "com.android.phone", "com.android.settings", "android.process.acore", "com.valsalix.gamebooster");
    }

    public static boolean isNotSystemApp(ApplicationInfo applicationInfo) {
        // True when FLAG_SYSTEM is clear. A null argument throws NullPointerException.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * Same test as isNotSystemApp, but any exception, such as a null argument, yields false
     * instead of being thrown.
     */
    public static boolean isNotSystemAppSafe(ApplicationInfo applicationInfo) {
        boolean res = false;
        try {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                res =  true;
            }
        } catch (Exception e) {
        }
        return res;
    }
}
