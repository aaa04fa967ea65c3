package com.prironix.commons.ui.webView;

import javafx.scene.control.ContextMenu;
import javafx.scene.web.WebView;

/**
 * Fill Context Menu to defined actions.
 *
 *
 */
public interface IWebViewContextMenuHandler {

	/**
	 * Fill a given contextMenu with its entries.
	 *
	 * @param webView Current web view whose context menu shall be filled.
	 * @param contextMenu Current context menu to fill.
	 */
	public void fillContextMenu(WebView webView, ContextMenu contextMenu);

}
