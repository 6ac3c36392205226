/*
 * Adapts the code-signing library's LogInterface to AppLog, writing every message at info severity
 * under one fixed entity name.
 */
package com.cisco.android.nchs.codesign;

import com.cisco.android.filesignerlib.LogInterface;
import com.cisco.anyconnect.vpn.android.util.AppLog;

/**
 * Sends the code-signing library's messages to the app log.
 */
public class JavaLogger implements LogInterface {
	private static final String ENTITY_NAME = "CodeSign";

	@Override
	public void log(String msg) {
		AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, msg);
	}
}
