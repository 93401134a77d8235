/*
 * Maps Android BatteryManager integer codes for charge status, health and plug source to display
 * strings. Any code that matches no constant, including the -1 that MainActivity passes when an
 * extra is missing, becomes "Unknown".
 */
package com.TorroDor.sensorhub;

import static android.os.BatteryManager.*;

public class BatteryInfo {
    static String status(int status) {
        return status == BATTERY_STATUS_CHARGING ? "Charging" : status == BATTERY_STATUS_DISCHARGING
                ? "Discharging" : status == BATTERY_STATUS_FULL ? "Full" :
                status == BATTERY_STATUS_NOT_CHARGING ? "Not Charging" : "Unknown";
    }

    static String health(int health) {
        return health == BATTERY_HEALTH_COLD ? "Cold" : health == BATTERY_HEALTH_GOOD ? "Good" :
                health == BATTERY_HEALTH_DEAD ? "Dead" : health == BATTERY_HEALTH_OVER_VOLTAGE ?
                "Over Voltage" : health == BATTERY_HEALTH_OVERHEAT ? "Overheat" :
                health == BATTERY_HEALTH_UNSPECIFIED_FAILURE ? "Unspecified Failure" : "Unknown";
    }

    /**
     * Unplugged is 0, which matches none of these constants, so it also yields "Unknown";
     * MainActivity relabels that as "Battery".
     */
    static String PowerSource(int PowerSource) {
        return PowerSource == BATTERY_PLUGGED_USB ? "USB" : PowerSource == BATTERY_PLUGGED_WIRELESS
                ? "Wireless" : PowerSource == BATTERY_PLUGGED_AC ? "AC" : "Unknown";
    }
}
