package com.melviria.launcherstyleoppof5theme.common.manager;

import android.os.Message;

import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages between modules. A message names its sender, the target module id and a type; it goes
 * to every registered receiver whose getCount() is the target id, and to no other.
 */
public class MessageDispatcher {

    private static MessageDispatcher instance;

    private final List<CountingHandler> receivers = new CopyOnWriteArrayList<CountingHandler>();

    /** Delayed messages still waiting, by target and type. */
    private final Map<Long, Runnable> pending = new HashMap<Long, Runnable>();

    /** Delayed messages still waiting that a later send of the same target and type displaced. */
    private final List<Runnable> displaced = new ArrayList<Runnable>();

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void registerMessageReceiver(CountingHandler receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterMessageReceiver(CountingHandler receiver) {
        receivers.remove(receiver);
    }

    /**
     * Delivers at once, on the calling thread. Returns true when a receiver handled the message.
     */
    public boolean sendMessage(int sender, int target, int type, Message msg) {
        boolean handled = false;
        for (CountingHandler receiver : receivers) {
            if (receiver.getCount() == target) {
                handled |= receiver.handleMessage(sender, type, msg);
            }
        }
        return handled;
    }

    /**
     * Delivers on the main thread after delay ms. With replacePending, a message of the same
     * target and type still waiting is dropped, so a burst of sends delivers once.
     */
    public void sendMessageDelayed(final int sender, final int target, final int type,
            final Message msg, long delay, boolean replacePending) {
        final Long key = ((long) target << 32) | (type & 0xffffffffL);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (pending.get(key) == this) {
                        pending.remove(key);
                    } else {
                        displaced.remove(this);
                    }
                }
                sendMessage(sender, target, type, msg);
            }
        };
        synchronized (pending) {
            Runnable previous = pending.put(key, task);
            if (replacePending && previous != null) {
                TaskRunner.removeCallbacks(previous);
            } else if (previous != null) {
                displaced.add(previous);
            }
        }
        TaskRunner.postDelayed(task, delay);
    }

    /**
     * Drops the delayed messages not yet delivered.
     */
    public void cancelPending() {
        synchronized (pending) {
            for (Runnable task : pending.values()) {
                TaskRunner.removeCallbacks(task);
            }
            pending.clear();
            for (Runnable task : displaced) {
                TaskRunner.removeCallbacks(task);
            }
            displaced.clear();
        }
    }
}
