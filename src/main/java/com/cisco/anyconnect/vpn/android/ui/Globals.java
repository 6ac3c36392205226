/*
 * Static path helpers: a fixed asset subdirectory name for the native binaries' catalogs, and
 * absolute paths for busybox and start_component under the app's files directory.
 */
package com.cisco.anyconnect.vpn.android.ui;

import android.content.Context;

import java.io.File;

/**
 * Where the app's native binaries are: their signature catalogs in the assets, the binaries
 * themselves in the app's files directory.
 */
public class Globals {

	private static final String NATIVE_ASSETS_BIN_PATH = "bin";

	private Globals(){
	}

	public static String getNativeAssetsBinPath(){
		return NATIVE_ASSETS_BIN_PATH;
	}

	public static String GetBusyboxPath(Context context){
		// The path is built from the files directory alone; nothing checks that a file exists
		// there.
		return new File(context.getFilesDir(), "busybox").getAbsolutePath();
	}

	public static String GetStartComponentPath(Context context){
		return new File(context.getFilesDir(), "start_component").getAbsolutePath();
	}
}
