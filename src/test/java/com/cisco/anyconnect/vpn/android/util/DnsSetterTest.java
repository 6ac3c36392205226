/*
 * Drives the factory's DNS setters against a recording ndc and reads that record back as Java
 * properties to check what each call left behind. Every test starts with the record deleted, so it
 * sees only what its own calls wrote. Making a directory where the record belongs makes ndc fail,
 * and the setter must then report false. Asking for the non-rooted setter is expected to throw.
 */
package com.cisco.anyconnect.vpn.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

/** The ndc stand-in in stubs/ records netd's resolver state in the file that NDC_STATE names. */
@RunWith(RobolectricTestRunner.class)
public class DnsSetterTest {
	/**
	 * An unset NDC_STATE gives null, and new File(null) throws NullPointerException, so every test
	 * fails while the class is being built.
	 */
	private final File state = new File(System.getenv("NDC_STATE"));

	@Before
	public void clearState() {
		// The result is ignored: a record that is already missing is fine.
		state.delete();
	}

	private Properties recorded() throws IOException {
		Properties properties = new Properties();
		// A record that was never written throws FileNotFoundException here instead of giving
		// empty properties.
		try (Reader reader = new FileReader(state)) {
			properties.load(reader);
		}
		return properties;
	}

	@Test
	public void rootedSetterRunsNdcAsRoot() throws IOException {
		DnsSetter setter = DnsSetterFactory.getInstance(true);

		assertTrue(setter.setDns("tun0", "a.com b.com", Arrays.asList("10.0.0.53", "10.0.0.54")));
		assertTrue(setter.setDns("tun1", "", Collections.singletonList("10.0.0.53")));
		assertTrue(setter.setDns("tun2", "c.com", Collections.<String>emptyList()));
		Properties p = recorded();
		assertEquals("a.com b.com", p.getProperty("tun0.domains"));
		assertEquals("10.0.0.53 10.0.0.54", p.getProperty("tun0.servers"));
		// The empty domain list is stored as an empty property; a missing key would give null.
		assertEquals("", p.getProperty("tun1.domains"));
		assertEquals("10.0.0.53", p.getProperty("tun1.servers"));
		assertEquals("", p.getProperty("tun2.servers"));
		// The default interface is expected to follow the last setDns call, tun2, not the first.
		assertEquals("tun2", p.getProperty("defaultif"));

		assertTrue(setter.restoreDns("wlan0"));
		assertEquals("wlan0", recorded().getProperty("defaultif"));
	}

	@Test
	public void failingNdcGivesFalse() {
		// The directory blocks ndc from writing its record; assertTrue also shows the earlier
		// delete took effect.
		assertTrue(state.mkdir());
		try {
			DnsSetter setter = DnsSetterFactory.getInstance(true);
			assertFalse(setter.setDns("tun0", "a.com", Collections.singletonList("10.0.0.53")));
			assertFalse(setter.restoreDns("wlan0"));
		} finally {
			state.delete();
		}
	}

	@Test
	public void nonRootedSetterNeedsNetworkManagementService() {
		assertThrows(RuntimeException.class, () -> DnsSetterFactory.getInstance(false));
	}
}
