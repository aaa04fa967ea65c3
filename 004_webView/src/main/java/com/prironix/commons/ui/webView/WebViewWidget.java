/*
 * An SWT canvas that hosts a JavaFX WebView in a VBox scene and wraps its WebEngine with methods
 * for loading pages, running scripts, history navigation, printing, zoom and context menus. The
 * constructor attaches a WebViewStateChangeListener to the engine's load worker and a
 * WebViewZoomHandler to the view, then calls a protected hook so subclasses can add their own
 * listeners. Subclasses can also override handleFailedRequest and handleRequestException, which
 * the state listener calls after a failed load, and disposeAdditionalResources. On SWT dispose a
 * flag is set first so isDisposed reports true, then the listeners, nodes and engine are released
 * and their fields set to null, so most methods must not be called after disposal.
 */
package com.prironix.commons.ui.webView;

import com.prironix.commons.ui.SsyMessageDialog;
import com.prironix.commons.ui.webView.internal.WebViewMessages;

import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.embed.swt.FXCanvas;
import javafx.event.EventHandler;
import javafx.print.PrinterJob;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebErrorEvent;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.util.Callback;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.events.EventListener;

public class WebViewWidget extends FXCanvas {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(WebViewWidget.class);
    
    private WebView m_WebView;
    private WebEngine m_WebEngine;
    private ContextMenu m_ContextMenu;
    private VBox m_Root;
    /**
     * Set by the dispose listener before any cleanup runs, so isDisposed already reports true
     * while SWT is still dispatching the dispose event.
     */
    private boolean m_bIsInDisposing = false;
    private WebViewStateChangeListener m_webViewStateChangeListener;
    /**
     * Created in the constructor and detached in disposeAdditionalResources; it adds keyboard zoom
     * on top of setZoomFactor.
     */
    private final WebViewZoomHandler m_webViewZoomHandler;
    
    public WebViewWidget(Composite parent, int iStyle) {
        super(parent, iStyle);
        
        m_WebView = new WebView();
        m_WebView.prefHeight(Double.MAX_VALUE);
        m_WebView.prefWidth(Double.MAX_VALUE);
        m_webViewZoomHandler = new WebViewZoomHandler(m_WebView);
        
        m_WebEngine = m_WebView.getEngine();
        
        // Registered on the load worker's state, so it runs for every load, whether started by
        // setURL, loadContent or reload.
        m_webViewStateChangeListener = new WebViewStateChangeListener(this);
        addStateChangeListener(m_webViewStateChangeListener);
        
        m_ContextMenu = new ContextMenu();
        m_Root = new VBox();
        m_Root.setFillWidth(true);
        // Priority.ALWAYS together with setFillWidth(true) lets the WebView take all the height
        // and the full width that the VBox receives from the scene.
        VBox.setVgrow(m_WebView, Priority.ALWAYS);
        m_Root.getChildren().add(m_WebView);
        
        Scene scene = new Scene(m_Root); 
        setScene(scene);
        
        // Each of these handlers consumes its drag event on the WebView, so the event does not
        // bubble on to m_Root or the scene.
        initDnDFix(m_WebView);
        
        initListeners();
        
        initAlertAndErrorHandler(m_WebEngine);
        
        // Called last, so overrides see a fully built view and engine; because this runs inside
        // the superclass constructor, a subclass's own field initializers have not run yet.
        addAdditionalListener(m_WebView, m_WebEngine);
    }
    
    public void setLinkClickedEvent(EventListener linkClickedEvent) {
        m_webViewStateChangeListener.setLinkClickedEvent(linkClickedEvent);
    }
    
    public void reregisterLinkClickedListener() {
        m_webViewStateChangeListener.reregisterLinkClickedListener();
    }
    
    protected void initAlertAndErrorHandler(WebEngine webEngine) {
        webEngine.setOnAlert(event -> {
            LOGGER.warn("JavaScript Alert: " + event.getData());
        });
        // Every error other than the local storage case is logged as a JavaScript error.
        webEngine.setOnError(event -> handleWebErrorEvent(event));
    }
    /**
     * Handles Web Error events, such as
     * USER_DATA_DIRECTORY_ALREADY_IN_USE or JavaScript Errors etc.
     * 
     * @param event
     *            The WebErrorEvent that occurred.
     */
    private void handleWebErrorEvent(WebErrorEvent event) {
        // This case is logged only at info level, since the message reports that local storage is
        // unavailable.
        if (event.getEventType() == WebErrorEvent.USER_DATA_DIRECTORY_ALREADY_IN_USE) {
            LOGGER.info("Local Storage unavailable:" + event.getMessage());
        } else {
            LOGGER.warn("JavaScript Error: " + event.getMessage());
        }
    }
    
