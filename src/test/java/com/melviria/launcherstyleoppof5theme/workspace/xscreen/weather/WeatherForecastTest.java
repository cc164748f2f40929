package com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.TimedFlags;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ElementFactory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.WeatherItem;
import com.melviria.stubserver.weather.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The weather elements get the forecast of the city nearest to the device, asked of the weather
 * service stand-in on a local port.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer(new File("stubs/com/melviria/stubserver/weather/cities.csv"));
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).putString(ScreenDataManager.KEY_WEATHER_BASE_URL, "http://127.0.0.1:" + port);
        // the welcome pages are done
        TimedFlags.setFlag("wellcom_page_finish", true, 0, 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        DensityUtils.usableHeightRatio = 1f;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void elementsShowTheNearestCitysWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // no network fix, so the request falls through to GPS
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        XScreenView screen = new XScreenView(app);
        screen.setTag(new XScreen(1, 0));
        WeatherItem city = (WeatherItem) ElementFactory.createElementOfType(24);
        WeatherItem temperature = (WeatherItem) ElementFactory.createElementOfType(21);
        screen.addElement(city);
        screen.addElement(temperature);

        // a device a little outside Yokohama: Tokyo is the nearest city of the service
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.44);
        here.setLongitude(139.64);
        here.setTime(System.currentTimeMillis());
        for (int i = 0; i < 200 && !"Tokyo".equals(city.content); i++) {
            shadowOf(locations).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("Tokyo", city.content);
        // 72 F now in Tokyo, shown in Celsius
        assertEquals("22.2°C", temperature.content);
        assertEquals("35.44", Preferences.getInstance(app).getString("key_latitude", null));
    }

    @Test
    public void weatherShowsWhenLocationIsAllowedAfterTheUserDeniedIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LauncherActivity launcher = StartedLauncher.start();
        XScreenView screen = new XScreenView(launcher);
        screen.setTag(new XScreen(1, 0));
        WeatherItem city = (WeatherItem) ElementFactory.createElementOfType(24);
        screen.addElement(city);

        // the launcher asks for the location, and the user says no
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        StartedLauncher.idle(10);
        // then allows it in the settings, and the next time the screen comes on the weather is asked again
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.44);
        here.setLongitude(139.64);
        for (int i = 0; i < 200 && !"Tokyo".equals(city.content); i++) {
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
            StartedLauncher.idle(50);
        }

        assertEquals("Tokyo", city.content);
        // the screen goes away, and the weather source stops with its last element
        screen.clearElements();
    }
}
