/*
 * Declares a boolean query and a handler each for cut, copy and paste.
 */
package com.prironix.commons.ui.clipboard;

public interface IClipboardClient
{

   boolean canCut();

   public void handleCut();

   public boolean canCopy();

   public void handleCopy();

   public boolean canPaste();

   public void handlePaste();

}
