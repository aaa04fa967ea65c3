package com.prironix.commons.ui.jubula.componentKeys.widgets;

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
public interface IJubulaKeysWidgets {

	/**
	 * Constant for the key-name of the compName-property of the jubula component
	 */
	public static final String JUBULA_COMP_NAME_KEY = "TEST_COMP_NAME";

	/**
	 * Label of an element
	 */
	public static final String BREADCRUMB_LABEL_ELEMENT_SUFFIX = "Label_Element";
	
	/**
	 * Label showing the separator
	 */
	public static final String BREADCRUMB_LABEL_SEPARATOR_SUFFIX = "Label_Separator";
	
	/**
	 * a headline (which is shown as bold text)
	 */
	public static final String DETAILSVIEWER_LABEL_HEADLINE_SUFFIX = "DetailsViewer_Label_Headline";
	
	/**
	 * a message (which is shown as normal text)
	 */
	public static final String DETAILSVIEWER_LABEL_MESSAGE_SUFFIX = "DetailsViewer_Label_Message";
	
	/**
	 * Styled text input of the <code>InLineSuggestComboBox</code>
	 */
	public static final String INLINESUGGEST_STYLEDTEXT_INPUT = "InLineSuggest_StyledText_Input";
	
	/**
	 * Combo to select the encoding
	 */
	public static final String CSVCONFIGURATIONWIDGET_COMBO_ENCODING = "CsvConfigurationWidget_Combo_Encoding";
	
	/**
	 * Combo to select the delimiter
	 */
	public static final String CSVCONFIGURATIONWIDGET_COMBO_DELIMITER = "CsvConfigurationWidget_Combo_Delimiter";
	
	/**
	 * Combo to select the quote mode
	 */
	public static final String CSVCONFIGURATIONWIDGET_COMBO_QUOTEMODE = "CsvConfigurationWidget_Combo_QuoteMode";
	
	/**
	 * Combo to select the quote
	 */
	public static final String CSVCONFIGURATIONWIDGET_COMBO_QUOTE = "CsvConfigurationWidget_Combo_Quote";
	
	/**
	 * Combo to select the line separator
	 */
	public static final String CSVCONFIGURATIONWIDGET_COMBO_LINESEPARATOR = "CsvConfigurationWidget_Combo_LineSeparator";
	
	/**
	 * Text field to enter the escape characters
	 */
	public static final String CSVCONFIGURATIONWIDGET_TEXT_ESCAPE = "CsvConfigurationWidget_Text_Escape";
	
	/**
	 * Button if the first line contains a header
	 */
	public static final String CSVCONFIGURATIONWIDGET_BUTTON_HASHEADER = "CsvConfigurationWidget_Button_HasHeader";
	
}
