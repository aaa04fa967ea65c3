package com.prironix.commons.sys.utils.csv;

import java.nio.charset.Charset;

/**
 * Immutable settings for reading or writing CSV. The constructor does no validation, so any field
 * may be null and callers must handle that.
 */
public class CSVConfiguration
{
	/**
	 * How cell values are quoted on output. The mode is only stored here; its effect depends on
	 * the code that consumes this configuration.
	 */
	public enum QuoteMode
	{
		ALL,
		ALL_NON_NULL,
		MINIMAL,
		NON_NUMERIC,
		NONE
	}

	/**
	 * The charset.
	 */
	private final Charset m_Encoding;

	/**
	 * The delimiter separating the cell values.
	 */
	private final String m_strDelimiter;

	/**
	 * The quote mode.
	 */
	private final QuoteMode m_quoteMode;

	/**
	 * The quote character.
	 */
	private final Character m_chrQuoteCharacter;

	/** The line separator. */
	private final String m_strLineSeparator;

	/**
	 * Escape character.
	 */
	private final Character m_chrEscapeCharacter;

	/**
	 * Is the csv containing a header.
	 */
	private final boolean m_bIsExportHeader;

	/**
	 * Stores every argument exactly as given. Null values and empty delimiters or separators are
	 * accepted.
	 */
	public CSVConfiguration(Charset encoding, String strDelimiter, QuoteMode quoteMode, Character chrQuote, String strLineSeparator,
							Character chrEscape, boolean bIsExportHeader)
	{
		m_Encoding = encoding;
		m_strDelimiter = strDelimiter;
		m_quoteMode = quoteMode;
		m_chrQuoteCharacter = chrQuote;
		m_strLineSeparator = strLineSeparator;
		m_chrEscapeCharacter = chrEscape;
		m_bIsExportHeader = bIsExportHeader;

	}

	/**
	 * @return the encoding
	 */
	public Charset getEncoding()
	{
		return m_Encoding;
	}

	/**
	 * @return the strDelimiter
	 */
	public String getDelimiter()
	{
		return m_strDelimiter;
	}

	/**
	 * @return the quoteMode
	 */
	public QuoteMode getQuoteMode()
	{
		return m_quoteMode;
	}

	/**
	 * @return the quoteCharacter
	 */
	public Character getQuoteCharacter()
	{
		return m_chrQuoteCharacter;
	}

	/**
	 * @return the lineSeparator
	 */
	public String getLineSeparator()
	{
		return m_strLineSeparator;
	}

	/**
	 * @return the escapeCharacter
	 */
	public Character getEscapeCharacter()
	{
		return m_chrEscapeCharacter;
	}

	/**
	 * @return the isExportHeader
	 */
	public boolean isExportHeader()
	{
		return m_bIsExportHeader;
	}
}
