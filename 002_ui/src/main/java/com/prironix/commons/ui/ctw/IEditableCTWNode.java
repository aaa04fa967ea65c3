package com.prironix.commons.ui.ctw;

/**
 * Editable node type that can be shown in a composite tree viewer.
 * In addition to the methods defined in {@link ICTWNode}, the tree viewer 
 * allows in-cell editing for columns whose editor is a combo box (defined 
 * by {@link ICTWColumnEditorProvider}).<br>
 * <br>
 * As always when you implement this interface in your node interfaces, 
 * particularly when working with certificates, you should think about if it 
 * is worthwhile to observe the underlying objects themselves. This has the 
 * advantage that for example a composite tree viewer with role listings does 
 * not have to be completely set up again (and all changes made by the user 
 * in the user interface have to be reset), when a role is added or removed.
 * 
 * @see ICTWNode
 */
public interface IEditableCTWNode extends ICTWNode
{

   /**
    * The value has been changed.
    * Returns silently if changing the value is not allowed.
    * 
    * @param newValue the new value (depend on the column editor - it is the 
    *        text of the editor's currently selected option)
    */
   void setStringValue(String viewerColumnIdentifier, String newValue);
}
