package com.melviria.launcherstyleoppof5theme.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /** A module that records the messages it receives as "sender:type". */
    static class Module implements CountingHandler {
        final int id;
        final List<String> received = new ArrayList<String>();

        Module(int id) {
            this.id = id;
        }

        @Override
        public int getCount() {
            return id;
        }

        @Override
        public boolean handleMessage(int sender, int type, Message msg) {
            received.add(sender + ":" + type);
            return true;
        }
    }

    @Test
    public void messageReachesOnlyTheTargetModule() {
        Module dock = new Module(903);
        Module drawer = new Module(902);
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.registerMessageReceiver(dock);
        dispatcher.registerMessageReceiver(drawer);

        assertTrue(dispatcher.sendMessage(-1, 903, 21, null));
        dispatcher.unregisterMessageReceiver(drawer);
        assertFalse(dispatcher.sendMessage(-1, 902, 0, null));

        assertEquals(List.of("-1:21"), dock.received);
        assertTrue(drawer.received.isEmpty());
        dispatcher.unregisterMessageReceiver(dock);
    }

    @Test
    public void delayedMessageArrivesAfterTheDelayAndABurstArrivesOnce() {
        Module drawer = new Module(912);
        MessageDispatcher dispatcher = MessageDispatcher.getInstance();
        dispatcher.registerMessageReceiver(drawer);

        dispatcher.sendMessageDelayed(-1, 912, 61, null, 100, true);
        dispatcher.sendMessageDelayed(-1, 912, 61, null, 100, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertTrue(drawer.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertEquals(List.of("-1:61"), drawer.received);
        dispatcher.unregisterMessageReceiver(drawer);
    }

    @Test
    public void registryKeepsAModuleUntilItIsReplaced() {
        ModuleRegistry registry = ModuleRegistry.getInstance();
        Module first = new Module(920);
        Module second = new Module(920);
        registry.registerModule(first);
        registry.registerModule(second);
        registry.unregisterModule(first);

        assertSame(second, registry.getModule(920));
        registry.unregisterModule(second);
        assertNull(registry.getModule(920));
    }

    /** A key handler that takes back when active and records whether it consumed it. */
    static class Overlay implements ActionCallback {
        final boolean active;
        final boolean consumes;
        int backs;

        Overlay(boolean active, boolean consumes) {
            this.active = active;
            this.consumes = consumes;
        }

        public boolean isHandlerActive() { return active; }
        public boolean onBackPressed() { backs++; return consumes; }
        public boolean isHandlerEnabled() { return false; }
        public boolean onHomePressed() { return false; }
        public boolean isHandlerVisible() { return false; }
        public boolean onMenuPressed() { return false; }
    }

    @Test
    public void backGoesToTheNewestActiveHandlerThenToOlderOnes() {
        KeyEventHandlerRegistry registry = KeyEventHandlerRegistry.getInstance();
        Overlay workspace = new Overlay(true, true);
        Overlay folder = new Overlay(true, false);
        Overlay hidden = new Overlay(false, true);
        registry.registerHandler(workspace);
        registry.registerHandler(folder);
        registry.registerHandler(hidden);

        assertTrue(registry.hasActiveHandler());

        assertEquals(0, hidden.backs);
        assertEquals(1, folder.backs);
        assertEquals(1, workspace.backs);
        for (Overlay o : List.of(workspace, folder, hidden)) {
            registry.unregisterHandler(o);
        }
        assertFalse(registry.hasActiveHandler());
    }
}
