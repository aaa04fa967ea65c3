/*
 * Labels certificate hierarchy items with the common name of the certificate subject and one fixed
 * certificate icon. The icon comes from a bundle resource manager, and dispose releases that
 * manager before the superclass cleanup.
 */
package com.prironix.commons.ui.certificateViewer;

import com.prironix.commons.sys.utils.CertTool;
import com.prironix.commons.ui.util.BundleResourceManager;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class HierarchyLabelProvider extends LabelProvider
{
   private final BundleResourceManager m_BundleResourceManager;
   
   public HierarchyLabelProvider()
   {
      super();
      m_BundleResourceManager = new BundleResourceManager("com.prironix.commons.ui");
   }
   
   @Override
   public String getText(Object element)
   {
      if (element instanceof HierarchyViewerItem)
      {
         HierarchyViewerItem item = (HierarchyViewerItem) element;
         // The subject attributes are computed twice, once for the null check and once for the
         // name; a null result or an element that is not an item yields no text.
         return (new CertTool().getSsyPrincipalAttributes(item.getCertificate().getSubjectX500Principal()) != null ? 
               new CertTool().getSsyPrincipalAttributes(item.getCertificate().getSubjectX500Principal()).getCommonName() : null);
      }
      else
         return (null);
   }

   public Image getImage(Object element)
   {
   
      return m_BundleResourceManager.getBundleImage("icons/misc/CertificateViewer_Certificate_16e.png");
   }
   
   @Override
   public void dispose()
   {
      m_BundleResourceManager.dispose();
      super.dispose();
   }
   
}
