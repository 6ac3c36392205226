/*
 * Static logging front end that prefixes each message with the caller's tag and writes it under
 * one shared log tag, mapping the four severities to the error, warning, info and debug levels of
 * the platform log. The helper methods at the end all forward to the three-argument form, the
 * entry, exit and dt ones at trace level.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.util.Log;

public class AppLog{

	public static final String globalLogTag = "vpnandroid";
	public enum Severity{
		DBG_ERROR,
		DBG_WARN,
		DBG_INFO,
		DBG_TRACE,
	}

	/**
	 * Private constructor: the class is only used through its static methods.
	 */
	private AppLog(){
	}

	public static void logDebugMessage(Severity severity, String tag, String msg, Throwable tr)
	{
		// A tag of NetUtils and a message of x give "NetUtils: x", logged under the vpnandroid
		// tag.
		String logString = tag + ": " + msg;
		switch(severity){
		case DBG_ERROR:
			Log.e(globalLogTag, logString, tr);
			break;
		case DBG_WARN:
			Log.w(globalLogTag, logString, tr);
			break;
		case DBG_INFO:
			Log.i(globalLogTag, logString, tr);
			break;
		case DBG_TRACE:
			Log.d(globalLogTag, logString, tr);
			break;
		default:
			break;
		}
	}

	public static void logDebugMessage(Severity severity, String tag, String msg)
	{
		String logString = tag + ": " + msg;
		switch(severity){
		case DBG_ERROR:
			Log.e(globalLogTag, logString);
			break;
		case DBG_WARN:
			Log.w(globalLogTag, logString);
			break;
		case DBG_INFO:
			Log.i(globalLogTag, logString);
			break;
		case DBG_TRACE:
			Log.d(globalLogTag, logString);
			break;
		default:
			break;
		}
	}

	/**
	 * The methods below log like logDebugMessage; function entry, exit and dt at trace level.
	 */
	public static void logDebugBuildDebugMessage(Severity severity, String tag, String msg)
	{
		logDebugMessage(severity, tag, msg);
	}

	public static void logDebugBuildFunctionEntry(String tag, String functionName)
	{
		logDebugMessage(Severity.DBG_TRACE, tag, "Enter " + functionName);
	}

	public static void logDebugBuildFunctionExit(String tag, String functionName)
	{
		logDebugMessage(Severity.DBG_TRACE, tag, "Exit " + functionName);
	}

	public static void dt(String msg){
		logDebugMessage(Severity.DBG_TRACE, "AppLog", msg);
	}


}
