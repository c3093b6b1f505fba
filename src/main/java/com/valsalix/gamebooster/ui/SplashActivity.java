/*
 * Shows a splash screen for 3.5 seconds, initialising the ads SDK when a network is available,
 * then opens HomeActivity and finishes. Meanwhile ScanAppsTask fills the shared App.runningApps
 * list with package or process names other than this app's own, picking its source by API level
 * and usage access. The home screen opens after the delay whether or not the scan has finished,
 * and onDestroy cancels both the scan and the pending switch.
 */
package com.valsalix.gamebooster.ui;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.valsalix.gamebooster.utility.App;
import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
    private AsyncTask<Void, Void, Void> loadTask;
    /**
     * Created with the activity on the main thread, so the delayed switch to the home screen runs
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);
        // Ads are initialised only when a network connection is present.
        if (SystemUtils.isNetworkConnected(this)) {
            initAds();
        }
        AsyncTask<Void, Void, Void> asyncTask = this.loadTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        this.loadTask = new ScanAppsTask(this);
        this.loadTask.execute(new Void[0]);
        handler.postDelayed(new Runnable() {
            public void run() {
                openHome();
                // Finishing after starting the home screen removes the splash from the back stack.
                finish();
            }
        }, 3500);
    }

    protected void onDestroy() {
        AsyncTask<Void, Void, Void> asyncTask = this.loadTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
        }
        // A splash left or recreated before the delay opens no home screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    private void initAds() {
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
    }

    /**
     * Collects names into the static App.runningApps, which outlives this activity.
     */
    private static class ScanAppsTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SplashActivity> activityRef;

        public ScanAppsTask(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        protected void onPreExecute() {
            SplashActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Resets the shared list on the main thread before the background scan adds to it.
                App.runningApps = new ArrayList<>();
            }
        }

        protected Void doInBackground(final Void... params) {
            SplashActivity activity = this.activityRef.get();

            if (activity == null || activity.isFinishing()) {
                return null;
            }
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
            // Three sources: from API 21 without usage access, all installed packages; from API 21
            // with it, recent usage stats; below API 21, running processes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!SystemUtils.hasUsageStatsPermission(App.getContext())) {
                    for (PackageInfo packageInfo : activity.getPackageManager().getInstalledPackages(0)) {
                        if (isCancelled()) {
                            break;
                        } else if (packageInfo != null) {
                            String packageName = packageInfo.packageName;
                            if (!packageName.equals(App.getContext().getPackageName())) {
                                ApplicationInfo appInfo = SystemUtils.getAppInfo(activity, packageName);
                                // Keeps only packages with app info that SystemUtils reports as
                                // non-system, and skips names already listed so each appears once.
                                if (appInfo != null && SystemUtils.isNotSystemAppSafe(appInfo) && !App.runningApps.contains(packageName)) {
                                    App.runningApps.add(packageName);
                                }
                            }
                        }
                    }
                    return null;
                }
                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                // The query window is the last hour; with INTERVAL_DAILY the stats come as daily
                // buckets overlapping that window.
                long startTimeInMillis = Calendar.getInstance().getTimeInMillis() - TimeUnit.HOURS.toMillis(1);
                List<UsageStats> queryUsageStats = ((UsageStatsManager) App.getContext().getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTimeInMillis, timeInMillis);
                // A null or empty result leaves the list empty and falls through to the final
                // return.
                if (queryUsageStats != null && !queryUsageStats.isEmpty()) {
                    for (UsageStats usageStats : queryUsageStats) {
                        if (isCancelled()) {
                            break;
                        } else if (usageStats != null && !"com.valsalix.gamebooster".equals(usageStats.getPackageName())) {
                            String packageName = usageStats.getPackageName();
                            if (!packageName.equals(App.getContext().getPackageName())) {
                                ApplicationInfo appInfo2 = SystemUtils.getAppInfo(activity, packageName);
                                if (appInfo2 != null && SystemUtils.isNotSystemAppSafe(appInfo2) && !App.runningApps.contains(packageName)) {
                                    App.runningApps.add(packageName);
                                }
                            }
                        }
                    }
                    return null;
                }
            } else {
                for (final ActivityManager.RunningAppProcessInfo runningAppProcessInfo : activityManager.getRunningAppProcesses()) {
                    if (isCancelled()) {
                        break;
                    }
                    try {
                        String processName = runningAppProcessInfo.processName;
                        if (!processName.equals(App.getContext().getPackageName())) {
                            for (Debug.MemoryInfo totalPss : activityManager.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid})) {
                                // getTotalPss is in kilobytes and the scaling by 1024 gives bytes;
                                // only processes with nonzero memory use are added, under their
                                // process name.
                                if (totalPss.getTotalPss() * 1024L != 0L && !App.runningApps.contains(processName)) {
                                    App.runningApps.add(processName);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
