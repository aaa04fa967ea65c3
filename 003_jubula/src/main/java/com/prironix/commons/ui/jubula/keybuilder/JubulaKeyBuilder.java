package com.prironix.commons.ui.jubula.keybuilder;

import java.util.StringJoiner;

/**
 * Builds Jubula component names: the base key of a widget instance followed by the parts that name
 * a control inside it, joined by '_'. The caller sets the result with
 * <code>setData("TEST_COMP_NAME", key)</code>.
 */
public final class JubulaKeyBuilder {

	private static final String SEPARATOR = "_"; //$NON-NLS-1$

	private JubulaKeyBuilder() {
	}

	/**
	 * @param strBaseKey
	 *            the widget's base key, may be <code>null</code> (then the key starts with the first part)
	 * @param parts
	 *            the names of the control inside the widget; <code>null</code> parts are left out
	 * @return the component name, ending with the last part
	 */
	public static String getComponentKey(String strBaseKey, String... parts) {
		// If the base key and all parts are null, the joiner returns an empty string. Empty parts
		// are kept, so "Tree", "", "x" gives "Tree__x". Example: "Tree", null, "Filter" gives
		// "Tree_Filter".
		StringJoiner key = new StringJoiner(SEPARATOR);
		if (strBaseKey != null) {
			key.add(strBaseKey);
		}
		// A null parts array, as opposed to null elements, throws a NullPointerException here.
		for (String strPart : parts) {
			if (strPart != null) {
				key.add(strPart);
			}
		}
		return key.toString();
	}
}
