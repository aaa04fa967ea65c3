/*
 * Shows balloon notifications from an icon in the system tray of the default display and reports a
 * click on the balloon to a callback. The constructor adds the tray item with its image, and the
 * listener methods pass clicks on the icon itself straight to that item. Each show call builds a
 * fresh balloon, attaches it to the tray item and makes both visible. When that balloon hides, the
 * tray icon is hidden again.
 */
package com.prironix.commons.ui.notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.TrayItem;

public class TrayTooltipNotification {

    private final TrayItem m_trayItem;

    /** The hidden parent of the last balloon; the next show disposes it with its balloon. */
    private Shell m_tooltipShell;

    /**
     * Must be called where Display.getDefault() returns the display whose tray should hold the
     * icon, since the item is created there.
     */
    public TrayTooltipNotification(final Image trayImage) {

        this.m_trayItem = new TrayItem(Display.getDefault().getSystemTray(), SWT.NONE);

        this.m_trayItem.setImage(trayImage);
    }

    public void addTrayIconSelectionListener(final SelectionListener listener) {
        this.m_trayItem.addSelectionListener(listener);
    }

    public void removeTrayIconSelectionListener(final SelectionListener listener) {
        this.m_trayItem.removeSelectionListener(listener);
    }

    public void show(final String strTitle, final String strMessage, final ITrayNotificationCallbackHandler callback) {

        // Each call creates a new, never-shown Shell as the tooltip's parent, and disposes the one
        // of the balloon before.
        if (this.m_tooltipShell != null) {
            this.m_tooltipShell.dispose();
        }
        this.m_tooltipShell = new Shell(Display.getDefault());
        final ToolTip tooltip = new ToolTip(this.m_tooltipShell, SWT.BALLOON | SWT.ICON_INFORMATION);

        tooltip.setMessage(strMessage);
        tooltip.setText(strTitle);

        // Hiding the balloon hides the tray icon, and the listener removes itself so it runs only
        // once for this balloon.
        tooltip.addListener(SWT.Hide, new Listener() {

            @Override
            public void handleEvent(final Event event) {
                TrayTooltipNotification.this.m_trayItem.setVisible(false);

                tooltip.removeListener(SWT.Hide, this);
            }
        });

        tooltip.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent evt) {
                // The callback must be non-null, because it is called without a check, and only a
                // click on the balloon reaches it.
                callback.tooltipSelected();

                // Detaches the clicked balloon from the tray item.
                TrayTooltipNotification.this.m_trayItem.setToolTip(null);
            }

        });

        // The icon is made visible and given the tooltip before the balloon itself is shown, so
        // the balloon has a visible tray icon to appear at.
        this.m_trayItem.setVisible(true);
        this.m_trayItem.setToolTip(tooltip);
        tooltip.setVisible(true);

    }

}
