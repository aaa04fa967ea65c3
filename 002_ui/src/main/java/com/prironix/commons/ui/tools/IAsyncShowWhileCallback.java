/*
 * Receives the outcome of a CustomBusyIndicator background run, on its worker thread.
 */
package com.prironix.commons.ui.tools;

public interface IAsyncShowWhileCallback {

    public void jobFinished();

    public void jobFailed(Exception e);

    public void busyFeedbackStopped();

}
