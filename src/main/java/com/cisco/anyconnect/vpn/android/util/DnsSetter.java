/*
 * Points DNS at an interface and restores a prior default; both report success as a boolean.
 */
package com.cisco.anyconnect.vpn.android.util;

import java.util.List;

public interface DnsSetter {
	public boolean setDns(String iface, String searchDomain, List<String> dnsServers);
	public boolean restoreDns(String realIface);
}
