/*
 * Shows the user's added games in a grid alongside storage, memory, network and
 * battery-temperature readouts, and routes taps to boosting, adding, uninstalling or removing a
 * game. LoadGamesTask builds the grid list off the main thread from AddedAppStore, ending with an
 * add-game entry of type 1, and hands the finished adapter to the grid. Event-bus handlers, the
 * long-press menu and onResume then edit the adapter and the gamePackages list together, so both
 * hold the same games. The battery receiver and the four-second refresh timer live from onStart to
 * onStop, while the event-bus registration and the load task span onCreate to onDestroy.
 */
package com.valsalix.gamebooster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valsalix.gamebooster.utility.SystemUtils;
import com.valsalix.gamebooster.utility.StorageInfo;
import com.valsalix.gamebooster.utility.StorageUtils;
import com.valsalix.gamebooster.widget.arcprogress.ArcProgress;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tool.deviceinfo.DeviceInfoActivity;
import com.tool.gameusage.ui.GameUsageActivity;

import apps.adapter.AppGridAdapter;
import apps.adapter.InstalledApp;
import model.flag.AppHolder;
import model.flag.BoolFlag;
import model.flag.ToggleFlag;
import lib.booster.games.menu.ActionPopupMenu;
import lib.booster.games.menu.PopupMenuItem;
import lib.booster.games.store.AddedAppStore;
import lib.tools.notification.blocker.NotificationSettings;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends AppCompatActivity {
    private AppGridAdapter adapter = null;
    private InstalledApp selectedItem = null;
    private TextView storageText;
    private TextView temperatureText;
    private TextView networkText;
    private ArcProgress storageGauge;
    private ActionPopupMenu longPressMenu = null;
    private ActionPopupMenu settingsMenu = null;
    /**
     * Set by a long press and cleared either by the next item click or by a long-press menu
     * choice, so that exactly one click after a long press is ignored.
     */
    private boolean suppressItemClick = false;
    private GridView gameGrid;
    /**
     * Package names of the games in the grid, without the add-game entry; passed to the usage
     * screen and updated alongside the adapter on add, remove and uninstall.
     */
    private List<String> gamePackages;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds since the epoch;
     * zero until the first press.
     */
    private long lastBackPressTime;
    private AddedAppStore gameListStore;
    /**
     * True from launching the system uninstall screen until the next onResume, which then checks
     * whether the package is gone.
     */
    private boolean awaitingUninstall;
    /**
     * Backing list of the adapter: game items of type 0 followed by one add-game item of type 1.
     */
    private ArrayList<InstalledApp> gameItems;
    private AsyncTask<Void, Void, Void> loadTask;
    private Timer refreshTimer;
    private RelativeLayout progressLayout;
    private RelativeLayout fullBoostLayout;


    /**
     * Loads the added games without blocking the UI: onPreExecute makes fresh lists on the main
     * thread, doInBackground fills them and builds the adapter, and onPostExecute attaches it to
     * the grid and swaps the progress view for the boost layout.
     */
    private static class LoadGamesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so a running task does not keep a destroyed activity alive; each step does
         * nothing once the activity is gone or finishing.
         */
        private final WeakReference<HomeActivity> activityRef;

        public LoadGamesTask(HomeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... unused) {
            HomeActivity activity = this.activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return null;
            }
            // The store is created here and kept on the activity, so the long-press remove action
            // relies on this task having run.
            activity.gameListStore = new AddedAppStore(activity);
            for (String packageName : activity.gameListStore.getAddedPackages()) {
                if (isCancelled()) {
                    break;
                }
                PackageManager pm = activity.getPackageManager();
                try {
                    // A package that is no longer installed throws here and is left out of the
                    // grid, while its entry stays in the store.
                    ApplicationInfo info = activity.getPackageManager().getApplicationInfo(packageName, 0);
                    InstalledApp item = new InstalledApp(activity, pm.getApplicationLabel(info).toString(), info, 0);
                    activity.gameItems.add(item);
                    activity.gamePackages.add(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Trailing grid entry that opens the add-game screen
            InstalledApp addGameItem = new InstalledApp(activity, activity.getString(R.string.home_activity_add_game), null, 1);
            // Appended after the loop, also when the loop was cancelled, so the add-game entry
            // comes after every loaded game.
            activity.gameItems.add(addGameItem);
            activity.adapter = new AppGridAdapter(activity, activity.gameItems);
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            HomeActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.gameItems = new ArrayList<>();
                // Synchronized, so the usage screen can copy it while the load still appends.
                activity.gamePackages = Collections.synchronizedList(new ArrayList<>());
            }
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void unused) {
            HomeActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.gameGrid.setAdapter(activity.adapter);
                activity.progressLayout.setVisibility(View.GONE);
                activity.fullBoostLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius; zero or negative readings
                // leave the last shown text in place.
                if (temperature > 0) {
                    // A reading of 372 becomes 372 / 10 = 37 and shows as 37°C, the fraction
                    // dropped by integer division.
                    temperatureText.setText((temperature / 10) + "\u00b0C");
                }
            }
        }
    };

    /**
     * Returns the activity itself, for use inside the anonymous timer task where this would refer
     * to the task.
     */
    private Context getActivityContext() {
        return this;
    }


    /**
     * Runs from the OK button of the permission dialog: opens usage access settings if still
     * needed, then closes the dialog, which cannot be dismissed any other way.
     */
    private void onPermissionDialogOk(final AlertDialog dialogInstance, View okButton) {
        requestPermission();
        dialogInstance.dismiss();
    }


    /**
     * Dispatches toolbar actions by menu id; returning false reports the click as not consumed.
     */
    private boolean onToolbarMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ad:
                startActivity(new Intent(this, TopActionbarAdsActivity.class));
                break;
            case R.id.action_notification:
                NotificationSettings.open(this);
                break;
            case R.id.action_setting:
                // Anchors the overflow popup to the settings icon in the toolbar.
                settingsMenu.show(findViewById(R.id.action_setting));
                break;
            case R.id.action_usage:
                Intent usageIntent = new Intent(this, GameUsageActivity.class);
                Bundle extras = new Bundle();
                // The usage screen receives the package list as the GAMELIST entry inside the
                // BUNDLE extra; the overflow menu packs it the same way.
                extras.putSerializable("GAMELIST", (Serializable) gamePackages);
                usageIntent.putExtra("BUNDLE", extras);
                startActivity(usageIntent);
                break;
        }
        return false;
    }

    private void loadAd() {
        // Build the ad request and load it into the banner ad
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    /**
     * Periodically refreshes the storage, gauge and network indicators
     */
    private void startRefreshTimer() {
        // A new Timer on each start, because onStop cancels the old one and a cancelled Timer
        // cannot be scheduled again.
        refreshTimer = new Timer();
        // First run after 10 ms, then every 4000 ms until cancelled.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread: storage, memory and network figures are gathered here,
                // and only the view updates are posted to the UI thread.
                StorageInfo externalInfo = StorageUtils.getExternalStorageInfo();
                StorageInfo internalInfo = StorageUtils.getInternalStorageInfo(getActivityContext());
                long freeBytes;
                long totalBytes;
                // When no external storage info is available, only internal storage counts.
                if (externalInfo != null) {
                    freeBytes = externalInfo.freeBytes + internalInfo.freeBytes;
                    totalBytes = externalInfo.totalBytes + internalInfo.totalBytes;
                } else {
                    freeBytes = internalInfo.freeBytes;
                    totalBytes = internalInfo.totalBytes;
                }
                // Used share in percent, truncated: 80 GB total with 20 GB free gives (80 - 20) /
                // 80 * 100 = 75.
                final int storagePercent = (int) ((double) (totalBytes - freeBytes) / (double) totalBytes * 100.0);
                long available = SystemUtils.getAvailableMemory(HomeActivity.this);
                long total = SystemUtils.getTotalMemory(HomeActivity.this);
                // The arc gauge shows memory use rather than storage, computed the same way: 4 GB
                // total with 1 GB available gives 75.
                final int gaugePercent = (int) ((double) (total - available) / (double) total * 100.0);
                final boolean networkOn = SystemUtils.isNetworkConnected(getActivityContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storageGauge.setProgress(gaugePercent);
                        storageText.setText(storagePercent + "%");
                        if (networkOn) {
                            networkText.setText(R.string.on);
                        } else {
                            networkText.setText(R.string.off);
                        }
                    }
                });
            }
        }, 10L, 4000L);
    }

    private void initViews() {
        storageGauge = findViewById(R.id.arc_store);
        storageText = findViewById(R.id.tvStorage);
        temperatureText = findViewById(R.id.tvTemperature);
        networkText = findViewById(R.id.tvNetwork);
        progressLayout = findViewById(R.id.rlProgress);
        fullBoostLayout = findViewById(R.id.rlFullBoost);
        gameGrid = findViewById(R.id.gridView);
        gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press just happened; ignore the click that follows it
                if (suppressItemClick) {
                    suppressItemClick = false;
                    return;
                }
                InstalledApp item = (InstalledApp) parent.getItemAtPosition(position);
                // Type 1 is the add-game entry and opens the add screen; any other item is a game
                // and is boosted by its package name.
                if (item.getType() == 1) {
                    Intent intent = new Intent(HomeActivity.this, AddGameActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(HomeActivity.this, BoostingActivity.class);
                intent.putExtra("packagename", item.getProcessName());
                startActivity(intent);
            }
        });
        gameGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the type check, so the click that follows a long press on the
                // add-game entry is skipped too.
                suppressItemClick = true;
                selectedItem = (InstalledApp) parent.getItemAtPosition(position);
                if (selectedItem.getType() == 1) {
                    // Returning false leaves the long press unconsumed; the flag set above is what
                    // keeps the ensuing click from acting.
                    return false;
                }
                longPressMenu.show(view);
                return false;
            }
        });
        setupLongPressMenu();
        setupOverflowMenu();
    }

    private void setupLongPressMenu() {
        // Ids 1 and 2 are what the selection listener below tests; the labels are fixed English
        // text.
        PopupMenuItem uninstallItem = new PopupMenuItem(1, "Uninstall", getResources().getDrawable(R.drawable.ic_uninstall));
        PopupMenuItem removeItem = new PopupMenuItem(2, "Remove", getResources().getDrawable(R.drawable.ic_remove));

        longPressMenu = new ActionPopupMenu(this, 0);
        longPressMenu.addItem(uninstallItem);
        longPressMenu.addItem(removeItem);

        longPressMenu.setOnItemSelectedListener(new ActionPopupMenu.OnItemSelectedListener() {

            // Listens menu item click
            @Override
            public void onItemSelected(ActionPopupMenu popupMenu, int position, int itemId) {
                // A menu choice ends the long-press gesture, so the next grid click is handled
                // normally again.
                suppressItemClick = false;
                if (itemId == 2) {
                    // Removal updates the persistent store, the adapter and gamePackages together,
                    // so the grid, later loads and the usage screen agree.
                    gameListStore.remove(selectedItem.getProcessName());
                    adapter.remove(selectedItem);
                    gameGrid.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    gamePackages.remove(selectedItem.getProcessName());
                }
                if (itemId == 1) {
                    // The uninstall screen reports no result here; onResume checks afterwards
                    // whether the package is really gone.
                    awaitingUninstall = true;
                    Uri packageUri = Uri.fromParts("package", selectedItem.getProcessName(), null);
                    Intent uninstallIntent =
                            new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivity(uninstallIntent);
                }
            }
        });
    }


    /**
     * Builds the overflow popup; items 1 and 2 are added only on newer API levels, so a menu
     * position does not map to a fixed item and the listener dispatches on itemId instead.
     */
    private void setupOverflowMenu() {
        try {
            PopupMenuItem notificationItem = new PopupMenuItem(1, getString(R.string.notification_blocker),
                    getResources().getDrawable(R.drawable.ic_notifications_off));
            PopupMenuItem usageItem = new PopupMenuItem(2, getString(R.string.game_usages),
                    getResources().getDrawable(R.drawable.ic_access_time));
            PopupMenuItem deviceItem = new PopupMenuItem(3, getString(R.string.home_activity_device),
                    getResources().getDrawable(R.drawable.ic_device));
            PopupMenuItem settingsItem = new PopupMenuItem(4, getString(R.string.home_activity_setting),
                    getResources().getDrawable(R.drawable.ic_settings));
            PopupMenuItem aboutItem = new PopupMenuItem(5, getString(R.string.home_activity_about),
                    getResources().getDrawable(R.drawable.ic_menu_about));
            PopupMenuItem exitItem = new PopupMenuItem(6, getString(R.string.home_activity_exit),
                    getResources().getDrawable(R.drawable.ic_menu_exit));

            settingsMenu = new ActionPopupMenu(this, 1);

            int apiLevel = Build.VERSION.SDK_INT;
            // JELLY_BEAN_MR2 is API 18 and LOLLIPOP is API 21, the same thresholds onCreate uses
            // for the matching toolbar actions.
            if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settingsMenu.addItem(notificationItem);
            }
            if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                settingsMenu.addItem(usageItem);
            }
            settingsMenu.addItem(deviceItem);
            settingsMenu.addItem(settingsItem);
            settingsMenu.addItem(aboutItem);
            settingsMenu.addItem(exitItem);

            settingsMenu.setOnItemSelectedListener(new ActionPopupMenu.OnItemSelectedListener() {

                // Listens menu item click
                @Override
                public void onItemSelected(ActionPopupMenu popupMenu, int position, int itemId) {
                    if (itemId == 1) {
                        NotificationSettings.open(HomeActivity.this);
                    }
                    if (itemId == 3) {
                        startActivity(new Intent(HomeActivity.this, DeviceInfoActivity.class));
                    }
                    if (itemId == 2) {
                        Intent intent = new Intent(HomeActivity.this, GameUsageActivity.class);
                        Bundle extras = new Bundle();
                        // Same GAMELIST inside BUNDLE packing as the toolbar usage action.
                        extras.putSerializable("GAMELIST", (Serializable) gamePackages);
                        intent.putExtra("BUNDLE", extras);
                        startActivity(intent);
                    }
                    if (itemId == 4) {
                        startActivity(new Intent(HomeActivity.this, GlobalSettingActivity.class));
                    }
                    if (itemId == 5) {
                        startActivity(new Intent(HomeActivity.this, AboutActivity.class));
                    }
                    if (itemId == 6) {
                        // Exit closes only this activity.
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCancelClicked(View view) {
        finish();
    }

    public void startFullBoost(View view) {
        startActivity(new Intent(this, FullBoostActivity.class));
    }

    /**
     * Event bus: done after boosting
     *
     * @param event: the event object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterBoostEvent(BoolFlag event) {
        // A BoolFlag with enabled set closes the home screen; with it unset the event is ignored.
        if (event.enabled) {
            finish();
        }
    }

    /**
     * Event bus: after game added
     *
     * @param event: the event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterGameAddedEvent(ToggleFlag event) {
        AppGridAdapter appGridAdapter = this.adapter;
        // Ignored until the load task has built the adapter.
        if (appGridAdapter != null && event.enabled) {
            appGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Event bus: a game is being added; it goes before the add-game entry
     *
     * @param event: the event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameAddingEvent(AppHolder event) {
        AppGridAdapter appGridAdapter = this.adapter;
        if (appGridAdapter != null) {
            // Inserting at count - 1 keeps the add-game entry last: with three games plus that
            // entry the count is 4, so the new game goes to index 3.
            appGridAdapter.insertItem(appGridAdapter.getCount() - 1, event.app);
            // Keeps the usage screen's list in step with the grid; an event that arrives before
            // the adapter exists is dropped entirely.
            gamePackages.add(event.app.getProcessName());
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        // Registered here and unregistered in onDestroy, so events reach the activity for its
        // whole lifetime, including while it is stopped.
        EventBus.getDefault().register(this);
        Toolbar toolbar = findViewById(R.id.toolbar_home);
        try {
            toolbar.inflateMenu(R.menu.menu_home);
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setOnMenuItemClickListener(item -> onToolbarMenuItemClicked(item));
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The notification action is shown from API 18 and the usage action from API 21
            // upward.
            toolbar.getMenu().findItem(R.id.action_notification).setVisible(true);
        }
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.getMenu().findItem(R.id.action_usage).setVisible(true);
        }
        loadAd();
        initViews();
        AsyncTask<Void, Void, Void> task = loadTask;
        // Cancels any earlier load before starting a new one, so the previous task stops adding
        // items.
        if (task != null) {
            task.cancel(true);
        }
        loadTask = new LoadGamesTask(this);
        loadTask.execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that onStop already removed throws; the catch absorbs that.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
        }
        EventBus.getDefault().unregister(this);
        AsyncTask<Void, Void, Void> task = loadTask;
        if (task != null) {
            // cancel(true) makes the load loop stop at its next isCancelled check and skips
            // onPostExecute.
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = new Date().getTime();
            // Two back presses within 2000 ms exit: presses at t = 0 and t = 1500 ms exit, while t
            // = 0 and t = 2500 ms show the toast twice and record the later time.
            if (now - lastBackPressTime > 2000L) {
                Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
                return true;
            }
            // finish() is followed by the default handling of the key.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the system uninstall screen: drop the game if it is gone
        if (awaitingUninstall) {
            awaitingUninstall = false;
            // The game is dropped from the adapter and gamePackages only if the package is no
            // longer installed; a cancelled uninstall leaves the grid unchanged.
            if (!SystemUtils.isPackageInstalled(this, this.selectedItem.getProcessName())) {
                InstalledApp item = this.selectedItem;
                if (item != null) {
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                    gamePackages.remove(this.selectedItem.getProcessName());
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the receiver and the timer run only while the
        // screen is visible.
        registerBatteryReceiver();
        startRefreshTimer();
        // Checked at every start, so the dialog reappears each time the user returns without
        // having granted usage access.
        if (needsPermission()) {
            showPermissionDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timer timer = refreshTimer;
        if (timer != null) {
            timer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Registers battery state receiver
     */
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // the temperature shows without waiting for a change.
        registerReceiver(this.batteryReceiver, filter);
    }

    /**
     * Determines if the user still has to grant the permission
     *
     * @return true if required
     */
    private boolean needsPermission() {
        // Usage access exists only from API 21; on older levels no permission is asked for.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SystemUtils.hasUsageStatsPermission(this);
    }

    /**
     * Request user permission
     */
    private void requestPermission() {
        // Checked again because the permission may have been granted since the dialog appeared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !SystemUtils.hasUsageStatsPermission(this)) {
            SystemUtils.openUsageAccessSettings(this);
        }
    }

    /**
     * Show permission dialog
     */
    private void showPermissionDialog() {

        // build the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = View.inflate(this, R.layout.alert_dialog_permission, null);
        TextView okButton = dialogLayout.findViewById(R.id.btn_dialog_ok);
        TextView title = dialogLayout.findViewById(R.id.lbl_title);
        TextView message = dialogLayout.findViewById(R.id.lbl_message);
        title.setText(getString(R.string.permission_required));
        message.setText(getString(R.string.permission_message));
        builder.setView(dialogLayout);
        // Not cancelable, so back presses and outside taps do not close it; only the OK button
        // does.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPermissionDialogOk(dialog, view);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
