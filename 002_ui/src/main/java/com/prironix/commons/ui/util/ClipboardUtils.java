package com.prironix.commons.ui.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Static helpers only; cannot be instantiated.
 */
public final class ClipboardUtils
{
	private ClipboardUtils()
	{
	}

	public static void transferStringToClipboard(String strValue)
	{
		// Display.getCurrent() is null off the UI thread, so this overload needs the UI thread.
		transferStringToClipboard(strValue, Display.getCurrent());
	}

	/**
	 * L&auml;dt einen String in das Clipboard und &uuml;berschreibt dessen Ausgangsinhalt.
	 * 
	 * @param strValue Der String, der ins Clipboard geladen werden soll.
	 * @param display Die aktuelle Display.
	 */
	public static void transferStringToClipboard(String strValue, Display display)
	{
		// The Clipboard created here is disposed once its contents are set; the contents stay.
		Clipboard clipboard = new Clipboard(display);
		// Setting a single space first and then clearing the contents empties the clipboard for
		// null or empty input.
		if(strValue == null || strValue.isEmpty())
		{
			// Ein Leerzeichen setzen und anschliessend den Inhalt leeren
			clipboard.setContents(new Object[] { " " }, new Transfer[] { TextTransfer.getInstance() });
			clipboard.clearContents();
		}
		else
		{
			clipboard.setContents(new Object[] { strValue }, new Transfer[] { TextTransfer.getInstance() });
		}
		clipboard.dispose();
	}
}
