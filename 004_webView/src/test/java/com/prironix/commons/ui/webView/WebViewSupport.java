package com.prironix.commons.ui.webView;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebView;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Helpers for the WebView tests: they run on the SWT thread, which is also the FX thread. */
final class WebViewSupport {

	private WebViewSupport() {
	}

	/**
	 * The fill layout lets the one widget of a test fill the 600 x 400 shell.
	 */
	static Shell shell() {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(600, 400);
		Platform.setImplicitExit(false); // closing the last FXCanvas must not end the FX toolkit
		return shell;
	}

	/** Pumps the SWT loop until the page load reports SUCCEEDED. */
	static void waitLoaded(WebViewWidget widget) {
		// After 20 s an AssertionError reports the last state, so a failed or stuck load ends the
		// test instead of hanging it.
		long end = System.currentTimeMillis() + 20_000;
		while (widget.getLoadWorker().getState() != Worker.State.SUCCEEDED) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("page not loaded: " + widget.getLoadWorker().getState());
			}
			pump(20);
		}
		// The extra 50 ms run the events queued with the load before the test reads the page.
		pump(50);
	}

	/**
	 * Events run for at least lMillis; the 5 ms sleep happens only when the queue is empty. An
	 * interrupt sets the flag again, and the loop goes on until the time is up.
	 */
	static void pump(long lMillis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + lMillis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	static WebView webView(WebViewWidget widget) {
		// This relies on the scene root being a VBox whose first child is the WebView. Any other
		// layout throws a ClassCastException.
		return (WebView) ((javafx.scene.layout.VBox) widget.getScene().getRoot()).getChildren().get(0);
	}

	/**
	 * Only direct children are searched; the first match wins.
	 */
	static WebViewWidget widgetIn(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof WebViewWidget widget) {
				return widget;
			}
		}
		throw new AssertionError("no WebViewWidget");
	}
}
