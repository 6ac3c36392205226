/*
 * Keeps the Resources of the context passed to Initialize in a static field and serves string
 * lookups from it until Invalidate clears it. All three methods lock the class.
 */
package com.cisco.anyconnect.vpn.android.localization;

import android.content.Context;
import android.content.res.Resources;

/**
 * Gives the app's strings for the current locale. Initialized at the first acquisition of global
 * resources and invalidated at the last release.
 */
public class UITranslator {

	private static Resources sResources;

	private UITranslator(){
	}

	public static synchronized void Initialize(Context context){
		// Only the Resources object is kept, not the context itself.
		sResources = context.getResources();
	}

	public static synchronized void Invalidate(){
		sResources = null;
	}

	/**
	 * Throws IllegalStateException outside an Initialize / Invalidate cycle.
	 */
	public static synchronized String getString(int resId){
		// The field is null before the first Initialize and after each Invalidate.
		if(sResources == null){
			throw new IllegalStateException("UITranslator is not initialized");
		}
		return sResources.getString(resId);
	}
}
