/*
 * Receives the search handler whose filter was modified, as passed to filter().
 */
package com.prironix.commons.ui.widgets.searching;

public interface IFilterCallback {

   void filterModified(ISearchHandler initiator);
   
}
