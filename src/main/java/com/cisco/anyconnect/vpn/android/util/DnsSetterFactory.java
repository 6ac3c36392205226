/*
 * Returns the ndc-command setter when rooted, otherwise the reflective network-management setter.
 */
package com.cisco.anyconnect.vpn.android.util;

public class DnsSetterFactory {
	public static DnsSetter getInstance(boolean rooted){
		DnsSetter inst;
		if(rooted){
			inst = new NativeDnsSetter();
		}
		else{
			inst = new NMSDnsSetter();
		}

		return inst;
	}
}
