package com.prironix.commons.ui.ctw;

import com.prironix.commons.sys.utils.event.DelayedEventController;
import com.prironix.commons.sys.utils.event.IDelayedEventHandler;
import com.prironix.commons.ui.ISsyViewSettings;
import com.prironix.commons.ui.ctw.dialogs.PopUpFilterDialog;
import com.prironix.commons.ui.ctw.dialogs.SelectVisibleCTWColumnsDialog;
import com.prironix.commons.ui.ctw.impl.CTWColumnDefinition;
import com.prironix.commons.ui.ctw.impl.CTWFilterDefinition;
import com.prironix.commons.ui.ctw.impl.CTWNoFilterFilterProvider;
import com.prironix.commons.ui.ctw.impl.CTWStringValueColumnDefinition;
import com.prironix.commons.ui.jubula.componentKeys.ctw.IJubulaKeysCTW;
import com.prironix.commons.ui.jubula.keybuilder.CtwJubulaKeyBuilder;
import com.prironix.commons.ui.util.BundleResourceManager;
import com.prironix.commons.ui.util.IdentifiableActionContributionItem;
import com.prironix.commons.ui.widgetfactory.SWTWidgetFactory;
import com.prironix.commons.ui.widgets.SSYAbstractWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Represents a tree viewer incorporating some features similar to a table viewer: <br>
 * <ul>
 * <li>The ability to optionally show a toolbar.</li>
 * <li>The ability to initialize the tree with columns that can be optionally edited and sorted.</li>
 * <li>Auto-filling of icon/tooltip/text in columns to make their fill implementation simple.</li>
 * <li>The ability to toggle the visibility of some convenience functions like filtering.</li>
 * </ul>
 */
public class ComfortTreeWidget extends SSYAbstractWidget implements ICTWListener {
   /**
    * Identifiers returned by the filter toolbar actions through getId(); the two filter ones sit
    * on the same ToolBarManager.
    */
   private static final String ID_OPEN_EXTENDED_FILTER = "ComfortTreeWidget_OpenExtendedFilter";
   private static final String ID_RESET_FILTER = "ComfortTreeWidget_ResetFilter";
   private static final String ID_CONFIGURE_COLUMNS = "ComfortTreeWidget_ConfigureColumns";

   /**
    * Keys under which persistViewSettings writes and restoreViewSettingsCore reads; both go
    * through ISsyViewSettings.createKey with the caller's prefix. Changing a value makes settings
    * stored under the old key unreadable.
    */
   private static final String PERSISTENCEKEY_COLUMNORDER = "ComfortTreeWidget.orderedcols";
   private static final String PERSISTENCEKEY_COLUMNVISIBILITY = "ComfortTreeWidget.visiblecols";
   private static final String PERSISTENCEKEY_COLUMNWEIGHTS = "ComfortTreeWidget.weight";
   private static final String PERSISTENCEKEY_SORTCOLUMN = "ComfortTreeWidget.sort";
   private static final String PERSISTENCEKEY_SORTDIRECTION = "ComfortTreeWidget.sortDirection";
   /**
    * Widget data key on each TreeColumn that holds the column definition name. getColumnWidget
    * relies on every column carrying it.
    */
   private static final String WIDGETDATAKEY_COLNAME = "colname";

   private final BundleResourceManager m_bndlRsrcMngr;

   private Composite m_cmpTopArea;
   private Composite m_cmpFilterArea;
   protected ToolBar m_Toolbar;
   protected Text m_txtFilter;
   private Label m_lblTopAndTreeAreaSeparator;

   private ToolBarManager m_filterToolBarManager;
   private IContributionItem m_ciOpenExtendedFilter;
   private IContributionItem m_ciResetFilter;

   private Composite m_CmpTreeArea;
   protected CustomTreeViewer m_Viewer;
   private Tree m_Tree;
   private TreeColumnLayout m_TreeLayout;
   private Composite m_CmpEmptyResultInfoArea;
   private Text m_txtEmptyResultInfo;

   private IToolActionManager m_ToolActionMngr = null;
   protected boolean m_bToolActionsInitialized = false;
   protected boolean m_bShowToolActions = false;

   private boolean m_bShowTextFilter;
   private boolean m_bShowExtendedFilter;
   private ICTWFilterProvider m_filterProvider = null;
   /**
    * Currently checked filter options. This set is replaced as a whole, never changed in place.
    * CustomViewerFilter wraps the set it is given, so changing it in place would also change the
    * active filter.
    */
   private Set<ICTWFilterOption> m_advancedFilters = new HashSet<>();

   private CTWViewerComparator m_ViewerComparator;

   private final List<CTWColumnDefinition> m_AllColumnDefinitions = new ArrayList<>();
   /**
    * Null means "order in which the columns were added". Otherwise it holds every defined name,
    * with unknown names kept as given.
    */
   private List<String> m_OrderedColumnNames = null;
   /**
    * Null means "all defined columns visible". Otherwise only names in this list are created.
    */
   private List<String> m_VisibleColumnNames = null;

   private final String m_strJubulaComponentBaseKey;
   private String m_strEmptyMessage;
   private ICTWInput m_Input;

   private final List<ICTWUIListener> m_RegisteredListener = new ArrayList<>();
   /**
    * Kept so that layout data set before the root composite exists can still be applied in
    * createPartControl.
    */
   private Object m_LayoutData;

   /**
    * Collects bursts of column resize and sort events into delayed notifications; see
    * trackViewSettingsChanges.
    */
   private DelayedEventController m_ViewSettingsChangedHandler;

   /**
    * Creates an instance of this class.
    * 
    * @param cmpParent
    *           Reference to the parent Composite, must not be <code>null</code>.
    * @param iStyle
    *           The style of the root composite, see {@link Composite#Composite(Composite, int)}.
    * @param toolActionMngr
    *           The manager instance handling various toolbar actions. May be <code>null</code>.
    * @param bShowToolActions
    *           Whether to initially show the toolbar with actions.
    * @param filterProvider
    *           The provider of the filter options. May be <code>null</code>, in that case no filter options are offered.
    * @param strJubulaComponentBaseKey
    *           Specifies the component key for Jubula automatic testing, may be <code>null</code>.
    */
   public ComfortTreeWidget(
         Composite cmpParent,
         int iStyle,
         IToolActionManager toolActionMngr,
         boolean bShowToolActions,
         ICTWFilterProvider filterProvider,
         String strJubulaComponentBaseKey) {
      super(cmpParent, iStyle);

      m_strJubulaComponentBaseKey = strJubulaComponentBaseKey;
      m_bndlRsrcMngr = new BundleResourceManager("com.prironix.commons.ui");

      // A null provider becomes a no-filter provider, so later code can call m_filterProvider
      // without null checks.
      m_filterProvider = filterProvider == null ? new CTWNoFilterFilterProvider() : filterProvider;
      m_advancedFilters = m_filterProvider.getDefaultCheckedFilterOptions();
      m_bShowTextFilter = m_filterProvider.getDefaultIsTextFilterVisible();
      // The extended filter button is offered only when the provider has at least one root option.
      m_bShowExtendedFilter = !m_filterProvider.getRootFilterOptions().isEmpty();

      // The controls must exist before setShowToolActions, which returns early through checkWidget
      // while m_Tree is null.
      createPartControl();
      // Assigned after createPartControl, so any updateToolbar call during creation sees a null
      // manager and skips building the tool items.
      m_ToolActionMngr = toolActionMngr;
      setShowToolActions(bShowToolActions);

      // Must run last. The handler it creates is used by column resize listeners and by the
      // comparator setters, and neither is called until columns are added later.
      trackViewSettingsChanges();
   }

   @Override
   protected Composite createRootComposite(Composite cmpParent, int iStyle) {
      // Uses a composite whose setFocus passes focus on to the tree instead of the first child
      // control.
      return new RootComposite(cmpParent, iStyle);
   }

   /**
    * Puts together the UI controls.
    */
   private void createPartControl() {

      // Single-column grid with no margins or spacing, so the top area, separator, tree and
      // empty-result area stack flush.
      GridLayout gl = new GridLayout(1, true);
      gl.marginWidth = 0;
      gl.marginHeight = 0;
      gl.verticalSpacing = 0;
      getRootComposite().setLayout(gl);
      // Layout data may have been stored by setLayoutData before the root composite was created.
      if (m_LayoutData != null) {
         getRootComposite().setLayoutData(m_LayoutData);
      }

      createTopArea(getRootComposite());
      createSeparator(getRootComposite());
      createTreeArea(getRootComposite());

      // Created after the tree area, so it sits below the tree. It starts with a zero height hint
      // and handleResultChange swaps the space between the two.
      createEmptyResultInfoArea(getRootComposite());
   }

