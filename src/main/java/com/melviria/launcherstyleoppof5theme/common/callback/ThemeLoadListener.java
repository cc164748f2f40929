/*
 * Callback that hands over an AppSettings object and a String-keyed map of Param values in one
 * call.
 */
package com.melviria.launcherstyleoppof5theme.common.callback;

import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.common.model.Param;

import java.util.Map;

public interface ThemeLoadListener {
    void onThemeLoaded(AppSettings settings, Map<String,Param> params1);
}
