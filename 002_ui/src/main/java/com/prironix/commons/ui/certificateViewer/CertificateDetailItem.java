/*
 * Tree node holding a field name, a formatted display value, an optional raw value and an image
 * path. Constructing a node with a non-null parent adds it to that parent's child list, so a whole
 * tree is built top-down by constructor calls alone. The parent link is held weakly while children
 * are held strongly, so only the root keeps the tree reachable.
 */
package com.prironix.commons.ui.certificateViewer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class CertificateDetailItem
{
   private WeakReference<CertificateDetailItem> m_parent;

   private List<CertificateDetailItem> m_children;

   private String m_strTreeItemValue;

   private String m_strRawValue = null;

   private String m_strFieldName;

   private String m_strImagePath;

   public CertificateDetailItem(CertificateDetailItem parent, String strFieldName, String strFormattedValue,
         String strValue, String strImagePath)
   {
      if (parent != null)
      {
         m_parent = new WeakReference<CertificateDetailItem>(parent);
         parent.addChild(this);
      }

      m_strFieldName = strFieldName;
      m_strTreeItemValue = strFormattedValue;
      m_strRawValue = strValue;
      m_children = new Vector<CertificateDetailItem>();
      m_strImagePath = strImagePath;
   }

   public String getTreeItemValue()
   {
      if (m_strTreeItemValue != null)
      { 
         return (m_strTreeItemValue);
      } 
      else
      {
         return ("");
      }
   }

   public String getFieldName()
   {
      return (m_strFieldName);
   }

   public CertificateDetailItem getParent()
   {
      if (m_parent != null)
      { 
         return (m_parent.get());
      } 
      else
      {
         return (null);
      }
   }

   public CertificateDetailItem[] getChildren()
   {
      // Returns a fresh array, so callers that change it do not alter this node's child list.
      CertificateDetailItem[] children = new CertificateDetailItem[m_children.size()];
      for (int i = 0; i < m_children.size(); i++)
         children[i] = m_children.get(i);

      return (children);
   }

   private void addChild(CertificateDetailItem child)
   {
      m_children.add(child);
   }

   public boolean hasChildren()
   {
      if (m_children.size() > 0)
         return (true);
      else
         return (false);
   }

   /**
    * Falls back to the display value, and so to an empty string when both values are null.
    */
   public String getRawValue()
   {
      if (m_strRawValue != null)
         return (m_strRawValue);
      else
         return (getTreeItemValue());
   }

   public String getImagePath()
   {
      return (m_strImagePath);
   }

}
