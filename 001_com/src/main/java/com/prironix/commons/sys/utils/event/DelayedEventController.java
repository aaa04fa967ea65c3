/*
 * Debounces bursts of calls into one handler callback: each event() marks a pending event and
 * stamps the time, and the controller's own thread, started by the constructor, polls every 50 ms
 * and calls the handler once the time since the latest event exceeds the delay. cancel() drops a
 * pending event and dispose() ends the polling loop.
 */
package com.prironix.commons.sys.utils.event;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

public final class DelayedEventController extends Thread
{
  private static final long DELAY_DEFAULT = 350;

  private static AtomicInteger s_iInstCount = new AtomicInteger();

  private long m_lDelay = DELAY_DEFAULT;

  private boolean m_bRunning = true;

  private IDelayedEventHandler m_Handler;

  private volatile boolean m_bHandled = true;

  private volatile long m_lTimestamp = 0L;

  public DelayedEventController(IDelayedEventHandler handler)
  {
    // The shared counter gives each thread a distinct name, such as DelayedEventController-1, then
    // -2.
    setName("DelayedEventController-" + s_iInstCount.incrementAndGet());
    this.m_Handler = handler;
    start();
  }

  public void setDelay(long lDelay)
  {
    // Delays below 10 ms are raised to 10 ms.
    if (lDelay < 10)
    {
      lDelay = 10;
    }
    m_lDelay = lDelay;
  }

  public void dispose()
  {
    m_Handler = null;
    m_bRunning = false;
    interrupt();
  }

  public boolean isRunning()
  {
    if (m_bRunning && isAlive())
    {
      return true;
    }
    return false;
  }

  @Override
  public void run()
  {
    while (m_bRunning)
    {
      try
      {
        // Each event() pushes the stamp forward, so with the 350 ms default, events at 0, 200 and
        // 400 ms give one callback, at roughly 750 to 800 ms.
        if (!m_bHandled && (System.currentTimeMillis() - m_lTimestamp) > m_lDelay)
        {
          sendEvent();
        }

        sleep(50);
      }
      catch (InterruptedException e)
      {
        interrupted();
      }
    }
  }

  public void event()
  {
    m_bHandled = false;
    m_lTimestamp = System.currentTimeMillis();
  }

  private void sendEvent()
  {
    if (m_bHandled == false)
    {
      m_bHandled = true;
      try
      {
        m_Handler.handleEvent();
      }
      catch (Exception exx)
      {
        LoggerFactory.getLogger(getClass()).error("Failed to handle event.", exx);
      }
    }
  }

  public void cancel()
  {
    m_bHandled = true;
  }

}
