/*
 * Menu action, on the platform shortcut plus V, that inserts the system clipboard's text into the
 * focused input or text area of a web view's page. isEnabled reads document.activeElement through
 * the engine and allows the paste only for an enabled, writable input or text area while the
 * clipboard holds a string. run repeats that check and then edits the element through its
 * JavaScript object.
 */
package com.prironix.commons.ui.webView.menuactions;

import com.prironix.commons.ui.webView.IWebViewAction;
import com.prironix.commons.ui.webView.internal.WebViewMessages;

import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.web.WebView;
import netscape.javascript.JSObject;

import org.w3c.dom.html.HTMLInputElement;
import org.w3c.dom.html.HTMLTextAreaElement;

public class WebViewPaste implements IWebViewAction {
	
	public static String ID = "com.prironix.commons.ui.webView.menuactions.WebViewPaste";
	private static final String JS_METHOD_ACTIVE_ELEMENT = "document.activeElement";
	
	

	
	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getLabel() {
		return WebViewMessages.getInstance().getStaticText("S_WebViewPaste_Label_Text");
	}

	@Override
	public Image getImage() {
		return MenuActionImages.load("/icons/misc/WebViewPasteImage_16e.png", WebViewCopy.class);
	}
	
	@Override
	public KeyCombination getAccelerator() {
		return new KeyCodeCombination(KeyCode.V, KeyCombination.SHORTCUT_DOWN);
	}

	@Override
	public boolean isEnabled(WebView webView) {
		Object objActiveElement = webView.getEngine().executeScript(JS_METHOD_ACTIVE_ELEMENT);
		boolean bEnabled = false;
		// Any other focused element keeps the action disabled.
		if (objActiveElement instanceof HTMLInputElement) {
			HTMLInputElement activeInputElement = (HTMLInputElement) objActiveElement;
			Clipboard clipboard = Clipboard.getSystemClipboard();
			bEnabled = (!activeInputElement.getDisabled() && !activeInputElement.getReadOnly() && clipboard.hasString());
		} else if (objActiveElement instanceof HTMLTextAreaElement) {
			HTMLTextAreaElement activeTextAreaElement = (HTMLTextAreaElement) objActiveElement;
			Clipboard clipboard = Clipboard.getSystemClipboard();
			bEnabled = (!activeTextAreaElement.getDisabled() && !activeTextAreaElement.getReadOnly() && clipboard.hasString());
		}
		
		return bEnabled;
	}

	@Override
	public void run(WebView webView) {
		// Replaces the selection of the focused input or text area with the clipboard text.
		if (isEnabled(webView)) {
			// The same element is reached as a JSObject so setRangeText can be called; with mode
			// end the caret lands after the pasted text. Example: value abc with b selected (start
			// 1, end 2) and clipboard X gives aXc with the caret at 2.
			JSObject activeElement = (JSObject) webView.getEngine().executeScript(JS_METHOD_ACTIVE_ELEMENT);
			activeElement.call("setRangeText", Clipboard.getSystemClipboard().getString(), activeElement.getMember("selectionStart"),
					activeElement.getMember("selectionEnd"), "end");
		}
	}

}
