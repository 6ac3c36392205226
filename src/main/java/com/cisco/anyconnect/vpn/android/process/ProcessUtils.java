/*
 * Process helpers. runCmd launches a shell command through ProcessLauncherFactory, collects its
 * standard output line by line, then waits for and returns its exit status, wrapping launch and
 * interruption failures in ProcessLaunchException. KillPid logs the pid and then kills that
 * process.
 */
package com.cisco.anyconnect.vpn.android.process;

import static com.cisco.anyconnect.vpn.android.util.AppLog.Severity.DBG_INFO;

import android.content.Context;

import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessUtils {
	private static final String ENTITY_NAME = "ProcessUtils";

	private ProcessUtils(){
	}

	public static class ProcessLaunchException extends Exception {
		public ProcessLaunchException(String msg, Throwable cause){
			super(msg, cause);
		}
	}

	/**
	 * Runs cmd in a shell (a root shell when root is set), appends what it prints to out and
	 * returns its exit status.
	 */
	public static int runCmd(String cmd, StringBuilder out, boolean root) throws ProcessLaunchException {
		try{
			// Null environment and directory make the child inherit this process's environment and
			// working directory.
			Process p = ProcessLauncherFactory.getInstance(root).exec(cmd, null, null);
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try{
				String line;
				// Reading to the end of the stream before waitFor drains the output pipe; each
				// line gets a newline back, so output "a" then "b" becomes "a\nb\n".
				while((line = reader.readLine()) != null){
					out.append(line).append('\n');
				}
			}
			finally{
				reader.close();
			}
			// The exit status is returned as is, so callers decide what counts as success.
			return p.waitFor();
		}
		catch(IOException e){
			throw new ProcessLaunchException("Failed to run: " + cmd, e);
		}
		catch(InterruptedException e){
			// Restores the interrupt flag before turning the interruption into the checked
			// exception.
			Thread.currentThread().interrupt();
			throw new ProcessLaunchException("Interrupted while running: " + cmd, e);
		}
	}

	public static void KillPid(Context context, int pid){
		AppLog.logDebugMessage(DBG_INFO, ENTITY_NAME, "Killing process " + pid);
		android.os.Process.killProcess(pid);
	}
}
