/*
 * Notified with the previous and new item data when a dropdown selection changes.
 */
package com.prironix.commons.ui.widgets.toolbaradapter;

public interface IToolbarDropDownMenuCallback {

   void handleSelectionChanged(Object oldData, Object newData);
   
}
