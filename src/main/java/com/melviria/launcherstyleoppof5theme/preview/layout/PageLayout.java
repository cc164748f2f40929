/*
 * Maps a child's index to layout params carrying its cell size and position within horizontally
 * paged content.
 */
package com.melviria.launcherstyleoppof5theme.preview.layout;

import android.view.ViewGroup;

/**
 * 页面布局
 */
public interface PageLayout {
    public ViewGroup.LayoutParams layoutChild(int page, int startOffsetPage, ViewGroup.LayoutParams params);
    public ViewGroup.LayoutParams layoutChild(int page, ViewGroup.LayoutParams params);
}
