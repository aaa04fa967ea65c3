package com.prironix.commons.ui.webView;

/**
 * Provider for html-fragment to display in a web view.
 *
 *
 */
public interface IHTMLFragmentProvider {

	/**
	 * Generates a fragment for display.
	 *
	 * @return Content as string. Null, if there is no content.
	 */
	public String getFragmentContent();
}
