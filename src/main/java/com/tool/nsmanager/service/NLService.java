/*
 * Captures clearable notifications from other apps, stores them in the notification database and
 * removes them from the status bar. onNotificationPosted filters each notification and queues it
 * on a background HandlerThread. There the handler checks the preference, and processNotification
 * consults the per-package allow table, saves the content intent, inserts a row, asks
 * NSForegroundService to refresh its count and cancels the original. onCreate opens the database
 * and fills the allow table on a pool thread. onDestroy closes the database and stops the worker
 * thread.
 */
package com.tool.nsmanager.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.valsalix.gamebooster.utility.SystemUtils;
import app.notifications.core.database.NotificationDatabase;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class NLService extends NotificationListenerService {
    /**
     * Created lazily by initHandler and quit in onDestroy.
     */
    private HandlerThread workerThread;
    private NotificationHandler handler;
    /**
     * Set true on connect and false after the five-second timer or on disconnect; it is the
     * default for the "enabled" preference read on the worker thread.
     */
    private boolean listenerConnected = false;

    private NotificationDatabase database;

    /**
     * Before Lollipop the notification is cancelled by package, tag and id; from Lollipop on it is
     * cancelled by its key. Failures are only printed.
     */
    private void dismissNotification(StatusBarNotification sbn) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
            else
                cancelNotification(sbn.getKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        try {
            // Can be called repeatedly, from attachBaseContext and from every post; the thread and
            // the handler are each created only once.
            if (workerThread == null) {
                workerThread = new HandlerThread("NLService", Process.THREAD_PRIORITY_BACKGROUND);
                workerThread.start();
            }

            if (handler == null)
                handler = new NotificationHandler(workerThread.getLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on workerThread's looper, so database reads and writes stay off the main thread and
     * messages are handled one at a time in arrival order.
     */
    private class NotificationHandler extends Handler {
        NotificationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                StatusBarNotification sbn = (StatusBarNotification) msg.obj;
                if (sbn != null) {
                    SharedPreferences mPreferences = getSharedPreferences("ns_manager_pref", Activity.MODE_PRIVATE);
                    // Work goes ahead whenever the feature is enabled in preferences. Before the
                    // user has stored a choice, it goes ahead while the listener connection is
                    // fresh; once the feature is switched off, nothing is taken.
                    if (mPreferences.getBoolean("enabled", listenerConnected)) {
                        processNotification(sbn);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives each installed non-system, non-whitelisted package a row with allowed=1. A row is
     * inserted only when the table is empty or the package has none, so stored allowed values are
     * never overwritten.
     */
    private void syncAllowedPackages() {
        try {
            long count = database.getCount("tbl_allow_notification");

            // Whitelisted packages never get a row, and processNotification blocks only an
            // explicit 0, so their notifications still pass.
            List<String> restrictedPackages = new ArrayList<>(SystemUtils.getWhitelistedPackages());
            PackageManager packageManager = getPackageManager();
            List<PackageInfo> packs = packageManager.getInstalledPackages(0);

            for (PackageInfo pi : packs) {
                String packageName = pi.packageName;
                ApplicationInfo applicationInfo = SystemUtils.getAppInfo(this, packageName);
                if (applicationInfo != null && SystemUtils.isNotSystemAppSafe(applicationInfo)
                        && !TextUtils.isEmpty(packageName) && !restrictedPackages.contains(packageName)
                ) {
                    boolean exist = database.exists("tbl_allow_notification", "packagename", packageName);
                    if (count == 0 || !exist) {
                        ContentValues values = new ContentValues();
                        values.put("packagename", packageName);
                        values.put("allowed", 1);
                        database.insert("tbl_allow_notification", values);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Runs before super, so a handler exists before any listener callback can arrive.
        initHandler();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is initialised and opened before the field is set and before the background
        // sync that uses it starts.
        NotificationDatabase.init(this);
        NotificationDatabase.getInstance().open();

        database = NotificationDatabase.getInstance();
        loadAllowedPackagesAsync();
    }

    @Override
    public void onDestroy() {
        // HandlerThread.quit discards messages still queued, so notifications waiting there are
        // not processed.
        NotificationDatabase.getInstance().close();

        if (workerThread != null)
            workerThread.quit();
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        listenerConnected = true;

        try {
            // Active notifications are replayed through the normal posting path, so those already
            // showing at connect time are captured while listenerConnected is still true.
            StatusBarNotification[] allNotifications = getActiveNotifications();
            if (allNotifications != null) {
                for (StatusBarNotification sbn : allNotifications) {
                    try {
                        onNotificationPosted(sbn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Clear the connected flag again after 5 seconds
            new android.os.Handler().postDelayed(() -> {
                resetListenerState();
            }, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        listenerConnected = false;
        // On Android N and later a rebind is requested as soon as the connection drops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            requestRebind(new ComponentName(this, NLService.class));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            // Skips this app's own notifications, non-clearable or ongoing ones, and any with an
            // empty package or a null notification.
            if (shouldSkip(sbn)) return;

            initHandler();
            // The handler can still be null if initHandler failed; in that case the notification
            // is dropped.
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage();
                msg.obj = sbn;
                this.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    private boolean shouldSkip(StatusBarNotification sbn) {
        try {
            return getPackageName().equals(sbn.getPackageName()) || !sbn.isClearable()
                    || sbn.isOngoing() ||
                    TextUtils.isEmpty(sbn.getPackageName()) ||
                    sbn.getNotification() == null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while checking counts as a reason to skip.
            return true;
        }
    }

    private void processNotification(StatusBarNotification sbn) {
        try {
            String currentPackageName = sbn.getPackageName();
            if (currentPackageName == null) currentPackageName = "";
            if (TextUtils.isEmpty(currentPackageName))
                return;

            // Only an exact package match with allowed equal to 0 stops processing; packages with
            // no row go through.
            HashMap<String, Integer> notAllowedList = database.getAllowedStates("tbl_allow_notification");
            for (Map.Entry<String, Integer> entry : notAllowedList.entrySet()) {
                String key = entry.getKey();
                int allowed = entry.getValue();
                if (currentPackageName.equals(key) && allowed == 0) {
                    return;
                }
            }

            // If getId throws, the id stays 0, so the pending-intent key becomes for example
            // "com.example:0".
            int id = 0;
            try {
                id = sbn.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                PendingIntent intent = sbn.getNotification().contentIntent;
                // The content intent is kept under the package and notification id, so only a
                // later notification with the same id from the same app takes its place.
                if (intent != null)
                    NSForegroundService.pendingIntents.put(currentPackageName + ":" + id, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String text = "";
            try {
                // A missing ticker text throws here and is swallowed, leaving text as "".
                text = sbn.getNotification().tickerText.toString();
                if (text == null) text = "";
            } catch (Exception e) {
            }

            String title = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Bundle extras = sbn.getNotification().extras;
                try {
                    title = extras.getString(Notification.EXTRA_TITLE);
                    if (title == null) title = "";
                } catch (Exception e) {
                }

                String bodyText = "";
                try {
                    bodyText = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                    if (bodyText == null) bodyText = "";
                } catch (Exception e) {
                }

                // An empty title falls back to the app label, and a non-empty EXTRA_TEXT replaces
                // the ticker text. For example, ticker "New message" with body "Hi" is stored as
                // "Hi".
                if (title.equals("")) title = SystemUtils.getAppLabel(this, currentPackageName);
                if (!bodyText.equals("")) text = bodyText;
            } else {
                title = SystemUtils.getAppLabel(this, currentPackageName);
            }

            Date date = new Date(sbn.getPostTime());
            // The post time is stored as a string in the device's default date-time format, not as
            // milliseconds.
            DateFormat defaultFormat = DateFormat.getDateTimeInstance();
            String formatedDate = defaultFormat.format(date);

            ContentValues values = new ContentValues();
            values.put("notificationid", id);
            values.put("packagename", currentPackageName);
            values.put("title", title);
            values.put("subtitle", text);
            values.put("datetime", formatedDate);
            database.insert("tbl_notification", values);

            // The update action makes NSForegroundService rebuild its notification with the new
            // row count.
            Intent intent = new Intent(this, NSForegroundService.class);
            intent.setAction("valsalix.action.update");
            startService(intent);
            // Dismissal comes last, so an exception in any earlier step leaves the notification in
            // the status bar.
            dismissNotification(sbn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetListenerState() {
        listenerConnected = false;
    }

    /**
     * The package scan runs on the AsyncTask thread pool so that onCreate returns without waiting
     * for it.
     */
    private void loadAllowedPackagesAsync() {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        Runnable runnable = () -> {
            syncAllowedPackages();
        };
        executor.execute(runnable);
    }
}
