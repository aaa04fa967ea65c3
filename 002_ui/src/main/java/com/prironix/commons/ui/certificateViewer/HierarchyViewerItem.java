/*
 * Node of a certificate hierarchy that pairs an X509 certificate with a weakly held parent and
 * strongly held children. Unlike CertificateDetailItem, setParent and addChild are independent, so
 * the caller must call both to link two items in both directions.
 */
package com.prironix.commons.ui.certificateViewer;

import java.lang.ref.WeakReference;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Vector;

public class HierarchyViewerItem
{
   private X509Certificate m_certificate;
   private WeakReference<HierarchyViewerItem> m_parent;
   private List<HierarchyViewerItem> m_children;

   public HierarchyViewerItem(X509Certificate certificate)
   {
      m_certificate = certificate;
      m_children = new Vector<HierarchyViewerItem>();
   }

   public X509Certificate getCertificate()
   {
      return (m_certificate);
   }

   public void setParent(HierarchyViewerItem parent)
   {
      m_parent = new WeakReference<HierarchyViewerItem>(parent);
   }

   public HierarchyViewerItem getParent()
   {
      // Null before setParent is called, or once the parent has been garbage-collected.
      if (m_parent != null)
         return (m_parent.get());
      else
         return (null);
   }

   public void addChild(HierarchyViewerItem child)
   {
      m_children.add(child);
   }

   public HierarchyViewerItem[] getChildren()
   {
      HierarchyViewerItem[] children = new HierarchyViewerItem[m_children.size()];
      for (int i = 0; i < m_children.size(); i++)
         children[i] = m_children.get(i);

      return (children);
   }

}
