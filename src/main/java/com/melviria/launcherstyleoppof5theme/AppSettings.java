package com.melviria.launcherstyleoppof5theme;

import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.database.SettingDao;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.Param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher's settings, the rows of the launcher_setting table (name, type, value, module),
 * read once and then kept in memory. Names are unique across modules; the module groups the rows
 * of one part of the launcher, and the listeners of a module hear each change to its rows.
 */
public class AppSettings {

    private static AppSettings instance;

    private Map<String, Param> params;
    private final Map<Integer, List<ThemeLoadListener>> listeners = new HashMap<Integer, List<ThemeLoadListener>>();

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private SettingDao dao() {
        return new SettingDao(LauncherApplication.getAppContext().getContentResolver());
    }

    private Map<String, Param> params() {
        if (params == null) {
            // A first run creates the tables on the worker: its queued work goes first (outside
            // the lock, which that work may take).
            TaskRunner.flush();
        }
        synchronized (this) {
            if (params == null) {
                params = dao().querySettingMap(LauncherApplication.getAppContext());
            }
            return params;
        }
    }

    /** The stored number, or defValue when the name is unknown or its value is not a number. */
    public int getInt(String name, int defValue) {
        Param param = params().get(name);
        Object value = param == null ? null : param.getValue();
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return value == null ? defValue : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** The stored value as text, or defValue when the name is unknown. */
    public String getString(String name, String defValue) {
        Param param = params().get(name);
        Object value = param == null ? null : param.getValue();
        return value == null ? defValue : value.toString();
    }

    public int getInt(int module, String name, int defValue) {
        return getInt(name, defValue);
    }

    public void putInt(int module, String name, int value) {
        saveParams(module, Collections.singletonList(new Param(name, module, value)));
    }

    /**
     * Writes the rows, adding those not stored yet, then hands the module's settings to its
     * listeners.
     */
    public void saveParams(int module, List<Param> changed) {
        SettingDao dao = dao();
        Map<String, Param> moduleParams;
        List<ThemeLoadListener> targets;
        Map<String, Param> all = params();
        synchronized (this) {
            for (Param param : changed) {
                if (dao.updateSetting(param) == 0) {
                    dao.insertSetting(param);
                }
                all.put(param.getName(), param);
            }
            moduleParams = moduleParams(module);
            targets = listeners.containsKey(module)
                    ? new ArrayList<ThemeLoadListener>(listeners.get(module)) : Collections.<ThemeLoadListener>emptyList();
        }
        for (ThemeLoadListener listener : targets) {
            listener.onThemeLoaded(this, moduleParams);
        }
    }

    /** The loaded settings of one module, by name. */
    private Map<String, Param> moduleParams(int module) {
        Map<String, Param> all = params();
        Map<String, Param> moduleParams = new HashMap<String, Param>();
        synchronized (this) {
            for (Param param : all.values()) {
                if (param.getModuleId() == module) {
                    moduleParams.put(param.getName(), param);
                }
            }
        }
        return moduleParams;
    }

    /** Adds the listener and hands it the module's loaded settings at once. */
    public void registerListener(int module, ThemeLoadListener listener) {
        Map<String, Param> moduleParams = moduleParams(module);
        synchronized (this) {
            if (!listeners.containsKey(module)) {
                listeners.put(module, new ArrayList<ThemeLoadListener>());
            }
            if (!listeners.get(module).contains(listener)) {
                listeners.get(module).add(listener);
            }
        }
        listener.onThemeLoaded(this, moduleParams);
    }
}