   private void createTopArea(Composite cmpParent) {
      m_cmpTopArea = new Composite(cmpParent, SWT.NONE);
      GridData layoutDataTop = new GridData(SWT.FILL, SWT.CENTER, true, false);
      m_cmpTopArea.setLayoutData(layoutDataTop);
      GridLayout layoutTop = new GridLayout(2, false);
      layoutTop.marginWidth = 0;
      layoutTop.marginHeight = 0;
      m_cmpTopArea.setLayout(layoutTop);

      // WRAP lets the action toolbar break into several rows when the top area is narrow.
      m_Toolbar = new ToolBar(m_cmpTopArea, SWT.HORIZONTAL | SWT.WRAP | SWT.RIGHT);
      GridData toolbarData = new GridData(SWT.FILL, SWT.CENTER, true, false);
      m_Toolbar.setLayoutData(toolbarData);

      m_cmpFilterArea = new Composite(m_cmpTopArea, SWT.NONE);
      m_cmpFilterArea.setLayout(new GridLayout(2, false));
      m_cmpFilterArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      // A SEARCH text with an icon. Its message is the hint text that getFilterText treats as an
      // empty filter.
      m_txtFilter = SWTWidgetFactory.getInstance().createText(m_cmpFilterArea, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
      // Key read by the Jubula test tooling to find this control; the tree and empty-result text
      // carry the same kind of key.
      m_txtFilter.setData(
            IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,
            CtwJubulaKeyBuilder.getFilterKey(m_strJubulaComponentBaseKey));
      GridData layoutDataFilter = new GridData(SWT.FILL, SWT.CENTER, false, false);
      // A fixed width hint, so the filter area does not grow with the typed text.
      layoutDataFilter.widthHint = 150;
      m_txtFilter.setLayoutData(layoutDataFilter);
      m_txtFilter.setMessage(getFilterMessage());

      m_ciOpenExtendedFilter = new IdentifiableActionContributionItem(
            new OpenExtendedFilterAction(),
            CtwJubulaKeyBuilder.getToolItemKey(m_strJubulaComponentBaseKey, IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_POPUPFILTER_SUFFIX));
      m_ciResetFilter = new IdentifiableActionContributionItem(
            new ResetFilterAction(),
            CtwJubulaKeyBuilder.getToolItemKey(m_strJubulaComponentBaseKey, IJubulaKeysCTW.COMFORTTREEWIDGET_TOOLITEM_RESETFILTER_SUFFIX));

      m_filterToolBarManager = new ToolBarManager();
      m_filterToolBarManager.add(m_ciOpenExtendedFilter);
      m_filterToolBarManager.add(m_ciResetFilter);

      // openPopUpFilter takes item 0 of this toolbar as the anchor for the dialog. The extended
      // filter item must stay the first one added.
      ToolBar tbPopUpFilter = m_filterToolBarManager.createControl(m_cmpFilterArea);

      tbPopUpFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

      setupToolbarBehaviors(m_Toolbar);
      setupTextFilterBehaviors(m_txtFilter);

      // Applies the initial show flags taken from the filter provider.
      updateFilterVisibility();
   }

   private void createSeparator(Composite cmpParent) {
      m_lblTopAndTreeAreaSeparator = new Label(cmpParent, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_NONE);
      GridData layoutDataSeparator = new GridData(SWT.FILL, SWT.CENTER, true, false);
      m_lblTopAndTreeAreaSeparator.setLayoutData(layoutDataSeparator);
   }

   private void createTreeArea(Composite cmpParent) {
      m_CmpTreeArea = new Composite(cmpParent, SWT.NONE);
      // The tree composite uses TreeColumnLayout, which lays out the single Tree child. Column
      // widths are set through m_TreeLayout, not on the columns themselves.
      m_CmpTreeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      m_TreeLayout = new TreeColumnLayout();
      m_CmpTreeArea.setLayout(m_TreeLayout);

      // The style comes from an overridable method that is called during construction, so
      // overrides must not rely on subclass fields.
      m_Viewer = new CustomTreeViewer(m_CmpTreeArea, getTreeStyle());
      m_Tree = m_Viewer.getTree();
      m_Tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      m_Tree.setData(
            IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,
            CtwJubulaKeyBuilder.getTreeKey(m_strJubulaComponentBaseKey));
      setupTreeOccurrence(m_Tree);
      setupTreeBehaviors(m_Tree);
      setupTreeMenus(m_Tree);

      setupViewerBehaviors(m_Viewer);
      // Needed for CTWLabelProvider.getToolTipText to show per-cell tooltips.
      ColumnViewerToolTipSupport.enableFor(m_Viewer);
      m_Viewer.setContentProvider(new CTWContentProvider());

      // Installed before any column exists. createColumn registers the per-column value
      // comparators on this instance.
      m_ViewerComparator = createCTWViewerComparator();
      m_Viewer.setComparator(m_ViewerComparator);
   }

   /**
    * @return The comparator used when sorting. The default implementation returns an instance of
    *         {@link CTWViewerComparator}. Clients may override to provide their own implementation.
    */
   protected CTWViewerComparator createCTWViewerComparator() {
      return new CTWViewerComparator();
   }

   private void trackViewSettingsChanges() {
      // Resize and sort events may come in bursts. The handler may fire outside the UI thread, so
      // it switches over with syncExec and skips the work once the widget is disposed.
      m_ViewSettingsChangedHandler = new DelayedEventController(new IDelayedEventHandler() {
         @Override
         public void handleEvent() {
            Display.getDefault().syncExec(new Runnable() {
               @Override
               public void run() {
                  if (!isDisposed()) {
                     handleViewSettingsChanged();
                  }
               }
            });
         }
      });
   }

   /**
    * Subclasses may return the name of the column to be marked with sorting on the first refresh.
    * 
    * @return The name of the column to be sorted. If <code>null</code> is returned no sorting is
    *         initially applied in tree.
    */
   protected String getInitialSortColumnName() {
      return null;
   }

   /**
    * Subclasses may return the direction of the column to be marked with sorting on the first
    * refresh.
    * 
    * @return The direction of the column to be sorted. The default is {@link SWT#UP}.
    */
   protected int getInitialSortColumnDirection() {
      return SWT.UP;
   }

   private void createEmptyResultInfoArea(Composite cmpParent) {
      m_CmpEmptyResultInfoArea = new Composite(cmpParent, SWT.NONE);
      // Uses the list background so the empty-result area looks like a continuation of the tree.
      m_CmpEmptyResultInfoArea.setBackground(cmpParent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
      GridData emptyResultInfoData = new GridData(SWT.FILL, SWT.FILL, true, false);
      // The zero height hint keeps this area hidden until handleResultChange finds the tree empty.
      emptyResultInfoData.heightHint = 0;
      m_CmpEmptyResultInfoArea.setLayoutData(emptyResultInfoData);
      m_CmpEmptyResultInfoArea.setLayout(new GridLayout());
      MenuManager mm = new MenuManager();
      // The menu is rebuilt every time it opens, so handleFillContextMenu always sees the current
      // selection.
      mm.setRemoveAllWhenShown(true);
      mm.addMenuListener(new IMenuListener() {
         @Override
         public void menuAboutToShow(IMenuManager manager) {
            handleFillContextMenu(manager, getSelectedCTWN());
         }
      });
      Menu popup = mm.createContextMenu(m_CmpEmptyResultInfoArea);
      m_CmpEmptyResultInfoArea.setMenu(popup);

      m_txtEmptyResultInfo = new Text(m_CmpEmptyResultInfoArea, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.CENTER);
      m_txtEmptyResultInfo.setFont(m_bndlRsrcMngr.createFont(SWT.ITALIC));
      m_txtEmptyResultInfo.setForeground(m_CmpEmptyResultInfoArea.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
      m_txtEmptyResultInfo.setBackground(m_CmpEmptyResultInfoArea.getBackground());
      m_txtEmptyResultInfo.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));
      m_txtEmptyResultInfo.setData(
            IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,
            CtwJubulaKeyBuilder.getEmptyResultKey(m_strJubulaComponentBaseKey));

      // A null message leaves the text empty; the message can still be set later through
      // setEmptyInputMessage.
      String strEmptyResultMsg = getEmptyResultMessage(false);
      if (strEmptyResultMsg != null) {
         m_txtEmptyResultInfo.setText(strEmptyResultMsg);
      }

      // The empty-result text forwards key events to the same handlers as the tree, so keyboard
      // shortcuts still work while it holds the focus.
      setupEmptyResultInfoBehaviors(m_CmpEmptyResultInfoArea, m_txtEmptyResultInfo);
   }

   private void setupEmptyResultInfoBehaviors(Composite cmpParent, Text txt) {
      txt.addKeyListener(new KeyListener() {
         @Override
         public void keyReleased(KeyEvent e) {
            handleKeyReleased(e);
         }

         @Override
         public void keyPressed(KeyEvent e) {
            handleKeyPressed(e);
         }
      });

      setupCustomEmptyResultInfoBehaviors(cmpParent, txt);
   }

   /**
    * May be overridden by subclasses for custom setup.
    * 
    * @param cmpParent
    *           The composite containing the text.
    * @param txt
    *           The text representing the "no result"-message.
    */
   protected void setupCustomEmptyResultInfoBehaviors(Composite cmpParent, Text txt) {
      // do nothing by default
   }

   /**
    * May be overridden by subclasses for custom treeviewer style.<br>
    * The default implementation uses SWT.V_SCROLL | SWT.FULL_SELECTION.
    * 
    * @return The custom treeviewer style to be set.
    */
   protected int getTreeStyle() {
      return SWT.V_SCROLL | SWT.FULL_SELECTION;
   }

   /**
    * May be overridden by subclasses to customize tree appearance.
    */
   protected void setupTreeOccurrence(Tree tree) {
      tree.setHeaderVisible(true);
      tree.setLinesVisible(false);
   }

   private void setupToolbarBehaviors(ToolBar toolbar) {
   }

   private void setupTextFilterBehaviors(Text txt) {
      txt.addKeyListener(new KeyListener() {
         @Override
         public void keyReleased(KeyEvent e) {
            handleTextFilterKeyReleased(e);
         }

         @Override
         public void keyPressed(KeyEvent e) {
            handleTextFilterKeyPressed(e);
         }
      });

      setupCustomTextFilterBehavior(txt);
      // Applies the provider's default visibility now that the text exists. This also triggers
      // updateFilterVisibility and a header layout.
      setShowTextFilter(m_bShowTextFilter);
   }

   private void handleTextFilterKeyPressed(KeyEvent e) {
      // Enter applies the filter text. The filter is not updated while typing.
      if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
         handleTextFilterEnterPressed(e);
      } else {
         handleTextFilterCustomKeyPressed(e);
      }
   }

   /**
    * May be overridden by subclasses, default implementation is to update the filter.
    * 
    * @param e
    *           The corresponding <code>KeyEvent</code>.
    */
   protected void handleTextFilterEnterPressed(KeyEvent e) {
      updateFilter();
   }

   /**
    * Updates the filter according to the current filter selection.
    */
   protected void updateFilter() {
      // At most one filter is installed, and only when there is text or at least one checked
      // option. With neither, the filter array is empty and every node shows.
      List<ViewerFilter> filters = new ArrayList<>();
      // Text typed into a hidden filter field is ignored.
      String strDescr = m_bShowTextFilter ? getFilterText() : "";
      if (!strDescr.isEmpty() || !m_advancedFilters.isEmpty()) {
         filters.add(new CustomViewerFilter(strDescr, m_advancedFilters));
      }
      ViewerFilter[] viewerFilters = new ViewerFilter[filters.size()];
      m_Viewer.setFilters(filters.toArray(viewerFilters));
      // isCustomFiltered reads the filters set just above, so this must follow setFilters.
      handleResultChange(isCustomFiltered());

      handleFilterUpdated();
   }

   protected void updateFilterVisibility() {
      // The filter area is shown if either filter kind is enabled. The reset button follows the
      // same rule.
      setControlVisibility(m_cmpFilterArea, m_bShowTextFilter || m_bShowExtendedFilter);
      m_ciResetFilter.setVisible(m_bShowTextFilter || m_bShowExtendedFilter);

      setControlVisibility(m_txtFilter, m_bShowTextFilter);

      m_ciOpenExtendedFilter.setVisible(m_bShowExtendedFilter);

      handleFilterUpdated();
   }

   /**
    * Updates the toolbar containing visibility of some filters.
    */
   protected void updateFilterToolBar() {
      // Forces the contribution items to re-read isEnabled and visibility, for example
      // ResetFilterAction.isEnabled.
      m_filterToolBarManager.update(true);

      // If the widget lies inside a CTabFolder without a selected tab, select the first tab
      CTabFolder tabFolder = getParentCTabFolderIfExists();
      // -1 means no tab is selected.
      if (tabFolder != null && tabFolder.getSelectionIndex() == -1) {
         tabFolder.setSelection(0);
      }
   }

   /**
    * Walks up the parent chain from the root composite. Returns the nearest CTabFolder ancestor,
    * or null when the top is reached without one.
    */
   private CTabFolder getParentCTabFolderIfExists() {
      Control c = getRootComposite();
      do {
         if (c.getParent() == null) {
            return null;
         }

         c = c.getParent();
      } while (!(c instanceof CTabFolder));

      return (CTabFolder) c;
   }

   private void setControlVisibility(Control control, boolean bVisible) {
      // Acts only when the visibility actually changes. The control must have GridData layout
      // data, since the exclude flag is also set so that a hidden control takes no space.
      if (control != null && !control.isDisposed() && control.getVisible() != bVisible) {
         control.setVisible(bVisible);
         ((GridData) control.getLayoutData()).exclude = !bVisible;
      }
   }

   /**
    * Subclasses may handle updates of the filter.
    */
   protected void handleFilterUpdated() {
      // Expands everything while a custom filter is active, so matches deep in the tree are
      // visible.
      if (isCustomFiltered()) {
         setExpanded(true);
      }

      updateFilterToolBar();
   }

   /**
    * May be overridden by subclasses for custom setup.
    * 
    * @param filterTxt
    *           The text representing the filter.
    */
   protected void setupCustomTextFilterBehavior(Text filterTxt) {
      // do nothing by default
   }

   /**
    * Subclasses may handle key presses different from {@link SWT#CR} and {@link SWT#KEYPAD_CR}.
    * 
    * @param e
    *           The corresponding {@link KeyEvent}.
    */
   protected void handleTextFilterCustomKeyPressed(KeyEvent e) {
      // subclasses may handle
   }

   private void handleTextFilterKeyReleased(KeyEvent e) {
      handleTextFilterCustomKeyReleased(e);
   }

   /**
    * Subclasses may handle key releases.
    * 
    * @param e
    *           The corresponding {@link KeyEvent}.
    */
   protected void handleTextFilterCustomKeyReleased(KeyEvent e) {
      // subclasses may handle
   }

   /**
    * Called when user selects "PopUp filter" toolbar button. Default behavior is to open extended filter selection dialog.
    */
   private void handlePopUpFilterSelected() {
      openPopUpFilter();
   }

   private void openPopUpFilter() {
      // Item 0 is the extended filter item, used to place the dialog beneath it.
      ToolBar filterToolbar = m_filterToolBarManager.getControl();
      ToolItem toolItem = filterToolbar.getItem(0);

      PopUpFilterDialog filterDlg = new PopUpFilterDialog(filterToolbar, toolItem.getBounds(), m_filterProvider, m_advancedFilters);
      int iReturnCode = filterDlg.open();
      // Only this return code applies the checked options from the dialog. Any other code leaves
      // the current filter unchanged.
      if (iReturnCode == PopUpFilterDialog.APPLY_BUTTON_ID) {
         m_advancedFilters = filterDlg.getCheckedFilterElements();
         updateFilter();
      }
   }

