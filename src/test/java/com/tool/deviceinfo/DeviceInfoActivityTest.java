/*
 * Drives the device information screen and checks what each panel shows. Battery values arrive as
 * battery-changed broadcasts that the test sends and delivers by idling the main looper. RAM,
 * storage, display and sensor values are faked through shadows before the screen is created, then
 * polled until the worker threads have posted them back. The last test reads the screen's private
 * thread pool by reflection to check that leaving the screen shuts it down.
 */
package com.tool.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fixlag.freefire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DeviceInfoActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a battery-changed broadcast with technology "Li-ion" and voltage 4120, then idles the
     * main looper so the screen's receiver has run before the caller asserts.
     */
    private void battery(int health, int level, int plugged, int status, int temperature) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("present", true)
                .putExtra("health", health).putExtra("level", level).putExtra("plugged", plugged)
                .putExtra("status", status).putExtra("technology", "Li-ion")
                .putExtra("temperature", temperature).putExtra("voltage", 4120));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryBroadcastFillsBatteryPanel() {
        activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // Health 2, plugged 2 and status 2 are the platform's good, USB and charging codes.
        // Temperature is in tenths of a degree, so 315 is 31.5 °C, which is 88.7 °F and is
        // expected as 88 with the fraction dropped. Voltage 4120 mV is expected as 4.1V.
        battery(2, 85, 2, 2, 315);
        assertEquals("85%", text(R.id.tvBatteryPercentage));
        assertEquals(85, ((ProgressBar) activity.findViewById(R.id.pbBatteryProgress)).getProgress());
        assertEquals("Good", text(R.id.tvBatteryHealth));
        assertEquals("USB", text(R.id.tvBatteryPower));
        assertEquals("Charging", text(R.id.tvBatteryCharging));
        assertEquals("Li-ion", text(R.id.tvBatteryTechnology));
        assertEquals("31.5°C / 88°F", text(R.id.tvBatteryTemperature));
        assertEquals("4.1V", text(R.id.tvBatteryVoltage));

        // Unknown health and status keep the last text, the level is clamped, no plug is shown,
        // and a broadcast without a battery changes nothing.
        battery(1, 150, 0, 1, 0);
        assertEquals("Good", text(R.id.tvBatteryHealth));
        assertEquals("Charging", text(R.id.tvBatteryCharging));
        assertEquals("100%", text(R.id.tvBatteryPercentage));
        assertEquals("Unplugged", text(R.id.tvBatteryPower));
        // A temperature of 0 is expected to keep the previous reading.
        assertEquals("31.5°C / 88°F", text(R.id.tvBatteryTemperature));
        // This broadcast has no "present" extra, so the screen is expected to ignore it and keep
        // 100% rather than show 5%.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", text(R.id.tvBatteryPercentage));
    }

    @Test
    public void showsRamStorageCpuDeviceDisplayAndSensors() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB available of 4 GiB total leaves 3 GiB used, which is 75% and is shown in units of
        // 1024³ bytes as 3.00GB/4.00GB.
        memory.availMem = 1L << 30;
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 1000 blocks with 250 available, at the shadow's 4096-byte block size, give a
        // 4,096,000-byte total (3.91MB in 1024² units) and 750 used blocks of 3,072,000 bytes
        // (2.93MB), which is 75%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        // A brightness of 204 out of the 0–255 range is expected as 80%.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness", 204);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.touchscreen.multitouch", true);
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setBrand("google");
        ShadowBuild.setVersionRelease("15");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));

        activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // RAM, storage and display are read on worker threads and posted back.
        for (int i = 0; i < 200 && (text(R.id.tvRamUsed).equals("N/A")
                || text(R.id.tvStorageUsed).equals("N/A") || text(R.id.tvDisplayDpi).equals("N/A")); i++) {
            // Polls at most 200 times, about two seconds, and stops once all three fields have
            // left their N/A placeholder. Each pass idles the main looper so posted results get
            // applied.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("75%", text(R.id.tvRamPercentage));
        assertEquals("3.00GB/4.00GB", text(R.id.tvRamUsed));
        assertEquals("75%", text(R.id.tvStoragePercentage));
        assertEquals("2.93MB/3.91MB", text(R.id.tvStorageUsed));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(R.id.tvCpuCore));
        assertEquals("qcom", text(R.id.tvCpuHardware));
        assertEquals("Pixel 9", text(R.id.tvDeviceName));
        assertEquals("google", text(R.id.tvDeviceBrand));
        assertEquals("15", text(R.id.tvDeviceOS));
        assertEquals("80%", text(R.id.tvDisplayPercentage));
        DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
        assertEquals(metrics.widthPixels + " x " + metrics.heightPixels, text(R.id.tvDisplayResolution));
        assertEquals("160", text(R.id.tvDisplayDpi));
        assertEquals("Yes", text(R.id.tvDisplayTouch));
        assertEquals("Yes", text(R.id.tvAccerometer));
        assertEquals("Yes", text(R.id.tvLight));
        // No gyroscope was registered above, so only the accelerometer and light rows read Yes.
        assertEquals("No", text(R.id.tvGyroscope));
    }

    @Test
    public void closingTheScreenEndsItsThreads() {
        activity = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();
        // Grabs the pool before the back press so its state can be checked after the screen is
        // gone.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(activity, "executor");
        activity.onBackPressed();
        assertTrue(pool.isShutdown());
    }
}
