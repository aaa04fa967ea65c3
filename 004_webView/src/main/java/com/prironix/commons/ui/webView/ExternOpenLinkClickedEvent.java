package com.prironix.commons.ui.webView;

import java.awt.Desktop;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * Opens external links in the default system browser.
 *
 *
 */
public class ExternOpenLinkClickedEvent implements EventListener {

	private enum Protocols {
		SSYDBP, SSYDBR, SSYCPR
	}

	/** Opens external links in the default system browser. */
	@Override
	public void handleEvent(Event event) {
		try {
			// The link the listener is registered on, also when an element inside it was clicked.
			String strUrl = event.getCurrentTarget().toString();
			if (isExtern(strUrl)) {
				// Cancelling the default stops the WebView from also navigating to the external
				// link.
				Desktop.getDesktop().browse(URI.create(strUrl));
				event.preventDefault();
			}
		} catch (IOException | IllegalArgumentException e) {
			// A link that cannot be opened, or is no valid URI, stays with the WebView.
		}
	}

	private static boolean isExtern(String strUrl) {
		try {
			URL url = new URI(strUrl).toURL();
			// valueOf throws IllegalArgumentException for any protocol that is not one of the
			// three, and that is caught below as "extern". For example, "http" is opened in the
			// system browser.
			Protocols protocol = Protocols.valueOf(url.getProtocol().toUpperCase());
			return protocol != Protocols.SSYDBP && protocol != Protocols.SSYDBR && protocol != Protocols.SSYCPR;
		} catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
			// URLs that cannot be parsed are also handled as external.
			return true;
		}
	}
}
