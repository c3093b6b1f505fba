package lib.tools.notification.blocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import com.tool.nsmanager.ui.NsManagerActivity;
import com.tool.nsmanager.ui.SplashNotificationActivity;

/**
 * Entry point of the notification blocker: the manager once listener access is granted and the
 * blocker is enabled, else the onboarding screen.
 */
public class NotificationSettings {

    public static void open(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("ns_manager_pref", Context.MODE_PRIVATE);
        // Asks the system whether this app is an enabled notification listener. Both that grant
        // and the stored "enabled" flag (default off) are needed.
        boolean granted = NotificationManagerCompat.getEnabledListenerPackages(activity)
                .contains(activity.getPackageName());
        // If access is revoked in system settings, the user goes back to onboarding even when the
        // flag is still on.
        if (granted && preferences.getBoolean("enabled", false)) {
            activity.startActivity(new Intent(activity, NsManagerActivity.class));
        } else {
            activity.startActivity(new Intent(activity, SplashNotificationActivity.class));
        }
    }
}
