/*
 * Menu action with no accelerator that prints the web view's page to the default printer without
 * asking for a printer. It is enabled while at least one print service is installed. run defers to
 * the SWT display, where a WebViewPrintDialog runs its own event loop, creates the job and passes
 * it to a handler that lets the engine print the page.
 */
package com.prironix.commons.ui.webView.menuactions;

import com.prironix.commons.ui.webView.IWebViewAction;
import com.prironix.commons.ui.webView.IWebViewPrintHandler;
import com.prironix.commons.ui.webView.internal.WebViewMessages;
import com.prironix.commons.ui.webView.internal.WebViewPrintDialog;

import javafx.print.PrinterJob;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.scene.web.WebView;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.swt.widgets.Display;

public class WebViewPrint implements IWebViewAction {
	
	public static String ID = "com.prironix.commons.ui.webView.menuactions.WebViewPrint";
	
	
	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getLabel() {
		return WebViewMessages.getInstance().getStaticText("S_WebViewPrint_Label_Text");
	}

	@Override
	public Image getImage() {
		return MenuActionImages.load("/icons/misc/WebViewPrintImage_16e.png", WebViewPrint.class);
	}

	@Override
	public KeyCombination getAccelerator() {
		return null;
	}

	@Override
	public boolean isEnabled(WebView webView) {
		// Null flavor and attributes ask for every installed service, so zero services disables
		// the action.
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
		if (printServices.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void run(final WebView webView) {
		Display.getCurrent().asyncExec(
				new Runnable() {
					@Override
					public void run() {
						// The web view itself is the node whose window owns the dialog; false
						// skips the printer choice dialog.
						WebViewPrintDialog webViewPrintDialog = new WebViewPrintDialog(Display.getCurrent().getActiveShell(), webView, new IWebViewPrintHandler() {
							@Override
							public void print(PrinterJob job) {
								webView.getEngine().print(job);
							}
						}, false);
						webViewPrintDialog.open();
					}
				}
			);
	}

}
