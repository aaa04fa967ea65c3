package com.prironix.commons.ui.webView;

import com.prironix.commons.ui.webView.internal.WeakFragmentProviderWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.util.Callback;

import netscape.javascript.JSObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.LoggerFactory;
import org.w3c.dom.events.EventListener;

/**
 * General base class to display HTML w/o browser URL. The View is fed through a WeakFragmentProviderWrapper,
 * so the view itself only keeps a weak reference to the provider.
 *
 *
 */
public class HTMLFragmentViewer implements ChangeListener<Worker.State> {

	/**
	 * Key used with setData to give the widget a test component name.
	 */
	private static final String JUBULA_COMP_NAME_KEY = "TEST_COMP_NAME";

	/** underlying web view */
	protected final WebViewWidget m_WebViewWidget;

	/** The provider to use */
	private IHTMLFragmentProvider m_Provider;

	/** The underlying fragment provider. Use it only when explicit handling is required. */
	private IHTMLFragmentProvider m_UnderlyingFragmentProvider;

	/**
	 * DPI the zoom factor is normalized to.
	 */
	private static final double TEXT_SIZE_FACTOR_NORMALIZER = 96.0;

	/**
	 * Creates a new HTMLFragmentViewer that uses the given provider as basis. The references to the provider are released on dispose.
	 *
	 * @param cmpParent The parent SWT composite
	 * @param iStyle The SWT style bits
	 * @param provider The provider
	 * @param strWebViewWidgetKey The test component name of the web view widget
	 */
	public HTMLFragmentViewer(Composite cmpParent, final int iStyle, IHTMLFragmentProvider provider, String strWebViewWidgetKey) {
		m_WebViewWidget = new CustomWebViewWidget(cmpParent, iStyle);

		// A null strWebViewWidgetKey is passed on to setData unchanged.
		m_WebViewWidget.setData(JUBULA_COMP_NAME_KEY, strWebViewWidgetKey);

		// set background, fixes possible grey area at resize
		m_WebViewWidget.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		// keep weak reference only
		m_Provider = new WeakFragmentProviderWrapper(provider);
		// Strong reference kept until dispose; it sits alongside the weak wrapper.
		m_UnderlyingFragmentProvider = provider;

		m_WebViewWidget.addStateChangeListener(this);
		// info.html is expected to define updateInfoContent(), which updateContent calls once the
		// page has loaded.
		m_WebViewWidget.loadContent(getInfoFrame());
	}

	/**
	 * Registers an <code>EventListener</code> to be notified, when a link in the currently assigned webpage was clicked.
	 *
	 * @param linkClickedEvent The <code>EventListener</code> to add to the currently assigned webpage.
	 */
	public void setLinkClickedEvent(EventListener linkClickedEvent) {
		m_WebViewWidget.setLinkClickedEvent(linkClickedEvent);
	}

	@Override
	public void changed(ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) {
		// The provider can only be bound once the document has loaded; before that, updateContent
		// does nothing because m_bInitialized is still false.
		if (newState == Worker.State.SUCCEEDED) {
			JSObject win = (JSObject) m_WebViewWidget.executeJSMethod("window");
			win.setMember("provider", m_Provider);
			m_bInitialized = true;
			updateContent();
		}
	}

	/**
	 * Update the contents of the html viewer by retrieving new html from the fragment provider.
	 * Then call window.scrollTo(0,0) on the browser so that the view always starts at the
	 * top.
	 */
	public void updateContent() {
		try {
			// m_bInitialized is declared further down; it is false until the first SUCCEEDED state
			// and again after dispose.
			if (m_bInitialized && !m_WebViewWidget.isDisposed()) {
				m_WebViewWidget.executeJSMethod("updateInfoContent()");
				m_WebViewWidget.executeJSMethod("window.scrollTo(0,0)");
				// Updating the content can replace the links, so the click listener is attached
				// again.
				m_WebViewWidget.reregisterLinkClickedListener();
				m_bReloadedAfterFailure = false;
			}
		} catch (Exception e) {
			// If any script call fails, the info frame is reloaded once; when it succeeds, the state
			// listener sets the provider again and retries the update. A failure right after that
			// reload is logged and not retried, so a lasting failure does not reload forever.
			if (m_bReloadedAfterFailure) {
				m_bReloadedAfterFailure = false;
				LoggerFactory.getLogger(this.getClass()).error("Failed to update the content.", e); //$NON-NLS-1$
			} else {
				m_bReloadedAfterFailure = true;
				m_WebViewWidget.loadContent(getInfoFrame());
			}
		}
	}

