/*
 * Robolectric tests that run MainActivity through its lifecycle against shadowed system services
 * and check the exact text its panels show. Each test grants permissions or seeds fake data, such
 * as sticky battery broadcasts, WiFi connection info, a last known GPS location or sensor events.
 * It then starts the activity with start(), advances the main looper so pending deliveries and
 * timed refreshes run, and compares panel text. Several tests then destroy the controller and
 * check that the activity has stopped listening. The helpers battery, wifiInfo, gpsFix, openMap
 * and send build the inputs, and openMap follows the GPS panel's button into the Map activity.
 */
package com.TorroDor.sensorhub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests set up shadows through this application context, before or after start, and the
     * activity sees the same WiFi, location and sensor managers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity all the way to resumed and visible, so its views and listeners
     * exist on return. Tests that need to destroy it later keep the controller rather than just
     * the activity.
     */
    private static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The panels array must follow the tab order, because selecting tab i must leave panel i
     * VISIBLE and every other panel GONE.
     */
    @Test
    public void startsOnPhonePanelAndEachTabShowsItsPanelAlone() {
        MainActivity activity = start().get();
        // Newlines on both sides mean the device model sits on a line of its own in the phone
        // text.
        assertTrue(activity.PhoneText.getText().toString().contains("\n" + Build.MODEL + "\n"));
        LinearLayout[] panels = {activity.PhoneLayout, activity.BatteryLayout, activity.GPSLayout,
                activity.WiFiLayout, activity.AccelerometerLayout, activity.MagneticLayout,
                activity.GyroLayout, activity.ProximityLayout, activity.LightLayout,
                activity.PressureLayout, activity.GravityLayout, activity.LinearAccelerationLayout,
                activity.RotationLayout, activity.OrientationLayout};
        for (int tab = 0; tab < panels.length; tab++) {
            activity.tabLayout.getTabAt(tab).select();
            for (int panel = 0; panel < panels.length; panel++) {
                assertEquals(panel == tab ? View.VISIBLE : View.GONE, panels[panel].getVisibility());
            }
        }
    }

    /**
     * Level 87 shows as 87%, and temperature 315 in tenths of a degree shows as 31.5 degrees.
     * Status 9 reads Unknown and plugged 0 reads Battery.
     */
    @Test
    public void batteryPanelShowsTheBatteryBroadcastUntilDestroyed() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 315));
        // Delivery of the sticky broadcast is posted to the main looper, so it must be idled
        // before the text changes.
        shadowOf(getMainLooper()).idle();
        assertEquals("\n\n87%\n31.5 degrees\nCharging\nUSB\nGood\n4123 mV", activity.BatteryText.getText().toString());

        app.sendStickyBroadcast(battery(9, 0, -15)); // unplugged below freezing, with a status BatteryInfo doesn't know
        shadowOf(getMainLooper()).idle();
        assertEquals("\n\n87%\n-1.5 degrees\nUnknown\nBattery\nGood\n4123 mV", activity.BatteryText.getText().toString());

        // After destroy, a new charging broadcast leaves the text as it was, which shows the
        // receiver was dropped with the activity.
        controller.destroy();
        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 315));
        shadowOf(getMainLooper()).idle();
        assertEquals("\n\n87%\n-1.5 degrees\nUnknown\nBattery\nGood\n4123 mV", activity.BatteryText.getText().toString());
    }

    /**
     * Level, health and voltage are fixed, so only status, plugged source and temperature vary
     * between broadcasts.
     */
    private static Intent battery(int status, int plugged, int temperature) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 87)
                .putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD).putExtra("temperature", temperature)
                .putExtra("status", status).putExtra("plugged", plugged).putExtra("voltage", 4123);
    }

    /**
     * The panel lists enabled state, quoted SSID, RSSI, BSSID and link speed in that order.
     * startsWith is used because more lines follow.
     */
    @Test
    public void wifiPanelShowsTheConnectionAndRefreshes() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(wifiInfo("home", "00:11:22:33:44:55", -50, 72));
        MainActivity activity = start().get();
        assertTrue(activity.WiFiText.getText().toString().startsWith("\n\ntrue\n\"home\"\n-50\n00:11:22:33:44:55\n72\n"));

        shadowOf(wifi).setConnectionInfo(wifiInfo("cafe", "66:77:88:99:aa:bb", -70, 6));
        wifi.setWifiEnabled(false);
        // Idling 1300 ms lets the activity's delayed refresh run, so the new connection and the
        // disabled state appear without restarting the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(activity.WiFiText.getText().toString().startsWith("\n\nfalse\n\"cafe\"\n-70\n66:77:88:99:aa:bb\n6\n"));
    }

    private static WifiInfo wifiInfo(String ssid, String bssid, int rssi, int linkSpeed) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setLinkSpeed(linkSpeed);
        return info;
    }

    /**
     * With no permission granted, starting asks for fine and coarse location together.
     */
    @Test
    public void gpsAsksForLocationPermissionOnce() {
        MainActivity activity = start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                request.requestedPermissions);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300)); // the refresh asks no more
        // The same request object is still the last one after the refresh, so no second prompt was
        // raised.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Before any fix, every field reads Unknown. A speed of 5 m/s becomes 18.0 km/h (5 × 3.6).
     * Altitude 35 and accuracy 4 show as metres, and the "gps" provider shows as GPS.
     */
    @Test
    public void gpsPanelShowsTheLastKnownLocationUntilDestroyed() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        assertEquals("\n\nUnknown\nUnknown\nUnknown m\nUnknown km/h\nUnknown m\nUnknown", activity.GPSText.getText().toString());

        gpsFix();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("\n\n51.5\n-0.125\n35.0 m\n18.0 km/h\n4.0 m\nGPS", activity.GPSText.getText().toString());

        controller.destroy();
        // No location requests may remain for the gps provider once the activity is destroyed.
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests("gps").isEmpty());
    }

    /**
     * This only seeds the shadow's last known location. The activity reads it on its next refresh,
     * which is why every caller idles the looper afterwards.
     */
    private void gpsFix() {
        Location location = new Location("gps");
        location.setLatitude(51.5);
        location.setLongitude(-0.125);
        location.setAltitude(35);
        location.setSpeed(5);
        location.setAccuracy(4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", location);
    }

    @Test
    public void gpsButtonOpensMapAtTheLastKnownLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start().get();
        MapView map = openMap(activity);
        // With no fix yet, the map gets no marker overlay.
        assertEquals(0, map.getOverlays().size()); // no fix yet

        gpsFix();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        map = openMap(activity);
        Marker marker = (Marker) map.getOverlays().get(0);
        // The marker must match the fix exactly, while the map center is compared within 1e-4
        // degrees.
        assertEquals(51.5, marker.getPosition().getLatitude(), 1e-9);
        assertEquals(-0.125, marker.getPosition().getLongitude(), 1e-9);
        assertEquals(51.5, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(-0.125, map.getMapCenter().getLongitude(), 1e-4);
    }

    /**
     * Child 1 of the GPS panel is the button that launches the map. The click only records the
     * started intent, so the Map activity is built from that intent by hand.
     */
    private static MapView openMap(MainActivity activity) {
        activity.GPSLayout.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Map map = Robolectric.buildActivity(Map.class, intent).setup().get();
        // Map sets a bare MapView as its content view, so it is the first child of the content
        // frame.
        return (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Every sensor type is added before start so that getDefaultSensor finds it and the activity
     * can register for it. Accuracy 3, 2, 1 and 0 show as High, Medium, Low and Unknown.
     */
    @Test
    public void sensorPanelsShowTheirEventsUntilDestroyed() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ORIENTATION};
        for (int type : types) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        send(sensors, Sensor.TYPE_ACCELEROMETER, 3, 1f, 2f, 3f);
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 2, 1f, 2f, 3f);
        send(sensors, Sensor.TYPE_GYROSCOPE, 1, 1f, 2f, 3f);
        send(sensors, Sensor.TYPE_GRAVITY, 0, 1f, 2f, 3f);
        send(sensors, Sensor.TYPE_LINEAR_ACCELERATION, 3, 1f, 2f, 3f);
        send(sensors, Sensor.TYPE_ROTATION_VECTOR, 3, 1f, 2f, 3f);
        send(sensors, Sensor.TYPE_ORIENTATION, 3, 90f, 2f, 3f);
        send(sensors, Sensor.TYPE_PROXIMITY, 3, 5f);
        send(sensors, Sensor.TYPE_LIGHT, 2, 120f);
        send(sensors, Sensor.TYPE_PRESSURE, 1, 1000f);

        assertEquals("\n\n1.0 m/s^2\n2.0 m/s^2\n3.0 m/s^2\nHigh", activity.AccelerometerText.getText().toString());
        assertEquals("\n\n1.0 \u03BCT\n2.0 \u03BCT\n3.0 \u03BCT\nMedium", activity.MagneticText.getText().toString());
        assertEquals("\n\n1.0 rad/s\n2.0 rad/s\n3.0 rad/s\nLow", activity.GyroText.getText().toString());
        assertEquals("\n\n1.0 m/s^2\n2.0 m/s^2\n3.0 m/s^2\nUnknown", activity.GravityText.getText().toString());
        // Linear acceleration and rotation texts begin with three newlines where the other sensor
        // panels begin with two.
        assertEquals("\n\n\n1.0 m/s^2\n2.0 m/s^2\n3.0 m/s^2\nHigh", activity.LinearAccelerationText.getText().toString());
        assertEquals("\n\n\n1.0 \n2.0 \n3.0 \nHigh", activity.RotationText.getText().toString());
        assertEquals("\n\n90.0 Degrees\n2.0 Degrees\n3.0 Degrees\nHigh", activity.OrientationText.getText().toString());
        // An azimuth of 90 degrees turns the compass to 270, which is 360 − 90.
        assertEquals(270f, activity.compass.getRotation(), 0f);
        assertEquals("\n\n5.0 cm\nHigh", activity.ProximityText.getText().toString());
        assertEquals("\n\n120.0 lx\nMedium", activity.LightText.getText().toString());
        // The expected altitude is worked out with the same SensorManager.getAltitude call at
        // standard sea-level pressure, so the test does not depend on how the float is formatted.
        assertEquals("\n\n1000.0 hPa\n" + SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 1000f)
                + " m\nLow", activity.PressureText.getText().toString());

        controller.destroy();
        // Once destroyed, the activity must no longer be registered as a sensor listener.
        assertFalse(shadowOf(sensors).hasListener(activity));
    }

    /**
     * The values are varargs, so three-axis sensors and single-value sensors such as light or
     * pressure share this helper. The timestamp is fixed at 1.
     */
    private static void send(SensorManager sensors, int type, int accuracy, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setAccuracy(accuracy)
                .setTimestamp(1).build());
    }
}
