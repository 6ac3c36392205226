/*
 * Sets DNS by running ndc netd resolver commands through ProcessUtils.runCmd. setDns first assigns
 * the search domain and servers to the interface and, only if that succeeds, makes it the default
 * interface, while restoreDns only resets the default. A nonzero exit status or a launch exception
 * gives false.
 */
package com.cisco.anyconnect.vpn.android.util;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_INFO;

import com.cisco.anyconnect.vpn.android.process.ProcessUtils;

import java.util.List;

public class NativeDnsSetter implements DnsSetter {
	private static final String ENTITY_NAME = "NativeDnsSetter";

	public boolean setDns(String iface, String searchDomain, List<String> dnsServers){
		boolean ret = false;

		try {
			String cmd = "ndc netd resolver setifdns " + quoteArgs(iface) + " " + (searchDomain != null ? quoteArgs(searchDomain) : "\"\"");
			// No servers still leaves one empty argument after the domain.
			if(dnsServers.isEmpty()){
				cmd += " \"\"";
			}
			else{
				for(String dnsServer : dnsServers){
					cmd += " " + quoteArgs(dnsServer);
				}
			}

			StringBuilder out = new StringBuilder();
			int stat = ProcessUtils.runCmd(cmd, out, true);
			if (stat != 0) {
				AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "setDns failed: stat=" + stat + " cmd=" + cmd);
				ret = false;
			}
			else {
				// Runs only after setifdns succeeded, so a failed first step never changes the
				// default interface.
				cmd = "ndc netd resolver setdefaultif " + quoteArgs(iface);
				out = new StringBuilder();
				stat = ProcessUtils.runCmd(cmd, out, true);
				if (stat != 0) {
					AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "setDns failed: stat=" + stat + " cmd=" + cmd);
					ret = false;
				} else {
					ret = true;
				}
			}
		} catch (ProcessUtils.ProcessLaunchException e) {
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "exception in setDns", e);
			ret = false;
		}

		return ret;
	}

	public boolean restoreDns(String realIface){
		boolean ret = false;

		try{
			String cmd = "ndc netd resolver setdefaultif " + quoteArgs(realIface);
			StringBuilder out = new StringBuilder();
			int stat = ProcessUtils.runCmd(cmd, out, true);
			if (stat != 0) {
				AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "setDns failed: stat=" + stat + " cmd=" + cmd);
				ret = false;
			}
			else {
				ret = true;
			}
		}
		catch(ProcessUtils.ProcessLaunchException e){
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "exception in restoreDns", e);
			ret = false;
		}

		return ret;
	}

	/**
	 * Single-quotes the whole value as one shell argument, escaping embedded quotes: "a b" becomes
	 * 'a b', "it's" becomes 'it'\''s'. Null becomes 'null'; a blank value stays one argument.
	 */
	private static String quoteArgs(String value){
		return '\'' + String.valueOf(value).replace("'", "'\\''") + '\'';
	}
}
