/*
 * Adds keyboard zoom to a WebView: a KEY_RELEASED handler reacts to the platform shortcut key held
 * together with minus, plus or zero, from the main keys or the numeric keypad. Minus and plus
 * change the zoom by a fixed additive step, with a lower bound, and zero restores normal size. The
 * handler keeps no state and takes the WebView from the event source; the outer class holds the
 * view weakly and keeps the handler so dispose can remove it.
 */
package com.prironix.commons.ui.webView;

import java.lang.ref.WeakReference;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

public class WebViewZoomHandler {
    
    /**
     * Static and without fields, so one instance could serve any WebView; the view to change is
     * found from each event.
     */
    public static class WebViewZoomKeyEventHandler implements EventHandler<KeyEvent> {
        @Override
        public void handle(KeyEvent event) {
            // Events whose source is not a WebView are ignored.
            if (event.getSource() instanceof WebView) {
                WebView webView = (WebView)event.getSource();
                // isShortcutDown checks Ctrl on most platforms and Meta on macOS.
                if (event.isShortcutDown()) {
                    KeyCode keyCode = event.getCode();
                    if (keyCode.equals(KeyCode.MINUS) || keyCode.equals(KeyCode.SUBTRACT)) {
                        decreaseZoom(webView);
                    } else if (keyCode.equals(KeyCode.PLUS) || keyCode.equals(KeyCode.ADD)) {
                        increaseZoom(webView);
                    } else if (keyCode.equals(KeyCode.DIGIT0)|| keyCode.equals(KeyCode.NUMPAD0)) {
                        resetZoom(webView);
                    }
                }
            }
        }
    }
    
    /**
     * Zoom changes additively: starting at 1.0, two presses give 1.2. The decrease stops at one
     * step, so the zoom stays positive.
     */
    private static double ZOOM_STEP = 0.1;
    /**
     * 1.0 is the WebView's normal, unscaled size.
     */
    private static double ZOOM_RESET_VALUE = 1.0;

    private final WeakReference<WebView> m_WebViewWeakRef;
    
    private WebViewZoomKeyEventHandler m_webViewZoomKeyEventHandler;
    
    public WebViewZoomHandler(WebView webView) {
        m_WebViewWeakRef = new WeakReference<WebView>(webView);
        m_webViewZoomKeyEventHandler = new WebViewZoomKeyEventHandler();
        // Added as a handler of its own, so dispose can remove it again.
        webView.addEventHandler(KeyEvent.KEY_RELEASED, m_webViewZoomKeyEventHandler);
    }
    
    /**
     * Removes the handler if the WebView is still reachable; either way the handler reference is
     * dropped.
     */
    public void dispose() {
        WebView webView = m_WebViewWeakRef.get();
        if (webView != null) {
            webView.removeEventHandler(KeyEvent.KEY_RELEASED, m_webViewZoomKeyEventHandler);
        }
        m_webViewZoomKeyEventHandler = null;
    }
    
    private static void increaseZoom(WebView webview) {
        // No upper limit is applied, so repeated presses keep adding 0.1.
        webview.setZoom(webview.getZoom() + ZOOM_STEP);
    }

    private static void decreaseZoom(WebView webview) {
        // Example: at 0.15 the difference of 0.05 is raised to 0.1 by Math.max, so one step is the
        // smallest zoom reachable by key.
        webview.setZoom(Math.max(ZOOM_STEP, webview.getZoom() - ZOOM_STEP));
    }

    private static void resetZoom(WebView webview) {
        webview.setZoom(ZOOM_RESET_VALUE);
    }
}
