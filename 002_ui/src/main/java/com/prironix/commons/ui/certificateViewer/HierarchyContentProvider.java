package com.prironix.commons.ui.certificateViewer;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the certificate hierarchy tree: the input is a HierarchyViewerItem array holding the
 * root of the chain; each item's children and parent come from the item.
 */
public class HierarchyContentProvider implements ITreeContentProvider
{
   public Object[] getElements(Object inputElement)
   {
      // The input must be an Object array; anything else throws ClassCastException.
      return ((Object[]) inputElement);
   }

   public Object[] getChildren(Object parentElement)
   {
      return (((HierarchyViewerItem) parentElement).getChildren());
   }

   public Object getParent(Object element)
   {
      return (((HierarchyViewerItem) element).getParent());
   }

   public boolean hasChildren(Object element)
   {
      // getChildren must not return null for an item, or this throws NullPointerException.
      return (((HierarchyViewerItem) element).getChildren().length > 0);
   }
}
