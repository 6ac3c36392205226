/*
 * Keeps one static instance. Each Init replaces it with a new one and does not use the context;
 * Destroy clears it.
 */
package com.cisco.anyconnect.vpn.android.ui.theme;

import android.content.Context;

/**
 * The app's single theme manager: made by Init and dropped by Destroy.
 */
public class ThemeManager {

	private static ThemeManager sInstance;

	private ThemeManager(){
	}

	public static synchronized ThemeManager Init(Context context){
		sInstance = new ThemeManager();
		return sInstance;
	}

	public static synchronized void Destroy(){
		sInstance = null;
	}
}
