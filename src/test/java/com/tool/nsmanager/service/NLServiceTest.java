/*
 * Exercises the notification listener with the feature switched on. Notifications from allowed
 * apps are stored in the shared database and cancelled, while an app switched off in the settings
 * screen is left alone. Listener work runs on a background looper that the test idles by hand. The
 * listener's update intent is then fed to the foreground service to check the count shown in its
 * notification.
 */
package com.tool.nsmanager.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.fixlag.freefire.R;
import com.tool.nsmanager.ui.NSSettingActivity;
import com.tool.nsmanager.ui.NsManagerActivity;

import app.notifications.core.database.NotificationDatabase;
import app.notifications.core.model.NotificationRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Resets the database singleton so records from an earlier test are not counted.
        ReflectionHelpers.setStaticField(NotificationDatabase.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.getSharedPreferences("ns_manager_pref", 0).edit().putBoolean("enabled", true).commit();
    }

    /**
     * Builds a posted notification whose content intent action is the package name plus ".OPEN",
     * so a later tap shows which app's intent was sent.
     */
    private StatusBarNotification post(String pkg, int id) {
        Notification n = new NotificationCompat.Builder(app, "c").setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("From " + pkg).setContentText("hello")
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent(pkg + ".OPEN"), 0)).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, 0, n, Process.myUserHandle(), 0L);
    }

    @Test
    public void storesDismissesAndCountsNotificationButLeavesSwitchedOffAppAlone() {
        // The user switches "Muted" off in the settings screen.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.muted.app";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Muted";
        shadowOf(app.getPackageManager()).installPackage(pi);
        NSSettingActivity settings = Robolectric.buildActivity(NSSettingActivity.class).setup().get();
        ListView apps = settings.findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the Muted row by its label among the laid-out rows and clicks its allowed switch
        // to turn it off.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (((TextView) apps.getChildAt(i).findViewById(R.id.tvAppName)).getText().equals("Muted"))
                apps.getChildAt(i).findViewById(R.id.swAllowed).performClick();
        }

        // Drops services started during setup, so the next started service read below is the
        // listener's update.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(NSForegroundService.class, new Intent().setAction("valsalix.action.start")).create().startCommand(0, 1);
        NLService service = Robolectric.buildService(NLService.class).create().get();
        StatusBarNotification chat = post("com.chat.app", 7), muted = post("com.muted.app", 8);
        shadowOf(service).addActiveNotification(chat);
        shadowOf(service).addActiveNotification(muted);
        service.onNotificationPosted(chat);
        service.onNotificationPosted(muted);
        // Storing and cancelling happen on a worker looper, so their results are visible only
        // after this call.
        idleWorker();

        List<NotificationRecord> stored = NotificationDatabase.getInstance().getRecords("tbl_notification", 0);
        assertEquals(1, stored.size());
        assertEquals("com.chat.app", stored.get(0).getPackageName());
        assertEquals("From com.chat.app", stored.get(0).getTitle());
        assertEquals("hello", stored.get(0).getText());
        // The chat notification was cancelled, while the muted one stays active.
        StatusBarNotification[] active = service.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals("com.muted.app", active[0].getPackageName());

        // The listener's update reaches the foreground service, whose notification shows the count.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("valsalix.action.update", update.getAction());
        Robolectric.buildService(NSForegroundService.class, update).create().startCommand(0, 2);
        // 1001 is the id the foreground service is expected to post under. Its custom content view
        // is inflated to read the count.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        TextView number = shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tvNumber);
        assertEquals("1", number.getText().toString());
    }

    /**
     * Idles every looper except the main one, which runs the listener's worker without running
     * main-thread work.
     */
    private static void idleWorker() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
    }

    @Test
    public void switchedOffTakesNothingOnConnectAndSameIdFromTwoAppsOpensEachOwnApp() {
        app.getSharedPreferences("ns_manager_pref", 0).edit().putBoolean("enabled", false).commit();
        NLService service = Robolectric.buildService(NLService.class).create().get();
        shadowOf(service).addActiveNotification(post("com.chat.app", 7));
        service.onListenerConnected();
        idleWorker();
        // With the flag off, connecting must neither store the active notification nor cancel it.
        assertEquals(0, NotificationDatabase.getInstance().getCount("tbl_notification"));
        assertEquals(1, service.getActiveNotifications().length);

        app.getSharedPreferences("ns_manager_pref", 0).edit().putBoolean("enabled", true).commit();
        service.onNotificationPosted(post("com.chat.app", 7));
        service.onNotificationPosted(post("com.mail.app", 7));
        idleWorker();
        NsManagerActivity manager = Robolectric.buildActivity(NsManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.endListView);
        // Each tap opens the first entry and removes it, so the second tap at position 0 reaches
        // the mail entry. The two different actions show that id 7 from two packages is kept
        // apart.
        list.performItemClick(null, 0, 0);
        assertEquals("com.chat.app.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        list.performItemClick(null, 0, 0);
        assertEquals("com.mail.app.OPEN", shadowOf(app).getNextStartedActivity().getAction());
    }
}
