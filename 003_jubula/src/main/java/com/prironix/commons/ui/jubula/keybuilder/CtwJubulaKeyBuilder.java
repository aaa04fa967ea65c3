package com.prironix.commons.ui.jubula.keybuilder;

import com.prironix.commons.ui.jubula.componentKeys.ctw.IJubulaKeysCTW;

/**
 * Jubula component names of the controls of a ComfortTreeWidget, built on its base key (which may be
 * <code>null</code>) and the suffixes of {@link IJubulaKeysCTW}.
 */
public final class CtwJubulaKeyBuilder {

	private CtwJubulaKeyBuilder() {
	}

	/**
	 * With a null base key the result is the suffix alone, since the key builder leaves out null
	 * parts.
	 */
	public static String getFilterKey(String strBaseKey) {
		return JubulaKeyBuilder.getComponentKey(strBaseKey, IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_TEXTFILTER_SUFFIX);
	}

	public static String getTreeKey(String strBaseKey) {
		return JubulaKeyBuilder.getComponentKey(strBaseKey, IJubulaKeysCTW.COMFORTTREEWIDGET_TREE_SUFFIX);
	}

	public static String getEmptyResultKey(String strBaseKey) {
		return JubulaKeyBuilder.getComponentKey(strBaseKey, IJubulaKeysCTW.COMFORTTREEWIDGET_EMPTYRESULT_SUFFIX);
	}

	/**
	 * The filter area's own tool items are named by their suffix; the caller's tool actions sit in the
	 * upper tool bar, whose infix stands between the base key and the action name.
	 */
	public static String getToolItemKey(String strBaseKey, String strItemName) {
		// Only the popup filter and reset filter suffixes skip the infix. A null item name fails
		// both equals checks and so gets the upper tool bar key, which then ends with the infix.
		if (IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_POPUPFILTER_SUFFIX.equals(strItemName)
				|| IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_RESETFILTER_SUFFIX.equals(strItemName)) {
			return JubulaKeyBuilder.getComponentKey(strBaseKey, strItemName);
		}
		return JubulaKeyBuilder.getComponentKey(strBaseKey, IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_UPPERTOOLBAR_INFIX, strItemName);
	}
}
