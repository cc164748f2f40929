package com.melviria.launcherstyleoppof5theme.settings.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GesturesActionerTest {

    /** The swipes the control centre and the search follow, and no other action. */
    @Test
    public void swipeDirectionsFollowTheirPanels() {
        assertTrue(GesturesActioner.isUpGesture("{\"type\":2,\"fake_item_id\":18}"));
        assertTrue(GesturesActioner.isDownGesture("{\"type\":2,\"fake_item_id\":19}"));
        assertFalse(GesturesActioner.isUpGesture("{\"type\":2,\"fake_item_id\":19}"));
        assertFalse(GesturesActioner.isDownGesture("{\"type\":0}"));
    }
}
