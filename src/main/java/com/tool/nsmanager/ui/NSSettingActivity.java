/*
 * Shows a switch that starts or stops NSForegroundService, and builds the list of installed apps
 * with their notification state from "tbl_allow_notification" in the background. onCreate opens
 * the shared NotificationDatabase, restores the switch from the "enabled" preference and starts
 * LoadAllowedAppsTask. That task fills allowedApps off the main thread, inserts rows for new
 * packages and deletes rows for packages it did not keep; onPostExecute then attaches the adapter.
 * The switch keeps serviceEnabled current, and leaving through back or up runs saveStateAndCancel,
 * which stores the flag and returns it to the caller as the "nsmanager" string extra.
 */
package com.tool.nsmanager.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.notifications.core.adapter.AllowedAppsAdapter;
import app.notifications.core.database.NotificationDatabase;
import app.notifications.core.model.AllowedApp;
import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.tool.nsmanager.service.NSForegroundService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lists the apps with whether their notifications are allowed, and switches the service on or
 * off.
 */
public class NSSettingActivity extends AppCompatActivity
{
    /**
     * The "ns_manager_pref" store is also read by NsManagerActivity and
     * SplashNotificationActivity, and its "enabled" key is the flag those screens act on.
     */
    private SharedPreferences preferences;
    private RelativeLayout progressLayout;
    private ListView listView;
    private NotificationDatabase dbHelper;

    private List<AllowedApp> allowedApps;
    private AllowedAppsAdapter allowedAppsAdapter;
    /**
     * Kept so a running load can be cancelled when the user leaves, and before a new load is
     * started in onCreate.
     */
    private AsyncTask<Void, Void, Void> loadTask;

    /**
     * Mirrors the switch. It reaches the preferences and the activity result only in
     * saveStateAndCancel, not at each toggle.
     */
    private boolean serviceEnabled;

    /**
     * The listener is registered before onCreate applies the saved state. So setChecked(true)
     * there runs this code and starts the service, while setChecked(false) on a switch that is
     * already unchecked does not fire it.
     */
    private final CompoundButton.OnCheckedChangeListener serviceToggleListener = (buttonView, isChecked) ->
    {
        // Starts or stops the service as the switch says.
        int sdk = Build.VERSION.SDK_INT;

        if (isChecked)
        {
            Intent intent = new Intent(NSSettingActivity.this, NSForegroundService.class);
            intent.setAction("valsalix.action.start");

            // From Android O on, a service started from here must be started through
            // startForegroundService. The stop action below uses startService, since the service
            // stops without calling startForeground.
            if (sdk >= Build.VERSION_CODES.O)
            {
                startForegroundService(intent);
            }
            else
            {
                startService(intent);
            }

            // The app list is visible only while the switch is on. Hiding it leaves its adapter
            // and data in place.
            listView.setVisibility(View.VISIBLE);

            serviceEnabled = true;
        }
        else
        {
            Intent intent = new Intent(NSSettingActivity.this, NSForegroundService.class);
            intent.setAction("valsalix.action.stop");

            startService(intent);

            listView.setVisibility(View.GONE);

            serviceEnabled = false;
        }
    };

    /**
     * Saves whether the feature is enabled
     */
    private void saveStateAndCancel()
    {
        // apply() writes in the background. The value stored is whatever the switch last set, even
        // if the load task never finished.
        preferences.edit().putBoolean("enabled", serviceEnabled).apply();

        // Return to parent activity.
        Intent returnIntent = new Intent();
        // The flag is sent as the literal "true" or "false". NsManagerActivity.onActivityResult
        // switches on exactly those strings.
        returnIntent.putExtra("nsmanager", String.valueOf(serviceEnabled));
        setResult(RESULT_OK, returnIntent);

        // cancel(true) makes isCancelled() return true. Both loops in doInBackground check it and
        // stop, and onPostExecute is then not called.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        // setResult has to run before the activity finishes, or the caller would not get the
        // extra. That is why the state is saved first.
        saveStateAndCancel();

        finish();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_setting);

        preferences = getSharedPreferences("ns_manager_pref", MODE_PRIVATE);

        // The singleton is opened here and closed in onDestroy. dbHelper then holds the same
        // instance for the load task and the adapter.
        NotificationDatabase.init(this);
        NotificationDatabase.getInstance().open();
        dbHelper = NotificationDatabase.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The up arrow goes through onBackPressed, so the state is saved and returned the same way
        // as with the back key.
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        listView = findViewById(R.id.listView);
        progressLayout = findViewById(R.id.rlProgress);

        SwitchCompat swEnabled = findViewById(R.id.swEnabled);
        swEnabled.setOnCheckedChangeListener(serviceToggleListener);

        // If the key is missing, for example on first launch, the default is false and the switch
        // starts off.
        if (preferences.getBoolean("enabled", false))
        {
            swEnabled.setChecked(true);
            listView.setVisibility(View.VISIBLE);
            serviceEnabled = true;
        }
        else
        {
            swEnabled.setChecked(false);
            listView.setVisibility(View.GONE);
            serviceEnabled = false;
        }

        if (loadTask != null)
        {
            loadTask.cancel(true);
        }

