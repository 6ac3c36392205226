/*
 * Sets DNS through the network_management system service, reached by reflection: the constructor
 * looks up the service binder, wraps it with the stub's asInterface, and resolves the two methods
 * that setDns and restoreDns later invoke. setDns assigns servers and a search domain to an
 * interface and then makes it the DNS default; restoreDns only switches the default back.
 */
package com.cisco.anyconnect.vpn.android.util;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_ERROR;
import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_WARN;

import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.List;

public class NMSDnsSetter implements DnsSetter{
	private final Object mNmsStub;
	private final Method mSetIfDnsMethod;
	private final Method mSetDefaultIfMethod;

	private static final String ENTITY_NAME = "NMSDnsSetter";

	public NMSDnsSetter(){
		try{
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Object binder = serviceManagerClass.getMethod("getService", String.class).invoke(null, "network_management");
			Class<?> stubClass = Class.forName("android.os.INetworkManagementService$Stub");
			Method m = stubClass.getMethod("asInterface", IBinder.class);
			mNmsStub = m.invoke(null, binder);
			mSetIfDnsMethod = mNmsStub.getClass().getMethod("setDnsServersForInterface", String.class, String[].class, String.class);
			mSetDefaultIfMethod = mNmsStub.getClass().getMethod("setDefaultInterfaceForDns", String.class);
		}
		catch (Exception e){
			// Any lookup failure, such as a class or method not present, ends construction with an
			// unchecked exception, so no half-built setter exists.
			throw new RuntimeException("Failed to initialize NMSDnsSetter");
		}
	}

	public boolean setDns(String iface, String searchDomain, List<String> dnsServers){
		// Set the interface's DNS servers, then make it the default interface for DNS.
		boolean ret = true;
		try {
			// With an empty server list the per-interface call is skipped, but the interface is
			// still made the DNS default.
			if(!dnsServers.isEmpty()){
				mSetIfDnsMethod.invoke(mNmsStub,
						iface,
						dnsServers.toArray(new String[]{}),
						searchDomain);
			}
			else{
				AppLog.logDebugMessage(DBG_WARN, ENTITY_NAME, "No DNS servers configured.");
			}
			mSetDefaultIfMethod.invoke(mNmsStub, iface);
		} catch (Exception e){
			AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "setDns failed", e);
			ret = false;
		}
	    return ret;
	}

	public boolean restoreDns(String realIface){
		boolean ret = true;
		try{
			mSetDefaultIfMethod.invoke(mNmsStub, realIface);
		}
		catch (Exception e){
			AppLog.logDebugMessage(DBG_ERROR, ENTITY_NAME, "restoreDns failed", e);
			ret = false;
		}
		return ret;
	}
}
