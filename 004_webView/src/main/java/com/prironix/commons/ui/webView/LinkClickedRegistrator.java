package com.prironix.commons.ui.webView;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Helper class to register the <code>EventListener</code> to all links shown
 * within a webpage.
 *
 *
 */
public class LinkClickedRegistrator {

	/** The <code>EventListener</code> to be added to all links in a webpage. */
	private EventListener m_linkClickedEvent = null;

	/**
	 * Sets the <code>EventListener</code> which should be attached to all
	 * links in the passed <code>Document</code>. If it is <code>null</code>,
	 * no listener is registered.
	 *
	 * @param linkClickedEvent
	 *            The <code>EventListener</code>, which should be attached to
	 *            all links in the passed <code>Document</code> or
	 *            <code>null</code>.
	 */
	public void setEventListener(EventListener linkClickedEvent) {
		this.m_linkClickedEvent = linkClickedEvent;
	}

	/**
	 * Searches the <code>Document</code> for links and registers the stored
	 * <code>EventListener</code> to be notified when a link was clicked.
	 *
	 * @param document
	 *            The <code>Document</code> whose "a" elements get the listener.
	 */
	public void registerListener(Document document) {
		// Does nothing when no listener is set or the document is null, for example before a page
		// has loaded.
		if (m_linkClickedEvent != null && document != null) {
			NodeList linkItems = document.getElementsByTagName("a"); //$NON-NLS-1$
			// Each call adds the listener to every "a" element again. Whether the DOM drops
			// duplicates of the same listener decides whether a repeated call fires it twice.
			if (linkItems != null)
				for (int linkIndex = 0; linkIndex < linkItems.getLength(); linkIndex++)
					((EventTarget) linkItems.item(linkIndex)).addEventListener("click", //$NON-NLS-1$
							m_linkClickedEvent, false);
		}
	}
}
