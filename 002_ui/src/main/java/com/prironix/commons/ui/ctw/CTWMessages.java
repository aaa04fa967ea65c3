/*
 * Lazily created singleton message source. The CTWMessages bundle is loaded once when the class
 * initializes, so a missing bundle makes class initialization fail instead of failing on the first
 * message lookup.
 */
package com.prironix.commons.ui.ctw;

import com.prironix.commons.sys.utils.messages.AbstractMessages;

import java.util.ResourceBundle;

public class CTWMessages extends AbstractMessages
{
   private static final String BUNDLE_NAME = "com.prironix.commons.ui.ctw.CTWMessages";

   private static final ResourceBundle RESOURCE_BUNDLE = 
         ResourceBundle.getBundle(BUNDLE_NAME);

   private static CTWMessages s_Instance;

   public static CTWMessages getInstance()
   {
      if (s_Instance == null)
         s_Instance = new CTWMessages();

      return (s_Instance);
   }

   private CTWMessages()
   {
   }

   @Override
   protected ResourceBundle getResourceBundle()
   {
      return (RESOURCE_BUNDLE);
   }
}
