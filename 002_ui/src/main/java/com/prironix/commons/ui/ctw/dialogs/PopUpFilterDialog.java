/*
 * Shows a provider's filter options as a checkbox tree in a modal pop-up placed just below a given
 * control, and reports which leaf options the user ticked. The constructor records the parent, the
 * control bounds and the initial check set. createDialogArea builds and checks the tree from that
 * state. buttonPressed stores a result only for the apply button, and callers read it after the
 * dialog closes through getCheckedFilterElements, where null means the dialog ended another way,
 * such as cancel.
 */
package com.prironix.commons.ui.ctw.dialogs;

import com.prironix.commons.ui.IDlgAndWzrdConstants;
import com.prironix.commons.ui.ctw.CTWMessages;
import com.prironix.commons.ui.ctw.ICTWFilterOption;
import com.prironix.commons.ui.ctw.ICTWFilterProvider;
import com.prironix.commons.ui.jubula.componentKeys.ctw.IJubulaKeysCTW;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class PopUpFilterDialog extends Dialog
{

	// ********************************************************
	// *** constants related to dialog buttons
	// ********************************************************
	public static final int APPLY_BUTTON_ID = 30;
		
	// ********************************************************
	// *** private members
	// ********************************************************
	private final Composite m_cmpParent;
	/**
	 * Given in the coordinates of m_cmpParent; getInitialLocation converts it to screen
	 * coordinates to place the dialog.
	 */
	private final Rectangle m_controlBounds;
	private final ICTWFilterProvider m_filterProvider;
	private ContainerCheckedTreeViewer m_treeVwrFilterOptions;
	/**
	 * Stays null until apply is pressed, and then holds only leaf options; the null is how the
	 * getter tells cancel apart from an empty selection.
	 */
	private Set<ICTWFilterOption> m_checkedFilterOptions;
	private final Set<ICTWFilterOption> m_initiallyCheckedFilterOptions;
	
	// ********************************************************
	// *** constructor
	// ********************************************************
	public PopUpFilterDialog(Composite cmpParent, Rectangle controlBounds, ICTWFilterProvider filterProvider, Set<ICTWFilterOption> initiallyCheckedFilterOptions)
	{
		super( cmpParent.getShell() );
		// A null set is rejected before any state is stored. An empty set is allowed and opens the
		// tree with nothing checked.
		if (initiallyCheckedFilterOptions == null)
		{
			throw new IllegalArgumentException("-null- is not allowed for initiallyCheckedFilterOptions");
		}
		// The style replaces the default dialog trim with only a border, so the pop-up has no
		// title bar or close box and must be closed through its buttons.
		setShellStyle(SWT.BORDER | SWT.APPLICATION_MODAL);
		Set<ICTWFilterOption> defaultCheckedFilterOptions = filterProvider.getDefaultCheckedFilterOptions();
		m_cmpParent = cmpParent;
		m_controlBounds = controlBounds;
		m_filterProvider = filterProvider;
		m_checkedFilterOptions = null;
		// When the given set equals the provider's default set, the provider's own instance is
		// kept. Both hold the same elements, so the tree starts with the same checks either way.
		m_initiallyCheckedFilterOptions = initiallyCheckedFilterOptions.equals( defaultCheckedFilterOptions ) ? defaultCheckedFilterOptions : initiallyCheckedFilterOptions;
	}
	
	// ********************************************************
	// *** API
	// ********************************************************
	/**
	 * 
	 * @return the checked filter elements or -null- if the dialog was not closed via <code>APPLY_BUTTON_ID</code>
	 */
	public Set<ICTWFilterOption> getCheckedFilterElements()
	{
		Set<ICTWFilterOption> checkedFilterElements;
		if (m_checkedFilterOptions == null)
		{
			checkedFilterElements = null;
		}
		else
		{
			// Returns a read-only view, so callers cannot add or remove options through the
			// result.
			checkedFilterElements = Collections.unmodifiableSet( m_checkedFilterOptions );
		}
		return checkedFilterElements;
	}
	
	// ********************************************************
	// *** Window / Dialog / IDialogPage
	// ********************************************************
	@Override
	protected Control createDialogArea(Composite cmpParent)
	{
		Composite cmpDlgArea = new Composite(cmpParent, SWT.NONE);
		TreeColumnLayout tclDlgArea = new TreeColumnLayout();
		GridData gdDlgArea = new GridData(SWT.FILL, SWT.FILL, true, true);
		cmpDlgArea.setLayout(tclDlgArea);
		cmpDlgArea.setLayoutData(gdDlgArea);
		
		// With SWT.CHECK each row gets a checkbox. ContainerCheckedTreeViewer keeps parents and
		// children in step: checking a parent checks its whole subtree, and a parent with only
		// some children checked is shown grayed.
		Tree treeFilterElements = new Tree(cmpDlgArea, SWT.CHECK | SWT.FULL_SELECTION);
		//add test name
		treeFilterElements.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY, IJubulaKeysCTW.POPUPFILTERDIALOG_TREE_FILTEROPTIONS);
		m_treeVwrFilterOptions = new ContainerCheckedTreeViewer(treeFilterElements);
		//create the column to show the filter option's label
		TreeViewerColumn twcFilterElement = new TreeViewerColumn(m_treeVwrFilterOptions, SWT.LEFT);
		twcFilterElement.getColumn().setResizable(false);
		// Weight 100 and a minimum width of 150 pixels. Because this is the only column, it always
		// takes the full tree width.
		tclDlgArea.setColumnData(twcFilterElement.getColumn(), new ColumnWeightData(100, 150, true));
		
		m_treeVwrFilterOptions.setContentProvider( new FilterOptionsContentProvider() );
		m_treeVwrFilterOptions.setLabelProvider( new FilterOptionsLabelProvider() );
		// The content and label providers are set before the input, because the viewer needs both
		// to build its items.
		m_treeVwrFilterOptions.setInput( m_filterProvider );
		// Expanding first creates items for every nested option, so the checks applied below also
		// reach options deep in the tree.
		m_treeVwrFilterOptions.expandAll();
		if (m_initiallyCheckedFilterOptions != null)
		{
			//use the initially selected filter options
			m_treeVwrFilterOptions.setCheckedElements( m_initiallyCheckedFilterOptions.toArray() );
		}
		return cmpDlgArea;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite cmpParent)
	{
		// Apply is the default button, so pressing Enter in the pop-up applies the current checks.
		Button btnApply = createButton(cmpParent, APPLY_BUTTON_ID, CTWMessages.getInstance().getStaticText("S_PopUpFilterDialog_ApplyButton_Text") , true);
		//add test name
		btnApply.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY, IJubulaKeysCTW.POPUPFILTERDIALOG_BUTTON_APPLY);
		Button btnCancel = createButton(cmpParent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		//add test name
		btnCancel.setData(IJubulaKeysCTW.JUBULA_COMP_NAME_KEY, IJubulaKeysCTW.POPUPFILTERDIALOG_BUTTON_CANCEL);
	}
	
	@Override
	protected Point getInitialSize()
	{
		//300 horizontal dialog units and 225 vertical dialog units
		int iPixelHorizontal = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.DIALOG_HORIZONTAL_SMALL);
		int iPixelVertical = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.DIALOG_VERTICAL_SMALL);
		return new Point(iPixelHorizontal, iPixelVertical);
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize)
	{
		// Converts the control's top-left corner to screen coordinates, and adding the height puts
		// the dialog's top edge on the control's bottom edge. For example, a control at (10, 20)
		// with height 24, in a parent whose origin is at screen (100, 200), gives a dialog at
		// (110, 244).
		Point pointToDisplay = m_cmpParent.toDisplay( m_controlBounds.x, m_controlBounds.y );
		//place the dialog below the control
		int iPixelHorizontal = pointToDisplay.x;
		int iPixelVertical = pointToDisplay.y + m_controlBounds.height;
		return new Point(iPixelHorizontal, iPixelVertical);
	}
	
	@Override
	protected void buttonPressed(int iButtonId)
	{
		// The return code is set before close, so open() returns the pressed id, including cancel.
		setReturnCode(iButtonId);
		if (iButtonId == APPLY_BUTTON_ID)
		{
			// The checks are read before close(), while the tree widget still exists, because
			// closing disposes it.
			handleApplyButtonPressed();
		}
		close();
	}
	
	// ********************************************************
	// *** Helpers
	// ********************************************************
	private void handleApplyButtonPressed()
	{
		m_checkedFilterOptions = new HashSet<ICTWFilterOption>();
		// The viewer's checked elements include parents that the container viewer checked or
		// grayed because of their children.
		for (Object objCheckedElement : m_treeVwrFilterOptions.getCheckedElements())
		{
			if (objCheckedElement instanceof ICTWFilterOption)
			{
				ICTWFilterOption checkFilterElement = (ICTWFilterOption)objCheckedElement;
				// Only leaves are kept, because a parent's state only mirrors its children. For
				// example, parent P with leaves a and b, both checked, yields {a, b}, and a grayed
				// P with only a checked yields {a}.
				if (checkFilterElement.hasChildren() == false)
				{
					m_checkedFilterOptions.add(checkFilterElement);
				}
			}
			
		}
	}
	
}
