package com.prironix.commons.ui.webView;

import javafx.print.PrinterJob;

/**
 * This interface is to support print capabilities
 *
 *
 */
public interface IWebViewPrintHandler {

	/** This method is the main method for print support */
	public void print(PrinterJob printjob);
}
