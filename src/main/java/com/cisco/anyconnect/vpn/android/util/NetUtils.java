/*
 * Reads network state from ConnectivityManager by calling link-properties methods through
 * reflection. getDnsServers and getDnsSearch walk every network type to find the link properties
 * whose interface name matches, then return its DNS addresses or search domains, turning any
 * failure into UnsupportedOperationException. getActiveIface and usingNat464 query the active link
 * instead and fall back to null or false on error.
 */
package com.cisco.anyconnect.vpn.android.util;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_INFO;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NetUtils {
	private static final String ENTITY_NAME = "NetUtils";

	public static List<String> getDnsServers(Context ctx, String ifaceName) throws UnsupportedOperationException {
		try{
			List<String> outList = new ArrayList<String>();
			Object lp = getLinkPropertiesForIface(ctx, ifaceName);
			// An interface that is not found gives an empty list rather than an error.
			if(lp != null){
				Method getDnsesMethod = lp.getClass().getMethod("getDnses");
				@SuppressWarnings("unchecked")
				Collection<InetAddress> dnsServers = (Collection<InetAddress>)getDnsesMethod.invoke(lp);
				for(InetAddress addr : dnsServers){
					outList.add(addr.getHostAddress());
				}
			}

			return outList;
		}
		catch (Exception e){
			throw new UnsupportedOperationException(e);
		}
	}

	public static String getDnsSearch(Context ctx, String ifaceName) throws UnsupportedOperationException {
		try {
			String search;
			Object lp = getLinkPropertiesForIface(ctx, ifaceName);
			// An unknown interface gives an empty search string rather than an error.
			if(lp == null){
				search = "";
			}
			else{
				Method getDomainsMethod = lp.getClass().getMethod("getDomains");
				search = (String)getDomainsMethod.invoke(lp);
			}

			return search;
		} catch (Exception e) {
			throw new UnsupportedOperationException(e);
		}
	}

	/**
	 * Returns the first link properties, in the order of getAllNetworkInfo, whose interface name
	 * equals ifaceName, or null when none match; reflection errors propagate to the caller.
	 */
	private static Object getLinkPropertiesForIface(Context ctx, String ifaceName) throws Exception {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method getLinkPropertiesMethod = cm.getClass().getMethod("getLinkProperties", int.class);
		for(NetworkInfo info : cm.getAllNetworkInfo()){
			@SuppressWarnings("deprecation")
			int networkType = info.getType();
			Object o = getLinkPropertiesMethod.invoke(cm, networkType);
			// A network type without link properties is passed over.
			if(o == null){
				continue;
			}
			Method getIfNameMethod = o.getClass().getMethod("getInterfaceName");
			String name = (String)getIfNameMethod.invoke(o);
			// Null names are skipped, so a null ifaceName never matches and the result is null.
			if((name != null) && name.equals(ifaceName)){
				return o;
			}
		}

		return null;
	}

	public static String getActiveIface(Context ctx){
		String ifaceName = null;

		try{
			ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			Method m = cm.getClass().getMethod("getActiveLinkProperties");
			Object lp = m.invoke(cm);
			// No active link gives null; a reflection failure is logged and also leaves null.
			if(lp == null){
				ifaceName = null;
			}
			else{
				Method getIfaceMethod = lp.getClass().getMethod("getInterfaceName");
				ifaceName = (String)getIfaceMethod.invoke(lp);
			}
		}
		catch (Exception e){
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "getActiveIface failed", e);
		}

		return ifaceName;
	}

	public static boolean usingNat464(Context ctx){
		boolean retval = false;

		try{
			// Below API 18 the check is skipped and false is returned.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				Method m = cm.getClass().getMethod("getActiveLinkProperties");
				Object lp = m.invoke(cm);
				if(lp != null){
					// An active link without an IPv4 address is treated as NAT464
					m = lp.getClass().getMethod("hasIPv4Address");
					boolean hasV4 = (Boolean)m.invoke(lp);
					retval = !hasV4;
				}
			}
		}
		catch (Exception e){
			AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "usingNat464 failed", e);
		}

		return retval;
	}
}
