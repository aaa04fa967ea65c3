package com.prironix.commons.ui.jubula;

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
public interface IJubulaKeys {

	/**
	 * Constant for the key-name of the compName-property of the jubula component
	 */
	public static final String JUBULA_COMP_NAME_KEY = "TEST_COMP_NAME";

	/**
	 * Global shell
	 */
	public static final String SSYMESSAGEDIALOG_SHELL = "SsyMessageDialog_Shell";

	/**
	 * Label where the message text is shown
	 */
	public static final String SSYMESSAGEDIALOG_LABEL_MESSAGE = "SsyMessageDialog_Label_Message";

	/**
	 * 'OK'-Button
	 */
	public static final String SSYMESSAGEDIALOG_BUTTON_OK = "SsyMessageDialog_Button_Ok";

	/**
	 * 'CANCEL'-Button
	 */
	public static final String SSYMESSAGEDIALOG_BUTTON_CANCEL = "SsyMessageDialog_Button_Cancel";

	/**
	 * 'YES'-Button
	 */
	public static final String SSYMESSAGEDIALOG_BUTTON_YES = "SsyMessageDialog_Button_Yes";

	/**
	 * 'NO'-Button
	 */
	public static final String SSYMESSAGEDIALOG_BUTTON_NO = "SsyMessageDialog_Button_No";

	/**
	 * Dynamic button key; %s is replaced by the button ID
	 */
	public static final String SSYMESSAGEDIALOG_BUTTON_ID_FORMAT = "SsyMessageDialog_Button_Id%s";

	/**
	 * Global shell
	 */
	public static final String SSYWIZARDDIALOG_SHELL = "SSYWizardDialog_Shell";

	/**
	 * Help button component
	 */
	public static final String SSYWIZARDDIALOG_BUTTON_HELP = "SSYWizardDialog_Button_Help";

	/**
	 * 'BACK'-Button
	 */
	public static final String SSYWIZARDDIALOG_BUTTON_BACK = "SSYWizardDialog_Button_Back";

	/**
	 * 'NEXT'-Button
	 */
	public static final String SSYWIZARDDIALOG_BUTTON_NEXT = "SSYWizardDialog_Button_Next";

	/**
	 * 'FINISH'/'OK'-Button
	 */
	public static final String SSYWIZARDDIALOG_BUTTON_FINISH = "SSYWizardDialog_Button_Finish";

	/**
	 * 'CANCEL'-Button
	 */
	public static final String SSYWIZARDDIALOG_BUTTON_CANCEL = "SSYWizardDialog_Button_Cancel";

}
