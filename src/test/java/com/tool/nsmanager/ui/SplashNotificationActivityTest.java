/*
 * Checks that the splash screen's allow button sends the user to the notification-listener
 * settings. On return with access granted, the screen must open the manager, finish, and set the
 * "enabled" flag.
 */
package com.tool.nsmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.fixlag.freefire.R;
import com.tool.nsmanager.service.NLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashNotificationActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void allowOpensListenerSettingsThenManagerOnceGranted() {
        ActivityController<SplashNotificationActivity> c = Robolectric.buildActivity(SplashNotificationActivity.class).setup();
        c.get().findViewById(R.id.btnAllow).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());

        // The user grants access in the system screen and comes back.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        // Access is granted by listing the listener's flattened component in the secure setting,
        // and pausing then resuming makes the screen check again.
        c.pause().resume();

        assertEquals(NsManagerActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        // The default of false means this passes only if the flag was written as true.
        assertTrue(app.getSharedPreferences("ns_manager_pref", 0).getBoolean("enabled", false));
    }
}
