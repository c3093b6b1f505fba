/*
 * Shows a screen of device facts: model, CPU, RAM, storage, display, sensors and live battery
 * state, plus an optional native ad. onCreate writes the quick values straight to views. It hands
 * RAM, storage and display reading to a three-thread pool; each loader computes its numbers off
 * the main thread and posts them through runOnUiThread to a matching show method that writes the
 * views. Battery values come through a broadcast receiver that onCreate registers; the back action
 * and onDestroy unregister it and shut the pool down. An ad is requested only when the network is
 * connected, and the shown ad is destroyed when it is replaced and in onDestroy.
 */
package com.tool.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.valsalix.gamebooster.utility.StorageInfo;
import com.valsalix.gamebooster.utility.StorageUtils;
import com.valsalix.gamebooster.utility.SystemUtils;
import com.fixlag.freefire.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DeviceInfoActivity extends AppCompatActivity
{
    /**
     * Built in the constructor so it exists before onCreate registers it; unregisterReceiver must
     * be given this same instance.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Set in onCreate and shut down and nulled by unregisterBatteryReceiver; the async loaders
     * call execute on it without a null check, so they must run after onCreate and before
     * teardown.
     */
    private ThreadPoolExecutor executor;
    /**
     * Stays null when the network check fails or building the loader throws; showNativeAd reads
     * it, and only the loader's own callback calls showNativeAd.
     */
    private AdLoader adLoader;
    private CardView adCardView;

    /**
     * The ad currently held; this activity calls destroy on it when a new one replaces it and in
     * onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * The receiver is an inner class bound to this activity, so it finds and writes this
     * activity's views each time a broadcast arrives.
     */
    public DeviceInfoActivity() {
        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // A missing present flag defaults to false, so any intent without it changes no
                // view at all.
                if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {
                    final int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    // -1 marks that no listed health code matched, so the health text is left
                    // unchanged.
                    int healthRes = -1;
                    // Unknown and unlisted health codes leave the health text unchanged.
                    switch (health) {
                        case BatteryManager.BATTERY_HEALTH_GOOD: {
                            healthRes = R.string.battery_health_good;
                            break;
                        }
                        case BatteryManager.BATTERY_HEALTH_OVERHEAT: {
                            healthRes = R.string.battery_health_overheat;
                            break;
                        }
                        case BatteryManager.BATTERY_HEALTH_DEAD: {
                            healthRes = R.string.battery_health_dead;
                            break;
                        }
                        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: {
                            healthRes = R.string.battery_health_over_voltage;
                            break;
                        }
                        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: {
                            healthRes = R.string.battery_health_unspecified_failure;
                            break;
                        }
                        case BatteryManager.BATTERY_HEALTH_COLD: {
                            healthRes = R.string.battery_health_cold;
                            break;
                        }
                    }
                    if (healthRes != -1) {
                        ((TextView) DeviceInfoActivity.this.findViewById(R.id.tvBatteryHealth)).setText(DeviceInfoActivity.this.getString(healthRes));
                    }
                    // The level is clamped to 0..100 before being shown as percent text and
                    // progress, so 150 shows 100%; a missing extra shows 0%.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    if (level > 100) {
                        level = 100;
                    }
                    if (level < 0) {
                        level = 0;
                    }
                    ((TextView) DeviceInfoActivity.this.findViewById(R.id.tvBatteryPercentage)).setText(level + "%");
                    ((ProgressBar) DeviceInfoActivity.this.findViewById(R.id.pbBatteryProgress)).setProgress(level);
                    int pluggedRes;
                    // Any other code, including 0 when the extra is missing, shows "none".
                    switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                        default: {
                            pluggedRes = R.string.battery_plugged_none;
                            break;
                        }
                        case BatteryManager.BATTERY_PLUGGED_WIRELESS: {
                            pluggedRes = R.string.battery_plugged_wireless;
                            break;
                        }
                        case BatteryManager.BATTERY_PLUGGED_USB: {
                            pluggedRes = R.string.battery_plugged_usb;
                            break;
                        }
                        case BatteryManager.BATTERY_PLUGGED_AC: {
                            pluggedRes = R.string.battery_plugged_ac;
                            break;
                        }
                    }
                    ((TextView) DeviceInfoActivity.this.findViewById(R.id.tvBatteryPower)).setText(DeviceInfoActivity.this.getString(pluggedRes));
                    // A missing extra reads as -1. It matches no case and so shows discharging,
                    // unlike the listed unknown code, which leaves the text alone.
                    final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // Unknown status leaves the text untouched; anything unlisted counts as discharging.
                    int statusRes = R.string.battery_status_discharging;
                    // Discharging and not charging both fall to the default.
                    switch (status) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN: {
                            statusRes = -1;
                            break;
                        }
                        case BatteryManager.BATTERY_STATUS_CHARGING: {
                            statusRes = R.string.battery_status_charging;
                            break;
                        }
                        case BatteryManager.BATTERY_STATUS_FULL: {
                            statusRes = R.string.battery_status_full;
                            break;
                        }
                    }
                    if (statusRes != -1) {
                        ((TextView) DeviceInfoActivity.this.findViewById(R.id.tvBatteryCharging)).setText(DeviceInfoActivity.this.getString(statusRes));
                    }
                    if (intent.getExtras() != null) {
                        final String technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
                        // Only an exact empty string is skipped; any other value returned for the
                        // key is set as the text.
                        if (!"".equals(technology)) {
                            ((TextView) DeviceInfoActivity.this.findViewById(R.id.tvBatteryTechnology)).setText(technology);
                        }
                    }
                    // The extra is in tenths of a degree Celsius: 312 gives 31.2, and 31.2 * 1.8 +
                    // 32 = 88.16 is cut to 88, showing "31.2°C / 88°F". Zero and negative readings
                    // are skipped, so a below-zero reading is never shown.
                    final int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    if (temperature > 0) {
                        final float celsius = temperature / 10.0f;
                        final TextView temperatureText = DeviceInfoActivity.this.findViewById(R.id.tvBatteryTemperature);
                        final StringBuilder sb = new StringBuilder();
                        sb.append(celsius);
                        sb.append("°C / ");
                        sb.append((int)(celsius * 1.8 + 32.0));
                        sb.append("°F");
                        temperatureText.setText(sb.toString());
                    }
                    // The extra is in millivolts, and Locale.US keeps the decimal point a dot.
                    // With "#.#", 4200 shows "4.2V" and 4000 shows "4V", since the trailing zero
                    // is dropped.
                    final int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    if (voltage > 0) {
                        final String voltageText = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US)).format(voltage / 1000.0f) + "V";
                        ((TextView) DeviceInfoActivity.this.findViewById(R.id.tvBatteryVoltage)).setText(voltageText);
                    }
                    // Capacity is read again through reflection on every broadcast, on the main
                    // thread; a result of 0 leaves the text as it was.
                    final int batteryCapacity = DeviceInfoActivity.this.getBatteryCapacity();
                    if (batteryCapacity > 0) {
                        ((TextView) DeviceInfoActivity.this.findViewById(R.id.tvBatteryCapacity)).setText(batteryCapacity + "mAh");
                    }
                }
            }
        };
    }

    /**
     * Binds the layout's child views to the ad view's asset roles; populateNativeAdView reads
     * these roles back, so this must run first, and it runs again for each ad shown.
     */
    private UnifiedNativeAdView findNativeAdView() {
        final UnifiedNativeAdView unifiedNativeAdView = this.findViewById(R.id.ad_view);
        unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_icon));
        return unifiedNativeAdView;
    }

    /**
     * Runs on a pool thread and only gathers values; views are written later on the main thread.
     */
    private void loadDisplayInfo() {
        final ContentResolver contentResolver = this.getContentResolver();
        // 125 is kept when the setting cannot be read, which the integer math turns into 125 * 100
        // / 255 = 49%; a setting of 255 gives 100%.
        int brightness = 125;
        try {
            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Settings.SettingNotFoundException ex) {}
        // Brightness setting ranges 0..255.
        final int brightnessPercent = brightness * 100 / 255;
        // Density times 160 gives the dpi, so a density of 2.75 shows 440.
        final int dpi = (int)(this.getResources().getDisplayMetrics().density * 160.0f);
        // Width and height come from the system Resources, not from this activity's Resources used
        // for the dpi.
        final int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        final int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Assigned exactly once on each branch, so it is effectively final and the lambda below
        // can capture it.
        String multiTouch;
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            multiTouch = "Yes";
        }
        else {
            multiTouch = "No";
        }
        // Views may only be changed on the main thread, so the results are handed over through
        // runOnUiThread.
        this.runOnUiThread(() -> this.showDisplayInfo(brightnessPercent, widthPixels, heightPixels, dpi, multiTouch));
    }

    /**
     * Replaces the held ad and calls destroy() on the previous one first. The card is shown only when a
     * non-null ad arrives while adLoader.isLoading() is false.
     */
    private void showNativeAd(final UnifiedNativeAd ad) {
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        this.nativeAd = ad;
        // While the loader still reports loading, the ad is only stored; the card and the views
        // are not touched.
        if (!this.adLoader.isLoading()) {
            if (this.nativeAd != null) {
                this.adCardView.setVisibility(View.VISIBLE);
                final UnifiedNativeAdView nativeAdView = this.findNativeAdView();
                this.populateNativeAdView(this.nativeAd, nativeAdView);
            }
        }
    }

    /**
     * Runs on a pool thread. Used memory is total minus available, so 4 GiB total with 1 GiB
     * available gives 75.0 and shows 75%.
     */
    private void loadRamInfo() {
        final long availableMemory = SystemUtils.getAvailableMemory(this);
        final long totalMemory = SystemUtils.getTotalMemory(this);
        final long usedMemory = totalMemory - availableMemory;
        double percent;
        final double rawPercent = percent = (double)usedMemory / (double)totalMemory * 100.0;
        // A negative share, from available exceeding total, is raised to 0. A total of 0 with
        // nothing used gives NaN, which is not below 0, and the int cast then turns it into 0.
        if (rawPercent < 0.0) {
            percent = 0.0;
        }
        final int usedPercent = (int)percent;
        final StringBuilder sb = new StringBuilder();
        sb.append(StorageUtils.formatSize(usedMemory));
        sb.append("/");
        sb.append(StorageUtils.formatSize(totalMemory));
        final String usedText = sb.toString();
        this.runOnUiThread(() -> this.showRamInfo(usedPercent, usedText));
    }

    /**
     * Runs on a pool thread; the internal info is used without a null check, while external
     * storage is added only when present.
     */
    private void loadStorageInfo() {
        final StorageInfo externalStorageInfo = StorageUtils.getExternalStorageInfo();
        final StorageInfo internalStorageInfo = StorageUtils.getInternalStorageInfo(this);
        long totalBytes;
        long freeBytes;
        if (externalStorageInfo != null) {
            // Both volumes are summed. With 64 GB internal (20 free) and 32 GB external (10 free),
            // 66 of 96 GB are used, 68.75, shown as 68%.
            freeBytes = externalStorageInfo.freeBytes + internalStorageInfo.freeBytes;
            totalBytes = externalStorageInfo.totalBytes + internalStorageInfo.totalBytes;
        }
        else {
            freeBytes = internalStorageInfo.freeBytes;
            totalBytes = internalStorageInfo.totalBytes;
        }
        final long usedBytes = totalBytes - freeBytes;
        double percent;
        final double rawPercent = percent = (double)usedBytes / (double)totalBytes * 100.0;
        // Same clamp as for RAM; a total of 0 ends up as 0% either through this clamp or through
        // the NaN cast.
        if (rawPercent < 0.0) {
            percent = 0.0;
        }
        final int usedPercent = (int)percent;
        final StringBuilder sb = new StringBuilder();
        sb.append(StorageUtils.formatSize(usedBytes));
        sb.append("/");
        sb.append(StorageUtils.formatSize(totalBytes));
        final String usedText = sb.toString();
        this.runOnUiThread(() -> this.showStorageInfo(usedPercent, usedText));
    }

    /**
     * Runs on the main thread and writes the percent, text and progress computed by
     * loadStorageInfo.
     */
    private void showStorageInfo(final int percent, final String text) {
        final TextView percentText = this.findViewById(R.id.tvStoragePercentage);
        final TextView usedText = this.findViewById(R.id.tvStorageUsed);
        final ProgressBar progressBar = this.findViewById(R.id.pbStorageProgress);
        percentText.setText(percent + "%");
        usedText.setText(text);
        progressBar.setProgress(percent);
    }

    /**
     * Main-thread counterpart of loadRamInfo; it writes the same three kinds of view for RAM.
     */
    private void showRamInfo(final int percent, final String text) {
        final TextView percentText = this.findViewById(R.id.tvRamPercentage);
        final TextView usedText = this.findViewById(R.id.tvRamUsed);
        final ProgressBar progressBar = this.findViewById(R.id.ramProgress);
        percentText.setText(percent + "%");
        usedText.setText(text);
        progressBar.setProgress(percent);
    }

    /**
     * Writes the values that loadDisplayInfo gathered; resolution shows as "width x height", such
     * as "1080 x 2340".
     */
    private void showDisplayInfo(final int brightnessPercent, final int width, final int height, final int dpi, final String text) {
        final TextView brightnessText = this.findViewById(R.id.tvDisplayPercentage);
        final ProgressBar progressBar = this.findViewById(R.id.pbDisplayProgress);
        final TextView resolutionText = this.findViewById(R.id.tvDisplayResolution);
        final TextView dpiText = this.findViewById(R.id.tvDisplayDpi);
        final TextView touchText = this.findViewById(R.id.tvDisplayTouch);
        brightnessText.setText(brightnessPercent + "%");
        progressBar.setProgress(brightnessPercent);
        resolutionText.setText(width + " x " + height);
        dpiText.setText(String.valueOf(dpi));
        touchText.setText(text);
    }

    /**
     * One receiver serves all three actions, and the present flag decides what it shows.
     */
    private void registerBatteryReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // The battery-changed broadcast is sticky, so registering delivers the current state at
        // once and fills the battery views without waiting for a change.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        this.registerReceiver(this.batteryReceiver, intentFilter);
    }

    private void showCpuInfo() {
        final TextView coreText = this.findViewById(R.id.tvCpuCore);
        final TextView hardwareText = this.findViewById(R.id.tvCpuHardware);
        // Shows the number of processors available to the Java runtime, not read from any hardware
        // file.
        coreText.setText(String.valueOf(Runtime.getRuntime().availableProcessors()));
        hardwareText.setText(Build.HARDWARE);
    }

    private void showDeviceInfo() {
        final TextView nameText = this.findViewById(R.id.tvDeviceName);
        final TextView brandText = this.findViewById(R.id.tvDeviceBrand);
        final TextView osText = this.findViewById(R.id.tvDeviceOS);
        nameText.setText(Build.MODEL);
        brandText.setText(Build.BRAND);
        osText.setText(Build.VERSION.RELEASE);
    }

    /**
     * Builds a loader for one native ad with video muted at start and requests it. Each loaded ad
     * goes to showNativeAd.
     */
    private void loadNativeAd() {
        try {
            final AdLoader.Builder builder = new AdLoader.Builder(this.getApplicationContext(), this.getString(R.string.admob_deviceinfo_activity_native_ad_id));
            builder.forUnifiedNativeAd(loadedAd -> showNativeAd(loadedAd));
            final VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
            videoOptionsBuilder.setStartMuted(true);
            final VideoOptions videoOptions = videoOptionsBuilder.build();
            final com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
            adOptionsBuilder.setVideoOptions(videoOptions);
            builder.withNativeAdOptions(adOptionsBuilder.build());
            this.adLoader = builder.build();
            this.adLoader.loadAd(new AdRequest.Builder().build());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing sensor leaves the layout's default text.
     */
    private void showSensorInfo() {
        // The sensor service is used without a null check; each present sensor turns its row to
        // the yes string.
        final SensorManager sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            ((TextView) this.findViewById(R.id.tvAccerometer)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null) {
            ((TextView) this.findViewById(R.id.tvGravity)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            ((TextView) this.findViewById(R.id.tvProximity)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            ((TextView) this.findViewById(R.id.tvTemperature)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            ((TextView) this.findViewById(R.id.tvGyroscope)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
            ((TextView) this.findViewById(R.id.tvPressure)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
            ((TextView) this.findViewById(R.id.tvLight)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            ((TextView) this.findViewById(R.id.tvMagnetic)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null) {
            ((TextView) this.findViewById(R.id.tvHumidity)).setText(this.getString(R.string.yes));
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            ((TextView) this.findViewById(R.id.tvRotation)).setText(this.getString(R.string.yes));
        }
    }

    /**
     * The casts need the layout's headline and body to be TextViews, the action to be a Button and
     * the icon to be an ImageView.
     */
    private void populateNativeAdView(final UnifiedNativeAd ad, final UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getBodyView()).setText(ad.getBody());
        ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        final com.google.android.gms.ads.formats.NativeAd.Image icon = ad.getIcon();
        if (icon == null) {
            // INVISIBLE hides the icon but keeps its space, so the layout does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        }
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes last, after every asset view has been filled from the ad.
        adView.setNativeAd(ad);
    }

    /**
     * Runs from both onBackPressed and onDestroy. On the second call the executor is already null,
     * and unregistering the receiver again throws; the catch below prints and swallows that.
     */
    private void unregisterBatteryReceiver() {
        // This shuts down the pool, so its threads end, and drops the reference. Tasks already
        // queued still run.
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
        try {
            this.unregisterReceiver(this.batteryReceiver);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reads the design capacity in mAh through the hidden PowerProfile class; 0 when unavailable.
    public int getBatteryCapacity() {
        // Stays null when construction fails; the second try then takes its catch path.
        Object powerProfile = null;
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // When construction failed, powerProfile is null and invoke throws, so the method returns
        // 0. The method returns a double, which is truncated to whole mAh.
        try {
            return (int)(double)Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class).invoke(powerProfile, "battery.capacity");
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            return 0;
        }
    }

    /**
     * Teardown runs here before onDestroy, which repeats it; unregisterBatteryReceiver tolerates
     * the repeat.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.unregisterBatteryReceiver();
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_device_info);
        // The pool must exist before the async loaders below submit their tasks to it.
        this.executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(3);
        // The ad is requested only while connected; offline, no loader is made and the card is
        // never set visible.
        if (SystemUtils.isNetworkConnected(this)) {
            this.loadNativeAd();
        }
        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        final androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // Must be set before showNativeAd runs, because that method makes this card visible.
        this.adCardView = this.findViewById(R.id.cardNativeAd);
        // Registering here delivers the sticky battery state at once, so the battery views fill
        // while the layout is already in place.
        this.registerBatteryReceiver();
        this.showDeviceInfo();
        this.loadRamInfoAsync();
        this.loadStorageInfoAsync();
        this.showCpuInfo();
        this.loadDisplayInfoAsync();
        this.showSensorInfo();
    }

    /**
     * The toolbar's up arrow acts as the back action, with the same teardown.
     */
    private void onNavigationClick(final View view) {
        this.onBackPressed();
    }

    private void loadDisplayInfoAsync() {
        // Each task posts its result back to the main thread itself, so the three loaders can
        // finish in any order.
        this.executor.execute(this::loadDisplayInfo);
    }

    private void loadRamInfoAsync() {
        this.executor.execute(this::loadRamInfo);
    }

    private void loadStorageInfoAsync() {
        this.executor.execute(this::loadStorageInfo);
    }

    @Override
    protected void onDestroy() {
        // Also reached when the screen is destroyed without the back action, such as on rotation.
        this.unregisterBatteryReceiver();
        // The held ad is destroyed here without nulling the field; onBackPressed does not destroy
        // it, so a back press also ends here.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        super.onDestroy();
    }
}
