package com.prironix.commons.sys.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class URLUtils.
 */
public final class URLUtils
{
	/** The Constant TRAILING_SLASHES_PATTERN. */
	private static final Pattern TRAILING_SLASHES_PATTERN = Pattern.compile("/*$"); //$NON-NLS-1$

	/**
	 * Instantiates a new uRL utils.
	 */
	private URLUtils()
	{
		// block
	}

	/**
	 * Removes all trailing slashes from strValue.
	 *
	 * @param strValue input string value
	 * @return the string without trailing slashes
	 */
	public static String removeTrailingSlashes(final String strValue)
	{
		final Matcher trailingSlashesMatcher = TRAILING_SLASHES_PATTERN.matcher(strValue);
		return trailingSlashesMatcher.replaceFirst(""); //$NON-NLS-1$
	}

	/**
	 * Checks if the given string matches the JFace Hi-DPI url format. This
	 * format is defined by
	 * <ul>
	 * <li>containing a string with <code>@2x.</code> or <code>@1.5x.</code></li>
	 * </ul>
	 *
	 * @param strToCheck
	 *            string to check
	 * @return true if strToCheck matches the JFace HiDPI url format as defined,
	 *         false otherwise.
	 */
	public static boolean isJFaceHiDPIUrlFormat(final String strToCheck)
	{
		// Only the literal markers including the dot count, so "@3x." or a "@2x" without a dot
		// returns false.
		if (strToCheck.contains("@2x.") //$NON-NLS-1$
				|| strToCheck.contains("@1.5x.")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
}
