/*
 * Kills processes by name by running the killall applet of the binary at a given path, after
 * checking that binary's signature. killProcesses builds one command string of the path,
 * "killall", an optional -9 and the name, runs it through the launcher ProcessLauncherFactory
 * returns for mUseRoot, and reports what waitForProcessToFinish returns. mUseForce, mUseRoot and
 * waitForProcessToFinish are inherited from ProcessKiller.
 */
package com.cisco.android.nchs.process;

import com.cisco.anyconnect.vpn.android.crypto.FileVerifier;
import com.cisco.anyconnect.vpn.android.process.ProcessLauncherFactory;
import com.cisco.anyconnect.vpn.android.util.AppLog;

import java.io.IOException;

/**
 * Implements ProcessKiller class using BusyBox tool
 *
 */
public class BusyBoxProcessKiller extends ProcessKiller {

    private static final String ENTITY_NAME = "BusyBoxProcessKiller";

    private String mBusyBoxPath;

    /**
     * C'tor
     *
     * @param busyBoxPath - path to the BusyBox tool that will be used to kill processes
     */
    public BusyBoxProcessKiller(String busyBoxPath) {
        // Rejects null at construction so every later command has a path; an empty or wrong path
        // is not checked here.
        if (busyBoxPath == null) {
            throw new IllegalArgumentException("Path to BusyBox was not provided.");
        }
        mBusyBoxPath = busyBoxPath;
    }

    @Override
    public boolean killProcesses(String processName) {
        return killProcessesWithBusybox(processName);
    }

    private String getKillallArgs(String processName) {
        StringBuilder builder = new StringBuilder();
        // With force the command ends in "killall -9 name", sending SIGKILL; without it killall
        // uses its default signal.
        builder.append(mUseForce ? "-9 " : " ");
        builder.append(processName);
        return builder.toString();
    }

    private String getBusyboxKillArgs(String processName) {
        StringBuilder builder = new StringBuilder();
        builder.append("killall ");
        builder.append(getKillallArgs(processName));
        return builder.toString();
    }

    private boolean killProcessesWithBusybox(String processName) {
        boolean killSuccesfull = false;
        //Signature verification here to ensure we do not run any compromised busybox
        FileVerifier fv = new FileVerifier.Builder(mBusyBoxPath).setCatalog(FileVerifier.getFileSignature(mBusyBoxPath)).build();
        if (!fv.verify()) {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                    "Could not verify signature of busybox");
        } else {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(mBusyBoxPath).append(" ").append(getBusyboxKillArgs(processName));
                // An IOException from launching is logged and leaves the result false.
                Process p = ProcessLauncherFactory.getInstance(mUseRoot).exec(builder.toString(), null, null);
                killSuccesfull = waitForProcessToFinish(p);
            } catch (IOException ex) {
                AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                        "killProcessesWithBusybox failed");
            }
        }
        return killSuccesfull;
    }
}
