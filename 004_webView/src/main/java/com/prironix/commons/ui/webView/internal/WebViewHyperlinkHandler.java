/*
 * Opens a URL string in the system's default browser through AWT Desktop; on a malformed URI or an
 * I/O failure it asks the weakly held widget to show its failure dialog for that URL.
 */
package com.prironix.commons.ui.webView.internal;

import com.prironix.commons.ui.webView.WebViewWidget;

import java.awt.Desktop;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;

public class WebViewHyperlinkHandler {

	private final WeakReference<WebViewWidget>			m_webViewWidgetRef;
	
	
	
	
	public WebViewHyperlinkHandler(WebViewWidget webViewWidget) {
		m_webViewWidgetRef = new WeakReference<WebViewWidget>(webViewWidget);
	}
	
	
	public void openHyperlinkExternally(String strURL) {
		try {
			Desktop.getDesktop().browse(new URI(strURL));
		} catch (IOException | URISyntaxException e) {
			m_webViewWidgetRef.get().showOpenLinkInExternalBrowserFailedDialog(strURL);
		}
	}
}
