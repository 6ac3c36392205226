/*
 * Checks that every AppLog entry point writes under globalLogTag, prefixing each message with its
 * entity name and mapping severities to Android log levels.
 */
package com.cisco.anyconnect.vpn.android.util;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
	@Test
	public void everyMethodLogsUnderOneTag() {
		ShadowLog.clear();
		AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, "T", "e");
		AppLog.logDebugMessage(AppLog.Severity.DBG_WARN, "T", "w", new Exception());
		AppLog.logDebugBuildDebugMessage(AppLog.Severity.DBG_INFO, "T", "i");
		AppLog.logDebugBuildFunctionEntry("T", "f");
		AppLog.logDebugBuildFunctionExit("T", "f");
		// dt has no entity argument and logs with AppLog as its entity.
		AppLog.dt("m");

		List<String> messages = new ArrayList<>();
		List<Integer> levels = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppLog.globalLogTag)) {
			messages.add(item.msg);
			levels.add(item.type);
		}
		// Function entry and exit add Enter and Exit before the function name.
		assertEquals(Arrays.asList("T: e", "T: w", "T: i", "T: Enter f", "T: Exit f", "AppLog: m"), messages);
		// Error, warning and info keep their levels, while function entry, function exit and dt
		// log at debug.
		assertEquals(Arrays.asList(Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.DEBUG, Log.DEBUG), levels);
	}
}
