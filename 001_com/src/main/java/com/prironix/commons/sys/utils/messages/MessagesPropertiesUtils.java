package com.prironix.commons.sys.utils.messages;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Some utils for working with messages properties files
 *
 */
public final class MessagesPropertiesUtils
	{

	private static final String DEFAULT_MESSAGES_FILENAME = "messages.properties"; //$NON-NLS-1$
	//
	private static final Pattern MESSAGES_FILENAME_PATTERN = Pattern.compile("^messages_([a-zA-Z]{2,8})(?:_([a-zA-Z]{2}|[0-9]{3}))?\\.properties$");  //$NON-NLS-1$
	private static final String MESSAGES_FILENAME_PREFIX = "messages_"; //$NON-NLS-1$
	private static final String MESSAGES_FILENAME_SEPERATOR = "_"; //$NON-NLS-1$
	private static final String MESSAGES_FILENAME_SUFFIX = ".properties"; //$NON-NLS-1$

	/**
	 * Private constructor to avoid instantiation
	 */
	private MessagesPropertiesUtils()
		{
		super();
		}

	/**
	 * Returns the locale for the passed file name
	 * 
	 * @param strFileName The name of the file to retrieve the locale for
	 * @param defaultLocale The default locale to use, if the given file name leads to the default messages properties
	 * @return The locale for the given file name; <code>-null-</code>, if the passed file name does not denote a
	 *         messages file
	 */
	public static Locale getLocaleForMessagesFileName(final String strFileName, final Locale defaultLocale)
		{
		// Checked before the pattern because "messages.properties" has no language part and would
		// not match it.
		if (DEFAULT_MESSAGES_FILENAME.equals(strFileName))
			{
			return defaultLocale;
			}
		// Language is 2 to 8 letters, an optional country is 2 letters or 3 digits, e.g.
		// "messages_de_at.properties" gives de_AT and "messages_es_419.properties" gives es_419.
		Matcher matcher = MESSAGES_FILENAME_PATTERN.matcher(strFileName);
		if (!matcher.matches())
			{
			// Any other name, including one with a variant, is treated as not being a messages
			// file.
			return null;
			}
		String strLanguage = matcher.group(1);
		String strCountry = matcher.group(2);
		if (strCountry == null)
			{
			// Case is normalized so "messages_DE.properties" and "messages_de.properties" map to
			// the same locale.
			return Locale.of(strLanguage.toLowerCase());
			}
		return Locale.of(strLanguage.toLowerCase(), strCountry.toUpperCase());
		}

	/**
	 * Retrieves the filename for the messages properties file for the given locale
	 * 
	 * @param locale The locale to retrieve the messages properties filename for
	 * @return The file name for messages properties for the provided locale; not <code>-null-</code>.
	 */
	public static String getMessagesFileNameForLocale(final Locale locale)
		{
		// A null locale maps to the default file, which is the reverse of
		// getLocaleForMessagesFileName returning the default locale for that name.
		if (locale == null)
			{
			return DEFAULT_MESSAGES_FILENAME;
			}
		String strCountry = locale.getCountry();
		StringBuilder fileNameBuilder = new StringBuilder();
		fileNameBuilder.append(MESSAGES_FILENAME_PREFIX);
		fileNameBuilder.append(locale.getLanguage().toLowerCase());
		// Variant and script of the locale are ignored; only language and country form the name,
		// e.g. de_AT gives "messages_de_AT.properties".
		if (!strCountry.isEmpty())
			{
			fileNameBuilder.append(MESSAGES_FILENAME_SEPERATOR);
			fileNameBuilder.append(strCountry);
			}
		fileNameBuilder.append(MESSAGES_FILENAME_SUFFIX);
		return fileNameBuilder.toString();
		}
	}
