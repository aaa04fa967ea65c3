/*
 * Menu action, on the platform shortcut plus C, that copies the text selected in a web view's page
 * to the system clipboard as plain text. Enablement and the copy both run the same script in the
 * page, so the action is enabled only while that script returns a non-empty string.
 */
package com.prironix.commons.ui.webView.menuactions;

import com.prironix.commons.ui.webView.IWebViewAction;
import com.prironix.commons.ui.webView.internal.WebViewMessages;

import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.web.WebView;

public class WebViewCopy implements IWebViewAction {
	
	public static String ID = "com.prironix.commons.ui.webView.menuactions.WebViewCopy";
	/**
	 * Evaluated in the page, it yields the current selection as a string, which is empty when
	 * nothing is selected.
	 */
	private static final String JS_METHOD_GET_SELECTION_STRING = "document.getSelection().toString();";
	
	

	
	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getLabel() {
		return WebViewMessages.getInstance().getStaticText("S_WebViewCopy_Label_Text");
	}

	@Override
	public Image getImage() {
		return MenuActionImages.load("/icons/misc/WebViewCopyImage_16e.png", WebViewCopy.class);
	}
	
	@Override
	public KeyCombination getAccelerator() {
		return new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN);
	}

	@Override
	public boolean isEnabled(WebView webView) {
		Object objSelectText = webView.getEngine().executeScript(JS_METHOD_GET_SELECTION_STRING);
		boolean bEnabled = false;
		// Any non-String result keeps the action disabled.
		if (objSelectText instanceof String) {
			String strSelectedText = (String) objSelectText;
			bEnabled = !strSelectedText.isEmpty();
		}
		
		return bEnabled;
	}

	@Override
	public void run(WebView webView) {
		// The script runs again here, so the copied text is the selection at this moment; the cast
		// relies on isEnabled having just seen a String.
		if (isEnabled(webView)) {
			String strSelectedText = (String) webView.getEngine().executeScript(JS_METHOD_GET_SELECTION_STRING);
			
	    	final Clipboard clipboard = Clipboard.getSystemClipboard();
	    	final ClipboardContent content = new ClipboardContent();
	    	content.putString(strSelectedText);
	    	clipboard.setContent(content);
		}
	}

}
