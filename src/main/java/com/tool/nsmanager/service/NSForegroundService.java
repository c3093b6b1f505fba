/*
 * Keeps an ongoing notification that shows how many notifications are stored, and schedules
 * regular rebinds of the listener. onStartCommand dispatches on the intent action. Start posts the
 * foreground notification and schedules an hourly alarm, and update rebuilds the notification with
 * a fresh count. Stop removes the notification, cancels the alarm and ends the service, and rebind
 * toggles the listener component and asks for a rebind. The static pendingIntents map is filled by
 * NLService and shared across the process.
 */
package com.tool.nsmanager.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.fixlag.freefire.R;
import com.tool.nsmanager.ui.NsManagerActivity;

import app.notifications.core.database.NotificationDatabase;

import java.util.Calendar;
import java.util.HashMap;

public class NSForegroundService extends Service {
    /**
     * Keyed by "package:id", so each app and notification id keeps only its latest content intent.
     */
    public static final HashMap<String, PendingIntent> pendingIntents = new HashMap<>();
    private NotificationManager notificationManager;

    /**
     * Creates the channel on Android O and later, reads the row count and places it in a custom
     * RemoteViews layout whose button and body both open NsManagerActivity.
     */
    private Notification buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager = notificationManager;
        String CHANNEL_ID = "channel_id_1";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is not already registered.
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                String name = getString(R.string.notifications);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Intent intent = new Intent(this, NsManagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every rebuild.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationDatabase.init(this);
        // The database is opened only for the count and closed again straight after.
        NotificationDatabase.getInstance().open();
        long count = (int) NotificationDatabase.getInstance().getCount("tbl_notification");
        NotificationDatabase.getInstance().close();

        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.activity_notification_foreground);
        customView.setOnClickPendingIntent(R.id.btnViewNotification, pendingIntent);
        customView.setTextViewText(R.id.tvNumber, String.valueOf(count));
        customView.setImageViewResource(R.id.ivAppIcon, R.mipmap.ic_launcher);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setContent(customView);
        builder.setSmallIcon(R.drawable.ic_app_icon_white);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        // Ongoing with alert-once, so refreshing the count replaces the notification without
        // alerting again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        return builder.build();
    }

    private void scheduleRebindAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first alarm fires one minute from now and then every hour. Calendar is lenient, so
        // 10:59 plus one minute rolls over to 11:00.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
        Intent intent = new Intent(this, NSForegroundService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("valsalix.action.rebind");
        // The request code 0, component and action match those in cancelRebindAlarm, so that
        // method can find this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
    }

    private void cancelRebindAlarm() {
        // Cancelling matches on component and action, so these must stay equal to the scheduled
        // intent; added flags do not affect the match.
        Intent intent = new Intent(this, NSForegroundService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("valsalix.action.rebind");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /* Disables and re-enables the listener component so it can be bound again */
    private void resetListenerComponent() {
        try {
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(this, NLService.class)
                    , PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // Disabling and then enabling the component, both with DONT_KILL_APP, leaves it
            // enabled without killing the app process.
            pm.setComponentEnabledSetting(new ComponentName(this, NLService.class)
                    , PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestListenerRebind() {
        resetListenerComponent();

        // Android N and later uses requestRebind; earlier versions start the listener service
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            NotificationListenerService.requestRebind(
                    new ComponentName(getApplicationContext(), NLService.class));
        else
            startService(new Intent(this, NLService.class));
    }

    private void updateNotification() {
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1001 is the same id given to startForeground, so this replaces the foreground
        // notification in place.
        if (notificationManager != null)
            notificationManager.notify(1001, buildNotification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "valsalix.action.start":
                    startForeground(1001, buildNotification());
                    scheduleRebindAlarm();
                    break;
                case "valsalix.action.update":
                    updateNotification();
                    break;
                case "valsalix.action.stop":
                    stopForeground(true);
                    cancelRebindAlarm();
                    stopSelf();
                    // Not sticky, so the system does not recreate the service after stopSelf.
                    return Service.START_NOT_STICKY;
                case "valsalix.action.rebind":
                    requestListenerRebind();
                    break;
            }
        }
        // A sticky restart delivers a null intent, which the check above ignores.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
