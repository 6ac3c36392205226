/*
 * Checks that NetUtils, under Robolectric's application context with no link properties for the
 * interface, gives no DNS servers, an empty search string rather than null, no active interface,
 * and false for NAT464.
 */
package com.cisco.anyconnect.vpn.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
	@Test
	public void hostWithoutLinkPropertiesGivesDocumentedResults() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(NetUtils.getDnsServers(context, "wlan0").isEmpty());
		assertEquals("", NetUtils.getDnsSearch(context, "wlan0"));
		assertNull(NetUtils.getActiveIface(context));
		assertFalse(NetUtils.usingNat464(context));
	}
}