    protected void addAdditionalListener(WebView webView, WebEngine webEngine) {
        // to be overriden by subclasses
    }

    private void initDnDFix(WebView wv) {
        wv.setOnDragOver(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                event.consume();
            }
        });

        wv.setOnDragEntered(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                event.consume();
            }
        });

        wv.setOnDragDropped(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                event.consume();
            }
        });
    }
    
    /**
     * Removes exactly the three handlers set by initDnDFix.
     */
    private void disposeDnDFix(WebView wv) {
        wv.setOnDragOver(null); 
        wv.setOnDragEntered(null);
        wv.setOnDragDropped(null);
    }
    
    private void initListeners() {
        // Disposal runs through disposeAdditionalResources, so a subclass that overrides it has to
        // call the super version for the engine and listeners to be released.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent evt) {
                m_bIsInDisposing = true;
                disposeAdditionalResources();
            }
        });
        
        // Any SWT mouse press on the canvas, or loss of focus, hides the JavaFX context menu so it
        // does not stay open after interaction elsewhere.
        addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                m_ContextMenu.hide();
            }
        });
        
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                m_ContextMenu.hide();
            }
        });
    }
    
    private void updateSize() {
        m_WebView.prefHeight(Double.MAX_VALUE);
        m_WebView.prefWidth(Double.MAX_VALUE);
    }
    
    public void setURL(String strURL) {
        m_WebEngine.load(strURL);
        updateSize();
    }
    
    public void loadContent(final String strContent) {
        m_WebEngine.loadContent(strContent);
    }
    
    public void loadContent(final String strContent, final String strContentType) {
        m_WebEngine.loadContent(strContent, strContentType);
    }
    
    /**
     * Despite the parameter name, any script text is accepted; the result is the engine's Java
     * conversion of the script's value, for example the JSObject that the state listener casts
     * when given "window".
     */
    public Object executeJSMethod(String strMethodName) {
        return m_WebEngine.executeScript(strMethodName);
    }
    
    /**
     * May return null while nothing has loaded successfully.
     */
    public Document getUnderlyingDOM() {
        return m_WebEngine.getDocument();
    }
    
    /**
     * The listener is added to the JavaFX property and therefore runs on the JavaFX application
     * thread.
     */
    public void addStateChangeListener(ChangeListener<Worker.State> listener) {
        m_WebEngine.getLoadWorker().stateProperty().addListener(listener);
    }
    
    public void removeStateChangeListener(final ChangeListener<Worker.State> listener) {
        m_WebEngine.getLoadWorker().stateProperty().removeListener(listener);
    }
    
    public void addLocationChangeListener(final ChangeListener<String> listener) {
        m_WebEngine.locationProperty().addListener(listener);
    }
    
    public void removeLocationChangeListener(final ChangeListener<String> listener) {
        m_WebEngine.locationProperty().removeListener(listener);
    }
    
    /**
     * Get the title of the web page <code>title</code> tag in it's html source.
     * 
     * @return WebPageTitle The title of the web page.
     */
    public String getWebPageTitle() {
        return m_WebEngine.getTitle();
    }
    
    /**
     * Get the current URL.
     * 
     * @return The URL. <code>null</code> if no page is loaded.
     */
    public String getURL() {
        return m_WebEngine.getLocation();
    }
    
    public void reload() {
        m_WebEngine.reload();
    }
    
    /**
     * Get a reference to the <code>Worker</code> for this <code>WebEngine</code>
     * 
     * @return The <code>Worker</code>
     */
    public Worker<Void> getLoadWorker() {
        return m_WebEngine.getLoadWorker();
    }
    
    /**
     * The callback for creating new WebEngines when window.open is called via
     * JavaScript.
     */
    public void setCreatePopupHandler(Callback<PopupFeatures, WebEngine> popupHandler) {
        m_WebEngine.setCreatePopupHandler(popupHandler);
    }
    
    public void print(PrinterJob job) {
        m_WebEngine.print(job);
    }
    
    /**
     * A null handler only removes the request handler; entries already added to m_ContextMenu
     * remain in it.
     */
    public void setContextMenuHandler(IWebViewContextMenuHandler ctxCustomContextMenuHandler) {
        
        if (ctxCustomContextMenuHandler == null) {
            // The null check lets this branch run even after disposal; the non-null branch needs a
            // live WebView.
            if (m_WebView != null) {
                m_WebView.setOnContextMenuRequested(null);
            }
        } else {
            m_WebView.setOnContextMenuRequested(new CustomContextMenuHandler(ctxCustomContextMenuHandler));
        }
    }
    
    public void setZoomFactor(double dZoomFactor) {
        // 1.0 is normal size; the keyboard zoom handler steps from whatever value was set here.
        m_WebView.setZoom(dZoomFactor);
    }
    
    public boolean canGoPageBack() {
        WebHistory history = m_WebEngine.getHistory();
        // An index above 0 means an earlier entry exists; with three entries and index 2, back is
        // possible and forward is not, since 2 + 1 is not less than 3.
        if (history.getCurrentIndex() > 0) {
            return true;
        }
        return false;
    }
    
    public void goPageBack() {
        if (canGoPageBack()) {
            // go takes an offset relative to the current entry, so -1 moves one entry back.
            m_WebEngine.getHistory().go(-1);
        }
    }
    
    public boolean canGoPageForward() {
        WebHistory history = m_WebEngine.getHistory();
        // True only when an entry exists after the current one; with three entries and index 1, 1
        // + 1 < 3 allows one step forward.
        if ((history.getCurrentIndex() + 1) < history.getEntries().size()) {
            return true;
        }
        return false;
    }
    
    public void goPageForward() {
        if (canGoPageForward()) {
            m_WebEngine.getHistory().go(1);
        }
    }
    
    public final WebEngine getWebEngine() {
        return m_WebEngine;
    }
    
    /**
     * The order matters: setURL and removeStateChangeListener dereference m_WebEngine, and
     * disposeDnDFix and the context menu reset dereference m_WebView, so those fields are set to
     * null only at the end.
     */
    protected void disposeAdditionalResources() {
        setURL(null);
        m_ContextMenu = null;
        m_webViewZoomHandler.dispose();
        disposeDnDFix(m_WebView);
        removeStateChangeListener(m_webViewStateChangeListener);
        m_webViewStateChangeListener = null;
        m_WebView.setOnContextMenuRequested(null);
        m_Root.getChildren().clear();
        m_Root = null;
        m_WebView = null;
        m_WebEngine = null;
    }
    
    /**
     * Hook method to handle failed requests with custom logic to be run in
     * subclasses.
     */
    public void handleFailedRequest(Worker.State state, int iStatusCode, Map<String, List<String>> headers) {
        // do nothing by default
    }
    
    /**
     * Hook method to handle exceptions with custom logic to be run in
     * subclasses.
     */
    public void handleRequestException(final Exception exception) {
        // do nothing by default
    }
    
    /**
     * The URL is passed as the parameter of the localized message text.
     */
    public void showOpenLinkInExternalBrowserFailedDialog(String strURL) {
        SsyMessageDialog.openError(getShell(), WebViewMessages.getInstance().getStaticText("S_WebViewWidget_OpenLinkExternallyFailed_Title"),
                WebViewMessages.getInstance().getStaticText("S_WebViewWidget_OpenLinkExternallyFailed_Message", new Object[]{strURL}));
    }
    
    @Override
    public boolean isDisposed() {
        // Returns true from the start of disposal, even while super.isDisposed() may still report
        // false during the dispose event.
        if (m_bIsInDisposing) {
            return true;
        }
        return super.isDisposed();
    }
    
    /**
     * An inner class that shares the outer widget's m_WebView and m_ContextMenu, so every handler
     * fills and shows the same menu instance.
     */
    private class CustomContextMenuHandler implements EventHandler<ContextMenuEvent> {
        
        private final IWebViewContextMenuHandler m_WebViewContextHandler;
        
        public CustomContextMenuHandler(IWebViewContextMenuHandler webViewContextHandler) {
            m_WebViewContextHandler = webViewContextHandler;
            // fill immediately, so the menu already has its entries before the first request
            m_WebViewContextHandler.fillContextMenu(m_WebView, m_ContextMenu);
        }
        
        @Override
        public void handle(ContextMenuEvent event) {
            
            // The menu is filled again on every request, so the handler can adjust entries to the
            // current page before it is shown.
            m_WebViewContextHandler.fillContextMenu(m_WebView, m_ContextMenu);
            m_ContextMenu.show(m_WebView, event.getScreenX(), event.getScreenY());
            
            // Consuming the event stops it from bubbling past the WebView once the custom menu is
            // shown.
            event.consume();
        }
    }
}
