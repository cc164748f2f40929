package com.melviria.launcherstyleoppof5theme.common.manager;

import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's modules by id. A module answers its id through getCount(), e.g. 1 the workspace,
 * 2 the app drawer, 3 the dock, 9 the drag preview, 11 the folder.
 */
public class ModuleRegistry {

    private static ModuleRegistry instance;

    private final Map<Integer, CountProvider> modules = new HashMap<Integer, CountProvider>();

    public static synchronized ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    /**
     * A later module with the same id replaces the earlier one.
     */
    public synchronized void registerModule(CountProvider module) {
        modules.put(module.getCount(), module);
    }

    /**
     * Only removes the module if it is still the one registered under its id.
     */
    public synchronized void unregisterModule(CountProvider module) {
        if (modules.get(module.getCount()) == module) {
            modules.remove(module.getCount());
        }
    }

    /**
     * Null when no module has that id.
     */
    public synchronized CountProvider getModule(int id) {
        return modules.get(id);
    }
}
