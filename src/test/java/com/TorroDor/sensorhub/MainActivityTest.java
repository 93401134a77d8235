package com.TorroDor.sensorhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnPhonePanelAndTabsSwitchPanels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.PhoneText.getText().toString().contains("\n" + Build.MODEL + "\n"));
        assertEquals(View.VISIBLE, activity.PhoneLayout.getVisibility());
        assertEquals(View.GONE, activity.BatteryLayout.getVisibility());

        activity.tabLayout.getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.BatteryLayout.getVisibility());
        assertEquals(View.GONE, activity.PhoneLayout.getVisibility());
    }
}
