package com.prironix.commons.ui.widgets;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.ToolBar;

/**
 * {@link ToolBarManager} that disposes itself and removes all items when its {@link ToolBar} is disposed.
 */
public class SSYToolBarManager extends ToolBarManager {

	/**
	 * Constructor
	 *
	 * @param toolBar
	 *            The managed {@link ToolBar}
	 */
	public SSYToolBarManager(ToolBar toolBar) {
		super(toolBar);

		// Ties the manager's lifetime to its toolbar. Disposing the toolbar disposes the manager
		// and clears its contribution items.
		toolBar.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				dispose();
				removeAll();
			}
		});
	}
}
