package com.prironix.commons.ui.ctw;

/**
 * Listener that is intended only for internal use within CTW.
 */
public interface ICTWUIListener
{

   /**
    * Notifies about a completely new tree of Objects independent from the 
    * Objects notified via {@link #dataChanged()}.
    * 
    * @param newInput the new input object
    */
   void inputChanged(ICTWInput newInput);

   /**
    * Notifies about changes in the data objects currently shown / expanded 
    * in the viewer's tree.
    * This is used for the {@link CTWChangeNotifier} class which collects 
    * events sent by the data objects. The notifier handles these events
    * and takes care of updating the viewer asynchronously and in batches
    * that are as large as possible.
    */
   void dataChanged();

   /**
    * The tree's visible content has changed, because the tree has be 
    * refreshed, some nodes have been removed and / or some nodes have been 
    * filtered or unfiltered. (If only nodes are be filtered or unfiltered 
    * without the selection changing, this is also considered a content 
    * change.)
    */
   void visibleContentChanged();

}
