package com.prironix.commons.ui.ctw;

import java.util.List;
import java.util.Set;

/**
 * Provides filter options for the filter viewer. The user can enable or 
 * disable filter options via checkboxes.
 */
public interface ICTWFilterProvider
{

   /**
    * @return the filter options that are top level in the filter tree viewer.
    */
   List<ICTWFilterOption> getRootFilterOptions();

   /**
    * @return the filter options that will be checked by default.
    */
   Set<ICTWFilterOption> getDefaultCheckedFilterOptions();

   /**
    * @return <code>true</code> if by default text filtering is visible,
    *         <code>false</code> otherwise.
    */
   boolean getDefaultIsTextFilterVisible();
}
