package com.prironix.commons.ui.ctw;

import java.util.List;

/**
 * A filter option is displayed in the filter viewer. The user enables or 
 * disables filter options via checkboxes.<br>
 * <br>
 * A filter option might be part of a hierarchical filter option group.
 * In this case it is a child of another filter option.<br>
 * See also {@link ICTWFilterProvider}.
 */
public interface ICTWFilterOption
{

   /**
    * @return the label shown in the filter viewer.
    */
   String getLabel();

   /**
    * @return the unique ID of this filter option.
    */
   String getID();

   /**
    * @return the parent filter option, or <code>null</code> if this is a
    *         top level filter option.
    */
   ICTWFilterOption getParent();

   /**
    * @return the children filter options, or an empty list if there are no 
    *         children.
    */
   List<ICTWFilterOption> getChildren();

   /**
    * @return <code>true</code> if there are children filter options, 
    *         <code>false</code> otherwise.
    */
   boolean hasChildren();

}
