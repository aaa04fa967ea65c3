package com.prironix.commons.ui.ctw;

import java.util.Set;

/**
 * A CTW's current filter settings.
 */
public interface ICTWFilterDefinition
{

   /**
    * @return The text for text filtering or an empty string for no text 
    *         filtering.
    */
   String getTextFilterDescriptor();

   /**
    * @return the checked filter options.
    */
   Set<ICTWFilterOption> getActiveFilterOptions();

}
