package com.prironix.commons.ui.webView;

import com.prironix.commons.ui.webView.menuactions.WebViewCopy;
import com.prironix.commons.ui.webView.menuactions.WebViewPrint;
import com.prironix.commons.ui.webView.menuactions.WebViewPrintWithSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Default ContextMenuHandler containing standard menu entries.
 *
 *
 */
public class WebViewContextMenuHandler extends AbstractWebViewContextMenuHandler {

	/**
	 * Actions used to define the context menu.
	 */
	protected List<IWebViewAction> m_Actions = new ArrayList<>();

	/**
	 * Creates a new WebViewContextMenuHandler
	 */
	public WebViewContextMenuHandler() {
		// The order here is the order of the menu items.
		m_Actions.add(new WebViewCopy());
		m_Actions.add(new WebViewPrint());
		m_Actions.add(new WebViewPrintWithSettings());
	}

	/**
	 * Get an unmodifiable list of the WebViewAction to be added to the context menu
	 *
	 * @return unmodifiable list of the WebViewAction to be added to the context menu
	 */
	@Override
	protected List<IWebViewAction> getWebViewActions() {
		// A view onto the list, so later changes to m_Actions show up in it.
		return Collections.unmodifiableList(m_Actions);
	}
}
