/*
 * Tests the notification manager screen over a database the test fills directly. The list loads
 * fifty items at a time as it scrolls to its end. A tap opens an entry through a kept pending
 * intent or the app's launch intent, then deletes it. Clean-all empties the table and reports the
 * count, and the settings switch starts or stops the foreground service and changes the list's
 * visibility on return. Main looper time is advanced by hand so delayed work runs.
 */
package com.tool.nsmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.fixlag.freefire.R;
import com.tool.nsmanager.ForegroundServiceStarts;
import com.tool.nsmanager.service.NSForegroundService;

import app.notifications.core.database.NotificationDatabase;
import app.notifications.core.model.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NsManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationDatabase db;
    private NsManagerActivity manager;
    private ListView list;

    @Before
    public void setUp() {
        // Uses a fresh singleton for each test and opens it here, so the inserts in open() work
        // before the screen exists.
        ReflectionHelpers.setStaticField(NotificationDatabase.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.getSharedPreferences("ns_manager_pref", 0).edit().putBoolean("enabled", true).commit();
        NotificationDatabase.init(app);
        db = NotificationDatabase.getInstance();
        db.open();
    }

    /**
     * Inserts rows n0, n1, and so on, with notification ids from 0 upward for one package, then
     * builds the screen. The list is expected in insertion order.
     */
    private void open(int stored) {
        for (int i = 0; i < stored; i++) {
            ContentValues v = new ContentValues();
            v.put("notificationid", i);
            v.put("packagename", "com.chat.app");
            v.put("title", "n" + i);
            db.insert("tbl_notification", v);
        }
        manager = Robolectric.buildActivity(NsManagerActivity.class).setup().get();
        list = manager.findViewById(R.id.endListView);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Selecting the last item and letting 100 ms pass lets the screen load its next page.
     */
    private void scrollToEnd() {
        list.setSelection(list.getCount() - 1);
        idle(100);
    }

    @Test
    public void listsPagesOfFiftyAndTapOpensAndDrops() {
        // 120 rows load as pages: 50, then 100, then the remaining 20 for 120.
        open(120);
        assertEquals(50, list.getCount());
        scrollToEnd();
        assertEquals(100, list.getCount());
        scrollToEnd();
        assertEquals(120, list.getCount());
        for (int i = 0; i < 120; i++)
            assertEquals("n" + i, ((NotificationItem) list.getItemAtPosition(i)).getTitle());

        // n0 opens through its pending intent, n1 (none kept) through the app's launch intent.
        NSForegroundService.pendingIntents.put("com.chat.app:0", PendingIntent.getActivity(app, 0, new Intent("chat.OPEN"), 0));
        // Kept intents are keyed by package and notification id, so "com.chat.app:0" covers only
        // n0. For n1, the screen is expected to start the launcher activity registered here.
        ComponentName main = new ComponentName("com.chat.app", "com.chat.app.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        list.performItemClick(null, 0, 0);
        assertEquals("chat.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        list.performItemClick(null, 0, 0);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // Both tapped entries are removed from the list and from the table, which leaves 118 with
        // n2 first.
        assertEquals(118, list.getCount());
        assertEquals("n2", ((NotificationItem) list.getItemAtPosition(0)).getTitle());
        assertEquals(118, db.getCount("tbl_notification"));
        assertEquals("n2", db.getRecords("tbl_notification", 0).get(0).getTitle());
    }

    @Test
    public void cleanAllEmptiesTableAndShowsCount() {
        open(3);
        // The table is emptied at once, but the result panel showing the three cleaned items
        // appears only after 3000 ms of looper time.
        manager.findViewById(R.id.btnCleanAll).performClick();
        assertEquals(0, db.getCount("tbl_notification"));
        idle(3000);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rlResult).getVisibility());
        assertEquals("3", ((TextView) manager.findViewById(R.id.tvTotalNotifications)).getText().toString());
    }

    /**
     * Opens settings from the menu as a result-returning activity, flips the enabled switch, and
     * relays the result back to the manager.
     */
    private void setEnabledInSettings(boolean on, String action, int listVisibility) {
        shadowOf(manager).clickMenuItem(R.id.action_setting);
        Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
        NSSettingActivity settings = Robolectric.buildActivity(NSSettingActivity.class, intent).setup().get();
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.swEnabled).performClick();
        assertEquals(action, shadowOf(app).getNextStartedService().getAction());
        // The stop action must reach the service as a plain start and must never appear among the
        // recorded foreground starts.
        assertFalse(ForegroundServiceStarts.actions.contains("valsalix.action.stop"));
        settings.onBackPressed();
        shadowOf(manager).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle(0);
        assertEquals(listVisibility, list.getVisibility());
        // Defaulting to !on makes this check fail if the flag was never written.
        assertEquals(on, app.getSharedPreferences("ns_manager_pref", 0).getBoolean("enabled", !on));
    }

    @Test
    @Config(shadows = ForegroundServiceStarts.class)
    public void settingsSwitchStartsAndStopsServiceAndManagerReflectsIt() {
        app.getSharedPreferences("ns_manager_pref", 0).edit().putBoolean("enabled", false).commit();
        open(1);
        setEnabledInSettings(true, "valsalix.action.start", View.VISIBLE);
        assertEquals("n0", ((NotificationItem) list.getItemAtPosition(0)).getTitle());
        setEnabledInSettings(false, "valsalix.action.stop", View.GONE);
        setEnabledInSettings(true, "valsalix.action.start", View.VISIBLE);
        // Turning the feature back on must not duplicate the single stored entry.
        assertEquals(1, list.getCount());
    }
}
