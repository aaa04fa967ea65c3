/*
 * Supplies table-style labels for certificate detail items, with the field name and the item's
 * icon in column 0 and the formatted value in column 1. Icons come from a resource manager bound
 * to the com.prironix.commons.ui bundle, and dispose passes on to that manager.
 */
package com.prironix.commons.ui.certificateViewer;

import com.prironix.commons.ui.util.BundleResourceManager;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class CertificateTreeLabelProvider implements ITableLabelProvider
{
   private final BundleResourceManager m_bundleResourceManager = new BundleResourceManager("com.prironix.commons.ui");
   
   public CertificateTreeLabelProvider()
   {
   }

   public void addListener(ILabelProviderListener listener)
   {

   }

   public void dispose()
   {
      m_bundleResourceManager.dispose();
   }

   public boolean isLabelProperty(Object element, String property)
   {
      return (false);
   }

   public void removeListener(ILabelProviderListener listener)
   {
   }

   public Image getColumnImage(Object element, int iColumnIndex)
   {
      Image img = null;
      if ((iColumnIndex == 0) && (element instanceof CertificateDetailItem))
      {
         String strImagePath = ((CertificateDetailItem) element).getImagePath();
         // A null or empty path yields no image, and no lookup is made.
         if (strImagePath != null && !strImagePath.equals(""))
         {
            img = m_bundleResourceManager.getBundleImage(strImagePath);
         }
      }
      return (img);
   }

   public String getColumnText(Object element, int iColumnIndex)
   {
      String strText = null;
      if (element instanceof CertificateDetailItem)
      {
         // Other column indexes, and any element that is not an item, yield null text.
         if (iColumnIndex == 0)
            strText = ((CertificateDetailItem) element).getFieldName();
         else if (iColumnIndex == 1)
            strText = ((CertificateDetailItem) element).getTreeItemValue();
      }
      return (strText);
   }

}
