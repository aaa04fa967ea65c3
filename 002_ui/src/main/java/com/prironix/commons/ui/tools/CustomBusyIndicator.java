/*
 * Shows the wait cursor on every shell of a display, optionally disabling them, either while a
 * background job runs or between explicit setBusy and stopBusy calls. asyncShowWhile marks the
 * shells busy on the UI thread and tags each one with a fresh integer ID. It then runs the job on
 * a new thread, which afterwards resets only shells carrying its own ID or no ID, and reports to
 * an optional callback. Both core methods re-dispatch themselves through syncExec when called off
 * the display thread, so shells are only touched on the UI thread.
 */
package com.prironix.commons.ui.tools;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CustomBusyIndicator {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread an
     * instance it sees as only partly built.
     */
    private static volatile CustomBusyIndicator s_Instance = null;

    private final static String BUSYID_NAME = "SWT BusyIndicator";
    /**
     * incrementAndGet gives each async run a distinct ID even across threads; the first run gets
     * 10000001.
     */
    private final AtomicInteger m_NextBusyID = new AtomicInteger(10000000);

    private CustomBusyIndicator() {
        // NOP
    }

    public static CustomBusyIndicator getInstance() {
        if (s_Instance == null) {
            synchronized (CustomBusyIndicator.class) {
                if (s_Instance == null) {
                    s_Instance = new CustomBusyIndicator();
                }
            }
        }

        return s_Instance;
    }

    public void asyncShowWhile(final Runnable runnable) {
        asyncShowWhile(runnable, null);
    }

    /**
     * Uses the default display and leaves the shells enabled.
     */
    public void asyncShowWhile(final Runnable runnable, final IAsyncShowWhileCallback callback) {
        asyncShowWhile(null, runnable, false, callback);
    }

    /**
     * The same bDisableShells value is passed to the worker as its re-enable flag, so shells
     * disabled here are enabled again when the job ends.
     */
    public void asyncShowWhile(Display display, final Runnable runnable, final boolean bDisableShells,
                               final IAsyncShowWhileCallback callback) {
        if (display == null) {
            display = Display.getDefault();
        }

        // Arguments are checked before any shell is touched, so a rejected call leaves cursors and
        // enabled states unchanged.
        if (runnable == null) {
            throw new IllegalArgumentException("-null- is not a valid argument for runnable!");
        }

        if (display == null) {
            throw new IllegalArgumentException("No display existing!");
        }

        final Integer busyID = this.m_NextBusyID.incrementAndGet();

        // Runs to completion before the thread starts, because of syncExec when needed, so the
        // shells are tagged before the job can end and try to reset them.
        setBusyCore(display, busyID, bDisableShells);

        final AsyncBusyThread thread = new AsyncBusyThread(runnable, display, busyID, bDisableShells, callback);
        thread.start();
    }

    public void setBusy(final Display display, final boolean bDisableShells) {
        // The explicit pair passes no ID. setBusy tags nothing, and stopBusy resets every shell,
        // including ones still held by a running async job, while leaving their tags in place.
        setBusyCore(display, null, bDisableShells);
    }

    public void stopBusy(final Display display, final boolean bReEnableShells) {
        stopBusyCore(display, null, bReEnableShells);
    }

    public void setBusy(final Display display) {
        setBusyCore(display, null, false);
    }

    public void stopBusy(final Display display) {
        stopBusyCore(display, null, false);
    }

    private void setBusyCore(final Display display, final Integer busyID, final boolean bDisableShells) {
        // Off the UI thread, syncExec blocks the caller until the UI thread has run the same call,
        // which then takes this first branch.
        if (Thread.currentThread() == display.getThread()) {
            final Cursor cursor = display.getSystemCursor(SWT.CURSOR_WAIT);
            final Shell[] shells = display.getShells();
            for (int i = 0; i < shells.length; i++) {
                shells[i].setCursor(cursor);

                if (bDisableShells) {
                    shells[i].setEnabled(false);
                }

                // A later async run overwrites the tag, so each shell records only the newest run
                // that marked it.
                if (busyID != null) {
                    shells[i].setData(BUSYID_NAME, busyID);
                }
            }

        } else {
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    setBusyCore(display, busyID, bDisableShells);
                }
            });
        }
    }

    private void stopBusyCore(final Display display, final Integer busyID, final boolean bReEnableShells) {
        if (Thread.currentThread() == display.getThread()) {
            final Shell[] shells = display.getShells();
            for (int i = 0; i < shells.length; i++) {
                // Example: run A tags the shells with 10000001, then run B retags them with
                // 10000002. When A ends, it skips those shells, but it does reset any shell opened
                // since then, which carries no tag.
                final Integer id = (Integer) shells[i].getData(BUSYID_NAME);
                // An async run leaves the shells that a later async run, still running, has tagged.
                if (busyID != null && id != null && !id.equals(busyID)) {
                    continue;
                }
                shells[i].setCursor(null);

                if (bReEnableShells) {
                    shells[i].setEnabled(true);
                }

                // Only the run that owns the tag removes it; with a null busyID this never
                // matches, so explicit stopBusy keeps tags.
                if (id != null && id.equals(busyID)) {
                    shells[i].setData(BUSYID_NAME, null);
                }
            }
        } else {
            display.syncExec(new Runnable() {

                @Override
                public void run() {
                    stopBusyCore(display, busyID, bReEnableShells);
                }

            });
        }
    }

    // Inner classes
    private class AsyncBusyThread extends Thread {
        private final Runnable m_MyRunnable;
        private final Display m_Display;
        private final Integer m_BusyID;
        /**
         * Receives the bDisableShells value from asyncShowWhile.
         */
        private final boolean m_bReEnableShells;
        private final IAsyncShowWhileCallback m_Callback;

        public AsyncBusyThread(final Runnable myRunnable, final Display display, final Integer busyID,
                               final boolean bReEnableShells, final IAsyncShowWhileCallback callback) {
            super("CustomBusyIndicatorRunner");
            this.m_MyRunnable = myRunnable;
            this.m_Display = display;
            this.m_BusyID = busyID;
            this.m_bReEnableShells = bReEnableShells;
            this.m_Callback = callback;
        }

        @Override
        public void run() {
            // Only Exception is caught here, so an Error skips jobFailed but still passes through
            // the finally block.
            try {
                this.m_MyRunnable.run();

                // An exception from jobFinished is swallowed, so it is never reported as a failure
                // of the job itself.
                try {
                    if (this.m_Callback != null) {
                        this.m_Callback.jobFinished();
                    }
                } catch (final Exception e) {
                    // ignore
                }
            } catch (final Exception e) {
                if (this.m_Callback != null) {
                    this.m_Callback.jobFailed(e);
                }
            } finally {
                try {
                    // Called from the worker thread, so this goes through syncExec; any exception
                    // is swallowed so that busyFeedbackStopped still runs.
                    stopBusyCore(this.m_Display, this.m_BusyID, this.m_bReEnableShells);
                } catch (final Exception e) {
                    // ignore
                }

                if (this.m_Callback != null) {
                    // Like the other callbacks, this runs on the worker thread, not the UI thread,
                    // and comes after the shells have been reset.
                    this.m_Callback.busyFeedbackStopped();
                }
            }
        }
    }

}
