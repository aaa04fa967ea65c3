/*
 * Runs a modeless find and replace dialog that turns the state of its widgets into a
 * SearchConfiguration and passes it to the ISearchHandler last given to setActiveSearchHandler.
 * Only one instance opens at a time. open stores itself in a static field and registers with the
 * IActiveSearchHandlerProvider. close unregisters, saves the widget state to the plug-in's dialog
 * settings and clears that field, and createContents restores the saved state once the widgets
 * exist. The find and replace tabs share one content composite, and switching tabs shows or hides
 * the replace row and swaps which button-bar buttons take part in the layout. The action buttons
 * run handle methods under a busy cursor; these check the pattern, call the handler, report the
 * outcome in the info row and record the used texts in five-entry most-recently-used lists.
 */
package com.prironix.commons.ui.widgets.searching;

import com.prironix.commons.sys.search.Direction;
import com.prironix.commons.sys.search.FindResult;
import com.prironix.commons.sys.search.Options;
import com.prironix.commons.sys.search.ReplaceAllResult;
import com.prironix.commons.sys.search.ReplaceResult;
import com.prironix.commons.sys.search.SearchConfiguration;
import com.prironix.commons.ui.Activator;
import com.prironix.commons.ui.util.BundleResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * This class represents the search dialog which can be used by an application to search, replace, count or filter contents of a document.
 * <p>
 * The search dialog provides a tab for searching and, optionally, a tab for replacing contents.
 * <p>
 * For proper integration of the search dialog, the application that uses the search dialog needs to provide an
 * implementation of {@link com.prironix.commons.ui.widgets.searching.IActiveSearchHandlerProvider IActiveSearchHandlerProvider} as
 * well as {@link com.prironix.commons.ui.widgets.searching.ISearchHandler ISearchHandler}.
 */
public class SearchDialog extends Dialog implements IFilterCallback {

	// CONSTANTS

	private static final String DIALOGSETTINGS_SECTION_NAME= "findreplacedialog"; //$NON-NLS-1$
	/**
	 * Keys inside the findreplacedialog section: desc and repl hold the combo texts present at
	 * close, and the remaining keys hold the states of the options area, the direction controls
	 * and the match options.
	 */
	private static final String DIALOGSETTINGS_KEY_DESC= "desc"; //$NON-NLS-1$
	/**
	 * The last-used keys get a list index appended, so lastuseddesc0 stores the most recent find
	 * text and lastuseddesc4 the oldest one kept; saveDialogState writes them and
	 * restoreDialogState reads them back.
	 */
	private static final String DIALOGSETTINGS_KEY_DESC_LASTUSED= "lastuseddesc"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_REPL= "repl"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_REPL_LASTUSED= "lastusedrepl"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_OPENOPTIONS= "openoptions"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_DIRECTION_FORWARD= "direction.forward"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_DIRECTION_WRAPSEARCH= "direction.wrap"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_OPTIONS_CASESENSITIVE= "options.casesensitive"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_OPTIONS_WHOLEEXPRESSION= "options.wholeexp"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_OPTIONS_WHOLEWORD= "options.wholeword"; //$NON-NLS-1$
	private static final String DIALOGSETTINGS_KEY_OPTIONS_USEDESCASREGEX= "options.useregex"; //$NON-NLS-1$
	
	/**
	 * Kept as a separate key because Options has no flag for this radio button; saveDialogState
	 * reads it straight from the widget.
	 */
	private static final String DIALOGSETTINGS_KEY_OPTIONS_USEPART= "options.usepart"; //$NON-NLS-1$

	//UI_BEGIN
	private static final int BUTTON_FIND_ID= 30;
	private static final int BUTTON_COUNT_ID= 31;
	private static final int BUTTON_FILTER_ID= 35;
	private static final int BUTTON_REPLACE_ID = 36;
	private static final int BUTTON_REPLACE_AND_FIND_ID = 37;
	private static final int BUTTON_REPLACE_ALL_ID = 38;

	/**
	 * Values for m_iCurrentState, written by each showInfo call that is not locked. Only
	 * handleFind reads the state back, to tell a first failed search from the end of a run of
	 * hits; the other ids only record which message is showing.
	 */
	private static final int INFO_NOINFO_ID= -1;
	private static final int INFO_INITIAL_ID= 0;
	private static final int INFO_INITIAL_NODESCRIPTOR_ID= 1;
	private static final int INFO_INITIAL_NOACTIVESEARCHHANDLER= 2;
	
	private static final int INFO_PROGRESS_FIND_ID= 10;
	private static final int INFO_PROGRESS_COUNT_ID= 11;
	private static final int INFO_PROGRESS_FILTER_ID= 12;
	private static final int INFO_PROGRESS_CANCELFILTER_ID= 13;
	
	private static final int INFO_RESULT_INVALIDREGEX_ID= 100;
	private static final int INFO_RESULT_FIND_OK_ID= 110;
	private static final int INFO_RESULT_FIND_NOMATCH_ID= 111;
	private static final int INFO_RESULT_FIND_NOMOREMATCHES_ID= 112;
	private static final int INFO_RESULT_COUNT_MULTIPLEMATCH_ID= 120;
	private static final int INFO_RESULT_COUNT_SINGLEMATCH_ID= 121;
	private static final int INFO_RESULT_COUNT_NOMATCH_ID= 122;
	private static final int INFO_RESULT_FILTER_OK_ID= 130;
	private static final int INFO_RESULT_CANCELFILTER_OK_ID= 131;
	private static final int INFO_RESULT_REPLACE_OK_ID= 140;
	private static final int INFO_RESULT_REPLACE_AND_FIND_OK_ID= 150;
	private static final int INFO_RESULT_REPLACE_ALL_OK_ID = 160;
	//UI_END
	
	private static final int SAVED_DESCRIPTORS_MAX= 5;

	/**
	 * Same cap as for find texts: addLastUsedReplace drops the oldest entry once five are stored.
	 */
	private static final int SAVED_REPLACES_MAX= 5;

	// SINGLETON INSTANCE

	private static SearchDialog s_OpenDialogInstance= null;

	// INSTANCE VARIABLES

	private final BundleResourceManager m_BndlRsrcMngr= new BundleResourceManager("com.prironix.commons.ui");	 //$NON-NLS-1$

	//UI_BEGIN
	private TabFolder m_TabFolder;
	/**
	 * The find item is always created; m_ReplaceItem stays null unless the replace tab was
	 * requested in the constructor.
	 */
	private TabItem m_FindItem;
	private TabItem m_ReplaceItem;

	private Combo m_CmbFind;
	private Label m_LblReplace;
	private Combo m_CmbReplace;
	private Button m_BtnOptions;

	private Composite m_OptionsArea;

	private Label m_LblInfoImage;
	private Label m_LblInfoText;

	private Group m_GrpDirection;
	private Button m_BtnRadioDirectionForward;
	private Button m_BtnRadioDirectionBackwards;
	private Button m_BtnCheckDirectionWrapSearch;
	private Group m_GrpOptions;
	private Button m_BtnCheckOptionsCaseSensitive;
	private Button m_BtnCheckOptionsWholeExpr;
	private Button m_BtnCheckOptionsWholeWord;
	private Button m_BtnCheckOptionsUseRegex;
	private Button m_BtnCheckOptionsUsePart;
	//UI_END

	private IActiveSearchHandlerProvider m_MyActiveSearchHandlerProvider;
	/**
	 * Set by setActiveSearchHandler and cleared by close. While it is null the action buttons are
	 * disabled and every handle method returns at once.
	 */
	private ISearchHandler m_MyHandler= null;

