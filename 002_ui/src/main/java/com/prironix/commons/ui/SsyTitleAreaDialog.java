package com.prironix.commons.ui;

import com.prironix.commons.ui.jubula.IJubulaKeys;
import com.prironix.commons.ui.util.BundleResourceManager;
import com.prironix.commons.ui.widgetfactory.SWTWidgetFactory;

import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A title area dialog with a standardized layout.
 * Implementing classes have to implement the following methods:
 * <ul>
 *  <li>{@code restoreDialogState(ISsyViewSettings settings)}</li>
 *  <li>{@code persistDialogState(ISsyViewSettings settings)}</li>
 * </ul>
 */
public abstract class SsyTitleAreaDialog extends TitleAreaDialog {

	private Map<String, Double> m_proportions;

	private final Logger m_logger = LoggerFactory.getLogger(SsyTitleAreaDialog.class);

	/** Help Composite  */
	protected ScrolledComposite	m_sccmpHelp	= null;
	protected Composite			m_cHelpArea	= null;
	/** Bundle Resource Manager */
	protected BundleResourceManager 	m_BundleResourceManager;
	private boolean bFirstSection = true;
	private boolean bFirstHelpSection = true;
	/**
	 * Constructor, creates dialog
	 * @param parentShell Parent shell of the dialog (if not explicitly set, this is the active Shell)
	 */
	protected SsyTitleAreaDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * This may be called only once per instance; a second call throws IllegalStateException. It
	 * must run before any help area or help section is created, since those use the manager for
	 * colors.
	 */
	protected final void initializeResourceManager(String strPluginID) {
		if(m_BundleResourceManager == null) {
			m_BundleResourceManager = new BundleResourceManager(strPluginID);
		}
		else {
			throw new IllegalStateException("Cannot initialize Bundle Resource Manager: Bundle Resource Manager is already initialized.");
		}
	}
	/**
	 * Create default composite<br>
	 * Default layout: GridLayout with margin + SWT.FILL/SWT.FILL
	 * @param cParent Parent of the sub-composite
	 * @param iColumns Number of grid columns
	 * @return Default Content composite
	 */
	protected Composite createCompositeMain(Composite cParent, int iColumns) {
		Label lblSep = createLabel(cParent, SWT.SEPARATOR | SWT.HORIZONTAL, null, null);
		GridData gdSep = new GridData(GridData.FILL_HORIZONTAL);
		lblSep.setLayoutData(gdSep);

	    Composite cMain = new Composite(cParent, SWT.NONE);
	    GridLayout glMain = new GridLayout(iColumns, false);
	    glMain.marginWidth = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_MAIN_WIDTH);
	    glMain.marginHeight = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_MAIN_HEIGHT);
	    cMain.setLayoutData(new GridData(GridData.FILL_BOTH));
	    cMain.setLayout(glMain);
	    cMain.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	    return cMain;
	}
	/*
	 * This functions create main area of dialog.  It can also contain a Help Area section.
	 * If bWithHelp is "true", the cParent gets 2 columns, if "false", it has 1 column.
	 * The left side is for main section and the right side is for Help Area.
	 * The right side width is fixed.
	 */
	protected Composite createCompositeMain(Composite cParent, boolean bWithHelp) {
		return createCompositeMain(cParent, bWithHelp, null);
	}	

	protected Composite createCompositeMain(Composite cmpParent, boolean bWithHelp, Color backgroundColor) {
		int iCols = 1;
		if(bWithHelp) {
			// Create Parent container (for main part and Help Area)
			iCols = 2;
		}
		// The one-row separator is created in cParent first, so cParent needs a layout that
		// accepts GridData, normally a GridLayout.
		Composite cMain = createCompositeMain(cmpParent, iCols);
		if(backgroundColor != null)
			cMain.setBackground(backgroundColor);
		// If Help Area is present
		if(bWithHelp) {
			// Create Left side composite and set layout
			Composite cLeft = new Composite(cMain, SWT.NONE);
			cLeft.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout glLeft = new GridLayout(1, false);
			glLeft.marginWidth = 0;
			glLeft.marginHeight = 0;
			cLeft.setLayout(glLeft);
			cLeft.setBackground(cMain.getBackground());
			
			// Create Right side composite and set layout
			Composite cRight = new Composite(cMain, SWT.NONE);
			GridData gdRight = new GridData(SWT.FILL, SWT.FILL, false, true);
			// HELP_AREA_WIDTH is the help width; recalculateHelpComposite uses the same value and
			// the two must match.
			gdRight.widthHint = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.HELP_AREA_WIDTH);
			cRight.setLayoutData(gdRight);
			GridLayout glRight = new GridLayout(1, false);
			glRight.marginWidth = 0;
			glRight.marginHeight = 0;
			cRight.setLayout(glRight);

			// Create Help Area in right side composite
			createHelpArea(cRight);
			
			// When help is shown, the left column replaces the outer composite as the returned
			// content parent.
			cMain = cLeft;
		}
		return cMain;
	}
	/**
	 * Set default layout for section title composite
	 * @param glTitle GridLayout to adjust
	 */
	private void setSectionTitleLayout(GridLayout glTitle) {
		// Every margin is zero, so the title lines up with the parent's content edge. Only a 2-DLU
		// gap separates the label from the separator.
		glTitle.marginHeight = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_TITLE_HEIGHT);
	    glTitle.marginWidth = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_TITLE_WIDTH);
	    glTitle.marginBottom = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_TITLE_BOTTOM);
	    glTitle.marginTop = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_TITLE_TOP);
	    glTitle.marginLeft = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_TITLE_LEFT);
	    glTitle.marginRight = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.MARGIN_TITLE_RIGHT);
	    glTitle.horizontalSpacing = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.SPACING_TITLE_HORIZONTAL);
	    glTitle.verticalSpacing = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.SPACING_TITLE_VERTICAL);
	}
	/**
	 * Create Help Area in parent composite
	 * @param cParent Parent composite
	 */
	protected void createHelpArea(Composite cParent) {
		// Create Help Title ScrolledComposite and set layout
		m_sccmpHelp = new ScrolledComposite(cParent, SWT.BORDER | SWT.V_SCROLL);
		m_sccmpHelp.setAlwaysShowScrollBars(false);
		m_sccmpHelp.setExpandHorizontal(true);
		m_sccmpHelp.setExpandVertical(true);
		m_sccmpHelp.setLayoutData(new GridData(GridData.FILL_BOTH));
		m_sccmpHelp.setBackground(m_BundleResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
		
		// Create help text Composite inside ScrolledComposite and Set layout to this Help Area Composite
		m_cHelpArea = new Composite(m_sccmpHelp, SWT.NONE);
		m_cHelpArea.setBackground(m_sccmpHelp.getBackground());
		// The help content is laid out by GridLayout, which addHelpSection and
		// addCustomHelpSection rely on through their GridData.
		m_cHelpArea.setLayout(new GridLayout());	
		m_cHelpArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Set the Content for the ScrolledComposite
		m_sccmpHelp.setContent(m_cHelpArea);
	}
	/**
	 * Adjust minimum height after adding Help Section
	 */
	protected void recalculateHelpComposite() {
		if(m_cHelpArea!=null && m_sccmpHelp != null) {
			int iHelpAreaWidth = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.HELP_AREA_WIDTH);
			iHelpAreaWidth -= m_sccmpHelp.getVerticalBar().getSize().x;
			Point p = m_cHelpArea.computeSize(iHelpAreaWidth, SWT.DEFAULT);
			m_sccmpHelp.setMinHeight(p.y);
		}
	}

	/**
	 * This needs createHelpArea to have run first; m_cHelpArea is used without a null check.
	 */
	protected HelpSectionData addHelpSection(String strTitle, String strMessage, SelectionListener listener) {
		// Section title
		createHelpSectionTitle(m_cHelpArea, strTitle);
		// link text
		Link lnkHelpText = new Link(m_cHelpArea, SWT.WRAP | SWT.READ_ONLY);
		GridData gdHelpText = getContentGridData();
		lnkHelpText.setLayoutData(gdHelpText);
		lnkHelpText.setBackground(m_BundleResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
		lnkHelpText.setText(strMessage);
		// Set Selection Listener if it exists
		if(listener!=null)
			lnkHelpText.addSelectionListener(listener);	
		return new HelpSectionData(lnkHelpText);
	}
	/**
	 * iStyle is not used; the body is always created with SWT.NONE and no layout, so the caller
	 * must set one.
	 */
	protected Composite addCustomHelpSection(String strTitle, int iStyle) {
		// Section title
		createHelpSectionTitle(m_cHelpArea, strTitle);
		
		Composite bodyArea = new Composite(m_cHelpArea, SWT.NONE);
		bodyArea.setBackground(m_BundleResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
		bodyArea.setLayoutData(getContentGridData());
		
		return bodyArea;
	}
	/**
	 * Create a Composite in cmpParent and set the background
	 * @param cmpParent The parent Composite
	 * @return the created Composite
	 */
	protected Composite createComposite(Composite cmpParent) {
		Composite composite = new Composite(cmpParent, SWT.NONE);
		composite.setBackground(cmpParent.getBackground());
		return composite;
	}
	/**
	 * creates Label with behavior as specified in parameter 
	 * @param parent label parent 
	 * @param iStyle label style
	 * @param strText label text
	 * @param strToolTip label tooltip
	 * @return created Label
	 */
	protected final Label createLabel(Composite parent, int iStyle, String strText, String strToolTip) {
		Label lbl = new Label(parent, iStyle);
		lbl.setBackground(parent.getBackground());
		if (strText != null) {
			lbl.setText(strText);
		}
		lbl.setToolTipText(strToolTip);
		return lbl;
	}
	/**
	 * Create a Spinner with a standardized layout
	 * @param parent Parent composite of the Spinner
	 * @param iStyle Style constants (e.g. SWT.BORDER)
	 * @param iMin min Value of the Spinner
	 * @param strToolTip ToolTip of the Spinner
	 * @return the created Spinner
	 */
	protected final Spinner createSpinner(Composite parent, int iStyle, String strToolTip, int iMin) {
		Spinner spn = new Spinner(parent, iStyle);
		spn.setToolTipText(strToolTip);
		spn.setMinimum(iMin);
		GridData spnData = new GridData(SWT.RIGHT, SWT.FILL, true, false);
		spnData.widthHint = convertWidthInCharsToPixels(5);
		spn.setLayoutData(spnData);
		return spn;
	}
	/**
	 * Create a generic Button (e.g., Radio Button)
	 * @param parent Parent composite of the Button
	 * @param iStyle Style constants (Radio button, Check button,...)
	 * @param strText Text of the Button
	 * @param strToolTip ToolTip of the Button
	 * @param bFillHorizontal fill Horizontal if true
	 * @return the created Button
	 */
	protected final Button createButton(Composite parent, int iStyle, String strText, String strToolTip, boolean bFillHorizontal) {
		Button btn = new Button(parent, iStyle);
		btn.setBackground(parent.getBackground());
		if (strText != null) {
			btn.setText(strText);
		}
		if(strToolTip != null) {
			btn.setToolTipText(strToolTip);
		}
		if (bFillHorizontal) {
			GridData btnData = new GridData(GridData.FILL_HORIZONTAL);
			btn.setLayoutData(btnData);
		}
		return btn;
	}	
	/**
	 * Create a right aligned generic Button (e.g., Radio Button)
	 * @param parent Parent composite of the Button
	 * @param iStyle Style constants (Radio button, Check button,...)
	 * @param strText Text of the Button
	 * @param strToolTip ToolTip of the Button
	 * @return the created Button
	 */
	protected final Button createRightAlignmentButton(Composite parent, int iStyle, String strText, String strToolTip) {
		Button btn = new Button(parent, iStyle);
		btn.setBackground(parent.getBackground());
		GridData btnData = new GridData(SWT.RIGHT, SWT.FILL, true, false);		
		btn.setLayoutData(btnData);
		if (strText != null) {
			btn.setText(strText);
		}
		btn.setToolTipText(strToolTip);
		return btn;
	}
	/**
	 * Create a Text Widget
	 * @param parent Parent composite of the Text Widget
	 * @param iStyle Style constants (e.g., Pattern validation)
	 * @param strToolTip ToolTip of the Text Widget
	 * @return the created Text Widget
	 */
	@Deprecated
	protected Text createText(Composite parent, int iStyle, String strToolTip) {
		return SWTWidgetFactory.getInstance().createText(parent, iStyle, null, strToolTip);
	}

	/**
	 * Create a Combo Widget
	 * @param parent Parent composite of the Combo Widget
	 * @param iStyle Style constants
	 * @param strDefaultItem Default item (String)
	 * @param items list of items (if this is 'null' no items will be added, text will still be set to 'strDefaultItem')
	 * @param strTooltip ToolTip of the Combo Widget
	 * @return the created Combo Widget
	 */
	protected final Combo createCombo(Composite parent, int iStyle, String[] items, String strDefaultItem, String strTooltip) {
		Combo cmb = new Combo(parent, iStyle);
		if(items != null)
			cmb.setItems(items);
		// setText is always called, even when items is null; a null strDefaultItem is passed
		// straight to Combo.setText.
		cmb.setText(strDefaultItem);
		cmb.setToolTipText(strTooltip);

		GridData cmbData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cmb.setLayoutData(cmbData);
		
		return cmb;
	}

	/**
	 * Create a Custom DateTime Widget
	 * @param parent Parent composite of the custom Date Time Widget
	 * @param iStyle Style constants
	 * @return the created custom Date Time Widget
	 */
	protected final CustomCDateTime createCustomDateTime(Composite parent, int iStyle) {
		CustomCDateTime customDateTime = new CustomCDateTime(parent, iStyle);
		GridData customDateTimeData = new GridData(GridData.FILL_HORIZONTAL);
		customDateTime.setLayoutData(customDateTimeData);
		return customDateTime;
	}
	/**
	 * Create a label with a horizontal indent
	 * @param cParent Parent composite of the Label
	 * @param iStyle Style constants (e.g., SWT.BORDER)
	 * @param strText Text of the Label
	 * @param strTooltip ToolTip of the Label
	 * @return the created Label
	 */
	protected final Label createIndentedLabel(Composite cParent, int iStyle, String strText, String strTooltip) {
		Label lbl = createLabel(cParent, iStyle, strText, strTooltip);
		GridData gdLbl = new GridData();
		gdLbl.horizontalIndent = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.INDENT_MESSAGE_HORIZONTAL);
		lbl.setLayoutData(gdLbl);
		return lbl;
	}
	/**
	 * Create a Button with a horizontal indent
	 * @param cParent Parent composite of the Button
	 * @param iStyle Style constants (Radio button, Check button,...)
	 * @param strText Text of the Button
	 * @param strTooltip ToolTip of the Button
	 * @return the created Button
	 */
	protected final Button createIndentedButton(Composite cParent, int iStyle, String strText, String strTooltip) {
		Button btn = new Button(cParent, iStyle);
		btn.setText(strText);
		btn.setToolTipText(strTooltip);
		btn.setBackground(cParent.getBackground());
		GridData gdBtn = new GridData();
		gdBtn.horizontalIndent = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.INDENT_MESSAGE_HORIZONTAL);
		btn.setLayoutData(gdBtn);
		return btn;
	}
	/**
	 * Class creating a composite containing a section Title. The title is followed by a
	 * <b>Separator</b> filling the horizontal space.<br>
	 * <i>Note:</i> The method returns the <b>title composite</b>, NOT the <b>content composite</b>
	 * <br><br>
	 * <i>Note:</i> If you set the bHelp to true, the Help Area should be enabled with calling createHelpArea(cParent) method
	 * @param cParent The parent of the created Composite
	 * @param iStyle Style constants (e.g., SWT.BORDER)
	 * @param strSectionTitle Section Title to be shown
	 * @param iColumnSpan Number of columns to fill (forwarded to GridData#horizontalSpan)
	 * @param iRowSpan  Number of rows to fill (forwarded to GridData#verticalSpan)
	 * @param bHelp true for help area section
	 * @return The created title Composite
	 * @see #createSectionTitle(Composite, int, String, int, int, boolean, Color)
	 */
	protected Composite createSectionTitle(Composite cParent, int iStyle, String strSectionTitle, int iColumnSpan, int iRowSpan, boolean bHelp) {
		return createSectionTitle(cParent, iStyle, strSectionTitle, iColumnSpan, iRowSpan, bHelp, null);
	}
	/**
	 * Class creating a composite containing a section Title. The title is followed by a
	 * <b>Separator</b> filling the horizontal space. 
	 * <i>Note:</i> The method returns the <b>title composite</b>, NOT the <b>content composite</b>
	 * @param cParent The parent of the created Composite
	 * @param iStyle Style constants (e.g., SWT.BORDER)
	 * @param strSectionTitle Section Title to be shown
	 * @param iColumnSpan Number of columns to fill (forwarded to GridData#horizontalSpan)
	 * @param iRowSpan  Number of rows to fill (forwarded to GridData#verticalSpan)
	 * @param bHelp - true for help area section
	 * @param sectionTitleBackground - the color used as section title's background
	 * @return The created title Composite
	 */
	protected Composite createSectionTitle(Composite cParent, int iStyle, String strSectionTitle, int iColumnSpan, int iRowSpan,
											boolean bHelp, Color sectionTitleBackground) {
		return createSectionTitle(cParent, iStyle, strSectionTitle, iColumnSpan, iRowSpan, bHelp, sectionTitleBackground, false);
	}

	/**
	 * bFirstSection and bFirstHelpSection are shared across all parents of this dialog, and normal
	 * and help sections are tracked separately. Only the first title of each kind gets no vertical
	 * indent; every later one gets 6 DLUs. Passing bReset treats this title as the first again.
	 */
	protected Composite createSectionTitle(Composite cParent, int iStyle, String strSectionTitle, int iColumnSpan, int iRowSpan,
			boolean bHelp, Color sectionTitleBackground, boolean bReset) {
		if (bReset) {
			if (bHelp) {
				bFirstHelpSection = true;
			}
			else {
				bFirstSection = true;
			}				
		}
		
		if(sectionTitleBackground == null) {
			sectionTitleBackground = cParent.getBackground();
		}
		Composite cTitle = new Composite(cParent, iStyle);
		cTitle.setBackground(sectionTitleBackground);
		GridData gdTitle = new GridData(SWT.FILL, SWT.CENTER, true, false, iColumnSpan, iRowSpan);

		if(!bHelp) {
			if (bFirstSection) {
				bFirstSection = false;
			}
			else {
				gdTitle.verticalIndent = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.SPACING_GROUP_VERTICAL);
			}
		} else {
			if (bFirstHelpSection) {
				bFirstHelpSection = false;
			}
			else {
				gdTitle.verticalIndent = convertVerticalDLUsToPixels(IDlgAndWzrdConstants.SPACING_GROUP_VERTICAL);
			}
		}
		cTitle.setLayoutData(gdTitle);

		// Two columns hold the title label and a separator that grabs the rest of the width.
		GridLayout glTitle = new GridLayout(2, false);
		setSectionTitleLayout(glTitle);
		cTitle.setLayout(glTitle);

		Label lblTitle = new Label(cTitle, SWT.NONE);
		lblTitle.setText(strSectionTitle);
		lblTitle.setBackground(sectionTitleBackground);

		Label lblSeperator = new Label(cTitle, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gdSeperator = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lblSeperator.setLayoutData(gdSeperator);
		lblSeperator.setBackground(sectionTitleBackground);
		
		// Help titles always use the help background color. This overrides sectionTitleBackground,
		// so a passed color only takes effect for non-help titles.
		if(bHelp) {
			cTitle.setBackground(m_BundleResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
			lblTitle.setBackground(m_BundleResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
			lblSeperator.setBackground(m_BundleResourceManager.getColor(SWT.COLOR_INFO_BACKGROUND));
		}
		return cTitle;
	}
	/**
	 * Create section title in default configuration
	 * @param cParent The parent of the created Composite
	 * @param strSectionTitle Section Title to be shown
	 * @return The created title Composite
	 * @see #createSectionTitle(Composite, int, String, int, int, boolean)
	 */
	protected Composite createSectionTitle(Composite cParent, String strSectionTitle) {
		return createSectionTitle(cParent, SWT.NONE, strSectionTitle, 1, 1, false);
	}
	/**
	 * Create section title for the Help Area in default configuration
	 */
	private Composite createHelpSectionTitle(Composite cParent, String strSectionTitle) {
		return createSectionTitle(cParent, SWT.NONE, strSectionTitle, 1, 1, true);
	}
	/**
	 * Get default content grid data
	 * @return Grid data with set horizontal indent
	 */
	protected GridData getContentGridData() {
		GridData gdContent = new GridData();
		gdContent.horizontalIndent = convertHorizontalDLUsToPixels(IDlgAndWzrdConstants.INDENT_MESSAGE_HORIZONTAL);
		// Grab horizontal BUT align to the left.
		gdContent.grabExcessHorizontalSpace = true;
		return gdContent;
	}
	/**
	 * Set the image of a label and forces a correct size via <code>lbl.getParent().layout(true, true);</code>.
	 * @param lbl The label: Label image is set via <code>lbl.setImage(img);</code>
	 * @param img The image
	 */
	protected final void setLabelImage(Label lbl, Image img) {
		lbl.setImage(img);
		// This lays out the parent and all its descendants, so the label's preferred size is
		// recalculated for the new image.
		lbl.getParent().layout(true, true);
	}
	
	// *************************************************************************************
	// TITLE AREA DIALOG
	// *************************************************************************************


	@Override
	public void create() {
		super.create();
		// The state must be restored after super.create(), because restoring needs the shell and
		// the content built by create(), and subclasses' restoreDialogState may touch their
		// widgets.
		restoreTitleAreaDialogState();
		// The listener keeps m_proportions current on every resize. Resizes while the shell is
		// maximized are ignored, so the last non-maximized proportions are the ones persisted
		// together with the maximized flag.
		getShell().addControlListener(new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent e) {
				if (!getShell().getMaximized()) {
					m_proportions = SsyDialogUtils.updateProportions(getShell());
				}
			}
			
			@Override
			public void controlMoved(ControlEvent e) {
			}
		});
	}


	@Override
	public boolean close() {
		// Persisting runs before dispose() and before super.close(), while the shell and the
		// subclass widgets still exist to be read.
		persistTitleAreaDialogState();
		// This releases the resources held by the bundle resource manager. Any colors obtained
		// from it, such as the info background, must not be used after close.
		dispose();
		return super.close();
	}
	
	protected void dispose() {
		if(m_BundleResourceManager != null)
			m_BundleResourceManager.dispose();
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Label lblSep = createLabel(parent, SWT.SEPARATOR | SWT.HORIZONTAL, null, null);
		GridData gdSep = new GridData(GridData.FILL_HORIZONTAL);
		lblSep.setLayoutData(gdSep);

		return super.createButtonBar(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite cmpParent) {
		super.createButtonsForButtonBar(cmpParent);

		// The test names are attached after super.createButtonsForButtonBar, which creates the OK
		// and Cancel buttons that getButton returns here.
		getButton(IDialogConstants.OK_ID).setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, "SsyTitleAreaDialog_Button_Ok"); //$NON-NLS-1$
		getButton(IDialogConstants.CANCEL_ID).setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, "SsyTitleAreaDialog_Button_Cancel"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();

		// The initial size is capped at 1000 x 700 before it becomes the shell's minimum size.
		// Without the cap, a large computed content size would stop the user from shrinking the
		// dialog. For example, 1200 x 500 becomes a minimum of 1000 x 500.
		Point pInitialSize = getInitialSize();
		if (pInitialSize.x > 1000) {
			pInitialSize.x = 1000;
		}
		if (pInitialSize.y > 700) {
			pInitialSize.y = 700;
		}
		getShell().setMinimumSize(pInitialSize);

		// The location is computed from the capped size, not from the shell's current size.
		getShell().setLocation(getInitialLocation(pInitialSize));
	}
	
	/**
	 * Create the contents of the dialog and attach test component names to the internal
	 * title and message widgets of the {@link TitleAreaDialog}.
	 * 
	 * @param cParent
	 *            the parent composite
	 * @return the composite with contents
	 */
	@Override
	protected Control createContents(Composite cParent) {
		Control cTitleAreaDialog = super.createContents(cParent);

		try {
			// Reads the private title and message widgets of TitleAreaDialog by reflection so that
			// test names can be attached to them. This only works after super.createContents has
			// built those widgets, and any failure, such as a renamed field, is logged and never
			// stops the dialog from opening.
			Field messageField = TitleAreaDialog.class.getDeclaredField("messageLabel"); //$NON-NLS-1$ // superclass TitleAreaDialog
			Field titleField = TitleAreaDialog.class.getDeclaredField("titleLabel"); //$NON-NLS-1$ // superclass TitleAreaDialog
			messageField.setAccessible(true);
			titleField.setAccessible(true);
			Object messageValue = messageField.get(this);
			Object titleValue = titleField.get(this);
			// The instanceof checks skip a field that is null or holds an unexpected widget type,
			// so no ClassCastException can occur here.
			if (messageValue instanceof Text) {
				Text txtMessage = (Text) messageValue;
				txtMessage.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, "SsyTitleAreaDialog_Text_Message"); //$NON-NLS-1$
			}
			if (titleValue instanceof Label) {
				Label lblTitle = (Label) titleValue;
				lblTitle.setData(IJubulaKeys.JUBULA_COMP_NAME_KEY, "SsyTitleAreaDialog_Label_Title"); //$NON-NLS-1$
			}
			// Accessibility is reset only on the success path; if an exception is thrown above,
			// the flag stays as it was set.
			messageField.setAccessible(false);
			titleField.setAccessible(false);
		}
		catch (Exception e) {
			// Cannot connect UI elements to Tests (no names attached)
			m_logger.error("Failed to attach Jubula keys", e); //$NON-NLS-1$
		}
		
		return cTitleAreaDialog;
	}

	// *************************************************************************************
	// DIALOG SETTINGS
	// *************************************************************************************

	/**
	 * Restore the dialog state from the dialog settings
	 * 
	 * @param settings
	 *            the dialog settings to restore from
	 */
	protected abstract void restoreDialogState(ISsyViewSettings settings);

	/**
	 * Persist the internals into the given dialog settings
	 * 
	 * @param settings
	 *            the dialog settings to persist into
	 */
	protected abstract void persistDialogState(ISsyViewSettings settings);

	/**
	 * The key to be used for accessing the dialog settings
	 * 
	 * @return the dialog settings key
	 */
	protected String getDialogSettingsKey() {
		// The key is the canonical class name, so each subclass stores its own settings. Anonymous
		// or local classes have no canonical name and would give null here.
		return getClass().getCanonicalName();
	}

	/**
	 * Get the dialog settings used for storing information centrally
	 * 
	 * @return the dialog settings
	 */
	protected ISsyViewSettings getDialogSettings() {
		// A new settings object is created on every call. Restore and persist each get their own
		// instance, using the same key.
		return new SsyViewSettings(getDialogSettingsKey(), Activator.getDefault());
	}

	protected void restoreTitleAreaDialogState() {
		ISsyViewSettings dialogSettings = getDialogSettings();

		Shell shell = getShell();
		// The size the dialog would normally compute serves as the fallback when no stored size
		// exists. The location is then derived from the restored size, so restoring overrides the
		// placement made in initializeBounds.
		Point diaSize = getInitialSize();
		diaSize = SsyDialogUtils.restoreSize(shell, dialogSettings, diaSize);
		shell.setLocation(getInitialLocation(diaSize));
		SsyDialogUtils.restoreMaxStatus(shell, dialogSettings);
		// The proportions are taken right after restoring, so a dialog closed without any resize
		// still persists values that match its current shell.
		m_proportions = SsyDialogUtils.updateProportions(shell);

		restoreDialogState(dialogSettings);
	}

	protected void persistTitleAreaDialogState() {
		ISsyViewSettings dialogSettings = getDialogSettings();
		
		dialogSettings = SsyDialogUtils.persistSsyDialogState(dialogSettings, m_proportions, getShell().getMaximized());

		persistDialogState(dialogSettings);
	}
}
