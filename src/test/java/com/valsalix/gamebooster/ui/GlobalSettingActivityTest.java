/*
 * Robolectric tests for the global settings screen's switches and volume bars. Each is checked
 * against the system service or Settings value it changes: Wi-Fi state, the screen brightness
 * mode, stream volumes, and the notification service start or stop. canWrite sets the
 * WRITE_SETTINGS app-op for this app, which decides whether the brightness switch writes at once
 * or asks first through a dialog. click and dialogButton both drain the main looper after
 * pressing, so posted work and newly shown dialogs exist before the next assertion. The last test
 * reopens the screen to check the stored switch states.
 */
package com.valsalix.gamebooster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.fixlag.freefire.R;
import com.tool.nsmanager.ForegroundServiceStarts;
import com.tool.nsmanager.service.NSForegroundService;
import com.tool.nsmanager.ui.SplashNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingActivityTest {
    /**
     * The Robolectric application shares service and Settings state with the activity under test,
     * so values read here reflect what the activity wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * Replaced on every open(), so click and dialogButton always act on the most recently built
     * screen.
     */
    private GlobalSettingActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
    }

    /**
     * The switch is returned so a caller can check its checked state after later dialogs have run.
     */
    private SwitchCompat click(int id) {
        SwitchCompat sw = activity.findViewById(id);
        sw.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sw;
    }

    /**
     * Sets the app-op for this process's uid and package. MODE_ALLOWED lets brightness be written;
     * MODE_ERRORED makes the switch ask first.
     */
    private void canWrite(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * which is a DialogInterface button constant, for example BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiSwitchTogglesWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starting with Wi-Fi off makes the first click turn it on and the second turn it off
        // again.
        wifi.setWifiEnabled(false);
        open();
        click(R.id.swWiFi);
        assertTrue(wifi.isWifiEnabled());
        click(R.id.swWiFi);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void brightnessSwitchSetsManualBrightness() {
        canWrite(AppOpsManager.MODE_ALLOWED);
        // Mode 1 is automatic brightness; the switch should change it to 0, manual.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        open();
        click(R.id.swBrightness);
        // The -1 default tells a missing value apart from the expected 0.
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sbBrightness).getVisibility());
    }

    @Test
    public void brightnessWithoutGrantAsksAndNotNowUnchecks() {
        // Without the grant, turning brightness on shows a dialog instead of writing.
        canWrite(AppOpsManager.MODE_ERRORED);
        open();
        SwitchCompat sw = click(R.id.swBrightness);
        // The positive button sends the user to the system write-settings screen.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Two more clicks bring the switch back to on, so the latest dialog comes from a new
        // attempt.
        click(R.id.swBrightness);
        click(R.id.swBrightness);
        // The negative button leaves the switch off and hides the brightness bar.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(sw.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.sbBrightness).getVisibility());
    }

    @Test
    public void brightnessGrantedOnPermissionScreenSetsManualOnReturn() {
        canWrite(AppOpsManager.MODE_ERRORED);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        // The controller is kept so the activity can be stopped and restarted around the grant.
        ActivityController<GlobalSettingActivity> controller = Robolectric.buildActivity(GlobalSettingActivity.class).setup();
        activity = controller.get();
        click(R.id.swBrightness);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The grant is set while the activity is stopped, as if it had been given on the system
        // screen. On resume the activity applies manual mode itself.
        controller.pause().stop();
        canWrite(AppOpsManager.MODE_ALLOWED);
        controller.restart().resume();
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sbBrightness).getVisibility());
    }

    @Test
    public void barsSetStreamVolumes() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        open();
        ((SeekBar) activity.findViewById(R.id.sbMedia)).setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SeekBar ringer = activity.findViewById(R.id.sbRinger);
        ringer.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        // Progress 0 on the ringer bar leaves the ring volume at its previous 3.
        ringer.setProgress(0);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    @Config(shadows = ForegroundServiceStarts.class)
    public void notificationSwitchStartsAndStopsServiceOrOpensOnboarding() {
        // Listing this package's NLService as an enabled notification listener is what lets the
        // switch start the service directly.
        Settings.Secure.putString(cr, "enabled_notification_listeners",
                app.getPackageName() + "/com.tool.nsmanager.service.NLService");
        open();
        click(R.id.swNotification);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(NSForegroundService.class.getName(), start.getComponent().getClassName());
        assertEquals("valsalix.action.start", start.getAction());
        click(R.id.swNotification);
        assertEquals("valsalix.action.stop", shadowOf(activity).getNextStartedService().getAction());
        // Stop arrives through a plain service start; the foreground-start record never contains
        // it.
        assertFalse(ForegroundServiceStarts.actions.contains("valsalix.action.stop"));

        // With listener access cleared, the switch opens the onboarding screen and starts no
        // service.
        Settings.Secure.putString(cr, "enabled_notification_listeners", "");
        click(R.id.swNotification);
        assertEquals(SplashNotificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void switchesShowStoredStateWhenReopened() {
        // The grant lets the brightness click turn on without a dialog.
        canWrite(AppOpsManager.MODE_ALLOWED);
        open();
        click(R.id.swBrightness);
        // Media starts checked, so one click leaves it off; ringer is never clicked and stays at
        // its default of on.
        click(R.id.swMedia);
        click(R.id.swNotification);
        open();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swBrightness)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swMedia)).isChecked());
        // An unchecked media switch also hides its volume bar after reopening.
        assertEquals(View.GONE, activity.findViewById(R.id.sbMedia).getVisibility());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swRinger)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swNotification)).isChecked());
    }
}
