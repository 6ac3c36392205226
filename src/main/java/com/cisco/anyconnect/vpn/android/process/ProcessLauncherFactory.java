/*
 * Builds launchers that run a command string through a shell, choosing su or sh by the root flag.
 */
package com.cisco.anyconnect.vpn.android.process;

import java.io.File;
import java.io.IOException;

/**
 * Gives a launcher that runs a command line in a shell: "su -c" for root, "sh -c" otherwise.
 */
public class ProcessLauncherFactory {

	private ProcessLauncherFactory(){
	}

	public static ProcessLauncher getInstance(boolean root){
		return new ProcessLauncher(root ? "su" : "sh");
	}

	public static class ProcessLauncher {
		private final String mShell;

		private ProcessLauncher(String shell){
			mShell = shell;
		}

		public Process exec(String command, String[] envp, File dir) throws IOException {
			// The whole command goes as a single argument after -c, so the shell, not
			// Runtime.exec, splits it into words and handles quoting.
			return Runtime.getRuntime().exec(new String[]{mShell, "-c", command}, envp, dir);
		}
	}
}
