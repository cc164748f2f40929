package com.melviria.launcherstyleoppof5theme.common.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Shared templates lose phone numbers: the exporter writes a shortcut's intent as JSON in an
 * attribute, where the serializer escapes its quotes.
 */
public class PrivacyFilterTest {

    @Test
    public void callAndMessageActionsBecomeTheBuiltInItems() {
        PrivacyFilter filter = new CompositePrivacyFilter();
        String call = "<xattribute id=\"64\" value=\"{&quot;intent&quot;:&quot;tel:5551234&quot;}\" />";
        String sms = "<xattribute id=\"64\" value=\"{&quot;intent&quot;:&quot;smsto:5551234&quot;}\" />";
        String web = "<xattribute id=\"64\" value=\"{&quot;intent&quot;:&quot;http://example.com&quot;}\" />";

        assertEquals("<xattribute id=\"63\" value=\"1\" />", filter.rewrite(call));
        assertEquals("<xattribute id=\"63\" value=\"3\" />", filter.rewrite(sms));
        assertNull(filter.select(web));
    }
}