	public void setCreatePopupHandler(
			Callback<PopupFeatures, WebEngine> popupHandler) {
		m_WebViewWidget.setCreatePopupHandler(popupHandler);
	}

	public void setContextMenuHandler(IWebViewContextMenuHandler contextMenuHandler) {
		m_WebViewWidget.setContextMenuHandler(contextMenuHandler);
	}

	/**
	 * Set the zoom factor for the browser control, scaled by the current DPI relative to 96 DPI.
	 * Values outside of 1 to 10 are replaced by 1.
	 *
	 * @param dZoomFactor new zoom factor between 1 and 10
	 */
	public void setZoomFactor(double dZoomFactor) {
		// Display.getCurrent() is null off the UI thread, so this must be called on the SWT
		// display thread.
		Display d = Display.getCurrent();
		int iDpi = d.getDPI().x;
		double dTextSizeAwareZoomFactor = dZoomFactor;
		if (dZoomFactor >= 1 && dZoomFactor <= 10) {
			// Scales relative to 96 DPI; for example, a zoom of 2 at 144 DPI gives 2 * 1.5 = 3.
			dTextSizeAwareZoomFactor = dZoomFactor * (iDpi / TEXT_SIZE_FACTOR_NORMALIZER);
		} else {
			// Out-of-range values, including NaN, fall back to 1 scaled by DPI.
			dTextSizeAwareZoomFactor = 1d * (iDpi / TEXT_SIZE_FACTOR_NORMALIZER);
		}
		m_WebViewWidget.setZoomFactor(dTextSizeAwareZoomFactor);
	}

	/**
	 * Hook to handle exceptions of requests. Does nothing by default.
	 *
	 * @param exception The exception that occurred.
	 */
	public void handleRequestException(Exception exception) {
	}

	/**
	 * @return Returns the content of "/com/prironix/commons/ui/webView/info.html".
	 */
	protected String getInfoFrame() {
		// An empty string is returned when reading info.html fails.
		String strInfoFrame = "";
		ClassLoader loader = this.getClass().getClassLoader();
		// If the resource is not found, is stays null and read throws a NullPointerException,
		// which the IOException catch does not handle.
		InputStream is = loader == null ? ClassLoader.getSystemResourceAsStream("/com/prironix/commons/ui/webView/info.html") :
			loader.getResourceAsStream("/com/prironix/commons/ui/webView/info.html");
		try (is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte [] buffer = new byte[2048];
			int iBytesRead = is.read(buffer, 0, buffer.length);
			while (iBytesRead != -1) {
				bos.write(buffer, 0, iBytesRead);
				iBytesRead = is.read(buffer, 0, buffer.length);
			}
			strInfoFrame = bos.toString("UTF-8");
		} catch (IOException e) {
			LoggerFactory.getLogger(this.getClass()).error("Failed to read info.html.", e); //$NON-NLS-1$
		}
		return strInfoFrame;
	}

	/**
	 * Set layout information for the WebViewWidget.
	 *
	 * @param objLayoutData A layout data object which corresponds to the parent composite passed to the
	 * 						constructor {@link #HTMLFragmentViewer(Composite, int, IHTMLFragmentProvider, String)}.
	 */
	public void setLayoutData(Object objLayoutData) {
		m_WebViewWidget.setLayoutData(objLayoutData);
	}

	private boolean m_bInitialized;

	/** True while the info frame is reloaded after a failed update. */
	private boolean m_bReloadedAfterFailure;

	private class CustomWebViewWidget extends WebViewWidget {

		public CustomWebViewWidget(Composite cmpParent, int iStyle) {
			super(cmpParent, iStyle);
		}

		@Override
		protected void disposeAdditionalResources() {
			// Drops both provider references so the viewer no longer holds the provider after
			// dispose.
			m_UnderlyingFragmentProvider = null;
			m_Provider = null;
			m_WebViewWidget.removeStateChangeListener(HTMLFragmentViewer.this);
			try {
				JSObject win = (JSObject) m_WebViewWidget.executeJSMethod("window");
				win.removeMember("provider");
			} catch (Exception e) {
				LoggerFactory.getLogger(this.getClass()).warn("Failed to dispose additional resources for JSObject");
			}
			// Set to false so later updateContent calls on the disposed widget do nothing.
			m_bInitialized = false;
			super.disposeAdditionalResources();
		}

		@Override
		public void handleRequestException(Exception exception) {
			HTMLFragmentViewer.this.handleRequestException(exception);
		}
	}
}
