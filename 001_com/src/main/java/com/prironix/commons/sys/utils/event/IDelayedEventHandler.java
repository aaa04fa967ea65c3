package com.prironix.commons.sys.utils.event;

/**
 * This interface must be implemented by the handler that deals with the delayed event.
 *
 */
public interface IDelayedEventHandler
{
  /**
   * Callback method that is called by the DelayedEventController.
   */
  public void handleEvent();
}
