/*
 * Lazily created singleton message source whose getResourceBundle looks up the CertificateViewer
 * bundle in this package through ResourceBundle.getBundle on every call, so any caching is left to
 * that library.
 */
package com.prironix.commons.ui.certificateViewer;

import com.prironix.commons.sys.utils.messages.AbstractMessages;

import java.util.ResourceBundle;

public class CertificateViewerMessages extends AbstractMessages
{
   private static final String BUNDLE_NAME = "com.prironix.commons.ui.certificateViewer.CertificateViewer";

   private static CertificateViewerMessages s_Instance;

   public static CertificateViewerMessages getInstance()
   {
      if (s_Instance == null)
         s_Instance = new CertificateViewerMessages();

      return (s_Instance);
   }

   private CertificateViewerMessages()
   {
   }

   @Override
   protected ResourceBundle getResourceBundle()
   {
      return (ResourceBundle.getBundle(BUNDLE_NAME));
   }
}
