package com.TorroDor.sensorhub;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class Map extends AppCompatActivity { // Map at the last known location, set by MainActivity.openMap
    /**
     * Static, so it keeps its value after MainActivity sets it, and it is read only in onCreate. A
     * later fix does not move an open map, and null leaves no marker.
     */
    static Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration.getInstance().setUserAgentValue(getPackageName()); // Tile servers ask for a user agent
        MapView map = new MapView(this);
        setContentView(map);
        map.getController().setZoom(18.0); // Street level

        if (location != null) { // No marker without a GPS fix
            GeoPoint point = new GeoPoint(location.getLatitude(), location.getLongitude());
            map.getController().setCenter(point);
            Marker marker = new Marker(map);
            marker.setPosition(point);
            map.getOverlays().add(marker);
        }
    }
}
