/*
 * Robolectric tests for the home screen. They cover the game grid built from the added-app store
 * plus an add tile, and the storage, memory, network and temperature indicators. They also cover
 * the usage-access dialog, the toolbar actions, the overflow popup, and pressing back twice to
 * exit. setUp makes AsyncTask work run inline, so the grid is filled by the time setup and an idle
 * pass return. The network text is written by a refresh timer on its own thread, so awaitText
 * polls and drains the main looper until it appears. setUsageAccess and setWifi change shadowed
 * system state before the activity reads it.
 */
package com.valsalix.gamebooster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fixlag.freefire.R;
import com.tool.deviceinfo.DeviceInfoActivity;
import com.tool.gameusage.ui.GameUsageActivity;
import com.tool.nsmanager.ui.SplashNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import apps.adapter.InstalledApp;
import lib.booster.games.store.AddedAppStore;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Inline execution runs each AsyncTask background step on the calling thread, so loads
        // finish within activity setup.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * The mode of the get_usage_stats app-op decides whether home opens with the permission
     * dialog.
     */
    private void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:get_usage_stats", android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Wi-Fi off is modeled as active-network capabilities with no Wi-Fi transport, and the network
     * indicator reads "Off".
     */
    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Waits for the refresh timer's first pass, which runs on its own thread. */
    private void awaitText(TextView view) throws InterruptedException {
        // Waits at most 250 polls of 20 ms, about five seconds. It does not fail by itself; the
        // caller's assertion on the text does.
        for (int i = 0; i < 250 && view.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private HomeActivity start() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // One idle runs what setup posted to the main thread, such as the grid load.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsStoredGamesAddTileAndIndicators() throws Exception {
        // Racer is installed without a launcher activity and still appears in the grid.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.racer";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.processName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Racer";
        shadowOf(app.getPackageManager()).installPackage(game);
        AddedAppStore store = new AddedAppStore(app);
        store.add("com.example.racer");
        // com.example.gone is stored but not installed, so the grid shows only Racer and the add
        // tile, two items in all.
        store.add("com.example.gone");
        store.save();
        // 100 blocks with 40 free and 40 available means 60 of 100 are used, which shows as "60%".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB available of 4 GiB total leaves 3 of 4 in use, the "75%" expected in arc_store's
        // content description.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        setWifi(true);

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Racer", ((InstalledApp) grid.getAdapter().getItem(0)).getLabel());
        assertEquals("Add game", ((InstalledApp) grid.getAdapter().getItem(1)).getLabel());
        // The add tile is always the last item; tapping it opens AddGameActivity.
        shadowOf(grid).performItemClick(1);
        assertEquals(AddGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TextView storage = activity.findViewById(R.id.tvStorage);
        TextView network = activity.findViewById(R.id.tvNetwork);
        awaitText(network);
        assertEquals("60%", storage.getText().toString());
        assertEquals("75%", activity.findViewById(R.id.arc_store).getContentDescription());
        assertEquals("On", network.getText().toString());

        // The temperature extra is in tenths of a degree: 372 is 37.2, shown as whole degrees,
        // "37°C".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("present", true).putExtra("temperature", 372));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("37\u00b0C", ((TextView) activity.findViewById(R.id.tvTemperature)).getText().toString());

        // Stopping and starting restarts the refresh timer. The text is cleared first so awaitText
        // waits for the new pass instead of seeing the old "On".
        controller.stop();
        network.setText("");
        setWifi(false);
        controller.start();
        awaitText(network);
        assertEquals("Off", network.getText().toString());
    }

    @Test
    public void permissionDialogOkOpensUsageAccessSettings() {
        // Usage access is denied, so home shows the permission dialog on start.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        // A resolvable activity for the usage-access intent is registered before the OK button
        // starts it.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.settings.USAGE_ACCESS_SETTINGS"), settings);

        HomeActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permission required",
                ((TextView) dialog.findViewById(R.id.lbl_title)).getText().toString());

        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void toolbarAndOverflowItemsOpenTheirScreensAndExitCloses() {
        // Usage access is granted so no dialog covers the screen during the menu clicks.
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        HomeActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_home);
        // The toolbar actions are paired with the screens they open by index.
        int[] actions = {R.id.action_ad, R.id.action_notification, R.id.action_usage};
        Class<?>[] actionScreens = {TopActionbarAdsActivity.class, SplashNotificationActivity.class,
                GameUsageActivity.class};
        for (int i = 0; i < actions.length; i++) {
            assertTrue(toolbar.getMenu().findItem(actions[i]).isVisible());
            toolbar.getMenu().performIdentifierAction(actions[i], 0);
            assertEquals(actionScreens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        Class<?>[] screens = {SplashNotificationActivity.class, GameUsageActivity.class,
                DeviceInfoActivity.class, GlobalSettingActivity.class, AboutActivity.class};
        // The bound is <= on purpose. The extra pass clicks the sixth popup item, index 5, which
        // has no screen and finishes home.
        for (int i = 0; i <= screens.length; i++) {
            toolbar.getMenu().performIdentifierAction(R.id.action_setting, 0);
            ViewGroup items = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
            // The popup is rebuilt with the same six entries on each opening.
            assertEquals(6, items.getChildCount());
            items.getChildAt(i).performClick();
            // Each entry's click dismisses the popup before it does its work.
            assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
            if (i < screens.length) {
                assertEquals(screens[i].getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                assertFalse(activity.isFinishing());
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        HomeActivity activity = start();
        // The first back only shows a toast. No clock time passes before the second back, so it
        // falls within the two-second window and exits.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
