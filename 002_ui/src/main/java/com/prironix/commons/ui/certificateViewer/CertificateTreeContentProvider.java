/*
 * Adapts CertificateDetailItem trees to a JFace tree viewer: getElements takes either an array of
 * items as the roots or a single object, and the other methods forward to the item's own parent
 * and child links.
 */
package com.prironix.commons.ui.certificateViewer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CertificateTreeContentProvider implements ITreeContentProvider
{

   public void dispose()
   {

   }

   public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
   {

   }

   public Object[] getElements(Object inputElement)
   {
      // A single input object is wrapped in a one-element array, so one item can serve as the only
      // root.
      if (inputElement instanceof CertificateDetailItem[])
         return ((Object[]) inputElement);
      else
         return (new Object[]{inputElement});
   }

   public Object[] getChildren(Object parentElement)
   {
      if (parentElement instanceof CertificateDetailItem)
         return (((CertificateDetailItem) parentElement).getChildren());
      else
         return (null);
   }

   public Object getParent(Object element)
   {
      if (element instanceof CertificateDetailItem)
         return (((CertificateDetailItem) element).getParent());
      else
         return (null);
   }

   public boolean hasChildren(Object element)
   {
      if (element instanceof CertificateDetailItem)
         return (((CertificateDetailItem) element).hasChildren());
      else
         return (false);
   }

}
