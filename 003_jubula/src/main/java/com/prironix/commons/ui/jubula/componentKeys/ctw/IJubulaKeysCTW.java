package com.prironix.commons.ui.jubula.componentKeys.ctw;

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
public interface IJubulaKeysCTW {

	/**
	 * Constant for the key-name of the compName-property of the jubula component
	 */
	public static final String JUBULA_COMP_NAME_KEY = "TEST_COMP_NAME";

	/**
	 * Values ending in _SUFFIX are fragments, not full component names. Any test that finds a
	 * control by a name ending in this text stops matching if the text changes.
	 */
	public static final String COMFORTTREEWIDGET_TREE_SUFFIX = "ComfortTreeWidget_Tree";

	/**
	 * Named as an infix rather than a suffix, so this value is meant to sit inside a longer
	 * component name; keep it free of the separators used around it.
	 */
	public static final String COMFORTTREEWIDGET_TOOLITEM_UPPERTOOLBAR_INFIX = "ComfortTreeWidget_ToolItem_UpperToolBar";
	public static final String COMFORTTREEWIDGET_TOOLITEM_TEXTFILTER_SUFFIX = "ComfortTreeWidget_ToolItem_TextFilter";
	public static final String COMFORTTREEWIDGET_TOOLITEM_POPUPFILTER_SUFFIX = "ComfortTreeWidget_ToolItem_PopUpFilter";
	public static final String COMFORTTREEWIDGET_TOOLITEM_RESETFILTER_SUFFIX = "ComfortTreeWidget_ToolItem_ResetFilter";

	/**
	 * Key for the control shown when filtering leaves no matching entries.
	 */
	public static final String COMFORTTREEWIDGET_EMPTYRESULT_SUFFIX = "ComfortTreeWidget_EmptyResult";

	/**
	 * Tree at the left side displaying the filter options
	 */
	public static final String POPUPFILTERDIALOG_TREE_FILTEROPTIONS = "PopUpFilterDialog_Tree_FilterOptions";

	/**
	 * 'APPLY'-Button
	 */
	public static final String POPUPFILTERDIALOG_BUTTON_APPLY = "PopUpFilterDialog_Button_Apply";
	/**
	 * 'CANCEL'-Button. Its value differs from SSYMESSAGEDIALOG_BUTTON_CANCEL, so tests can tell
	 * the two dialogs' cancel buttons apart.
	 */
	public static final String POPUPFILTERDIALOG_BUTTON_CANCEL = "PopUpFilterDialog_Button_Cancel";

	/**
	 * Global shell
	 */
	public static final String VISIBLECOLUMNSDIALOG_SHELL = "SelectVisibleColumnsDialog_Shell";

	/**
	 * Global table
	 */
	public static final String VISIBLECOLUMNSDIALOG_TABLE_COLUMNS = "SelectVisibleColumnsDialog_Table_Columns";

	/**
	 * 'UP'-Button
	 */
	public static final String VISIBLECOLUMNSDIALOG_BUTTON_UP = "SelectVisibleColumnsDialog_Button_Up";

	/**
	 * 'DOWN'-Button
	 */
	public static final String VISIBLECOLUMNSDIALOG_BUTTON_DOWN = "SelectVisibleColumnsDialog_Button_Down";

	/**
	 * 'RESET'-Button
	 */
	public static final String VISIBLECOLUMNSDIALOG_BUTTON_RESET = "SelectVisibleColumnsDialog_Button_Reset";


}
