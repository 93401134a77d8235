/*
 * Shows a live readout of phone, battery, Wi-Fi, GPS and ten sensors, each in its own LinearLayout
 * that the tab bar shows or hides by matching the tab label. onCreate binds the views, fills every
 * panel once, then starts a Handler loop on the main thread that re-reads Wi-Fi and location every
 * 300 ms. Battery text is pushed by a receiver for ACTION_BATTERY_CHANGED, and sensor text by
 * onSensorChanged, which tells sensors apart by comparing event.sensor with the stored Sensor
 * fields. onDestroy stops the loop, the sensor listener, the receiver and location updates.
 */
package com.TorroDor.sensorhub;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * One panel per tab; getLayoutFromName picks one by tab label and changeLayout shows or hides
     * it.
     */
    LinearLayout PhoneLayout, BatteryLayout, GPSLayout, WiFiLayout, AccelerometerLayout,
            MagneticLayout, GyroLayout, ProximityLayout, LightLayout, PressureLayout,
            GravityLayout, LinearAccelerationLayout, RotationLayout, OrientationLayout;
    TextView BatteryText, WiFiText, AccelerometerText, MagneticText, GyroText, GravityText,
            LinearAccelerationText, RotationText, OrientationText, ProximityText, LightText,
            PressureText, PhoneText, GPSText;
    TabLayout tabLayout;
    SensorManager sensorManager;
    /**
     * Filled in onCreate; onSensorChanged compares each event's sensor by reference against these
     * fields to choose which TextView to update.
     */
    Sensor AccelerometerSensor, MagneticSensor, GyroSensor, ProximitySensor, LightSensor,
            PressureSensor, GravitySensor, LinearAccelerationSensor, RotationSensor,
            OrientationSensor;
    /**
     * Application context, set in onCreate before getBatteryInfo and getWifiInfo, which both
     * dereference it; onDestroy unregisters the battery receiver on this same context.
     */
    Context context;
    Handler mHandler;
    /**
     * Null until getLocation reads a fix without throwing; openMap hands it to the map screen as
     * is, so it may still be null there.
     */
    Location lastKnownLocation;
    ImageView compass;
    BroadcastReceiver batteryReceiver;
    /**
     * Keeps the 300 ms loop from calling requestPermissions on every tick; it is set once and
     * never reset, so the prompt appears at most once per activity instance.
     */
    boolean permissionRequested;
    /**
     * Callbacks are empty: the listener exists only so requestSingleUpdate has a target, while the
     * displayed fix comes from getLastKnownLocation. onDestroy removes it.
     */
    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    private final Runnable m_Runnable = new Runnable() { // Refresh Wi-Fi and GPS info
        public void run() {
            getWifiInfo();
            getLocation();
            // Reposting from inside run is what makes the loop repeat; it keeps going until
            // onDestroy removes the pending callback.
            mHandler.postDelayed(m_Runnable, 300);// text updates every 300 milliseconds
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        PhoneLayout = (LinearLayout) findViewById(R.id.PhoneLayout);
        BatteryLayout = (LinearLayout) findViewById(R.id.BatteryLayout);
        GPSLayout = (LinearLayout) findViewById(R.id.GPSLayout);
        WiFiLayout = (LinearLayout) findViewById(R.id.WiFiLayout);
        AccelerometerLayout = (LinearLayout) findViewById(R.id.AccelerometerLayout);
        MagneticLayout = (LinearLayout) findViewById(R.id.MagneticLayout);
        GyroLayout = (LinearLayout) findViewById(R.id.GyroLayout);
        ProximityLayout = (LinearLayout) findViewById(R.id.ProximityLayout);
        LightLayout = (LinearLayout) findViewById(R.id.LightLayout);
        PressureLayout = (LinearLayout) findViewById(R.id.PressureLayout);
        GravityLayout = (LinearLayout) findViewById(R.id.GravityLayout);
        LinearAccelerationLayout = (LinearLayout) findViewById(R.id.LinearAccelerationLayout);
        RotationLayout = (LinearLayout) findViewById(R.id.RotationLayout);
        OrientationLayout = (LinearLayout) findViewById(R.id.OrientationLayout);

        BatteryText = (TextView) findViewById(R.id.BatteryText);

        WiFiText = (TextView) findViewById(R.id.WiFiText);
        AccelerometerText = (TextView) findViewById(R.id.AccelerometerText);
        MagneticText = (TextView) findViewById(R.id.MagneticText);
        GyroText = (TextView) findViewById(R.id.GyroText);
        GravityText = (TextView) findViewById(R.id.GravityText);
        LinearAccelerationText = (TextView) findViewById(R.id.LinearAccelerationText);
        RotationText = (TextView) findViewById(R.id.RotationText);
        OrientationText = (TextView) findViewById(R.id.OrientationText);
        ProximityText = (TextView) findViewById(R.id.ProximityText);
        LightText = (TextView) findViewById(R.id.LightText);
        PressureText = (TextView) findViewById(R.id.PressureText);
        PhoneText = (TextView) findViewById(R.id.PhoneText);
        GPSText = (TextView) findViewById(R.id.GPSText);
        compass = (ImageView) findViewById(R.id.compass);

        // Must come before the three calls below, which all use context.
        context = getApplicationContext();

        getBatteryInfo();
        getWifiInfo();
        getPhoneInfo();

        // On the first call without permission this may show the system permission prompt.
        getLocation();

        // Refresh Wi-Fi and GPS info every 300 milliseconds, starting after 1 second
        mHandler = new Handler();
        mHandler.postDelayed(m_Runnable, 1000);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        AccelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        MagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        GyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        ProximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        LightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        PressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        GravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        LinearAccelerationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        RotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        OrientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // All ten sensors share this one listener, so a single unregisterListener(this) in
        // onDestroy stops them all.
        sensorManager.registerListener(this, AccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, MagneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, GyroSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, ProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, LightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, PressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, GravitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, LinearAccelerationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, RotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, OrientationSensor, SensorManager.SENSOR_DELAY_NORMAL);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() { // Selections of tabs
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The label must equal a case in getLayoutFromName exactly, case included, for
                // example "Wifi" rather than "WiFi".
                String TabName = tab.getText().toString();
                LinearLayout Layout = getLayoutFromName(TabName);
                changeLayout(true, Layout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Hiding the previous tab's panel here and showing the new one in onTabSelected
                // keeps the shown panel in step with the selected tab.
                String TabName = tab.getText().toString();
                LinearLayout Layout = getLayoutFromName(TabName);
                changeLayout(false, Layout);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * A View parameter fits a handler named by android:onClick in the layout. The location goes
     * through the static Map.location field rather than intent extras.
     */
    public void openMap(View v) { // Open Map at the last known location
        Map.location = lastKnownLocation;

        // Open map activity
        Intent mapIntent = new Intent(context, Map.class);
        startActivity(mapIntent);
    }

    /**
     * Called once from onCreate, since these build values do not change while the app runs. As in
     * most panels, the text starts with two blank lines followed by one value per line.
     */
    void getPhoneInfo() { // Get info from the phone
        String OS_Version = System.getProperty("os.version");
        // The API level as a string.
        String API = Build.VERSION.SDK;
        String Device = Build.DEVICE;
        String Model = Build.MODEL;
        String Product = Build.PRODUCT;
        String Display = Build.DISPLAY;
        String FingerPrint = Build.FINGERPRINT;
        PhoneText.setText("\n\n" + OS_Version + "\n" + API + "\n" + Device + "\n" + Model
                + "\n" + Product + "\n" + Display + "\n" + FingerPrint);
    }

    /**
     * Runs from onCreate and again on every 300 ms tick. Once permission has been granted, the
     * next tick takes the else branch, so reading starts without a permission result callback.
     */
    public void getLocation() {
        /*
        Request Location permission from the user.
        */
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Request permission from the user to access their location.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Below Android M no runtime request is made, so the GPS text stays as it is until
            // permission exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested) { // Ask once, not on every refresh
                permissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        } else { // We've already got permission, we're ready to read the user's location
            try {
                // A null looper means the calling thread's looper. Each tick asks the GPS provider
                // for one fresh fix so that getLastKnownLocation has a recent value to return.
                locationManager.requestSingleUpdate("gps", locationListener, null);
                // This can be null before any GPS fix; the getLatitude call then throws, and the
                // catch below shows the Unknown text.
                Location location = locationManager.getLastKnownLocation("gps");
                double Latitude = location.getLatitude();
                double Longitude = location.getLongitude();
                double Altitude = location.getAltitude();
                double Accuracy = location.getAccuracy();
                // For example, 10 m/s × 3.6 = 36 km/h.
                float Speed = location.getSpeed()*3.6f; // m/s to km/h
                String Provider = "GPS";
                // Updated only after every read above has succeeded, so a failed tick keeps the
                // previous fix for openMap.
                lastKnownLocation = location;
                GPSText.setText("\n\n" + Latitude + "\n" + Longitude + "\n" + Altitude
                        + " m\n" + Speed + " km/h\n" + Accuracy + " m\n" + Provider);
            } catch (Exception e) {
                // Keeps the same line count and units as the success text, with "Unknown" in each
                // value slot.
                GPSText.setText("\n\nUnknown\nUnknown\nUnknown m\nUnknown km/h\nUnknown m\nUnknown");
            }
        }
    }

    /**
     * Called once from onCreate. The receiver is kept in a field so onDestroy can unregister this
     * same instance.
     */
    public void getBatteryInfo() { // Get battery percentage and other stats
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra stays -1; BatteryInfo turns -1 into "Unknown" for status, health
                // and plug source.
                int currentlevel = intent.getIntExtra("level", -1); // Stat name ("level"), default value (-1)
                int health = intent.getIntExtra("health", -1);
                // Reported in tenths of a degree Celsius.
                int temp = intent.getIntExtra("temperature", -1);
                int status = intent.getIntExtra("status", -1);
                int powerSource = intent.getIntExtra("plugged", -1);
                int voltage = intent.getIntExtra("voltage", -1);
                String statusText = BatteryInfo.status(status);
                String healthText = BatteryInfo.health(health);
                String PowerSourceText = BatteryInfo.PowerSource(powerSource);
                if (Objects.equals(PowerSourceText, "Unknown")) {
                    // If it's not charging, it's obviously using battery
                    PowerSourceText = "Battery";
                }
                // Floating-point division keeps the decimal: 312 becomes 31.2 degrees, and a
                // missing value of -1 shows as -0.1.
                BatteryText.setText("\n\n" + currentlevel + "%\n" + temp / 10.0
                        + " degrees\n" + statusText + "\n" + PowerSourceText + "\n" + healthText + "\n" + voltage + " mV");}
        };
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering for this sticky broadcast delivers the current battery state right away, so
        // the text fills in without waiting for a change.
        context.registerReceiver(batteryReceiver, intentFilter);
    }

    /**
     * Called from onCreate and on every tick. Link speed is in Mbps and RSSI in dBm, both taken
     * from separate getConnectionInfo calls.
     */
    public void getWifiInfo() { // Get Wi-Fi state and other stats
        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        String WiFiStateText;
        boolean WiFiState;
        WiFiState = wifiManager.isWifiEnabled();
        WiFiStateText = WiFiState ? "true" : "false"; // Controlling String state based on bool
        String SSID = wifiManager.getConnectionInfo().getSSID();
        // This is the first non-loopback IPv4 address over all interfaces, so it may belong to an
        // interface other than Wi-Fi, such as mobile data.
        String IP = getIPAddress(true);
        String Speed = String.valueOf(wifiManager.getConnectionInfo().getLinkSpeed());
        String BSSID = wifiManager.getConnectionInfo().getBSSID();
        String RSSI = String.valueOf(wifiManager.getConnectionInfo().getRssi());
        WiFiText.setText("\n\n" + WiFiStateText + "\n" + SSID + "\n" + RSSI + "\n"
                + BSSID + "\n" + Speed + "\n" + IP +"\n");
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address of the requested family. It returns "" when none matches or when the walk throws.
     */
    public String getIPAddress(boolean useIPv4) { // Get the first non-loopback IP address
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // Is it IPv4 or IPv6?
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // For example, "fe80::1%wlan0" is cut to "fe80::1" and returned as
                                // "FE80::1".
                                int delim = sAddr.indexOf('%'); // Drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Shows a toast, then falls through to return "". Because getWifiInfo calls this on
            // every tick, a lasting failure shows a toast on each tick.
            Toast.makeText(context,"!!!",Toast.LENGTH_SHORT).show();
        }
        return "";
    }

    /**
     * GONE rather than INVISIBLE, so a hidden panel takes no space in the layout.
     */
    void changeLayout(Boolean Show, LinearLayout layout) {
        if (Show) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Matching is exact and case-sensitive; a label matching no case returns null.
     */
    LinearLayout getLayoutFromName(String TabName) {
        LinearLayout Layout = null;
        switch (TabName) {
            case "Phone":
                Layout = PhoneLayout;
                break;
            case "Battery":
                Layout = BatteryLayout;
                break;
            case "GPS":
                Layout = GPSLayout;
                break;
            case "Wifi":
                Layout = WiFiLayout;
                break;
            case "Accelerometer":
                Layout = AccelerometerLayout;
                break;
            case "Magnetic":
                Layout = MagneticLayout;
                break;
            case "Gyroscope":
                Layout = GyroLayout;
                break;
            case "Proximity":
                Layout = ProximityLayout;
                break;
            case "Light":
                Layout = LightLayout;
                break;
            case "Pressure":
                Layout = PressureLayout;
                break;
            case "Gravity":
                Layout = GravityLayout;
                break;
            case "Linear Acceleration":
                Layout = LinearAccelerationLayout;
                break;
            case "Rotation Vector":
                Layout = RotationLayout;
                break;
            case "Orientation":
                Layout = OrientationLayout;
                break;
        }
        return Layout;
    }

    @Override
    protected void onDestroy() { // When the Main Activity has been destroyed
        super.onDestroy();
        // Stops the 300 ms loop first, so no tick runs after teardown.
        mHandler.removeCallbacks(m_Runnable); // Destroy the runnable loop
        sensorManager.unregisterListener(this); // Stop the sensor readings,
        // Must use the same context that registerReceiver used in getBatteryInfo.
        context.unregisterReceiver(batteryReceiver); // the battery updates
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener); // and the GPS request
    }

    /**
     * Reads only values[0..2] and expects at least three values; any further values, such as the
     * rotation vector's extra component, are left out. For example, {0.1, 9.8, 0.3} with "m/s^2"
     * gives "\n\n0.1 m/s^2\n9.8 m/s^2\n0.3 m/s^2\nHigh".
     */
    String getText(SensorEvent event, String unit) { // Reading multi-dimensional sensors
        float[] Values = event.values;
        String Accuracy = getAccuracy(event.accuracy);
        return "\n\n" + Values[0] +" "+unit+"\n"+ Values[1] +" "+unit+"\n"+ Values[2] +" "+unit
                +"\n"+ Accuracy;
    }

    /**
     * The three constants differ, so at most one if matches; any other status, such as unreliable,
     * stays "Unknown".
     */
    String getAccuracy(int Acc) {
        String Accuracy = "Unknown";
        if (Acc == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {Accuracy = "High";}
        if (Acc == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {Accuracy = "Medium";}
        if (Acc == SensorManager.SENSOR_STATUS_ACCURACY_LOW) {Accuracy = "Low";}
        return Accuracy;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == AccelerometerSensor) {
            AccelerometerText.setText(getText(event, "m/s^2"));
        } else if (event.sensor == MagneticSensor) {
            MagneticText.setText(getText(event, "\u03BCT")); // Mu, Tesla
        } else if (event.sensor == GyroSensor) {
            GyroText.setText(getText(event, "rad/s"));
        } else if (event.sensor == ProximitySensor) {
            // Single-value sensors build their text inline rather than through getText.
            ProximityText.setText("\n\n" + event.values[0] + " cm\n" + getAccuracy(event.accuracy));
        } else if (event.sensor == LightSensor) {
            LightText.setText("\n\n" + event.values[0] + " lx\n" + getAccuracy(event.accuracy));
        } else if (event.sensor == PressureSensor) {
            // getAltitude estimates height from the reading against standard sea-level pressure: a
            // reading of 1013.25 hPa gives 0 m, and lower pressure gives a positive height.
            PressureText.setText("\n\n" + event.values[0] + " hPa\n"
                    + SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE,
                    event.values[0]) + " m\n" + getAccuracy(event.accuracy));
        } else if (event.sensor == GravitySensor) {
            GravityText.setText(getText(event, "m/s^2"));
        } else if (event.sensor == LinearAccelerationSensor) {
            // The extra newline gives this panel three leading line breaks instead of two, moving
            // its text one line lower.
            LinearAccelerationText.setText("\n" + getText(event, "m/s^2"));
        } else if (event.sensor == RotationSensor) {
            // An empty unit leaves a trailing space after each value, because the rotation vector
            // has no unit.
            RotationText.setText("\n" + getText(event, ""));
        } else if (event.sensor == OrientationSensor) {
            OrientationText.setText(getText(event, "Degrees"));
            // values[0] is the azimuth in degrees. Turning the image by 360 minus the azimuth
            // rotates it against the heading: facing 90° (east) sets the rotation to 270°.
            compass.setRotation(360-event.values[0]);
        }
    }

    /**
     * Left empty because every event carries its own accuracy, which getAccuracy turns into text.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
