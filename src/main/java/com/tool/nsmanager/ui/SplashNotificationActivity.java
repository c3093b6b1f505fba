/*
 * Asks for notification listener access and, once it is granted, sets "enabled" in
 * "ns_manager_pref" and opens NsManagerActivity. The Allow button either sends the user to the
 * system listener settings and sets awaitingPermission, or goes straight on if access already
 * exists. onResume completes that hand-off when the user comes back with access granted.
 */
package com.tool.nsmanager.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.fixlag.freefire.R;

import java.util.Set;

public class SplashNotificationActivity extends AppCompatActivity
{
    private SharedPreferences preferences;
    /**
     * Set only when the settings screen was opened, so onResume checks access only after that.
     */
    private boolean awaitingPermission = false;

    private final View.OnClickListener allowClickListener = view ->
    {
        int sdk = Build.VERSION.SDK_INT;
        // Below API 18 the button does nothing.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return;
        }

        Set<String> installedPackages = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
        if (!installedPackages.contains(getApplicationContext().getPackageName()))
        {
            // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // needed.
            getApplicationContext().startActivity(
                new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            awaitingPermission = true;
        }
        else
        {
            // Both branches open NsManagerActivity. Only the first writes the flag, so "enabled"
            // is true either way.
            if (!preferences.getBoolean("enabled", false))
            {
                preferences.edit().putBoolean("enabled", true).apply();
                startActivity(new Intent(SplashNotificationActivity.this, NsManagerActivity.class));
                finish();
            }
            else
            {
                startActivity(new Intent(SplashNotificationActivity.this, NsManagerActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_splash);

        preferences = getSharedPreferences("ns_manager_pref", MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(this::onNavigationClicked);

        final Button btnAllow = findViewById(R.id.btnAllow);
        btnAllow.setOnClickListener(allowClickListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // If the user returns without granting access, the flag stays set and the next resume
            // checks again.
            if (awaitingPermission)
            {
                Set<String> installedPackages = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
                if (installedPackages.contains(getApplicationContext().getPackageName()))
                {
                    awaitingPermission = false;
                    preferences.edit().putBoolean("enabled", true).apply();
                    startActivity(new Intent(SplashNotificationActivity.this, NsManagerActivity.class));
                    finish();
                }
            }
        }
    }

    private void onNavigationClicked(View view)
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
