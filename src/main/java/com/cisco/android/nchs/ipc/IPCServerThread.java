/*
 * Hands one outcome from one thread to another: a thread blocks in waitForRequestedOperation while
 * another reports through signalRequestedOperationCompleted, and both lock the instance. The
 * completed flag is cleared on every wait.
 */
package com.cisco.android.nchs.ipc;

/**
 * The IPC side that requests an operation and waits until it is reported complete, for example
 * the bind to the ICS support service.
 */
public class IPCServerThread {
    private boolean mCompleted;
    private boolean mResult;

    /**
     * Records the outcome of the requested operation and wakes the thread waiting for it.
     */
    public synchronized void signalRequestedOperationCompleted(boolean result) {
        mResult = result;
        mCompleted = true;
        notifyAll();
    }

    /**
     * Waits up to timeoutMillis for the requested operation and returns its outcome, false when
     * none was reported in time. Each outcome is returned once.
     */
    public synchronized boolean waitForRequestedOperation(long timeoutMillis) throws InterruptedException {
        // The remaining time is recomputed after each wake, so early wakeups never stretch the
        // total wait; a zero or negative timeout skips the loop and just reads the flag.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!mCompleted && left > 0) {
            wait(left);
            left = deadline - System.currentTimeMillis();
        }
        boolean result = mCompleted && mResult;
        // A signal that arrives before the wait is still seen, but only by the first waiter after
        // it.
        mCompleted = false;
        return result;
    }
}
