package com.melviria.launcherstyleoppof5theme.common.manager;

import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Key handlers in registration order. A key goes to the newest handler whose check accepts it;
 * when that handler does not consume it, the next older one is asked.
 */
public class KeyEventHandlerRegistry {

    private static KeyEventHandlerRegistry instance;

    private final List<ActionCallback> handlers = new ArrayList<ActionCallback>();

    public static synchronized KeyEventHandlerRegistry getInstance() {
        if (instance == null) {
            instance = new KeyEventHandlerRegistry();
        }
        return instance;
    }

    /**
     * A handler registered again keeps its place.
     */
    public synchronized void registerHandler(ActionCallback handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void unregisterHandler(ActionCallback handler) {
        handlers.remove(handler);
    }

    public synchronized boolean hasRegisteredHandler(ActionCallback handler) {
        return handlers.contains(handler);
    }

    /**
     * The back key. Returns true when a handler consumed it.
     */
    public boolean hasActiveHandler() {
        for (ActionCallback handler : newestFirst()) {
            if (handler.isHandlerActive() && handler.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The home key. Returns true when a handler consumed it.
     */
    public boolean hasEnabledHandler() {
        for (ActionCallback handler : newestFirst()) {
            if (handler.isHandlerEnabled() && handler.onHomePressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The menu key. Returns true when a handler consumed it.
     */
    public boolean hasVisibleHandler() {
        for (ActionCallback handler : newestFirst()) {
            if (handler.isHandlerVisible() && handler.onMenuPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy, so a handler may register or unregister while a key is being handled.
     */
    private synchronized List<ActionCallback> newestFirst() {
        List<ActionCallback> copy = new ArrayList<ActionCallback>(handlers.size());
        for (int i = handlers.size() - 1; i >= 0; i--) {
            copy.add(handlers.get(i));
        }
        return copy;
    }
}
