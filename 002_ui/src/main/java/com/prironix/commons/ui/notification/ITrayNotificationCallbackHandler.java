/*
 * Callback that TrayTooltipNotification invokes when the user clicks a shown balloon.
 */
package com.prironix.commons.ui.notification;

public interface ITrayNotificationCallbackHandler {

    void tooltipSelected();

}
