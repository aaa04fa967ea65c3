package com.prironix.commons.ui.webView.internal;

import com.prironix.commons.ui.webView.IWebViewPrintHandler;
import com.prironix.commons.ui.webView.WebViewWidget;

import java.lang.ref.WeakReference;

import javafx.print.PrinterJob;

import org.eclipse.swt.widgets.Display;

/**
 * Prints the widget through a WebViewPrintDialog that shows the printer selection dialog; the
 * widget is held only weakly.
 */
public class WebViewPrintHandler {

	private final WeakReference<WebViewWidget>			m_webViewWidgetRef;
	
	
	
	
	public WebViewPrintHandler(WebViewWidget webViewWidget) {
		m_webViewWidgetRef = new WeakReference<WebViewWidget>(webViewWidget);
	}
	
	
	public void print() {
		CustomPrintHandler printHandler = new CustomPrintHandler();
		WebViewWidget webViewWidget = m_webViewWidgetRef.get();
		if (webViewWidget != null) {
			// The window of the widget's scene owns the print dialog. The scene's root stands for
			// the scene, also when no node in it has the focus.
			WebViewPrintDialog webViewPrintDialog = new WebViewPrintDialog(Display.getCurrent().getActiveShell(), webViewWidget.getScene().getRoot(), printHandler, true);
			webViewPrintDialog.open();
		}
	}
	
	/**
	 * Looks up the widget again when the job runs and skips printing if it has been collected by
	 * then.
	 */
	private class CustomPrintHandler implements IWebViewPrintHandler {
	
		@Override
		public void print(PrinterJob job) {
			WebViewWidget webViewWidget = m_webViewWidgetRef.get();
			if (webViewWidget != null) {
				webViewWidget.print(job);
			}
		}
	}
}
