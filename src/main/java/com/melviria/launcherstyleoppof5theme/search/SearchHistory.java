/*
 * Keeps recent entries as one colon-separated string under the key history, in a private
 * preferences file, with the most recent entry first. saveQuery moves a new or repeated entry to
 * the front, and updateHistory caps the list at ten entries. getHistory reads the entries as app
 * ids, resolves each one through AppManager and drops any id without an available app through
 * removeQuery. Writes use commit, so each change is stored synchronously.
 */
package com.melviria.launcherstyleoppof5theme.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.util.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Save the search history
 */
public class SearchHistory {
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Context context;

    public SearchHistory(Context c) {
        context = c;
        prefs = c.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public void saveQuery(String query) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        }
        if (TextUtils.isEmpty(query)) {
            return;
        }
        String storedHistory = prefs.getString("history", "");
        // With one stored entry there is no colon, so a new query is put in front and a repeat
        // leaves the value unchanged; for example, stored 7 with query 9 stores 9:7.
        if (!TextUtils.isEmpty(storedHistory)) {
            if (!storedHistory.contains(":")) {
                if (!query.equals(storedHistory.trim())) {
                    query = query + ":" + storedHistory;
                } else {
                    query = storedHistory;
                }
            } else {
                query = updateHistory(storedHistory, query);
            }
        }
        prefsEditor.putString("history", query).commit();
    }

    // Moves the query to the front, keeping at most 10 entries
    private String updateHistory(String history, String query) {
        String[] history_array = history.split(":");
        boolean match = false;
        int len = history_array.length;
        // Scanning from the end, nothing moves until the match. From the match down to index 1,
        // each slot takes its left neighbour, so the match is overwritten and earlier entries move
        // right by one. Example: 5:7:9 with query 9 becomes 5:5:7, then slot 0 takes the query,
        // giving 9:5:7.
        for (int i = len - 1; i >= 0; i--) {
            if (match) {
                if (i > 0) {
                    history_array[i] = history_array[i - 1];
                }
            } else {
                if (query.equals(history_array[i])) {
                    if (i > 0) {
                        history_array[i] = history_array[i - 1];
                    }
                    match = true;
                }
            }
        }
        int entryCount = history_array.length;
        if (match) {
            history_array[0] = query;
        } else {
            if (len < 10) {
                len = len + 1;
                String[] tmp = new String[len];
                System.arraycopy(history_array, 0, tmp, 1, len - 1);
                tmp[0] = query;
                history_array = tmp;
                entryCount = len;
            } else {
                // At ten or more entries, the tenth entry is dropped by the shift, and entryCount
                // limits the join so nothing beyond the tenth slot is kept.
                for (int i = 9; i > 0; i--) {
                    history_array[i] = history_array[i - 1];
                }
                history_array[0] = query;
                entryCount = 10;
            }
        }
        // When the split gives a single element that matched, the query alone is returned; for
        // example, stored a: with query a gives a.
        if (len > 1) {
            query = PinyinUtils.joinObjects(history_array, ":", 0, entryCount);
        }
        return query;
    }

    public List<AppInfo> getHistory() {
        List<AppInfo> appInfos = new ArrayList<AppInfo>();
        String storedHistory = prefs.getString("history", "");
        String[] history_array = storedHistory.split(":");
        // Entries are parsed as integer app ids. Empty entries stay 0, and a non-numeric entry
        // makes Integer.valueOf throw NumberFormatException.
        int[] history = new int[history_array.length];
        for (int i = 0; i < history_array.length; ++i) {
            if (!TextUtils.isEmpty(history_array[i])) {
                history[i] = Integer.valueOf(history_array[i]);
            }
        }

        for (int i = 0; i < history.length; ++i) {
            // Stored order is kept, so the list runs from most recent to oldest.
            AppInfo info = AppManager.getInstance().getAvailableAppById(history[i]);
            if (info != null) {
                appInfos.add(info);
            } else {
                // App is no longer available
                removeQuery(String.valueOf(history[i]));
            }
        }
        return appInfos;

    }

    public void clearHistory() {
        prefsEditor.remove("history").commit();
    }

    public void removeQuery(String query) {
        String storedHistory = prefs.getString("history", "");
        // contains is only a substring pre-check; the loop below still needs an exact entry match,
        // so removing 7 leaves 17 in place.
        if (storedHistory.contains(query)) {
            String[] history_array = storedHistory.split(":");
            boolean found = false;
            for (int i = 0; i < history_array.length && !found; i++) {
                if (query.equals(history_array[i])) {
                    found = true;
                    for (int j = i; j < history_array.length - 1; j++) {
                        history_array[j] = history_array[j + 1];
                    }
                }
            }
            // The matched entry is overwritten by shifting later ones left, and the last slot is
            // dropped. Without an exact match the history stays as it is.
            if (found) {
                storedHistory = PinyinUtils.joinObjects(history_array, ":", 0, history_array.length - 1);
                prefs.edit().putString("history", storedHistory).commit();
            }
        }
    }
}
