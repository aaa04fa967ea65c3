/*
 * Installs page-side hooks each time the widget's load worker reaches SUCCEEDED, and gathers
 * details when it reaches FAILED. On success it replaces window.print with a call into a Java
 * print handler, sets that handler and a hyperlink handler as members of the page's window object,
 * and attaches the link-click listener to the newly loaded DOM. On failure it repeats the request
 * with a plain URLConnection to learn the HTTP status and headers, then passes them, or the
 * exception, to the widget's hook methods. The widget is held only weakly, so every callback first
 * checks that it still exists.
 */
package com.prironix.commons.ui.webView;

import com.prironix.commons.ui.webView.internal.WebViewHyperlinkHandler;
import com.prironix.commons.ui.webView.internal.WebViewPrintHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;

import netscape.javascript.JSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.events.EventListener;

public class WebViewStateChangeListener implements ChangeListener<Worker.State> {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(WebViewStateChangeListener.class);
    private final WebViewPrintHandler m_printHandler;
    private final WebViewHyperlinkHandler m_hyperlinkHandler;
    private final LinkClickedRegistrator m_linkClickedRegistrator;
    protected static final String JS_METHOD_WINDOW = "window";
    private static final String JS_WINDOW_PRINT_MEMBER = "ssyPrintHandler";
    /**
     * The replacement function looks up the window member by name when print() is called, not when
     * it is defined, so it can be installed before step 2 sets that member.
     */
    private static final String JS_OVERRIDE_PRINT = "window.print = function () {" + JS_METHOD_WINDOW + "." + JS_WINDOW_PRINT_MEMBER + ".print();};";
    private static final String JS_WINDOW_HYPERLINK_MEMBER = "ssyHyperlinkHandler";
    /** The repeated request runs on the UI thread, so it waits no longer than this, in ms. */
    private static final int REPEAT_REQUEST_TIMEOUT = 5000;
    /**
     * Only a weak reference is kept here; get() returns null once the widget has been collected,
     * and each method checks for that before doing anything.
     */
    private final WeakReference<WebViewWidget> m_WebViewWidgetWeakRef;

    /**
     * The two handlers and the registrator are created once and reused for every page load this
     * listener sees.
     */
    public WebViewStateChangeListener(WebViewWidget wrappedWebView) {
        m_WebViewWidgetWeakRef = new WeakReference<>(wrappedWebView);
        m_printHandler = new WebViewPrintHandler(wrappedWebView);
        m_hyperlinkHandler = new WebViewHyperlinkHandler(wrappedWebView);
        m_linkClickedRegistrator = new LinkClickedRegistrator();
    }

    @Override
    public void changed(ObservableValue<? extends Worker.State> observable, Worker.State oldValue, Worker.State newValue) {
        WebViewWidget webViewWidget = m_WebViewWidgetWeakRef.get();
        // Only SUCCEEDED and FAILED are acted on; other states such as SCHEDULED, RUNNING or
        // CANCELLED fall through both branches and are ignored.
        if (newValue == Worker.State.SUCCEEDED && webViewWidget != null) {
            // provide generic JS extensions:
            
            // 1.) Override js.window.print() to print with our own print-handler
            webViewWidget.executeJSMethod(JS_OVERRIDE_PRINT);
            
            // 2.) Set two members at js.window with handler for print and hyperlinks
            JSObject jsobjWin = (JSObject) (webViewWidget.executeJSMethod(JS_METHOD_WINDOW));
            // setMember exposes the Java object to page scripts under this name, which is the
            // member the print override from step 1 calls.
            jsobjWin.setMember(JS_WINDOW_PRINT_MEMBER, m_printHandler);
            jsobjWin.setMember(JS_WINDOW_HYPERLINK_MEMBER, m_hyperlinkHandler);
            
            // 3.) Add link Clicked Listener
            reregisterLinkClickedListener();
            
        } else if (newValue.equals(Worker.State.FAILED) && webViewWidget != null) {
            LOGGER.warn("Loading of URL " + webViewWidget.getURL() + " failed.");
            // Declared outside the try so the finally block can disconnect it; it stays null for
            // non-HTTP schemes or when an exception is thrown before the cast.
            HttpURLConnection httpURLCon = null;
            try {
                // The page is requested a second time outside the engine to learn the HTTP status
                // and headers, which the failed Worker does not expose. A malformed URL makes
                // URI.create throw IllegalArgumentException, which the catch below handles too.
                URL url = URI.create(webViewWidget.getURL()).toURL();
                URLConnection con = url.openConnection();
                // Each timeout is applied separately, so an unresponsive server can hold the
                // calling thread for about 5000 + 5000 = 10000 ms.
                con.setConnectTimeout(REPEAT_REQUEST_TIMEOUT);
                con.setReadTimeout(REPEAT_REQUEST_TIMEOUT);
                con.setRequestProperty("User-Agent", 
                        "");
                con.setRequestProperty("Accept", 
                        "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
                con.setRequestProperty("Accept-Charset", 
                        "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
                con.setRequestProperty("Accept-Encoding", 
                        "gzip, inflate");
                con.setRequestProperty("Accept-Language", 
                        "de-de,en-us;q=0.8,en;q=0.7");
                con.setRequestProperty("Upgrade-Insecure-Requests", 
                        "1");
                // Schemes such as file: or jar: give non-HTTP connection types; for those only the
                // class name is logged and neither hook is called.
                if (con instanceof HttpURLConnection) {
                    httpURLCon = (HttpURLConnection)con;
                    // getResponseCode sends the request and reads the status line, so a refused
                    // connection or a timeout surfaces here as an IOException.
                    int iStatusCode = httpURLCon.getResponseCode();
                    LOGGER.warn(webViewWidget.getURL() + ": HTTP " 
                            + iStatusCode + ". Proceeding with failed request handling...");
                    // Receives the FAILED state together with the status and every response header
                    // field.
                    webViewWidget.handleFailedRequest(newValue, iStatusCode, httpURLCon.getHeaderFields());
                } else {
                    LOGGER.info(con.getClass().getName());
                }           
            } catch (IOException | IllegalArgumentException e) {
                LOGGER.error("Repeating request " + webViewWidget.getURL() 
                        + " for more details failed. Proceeding with exception handling...", e);
                webViewWidget.handleRequestException(e);
            } finally {
                if (httpURLCon != null) {
                    httpURLCon.disconnect();
                }
            }
        }
    }
    
    /**
     * The listener is stored for all later loads and attached to the current document at once, so
     * it works without waiting for the next SUCCEEDED.
     */
    public void setLinkClickedEvent(EventListener linkClickedEvent) {
        m_linkClickedRegistrator.setEventListener(linkClickedEvent);
        reregisterLinkClickedListener();
    }
    
    /**
     * Does nothing once the widget is gone; changed() calls this after each successful load
     * because each load gives the engine a new Document.
     */
    public void reregisterLinkClickedListener() {
        WebViewWidget webViewWidget = m_WebViewWidgetWeakRef.get();
        if(webViewWidget != null) {
            m_linkClickedRegistrator.registerListener(webViewWidget.getUnderlyingDOM());
        }
    }
}