   /**
    * May be overridden by subclasses for custom text. The default implementation returns a localized
    * standard text.
    * 
    * @return The filter message.
    */
   protected String getFilterMessage() {
      return CTWMessages.getInstance().getStaticText("S_ComfortTreeWidget_FilterMessage");
   }

   /**
    * May be overridden by subclasses. The default implementation returns the message set by
    * {@link #setEmptyInputMessage(String)}.
    * 
    * @param bFiltered
    *           Whether the tree is currently filtered.
    * @return The empty result message.
    */
   protected String getEmptyResultMessage(boolean bFiltered) {
      // Overrides receive whether the tree is filtered. Note that handleResultChange calls this
      // only when no explicit message was set.
      return m_strEmptyMessage;
   }

   /**
    * Updates the empty result text shown.
    * 
    * @param strEmptyResultMessage
    *           The new message to be shown.
    */
   public void setEmptyInputMessage(String strEmptyResultMessage) {
      m_strEmptyMessage = strEmptyResultMessage;
      // Null clears the stored message but leaves the previously shown text in place.
      if (strEmptyResultMessage != null) {
         m_txtEmptyResultInfo.setText(strEmptyResultMessage);
      }
   }

   private void setupTreeMenus(Tree tree) {
      MenuManager mm = new MenuManager();
      mm.setRemoveAllWhenShown(true);
      mm.addMenuListener(new IMenuListener() {
         @Override
         public void menuAboutToShow(IMenuManager manager) {
            handleFillContextMenu(manager, getSelectedCTWN());
         }
      });
      Menu popup = mm.createContextMenu(m_Tree);
      m_Tree.setMenu(popup);
   }

   /**
    * May be overridden by subclasses to add custom actions.
    * 
    * @param manager
    *           The manager to add the actions to.
    * @param selectedNode
    *           The selected node.
    */
   protected void handleFillContextMenu(IMenuManager manager, ICTWNode selectedNode) {
      handleCustomFillContextMenu(manager, selectedNode);
      // The configure-columns entry always comes last, after a separator, whatever the subclass
      // adds.
      manager.add(new Separator());
      manager.add(new ConfigureColumnsAction());
   }

   /**
    * Called when the context menu of the tree is requested. Must be treated as a UI-event.
    * <p>
    * The default implementation does nothing.
    * </p>
    * 
    * @param manager
    *           The top level menu manager.
    * @param selectedNode
    *           The current selection. May be <code>null</code> when no items are selected.
    */
   protected void handleCustomFillContextMenu(IMenuManager manager, ICTWNode selectedNode) {
      // subclasses customize
   }

   private void setupTreeBehaviors(Tree tree) {

      tree.addTraverseListener(new TraverseListener() {
         @Override
         public void keyTraversed(TraverseEvent e) {
            handleTraversal(e);
         }
      });
      tree.addKeyListener(new KeyListener() {
         @Override
         public void keyReleased(KeyEvent e) {
            handleKeyReleased(e);
         }

         @Override
         public void keyPressed(KeyEvent e) {
            handleKeyPressed(e);
         }
      });

      setupCustomTreeBehaviors(tree);
   }

   /**
    * May be overridden by subclasses for custom setup.
    * 
    * @param tree
    *           The tree controlled by this class.
    */
   protected void setupCustomTreeBehaviors(Tree tree) {
      // do nothing by default
   }