        // The load runs even when the switch is off, so the list is already built if the user
        // turns it on. The progress layout stays visible until onPostExecute hides it.
        loadTask = new LoadAllowedAppsTask(this).execute();
    }

    @Override
    protected void onDestroy()
    {
        NotificationDatabase.getInstance().close();

        super.onDestroy();
    }

    private void onNavigationClicked(View view)
    {
        onBackPressed();
    }

    /**
     * Loads the installed apps with the notification state stored in the database
     */
    private static class LoadAllowedAppsTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * A weak reference lets a finished activity be collected. Each callback reads it again and
         * stops if the activity is gone or finishing.
         */
        private WeakReference<NSSettingActivity> activityRef;

        public LoadAllowedAppsTask(NSSettingActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            NSSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
            {
                return;
            }

            // A new list is created on the main thread before doInBackground appends to it.
            // onPostExecute later hands it to the list view.
            activity.allowedApps = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            NSSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
            {
                return null;
            }

            List<String> allowedList = new ArrayList<>();

            // The row count is read once, before the loop, and is used only in the branch for
            // packages without a row.
            long count = activity.dbHelper.getCount("tbl_allow_notification");
            // Packages returned by getWhitelistedPackages are left out of the list, get no row,
            // and any stored row for them is deleted in the cleanup.
            List<String> blockedPackages = new ArrayList<>(SystemUtils.getWhitelistedPackages());

            // Iterate list of package names and get all the app names.
            List<PackageInfo> packageInfo = activity.getPackageManager().getInstalledPackages(0);
            // Each package that passes the filters gives one AllowedApp. Packages whose row is
            // kept are also recorded in allowedList, and only those survive the cleanup.
            for (PackageInfo packageinfo : packageInfo)
            {
                // Breaking here also stops the cleanup, because that loop checks isCancelled
                // before each delete. Rows for packages the loop never reached are therefore not
                // removed.
                if (isCancelled())
                {
                    break;
                }

                boolean insertRecord = true;
                boolean isAllowed = true;

                String packageName = packageinfo.packageName;

                // Packages without ApplicationInfo, or rejected by isNotSystemAppSafe, get no row and
                // are not added to allowedList. Any existing row for them is deleted in the
                // cleanup below.
                ApplicationInfo info = SystemUtils.getAppInfo(activity, packageName);
                if ((info == null) || !SystemUtils.isNotSystemAppSafe(info))
                {
                    // Skip apps that are not shown in the list.
                    continue;
                }

                if (TextUtils.isEmpty(packageName) || blockedPackages.contains(packageName))
                {
                    // Skip empty and excluded package names.
                    continue;
                }

                String appName = SystemUtils.getAppLabel(activity, packageName);
                Drawable appIcon = SystemUtils.getAppIcon(activity, packageName);

                boolean exists = activity.dbHelper.exists("tbl_allow_notification", "packagename", packageName);
                // A stored value of 1 means allowed and 0 means blocked, and both keep the row.
                // Any other value shows the app as blocked but leaves it out of allowedList. For
                // example, a stored value of 2 is shown blocked, its row is deleted below, and the
                // next load inserts it again with 1.
                if (exists)
                {
                    long val = activity.dbHelper.getLongValue("tbl_allow_notification", "allowed", "packagename", packageName);

                    insertRecord = false;
                    if (val == 1 || val == 0)
                    {
                        if (val == 1)
                        {
                            isAllowed = true;
                        }
                        else
                        {
                            isAllowed = false;
                        }
                        allowedList.add(packageName);
                    }
                    else
                    {
                        isAllowed = false;
                    }
                }
                else
                {
                    if ((count != 0) && exists)
                    {
                        insertRecord = false;
                        isAllowed = false;
                    }
                }

                // A package that gets a fresh row is also added to allowedList. Without that, the
                // cleanup below would delete the row it just inserted.
                if (insertRecord)
                {
                    // Let's enable the notification for all apps by default.
                    ContentValues values = new ContentValues();
                    values.put("packagename", packageName);
                    values.put("allowed", 1);
                    activity.dbHelper.insert("tbl_allow_notification", values);

                    isAllowed = true;
                    allowedList.add(packageName);
                }

                AllowedApp allowedApp = new AllowedApp(appName, packageName, appIcon, isAllowed);

                // Items are added from the background thread. This is possible because no adapter
                // is attached to this list until onPostExecute.
                activity.allowedApps.add(allowedApp);
            }

            // Remove non-existent packages from the database.
            Map<String, Integer> removedList = activity.dbHelper.getAllowedStates("tbl_allow_notification");
            if ((removedList != null) && (removedList.size() > 0))
            {
                for (Map.Entry<String, Integer> pair : removedList.entrySet())
                {
                    if (isCancelled())
                    {
                        break;
                    }

                    if (!allowedList.contains(pair.getKey()))
                    {
                        activity.dbHelper.delete("tbl_allow_notification", "packagename", pair.getKey());
                    }
                }
            }

            // Sort the apps in ascending order and then draw them to screen.
            Collections.sort(activity.allowedApps, (lhs, rhs) -> lhs.getAppName().compareTo(rhs.getAppName()));

            // The adapter is built here, off the main thread, and only when at least one app was
            // found. With no apps it stays null and onPostExecute skips setAdapter.
            if (activity.allowedApps.size() > 0)
            {
                activity.allowedAppsAdapter = new AllowedAppsAdapter(activity, R.layout.activity_notification_allowed_apps_row, activity.allowedApps, activity.dbHelper);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void results)
        {
            NSSettingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
            {
                return;
            }

            // Populate the list with adapter.
            if ((activity.allowedApps != null) && (activity.allowedApps.size() > 0))
            {
                activity.listView.setAdapter(activity.allowedAppsAdapter);
            }

            // Now hide progress bar layout.
            activity.progressLayout.setVisibility(View.GONE);
        }
    }
}
