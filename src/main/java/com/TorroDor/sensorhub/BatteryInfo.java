package com.TorroDor.sensorhub;

public class BatteryInfo {
    static String status(int status) {
        return status == 2 ? "Charging" : status == 3 ? "Discharging" : status == 5 ? "Full" :
                status == 4 ? "Not Charging" : "Unknown";
    }

    static String health(int health) {
        return health == 7 ? "Cold" : health == 2 ? "Good" : health == 4 ? "Dead" : health == 5 ?
                "Over Voltage" : health == 3 ? "Overheat" : health == 6 ? "Unspecified Failure" :
                "Unknown";
    }

    static String PowerSource(int PowerSource) {
        return PowerSource == 2 ? "USB" : PowerSource == 4 ? "Wireless" : PowerSource == 1 ? "AC"
                : "Unknown";
    }
}
