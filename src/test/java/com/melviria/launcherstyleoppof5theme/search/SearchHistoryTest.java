package com.melviria.launcherstyleoppof5theme.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void removeQueryDropsOnlyAnExactEntry() {
        Context context = RuntimeEnvironment.getApplication();
        SearchHistory history = new SearchHistory(context);
        history.saveQuery("12");
        history.saveQuery("3");
        // "1" is only a part of "12": nothing is removed.
        history.removeQuery("1");
        assertEquals("3:12", stored(context));
        history.removeQuery("12");
        assertEquals("3", stored(context));
    }

    private static String stored(Context context) {
        return context.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", "");
    }
}
