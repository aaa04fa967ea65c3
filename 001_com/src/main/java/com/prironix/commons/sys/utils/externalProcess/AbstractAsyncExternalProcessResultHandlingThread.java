/*
 * Waits on its own thread until the given process has ended and then passes it to the subclass's
 * handleCompleted; an interrupt is cleared and the waiting resumes.
 */
package com.prironix.commons.sys.utils.externalProcess;

public abstract class AbstractAsyncExternalProcessResultHandlingThread extends Thread
{

  protected final Process m_MyProcess;

  public AbstractAsyncExternalProcessResultHandlingThread(Process process)
  {
    super("ExternalProcessKillerThread");
    this.m_MyProcess = process;
  }

  @Override
  public void run()
  {
    while (m_MyProcess.isAlive())
    {
      try
      {
        m_MyProcess.waitFor();
      }
      catch (InterruptedException e)
      {
        interrupted();
      }
    }
    handleCompleted(m_MyProcess);
  }

  public abstract void handleCompleted(Process process);

}
