package com.prironix.commons.ui.widgets.toolbaradapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

/**
 * This adapter class is used to create dropdown menus in eclipse toolbars.
 */
public class ToolbarDropDownMenuAdapter extends SelectionAdapter {

   private static final String DATA_KEY_NAME = "dropDownSelection.name";
   private static final String DATA_KEY_METADATA = "dropDownSelection.metaData";
   
   private String m_strSelectedPrefixText;
   private String m_strDropDownPrefixText;
   
   private final ToolItem m_toolItem;
   private final Menu m_menu;
   
   private Object m_objSelectedData;
   private String m_strSelectedItemName;
   
   /**
    * a zero-based index (or -1)
    */
   private int m_iSelectedIndex;
   
   private final IToolbarDropDownMenuCallback m_callbackHandler;

   /**
    * This constructor creates the menu for the toolbar item. If an item of the menu is selected, the tool item text is set to the specified prefix text and the user selected item name.
    * @param dropDownToolItem the toolbar item which should be used as dropdown menu
    * @param strSelectedPrefixText the prefix text, for the case an item is selected. If <code>null</code>, no prefix text is used.
    * @param strDropDownPrefixText the prefix text for all items in the dropdown menu. If <code>null</code>, no prefix text is used.
    * @param handler callback when the selection changes
    */
   public ToolbarDropDownMenuAdapter(ToolItem dropDownToolItem, String strSelectedPrefixText, String strDropDownPrefixText, IToolbarDropDownMenuCallback handler) {
      m_toolItem = dropDownToolItem;
      // The menu belongs to the shell, not the tool item, so it is disposed when the tool item
      // goes away.
      m_toolItem.addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent e) {
            if (m_menu != null) {
               m_menu.dispose();
            }
         }
      });
      m_strSelectedPrefixText = strSelectedPrefixText;
      if (m_strSelectedPrefixText == null) {
         m_strSelectedPrefixText = "";
      }
      m_strDropDownPrefixText = strDropDownPrefixText;
      if (m_strDropDownPrefixText == null) {
         m_strDropDownPrefixText = "";
      }
      // The menu is parented to the shell so it can pop up below the tool item.
      m_menu = new Menu(dropDownToolItem.getParent().getShell());
      m_iSelectedIndex = -1;
      m_callbackHandler = handler;
   }
   
   /**
    * Creates the menu for the toolbar item. If an item of the menu is selected, the tool item text is set to the specified prefix text and the user selected item name.
    * @param dropDownToolItem the toolbar item which should be used as dropdown menu
    * @param strSelectedPrefixText the prefix text, for the case an item is selected. If <code>null</code>, no prefix text is used.
    * @param strDropDownPrefixText the prefix text for all items in the dropdown menu. If <code>null</code>, no prefix text is used.
    */
   public ToolbarDropDownMenuAdapter(ToolItem dropDownToolItem, String strSelectedPrefixText, String strDropDownPrefixText) {
      this(dropDownToolItem, strSelectedPrefixText, strDropDownPrefixText, null);
   }
   
   /**
    * Adds a menu item to the dropdown menu of this adapter.
    * @param strItemName the item name. It is showed to the user with the dropdown  prefix text.
    * @param objData the data which should be returned by selection.
    * @param image the image, which should be associated with the menu item. Can be <code>null</code>.
    */
   public void add(String strItemName, Object objData, Image image) {
      MenuItem menuItem = new MenuItem(m_menu, SWT.NONE);
      menuItem.setText(m_strDropDownPrefixText + strItemName);
      menuItem.setData(DATA_KEY_NAME, strItemName);
      menuItem.setData(DATA_KEY_METADATA, objData);
      menuItem.setImage(image);
      menuItem.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            // User picks fire the callback; relayout lets the toolbar fit the new, possibly wider,
            // text.
            MenuItem selected = ((MenuItem) e.widget);
            select(selected, true);
            m_toolItem.getParent().layout(true, true);
         }
      });
   }
   
   /**
    * Selects the menu item with the specified index.
    * @param iIndex the index of the menu item which should be selected programmnatically.
    */
   public void select(int iIndex) {
      // Only the upper bound is checked; a negative index is left to Menu.getItem.
      if (iIndex >= m_menu.getItemCount()) {
         throw new IndexOutOfBoundsException("Item count: " + m_menu.getItemCount() + " Index: " + iIndex); //$NON-NLS-1$ //$NON-NLS-2$
      }
      select(m_menu.getItem(iIndex), false);
   }
   
   /**
    * Selects the menu item with the specified name.
    * @param strName the name of the menu item which should be selected programmnatically.
    */
   public void select(String strName) {
      // Only the first matching item is selected. A null name throws, since every item stored a
      // name through add().
      for (MenuItem item : m_menu.getItems()) {
         String strKey = (String) item.getData(DATA_KEY_NAME);
         if (strKey.equals(strName)) {
            select(item, false);
            break;
         }
      }
   }
   
   /**
    * Removes all items with the given name from the menu
    * @param strName the name of the menu item(s) which should be removed
    */
   public void remove(String strName) {
      // Removing the selected item clears the selection. Removing other items keeps it, so the
      // selected index may then point to another item or past the end.
      for (MenuItem item : m_menu.getItems()) {
         String strKey = (String) item.getData(DATA_KEY_NAME);
         if (strKey.equals(strName)) {
            item.dispose();
         }
      }
      if (strName.equals(m_strSelectedItemName)) {
         clearSelection();
      }
   }
   
   /**
    * Removes all items from the menu
    */
   public void removeAllItems() {
      for (MenuItem item : m_menu.getItems()) {
         item.dispose();
      }
      clearSelection();
   }

   private void clearSelection() {
      m_strSelectedItemName = null;
      m_objSelectedData = null;
      m_iSelectedIndex = -1;
   }
   
   /**
    * Programmatic selection passes bHandle false, so only user actions reach the callback.
    */
   private void select(MenuItem item, boolean bHandle) {
      m_strSelectedItemName = (String) item.getData(DATA_KEY_NAME);
      String strText = m_strSelectedPrefixText + m_strSelectedItemName;
      Object objOldData = m_objSelectedData;
      m_objSelectedData = item.getData(DATA_KEY_METADATA);
      // The index is read back from the menu, so it stays right after earlier removals.
      m_iSelectedIndex = m_menu.indexOf(item);
      m_toolItem.setText(strText);
      if (m_callbackHandler != null) {
         if (bHandle) {
            m_callbackHandler.handleSelectionChanged(objOldData, m_objSelectedData);
         }
      }
   }
   
   /**
    * Retruns the data of the selected item.  
    * @return the data of the selected item. Can be <code>null</code>.
    */
   public Object getSelectedData() {
      return m_objSelectedData;
   }
   
   /**
    * Returns the name of the selected item.
    * @return the name of the selected item. Can be <code>null</code>, if no item is selected.
    */
   public String getSelectedItemName() {
      return m_strSelectedItemName;
   }
   
   /*
    * The event passed into this method is the SelectionEvent of the tool item.
    * 
    * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   public void widgetSelected(SelectionEvent event) {
      if (event.doit) {
         // The arrow part opens the menu just below the tool item, in display coordinates.
         if (event.detail == SWT.ARROW) { // show dropdown menu
            ToolItem item = (ToolItem) event.widget;
            Rectangle rect = item.getBounds();
            Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
            m_menu.setLocation(pt.x, pt.y + rect.height);
            m_menu.setVisible(true);
         } else if (event.detail == SWT.NONE) { // toggle items if button is pressed
            int iItemCount = m_menu.getItemCount();
            if (iItemCount > 0) {
               // From the last item, or an index past the end after removals, it wraps to the first.
               if (m_iSelectedIndex < iItemCount - 1) {
                  select(m_menu.getItem(m_iSelectedIndex + 1), true);
               } else {
                  select(m_menu.getItem(0), true);
               }
            }
         }
         // Marks the event handled so a later call with the same event does nothing.
         event.doit = false;
      }
   }   

}
