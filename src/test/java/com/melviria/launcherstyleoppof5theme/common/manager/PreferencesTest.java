package com.melviria.launcherstyleoppof5theme.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesRoundTripAndDefaultsStandUntilPut() {
        Preferences prefs = Preferences.getInstance(context);
        assertNull(prefs.getString("key_latitude", null));
        assertTrue(prefs.getBoolean("flag_storage_enable", true));
        assertEquals(0, prefs.getInt("key_music_play_index", 0));

        prefs.putString("key_latitude", "52.5");
        prefs.putBoolean("flag_storage_enable", false);
        prefs.putInt("key_music_play_index", 3);
        prefs.putLong("last_statistics_upload_time", 5L);

        Preferences again = Preferences.getInstance(context);
        assertEquals("52.5", again.getString("key_latitude", null));
        assertFalse(again.getBoolean("flag_storage_enable", true));
        assertEquals(3, again.getInt("key_music_play_index", 0));
        assertEquals(5L, again.getLong("last_statistics_upload_time", 0L));
    }

    @Test
    public void idsAreNeverHandedOutTwice() {
        int first = LayoutUtils.generateId(context);
        int second = LayoutUtils.generateId(context);

        assertEquals(first + 1, second);
    }
}
