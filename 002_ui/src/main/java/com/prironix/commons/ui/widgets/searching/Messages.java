/*
 * Lazily created singleton that supplies the searching package's resource bundle to
 * AbstractMessages. getResourceBundle looks the bundle up by name on every call and relies on
 * ResourceBundle's own caching.
 */
package com.prironix.commons.ui.widgets.searching;

import com.prironix.commons.sys.utils.messages.AbstractMessages;

import java.util.ResourceBundle;

public final class Messages extends AbstractMessages {
   private static final String BUNDLE_NAME = "com.prironix.commons.ui.widgets.searching.messages";
   
   private static Messages s_Instance;
   
   private Messages() {
   }
   
   public static Messages getInstance() {
      if (s_Instance == null) {
         s_Instance = new Messages();
      }
      return s_Instance;
   }
   
   @Override
   protected ResourceBundle getResourceBundle() {
      return ResourceBundle.getBundle(BUNDLE_NAME);
   }

}
