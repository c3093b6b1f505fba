/*
 * Provides a settings screen with switches and seek bars for Wi-Fi, screen brightness, media
 * volume, ringer volume and a notification service. onCreate loads the preferences and the
 * AudioManager, then setupControls wires listeners that write to system settings, audio streams
 * and preferences. onResume calls syncControlsWithState, so the controls reflect the current
 * system state each time the screen returns, for example after the user grants the write-settings
 * permission. The brightness, media and ringer switch states are stored in "global_setting_pref",
 * and the notification switch state in "ns_manager_pref" under "enabled". Listeners reach the
 * activity through the weak reference in contextRef.
 */
package com.valsalix.gamebooster.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;

import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tool.nsmanager.service.NSForegroundService;
import com.tool.nsmanager.ui.SplashNotificationActivity;

import java.lang.ref.WeakReference;

public class GlobalSettingActivity extends AppCompatActivity {

    private SwitchCompat wifiSwitch,
            brightnessSwitch,
            mediaSwitch,
            ringerSwitch,
            notificationSwitch;
    private AppCompatSeekBar brightnessBar,
            mediaBar,
            ringerBar;
    /**
     * Assigned in onCreate before setupControls; every listener dereferences it with get().
     */
    private WeakReference<Context> contextRef;
    private AudioManager audioManager;
    /**
     * Holds the "brightness", "media" and "ringer" switch states.
     */
    private SharedPreferences globalPrefs;
    /**
     * Holds the "enabled" flag for the notification service switch.
     */
    private SharedPreferences nsPrefs;

