package com.melviria.launcherstyleoppof5theme.controlcenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.go.gl.view.GLLayoutInflater;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The control-center panel as ControlCenter inflates it; Robolectric's settings stand in for the
 * device's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class ControlCenterTest {

    @Test
    public void airplaneToggleChangesTheSystemSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the panel reads the launcher settings (navigation bar) when it is inflated
        StartedLauncher.openDatabase();
        ControlCenterLayout panel = (ControlCenterLayout) GLLayoutInflater.from(context)
                .inflate(R.layout.control_center_layout, null);
        CheckBoxButton airplane = (CheckBoxButton) panel.findViewById(R.id.flight_mode);

        panel.onClick(airplane);
        assertEquals(1, Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));

        panel.onClick(airplane);
        assertEquals(0, Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
    }
}
