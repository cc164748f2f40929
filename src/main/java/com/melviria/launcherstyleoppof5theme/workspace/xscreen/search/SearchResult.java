package com.melviria.launcherstyleoppof5theme.workspace.xscreen.search;

import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;

/**
 * One match of a Searcher: an app, or a shortcut (a FakeInfo or the ResolveInfo of a
 * create-shortcut activity), and the matched part of its title. A matchLength of 0 marks a match
 * that is not a part of the title, such as one found in the title's pinyin.
 */
public class SearchResult {
    public AppInfo appInfo;
    public Object shortcutInfo;
    public int matchStart;
    public int matchLength;
}
