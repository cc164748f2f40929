package com.melviria.launcherstyleoppof5theme.workspace.xscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MusicManager;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockItem2;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicService;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather.ScreenDataManager;
import com.melviria.stubserver.weather.WeatherServer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElementText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A custom screen on the home screen: added from the launcher's template, kept in the database
 * and kept up to date by the system's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class XScreenHomeTest {


    @Test
    public void customScreenIsShownFromTheDatabaseAfterARestart() {
        LauncherActivity first = StartedLauncher.start();
        XScreenView added = XScreenTemplatesTest.addTemplateScreen(first);
        int id = added.getScreenId();
        List<String> elements = titles(added);
        assertEquals(9, elements.size());
        first.finish();

        StartedLauncher.start();
        Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
        XScreenView shown = null;
        for (int i = 0; i < workspace.getChildCount(); i++) {
            GLView screen = workspace.getChildAt(i);
            if (screen instanceof XScreenView && ((XScreenView) screen).getScreenId() == id) {
                shown = (XScreenView) screen;
            }
        }
        assertNotNull("the custom screen is loaded", shown);
        assertEquals(0, ((XScreen) shown.getTag()).getXPkgId());
        assertEquals(elements, titles(shown));
        assertTrue(shown.getChildCount() >= elements.size());
    }

    @Test
    public void batteryClockAndDateFollowTheSystemBroadcasts() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            LauncherActivity launcher = StartedLauncher.start();
            XScreenView screen = XScreenTemplatesTest.addTemplateScreen(launcher);
            XElementText clock = (XElementText) element(screen, 8);
            XElementText date = (XElementText) element(screen, 15);
            XElementText battery = (XElementText) element(screen, 7);

            Intent level = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("status", 2);
            launcher.sendBroadcast(level);
            // a day and two hours later on the clock of the other side of the date line
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            Calendar now = Calendar.getInstance();
            launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            XScreenTemplatesTest.idle(100);

            assertEquals("57", battery.content);
            assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                    + now.get(Calendar.DAY_OF_MONTH), date.content);
            // formats 0 and 1 show a 12-hour hour
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int shown = ((ClockItem2) clock).format < 2 && hour != 12 ? hour % 12 : hour;
            assertTrue(clock.content, clock.content.startsWith(String.format("%02d:", shown)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void musicElementsPlayTheDevicesSongs() {
        Application app = RuntimeEnvironment.getApplication();
        // the device's songs, as the media store lists them
        String[] titles = { "Morning", "Evening" };
        for (String name : titles) {
            ContentValues song = new ContentValues();
            song.put(MediaStore.Audio.Media.TITLE, name);
            song.put(MediaStore.Audio.Media.ARTIST, "Ann");
            song.put(MediaStore.Audio.Media.ALBUM, "Days");
            song.put(MediaStore.Audio.Media.DURATION, 200000);
            song.put(MediaStore.Audio.Media.DISPLAY_NAME, name + ".mp3");
            Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(200000, 10));
        }
        LauncherActivity launcher = StartedLauncher.start();
        XScreenView screen = XScreenTemplatesTest.addTemplateScreen(launcher);
        XElementText title = (XElementText) element(screen, 34);

        ServiceController<XMusicService> service = tap(element(screen, 29), null);
        assertTrue(MusicManager.getInstance().isPlaying());
        assertEquals("Morning", title.content);
        tap(element(screen, 33), service);
        assertEquals("Evening", title.content);
        tap(element(screen, 32), service);
        assertEquals("Morning", title.content);
        tap(element(screen, 29), service);
        assertFalse(MusicManager.getInstance().isPlaying());
    }

    @Test
    public void weatherElementsGetTheForecastOnceTheWelcomeWaitIsOver() throws Exception {
        WeatherServer server = new WeatherServer(new File("stubs/com/melviria/stubserver/weather/cities.csv"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Preferences.getInstance(app).putString(ScreenDataManager.KEY_WEATHER_BASE_URL, "http://127.0.0.1:" + server.start(0));
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            LauncherActivity launcher = StartedLauncher.start();
            XScreenView screen = XScreenTemplatesTest.addTemplateScreen(launcher);
            XElementText city = (XElementText) element(screen, 24);

            // no welcome pages in this launcher: the request goes out after its ten retries
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(35.44);
            here.setLongitude(139.64);
            for (int i = 0; i < 100 && !"Tokyo".equals(city.content); i++) {
                here.setTime(System.currentTimeMillis());
                shadowOf(locations).simulateLocation(here);
                XScreenTemplatesTest.idle(i < 25 ? 5000 : 100);
            }
            assertEquals("Tokyo", city.content);
        } finally {
            server.stop();
        }
    }

    /**
     * Taps the element; the system hands the command it sends to the music service, which is
     * created on the first one.
     */
    private static ServiceController<XMusicService> tap(XElement element, ServiceController<XMusicService> service) {
        element.getView2().performClick();
        Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XMusicService.class.getName(), command.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(XMusicService.class, command).create();
        }
        service.withIntent(command).startCommand(0, 1);
        XScreenTemplatesTest.idle(100);
        return service;
    }

    static List<String> titles(XScreenView screen) {
        List<String> titles = new ArrayList<String>();
        for (XElement element : screen.getElements()) {
            titles.add(element.getType() + " " + element);
        }
        return titles;
    }

    static XElement element(XScreenView screen, int type) {
        for (XElement element : screen.getElements()) {
            if (element.getType() == type) {
                return element;
            }
        }
        throw new AssertionError("no element of type " + type);
    }
}
