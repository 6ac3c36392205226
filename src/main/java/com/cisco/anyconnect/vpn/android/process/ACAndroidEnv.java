/*
 * Exports two variables into this process's environment, overwriting any earlier values, so that
 * code reading the environment later finds the app data directory and the cache directory.
 */
package com.cisco.anyconnect.vpn.android.process;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

/**
 * Sets the process environment that the app's native side reads.
 */
public class ACAndroidEnv {

	private ACAndroidEnv(){
	}

	public static void SetSNAKEnv(Context context) throws ErrnoException {
		Os.setenv("SNAK_DATA_DIR", context.getApplicationInfo().dataDir, true);
		Os.setenv("TMPDIR", context.getCacheDir().getAbsolutePath(), true);
	}
}
