/*
 * Abstract base for killing processes by name. Subclasses implement killProcesses, may use the
 * root and force flags, and share the exit-status helper.
 */
package com.cisco.android.nchs.process;

/**
 * Base of the process killers: subclasses set whether to kill as root and with force.
 */
public abstract class ProcessKiller {

    protected boolean mUseRoot = false;

    protected boolean mUseForce = false;

    public abstract boolean killProcesses(String processName);

    /**
     * True when the process exits with status 0.
     */
    protected boolean waitForProcessToFinish(Process process) {
        try {
            return process.waitFor() == 0;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
