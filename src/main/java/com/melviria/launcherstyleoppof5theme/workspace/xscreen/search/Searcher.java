package com.melviria.launcherstyleoppof5theme.workspace.xscreen.search;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.PinyinUtils;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds apps (mode 0) or shortcuts (mode 1) whose title holds the query, ignoring case, or whose
 * pinyin does. An empty query matches everything. Results keep the sorted order of the lists.
 */
public class Searcher {
    private final Context context;
    private final int mode;

    public Searcher(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public List<SearchResult> search(String query) {
        String key = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        List<SearchResult> results = new ArrayList<SearchResult>();
        if (mode == 0) {
            List<AppInfo> apps = new ArrayList<AppInfo>(AppManager.getInstance().getVisibleApps());
            SortUtils.sortAppItems(apps, 0, 0);
            for (AppInfo app : apps) {
                SearchResult result = match(app.getTitle(), key);
                if (result != null) {
                    result.appInfo = app;
                    results.add(result);
                }
            }
        } else {
            List<FakeInfo> fakes = FakeIconLauncher.getFakeIcons();
            SortUtils.sortShortcutItems(fakes, 0, 0);
            for (FakeInfo fake : fakes) {
                SearchResult result = match(fake.getName(), key);
                if (result != null) {
                    result.shortcutInfo = fake;
                    results.add(result);
                }
            }
            List<ResolveInfo> resolves = PackageUtils.queryShortcutActivities(context);
            SortUtils.sortResolveInfos(resolves, 0, 0);
            for (ResolveInfo resolve : resolves) {
                SearchResult result = match(PackageUtils.getLabel(context, resolve), key);
                if (result != null) {
                    result.shortcutInfo = resolve;
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * A result holding the matched part of title, or null when title does not match key.
     */
    private SearchResult match(String title, String key) {
        if (title == null) {
            return null;
        }
        SearchResult result = new SearchResult();
        int start = title.toLowerCase(Locale.getDefault()).indexOf(key);
        if (start >= 0) {
            result.matchStart = start;
            result.matchLength = key.length();
            return result;
        }
        if (PinyinUtils.containsChinese(title)) {
            String pinyin = PinyinUtils.toPinyin(context, title);
            if (pinyin != null && pinyin.toLowerCase(Locale.getDefault()).contains(key)) {
                return result;
            }
        }
        return null;
    }
}
