/*
 * Shared message source for the widgets package. Its single, lazily created instance gives
 * AbstractMessages the resource bundle named by BUNDLE_NAME.
 */
package com.prironix.commons.ui.widgets;

import com.prironix.commons.sys.utils.messages.AbstractMessages;

import java.util.ResourceBundle;

public final class WidgetMessages extends AbstractMessages {

	private static final String BUNDLE_NAME = "com.prironix.commons.ui.widgets.WidgetMessages"; //$NON-NLS-1$

	private static WidgetMessages s_Instance;

	/**
	 * Constructor
	 */
	private WidgetMessages() {
		super();
	}

	public static WidgetMessages getInstance() {
		if (s_Instance == null) {
			s_Instance = new WidgetMessages();
		}

		return s_Instance;
	}

	@Override
	protected ResourceBundle getResourceBundle() {
		// Throws MissingResourceException if no bundle with this name is found.
		return ResourceBundle.getBundle(BUNDLE_NAME);
	}

}