   /**
    * Called when a traversal occurs in the tree; dispatches to the specific traversal handlers.
    * 
    * @param e
    *           The event.
    */
   protected void handleTraversal(TraverseEvent e) {
      if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
         handleTraverseTabNext(e);
      } else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
         handleTraverseTabPrevious(e);
      } else if (e.detail == SWT.TRAVERSE_ARROW_NEXT) {
         handleTraverseArrowNext(e);
      } else if (e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
         handleTraverseArrowPrevious(e);
      }
   }

   /**
    * Called when the 'tab' next item is pressed. This method is called on the occurrence of a 
    * TRAVERSE_TAB_NEXT event when the traversal event is sent. This will typically happen when the
    * 'tab' key is pressed.
    * <p>
    * The default implementation of this method does nothing.
    * </p>
    */
   protected void handleTraverseTabNext(TraverseEvent e) {
      // subclasses may decide to respond to user action
   }

   /**
    * Called when the 'tab' previous item is pressed. This method is called on the occurrence of a 
    * TRAVERSE_TAB_PREVIOUS event when the traversal event is sent. This will typically happen when 
    * the 'shift'-'tab' keys are pressed.
    * <p>
    * The default implementation of this method does nothing.
    * </p>
    */
   protected void handleTraverseTabPrevious(TraverseEvent e) {
      // subclasses may decide to respond to user action
   }

   /**
    * Called when the next item is pressed. This method is called on the occurrence of a 
    * TRAVERSE_ARROW_NEXT event when the traversal event is sent. This will typically happen when the 
    * down-arrow key is pressed.
    * <p>
    * The default implementation of this method does nothing.
    * </p>
    */
   protected void handleTraverseArrowNext(TraverseEvent e) {
      // subclasses may decide to respond to user action
   }

   /**
    * Called when the previous item is pressed. This method is called on the occurrence of a 
    * TRAVERSE_ARROW_PREVIOUS event when the traversal event is sent. This will typically happen when 
    * the up-arrow key is pressed.
    * <p>
    * The default implementation of this method does nothing.
    * </p>
    */
   protected void handleTraverseArrowPrevious(TraverseEvent e) {
      // subclasses may decide to respond to user action
   }

   private void handleKeyPressed(KeyEvent e) {
      // MOD1 is Ctrl on most platforms and Command on macOS. '+', '-' and 'a' are matched by
      // character, 'k' and 'l' by key code.
      if ((e.stateMask & SWT.MOD1) == SWT.MOD1) {
         if (e.character == '+') {
            // Ctrl + + for display element with all children expanded
            handleSelectedElementExpandAll();
         } else if (e.character == '-') {
            // Ctrl + - for display of elements without children, is the opposite of Ctrl + +
            handleSelectedElementCollapseAll();
         } else if (e.character == 'a') {
            // Ctrl + a for select all
            handleSelectAll();
         } else if (e.keyCode == 'k') {
            // Ctrl + k to focus on the main toolbar
            handleFocusToolbar();
         } else if (e.keyCode == 'l') {
            // Ctrl + l to focus on the filter toolbar
            handleFocusFilterToolbar();
         } else {
            handleCustomKeyPressed(e);
         }
      } else if (e.keyCode == SWT.F2) {
         handleF2Pressed(e);
      } else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
         handleEnterPressed(e);
      } else {
         handleCustomKeyPressed(e);
      }
   }

   /**
    * Calls the system function "Expand All" for the first currently selected element in the tree view.
    */
   protected final void handleSelectedElementExpandAll() {
      // Only the first selected element is expanded. Nodes that cannot be expanded are ignored.
      StructuredSelection sel = (StructuredSelection) m_Viewer.getSelection();
      Object objFirstElement = sel.getFirstElement();
      if (objFirstElement != null && m_Viewer.isExpandable(objFirstElement)) {
         m_Viewer.expandToLevel(objFirstElement, TreeViewer.ALL_LEVELS);
      }
   }

   /**
    * Calls the system function "Collapse All" for the first currently selected element in the tree view.
    */
   protected final void handleSelectedElementCollapseAll() {
      StructuredSelection sel = (StructuredSelection) m_Viewer.getSelection();
      Object objFirstElement = sel.getFirstElement();
      if (objFirstElement != null && m_Viewer.isExpandable(objFirstElement)) {
         m_Viewer.collapseToLevel(objFirstElement, TreeViewer.ALL_LEVELS);
      }
   }
   
   /**
    * May be overridden by subclasses to handle 'select all'. Default behavior is to select all currently visible
    * elements: the root items and the children of every expanded item, leaves included.
    */
   protected void handleSelectAll() {
      // Elements under collapsed nodes stay unselected.
      List<Object> allElements = new ArrayList<>();
      addVisibleElements(m_Tree.getItems(), allElements);
      m_Viewer.setSelection(new StructuredSelection(allElements));
   }

   private void addVisibleElements(TreeItem[] items, List<Object> visibleElements) {
      for (TreeItem item : items) {
         visibleElements.add(item.getData());
         if (item.getExpanded()) {
            addVisibleElements(item.getItems(), visibleElements);
         }
      }
   }

   /**
    * Calls the system function to pass the focus to the main toolbar.
    */
   protected final void handleFocusToolbar() {
      // forceFocus is used because a toolbar does not normally take focus through setFocus.
      if (m_Toolbar != null && m_Toolbar.isVisible() && m_Toolbar.isEnabled()) {
         m_Toolbar.forceFocus();
      }
   }

   /**
    * Calls the system function to pass the focus to the filter toolbar.
    */
   protected final void handleFocusFilterToolbar() {
      ToolBar filterToolbar = m_filterToolBarManager.getControl();
      if (filterToolbar != null && filterToolbar.isVisible() && filterToolbar.isEnabled()) {
         filterToolbar.forceFocus();
      }
   }
   
   /**
    * May be overridden by subclasses.
    * 
    * @param e
    *           The corresponding <code>KeyEvent</code>.
    */
   protected void handleF2Pressed(KeyEvent e) {
      // do nothing by default
   }

   /**
    * May be overridden by subclasses.
    * 
    * @param e
    *           The corresponding <code>KeyEvent</code>.
    */
   protected void handleEnterPressed(KeyEvent e) {
      // do nothing by default
   }

   private void handleKeyReleased(KeyEvent e) {
      handleCustomKeyReleased(e);
   }

   /**
    * Subclasses may handle key presses not handled by this class.
    * 
    * @param e
    *           The corresponding <code>KeyEvent</code>.
    */
   protected void handleCustomKeyPressed(KeyEvent e) {
      // subclasses may handle
   }

   /**
    * Subclasses may handle key releases.
    * 
    * @param e
    *           The corresponding <code>KeyEvent</code>.
    */
   protected void handleCustomKeyReleased(KeyEvent e) {
      // subclasses may handle
   }

   private void setupViewerBehaviors(TreeViewer viewer) {
      viewer.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(SelectionChangedEvent e) {
            handleSelectionChange(e);
         }
      });

      viewer.addDoubleClickListener(new IDoubleClickListener() {
         @Override
         public void doubleClick(DoubleClickEvent e) {
            handleDoubleClick(e);
         }
      });

      setupCustomViewerBehaviors(viewer);
   }

   /**
    * May be overridden by subclasses to add custom behavior(listeners). The default implementation is to do nothing.
    * 
    * @param viewer
    */
   protected void setupCustomViewerBehaviors(TreeViewer viewer) {
      // do nothing by default
   }

   /**
    * Called when the tree's selection changed. Must be treated as a UI-event.
    * 
    * @param e
    */
   protected void handleSelectionChange(SelectionChangedEvent e) {
      updateToolbar();
      handleCustomSelectionChange(e);
   }

   /**
    * May be overridden by subclasses to handle custom selections. The default
    * implementation is to do nothing.
    * 
    * @param e
    *           The corresponding <code>SelectionChangedEvent</code>.
    */
   protected void handleCustomSelectionChange(SelectionChangedEvent e) {
      // do nothing
   }

   /**
    * Called when the tree's double click occurred. Must be treated as a UI-event.
    * 
    * @param e
    *           The corresponding <code>DoubleClickEvent</code>.
    */
   protected void handleDoubleClick(DoubleClickEvent e) {
      // Subclasses may handle
   }

   /**
    * Called when the view settings got changed, e.g. when reordering columns from the tree viewer context menu by means of the
    * SelectVisibleCTWColumnsDialog. Must be treated as a UI-event.
    */
   protected void handleViewSettingsChanged() {
      // Subclasses may handle
   }

   /**
    * Adds the listener to the collection of listeners who will be notified when a visible CTWN change occurs.
    * 
    * @param listener
    *           The <code>ICTWUIListener</code> to add.
    */
   public void addListener(ICTWUIListener listener) {
      // Listeners are kept unique and in order of registration. The list is guarded because inputs
      // may call in from other threads.
      synchronized (m_RegisteredListener) {
         if (!m_RegisteredListener.contains(listener)) {
            m_RegisteredListener.add(listener);
         }
      }
   }

   /**
    * Removes the listener from the collection of listeners who will be notified when a visible CTWN change occurs.
    * 
    * @param listener
    *           The <code>ICTWUIListener</code> to remove.
    */
   public void removeListener(ICTWUIListener listener) {
      synchronized (m_RegisteredListener) {
         m_RegisteredListener.remove(listener);
      }
   }

   /**
    * Specifies the layout data associated with this control.
    * <p>
    * The control must be laid out by its parent.
    * </p>
    *  
    * @param objLayoutData An instance of a layout data object appropriate for the parent's layout.
    */
   public void setLayoutData(Object objLayoutData) {
      // Stored before the disposed check, so the value still applies if the root composite is
      // created or rebuilt later.
      m_LayoutData = objLayoutData;

      if (!checkWidget()) {
         return;
      }

      if (getRootComposite() != null) {
         getRootComposite().setLayoutData(m_LayoutData);
      }
   }

   /**
    * Sets the background color of root composite.
    * 
    * @param color The new colour (or null). 
    */
   public void setBackground(Color color) {
      if (!checkWidget()) {
         return;
      }

      getRootComposite().setBackground(color);
   }

   /**
    * @deprecated Use {@link #addColumn(CTWColumnDefinition)} instead.
    *             <p>
    *             Adds a column to the tree.
    *             </p>
    *             <p>
    *             The label/String of the column is displayed in the header.
    *             </p>
    *             <p>
    *             The column is neither editable nor sortable.
    *             </p>
    * @param strName
    *           The name of the column. Must not be <code>null</code>
    * @param strLabel
    *           The label/String of the column in the header of the tree.
    * @param layoutData
    *           The layout data used to represent the width of the column. Must not be
    *           <code>null</code>
    */
   @Deprecated(since = "4.2.0")
   public void addColumn(String strName, String strLabel, ColumnWeightData layoutData) {
      addColumn(strName, strLabel, layoutData, false);
   }

   /**
    * @deprecated Use {@link #addColumn(CTWColumnDefinition)} instead.
    *             <p>
    *             Adds a column to the tree.
    *             </p>
    *             <p>
    *             The label/String of the column is displayed in the header.
    *             </p>
    *             <p>
    *             The column is not sortable.
    *             </p>
    * @param strName
    *           The name of the column. Must not be <code>null</code>
    * @param strLabel
    *           The label/String of the column in the header of the tree.
    * @param layoutData
    *           The layout data used to represent the width of the column. Must not be
    *           <code>null</code>
    * @param bEditable
    *           Whether the column is editable.
    */
   @Deprecated(since = "4.2.0")
   public void addColumn(String strName, String strLabel, ColumnWeightData layoutData, boolean bEditable) {
      addColumn(strName, strLabel, layoutData, bEditable, false);
   }

   /**
    * @deprecated Use {@link #addColumn(CTWColumnDefinition)} instead.
    *             <p>
    *             Adds a column to the tree.
    *             </p>
    *             <p>
    *             The label/String of the column is displayed in the header.
    *             </p>
    * @param strName
    *           The name of the column. Must not be <code>null</code>
    * @param strLabel
    *           The label/String of the column in the header of the tree.
    * @param layoutData
    *           The layout data used to represent the width of the column. Must not be
    *           <code>null</code>
    * @param bEditable
    *           Whether the column is editable.
    * @param bSortable
    *           Whether the column is sortable by its string values.
    */
   @Deprecated(since = "4.2.0")
   public void addColumn(String strName, String strLabel, ColumnWeightData layoutData, boolean bEditable,
         boolean bSortable) {
      // The deprecated overloads validate here. The sortable flag picks the string-value
      // definition, which supplies a value comparator.
      if (strName == null) {
         throw new IllegalArgumentException("-null- is not a valid argument for name!");
      }
      if (layoutData == null) {
         throw new IllegalArgumentException("-null- is not a valid argument for layoutData!");
      }

      CTWColumnDefinition colDef;
      if (bSortable) {
         colDef = new CTWStringValueColumnDefinition(strName, strLabel, layoutData);
      } else {
         colDef = new CTWColumnDefinition(strName, strLabel, layoutData);
      }
      colDef.setEditable(bEditable);
      addColumn(colDef);
   }

   /**
    * Adds a column to the tree.
    * 
    * @param colDef
    *           The column definition to be set, must not be <code>null</code>.
    */
   public void addColumn(CTWColumnDefinition colDef) {
      if (!checkWidget()) {
         return;
      }
      
      // The definition is always kept, even if it ends up hidden. With no custom order or
      // visibility the column is simply appended; otherwise all columns are rebuilt so the new one
      // fits the stored lists.
      m_AllColumnDefinitions.add(colDef);
      if (m_OrderedColumnNames == null && m_VisibleColumnNames == null) {
         createColumn(colDef);
      } else {
         recreateColumns();
      }
   }

   /**
    * @param colDef
    *           The column definition to be set, must not be <code>null</code>.
    */
   protected void createColumn(CTWColumnDefinition colDef) {
      String strName = colDef.getName();
      ColumnLayoutData layoutData = colDef.getLayoutData();
      TreeViewerColumn viewerCol = new TreeViewerColumn(m_Viewer, colDef.getValueAlignment());
      // Only columns whose definition has a value comparator become sortable through a header
      // click.
      Comparator<? extends ICTWNode> valueComparator = colDef.getValueComparator();
      viewerCol.getColumn().setData(WIDGETDATAKEY_COLNAME, strName);
      viewerCol.getColumn().setText(colDef.getLabel());
      viewerCol.getColumn().setResizable(layoutData.resizable);
      viewerCol.setLabelProvider(getCTWLabelProvider(strName));
      // Widths are managed by TreeColumnLayout, so the layout data goes there, not into
      // TreeColumn.setWidth.
      m_TreeLayout.setColumnData(viewerCol.getColumn(), layoutData);

      if (colDef.isEditable()) {
         viewerCol.setEditingSupport(new SimpleEditingSupport(m_Viewer, strName));
      }
      
      if (valueComparator != null) {
         m_ViewerComparator.assignComparatorToColumn(strName, valueComparator);
         viewerCol.getColumn().addSelectionListener(getCTWSelectionAdapter(viewerCol, strName));
      }

      // Run for every newly created column, so the sort indicator survives recreateColumns.
      restoreColumnSort(viewerCol, strName);
      
      // Notify the change of the view settings when the column is resized
      viewerCol.getColumn().addListener(SWT.Resize, new Listener() {
         @Override
         public void handleEvent(Event evt) {
            m_ViewSettingsChangedHandler.event();
         }
      });
   }

   private void restoreColumnSort(TreeViewerColumn viewerCol, String strColName) {
      // An existing sort takes priority. The initial sort column is applied only while no sort is
      // active, so only the first matching column creation sets it.
      if (m_ViewerComparator.getColumnName() != null) {
         if (m_ViewerComparator.getColumnName().equals(strColName)) {
            m_Tree.setSortColumn(viewerCol.getColumn());
            m_Tree.setSortDirection(m_ViewerComparator.getDirection());
         }
      } else if (getInitialSortColumnName() != null && getInitialSortColumnName().equals(strColName)) {
         m_ViewerComparator.setColumnName(strColName);
         m_Tree.setSortColumn(viewerCol.getColumn());
         m_ViewerComparator.setDirection(getInitialSortColumnDirection());
         m_Tree.setSortDirection(getInitialSortColumnDirection());
      }
   }

   /**
    * Sets the input.
    * <p>
    * By default all root nodes from input will be displayed. Their children will not be expanded.
    * </p>
    * <p>
    * This method selects an initial node, if such exists.
    * </p>
    * 
    * @param ctwInput
    *           The input to be inserted into the tree.
    */
   public void setInput(ICTWInput ctwInput) {
      // Unsubscribed before the disposed check, so a disposed widget does not keep receiving
      // events from the old input.
      if (m_Input != null) {
         m_Input.removeListener(this);
      }
      m_Input = ctwInput;

      if (!checkWidget()) {
         return;
      }
      // Filtering and empty-result handling depend on the new input, so the filter is reapplied
      // after setInput.
      m_Viewer.setInput(m_Input);
      updateToolbar();
      updateFilter();

      if (m_Input != null) {
         setInitialSelection();
         // Subscribed only after the initial selection, so events raised while setting up are not
         // handled twice.
         m_Input.addListener(this);
      }

      notifyInputChanged();
   }

   /**
    * Replaces the other <code>ctwInput</code> instance for the one set before.
    * 
    * @param ctwInput
    *           The input to be inserted into the tree.
    * @param bRestoreStates
    *           When <code>true</code> the current state (the expanded nodes, the selected nodes and the top node) will be
    *           restored after replacing the input.
    */
   public void setInput(ICTWInput ctwInput, boolean bRestoreStates) {
      if (bRestoreStates) {
         // Captured before the input changes. Restoring them depends on the new input containing
         // equal node objects, as judged by the viewer's element comparison.
         List<ICTWNode> oldExpandeds = getExpandedElements();
         List<ICTWNode> oldSelection = getSelections();
         TreeItem topItem = m_Viewer.getTree().getTopItem();
         ICTWNode oldTopNode = topItem != null ? (ICTWNode) topItem.getData() : null;

         setInput(ctwInput);

         if (oldExpandeds != null && !oldExpandeds.isEmpty()) {
            setExpandedElements(oldExpandeds);
         }
         if (oldSelection != null && !oldSelection.isEmpty()) {
            setSelection(oldSelection);
         }

         if (oldTopNode != null) {
            // Only works if the old top node has an item in the new tree. Otherwise the scroll
            // position is left as it is.
            TreeItem newTopItem = m_Viewer.getCachedItem(oldTopNode);
            if (newTopItem != null) {
               m_Tree.setTopItem(newTopItem);
            }
         }
      } else {
         setInput(ctwInput);
      }
   }

   /**
    * Set the focus in this tree.
    * <p>
    * This method is the same as request focus on the underlying SWT widget.
    * </p>
    * 
    * @return <code>true</code> when the focus was successfully forwarded to the SWT widget.
    */
   public boolean setFocus() {
      if (!checkWidget()) {
         return false;
      }

      return m_Tree.setFocus();
   }

   /**
    * Sets the flag whether to show the toolbar with actions.
    * 
    * @param bShowToolActions
    */
   public void setShowToolActions(boolean bShowToolActions) {
      m_bShowToolActions = bShowToolActions;

      if (!checkWidget()) {
         return;
      }

      updateToolbar();

      // Hiding does not remove the toolbar from the grid; updateHeaderLayout decides whether the
      // whole top area takes space.
      m_Toolbar.setVisible(m_bShowToolActions);
      updateHeaderLayout();
   }

   /**
    * Sets the flag whether to show the filter.
    * 
    * @param bShowFilter
    */
   public void setShowTextFilter(boolean bShowFilter) {
      m_bShowTextFilter = bShowFilter;

      if (!checkWidget()) {
         return;
      }

      updateFilterVisibility();
      updateHeaderLayout();
   }

   /**
    * Sets the flag whether to show the extended filter.
    * 
    * @param bShowFilter
    */
   public void setShowExtendedFilter(boolean bShowFilter) {
      m_bShowExtendedFilter = bShowFilter;

      if (!checkWidget()) {
         return;
      }

      updateFilterVisibility();
      updateHeaderLayout();
   }

   /**
    * Changes the advanced filter of this tree. The changes are also applied in the tree.
    * 
    * @param filterIds
    *           The IDs of the filters which should be applied.
    */
   public void setAdvancedFilter(Set<String> filterIds) {
      // Unknown IDs are skipped without notice. Options nested at any depth are looked up.
      Set<ICTWFilterOption> filterFos = new HashSet<>();
      for (ICTWFilterOption curFilterOptions : getAvailableFilterOptions()) {
         if (filterIds.contains(curFilterOptions.getID())) {
            filterFos.add(curFilterOptions);
         }
      }
      m_advancedFilters = filterFos;
      updateFilter();
   }

   /**
    * @return A list containing all available filter options.
    */
   private List<ICTWFilterOption> getAvailableFilterOptions() {
      List<ICTWFilterOption> availableFilterOptions = new ArrayList<>();
      addFilterOptions(m_filterProvider.getRootFilterOptions(), availableFilterOptions);
      return availableFilterOptions;
   }

   /**
    * Adds all <code>parentFilterOptions</code> and their children to the <code>targetFilterOptions</code> collection.
    * 
    * @param parentFilterOptions
    * @param targetFilterOptions
    */
   private void addFilterOptions(
         List<ICTWFilterOption> parentFilterOptions,
         List<ICTWFilterOption> targetFilterOptions) {
      // Depth first, with children added before their parent. For example root A with child B
      // gives [B, A].
      for (ICTWFilterOption curParentFilterOption : parentFilterOptions) {
         if (curParentFilterOption.hasChildren()) {
            addFilterOptions(curParentFilterOption.getChildren(), targetFilterOptions);
         }
         targetFilterOptions.add(curParentFilterOption);
      }
   }

   /**
    * @return The filter text.
    */
   protected String getFilterText() {
      String strFilterText = m_txtFilter.getText();
      // Text equal to the hint message counts as no filter.
      if (strFilterText.equals(getFilterMessage())) {
         strFilterText = "";
      }
      return strFilterText;
   }

   private void updateHeaderLayout() {
      // The top area and separator are excluded only when nothing in them can show. A provider
      // with root options keeps the area even if both filter flags are off.
      if (!m_bShowToolActions && !m_bShowTextFilter && !m_bShowExtendedFilter
            && m_filterProvider.getRootFilterOptions().isEmpty()) {
         ((GridData) m_cmpTopArea.getLayoutData()).exclude = true;
         ((GridData) m_lblTopAndTreeAreaSeparator.getLayoutData()).exclude = true;
      } else {
         ((GridData) m_cmpTopArea.getLayoutData()).exclude = false;
         ((GridData) m_lblTopAndTreeAreaSeparator.getLayoutData()).exclude = false;
      }
      getRootComposite().layout();
   }

   /**
    * Set whether the whole tree is enabled. By means of enabling/disabling the root composite, all other
    * widgets (toolbar, filter, ...) are affected.
    * 
    * @param bEnabled
    */
   public void setEnabled(boolean bEnabled) {
      if (!checkWidget()) {
         return;
      }

      // Disabling the root composite alone does not gray out the children, so each control is also
      // disabled explicitly.
      getRootComposite().setEnabled(bEnabled);
      m_Toolbar.setEnabled(bEnabled);
      m_Tree.setEnabled(bEnabled);
      m_txtFilter.setEnabled(bEnabled);
      m_filterToolBarManager.getControl().setEnabled(bEnabled);
      m_Tree.layout();
   }

   /**
    * Sets the expanded state of the whole tree.
    * 
    * @param bExpanded
    *           Whether to expand the nodes or collapse them.
    */
   public void setExpanded(boolean bExpanded) {
      if (!checkWidget()) {
         return;
      }

      if (bExpanded) {
         m_Viewer.expandAll();
      } else {
         m_Viewer.collapseAll();
      }
   }

   /**
    * @return All currently expanded objects.
    */
   public List<ICTWNode> getExpandedElements() {
      List<ICTWNode> expandedNodes = new ArrayList<>();
      for (Object objExpandedElement : m_Viewer.getExpandedElements()) {
         // Non-node elements are skipped; the result may be empty but is never null.
         if (objExpandedElement instanceof ICTWNode) {
            expandedNodes.add((ICTWNode) objExpandedElement);
         }
      }
      return expandedNodes;
   }

   /**
    * Sets the nodes to be expanded.
    * <p>
    * This method does not take care of all nodes necessary to be expanded to reach the elements. These nodes may be
    * collapsed after calling this.
    * </p>
    * 
    * @param expandedNodes
    *           The nodes to be expanded.
    */
   public void setExpandedElements(List<ICTWNode> expandedNodes) {
      if (!checkWidget()) {
         return;
      }

      m_Viewer.setExpandedElements(expandedNodes.toArray());
   }

   /**
    * Expands all ancestors of the passed nodes so that the nodes become visible.
    * 
    * @param nodes
    *           The nodes to reveal.
    */
   public void revealNodes(List<ICTWNode> nodes) {
      if (!checkWidget()) {
         return;
      }

      // The path starts at the node itself. The node is removed so only its ancestors are
      // expanded, and the set drops ancestors shared between nodes.
      HashSet<ICTWNode> expandedNodes = new HashSet<>();
      for (ICTWNode curNode : nodes) {
         List<ICTWNode> path = getAbsolutePath(curNode);
         path.remove(curNode);
         expandedNodes.addAll(path);
      }
      // Replaces the whole expanded state, so nodes expanded before and not on these paths are
      // collapsed.
      m_Viewer.setExpandedElements(expandedNodes.toArray());
   }

   /**
    * @return The current selected CTW-node. <code>null</code> if nothing is selected.
    */
   public ICTWNode getSelection() {
      if (!checkWidget()) {
         return null;
      }

      return getSelectedCTWN();
   }

   /**
    * @return The current selected CTW-nodes. <code>null</code> if the widget is disposed.
    */
   public List<ICTWNode> getSelections() {
      if (!checkWidget()) {
         return null;
      }

      return getSelectedCTWNs();
   }

   /**
    * Selects the passed node and reveals it. Does nothing when the widget is disposed.
    * 
    * @param ctwn
    *           The CTW-node to be selected.
    */
   public void select(ICTWNode ctwn) {
      select(ctwn, false);
   }

   /**
    * Selects the passed node and reveals it. Does nothing when the widget is disposed.
    * 
    * @param ctwn
    *           The CTW-node to be selected.
    * @param bBringNodeToTop
    *           Whether to bring the node to top.
    */
   public void select(ICTWNode ctwn, boolean bBringNodeToTop) {
      if (!checkWidget()) {
         return;
      }

      // The true flag makes the viewer reveal the node, expanding its ancestors.
      m_Viewer.setSelection(new StructuredSelection(ctwn), true);
      if (bBringNodeToTop) {
         TreeItem selectedItem = m_Viewer.getCachedItem(ctwn);
         if (selectedItem != null) {
            m_Tree.setTopItem(selectedItem);
         }
      }
   }

   /**
    * Selects the passed nodes and reveals them. Does nothing when the widget is disposed.
    * 
    * @param nodes
    *           The CTW-nodes to be selected.
    */
   public void setSelection(List<ICTWNode> nodes) {
      if (!checkWidget()) {
         return;
      }

      m_Viewer.setSelection(new StructuredSelection(nodes), true);
   }

   /**
    * @return <code>true</code> if the currently visible content is custom filtered.
    */
   public boolean isCustomFiltered() {
      // Null while the tree area is still being built during construction.
      if (m_Viewer == null) {
         return false;
      }

      ViewerFilter[] viewerFilters = m_Viewer.getFilters();
      if (viewerFilters.length > 0) {
         // Only the first filter is checked, since updateFilter installs at most one.
         ViewerFilter viewerFilter = viewerFilters[0];
         if (viewerFilter instanceof CustomViewerFilter) {
            CustomViewerFilter customViewerFilter = (CustomViewerFilter) viewerFilter;
            if (customViewerFilter.getDescriptor().isEmpty()) {
               // Without text, the tree counts as custom filtered only when the checked options
               // differ from the provider's defaults.
               return !customViewerFilter.getFilterOptions().equals(m_filterProvider.getDefaultCheckedFilterOptions());
            } else {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * @return The number of available root elements in the tree.
    */
   public int getVisibleRootItemCount() {
      return m_Tree.getItemCount();
   }

   /**
    * Sets the order of columns.
    * 
    * @param colNames
    *           The order of column names to be set. Only the defined columns may be set. May be <code>null</code> or empty in order
    *           to reset to initial order.<br>
    *           If a column which has been already defined is not included in this order list, it will be appended at the end
    *           of the other columns.<br>
    *           An column name that is not defined will be ignored.
    */
   public void setColumnOrder(List<String> colNames) {
      if (colNames == null || colNames.isEmpty()) {
         // reset to initial state:
         m_OrderedColumnNames = null;
         recreateColumns();
      } else {
         List<String> orderedColNamesComplete = new ArrayList<>();
         // Every defined column not named by the caller is appended at the end in the order it was
         // added. For example with defined [a, b, c] and a given order [c], the stored order is
         // [c, a, b].
         List<CTWColumnDefinition> colDefsToOrder = new ArrayList<>(m_AllColumnDefinitions);
         for (String strCurColName : colNames) {
            // Unknown names are stored too; recreateColumnsCore skips them because no definition
            // matches.
            orderedColNamesComplete.add(strCurColName);
            CTWColumnDefinition colDef = getColumnDefinition(strCurColName);
            if (colDef != null) {
               colDefsToOrder.remove(colDef);
            }
         }
         for (CTWColumnDefinition curColDef : colDefsToOrder) {
            orderedColNamesComplete.add(curColDef.getName());
         }

         m_OrderedColumnNames = orderedColNamesComplete;
         recreateColumns();
      }
   }

   /**
    * Sets the visible columns.
    * 
    * @param colNames
    *           The column names to be set visible. Please note that a column will be displayed only if it has
    *           been defined with {@link #addColumn(CTWColumnDefinition)}.
    *           <p>
    *           All columns that are not defined will be ignored.
    *           </p>
    *           May be <code>null</code> or empty in order to set all columns visible.
    */
   public void setVisibleColumns(List<String> colNames) {
      if (colNames == null || colNames.isEmpty()) {
         // reset to all cols visible:
         m_VisibleColumnNames = null;
         recreateColumns();
      } else {
         // Copied so later changes to the caller's list do not change the visibility.
         m_VisibleColumnNames = new ArrayList<>(colNames);
         recreateColumns();
      }
   }

   protected void recreateColumns() {
      // Redraw is off while the columns are rebuilt, and the finally block turns it back on even
      // if building fails.
      m_Tree.setRedraw(false);
      try {
         recreateColumnsCore();
      } finally {
         m_Tree.setRedraw(true);
         m_Tree.getParent().layout(true, true);
      }
      // Reported after each rebuild so listeners can store the new order or visibility.
      m_ViewSettingsChangedHandler.event();
   }

   private void recreateColumnsCore() {
      // Always dispose index 0, since the column count drops with each dispose.
      while (m_Tree.getColumnCount() > 0) {
         m_Tree.getColumn(0).dispose();
      }

      if (m_OrderedColumnNames == null) {
         // Create all colums in order they have been added to the tree
         for (CTWColumnDefinition colDef : m_AllColumnDefinitions) {
            if (isColumnVisible(colDef.getName())) {
               createColumn(colDef);
            }
         }
      } else {
         // Create columns in order they are specified
         for (String strColName : m_OrderedColumnNames) {
            CTWColumnDefinition colDef = getColumnDefinition(strColName);
            if (colDef != null && isColumnVisible(colDef.getName())) {
               createColumn(colDef);
            }
         }
      }

      // The refresh is needed because the label providers of the new columns must fill the rows
      // again.
      refresh(null); // needed since the currently displayed (visible) content
                     // must be updated according to the new columns order/
                     // visibility
   }

   private CTWColumnDefinition getColumnDefinition(String strName) {
      for (CTWColumnDefinition curDef : m_AllColumnDefinitions) {
         if (curDef.getName().equals(strName)) {
            return curDef;
         }
      }
      return null;
   }

   private boolean isColumnVisible(String strName) {
      // A null list means every column is visible.
      if (m_VisibleColumnNames != null) {
         if (!m_VisibleColumnNames.contains(strName)) {
            return false;
         }
      }
      return true;
   }

   private TreeColumn getColumnWidget(String strColName) {
      for (TreeColumn curCol : m_Tree.getColumns()) {
         // Assumes every column carries the name set in createColumn.
         if (curCol.getData(WIDGETDATAKEY_COLNAME).equals(strColName)) {
            return curCol;
         }
      }
      return null;
   }

   /**
    * @return The name of the column that is the current sort column. If <code>null</code> is
    *         returned, no sort is applied.
    */
   public String getSortColumnName() {
      return m_ViewerComparator.getColumnName();
   }

   /**
    * @return The column sort direction, the value is either {@value SWT#UP} or {@value SWT#DOWN}.
    */
   public int getSortColumnDirection() {
      return m_ViewerComparator.getDirection();
   }

   /**
    * Sets the column name on which to perform sort and the sort direction.
    * 
    * @param strColName
    *           The name of the column, must not be <code>null</code>.
    * @param iDirection
    *           The sort direction, must be either {@value SWT#UP} or {@value SWT#DOWN}.
    */
   public void setSortColumn(String strColName, int iDirection) {
      // Setting the same column again toggles the direction inside setColumnName, and the explicit
      // direction set next then replaces it.
      m_ViewerComparator.setColumnName(strColName);
      m_ViewerComparator.setDirection(iDirection);
      // The column may be hidden; the comparator still sorts by it, but no header shows an
      // indicator.
      TreeColumn colWidget = getColumnWidget(strColName);
      if (colWidget != null) {
         m_Tree.setSortColumn(colWidget);
         m_Tree.setSortDirection(m_ViewerComparator.getDirection());
      }

      m_Viewer.refresh();
   }

   /**
    * @return The relative column weights (width) in percent of the total width. Returns <code>null</code> if the
    *         total width of the columns is 0.
    */
   public int[] getColumnWeights() {
      TreeColumn[] treeColumns = m_Tree.getColumns();
      int[] columnWidths = new int[treeColumns.length];
      int[] columnWeights = new int[treeColumns.length];

      int iColumnsTotalWidth = 0;
      for (int iCounter = 0; iCounter < treeColumns.length; iCounter++) {
         columnWidths[iCounter] = treeColumns[iCounter].getWidth();
         iColumnsTotalWidth += columnWidths[iCounter];
      }
      // Returns null instead of dividing by zero, for example before the tree has been laid out.
      if (iColumnsTotalWidth == 0) {
         return null;
      }
      for (int iCounter = 0; iCounter < columnWidths.length; iCounter++) {
         // Integer percent, rounded down. Widths 100, 200 and 300 give a total of 600 and weights
         // 16, 33 and 50, so the sum can be below 100.
         columnWeights[iCounter] = columnWidths[iCounter] * 100 / iColumnsTotalWidth;
      }
      return columnWeights;
   }

   /**
    * Used to set column weight data.
    * 
    * @param columnWeights
    *           The relative column weights of each tree column. If the number of weights does not match the number of
    *           tree columns, this method silently returns.
    */
   public void setColumnWeights(int... columnWeights) {
      TreeColumn[] treeColumns = m_Tree.getColumns();
      // The weights are matched by position, so they only apply when the column counts are equal.
      if (treeColumns.length != columnWeights.length) {
         return;
      }

      for (int iCounter = 0; iCounter < treeColumns.length; iCounter++) {
         // Each weight becomes a plain ColumnWeightData, replacing any other layout data of that
         // column.
         m_TreeLayout.setColumnData(treeColumns[iCounter], new ColumnWeightData(columnWeights[iCounter]));
      }

      m_Tree.getParent().layout(true, true);
   }

   /**
    * Persists view settings.
    * 
    * @param viewSettings
    *           The view settings where to persist, must not be <code>null</code>.
    * @param strKey
    *           Unique key of the settings (like a prefix), may be <code>null</code>.
    */
   public void persistViewSettings(ISsyViewSettings viewSettings, String strKey) {
      // An empty list stands for "default order" or "all visible"; restoreViewSettingsCore turns
      // it back into null.
      if (m_OrderedColumnNames != null) {
         viewSettings.putStringList(
               ISsyViewSettings.createKey(PERSISTENCEKEY_COLUMNORDER, strKey),
               m_OrderedColumnNames);
      } else {
         viewSettings.putStringList(
               ISsyViewSettings.createKey(PERSISTENCEKEY_COLUMNORDER, strKey),
               Collections.<String> emptyList());
      }

      if (m_VisibleColumnNames != null) {
         viewSettings.putStringList(
               ISsyViewSettings.createKey(PERSISTENCEKEY_COLUMNVISIBILITY, strKey),
               m_VisibleColumnNames);
      } else {
         viewSettings.putStringList(
               ISsyViewSettings.createKey(PERSISTENCEKEY_COLUMNVISIBILITY, strKey),
               Collections.<String> emptyList());
      }

      int[] weights = getColumnWeights();
      if (weights != null) {
         viewSettings.putIntArray(
               ISsyViewSettings.createKey(PERSISTENCEKEY_COLUMNWEIGHTS, strKey),
               weights);
      }
      String strSortColumn = getSortColumnName();
      if (strSortColumn != null) {
         // The direction is stored as a boolean, where true means SWT.UP.
         boolean bASC = getSortColumnDirection() == SWT.UP;
         viewSettings.putString(
               ISsyViewSettings.createKey(PERSISTENCEKEY_SORTCOLUMN, strKey),
               strSortColumn);
         viewSettings.putBoolean(
               ISsyViewSettings.createKey(PERSISTENCEKEY_SORTDIRECTION, strKey),
               bASC);
      } else {
         // Clears the stored values when nothing is sorted, so an earlier sort is not restored.
         viewSettings.putString(
               ISsyViewSettings.createKey(PERSISTENCEKEY_SORTCOLUMN, strKey),
               null);
         viewSettings.putString(
               ISsyViewSettings.createKey(PERSISTENCEKEY_SORTDIRECTION, strKey),
               null);
      }
   }

   /**
    * Restores view settings.
    * <p>
    * <b>Please note:</b>
    * </p>
    * <p>
    * The weights are only restored if the number of persisted weights matches the number of
    * tree columns.
    * </p>
    * 
    * @param viewSettings
    *           The view settings from which to restore, must not be <code>null</code>.
    * @param strKey
    *           Key of the settings (like a prefix), may be <code>null</code>.
    */
   public void restoreViewSettings(ISsyViewSettings viewSettings, String strKey) {
      // Redraw is suspended across the whole restore and turned back on even when it fails.
      m_Tree.setRedraw(false);
      try {
         restoreViewSettingsCore(viewSettings, strKey);
      } finally {
         m_Tree.setRedraw(true);
      }
   }

   private void restoreViewSettingsCore(ISsyViewSettings viewSettings, String strKey) {
      List<String> orderedColumnNames = viewSettings.getStringList(
            ISsyViewSettings.createKey(PERSISTENCEKEY_COLUMNORDER, strKey), null);
      List<String> visibleColumnNames = viewSettings.getStringList(
            ISsyViewSettings.createKey(PERSISTENCEKEY_COLUMNVISIBILITY, strKey), null);

      boolean bOrderOrVisChanged = false;
      // A missing key leaves the current state alone, while an empty list resets it to the
      // default.
      if (orderedColumnNames != null) {
         if (orderedColumnNames.isEmpty()) {
            orderedColumnNames = null;
         }

         if (orderOrVisibilityListChanged(m_OrderedColumnNames, orderedColumnNames)) {
            m_OrderedColumnNames = orderedColumnNames;
            bOrderOrVisChanged = true;
         }
      }
      if (visibleColumnNames != null) {
         if (visibleColumnNames.isEmpty()) {
            visibleColumnNames = null;
         }

         if (orderOrVisibilityListChanged(m_VisibleColumnNames, visibleColumnNames)) {
            m_VisibleColumnNames = visibleColumnNames;
            bOrderOrVisChanged = true;
         }
      }
      // At most one rebuild, even if both the order and the visibility changed.
      if (bOrderOrVisChanged) {
         recreateColumns();
      }

      // Applied after the rebuild, since setColumnWeights needs the final column count.
      int[] weights = viewSettings.getIntArray(ISsyViewSettings.createKey(
            PERSISTENCEKEY_COLUMNWEIGHTS, strKey), null);
      if (weights != null) {
         setColumnWeights(weights);
      }

      String strSortColumn = viewSettings.getString(ISsyViewSettings.createKey(
            PERSISTENCEKEY_SORTCOLUMN, strKey), null);
      if (strSortColumn != null) {
         boolean bASC = viewSettings.getBoolean(
               ISsyViewSettings.createKey(PERSISTENCEKEY_SORTDIRECTION, strKey),
               true);
         int iSortDirection = bASC ? SWT.UP : SWT.DOWN;
         // setColumnName toggles the direction when the column is already sorted, but the
         // following setDirection sets it to the stored value.
         setSortColumn(strSortColumn, iSortDirection);
      }
   }

   private boolean orderOrVisibilityListChanged(List<String> oldList, List<String> newList) {
      if (oldList != newList) {
         // Also handles the change from a default (null) list to an explicit list and back.
         if (oldList == null || newList == null) {
            return true;
         }
         if (!oldList.equals(newList)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Updates the result area and notifies the registered listeners about the changed input.
    */
   protected final void notifyInputChanged() {
      synchronized (m_RegisteredListener) {
         // The empty-result area is updated before the listeners are told, so they see the final
         // layout.
         handleResultChange(false);

         for (ICTWUIListener curListener : m_RegisteredListener) {
            curListener.inputChanged(m_Input);
         }
      }
   }

   protected final void notifyDataChanged() {
      synchronized (m_RegisteredListener) {
         for (ICTWUIListener curListener : m_RegisteredListener) {
            curListener.dataChanged();
         }
      }
   }

   protected final void notifyVisibleContentChanged() {
      synchronized (m_RegisteredListener) {
         for (ICTWUIListener curListener : m_RegisteredListener) {
            curListener.visibleContentChanged();
         }
      }
   }
   /**
    * Checks whether the widget is still valid, which is defined by the tree widget not being disposed.
    * 
    * @return <code>true</code> when valid.
    */
   protected final boolean checkWidget() {
      // Validity depends only on the tree. After disposal, public setters store their flags but do
      // not touch any controls.
      if (m_Tree == null || m_Tree.isDisposed()) {
         return false;
      }
      return true;
   }

   /**
    * Selects the first filtered root node, or its first filtered child if there is exactly one root node.
    */
   protected void setInitialSelection() {
      List<? extends ICTWNode> roots = getFilteredRootNodes();
      if (!roots.isEmpty()) {
         // With a single root its first filtered child is preferred, and the root itself is
         // selected only if it has none.
         if (roots.size() == 1) {
            ICTWNode rootNode = roots.get(0);
            List<? extends ICTWNode> children = getFilteredChildNodes(rootNode);
            if (children.isEmpty()) {
               select(rootNode);
            } else {
               select(children.get(0));
            }
         } else {
            select(roots.get(0));
         }
      }
   }

   /**
    * Updates the main toolbar responsible for the CTW-node operation.
    */
   protected void updateToolbar() {
      if (!m_bShowToolActions) {
         return;
      }

      if (m_ToolActionMngr == null) {
         return;
      }

      // Tool items are created once, on the first call with a visible toolbar and a manager. Names
      // added to the manager later do not appear.
      if (!m_bToolActionsInitialized) {
         m_bToolActionsInitialized = true;

         List<String> toolActionNames = m_ToolActionMngr.getToolActionNames();
         for (String strCurToolActionName : toolActionNames) {
            // The manager answers with an IAction style; the tool item takes the matching SWT style.
            int iStyle = switch (m_ToolActionMngr.getStyle(strCurToolActionName)) {
               case IAction.AS_CHECK_BOX -> SWT.CHECK;
               case IAction.AS_RADIO_BUTTON -> SWT.RADIO;
               case IAction.AS_DROP_DOWN_MENU -> SWT.DROP_DOWN;
               default -> SWT.PUSH;
            };
            ToolItem ti = new ToolItem(m_Toolbar, iStyle);
            ti.setText(m_ToolActionMngr.getLabel(strCurToolActionName));
            ti.setImage(m_ToolActionMngr.getImage(strCurToolActionName));
            ti.setToolTipText(m_ToolActionMngr.getTooltip(strCurToolActionName));
            ti.setData(strCurToolActionName);
            ti.setData(
                  IJubulaKeysCTW.JUBULA_COMP_NAME_KEY,
                  CtwJubulaKeyBuilder.getToolItemKey(m_strJubulaComponentBaseKey, strCurToolActionName));
            ti.addSelectionListener(new ToolActionSelectionListener(strCurToolActionName));
         }
      }

      ICTWNode selectedNode = getSelectedCTWN();
      if (!m_Toolbar.isDisposed()) {
         for (ToolItem curItem : m_Toolbar.getItems()) {
            // Each item's data holds its action name, which is used to ask the manager for its
            // state.
            curItem.setSelection(m_ToolActionMngr.isSelected((String) curItem.getData(), selectedNode));
            curItem.setEnabled(m_ToolActionMngr.isEnabled((String) curItem.getData(), selectedNode));
         }
      }
   }

   /**
    * @param node
    *           The node to get the path for.
    * @return The absolute path for a node limited to one branch of the tree. The path starts with the passed node and
    *         ends with the root node.
    */
   protected final List<ICTWNode> getAbsolutePath(ICTWNode node) {
      ArrayList<ICTWNode> path = new ArrayList<>();
      ICTWNode currentNode = node;
      // Follows getParent up to the first null. For example for C with parent B and root A, the
      // path is [C, B, A].
      while (currentNode != null) {
         path.add(currentNode);
         currentNode = currentNode.getParent();
      }
      return path;
   }

   /**
    * @return The current model in the tree viewer (not the UI elements!).
    */
   protected final ICTWInput getInput() {
      return m_Input;
   }

   /**
    * Currently does nothing.
    * 
    * @return Always <code>false</code>.
    */
   protected final boolean selectPrevious() {
      boolean bDone = false;

      return bDone;
   }

   /**
    * Currently does nothing.
    * 
    * @return Always <code>false</code>.
    */
   protected final boolean selectNext() {
      boolean bDone = false;

      return bDone;
   }

   /**
    * Sets a selection.
    * 
    * @param item
    *           The corresponding TreeItem.
    */
   protected final void setSelection(TreeItem item) {
      if (!checkWidget()) {
         return;
      }

      if (item != null && item.getData() != null) {
         m_Viewer.setSelection(new StructuredSelection(item.getData()));
      }
   }

   /**
    * Sets multiple selections.
    * 
    * @param items
    *           The corresponding list of TreeItems.
    */
   protected final void setSelections(List<TreeItem> items) {
      if (!checkWidget()) {
         return;
      }

      List<Object> selections = new ArrayList<>();
      for (TreeItem item : items) {
         selections.add(item.getData());
      }
      m_Viewer.setSelection(new StructuredSelection(selections));
   }

   /**
    * @return the current selection. Returns <code>null</code> if no selection
    *         exists.
    */
   protected final TreeItem getSelectedItem() {
      TreeItem selection = null;
      if (!m_Tree.isDisposed()) {
         TreeItem[] selections = m_Tree.getSelection();
         // Only the first selected item is returned, even when several are selected.
         if (selections != null && selections.length > 0) {
            selection = selections[0];
         }
      }
      return selection;
   }

   /**
    * @return The selected items. Never returns <code>null</code>, but may contain no entries.
    */
   protected final List<TreeItem> getSelectedItems() {
      List<TreeItem> selectionItems = new ArrayList<>();

      TreeItem[] selections = m_Tree.getSelection();
      if (selections != null) {
         Collections.addAll(selectionItems, selections);
      }
      return selectionItems;
   }

   /**
    * @return The current selected node.
    */
   protected final ICTWNode getSelectedCTWN() {
      ICTWNode selectedNode = null;
      TreeItem selection = getSelectedItem();
      if (selection != null && selection.getData() instanceof ICTWNode) {
         selectedNode = (ICTWNode) selection.getData();
      }
      return selectedNode;
   }

   /**
    * @return The selected nodes. May be empty.
    */
   protected final List<ICTWNode> getSelectedCTWNs() {
      List<ICTWNode> selectedNodes = new ArrayList<>();

      List<TreeItem> selections = getSelectedItems();
      for (TreeItem selection : selections) {
         Object objData = selection.getData();
         if (objData instanceof ICTWNode) {
            selectedNodes.add((ICTWNode) objData);
         }
      }

      return selectedNodes;
   }

   /**
    * Returns all the currently existing root nodes satisfying the filter.
    * 
    * @return The filtered root nodes.
    */
   protected List<ICTWNode> getFilteredRootNodes() {
      if (m_Input == null) {
         return new ArrayList<>();
      }

      return getFilteredNodes(m_Input.getRootNodes());
   }

   /**
    * Returns all the currently existing child nodes of a parent node satisfying the filter.
    * @param parentNode The parent node.
    * @return The filtered child nodes.
    */
   protected List<ICTWNode> getFilteredChildNodes(ICTWNode parentNode) {
      return getFilteredNodes(parentNode.getChildren());
   }

   /**
    * Returns all the currently existing <code>nodes</code> satisfying the filter.
    * 
    * @param nodes Nodes to be filtered.
    * @return The filtered nodes.
    */
   protected List<ICTWNode> getFilteredNodes(List<? extends ICTWNode> nodes) {
      List<ICTWNode> filteredNodes = new ArrayList<>();

      // Uses the live filter settings even when the text filter is hidden, unlike updateFilter.
      // The viewer itself is not consulted.
      CustomViewerFilter filter = new CustomViewerFilter(getFilterText(), m_advancedFilters);
      for (ICTWNode curRootNode : nodes) {
         if (filter.select(m_Viewer, null, curRootNode)) {
            filteredNodes.add(curRootNode);
         }
      }

      return filteredNodes;
   }

   /**
    * Refreshes the tree below the passed node.
    * 
    * @param ctwn
    *           The CTW-node to refresh from.
    */
   protected final void refresh(ICTWNode ctwn) {
      m_Viewer.refresh(ctwn);
      updateToolbar();
   }

   /**
    * Updates the passed node in the tree.
    * 
    * @param ctwn
    *           The CTW-node to update.
    */
   protected final void update(ICTWNode ctwn) {
      m_Viewer.update(ctwn, null);
      updateToolbar();
   }

   private void handleResultChange(boolean bFiltered) {
      handleCustomResultChange(bFiltered);

      // An explicit message takes priority. The overridable getEmptyResultMessage is called only
      // when none was set.
      String strEmptyResultMsg = (m_strEmptyMessage != null) ? m_strEmptyMessage : getEmptyResultMessage(bFiltered);
      if (strEmptyResultMsg != null) {
         m_txtEmptyResultInfo.setText(strEmptyResultMsg);
         // With no items the tree keeps room for about two header heights, and the message area
         // takes the rest of the space.
         if (m_Tree.getItemCount() == 0) {
            GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, false);
            treeData.heightHint = m_Tree.getHeaderHeight() * 2;

            m_CmpTreeArea.setLayoutData(treeData);
            m_CmpEmptyResultInfoArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
         } else {
            m_CmpTreeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            GridData emptyResultInfoData = new GridData(SWT.FILL, SWT.FILL, true, false);
            emptyResultInfoData.heightHint = 0;
            m_CmpEmptyResultInfoArea.setLayoutData(emptyResultInfoData);
         }
         getRootComposite().layout(true, true);
      }

      // Keeps a selection after the result changes, for example after filtering removed the
      // selected node.
      if (getSelection() == null) {
         setInitialSelection();
      }
   }

   /**
    * May be overridden by subclasses to handle e.g. custom selection. The default
    * implementation is to do nothing.
    * 
    * @param bFiltered
    *           Indicates to which content this event relates to.
    */
   protected void handleCustomResultChange(boolean bFiltered) {
      // does nothing as default.
   }

   /**
    * May be overriden by subclasses.
    * 
    * @param strColumnName
    *           The name of the column as <code>String</code>.
    * @return The corresponding label provider.
    */
   protected CTWLabelProvider getCTWLabelProvider(String strColumnName) {
      return new CTWLabelProvider(strColumnName);
   }

   /**
    * Enables or disables redrawing of the tree, e.g. to suppress flicker while updating several nodes.
    * 
    * @param bRedraw
    *           Whether the tree should be redrawn.
    */
   protected void setRedraw(boolean bRedraw) {
      m_Tree.setRedraw(bRedraw);
   }

   @Override
   public void propertyChange(final ICTWNode causingNode) {
      // Events may come from any thread. Off the UI thread, syncExec blocks the sender until the
      // update is done and skips it if the widget was disposed meanwhile.
      if (Thread.currentThread() == Display.getDefault().getThread()) {
         update(causingNode);
         notifyVisibleContentChanged();
      } else {
         Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
               if (!isDisposed()) {
                  update(causingNode);
                  notifyVisibleContentChanged();
               }
            }
         });
      }
   }

   @Override
   public void valueChange(final ICTWNode causingNode) {
      if (Thread.currentThread() == Display.getDefault().getThread()) {
         update(causingNode);
         notifyDataChanged();
      } else {
         Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
               if (!isDisposed()) {
                  update(causingNode);
                  notifyDataChanged();
               }
            }
         });
      }
   }

   @Override
   public void structuralChange(final ICTWNode causingNode) {
      if (Thread.currentThread() == Display.getDefault().getThread()) {
         refresh(causingNode);
         // A structural change can empty or fill the tree, so the empty-result area is
         // recalculated.
         handleResultChange(false);
         notifyDataChanged();
      } else {
         Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
               if (!isDisposed()) {
                  refresh(causingNode);
                  handleResultChange(false);
                  notifyDataChanged();
               }
            }
         });
      }
   }

   private SelectionAdapter getCTWSelectionAdapter(final TreeViewerColumn viewerCol, final String strColName) {
      SelectionAdapter ctwSelAdapter = new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent evt) {
            // A repeated click on the same header toggles the direction; a click on another column
            // sorts it ascending.
            m_ViewerComparator.setColumnName(strColName);
            m_Viewer.getTree().setSortColumn(viewerCol.getColumn());
            m_Viewer.getTree().setSortDirection(m_ViewerComparator.getDirection());
            m_Viewer.refresh();
         }
      };
      return ctwSelAdapter;
   }

   private class RootComposite extends Composite {
      public RootComposite(Composite cmpParent, int iStyle) {
         super(cmpParent, iStyle);
      }

      @Override
      public boolean setFocus() {
         // Gives focus to the tree instead of the composite's first child.
         return ComfortTreeWidget.this.setFocus();
      }
   }

   private class ToolActionSelectionListener extends SelectionAdapter {
      private final String m_strToolActionName;

      public ToolActionSelectionListener(String strToolActionName) {
         if (strToolActionName == null) {
            throw new IllegalArgumentException("-null- is not a valid argument for toolactionname!");
         }
         m_strToolActionName = strToolActionName;
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
         // Runs with the first selected node, which may be null.
         m_ToolActionMngr.run(m_strToolActionName, getSelectedCTWN());
      }
   }

   private class CTWContentProvider implements ITreeContentProvider {
      @Override
      public void dispose() {
         // nothing to do
      }

      @Override
      public void inputChanged(Viewer viewer, Object objOldInput, Object objNewInput) {
         // nothing to do
      }

      @Override
      public Object[] getElements(Object objInputElement) {
         // The input and the elements are assumed to be an ICTWInput and ICTWNode; anything else
         // throws ClassCastException.
         return ((ICTWInput) objInputElement).getRootNodes().toArray();
      }

      @Override
      public Object[] getChildren(Object objParentElement) {
         return ((ICTWNode) objParentElement).getChildren().toArray();
      }

      @Override
      public Object getParent(Object objElement) {
         return ((ICTWNode) objElement).getParent();
      }

      @Override
      public boolean hasChildren(Object objElement) {
         return !((ICTWNode) objElement).getChildren().isEmpty();
      }
   }

   /**
    * Fills the column's text, image and tooltip from the <code>ICTWNode</code>.
    */
   protected static class CTWLabelProvider extends ColumnLabelProvider {
      private final String m_strColumnName;

      public CTWLabelProvider(String strColumnName) {
         m_strColumnName = strColumnName;
      }

      @Override
      public String getText(Object objElement) {
         return ((ICTWNode) objElement).getStringValue(m_strColumnName);
      }

      @Override
      public Image getImage(Object objElement) {
         return ((ICTWNode) objElement).getImage(m_strColumnName);
      }

      @Override
      public String getToolTipText(Object objElement) {
         return ((ICTWNode) objElement).getTooltip(m_strColumnName);
      }
   }

   /**
    * Tree viewer giving access to cached items and filtered children.
    */
   protected class CustomTreeViewer extends TreeViewer {

      public CustomTreeViewer(Composite parent, int style) {
         super(parent, style);
      }

      /**
       * @param data
       *           The data being requested.
       * @return The corresponding data's item.
       */
      public TreeItem getCachedItem(Object data) {
         // Returns null when the element has no item created yet, for example under a collapsed
         // parent that was never expanded.
         return (TreeItem) findItem(data);
      }

      /**
       * @param parent
       *           The node whose direct filtered children nodes are requested
       * @return List of filtered children for a tree parent parameter.
       */
      public List<ICTWNode> getFilteredChildrenForNode(ICTWNode parent) {
         List<ICTWNode> filteredChildren = new ArrayList<>();
         Object[] children = getFilteredChildren(parent);
         for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof ICTWNode) {
               filteredChildren.add((ICTWNode) children[i]);
            }
         }
         return filteredChildren;
      }
   }

   /**
    * Filters the tree according to a particular text and the specified filter options. A node passes if it or one of its
    * descendants matches.
    * 
    * @see ICTWNode#matchesFilterDefinition(CTWFilterDefinition)
    */
   private static class CustomViewerFilter extends ViewerFilter {
      private final String m_strDescr;
      private final Set<ICTWFilterOption> m_filterOptions;

      public CustomViewerFilter(String strDescr, Set<ICTWFilterOption> filterOptions) {
         m_strDescr = strDescr;
         // Wraps the caller's set without copying it. The filter therefore changes if that set is
         // later changed in place.
         m_filterOptions = Collections.unmodifiableSet(filterOptions);
      }

      public String getDescriptor() {
         return m_strDescr;
      }

      public Set<ICTWFilterOption> getFilterOptions() {
         return Collections.unmodifiableSet(m_filterOptions);
      }

      @Override
      public boolean select(Viewer viewer, Object parentElement, Object objElement) {
         if (objElement instanceof ICTWNode) {
            ICTWNode node = ((ICTWNode) objElement);

            // A node passes if it matches, or if any descendant at any depth matches, so the
            // branch leading to a match stays visible.
            if (node.matchesFilterDefinition(new CTWFilterDefinition(m_strDescr, m_filterOptions))) {
               return true;
            } else {
               List<ICTWNode> matchingDescendants = getMatchingDescendants(node);
               if (!matchingDescendants.isEmpty()) {
                  return true;
               }
            }
         }
         return false;
      }

      private List<ICTWNode> getMatchingDescendants(ICTWNode node) {
         List<ICTWNode> filteredDescendants = new ArrayList<>();
         addMatchingDescendants(node, filteredDescendants);
         return filteredDescendants;
      }

      /**
       * Collects every matching descendant and does not stop at the first match, so the cost grows
       * with the size of the subtree.
       */
      private void addMatchingDescendants(ICTWNode node, List<ICTWNode> results) {
         List<? extends ICTWNode> children = node.getChildren();
         for (ICTWNode curNode : children) {
            if (curNode.matchesFilterDefinition(new CTWFilterDefinition(m_strDescr, m_filterOptions))) {
               results.add(curNode);
            }

            addMatchingDescendants(curNode, results);
         }
      }
   }

   private class SimpleEditingSupport extends EditingSupport {
      private final String m_strColName;
      private final TextCellEditor m_TextCellEditor;

      public SimpleEditingSupport(CustomTreeViewer viewer, String strColName) {
         super(viewer);
         m_strColName = strColName;
         // One text editor is shared by all rows of the column.
         m_TextCellEditor = new TextCellEditor(viewer.getTree());
      }

      @Override
      protected CellEditor getCellEditor(Object objElement) {
         return m_TextCellEditor;
      }

      @Override
      protected boolean canEdit(Object objElement) {
         // Only nodes of the editable node type can be edited; others stay read-only even in an
         // editable column.
         return objElement instanceof IEditableCTWNode;
      }

      @Override
      protected Object getValue(Object objElement) {
         IEditableCTWNode node = (IEditableCTWNode) objElement;
         return node.getStringValue(m_strColName);
      }

      @Override
      protected void setValue(Object objElement, Object objVal) {
         IEditableCTWNode node = (IEditableCTWNode) objElement;
         node.setStringValue(m_strColName, (String) objVal);
      }
   }

   /**
    * Perform comparison according to configured comparator.
    */
   protected class CTWViewerComparator extends ViewerComparator {
      private int m_iDirection;
      private String m_strColName;
      private final Map<String, Comparator<? extends ICTWNode>> m_colValueComparators = new HashMap<>();

      public CTWViewerComparator() {
         // The sort defaults to ascending; there is no sort column until one is set.
         m_iDirection = SWT.UP;
      }
      
      /**
       * @return The direction of the current sort.
       */
      public int getDirection() {
         return m_iDirection;
      }

      /**
       * Sets the sort direction and notifies about the change.
       * 
       * @param iDirection
       *           The sort direction, either {@link SWT#UP} or {@link SWT#DOWN}.
       */
      public void setDirection(int iDirection) {
         m_iDirection = iDirection;
         m_ViewSettingsChangedHandler.event();
      }

      /**
       * @return The this comparator's column name. Returns <code>null</code> if not sorted.
       */
      public String getColumnName() {
         return m_strColName;
      }

      /**
       * @return Map of column name and their associated value comparators.
       */
      public Map<String, Comparator<? extends ICTWNode>> getMapOfValueComparators() {
         Map<String, Comparator<? extends ICTWNode>> copyOfMap = new HashMap<>();
         copyOfMap.putAll(m_colValueComparators);
         return copyOfMap;
      }

      /**
       * Sets the sort column. If it already is the sort column, the direction is toggled, otherwise the
       * direction is reset to ascending.
       * 
       * @param strColName
       *           The name of the column, must not be <code>null</code>.
       */
      public void setColumnName(String strColName) {
         // Throws NullPointerException for a null name. The same name toggles the direction, and a
         // new name starts ascending.
         if (strColName.equals(m_strColName)) {
            if (SWT.DOWN == m_iDirection) {
               m_iDirection = SWT.UP;
            } else {
               m_iDirection = SWT.DOWN;
            }
         } else {
            m_iDirection = SWT.UP;
            m_strColName = strColName;
         }
         m_ViewSettingsChangedHandler.event();
      }

      /**
       * @param strColName
       *           The name of the column.
       * @param comparator
       *           The value comparator to be associated with "column".
       */
      public void assignComparatorToColumn(String strColName, Comparator<? extends ICTWNode> comparator) {
         m_colValueComparators.put(strColName, comparator);
      }

      /**
       * @param objElement1
       *           Element1 to be compared.
       * @param objElement2
       *           Element2 to be compared.
       * @return The custom comparison according to selected column and direction.
       */
      @Override
      public int compare(Viewer viewer, Object objElement1, Object objElement2) {
         int iCompare;

         // With no sort column or no comparator for it, all elements compare equal and the content
         // provider's order is kept.
         if (m_strColName == null) {
            iCompare = 0;
         } else {
            Comparator<? extends ICTWNode> valueComparator = m_colValueComparators.get(m_strColName);
            if (valueComparator == null) {
               iCompare = 0;
            } else {
               iCompare = compareNodes(valueComparator, (ICTWNode) objElement1, (ICTWNode) objElement2);
            }
         }

         // Negating the result reverses the order for descending sorts.
         if (SWT.DOWN == m_iDirection) {
            iCompare = -iCompare;
         }
         return iCompare;
      }

      @SuppressWarnings({ "unchecked", "rawtypes" })
      private <N extends ICTWNode> int compareNodes(Comparator<N> comparator, ICTWNode node1, ICTWNode node2) {
         // The raw cast is needed because each comparator is stored for one subtype of node. A
         // comparator given a node of another type throws ClassCastException.
         return ((Comparator) comparator).compare(node1, node2);
      }
   }

   private final class OpenExtendedFilterAction extends Action {
      @Override
      public String getId() {
         return ID_OPEN_EXTENDED_FILTER;
      }

      @Override
      public ImageDescriptor getImageDescriptor() {
         return m_bndlRsrcMngr.getImageDescriptor("icons/ctw/PopUpFilter_16.png");
      }

      @Override
      public void run() {
         handlePopUpFilterSelected();
      }
   }

   private final class ResetFilterAction extends Action {
      @Override
      public String getId() {
         return ID_RESET_FILTER;
      }

      @Override
      public boolean isEnabled() {
         // Re-read when the filter toolbar is updated, so the reset button is enabled only while a
         // custom filter is active.
         return isCustomFiltered();
      }

      @Override
      public ImageDescriptor getImageDescriptor() {
         return m_bndlRsrcMngr.getImageDescriptor("icons/ctw/PopUpFilterReset_16.png");
      }

      @Override
      public void run() {
         // Returns to the provider's default options and clears the text, then applies the filter.
         m_advancedFilters = m_filterProvider.getDefaultCheckedFilterOptions();
         m_txtFilter.setText("");
         updateFilter();
      }
   }

   private final class ConfigureColumnsAction extends Action {
      @Override
      public String getId() {
         return ID_CONFIGURE_COLUMNS;
      }

      @Override
      public boolean isEnabled() {
         return !m_AllColumnDefinitions.isEmpty();
      }

      @Override
      public String getText() {
         return CTWMessages.getInstance().getStaticText("S_ComfortTreeWidget_ConfigureColumnsAction_Text");
      }

      @Override
      public String getToolTipText() {
         return CTWMessages.getInstance().getStaticText("S_ComfortTreeWidget_ConfigureColumnsAction_Tooltip");
      }

      @Override
      public ImageDescriptor getImageDescriptor() {
         return m_bndlRsrcMngr.getImageDescriptor("icons/ctw/DialogSelectVisibleColumns_16.png");
      }

      @Override
      public void run() {
         List<CTWColumnDefinition> allColDefs = Collections.unmodifiableList(m_AllColumnDefinitions);
         // The dialog always gets complete lists. A null order or visibility is shown as all
         // columns in the order they were added.
         List<String> oldOrderedColNames = m_OrderedColumnNames == null
               ? toColumnNames(allColDefs)
               : Collections.unmodifiableList(m_OrderedColumnNames);
         List<String> oldVisibleColNames = m_VisibleColumnNames == null
               ? toColumnNames(allColDefs)
               : Collections.unmodifiableList(m_VisibleColumnNames);
         SelectVisibleCTWColumnsDialog dia = new SelectVisibleCTWColumnsDialog(
               getRootComposite().getShell(),
               allColDefs,
               oldOrderedColNames,
               oldVisibleColNames);
         int iRes = dia.open();
         if (iRes != Window.OK) {
            return;
         }

         List<String> newOrderedColNames = dia.getOrderedColumnNames();
         List<String> newVisibleColNames = dia.getSelectedColumnNames();

         // Nothing is rebuilt when the dialog result matches the state it was opened with.
         if (oldOrderedColNames.equals(newOrderedColNames)
               && oldVisibleColNames.equals(newVisibleColNames)) {
            return;
         }
         boolean bOrderDefined = false;
         // The order stays the default (null) when the dialog's list matches the order of
         // addition, so columns added later still appear in that order. This assumes the dialog
         // returns no more names than there are definitions.
         for (int i = 0; i < newOrderedColNames.size(); i++) {
            if (!newOrderedColNames.get(i).equals(m_AllColumnDefinitions.get(i).getName())) {
               bOrderDefined = true;
               break;
            }
         }
         if (!bOrderDefined) {
            // set to initial order:
            newOrderedColNames = null;
         }
         // Choosing every column is stored as null, so columns added later are visible too.
         if (newVisibleColNames.size() == m_AllColumnDefinitions.size()) {
            // set to all visible:
            newVisibleColNames = null;
         }

         m_OrderedColumnNames = newOrderedColNames;
         m_VisibleColumnNames = newVisibleColNames;
         recreateColumns();
      }

      private List<String> toColumnNames(List<CTWColumnDefinition> colDefs) {
         List<String> colNames = new ArrayList<>();
         for (CTWColumnDefinition curColDef : colDefs) {
            colNames.add(curColDef.getName());
         }
         return colNames;
      }
   }

   @Override
   protected void disposeAdditionalResources() {
      // Stops the delayed handler so it no longer fires after the widget is gone, and stops
      // listening to the input, which may live on.
      m_ViewSettingsChangedHandler.dispose();
      if (m_Input != null) {
         m_Input.removeListener(this);
      }
      m_bndlRsrcMngr.dispose();
   }
}