	/**
	 * Id of the message last shown in the info row, one of the INFO_ constants.
	 */
	private int m_iCurrentState= INFO_NOINFO_ID;

	/**
	 * True while addLastUsedDescriptor or addLastUsedReplace refill a combo. showInfo ignores
	 * calls meanwhile, so the modify events that setItems and select can raise do not replace a
	 * result message with the initial hint.
	 */
	private boolean m_bStateLocked= false;

	/**
	 * Most recent first, at most five entries and no duplicates; copied into the combo drop-down
	 * lists and persisted by saveDialogState.
	 */
	private final List<String> m_LastUsedDescriptors;
	private final List<String> m_LastUsedReplaces;

	/**
	 * Fixed at construction; when false only the find tab exists.
	 */
	private final boolean m_bShowReplaceTab;

	//UI_BEGIN
	private Button m_BtnFind;
	private Button m_BtnCount;
	private Button m_BtnFilter;
	private Button m_BtnReplace;
	private Button m_BtnReplaceAll;
	private Button m_BtnReplaceAndFind;
	/**
	 * Layout data of the third invisible filler button, kept so updateButtonsForButtonBar can
	 * switch whether it takes a grid cell.
	 */
	private GridData m_btnFiller3Data;
	//UI_END

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param shell the parent shell
	 * @param prov the provider that tells this dialog the active {@link com.prironix.commons.ui.widgets.searching.ISearchHandler
	 *            ISearchHandler}.
	 */
	public SearchDialog(Shell shell, IActiveSearchHandlerProvider prov){
		this(shell,prov,false);		
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param shell the parent shell
	 * @param prov the provider that tells this dialog the active {@link com.prironix.commons.ui.widgets.searching.ISearchHandler
	 *            ISearchHandler}.
	 * @param bShowReplaceTab whether to display the tab for replacing contents or not
	 */
	public SearchDialog(Shell shell, IActiveSearchHandlerProvider prov, boolean bShowReplaceTab) {
		super(shell);
		// MODELESS leaves the parent window usable while the dialog stays open, and RESIZE lets
		// the user resize the shell.
		setShellStyle(SWT.MODELESS | SWT.DIALOG_TRIM | SWT.RESIZE | getDefaultOrientation());
		m_LastUsedDescriptors= new ArrayList<String>();
		m_LastUsedReplaces= new ArrayList<String>();
		m_bShowReplaceTab=bShowReplaceTab;
		// The provider must be set before open, which registers this dialog with it.
		m_MyActiveSearchHandlerProvider=prov;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite dialogArea= (Composite) super.createDialogArea(parent);
		final GridLayout dialogAreaLayout= new GridLayout();
		dialogAreaLayout.marginHeight= 3;
		dialogAreaLayout.marginWidth= 3;
		dialogArea.setLayout(dialogAreaLayout);
		//UI_BEGIN
		createTabs(dialogArea);
		createInfoRow(dialogArea);
		// Listeners are attached last, after createTabs and createInfoRow have built every widget
		// they reference.
		createUIListeners();
		//UI_END
		return dialogArea;
	}

	//UI_BEGIN
	private void createUIListeners() {
		// Editing either combo refreshes button enablement and the info hint. The same path runs
		// when addLastUsedDescriptor refills the list, which is why showInfo checks
		// m_bStateLocked.
		m_CmbFind.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				handleTextModified();
				handleFindReplaceConfigChanged();
			}
		});
		m_CmbReplace.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				handleTextModified();
				handleFindReplaceConfigChanged();
			}
		});
		m_TabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleActiveTabItemChanged();
			}
		});
		// Passing true re-packs the shell so its size follows the options area as it appears or
		// disappears.
		m_BtnOptions.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				toggleShowOptionsArea(true);
			}
		});
		m_BtnCheckOptionsUseRegex.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleFindReplaceConfigChanged();
			}
		});
		m_BtnCheckOptionsUsePart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleFindReplaceConfigChanged();
			}
		});
		m_BtnCheckOptionsWholeExpr.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleFindReplaceConfigChanged();
			}
		});
		m_BtnCheckOptionsWholeWord.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleFindReplaceConfigChanged();
			}
		});
		// With this adapter, every direction and option control ends in
		// handleFindReplaceConfigChanged, which only refreshes enablements and the info row.
		SelectionAdapter configChangedListener= new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleFindReplaceConfigChanged();
			}
		};
		m_BtnRadioDirectionForward.addSelectionListener(configChangedListener);
		m_BtnRadioDirectionBackwards.addSelectionListener(configChangedListener);
		m_BtnCheckDirectionWrapSearch.addSelectionListener(configChangedListener);
		m_BtnCheckOptionsCaseSensitive.addSelectionListener(configChangedListener);
		m_BtnCheckOptionsWholeExpr.addSelectionListener(configChangedListener);
		m_BtnCheckOptionsWholeWord.addSelectionListener(configChangedListener);
		m_BtnCheckOptionsUseRegex.addSelectionListener(configChangedListener);
	}

	private void createInfoRow(Composite dialogArea) {
		// The info row grows with the dialog and uses the system info background. Both labels copy
		// that background because SWT labels do not take on a parent's background by default.
		final Composite infoRow= new Composite(dialogArea, SWT.NONE);
		infoRow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		infoRow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		infoRow.setLayout(new GridLayout(2, false));
		m_LblInfoImage= new Label(infoRow, SWT.NONE);
		m_LblInfoImage.setBackground(m_LblInfoImage.getParent().getBackground());
		GridData infoImageLayoutData= new GridData(SWT.FILL, SWT.TOP, false, false);
		m_LblInfoImage.setLayoutData(infoImageLayoutData);
		m_LblInfoText= new Label(infoRow, SWT.WRAP);
		GridData infoTextLayoutData= new GridData(SWT.FILL, SWT.FILL, true, false);
		infoTextLayoutData.horizontalIndent= 3;
		// With SWT.WRAP, the width hint makes long messages break onto more lines instead of
		// widening the shell each time it is packed.
		infoTextLayoutData.widthHint= 300;
		m_LblInfoText.setLayoutData(infoTextLayoutData);
		m_LblInfoText.setBackground(m_LblInfoText.getParent().getBackground());
	}

	private void createTabs(Composite dialogArea) {
		m_TabFolder= new TabFolder(dialogArea, SWT.NONE);
		m_TabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		m_FindItem= new TabItem(m_TabFolder, SWT.NONE);
		m_FindItem.setText(Messages.getInstance().getStaticText("FindReplaceDialog_tabitemlabel_find"));
		
		if(m_bShowReplaceTab){
			m_ReplaceItem= new TabItem(m_TabFolder, SWT.NONE);
			m_ReplaceItem.setText("Ersetzen");	// not localized
		}
		
		// Both tabs share one composite as their control. Switching tabs only toggles the replace
		// row and the buttons, so typed text and options are kept. GTK shows a control for one
		// item only, so the area starts on the find item and moves to the selected item on a
		// tab switch (handleActiveTabItemChanged).
		Composite mainArea= createMainArea(m_TabFolder);
		m_FindItem.setControl(mainArea);
	}

	private Composite createMainArea(TabFolder parent) {
		Composite mainArea= new Composite(parent, SWT.NONE);
		mainArea.setLayout(new GridLayout(1, false));
		createMainTopArea(mainArea);
		createMainOptionsArea(mainArea);
		return mainArea;
	}

	private void createMainTopArea(Composite parent) {
		Composite topArea= new Composite(parent, SWT.NONE);
		topArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Two columns: a label then a combo on the find and replace rows, with the options button
		// alone in the first cell of a third row.
		topArea.setLayout(new GridLayout(2, false));
		Label lblFind= new Label(topArea, SWT.NONE);
		lblFind.setText(Messages.getInstance().getStaticText("FindReplaceDialog_label_find"));
		GridData lblFindLayoutData= new GridData(SWT.LEFT, SWT.CENTER, false, false);
		lblFind.setLayoutData(lblFindLayoutData);
		m_CmbFind= new Combo(topArea, SWT.NONE);
		GridData cmbFindLayoutData= new GridData(SWT.FILL, SWT.CENTER, true, false);
		m_CmbFind.setLayoutData(cmbFindLayoutData);
		// The replace label and combo are always created; updateReplaceRowVisibility shows them
		// only while the replace tab is selected.
		m_LblReplace= new Label(topArea, SWT.NONE);
		m_LblReplace.setText(Messages.getInstance().getStaticText("FindReplaceDialog_label_replace"));
		GridData lblReplaceLayoutData= new GridData(SWT.LEFT, SWT.CENTER, false, false);
		m_LblReplace.setLayoutData(lblReplaceLayoutData);
		m_CmbReplace= new Combo(topArea, SWT.NONE);
		GridData cmbReplaceLayoutData= new GridData(SWT.FILL, SWT.CENTER, true, false);
		m_CmbReplace.setLayoutData(cmbReplaceLayoutData);
		m_BtnOptions= new Button(topArea, SWT.NONE);
		m_BtnOptions.setText(Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_showoptions"));
		m_BtnOptions.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_showoptions"));
	}

	private void createMainOptionsArea(Composite parent) {
		m_OptionsArea= new Composite(parent, SWT.NONE);
		GridData optionsAreaLayoutData= new GridData(SWT.FILL, SWT.FILL, true, false);
		// The area starts both excluded and hidden so it takes no space until
		// toggleShowOptionsArea flips both flags.
		optionsAreaLayoutData.exclude= true;
		m_OptionsArea.setLayoutData(optionsAreaLayoutData);
		m_OptionsArea.setLayout(new GridLayout(2, true));
		m_OptionsArea.setVisible(false);

		m_GrpDirection= new Group(m_OptionsArea, SWT.NONE);
		m_GrpDirection.setText(Messages.getInstance().getStaticText("FindReplaceDialog_grouplabel_direction"));
		m_GrpDirection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_GrpDirection.setLayout(new GridLayout(1, false));
		m_BtnRadioDirectionForward= new Button(m_GrpDirection, SWT.RADIO);
		m_BtnRadioDirectionForward.setText(Messages.getInstance().getStaticText("FindReplaceDialog_radiobuttonlabel_directionforward"));
		// Forward and wrap are the defaults when no saved settings exist; restoreDialogState
		// overwrites them otherwise.
		m_BtnRadioDirectionForward.setSelection(true);
		m_BtnRadioDirectionForward.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_radiobuttonlabel_directionforward_tooltip"));
		m_BtnRadioDirectionBackwards= new Button(m_GrpDirection, SWT.RADIO);
		m_BtnRadioDirectionBackwards.setText(Messages.getInstance().getStaticText("FindReplaceDialog_radiobuttonlabel_directionbackwards"));
		m_BtnRadioDirectionBackwards.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_radiobuttonlabel_directionbackwards_tooltip"));
		m_BtnCheckDirectionWrapSearch= new Button(m_GrpDirection, SWT.CHECK);
		m_BtnCheckDirectionWrapSearch.setText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_wrapsearch"));
		GridData btnCheckWrapSearchLayoutData= new GridData();
		btnCheckWrapSearchLayoutData.verticalIndent= 5;
		m_BtnCheckDirectionWrapSearch.setLayoutData(btnCheckWrapSearchLayoutData);
		m_BtnCheckDirectionWrapSearch.setSelection(true);
		m_BtnCheckDirectionWrapSearch.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_wrapsearch_tooltip"));
		
		m_GrpOptions= new Group(m_OptionsArea, SWT.NONE);
		m_GrpOptions.setText(Messages.getInstance().getStaticText("FindReplaceDialog_grouplabel_options"));
		m_GrpOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_GrpOptions.setLayout(new GridLayout(1, false));
		
		// usepart, wholeexpression, wholeword and useregex are mutually exclusive radio buttons
		m_BtnCheckOptionsUsePart = new Button(m_GrpOptions, SWT.RADIO);
		m_BtnCheckOptionsUsePart.setText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_usepart"));
		m_BtnCheckOptionsUsePart.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_usepart_tooltip"));
		// Part matching is the default mode. The four radios share this group, so a user click
		// keeps one selected, while the case checkbox combines with any of them.
		m_BtnCheckOptionsUsePart.setSelection(true);
		
		m_BtnCheckOptionsWholeExpr= new Button(m_GrpOptions, SWT.RADIO);		
		m_BtnCheckOptionsWholeExpr.setText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_wholeexpression"));
		m_BtnCheckOptionsWholeExpr.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_wholeexpression_tooltip"));
		
		m_BtnCheckOptionsWholeWord= new Button(m_GrpOptions, SWT.RADIO);
		m_BtnCheckOptionsWholeWord.setText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_wholeword"));
		m_BtnCheckOptionsWholeWord.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_wholeword_tooltip"));
		m_BtnCheckOptionsUseRegex= new Button(m_GrpOptions, SWT.RADIO);
		m_BtnCheckOptionsUseRegex.setText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_useregex"));
		m_BtnCheckOptionsUseRegex.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_useregex_tooltip"));
		m_BtnCheckOptionsCaseSensitive= new Button(m_GrpOptions, SWT.CHECK);
		m_BtnCheckOptionsCaseSensitive.setText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_casesensitivity"));
		m_BtnCheckOptionsCaseSensitive.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_checkbuttonlabel_casesensitivity_tooltip"));
	}
	//UI_END

	private TabItem getActiveTabItem() {
		// getSelection returns an empty array when no tab is selected; this method reports that
		// case as null.
		TabItem[] selection=m_TabFolder.getSelection();
		if(selection.length>0)
			return selection[0];
		else
			return null;
	}

	private void handleActiveTabItemChanged() {
		TabItem selectedItem = getActiveTabItem();
		if(selectedItem != null) {
			// The shared control moves first, and then the rows, enablements, button bar and info
			// text are adapted to the new tab, so getShell().pack() measures the final state.
			selectedItem.setControl(m_FindItem.getControl());
			updateReplaceRowVisibility(selectedItem);
			updateButtonBarButtonEnablements();
			updateButtonsForButtonBar();
			showInitialInfo();
			getShell().pack();			
		}		
	}

	private void handleTextModified() {
		updateButtonBarButtonEnablements();
	}

	private void updateButtonBarButtonEnablements() {
		// Disposal is checked first because setActiveSearchHandler and filterModified are public
		// and can reach this method from outside the dialog's own events.
		if(!m_CmbFind.isDisposed()){
			// Find, count and filter need a handler and non-empty find text. Example: with a
			// handler set, typing one character enables all three, and clearing the text disables
			// them again.
			if(!m_CmbFind.getText().isEmpty() && m_MyHandler!=null) {
				m_BtnFind.setEnabled(true);
				m_BtnCount.setEnabled(true);
				m_BtnFilter.setEnabled(true);
			}else {
				m_BtnFind.setEnabled(false);
				m_BtnCount.setEnabled(false);
				if(!isCurrentHandlerFiltered())	//don't block cancel-filter feature
						m_BtnFilter.setEnabled(false);
			}
		}
		if(!m_CmbReplace.isDisposed() &&!m_CmbFind.isDisposed()){
			// The replace actions also need a tab other than find and an editable handler; an
			// empty replace text does not disable them.
			if (m_MyHandler!=null && getActiveTabItem()!=m_FindItem && !m_CmbFind.getText().isEmpty() && m_MyHandler.isEditable()) {
				m_BtnReplace.setEnabled(true);
				m_BtnReplaceAll.setEnabled(true);
				m_BtnReplaceAndFind.setEnabled(true);
			}else {
				m_BtnReplace.setEnabled(false);
				m_BtnReplaceAll.setEnabled(false);
				m_BtnReplaceAndFind.setEnabled(false);
			}
		}
	}

	private void handleFindReplaceConfigChanged() {
		showInitialInfo();
	}

	private void showInitialInfo() {
		// && binds tighter than ||, so this block runs when either combo exists and is not
		// disposed.
		if(m_CmbFind!=null && !m_CmbFind.isDisposed() || m_CmbReplace!=null && !m_CmbReplace.isDisposed()) {
			updateButtonBarButtonEnablements();
			// Without a handler the warning is shown on either tab; with one, the selected tab
			// decides which initial hint is computed.
			if(m_MyHandler!=null) {
				TabItem selectedTab=getActiveTabItem(); 
				if(selectedTab==m_FindItem)
					updateFindInfo();
				else if(selectedTab==m_ReplaceItem)
					updateReplaceInfo();				
			}else{
				showInfo(
						m_BndlRsrcMngr.getBundleImage("icons/searching/warn.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_initialnoactivesearchhandler"),
						INFO_INITIAL_NOACTIVESEARCHHANDLER);
			}
		}
	}

	private void updateFindInfo() {
		// An active filter is checked first, so the filter-ok message stays in place of the
		// initial hint for as long as the handler reports itself filtered.
		if(isCurrentHandlerFiltered()) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"), 
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultfilterok"), 
					INFO_RESULT_FILTER_OK_ID);
		} else if(m_CmbFind.getText().isEmpty()) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"), 
					Messages.getInstance().getStaticText("FindReplaceDialog_info_initialnodesc"), 
					INFO_INITIAL_NODESCRIPTOR_ID);
		} else {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"), 
					Messages.getInstance().getStaticText("FindReplaceDialog_info_initial"), 
					INFO_INITIAL_ID);
		}
	}

	private void updateReplaceInfo() {
		// The checks run from most to least blocking: read-only handler, empty find text, empty
		// replace text, then both texts filled.
		if(!m_MyHandler.isEditable()){
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/warn.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_initialnoeditablesearchhandler"),
					INFO_INITIAL_NOACTIVESEARCHHANDLER);			
		} else if(m_CmbFind.getText().isEmpty()) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"), 
					Messages.getInstance().getStaticText("FindReplaceDialog_info_initialnodesc"), 
					INFO_INITIAL_NODESCRIPTOR_ID);
		} else if(m_CmbReplace.getText().isEmpty()) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"), 
					Messages.getInstance().getStaticText("FindReplaceDialog_info_initialnorepl"), 
					INFO_INITIAL_ID);
		} else if(!m_CmbReplace.getText().isEmpty()) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"), 
					Messages.getInstance().getStaticText("FindReplaceDialog_info_initialrepl"), 
					INFO_INITIAL_ID);
		}
	}

	private void showInfo(Image newImg, String strNewText, int iNewState){
		if(m_bStateLocked)
			return;
		m_iCurrentState=iNewState;
		// The image is only replaced when it changes, and update() repaints it at once. This lets
		// a progress icon appear before a long handler call that runs on the UI thread.
		if(m_LblInfoImage.getImage()!=newImg) {
			m_LblInfoImage.setImage(newImg);
			m_LblInfoImage.update();
		}
		m_LblInfoText.setText(strNewText);
		// Laying out the parent again lets the wrapping text label recompute its height for the
		// new message.
		m_LblInfoText.getParent().layout();
	}

	private void updateReplaceRowVisibility(TabItem activeTabItem) {
		if(activeTabItem==m_ReplaceItem) {
			m_LblReplace.setVisible(true);
			m_CmbReplace.setVisible(true);
		}else{
			m_LblReplace.setVisible(false);
			m_CmbReplace.setVisible(false);		
		}
	}

	private void addLastUsedDescriptor(String strDesc) {
		// createDescriptor yields null when the combo is disposed or disabled, and such a value is
		// not recorded.
		if(strDesc==null)
			return;		
		// Move-to-front with a cap of five. Example: with [a, b, c, d, e], input c gives [c, a, b,
		// d, e]; input f instead drops e and gives [f, a, b, c, d].
		if(m_LastUsedDescriptors.contains(strDesc)) {
			m_LastUsedDescriptors.remove(strDesc);
		}
		if(m_LastUsedDescriptors.size()>=SAVED_DESCRIPTORS_MAX) {
			m_LastUsedDescriptors.remove(m_LastUsedDescriptors.size()-1);
		}
		m_LastUsedDescriptors.add(0,strDesc);
		if(m_CmbFind!=null && !m_CmbFind.isDisposed()) {
			// setItems and select change the combo text, and the lock stops the resulting modify
			// events from overwriting the info row. select(0) puts the text just used back into
			// the field.
			m_bStateLocked=true;
			String[] descs= new String[m_LastUsedDescriptors.size()];
			m_CmbFind.setItems(m_LastUsedDescriptors.toArray(descs));
			if(!m_LastUsedDescriptors.isEmpty())
				m_CmbFind.select(0);
			m_bStateLocked=false;
		}
	}

	private void addLastUsedReplace(String strRepl) {
		// Same move-to-front policy, cap and locking as addLastUsedDescriptor, applied to the
		// replace combo.
		if(strRepl==null)
			return;		
		if(m_LastUsedReplaces.contains(strRepl)) {
			m_LastUsedReplaces.remove(strRepl);
		}
		if(m_LastUsedReplaces.size()>=SAVED_REPLACES_MAX) {
			m_LastUsedReplaces.remove(m_LastUsedReplaces.size()-1);
		}
		m_LastUsedReplaces.add(0,strRepl);
		if(m_CmbReplace!=null && !m_CmbReplace.isDisposed()) {
			m_bStateLocked=true;
			String[] descs= new String[m_LastUsedReplaces.size()];
			m_CmbReplace.setItems(m_LastUsedReplaces.toArray(descs));
			if(!m_LastUsedReplaces.isEmpty())
				m_CmbReplace.select(0);
			m_bStateLocked=false;
		}
	}

	private void toggleShowOptionsArea(boolean bPackShell) {
		// Visibility and GridData.exclude are flipped together, because a hidden area that is
		// still included would reserve space. restoreDialogState passes false because
		// handleActiveTabItemChanged packs the shell afterwards when a tab is selected.
		boolean bSetVisible= !m_OptionsArea.isVisible();
		m_OptionsArea.setVisible(bSetVisible);
		GridData optionsData= (GridData) m_OptionsArea.getLayoutData();
		if(bSetVisible) {
			m_BtnOptions.setText(Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_hideoptions"));
			m_BtnOptions.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_hideoptions"));
			optionsData.exclude= false;
		} else {
			m_BtnOptions.setText(Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_showoptions"));
			m_BtnOptions.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_showoptions"));
			optionsData.exclude= true;
		}
		if(bPackShell)
			getShell().pack();
	}

	private void handleFilterStateChanged() {
		// The label shows which way the button will act, since buttonPressed cancels an active
		// filter and otherwise applies a new one.
		if(isCurrentHandlerFiltered())
			m_BtnFilter.setText(Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_cancelfilter"));
		else
			m_BtnFilter.setText(Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_filter"));
		updateButtonBarButtonEnablements();
	}
	
	/**
	 * IFilterCallback entry point; handleFilter passes this dialog to the handler as the callback.
	 * Reports from any handler other than the current one are ignored.
	 */
	public void filterModified(ISearchHandler causingHandler) {
		if (causingHandler == m_MyHandler)
			handleFilterStateChanged();
	}

	private void handleFind() {
		if(m_MyHandler==null)
			return;
		// Captured before the progress message overwrites m_iCurrentState. Example: if a previous
		// find showed a hit (110) and this one returns NOMATCH, the no-more-matches text is shown
		// instead of no-match.
		int iOldState= m_iCurrentState;
		// An active filter is cancelled before searching. iOldState is already captured, so the
		// cancel messages do not change the NOMATCH decision.
		if(isCurrentHandlerFiltered())
			handleFilterCancel();
		showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/progress.png"),
				Messages.getInstance().getStaticText("FindReplaceDialog_info_progressfind"),
				INFO_PROGRESS_FIND_ID);
		SearchConfiguration config= createConfiguration();
		// getFindPattern is called only to raise a PatternSyntaxException for an invalid regex
		// before the handler sees the configuration. Its message is appended to the error text,
		// and nothing is recorded in the history.
		try{
			config.getFindPattern();			
		}catch(PatternSyntaxException e) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/error.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultinvalidregex") + e.getMessage(),
					INFO_RESULT_INVALIDREGEX_ID);
			return;
		}
		FindResult foundMatch= m_MyHandler.find(config);
		switch(foundMatch) {
		case NOMATCH:	//after a previous hit, no match means the end has been reached
			if(iOldState==INFO_RESULT_FIND_OK_ID || iOldState==INFO_RESULT_FIND_NOMOREMATCHES_ID) {
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultfindnomorematches"),
					INFO_RESULT_FIND_NOMOREMATCHES_ID);
			}else{
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultfindnomatch"),
					INFO_RESULT_FIND_NOMATCH_ID);				
			}
			break;
		case NOMOREMATCHES:
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
				Messages.getInstance().getStaticText("FindReplaceDialog_info_resultfindnomorematches"),
				INFO_RESULT_FIND_NOMOREMATCHES_ID);
			break;
		case MATCH:
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultfindok"),
					INFO_RESULT_FIND_OK_ID);
			break;
		}
		// Recorded after the result is shown; the lock inside addLastUsedDescriptor keeps the
		// combo refill from replacing that message.
		addLastUsedDescriptor(config.getDescriptor());
	}
	
	private void handleCount() {
		if(m_MyHandler == null)
			return;
		// As in handleFind, an active filter is cancelled before the count runs.
		if(isCurrentHandlerFiltered())
			handleFilterCancel();
		showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/progress.png"),
				Messages.getInstance().getStaticText("FindReplaceDialog_info_progresscount"),
				INFO_PROGRESS_COUNT_ID);
		SearchConfiguration config= createConfiguration();
		try{
			config.getFindPattern();			
		}catch(PatternSyntaxException e) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/error.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultinvalidregex") + e.getMessage(),
					INFO_RESULT_INVALIDREGEX_ID);
			return;
		}
		int iCount= m_MyHandler.count(config);
		showResultsCore(iCount);
		addLastUsedDescriptor(config.getDescriptor());
	}

	/**
	 * Shows the given match count in the info area of the currently open dialog, if there is one.
	 * 
	 * @param iCount the count of matches to show
	 */
	public static void showResults(int iCount) {
		// Lets other code push a match count into the open dialog; without an open dialog the
		// count is dropped.
		if (s_OpenDialogInstance != null) {
			s_OpenDialogInstance.showResultsCore(iCount);
		}
	}

	private void showResultsCore(int iCount) {
		// Zero and one have fixed messages. Any other value, including a negative one, is
		// formatted into the multiple-matches text, so 7 yields that text with 7 filled in.
		if(iCount==0) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultcountnomatch"),
					INFO_RESULT_COUNT_NOMATCH_ID);
		} else if(iCount==1) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultcountsinglematch"),
					INFO_RESULT_COUNT_SINGLEMATCH_ID);
		}else{
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultcountmultiplematches", new Object[] {iCount}),
					INFO_RESULT_COUNT_MULTIPLEMATCH_ID);
		}
	}
	
	private void handleFilter() {
		if(m_MyHandler==null)
			return;
		showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/progress.png"),
				Messages.getInstance().getStaticText("FindReplaceDialog_info_progressfilter"),
				INFO_PROGRESS_FILTER_ID);
		SearchConfiguration config= createConfiguration();
		try{
			config.getFindPattern();			
		}catch(PatternSyntaxException e) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/error.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultinvalidregex") + e.getMessage(),
					INFO_RESULT_INVALIDREGEX_ID);
			return;
		}
		// The handler receives this dialog as its IFilterCallback, so it can report filter changes
		// through filterModified.
		m_MyHandler.filter(config, this);
		addLastUsedDescriptor(config.getDescriptor());
		// The success message is shown once filter returns. handleFilterStateChanged then switches
		// the button to its cancel label if the handler now reports itself filtered.
		showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
				Messages.getInstance().getStaticText("FindReplaceDialog_info_resultfilterok"),
				INFO_RESULT_FILTER_OK_ID);
		
		handleFilterStateChanged();
	}
	
	private void handleFilterCancel() {
		if(m_MyHandler==null)
			return;		
		// A progress message and then a result message surround the handler call;
		// handleFilterStateChanged afterwards restores the filter label and the button enablement.
		showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/progress.png"),
				Messages.getInstance().getStaticText("FindReplaceDialog_info_progresscancelfilter"),
				INFO_PROGRESS_CANCELFILTER_ID);
		m_MyHandler.cancelFiltering();
		showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
				Messages.getInstance().getStaticText("FindReplaceDialog_info_resultcancelfilterok"),
				INFO_RESULT_CANCELFILTER_OK_ID);
		handleFilterStateChanged();
	}
	
	private void handleReplace() {
		if(m_MyHandler==null)
			return;
		SearchConfiguration config= createConfiguration();
		try{
			config.getFindPattern();			
		}catch(PatternSyntaxException e) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/error.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultinvalidregex") + e.getMessage(),
					INFO_RESULT_INVALIDREGEX_ID);
			return;
		}
		ReplaceResult rr = m_MyHandler.replace(config);
		int iReplaceCount= rr.getReplaceCount();
		// Zero replacements are split by whether possible replacements existed, giving the
		// not-allowed text or the no-matches text. All outcomes share INFO_RESULT_REPLACE_OK_ID.
		if(iReplaceCount==0) {
			if(rr.containsPossibleReplacements()) {
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplacenotallowed"),
						INFO_RESULT_REPLACE_OK_ID);
			} else {
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplacenomatches"),
						INFO_RESULT_REPLACE_OK_ID);
			}
		} else if(iReplaceCount==1) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultsinglereplace"),
					INFO_RESULT_REPLACE_OK_ID);
		}else{
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplace", new Object[] {iReplaceCount}),
					INFO_RESULT_REPLACE_OK_ID);
		}
		// Both texts are recorded even when nothing was replaced.
		addLastUsedDescriptor(config.getDescriptor());
		addLastUsedReplace(config.getReplace());
	}
	
	private void handleReplaceAll() {
		if(m_MyHandler==null)
			return;
		SearchConfiguration config= createConfiguration();
		try{
			config.getFindPattern();			
		}catch(PatternSyntaxException e) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/error.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultinvalidregex") + e.getMessage(),
					INFO_RESULT_INVALIDREGEX_ID);
			return;
		}
		ReplaceAllResult replaceAllResult= m_MyHandler.replaceAll(config);
		int iReplaceCount= replaceAllResult.getReplaceCount();
		int iNodeCount= replaceAllResult.getNodeCount();
		// Wrap is read from the configuration, so a disabled wrap checkbox counts as off and the
		// end-of-document note is appended.
		boolean bWrapSearch= config.getDirection().wrapSearch();
		// Exactly one replacement has its own wording, and every other count, zero included, uses
		// the parameterised text. Example: 12 replacements in 3 nodes give the replace-all text
		// with 12 and 3 filled in.
		if(iReplaceCount==1) {
			if(bWrapSearch) {
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplaceallsingle"),
						INFO_RESULT_REPLACE_ALL_OK_ID);
			}else{
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplaceallsingle") + Messages.getInstance().getStaticText("FindReplaceDialog_info_endofdocumentreached"),
						INFO_RESULT_REPLACE_ALL_OK_ID);
			}
		} else {
			if(bWrapSearch) {
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),					
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplaceall", new Object[] {iReplaceCount,iNodeCount}),
					INFO_RESULT_REPLACE_ALL_OK_ID);
			}else{
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplaceall", new Object[] {iReplaceCount,iNodeCount}) + Messages.getInstance().getStaticText("FindReplaceDialog_info_endofdocumentreached"),
						INFO_RESULT_REPLACE_ALL_OK_ID);
			}
		}
		addLastUsedDescriptor(config.getDescriptor());
		addLastUsedReplace(config.getReplace());
	}

	private void handleReplaceAndFind() {
		if(m_MyHandler==null)
			return;
		SearchConfiguration config= createConfiguration();
		try{
			config.getFindPattern();			
		}catch(PatternSyntaxException e) {
			showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/error.png"),
					Messages.getInstance().getStaticText("FindReplaceDialog_info_resultinvalidregex") + e.getMessage(),
					INFO_RESULT_INVALIDREGEX_ID);
			return;
		}
		// Replace runs first, and the following find uses the same configuration. The message
		// joins the replace outcome with a find or no-find suffix.
		ReplaceResult rr = m_MyHandler.replace(config);
		int iReplaceCount= rr.getReplaceCount();
		FindResult findResult = m_MyHandler.find(config);
		// The branches follow handleReplace and differ only in the suffix. The zero-replacement
		// cases keep INFO_RESULT_REPLACE_OK_ID, while one or more replacements use
		// INFO_RESULT_REPLACE_AND_FIND_OK_ID.
		if(findResult==FindResult.MATCH) {
			if(iReplaceCount==0) {
				if(rr.containsPossibleReplacements()) {
					showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),										
								Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplacenotallowed") + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandfind"),
								INFO_RESULT_REPLACE_OK_ID);										
				} else {
					showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
							Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplacenomatches") + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandfind"),
							INFO_RESULT_REPLACE_OK_ID);					
				}
			} else if(iReplaceCount==1) {
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultsinglereplace") + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandfind"),
						INFO_RESULT_REPLACE_AND_FIND_OK_ID);
			}else{
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplace", new Object[] {iReplaceCount}) + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandfind"),
						INFO_RESULT_REPLACE_AND_FIND_OK_ID);
			}	
		} else {
			if(iReplaceCount==0) {
				if(rr.containsPossibleReplacements()) {
					showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),										
								Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplacenotallowed") + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandnofind"),
								INFO_RESULT_REPLACE_OK_ID);										
				} else {
					showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
							Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplacenomatches") + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandnofind"),
							INFO_RESULT_REPLACE_OK_ID);					
				}
			} else if(iReplaceCount==1) {
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultsinglereplace") + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandnofind"),
						INFO_RESULT_REPLACE_AND_FIND_OK_ID);
			}else{
				showInfo(m_BndlRsrcMngr.getBundleImage("icons/searching/info.png"),
						Messages.getInstance().getStaticText("FindReplaceDialog_info_resultreplace", new Object[] {iReplaceCount}) + Messages.getInstance().getStaticText("FindReplaceDialog_info_resultandnofind"),
						INFO_RESULT_REPLACE_AND_FIND_OK_ID);
			}	
		}
		addLastUsedDescriptor(config.getDescriptor());
		addLastUsedReplace(config.getReplace());
	}

	private Direction createDirection() {
		// Returns null once the direction group is disposed. Otherwise wrap counts only if its
		// checkbox is both enabled and selected.
		Direction dir= null;
		//UI_BEGIN
		if(m_GrpDirection!=null && !m_GrpDirection.isDisposed()) {
			boolean bDirectionForward= m_BtnRadioDirectionForward.getSelection();
			boolean bWrapSearch= m_BtnCheckDirectionWrapSearch.getEnabled() && m_BtnCheckDirectionWrapSearch.getSelection();
			dir= new Direction(bDirectionForward, bWrapSearch);
		}
		//UI_END

		return dir;
	}

	private int createScope() {
		int iScope=0;
		TabItem selectedTab = getActiveTabItem();
		// The find tab searches every scope, the replace tab only display values, and no selected tab
		// none.
		if(selectedTab==m_FindItem) 
			iScope= SearchConfiguration.SEARCH_ALL;
		else if(selectedTab==m_ReplaceItem)
			iScope= SearchConfiguration.SEARCH_DISPLAY_VALUE;		
		return iScope;
	}

	private Options createOptions() {
		// Each flag counts only when its button is both enabled and selected. The use-part radio
		// has no flag, so selecting it yields all three match-mode flags as false.
		Options res= null;
		//UI_BEGIN
		if(m_GrpOptions!=null && !m_GrpOptions.isDisposed()) {			
			boolean bCaseSensitive= m_BtnCheckOptionsCaseSensitive.getEnabled() && m_BtnCheckOptionsCaseSensitive.getSelection();
			boolean bWholeExpression= m_BtnCheckOptionsWholeExpr.getEnabled() && m_BtnCheckOptionsWholeExpr.getSelection();
			boolean bWholeWord= m_BtnCheckOptionsWholeWord.getEnabled() && m_BtnCheckOptionsWholeWord.getSelection();
			boolean bUseRegex= m_BtnCheckOptionsUseRegex.getEnabled() && m_BtnCheckOptionsUseRegex.getSelection();
			res= new Options(bCaseSensitive, bWholeExpression, bWholeWord, bUseRegex);
		}
		//UI_END

		return res;
	}

	private String createDescriptor() {
		// Null when the combo is gone or disabled; callers pass the value straight into
		// SearchConfiguration.
		String strDescr= null;
		//UI_BEGIN
		if(m_CmbFind!=null && !m_CmbFind.isDisposed() && m_CmbFind.isEnabled()) {
			strDescr= m_CmbFind.getText();
		}
		//UI_END

		return strDescr;
	}

	private String createReplace() {
		String strReplace= null;
		//UI_BEGIN
		if(m_CmbReplace!=null && !m_CmbReplace.isDisposed() && m_CmbReplace.isEnabled()) {
			strReplace= m_CmbReplace.getText();
		}
		//UI_END

		return strReplace;
	}
	
	private SearchConfiguration createConfiguration() {
		// The configuration is a snapshot of the widgets at call time, and each action builds a
		// new one, so a change to an option takes effect on the next action.
		final Direction dir= createDirection();
		final int scope= createScope();
		final Options opt= createOptions();
		final String strDescriptor= createDescriptor();
		String strReplace=createReplace();

		return new SearchConfiguration(dir, scope, opt, strDescriptor, strReplace);
	}
	
	private boolean isCurrentHandlerFiltered() {
		ISearchHandler handler=m_MyHandler;
		if(handler!=null && handler.isFiltered())
			return true;
		return false;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getInstance().getStaticText("FindReplaceDialog_shelltitle"));
		shell.setImage(m_BndlRsrcMngr.getBundleImage("icons/SearchDialog_Shell_TitleImage16e.png"));
		super.configureShell(shell);
	}

	/**
	 * Activates the dialog and sets the focus to the text field allowing to search.
	 */
	public void show() {
		// Brings the dialog to the front; open calls this on the instance that is already open
		// instead of opening a second one.
		if(!getShell().isDisposed())
			getShell().setActive();
		if(m_CmbFind!=null && !m_CmbFind.isDisposed())
			m_CmbFind.setFocus();
	}

	/**
	 * Closes this dialog.
	 */
	public boolean close() {
		// Runs before super.close, so the widgets still exist when saveDialogState reads them
		// through createConfiguration.
		m_MyActiveSearchHandlerProvider.unregister(this);
		saveDialogState();
		//release further objects
		m_MyHandler= null;
		m_MyActiveSearchHandlerProvider = null;
		// Clearing the static instance lets a later SearchDialog open.
		s_OpenDialogInstance= null;
		// Bundle images are freed however the dialog closes, also by its Close button.
		boolean bClosed= super.close();
		if(bClosed) {
			m_BndlRsrcMngr.dispose();
		}
		return bClosed;
	}

	/**
	 * Opens this dialog. If one is already opened, that dialog is activated instead.
	 * 
	 * @return the result of opening the dialog, or {@link IDialogConstants#CANCEL_ID CANCEL_ID} if another dialog was
	 *         already open
	 */
	@Override
	public int open() {
		// Only the first dialog registers with its provider and opens. A second instance activates
		// the open one, returns CANCEL_ID and never creates a shell.
		if(s_OpenDialogInstance==null) {
			s_OpenDialogInstance= this;
			m_MyActiveSearchHandlerProvider.register(this);
			return super.open();
		}else{
			// activate
			s_OpenDialogInstance.show();			
		}
		return IDialogConstants.CANCEL_ID;
	}

	@Override
	protected void buttonPressed(int iBtnID) {
		// OK and CLOSE both go through okPressed, which in JFace sets OK as the return code and
		// closes the dialog.
		if(iBtnID==IDialogConstants.OK_ID || iBtnID==IDialogConstants.CLOSE_ID) {
			okPressed();
		} else if(iBtnID==IDialogConstants.CANCEL_ID) {
			cancelPressed();
		} else if(iBtnID==BUTTON_FIND_ID) {
			// Each action runs synchronously on the UI thread under a busy cursor; showWhile
			// returns once the handler call has finished.
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					handleFind();
				}
			});
		} else if(iBtnID==BUTTON_COUNT_ID) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					handleCount();
				}
			});
		} else if(iBtnID==BUTTON_FILTER_ID) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					// The filter button toggles: an active filter is cancelled, and otherwise a
					// new filter is applied with the current configuration.
					if (m_MyHandler != null){
						if(isCurrentHandlerFiltered())
							handleFilterCancel();
						else
							handleFilter();
					}
				}
			});
		} else if(iBtnID==BUTTON_REPLACE_ID) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					handleReplace();
				}
			});
		} else if(iBtnID==BUTTON_REPLACE_ALL_ID) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					handleReplaceAll();
				}
			});
		} else if(iBtnID==BUTTON_REPLACE_AND_FIND_ID) {
			BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
				public void run() {
					handleReplaceAndFind();
				}
			});
		}
	}

	@Override
	protected Button createButton(Composite parent, int id, String strLabel, boolean bDefaultButton) {
		// JFace's createButton raises numColumns of the button bar layout by one per button, so
		// lowering it at 4 caps the bar at four columns. Example: the fifth button finds 4, drops
		// it to 3, and super raises it back to 4; further buttons wrap onto new rows.
		GridLayout parentLayout= (GridLayout) parent.getLayout();
		if(parentLayout.numColumns==4)
			parentLayout.numColumns--;
		return super.createButton(parent, id, strLabel, bDefaultButton);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		//UI_BEGIN
		m_BtnFind= createButton(parent, BUTTON_FIND_ID, Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_find"), true);
		m_BtnFind.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_find"));
		m_BtnCount= createButton(parent, BUTTON_COUNT_ID, Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_count"), false);
		m_BtnCount.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_count"));
		m_BtnFilter= createButton(parent, BUTTON_FILTER_ID, Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_filter"), false);
		m_BtnFilter.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_filter"));
		m_BtnReplace = createButton(parent, BUTTON_REPLACE_ID, Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_replace"), false);
		m_BtnReplace.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_replace"));
		m_BtnReplaceAndFind = createButton(parent, BUTTON_REPLACE_AND_FIND_ID, Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_replaceandfind"), false);
		m_BtnReplaceAndFind.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_replaceandfind"));
		m_BtnReplaceAll = createButton(parent, BUTTON_REPLACE_ALL_ID, Messages.getInstance().getStaticText("FindReplaceDialog_buttonlabel_replaceall"), false);
		m_BtnReplaceAll.setToolTipText(Messages.getInstance().getStaticText("FindReplaceDialog_buttontooltip_replaceall"));
		// The replace buttons start excluded; updateButtonsForButtonBar shows them when the
		// replace tab is selected.
		updateButtonData(m_BtnReplace, true);
		updateButtonData(m_BtnReplaceAndFind, true);
		updateButtonData(m_BtnReplaceAll, true);
		
		// Three invisible filler buttons pad the grid; their ids have no branch in buttonPressed.
		// Only the third filler switches its exclusion, because the two tabs need different
		// numbers of padding cells.
		Button btnFiller= createButton(parent, -99, "", false);
		btnFiller.setVisible(false);
		Button btnFiller2= createButton(parent, -98, "", false);
		btnFiller2.setVisible(false);
		Button btnFiller3= createButton(parent, -97, "", false);
		btnFiller3.setVisible(false);
		m_btnFiller3Data= (GridData) btnFiller3.getLayoutData();
		m_btnFiller3Data.exclude= true;
		btnFiller3.setVisible(!m_btnFiller3Data.exclude);
		
		// Created last so it follows the fillers in the grid.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		//UI_END
	}

	private void updateButtonsForButtonBar() {
		//UI_BEGIN
		TabItem currentTab= getActiveTabItem();
		Composite buttonBar= (Composite) getButtonBar();
		GridLayout parentData= (GridLayout)buttonBar.getLayout();
		// Worked layout, with children in creation order Find, Count, Filter, Replace,
		// ReplaceAndFind, ReplaceAll, three fillers, Close. The find tab excludes the replace
		// buttons and filler 3, leaving six cells in three columns with Close bottom right. The
		// replace tab excludes Count and Filter, leaving eight cells in four columns with Close
		// bottom right.
		if(currentTab==m_FindItem) {
			parentData.numColumns=3;
			updateButtonData(m_BtnFilter, false);
			updateButtonData(m_BtnCount, false);
			updateButtonData(m_BtnReplace, true);
			updateButtonData(m_BtnReplaceAndFind, true);
			updateButtonData(m_BtnReplaceAll, true);
			// Only the exclude flag is set here, so on the replace tab filler 3 stays invisible
			// but takes a cell once layout runs.
			m_btnFiller3Data.exclude= true;
		} else if(currentTab==m_ReplaceItem) {
			parentData.numColumns=4;
			updateButtonData(m_BtnFilter, true);
			updateButtonData(m_BtnCount, true);
			updateButtonData(m_BtnReplace, false);
			updateButtonData(m_BtnReplaceAndFind, false);
			updateButtonData(m_BtnReplaceAll, false);
			m_btnFiller3Data.exclude= false;
		}
		//UI_END
		getShell().layout(true,true);
	}

	private void updateButtonData(Button button, boolean bExclude) {
		// In GridLayout a hidden control still takes a cell unless exclude is set, so both flags
		// change together.
		GridData buttonData= (GridData) button.getLayoutData();
		buttonData.exclude= bExclude;
		button.setVisible(!bExclude);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The saved state is restored only after super has built the dialog area and the button
		// bar, because restoring writes to the combos and buttons in both.
		Control ctrl=super.createContents(parent);
		restoreDialogState();
		return ctrl;
	}

	@Override
	protected void handleShellCloseEvent() {
		// The base class then calls close, which unregisters from the provider and saves the
		// state.
		m_BndlRsrcMngr.dispose();
		super.handleShellCloseEvent();
	}

	private void restoreDialogState() {
		IDialogSettings rootDiaSettings= Activator.getDefault().getDialogSettings();
		IDialogSettings mySettings= rootDiaSettings.getSection(DIALOGSETTINGS_SECTION_NAME);
		// Without a saved section the widget defaults stay, and only the refresh calls below run.
		if(mySettings!=null) {
			// Read from the oldest index down, so each addLastUsedDescriptor call puts the newer
			// entry in front; after index 0 the list matches the saved order.
			for(int i=(SAVED_DESCRIPTORS_MAX-1);i>=0;i--) {
				String strCurDesc= mySettings.get(DIALOGSETTINGS_KEY_DESC_LASTUSED+i);
				if(strCurDesc!=null)
					addLastUsedDescriptor(strCurDesc);
			}
			// Set after the history is rebuilt, because refilling the list selects its first item
			// and would replace this text.
			String strDesc= mySettings.get(DIALOGSETTINGS_KEY_DESC);			
			if(strDesc!=null)
				m_CmbFind.setText(strDesc);
			
			for(int i=(SAVED_REPLACES_MAX-1);i>=0;i--) {
				String strCurRepl= mySettings.get(DIALOGSETTINGS_KEY_REPL_LASTUSED+i);
				if(strCurRepl!=null)
					addLastUsedReplace(strCurRepl);
			}
			String strRepl= mySettings.get(DIALOGSETTINGS_KEY_REPL);			
			if(strRepl!=null)
				m_CmbReplace.setText(strRepl);
			// The options area starts hidden, so a single toggle opens it when it was saved as
			// open.
			if(mySettings.getBoolean(DIALOGSETTINGS_KEY_OPENOPTIONS)) {
				toggleShowOptionsArea(false);
			}
			// Both radios are set explicitly because setSelection on an SWT radio button does not
			// clear its siblings.
			boolean bForward= mySettings.getBoolean(DIALOGSETTINGS_KEY_DIRECTION_FORWARD);
			if(bForward) {
				m_BtnRadioDirectionForward.setSelection(true);
				m_BtnRadioDirectionBackwards.setSelection(false);
			}else{
				m_BtnRadioDirectionForward.setSelection(false);
				m_BtnRadioDirectionBackwards.setSelection(true);				
			}
			m_BtnCheckDirectionWrapSearch.setSelection(mySettings.getBoolean(DIALOGSETTINGS_KEY_DIRECTION_WRAPSEARCH));
			m_BtnCheckOptionsCaseSensitive.setSelection(mySettings.getBoolean(DIALOGSETTINGS_KEY_OPTIONS_CASESENSITIVE));
			// Each match-mode radio is likewise set from its own key, for the same reason.
			m_BtnCheckOptionsWholeExpr.setSelection(mySettings.getBoolean(DIALOGSETTINGS_KEY_OPTIONS_WHOLEEXPRESSION));
			m_BtnCheckOptionsWholeWord.setSelection(mySettings.getBoolean(DIALOGSETTINGS_KEY_OPTIONS_WHOLEWORD));
			m_BtnCheckOptionsUseRegex.setSelection(mySettings.getBoolean(DIALOGSETTINGS_KEY_OPTIONS_USEDESCASREGEX));
			m_BtnCheckOptionsUsePart.setSelection(mySettings.getBoolean(DIALOGSETTINGS_KEY_OPTIONS_USEPART));
		}
		handleActiveTabItemChanged(); //needed to adapt the active tab item
		handleTextModified(); //update button enablements

		// Updates the filter button label in case the handler was set, and already filtered,
		// before the dialog opened.
		handleFilterStateChanged();
		handleFindReplaceConfigChanged(); //update UI upon restored state
		m_CmbFind.setFocus();
	}

	private void saveDialogState() {
		IDialogSettings rootDiaSettings= Activator.getDefault().getDialogSettings();
		IDialogSettings mySettings= rootDiaSettings.getSection(DIALOGSETTINGS_SECTION_NAME);
		// Direction and options are read through a configuration and saved in the form
		// createConfiguration yields; for example, wrap is stored as false when its checkbox is
		// disabled.
		SearchConfiguration config=createConfiguration();
		if(mySettings==null)
			mySettings= rootDiaSettings.addNewSection(DIALOGSETTINGS_SECTION_NAME);

		// Index 0 is the most recent entry, matching the reverse loop in restoreDialogState.
		for(int i=0;i<m_LastUsedDescriptors.size();i++) {
			mySettings.put(DIALOGSETTINGS_KEY_DESC_LASTUSED+i, m_LastUsedDescriptors.get(i));
		}
		mySettings.put(DIALOGSETTINGS_KEY_DESC, config.getDescriptor());
		
		for(int i=0;i<m_LastUsedReplaces.size();i++) {
			mySettings.put(DIALOGSETTINGS_KEY_REPL_LASTUSED+i, m_LastUsedReplaces.get(i));
		}
		mySettings.put(DIALOGSETTINGS_KEY_REPL, config.getReplace());
		
		mySettings.put(DIALOGSETTINGS_KEY_OPENOPTIONS, m_OptionsArea.isVisible());
		mySettings.put(DIALOGSETTINGS_KEY_DIRECTION_FORWARD, config.getDirection().searchForward());
		mySettings.put(DIALOGSETTINGS_KEY_DIRECTION_WRAPSEARCH, config.getDirection().wrapSearch());
		mySettings.put(DIALOGSETTINGS_KEY_OPTIONS_CASESENSITIVE, config.getOptions().isCaseSensitive());
		mySettings.put(DIALOGSETTINGS_KEY_OPTIONS_WHOLEEXPRESSION, config.getOptions().matchWholeExpression());
		mySettings.put(DIALOGSETTINGS_KEY_OPTIONS_WHOLEWORD, config.getOptions().matchWholeWord());
		mySettings.put(DIALOGSETTINGS_KEY_OPTIONS_USEDESCASREGEX, config.getOptions().useDescriptorAsRegex());		
		mySettings.put(DIALOGSETTINGS_KEY_OPTIONS_USEPART, m_BtnCheckOptionsUsePart.getSelection());
	}

	/**
	 * Sets the handler to search the specified document.
	 * <p>
	 * This is supposed to be called by the implementation of {@link IActiveSearchHandlerProvider IActiveSearchHandlerProvider},
	 * e.g. whenever another document becomes active.
	 * 
	 * @param searchHandler the new document search handler
	 */
	public void setActiveSearchHandler(ISearchHandler searchHandler) {
		// Setting the same handler again does nothing.
		if(searchHandler==m_MyHandler)
			return;
		m_MyHandler=searchHandler;
		// Before open there is no shell, so the handler is only stored and the UI is updated later
		// by restoreDialogState.
		if(getShell()!=null) {
			handleFilterStateChanged(); //do this to ensure correct filterstate and also update button enablements
			showInitialInfo();
		}
	}

	/**
	 * Closes this dialog.
	 */
	public void closeDialog() {
		// In JFace, cancelPressed sets CANCEL as the return code and goes through close, so the
		// state is saved and the instance released.
		cancelPressed();
	}

}
