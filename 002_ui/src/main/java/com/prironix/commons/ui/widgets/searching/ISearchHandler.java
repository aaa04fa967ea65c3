/*
 * Operations a searchable component offers to the search dialog: find, count, replace one and
 * replace all, each driven by a SearchConfiguration. Filtering reports through an IFilterCallback
 * and can be cancelled or queried; isEditable reports a flag.
 */
package com.prironix.commons.ui.widgets.searching;

import com.prironix.commons.sys.search.FindResult;
import com.prironix.commons.sys.search.ReplaceAllResult;
import com.prironix.commons.sys.search.ReplaceResult;
import com.prironix.commons.sys.search.SearchConfiguration;

/**
 * Interface a class using the SearchDialog has to implement
 */
public interface ISearchHandler {

   FindResult find(SearchConfiguration searchCtrl);
   int count(SearchConfiguration searchCtrl);
   boolean isFiltered();
   void filter(SearchConfiguration searchCtrl, IFilterCallback callback);
   void cancelFiltering();
   ReplaceResult replace(SearchConfiguration searchCtrl);
   ReplaceAllResult replaceAll(SearchConfiguration searchCtrl);
   boolean isEditable();

}
