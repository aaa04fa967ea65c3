/*
 * Lets the user choose which table columns are visible and in what order. The columns are shown as
 * a check list with up and down buttons beside it. The constructor maps the caller's ordered names
 * onto column definitions and copies the visible names. createDialogArea builds the widgets, wires
 * them through setupBehavior, and then loads and checks the list. The arrow buttons reorder
 * m_OrderedColumnDefs directly, so getOrderedColumnNames reflects every move as it happens, even
 * if the dialog is cancelled. getSelectedColumnNames changes only when OK is pressed. Reset
 * restores the full default order with every column checked.
 */
package com.prironix.commons.ui.ctw.dialogs;

import com.prironix.commons.ui.IDlgAndWzrdConstants;
import com.prironix.commons.ui.ISsyViewSettings;
import com.prironix.commons.ui.SsyTitleAreaDialog;
import com.prironix.commons.ui.ctw.CTWMessages;
import com.prironix.commons.ui.ctw.impl.CTWColumnDefinition;
import com.prironix.commons.ui.jubula.componentKeys.ctw.IJubulaKeysCTW;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SelectVisibleCTWColumnsDialog extends SsyTitleAreaDialog
{
	
	// ********************************************************
	// *** constants
	// ********************************************************
	private static final int BUTTONID_RESET = 1337;
	
	// ********************************************************
	// *** members
	// ********************************************************
	private final List<CTWColumnDefinition> m_AllColumnDefsDefaultOrder;
	/**
	 * This list is also the viewer input, so swapping two entries and refreshing the viewer moves
	 * the rows on screen.
	 */
	private List<CTWColumnDefinition> m_OrderedColumnDefs;
	/**
	 * Starts as a copy of the caller's visible names and is replaced with the checked names when
	 * OK is pressed.
	 */
	private List<String> m_SelectedColumnNames;
	// ********************************************************
	// *** private members
	// ********************************************************
	private CheckboxTableViewer m_ctvColumns;
	private Button m_btnUp;
	private Button m_btnDown;
	
	// ********************************************************
	// *** constructor
	// ********************************************************
	public SelectVisibleCTWColumnsDialog(Shell parentShell, List<CTWColumnDefinition> allColumnDefs, List<String> orderedColumnNames, List<String> visibleColumnNames)
	{
		super(parentShell);
		m_AllColumnDefsDefaultOrder = new ArrayList<CTWColumnDefinition>(allColumnDefs);
		ArrayList<CTWColumnDefinition> orderedColumnDefs = new ArrayList<CTWColumnDefinition>();
		// Names with no matching definition are dropped, and definitions that are not named stay
		// out of the list until a reset. For example, definitions [A, B, C] with names [C, X, A]
		// give [C, A]: X is ignored and B is not shown.
		for (String strCurColName : orderedColumnNames)
		{
			CTWColumnDefinition colDef = getColumnDefinition(allColumnDefs, strCurColName);
			if (colDef != null)
			{
				orderedColumnDefs.add(colDef);
			}
		}
		m_OrderedColumnDefs = orderedColumnDefs;
		m_SelectedColumnNames = new ArrayList<String>(visibleColumnNames);
		initializeResourceManager("com.prironix.commons.ui");
	}
	
	/**
	 * Searches linearly by exact name and returns the first match. It returns null when no
	 * definition has the name.
	 */
	private CTWColumnDefinition getColumnDefinition(List<CTWColumnDefinition> allColumnDefs, String strName)
	{
		for (CTWColumnDefinition curDef : allColumnDefs)
		{
			if (curDef.getName().equals(strName))
			{
				return curDef;
			}
		}
		return null;
	}
	
	// ********************************************************
	// *** API
	// ********************************************************
	/**
	 * 
	 * @return the user's order of the column names
	 */
	public List<String> getOrderedColumnNames()
	{
		// Builds a fresh list on every call, so changes the caller makes do not affect the
		// dialog's order.
		ArrayList<String> orderedColNames = new ArrayList<String>();
		for (CTWColumnDefinition curColDef : m_OrderedColumnDefs)
		{
			orderedColNames.add(curColDef.getName());
		}
		return orderedColNames;
	}

	/**
	 * 
	 * @return the selected column names
	 */
	public List<String> getSelectedColumnNames()
	{
		// Before OK this still holds the caller's initial visible names.
		return Collections.unmodifiableList(m_SelectedColumnNames);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite cmpButtonArea)
	{
		Button btnOK = createButton(cmpButtonArea, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		btnOK.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,  "SsyTitleAreaDialog_Button_Ok");
		
		// Because the reset button is created through createButton, its clicks arrive in
		// buttonPressed with BUTTONID_RESET.
		Button btnReset = createButton(cmpButtonArea, BUTTONID_RESET, CTWMessages.getInstance().getStaticText("S_SelectVisibleCTWColumnsDialog_ButtonReset_Text"), false);
		btnReset.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,  IJubulaKeysCTW.VISIBLECOLUMNSDIALOG_BUTTON_RESET);
	
		Button btnCancel = createButton(cmpButtonArea, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		btnCancel.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,  "SsyTitleAreaDialog_Button_Cancel");
	}
	
	@Override
	protected Control createDialogArea(Composite cmpParent)
	{
		Composite cmpClientArea = (Composite)super.createDialogArea(cmpParent);
		
		setTitleImage(m_BundleResourceManager.getBundleImage("icons/ctw/DialogSelectVisibleColumns_48.png"));
		setTitle(CTWMessages.getInstance().getStaticText("S_SelectVisibleCTWColumnsDialog_DialogTitle"));
		setMessage(CTWMessages.getInstance().getStaticText("S_SelectVisibleCTWColumnsDialog_DialogMessage"));

		//create the dialog area
		Composite cmpMain = new Composite(cmpClientArea, SWT.NONE);
		// Two grid columns: the check list fills the left one, and the up and down buttons sit in
		// the right one.
		cmpMain.setLayout( new GridLayout(2, false));
		cmpMain.setLayoutData( new GridData(GridData.FILL_BOTH));
	
		Composite cmpTable = new Composite(cmpMain, SWT.NONE);
		cmpTable.setLayoutData( new GridData( GridData.FILL_BOTH) );
		TableColumnLayout tableLayout = new TableColumnLayout();
    	cmpTable.setLayout( tableLayout );
		m_ctvColumns = CheckboxTableViewer.newCheckList(cmpTable, SWT.FULL_SELECTION);
		m_ctvColumns.getTable().setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY, IJubulaKeysCTW.VISIBLECOLUMNSDIALOG_TABLE_COLUMNS);
		m_ctvColumns.getTable().setHeaderVisible(false);
		
		TableViewerColumn tvcMain = new TableViewerColumn(m_ctvColumns, SWT.NONE);
		tvcMain.getColumn().setResizable(false);
		// The table has only this one column, so it takes the whole table width whatever its
		// weight.
		tableLayout.setColumnData( tvcMain.getColumn(), new ColumnWeightData(10, true));

		//create the up and down buttons
		Composite cmpButtons = new Composite(cmpMain, SWT.NONE);
		cmpButtons.setLayoutData( new GridData(SWT.RIGHT, SWT.FILL, false, false));
	    cmpButtons.setLayout( new GridLayout());
	    
	    m_btnUp = new Button(cmpButtons, SWT.PUSH);
	    m_btnUp.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,IJubulaKeysCTW.VISIBLECOLUMNSDIALOG_BUTTON_UP);
	    m_btnUp.setImage(m_BundleResourceManager.getBundleImage("icons/ctw/DialogSelectVisibleColumns_Up_16.png"));
	    m_btnUp.setLayoutData( new GridData(SWT.RIGHT, SWT.TOP, false, false));

	    m_btnDown = new Button(cmpButtons, SWT.PUSH);
	    m_btnDown.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,IJubulaKeysCTW.VISIBLECOLUMNSDIALOG_BUTTON_DOWN);
	    m_btnDown.setImage(m_BundleResourceManager.getBundleImage("icons/ctw/DialogSelectVisibleColumns_Down_16.png"));
	    m_btnDown.setLayoutData( new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
	    
	    // Must run before setInput below, because a JFace viewer needs its content provider before
	    // it accepts an input.
	    setupBehavior();
	    
		m_ctvColumns.setInput(m_OrderedColumnDefs);
		if (!m_OrderedColumnDefs.isEmpty())
		{
			// The first row is preselected, so the up and down buttons have a target straight
			// away.
			m_ctvColumns.setSelection(new StructuredSelection(m_OrderedColumnDefs.get(0)));
		}
		// Check states are set per element only after setInput has created the rows. A column is
		// checked when its name is in the visible list.
		for (CTWColumnDefinition curColDef : m_OrderedColumnDefs)
		{
			m_ctvColumns.setChecked(curColDef, m_SelectedColumnNames.contains(curColDef.getName()));
		}
		return cmpClientArea;
	}
	
	protected void setupBehavior()
	{
		m_ctvColumns.setContentProvider(new IStructuredContentProvider()
		{
			@Override
			public Object[] getElements(Object objInput) 
			{
				// The input is always an ordered definition list, so the cast holds. Each refresh
				// reads the list's current order.
				return ((List<?>)objInput).toArray();
			}
		});
		
		m_ctvColumns.setLabelProvider( new ITableLabelProvider()
		{

			@Override
			public void removeListener(ILabelProviderListener listener)
			{
				// not needed
			}

			@Override
			public boolean isLabelProperty(Object objElement, String strProperty) {
				// Returning true makes the viewer redo labels for any property update it is told
				// about.
				return true;
			}

			@Override
			public void dispose() {
				// not needed
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
				// not needed
			}

			@Override
			public String getColumnText(Object objElement, int iColIndex) 
			{
				String strRes = ((CTWColumnDefinition)objElement).getLabel();
				// A null or blank label falls back to the name; for example, a label of "  " shows
				// the column's name.
				if (strRes == null || strRes.isBlank())
				{
					strRes = ((CTWColumnDefinition)objElement).getName();
				}
				return strRes;
			}

			@Override
			public Image getColumnImage(Object objElement, int iColIndex) {
				return null;
			} 
		});
		
		m_btnUp.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt) 
			{
				CTWColumnDefinition selectedCol  = (CTWColumnDefinition)m_ctvColumns.getStructuredSelection().getFirstElement();
				if (selectedCol == null)
				{
					return;
				}
				int iIdxSelected = m_OrderedColumnDefs.indexOf(selectedCol);
				// Covers both the first row (index 0) and an element not in the list (-1).
				// Otherwise the row swaps with the one above it; for example, [A, B, C] with C
				// selected becomes [A, C, B].
				if (iIdxSelected < 1)
				{
					return;
				}
				Collections.swap(m_OrderedColumnDefs, iIdxSelected, iIdxSelected-1);
				m_ctvColumns.refresh();
			}
		});
		
		m_btnDown.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent evt) {
				CTWColumnDefinition selectedCol  = (CTWColumnDefinition)m_ctvColumns.getStructuredSelection().getFirstElement();
				if (selectedCol == null)
				{
					return;
				}
				int iIdxSelected = m_OrderedColumnDefs.indexOf(selectedCol);
				// The last row cannot move further down. Otherwise the row swaps with the one
				// below it; for example, [A, B, C] with A selected becomes [B, A, C].
				if (iIdxSelected >= m_OrderedColumnDefs.size()-1)
				{
					return;
				}
				Collections.swap(m_OrderedColumnDefs, iIdxSelected, iIdxSelected+1);
				m_ctvColumns.refresh();
			}
		});
		
	}
	
	@Override
	protected void buttonPressed(int iButtonID)
	{
		// A reset leaves the dialog open, and every other id goes to the superclass.
		if (iButtonID == BUTTONID_RESET)
		{
			resetDialogToDefault();
		}
		else
		{
			super.buttonPressed(iButtonID);
		}
	}
	
	private void resetDialogToDefault()
	{
		// The default order is copied again, so later moves do not change the stored default.
		// Replacing the viewer input rebuilds the rows, which is why the selection and the checks
		// are set again afterwards.
		m_OrderedColumnDefs = new ArrayList<CTWColumnDefinition>(m_AllColumnDefsDefaultOrder);
		m_ctvColumns.setInput(m_OrderedColumnDefs);
		if (!m_OrderedColumnDefs.isEmpty())
		{
			m_ctvColumns.setSelection(new StructuredSelection(m_OrderedColumnDefs.get(0)));
		}
		// Runs after setInput, so the rebuilt rows exist to be checked. m_SelectedColumnNames
		// itself stays unchanged until OK.
		m_ctvColumns.setAllChecked(true);
	}
	
	@Override
	protected void restoreDialogState(ISsyViewSettings ssyDialogSettings)
	{
		// not used
	}
	
	@Override
	protected void persistDialogState(ISsyViewSettings ssyDialogSettings)
	{
		// not used
	}
	
	@Override
	protected void okPressed()
	{
		List<String> selectedCols = new ArrayList<String>();
		// The checked names are collected in the current table order before handing over to the
		// superclass, while the table can still be read.
		for (Object curCheckedColDef : m_ctvColumns.getCheckedElements())
		{
			selectedCols.add( ((CTWColumnDefinition)curCheckedColDef).getName() );
		}
		m_SelectedColumnNames = selectedCols;
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize()
	{
		//300 horizontal dialog units and 320 vertical dialog units
		int iPixelHorizontal = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.DIALOG_HORIZONTAL_SMALL);
		int iPixelVertical = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.DIALOG_VERTICAL_MIDDLE);
		return new Point(iPixelHorizontal, iPixelVertical);
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		// Tags the shell with the same test-name key as the widgets inside it.
		newShell.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY, IJubulaKeysCTW.VISIBLECOLUMNSDIALOG_SHELL);//for testing
		newShell.setText( CTWMessages.getInstance().getStaticText("S_SelectVisibleCTWColumnsDialog_ShellTitle") );
	}
	
}
