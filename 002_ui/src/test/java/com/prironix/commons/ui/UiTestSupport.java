package com.prironix.commons.ui;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Helpers for the in-framework UI tests: they run on the SWT thread and drive dialogs from timers. */
public final class UiTestSupport {

	private UiTestSupport() {
	}

	public static Display display() {
		return Display.getDefault();
	}

	/** Runs the action once the event loop of a dialog that is about to open is running. */
	public static void later(Runnable action) {
		display().timerExec(300, action);
	}

	/** Processes pending events for a while. */
	public static void pump(long lMillis) {
		long end = System.currentTimeMillis() + lMillis;
		while (System.currentTimeMillis() < end) {
			// The loop runs until the deadline even while events keep coming. When no event is
			// waiting, it sleeps 10 ms rather than spin.
			if (!display().readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set; pumping goes on until the time is up.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	public static Shell shellTitled(String strTitle) {
		for (Shell shell : display().getShells()) {
			if (!shell.isDisposed() && strTitle.equals(shell.getText())) {
				return shell;
			}
		}
		// Throws instead of returning null, so a dialog that never opened fails the test with its
		// title.
		throw new AssertionError("no shell titled " + strTitle);
	}

	/**
	 * Searches depth first in child order and returns the first match. The parent itself is never
	 * tested, and null means no match.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> condition) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && condition.test((T) child)) {
				return (T) child;
			}
			if (child instanceof Composite composite) {
				T found = find(composite, type, condition);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the button with this label in the shell with this title. */
	public static void press(String strShellTitle, String strButtonLabel) {
		Button button = find(shellTitled(strShellTitle), Button.class, b -> strButtonLabel.equals(b.getText()));
		if (button == null) {
			throw new AssertionError("no button " + strButtonLabel);
		}
		// Sends the selection straight to the listeners without a mouse event.
		button.notifyListeners(SWT.Selection, new Event());
	}
}
