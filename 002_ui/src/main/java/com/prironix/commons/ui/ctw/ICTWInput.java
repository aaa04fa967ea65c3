package com.prironix.commons.ui.ctw;

import java.util.List;

/**
 * Holds one or more root elements and notifies listeners about changes in 
 * the elements' appearance.
 */
public interface ICTWInput
{
   /**
    * @return the root elements of the tree
    */
   List<? extends ICTWNode> getRootNodes();

   /**
    * Registered listeners get notified when node values, properties or structure change.
    */
   void addListener(ICTWListener listener);

   void removeListener(ICTWListener listener);

}
