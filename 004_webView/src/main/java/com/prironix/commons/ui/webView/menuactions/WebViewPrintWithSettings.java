/*
 * Menu action, on the platform shortcut plus P, that prints the web view's page after the user
 * picks a printer and settings. It mirrors the plain print action except for the label, the
 * accelerator and passing true to WebViewPrintDialog. The dialog then shows the JavaFX print
 * dialog owned by the view's window and cancels the job if the user backs out; otherwise the
 * engine prints into the job and the job is ended.
 */
package com.prironix.commons.ui.webView.menuactions;

import com.prironix.commons.ui.webView.IWebViewAction;
import com.prironix.commons.ui.webView.IWebViewPrintHandler;
import com.prironix.commons.ui.webView.internal.WebViewMessages;
import com.prironix.commons.ui.webView.internal.WebViewPrintDialog;

import javafx.print.PrinterJob;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.web.WebView;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.swt.widgets.Display;

public class WebViewPrintWithSettings implements IWebViewAction {
	
	public static String ID = "com.prironix.commons.ui.webView.menuactions.WebViewPrintWithSettings";
	
	
	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getLabel() {
		return WebViewMessages.getInstance().getStaticText("S_WebViewPrintWithSettings_Label_Text");
	}

	@Override
	public Image getImage() {
		return MenuActionImages.load("/icons/misc/WebViewPrintImage_16e.png", WebViewPrint.class);
	}

	@Override
	public KeyCombination getAccelerator() {
		return new KeyCodeCombination(KeyCode.P, KeyCombination.SHORTCUT_DOWN);
	}

	@Override
	public boolean isEnabled(WebView webView) {
		// Every installed print service is listed; with none the action is disabled.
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
					// true asks the dialog to show the printer choice first.
					WebViewPrintDialog webViewPrintDialog = new WebViewPrintDialog(Display.getCurrent().getActiveShell(), webView, new IWebViewPrintHandler() {
						@Override
						public void print(PrinterJob job) {
							webView.getEngine().print(job);
						}
					}, true);
					webViewPrintDialog.open();
				}
			}
		);
	}

}
