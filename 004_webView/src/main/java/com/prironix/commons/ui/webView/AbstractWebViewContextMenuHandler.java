package com.prironix.commons.ui.webView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;

/**
 * Base implementation of {@link IWebViewContextMenuHandler}.
 * Reduces the complexity to implement custom context menu handler.
 * <p>
 * Users of this class may overwrite the method {@link #getWebViewActions()}
 * to change the list of used WebView Actions.
 * </p>
 *
 */
public abstract class AbstractWebViewContextMenuHandler implements IWebViewContextMenuHandler {

	/**
	 * Filters KEY_PRESSED on the WebView for every action that has an accelerator, since the
	 * context menu's accelerators only fire while the menu is part of a scene. A matching key is
	 * consumed before the WebView handles it itself, so the action does the job once (the
	 * WebView would paste on its own, for example).
	 */
	private class CustomKeyEventHandler implements EventHandler<KeyEvent> {

		/**
		 * Weak so the registered handler does not keep a disposed WebView alive; once it is
		 * collected, matching keys are still consumed but nothing runs.
		 */
		private final WeakReference<WebView> m_webViewWeakRef;
		private final List<IWebViewAction> m_webViewActions;

		CustomKeyEventHandler(WebView webView, List<IWebViewAction> webViewActions) {
			m_webViewWeakRef = new WeakReference<WebView>(webView);
			// Copied so later changes to the caller's list do not change which keys this handler
			// reacts to.
			m_webViewActions = new ArrayList<>(webViewActions);
		}

		@Override
		public void handle(KeyEvent event) {
			WebView webView = m_webViewWeakRef.get();
			for(IWebViewAction action : m_webViewActions) {
				// Every action whose accelerator matches runs, so two actions sharing a key
				// combination both run on one key press.
				if (action.getAccelerator().match(event)) {
					if (webView != null) {
						action.run(webView);
					}
					event.consume();
				}
			}
		}
	}

	/**
	 * Rebuilt on every fillContextMenu call; if two actions share an ID, the later menu item
	 * replaces the earlier one.
	 */
	private final Map<String, MenuItem> m_RegisteredMenuItems = new HashMap<>();
	private CustomKeyEventHandler m_CustomKeyEventHandler = null;

	@Override
	public final void fillContextMenu(WebView webView, ContextMenu contextMenu) {
		// Filled by createMenuItem with the actions that define an accelerator.
		List<IWebViewAction> webViewActionsWithKeyAction = new ArrayList<>();
		ObservableList<MenuItem> menuItems = contextMenu.getItems();
		menuItems.clear();
		m_RegisteredMenuItems.clear();
		// Only one key handler is kept, so the previous one must be removed before a new one is
		// added, or each refill would run actions once more per key. Removal targets the WebView
		// passed now, so the handler stays attached if an earlier fill used a different WebView.
		if (m_CustomKeyEventHandler != null) {
			webView.removeEventFilter(KeyEvent.KEY_PRESSED, m_CustomKeyEventHandler);
			m_CustomKeyEventHandler = null;
		}
		for (IWebViewAction action : getWebViewActions()) {
			MenuItem menuItem = createMenuItem(action, webView, webViewActionsWithKeyAction);
			menuItems.add(menuItem);
			m_RegisteredMenuItems.put(action.getID(), menuItem);
		}
		// Registered even when no action has an accelerator; in that case the handler does
		// nothing.
		m_CustomKeyEventHandler = new CustomKeyEventHandler(webView, webViewActionsWithKeyAction);
		webView.addEventFilter(KeyEvent.KEY_PRESSED, m_CustomKeyEventHandler);
	}

	/**
	 * @param strID The id of the requested menu item.
	 * @return Returns the menu item with the given strID or null.
	 */
	public MenuItem getMenuItem(String strID) {
		// Returns null before the first fillContextMenu call or when the ID is unknown.
		return m_RegisteredMenuItems.get(strID);
	}

	/**
	 * Use this method to overwrite the default list of WebView Actions.
	 *
	 * @return The list of used WebView Actions.
	 */
	protected List<IWebViewAction> getWebViewActions() {
		// The default gives an empty menu and no key handling.
		return Collections.emptyList();
	}

	/**
	 * Use this method to customize the creation of a MenuItem.
	 *
	 * @param action IWebViewAction delivering all relevant Data like how to run, if the MenuItem is enabled, Image, ...
	 * @param webView The WebView passed into {@link #fillContextMenu(WebView, ContextMenu)}.
	 * @param webViewActionsWithKeyAction An updatable list of all IWebViewAction implementations
	 * 									  defining key accelerator keys.
	 * @return Returns a MenuItem.
	 */
	protected MenuItem createMenuItem(IWebViewAction action, WebView webView, List<IWebViewAction> webViewActionsWithKeyAction) {
		MenuItem miAction = new MenuItem(action.getLabel());
		Image image = action.getImage();
		KeyCombination accelerator = action.getAccelerator();
		miAction.setId(action.getID());
		if (image != null) {
			miAction.setGraphic(new ImageView(image));
		}
		if (accelerator != null) {
			miAction.setAccelerator(accelerator);
			webViewActionsWithKeyAction.add(action);
		}
		// Evaluated once when the menu is filled, so it does not follow later state changes of the
		// WebView.
		miAction.setDisable(!action.isEnabled(webView));
		miAction.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				action.run(webView);
				event.consume();
			}
		});
		return miAction;
	}
}
