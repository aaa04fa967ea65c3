/*
 * Supplies localized static texts for the web view from a properties bundle loaded once at class
 * initialization, reached through a lazily created single instance that hands the bundle to its
 * base class.
 */
package com.prironix.commons.ui.webView.internal;

import com.prironix.commons.sys.utils.messages.AbstractMessages;

import java.util.ResourceBundle;

public class WebViewMessages extends AbstractMessages {

	private static final String BUNDLE_NAME = "com.prironix.commons.ui.webView.internal.WebViewMessages";
										       
	
	/**
	 * getBundle throws during class initialization if the bundle cannot be found, so a missing
	 * resource fails on first use of this class.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private static WebViewMessages s_Instance;
	
	
	
	
	private WebViewMessages() {		
	}
	
	
	public static WebViewMessages getInstance() {
		if (s_Instance == null) {
		  s_Instance = new WebViewMessages();
		}
		return s_Instance;
	}

	@Override
	protected ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}

}
