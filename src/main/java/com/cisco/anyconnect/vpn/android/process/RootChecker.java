/*
 * Tests for root by running id in a root shell and reading what it prints.
 */
package com.cisco.anyconnect.vpn.android.process;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_INFO;

import com.cisco.anyconnect.vpn.android.util.AppLog;

/**
 * Loaded by name from Prerequisites.haveRootAccess.
 */
public class RootChecker {
	private static final String ENTITY_NAME = "RootChecker";

	private RootChecker(){
	}

	/**
	 * True when a root shell runs and reports uid 0.
	 */
	public static boolean haveRootAccess(){
		StringBuilder out = new StringBuilder();
		try{
			// Both checks are needed: exit status 0 alone does not show that the shell ran as
			// root, so the output must also begin with uid=0(. A failure to launch counts as no
			// root access.
			return ProcessUtils.runCmd("id", out, true) == 0 && out.toString().startsWith("uid=0(");
		}
		catch(ProcessUtils.ProcessLaunchException e){
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "No root shell", e);
			return false;
		}
	}
}
