package com.prironix.commons.sys.utils.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Abstract base class of all 'I18N' accessors.
 *
 */
public abstract class AbstractMessages
	{

	/**
	 * The method retrieves the {@link ResourceBundle} this mechanism is for.
	 * 
	 * @return The resource bundle, this configuration is for; can not be -<code>null</code>-.
	 */
	protected abstract ResourceBundle getResourceBundle();

	/**
	 * Returns the static text from the resource bundle of the specific {@link AbstractMessages} implementation.
	 * 
	 * @param strKey The key for the static text to be retrieved
	 * @return The identified static texts
	 */
	public String getStaticText(String strKey)
		{
		try
			{
			// A key absent from the bundle is not an error here; the caller gets a visible marker
			// instead of an exception.
			return getResourceBundle().getString(strKey);
			}
		catch (MissingResourceException e)
			{
			// Missing key "title" yields "!title!", so untranslated texts show up on screen rather
			// than failing.
			return "!" + strKey + "!"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	/**
	 * Returns the static text from the resource bundle of the specific {@link AbstractMessages} implementation.
	 * 
	 * @param strKey The key for the static text to be retrieved
	 * @param bindings The bindings to fill placeholders in the static text.
	 * @return The identified static texts
	 */
	public String getStaticText(String strKey, Object... bindings)
		{
		String strText = getStaticText(strKey);
		// Without bindings the text is returned raw, so quotes and braces are not processed by
		// MessageFormat; with bindings, single quotes in the text must be doubled.
		if ((bindings != null) && (bindings.length > 0))
			{
			strText = MessageFormat.format(strText, bindings);
			}
		return strText;
		}

	}
