package com.prironix.commons.ui.webView;

import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.scene.web.WebView;

/**
 * Interface to define actions for Context Menu Handler.
 *
 *
 */
public interface IWebViewAction {
	/**
	 * @return Returns the id of this WebView Action.
	 */
	public String getID();

	/**
	 * @return Returns the label to display this menu item.
	 */
	public String getLabel();

	/**
	 * @return Returns the Image or null to display it in the MenuItem.
	 */
	public Image getImage();

	/**
	 * @return Returns the KeyCombination to use as accelerator or null.
	 */
	public KeyCombination getAccelerator();

	/**
	 * @param webView The current WebView to get additional information.
	 * @return Returns true if this menu item is enabled.
	 */
	public boolean isEnabled(WebView webView);

	/**
	 * Action to execute
	 *
	 * @param webView The current WebView to execute this action on.
	 */
	public void run(WebView webView);
}