    /**
     * Needs audioManager to be set before it runs, because it reads the stream maximums
     * immediately. Listeners fire for programmatic changes as well, so the setProgress and
     * setChecked calls in syncControlsWithState also pass through them.
     */
    private void setupControls() {
        brightnessBar = findViewById(R.id.sbBrightness);
        // 255 matches the 0–255 range of SCREEN_BRIGHTNESS, so the progress value is written
        // unchanged.
        brightnessBar.setMax(255);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writing fails without the write-settings permission; the exception is caught and
                // printed so dragging does not crash.
                try {
                    Settings.System.putInt(
                            contextRef.get().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS,
                            progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        mediaBar = findViewById(R.id.sbMedia);
        // The bar range is 0 to the stream's maximum index, so progress maps one to one onto the
        // volume index.
        int maxMedia = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mediaBar.setMax(maxMedia);
        mediaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A flags value of 0 changes the volume without showing the system volume
                    // panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        ringerBar = findViewById(R.id.sbRinger);
        int maxRinger = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        ringerBar.setMax(maxRinger);
        ringerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero is never written. For example, dragging to 0 leaves the ringer at its last
                // nonzero level.
                if (progress == 0) return;
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Uses a click listener rather than a checked-change listener, so only a user tap toggles
        // Wi-Fi; the setChecked call in syncControlsWithState does not.
        wifiSwitch = findViewById(R.id.swWiFi);
        wifiSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifiSwitch.isChecked()) {
                    SystemUtils.setWifiEnabled(contextRef.get(), true);
                } else {
                    SystemUtils.setWifiEnabled(contextRef.get(),false);
                }
            }
        });

        brightnessSwitch = findViewById(R.id.swBrightness);
        // On API 23 and above, auto brightness is disabled only after Settings.System.canWrite
        // passes; otherwise a dialog offers the permission screen. The preference is saved as
        // checked even while the grant is pending, and onResume rechecks it.
        brightnessSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if (checked) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean canWriteSettings = Settings.System.canWrite(contextRef.get());
                                if (canWriteSettings) {
                                    SystemUtils.disableAutoBrightness(contextRef.get());
                                    brightnessBar.setVisibility(View.VISIBLE);
                                } else {
                                    AlertDialog.Builder dialog =
                                            new AlertDialog.Builder(contextRef.get());
                                    dialog.setTitle(getString(R.string.modify_system_settings));
                                    dialog.setMessage(getString(R.string.in_order_to_disable));
                                    // A non-cancelable dialog forces one of the two buttons, so
                                    // the switch state is always resolved.
                                    dialog.setCancelable(false);
                                    dialog.setPositiveButton(
                                            getString(R.string.continuee),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    SystemUtils.checkWriteSettingsPermission(contextRef.get());
                                                    dialog.cancel();
                                                }
                                            });
                                    dialog.setNegativeButton(
                                            getString(R.string.not_now),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    // Unchecking re-enters this listener with false,
                                                    // which hides the bar and saves false.
                                                    brightnessSwitch.setChecked(false);
                                                    dialog.cancel();
                                                }
                                            });

                                    dialog.create().show();
                                }
                            } else {
                                brightnessBar.setVisibility(View.VISIBLE);
                                SystemUtils.disableAutoBrightness(contextRef.get());
                            }
                        } else {
                            brightnessBar.setVisibility(View.GONE);
                        }

                        globalPrefs.edit().putBoolean("brightness", checked).apply();
                    }
                });

        mediaSwitch = findViewById(R.id.swMedia);
        // Only stores the choice and shows or hides the bar; it does not change the volume.
        mediaSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        globalPrefs.edit().putBoolean("media", checked).apply();
                        if (checked) {
                            mediaBar.setVisibility(View.VISIBLE);
                        } else {
                            mediaBar.setVisibility(View.GONE);
                        }
                    }
                });

        ringerSwitch = findViewById(R.id.swRinger);
        ringerSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        globalPrefs.edit().putBoolean("ringer", checked).apply();
                        if (checked) {
                            ringerBar.setVisibility(View.VISIBLE);
                        } else {
                            ringerBar.setVisibility(View.GONE);
                        }
                    }
                });

        notificationSwitch = findViewById(R.id.swNotification);
        // When checked without notification listener access, it opens SplashNotificationActivity
        // instead of starting the service. When unchecked, a stop is sent only if that access is
        // granted.
        notificationSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (checked) {
                            if (!NotificationManagerCompat.getEnabledListenerPackages(contextRef.get()).contains(contextRef.get().getPackageName())) {
                                contextRef.get().startActivity(new Intent(contextRef.get(), SplashNotificationActivity.class));
                            } else {
                                Intent intent = new Intent(contextRef.get(), NSForegroundService.class);
                                intent.setAction("valsalix.action.start");
                                // From API 26 a service started from the background must be
                                // started as a foreground service; stop requests use startService,
                                // since the service stops without calling startForeground.
                                if (sdkVersion >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                            }
                        } else {
                            if (NotificationManagerCompat.getEnabledListenerPackages(contextRef.get()).contains(contextRef.get().getPackageName())) {
                                Intent intent = new Intent(contextRef.get(), NSForegroundService.class);
                                intent.setAction("valsalix.action.stop");
                                startService(intent);
                            }
                        }
                        // Saved even when only the access screen was opened, so onResume shows the
                        // switch as the user left it.
                        nsPrefs.edit().putBoolean("enabled", checked).apply();
                    }
                });
    }

    /**
     * Requests a banner for the ad view in the layout, independent of the settings controls.
     */
    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Runs on every resume. A setChecked call that changes a switch triggers its listener, so this
     * can re-save preferences or start or stop the service. For example, with "brightness" true
     * but the permission revoked, unchecking a checked switch stores false.
     */
    private void syncControlsWithState() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (SystemUtils.isWifiEnabled(contextRef.get())) {
            wifiSwitch.setChecked(true);
        } else {
            wifiSwitch.setChecked(false);
        }
        // Brightness defaults to off, while media and ringer default to on.
        if (globalPrefs.getBoolean("brightness", false)) {
            if (sdkVersion >= Build.VERSION_CODES.M) {
                boolean canWriteSettings = Settings.System.canWrite(contextRef.get());
                if (canWriteSettings) {
                    // The switch may already be checked from before the grant, so its listener
                    // would not run; auto brightness is turned off here too.
                    SystemUtils.disableAutoBrightness(contextRef.get());
                    brightnessSwitch.setChecked(true);
                    brightnessBar.setVisibility(View.VISIBLE);
                } else {
                    brightnessSwitch.setChecked(false);
                    brightnessBar.setVisibility(View.GONE);
                }
            } else {
                brightnessSwitch.setChecked(true);
                brightnessBar.setVisibility(View.VISIBLE);
            }
        } else {
            brightnessBar.setVisibility(View.GONE);
        }
        // set brightness bar based on current brightness
        try {
            // Setting the progress fires onProgressChanged, which writes the same brightness value
            // back.
            int brightness = Settings.System.getInt(
                    contextRef.get().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            brightnessBar.setProgress(brightness);
        } catch (Settings.SettingNotFoundException ex) {
            // Let's hope we never hit this
        }

        if (globalPrefs.getBoolean("media", true)) {
            mediaSwitch.setChecked(true);
            mediaBar.setVisibility(View.VISIBLE);
        } else {
            mediaBar.setVisibility(View.GONE);
        }
        // The same echo happens for both volume bars, except that a ringer volume of 0 is skipped
        // by its guard.
        int mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaBar.setProgress(mediaVolume);

        if (globalPrefs.getBoolean("ringer", true)) {
            ringerSwitch.setChecked(true);
            ringerBar.setVisibility(View.VISIBLE);
        } else {
            ringerBar.setVisibility(View.GONE);
        }
        int ringerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        ringerBar.setProgress(ringerVolume);

        // onCreate also hides the notification card on these versions.
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Not supported (< 18)
        } else {
            if (nsPrefs.getBoolean("enabled", false)) {
                notificationSwitch.setChecked(true);
            } else {
                notificationSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_settings);
        loadBannerAd();
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        contextRef = new WeakReference<>(this);
        globalPrefs = getSharedPreferences("global_setting_pref", Context.MODE_PRIVATE);
        nsPrefs = getSharedPreferences("ns_manager_pref", Context.MODE_PRIVATE);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        setupControls();
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            CardView cdNotification = findViewById(R.id.cdNotification);
            cdNotification.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncControlsWithState();
    }

    /**
     * Makes the toolbar's up arrow behave like the back button.
     */
    private void onNavigationClicked(final View view) {
        onBackPressed();
    }
}
