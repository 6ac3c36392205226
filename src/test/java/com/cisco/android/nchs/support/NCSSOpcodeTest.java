/*
 * Tests NCSSOpcode's byte-code lookup, its disconnect flag, code validity and argument-list
 * checks.
 */
package com.cisco.android.nchs.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.android.nchs.codes.NCHSArgumentTypeCode;
import com.cisco.android.nchs.ipc.ArgumentMapping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NCSSOpcodeTest {
	@Test
	public void codesMapToOpcodesAndUnknownCodesToError() {
		// Code 26 maps to stream-socket creation and 0xfe to DISCONNECT, which ends the connection
		// while a route opcode does not.
		assertEquals(NCSSOpcode.ICS_CREATE_STREAM_SOCKET, NCSSOpcode.getByCode((byte) 26));
		assertEquals(NCSSOpcode.DISCONNECT, NCSSOpcode.getByCode((byte) 0xfe));
		assertTrue(NCSSOpcode.DISCONNECT.shouldDisconnect());
		assertFalse(NCSSOpcode.ICS_ADD_ROUTE.shouldDisconnect());

		// An unmapped code such as 28 yields ERROR, whose validateCode is false, rather than null
		// or an exception.
		NCSSOpcode unknown = NCSSOpcode.getByCode((byte) 28);
		assertEquals(NCSSOpcode.ERROR, unknown);
		assertFalse(unknown.validateCode());
		assertTrue(NCSSOpcode.SET_DNS.validateCode());
	}

	@Test
	public void argumentsAreCheckedByCountAndType() {
		ArgumentMapping address = new ArgumentMapping(NCHSArgumentTypeCode.STRING, "10.0.0.0");
		ArgumentMapping prefix = new ArgumentMapping(NCHSArgumentTypeCode.INT, 8);

		assertTrue(NCSSOpcode.ICS_ADD_ROUTE.validateArguments(Arrays.asList(address, prefix)));
		// Order matters: INT then STRING fails for a route that needs STRING then INT.
		assertFalse(NCSSOpcode.ICS_ADD_ROUTE.validateArguments(Arrays.asList(prefix, address)));
		// Too few arguments, or a null list, fail where arguments are required.
		assertFalse(NCSSOpcode.ICS_ADD_ROUTE.validateArguments(Collections.singletonList(address)));
		assertFalse(NCSSOpcode.ICS_ADD_ROUTE.validateArguments(null));
		// GET_LOCALE accepts null as an empty argument list, and SET_DNS takes two INTs followed
		// by a STRING.
		assertTrue(NCSSOpcode.GET_LOCALE.validateArguments(null));
		assertTrue(NCSSOpcode.SET_DNS.validateArguments(Arrays.asList(prefix, prefix, address)));
	}
}
