package com.prironix.commons.ui.jubula.componentKeys.util;

/**
 * This interface defines constants for some globally used UI controls like the <code>Shell</code>,
 * the <code>OK</code>- and <code>CANCEL</code>-button.<br>
 * All constant names consist of the UI control's class/type name and the text that should be
 * displayed by the UI control (if any). <i>JUBULA_COMP_NAME_KEY</i> is the key name used to set the
 * geometric name to the UI control.<br>
 * The constant value is the value used for the <i>JUBULA_COMP_NAME_KEY</i>.<br>
 * <br>
 * Example:
 * <ol>
 * <li><b>JUBULA_COMP_NAME_KEY</b> is "TEST_COMP_NAME"</li>
 * <li><b>SsyMessageDialog_*</b> is the prefix for UI controls from the class
 * <code>SsyMessageDialog</code></li>
 * </ol>
 * Used in following manner:<br>
 * <b>myTestControl.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY,
 * IJubulaKeys.SSYMESSAGEDIALOG_SHELL)</b>
 * 
 */
public interface IJubulaKeysUtil {

	/**
	 * Constant for the key-name of the compName-property of the jubula component
	 */
	public static final String JUBULA_COMP_NAME_KEY = "TEST_COMP_NAME";

}
