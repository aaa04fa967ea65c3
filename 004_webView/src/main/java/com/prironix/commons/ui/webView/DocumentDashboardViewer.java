/*
 * Shows a dashboard page in a WebView inside an SWT composite and lets page scripts call back into
 * Java through window.editorSupport. A state listener sets that member on the page, link clicks go
 * to ExternOpenLinkClickedEvent, and a mouse click handler resizes a zoomed SVG to the viewport.
 * Callers mark changes with contentChanged and reload lazily through contentShown. On dispose the
 * listener and the script member are removed before the widget releases its own resources.
 */
package com.prironix.commons.ui.webView;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentDashboardViewer {

	private IEditorSupport m_editorSupport;

	private final WebViewWidget m_webViewWidget;

	private AddEditorSupportStateChangeListener m_AddEditorSupportListener;

	private class AddEditorSupportStateChangeListener implements ChangeListener<Worker.State> {

		/**
		 * Runs on every load state change, whatever newState is, so window.editorSupport is set
		 * again at each step of a load and page scripts can call openInNewEditor and isDirty.
		 */
		@Override
		public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
			JSObject win = (JSObject) m_webViewWidget.executeJSMethod("window");
			win.setMember("editorSupport",
					m_editorSupport);
		}
	}

	public DocumentDashboardViewer(Composite parent, final int iStyle, IEditorSupport editorSupport) {
		m_webViewWidget = new CustomWebViewWidget(parent, iStyle);
		m_editorSupport = editorSupport;
		m_AddEditorSupportListener = new AddEditorSupportStateChangeListener();
		m_webViewWidget.addStateChangeListener(m_AddEditorSupportListener);

		// Links whose protocol is not SSYDBP, SSYDBR or SSYCPR open in the system browser instead
		// of the view.
		m_webViewWidget.setLinkClickedEvent(new ExternOpenLinkClickedEvent());
	}

	public void setURL(String strUrl) {
		m_webViewWidget.setURL(strUrl);
	}

	public void setFocus() {
		m_webViewWidget.setFocus();
	}

	/**
	 * Marks the content as changed, so the next call of contentShown reloads it.
	 */
	public void contentChanged() {
		m_bReloadRequired = true;
	}

	/**
	 * Calls reload if the content has changed since calling contentShown the last time
	 */
	public void contentShown() {
		if(m_bReloadRequired) {
			// The flag is cleared before reloading, so two contentChanged calls followed by two
			// contentShown calls reload exactly once.
			m_bReloadRequired = false;
			reload();
		}
	}

	public void reload() {
		m_webViewWidget.reload();
	}

	public boolean isDisposed() {
		return m_webViewWidget.isDisposed();
	}

	private boolean m_bReloadRequired = false;

	private class CustomWebViewWidget extends WebViewWidget {

		public CustomWebViewWidget(Composite parent, int iStyle) {
			super(parent, iStyle);
		}

		@Override
		protected void addAdditionalListener(WebView webView, final WebEngine webEngine) {
			// On each click, looks for the element with id "zoomed" and its svg child.
			webView.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					Document docCurrentWebPage = webEngine.getDocument();
					if(docCurrentWebPage != null) {
						Element eleCurrentlyZoomedDiv = docCurrentWebPage.getElementById("zoomed");
						if(eleCurrentlyZoomedDiv != null) {
							Element eleCurrentlyZoomedSVG = getSVGChild(eleCurrentlyZoomedDiv);
							if(eleCurrentlyZoomedSVG != null) {
								String strCurHeight = eleCurrentlyZoomedSVG.getAttribute("height");
								String strCurWidth = eleCurrentlyZoomedSVG.getAttribute("width");
								// Only an exact pair of "100%" values is rewritten; height "100%"
								// with width "50%" stays unchanged.
								if(strCurHeight != null && strCurHeight.equals("100%") &&
										strCurWidth != null && strCurWidth.equals("100%")) {
									eleCurrentlyZoomedSVG.setAttribute("height", "100vh");
									eleCurrentlyZoomedSVG.setAttribute("width", "100vw");
								}
							}
						}
					}

				}

				/**
				 * This method searches for a child of the given <code>Element</code>, which is an instance of <code>Element</code>
				 * and local name "svg".
				 *
				 * @param eleParent The <code>Element</code> whose children should be searched for an "svg" child.
				 * @return Returns the "svg" child, if the child was found, otherwise <code>null</code> is returned.
				 */
				private Element getSVGChild(Element eleParent) {
					Element eleSVG = null;
					NodeList currentlyZoomedDivChildren = eleParent.getChildNodes();
					// The loop never breaks, so with several svg children the last one is
					// returned.
					for(int i = 0; i < currentlyZoomedDivChildren.getLength(); i++) {
						Node curChild = currentlyZoomedDivChildren.item(i);
						String strCurChildLocalName = curChild.getLocalName();
						// Text and comment nodes have no local name, so the null check skips them
						// before the name comparison.
						if(curChild instanceof Element && strCurChildLocalName != null && strCurChildLocalName.equalsIgnoreCase("svg")) {
							eleSVG = (Element) curChild;
						}
					}
					return eleSVG;
				}
			});
		}

		@Override
		protected void disposeAdditionalResources() {
			// The listener is removed first, so no later state change can put editorSupport back
			// after it is removed below.
			m_webViewWidget.removeStateChangeListener(m_AddEditorSupportListener);
			m_editorSupport = null;
			m_AddEditorSupportListener = null;
			try {
				JSObject win = (JSObject) m_webViewWidget.executeJSMethod("window");
				win.removeMember("editorSupport");
			} catch (Exception e) {
				LoggerFactory.getLogger(this.getClass()).error("Failed to dispose additional resources from JSObject",
						e);
			}
			super.disposeAdditionalResources();
		}
	}
}
