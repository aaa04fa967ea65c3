package com.prironix.commons.sys.utils;

import java.io.CharArrayWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * The Class URIUtils.
 */
public final class URIUtils
{
	/** The Constant UTF8_ENCODER, one per thread, since an encoder keeps state while it runs. */
	private static final ThreadLocal<CharsetEncoder> UTF8_ENCODER = ThreadLocal.withInitial(() -> StandardCharsets.UTF_8.newEncoder()
		.onMalformedInput(CodingErrorAction.REPORT)
		.onUnmappableCharacter(CodingErrorAction.REPORT));
	
	/** The Constant UTF8_DECODER, one per thread, since a decoder keeps state while it runs. */
	private static final ThreadLocal<CharsetDecoder> UTF8_DECODER = ThreadLocal.withInitial(() -> StandardCharsets.UTF_8.newDecoder()
		.onMalformedInput(CodingErrorAction.REPORT)
		.onUnmappableCharacter(CodingErrorAction.REPORT));

	/** The Constant URI_FULL_EXCLUDE_SET. */
	private static final BitSet URI_FULL_EXCLUDE_SET = new BitSet(128);
	/**
	 * Characters left unescaped when a whole URI is encoded: letters, digits, the unreserved
	 * marks, and the delimiters that give a URI its structure. This keeps separators such as '/',
	 * '?' and '#' intact.
	 */
	static
	{
		URI_FULL_EXCLUDE_SET.set('a', 'z' + 1);
		URI_FULL_EXCLUDE_SET.set('A', 'Z' + 1);
		URI_FULL_EXCLUDE_SET.set('0', '9' + 1);
		URI_FULL_EXCLUDE_SET.set('-');
		URI_FULL_EXCLUDE_SET.set('_');
		URI_FULL_EXCLUDE_SET.set('.');
		URI_FULL_EXCLUDE_SET.set('!');
		URI_FULL_EXCLUDE_SET.set('~');
		URI_FULL_EXCLUDE_SET.set('*');
		URI_FULL_EXCLUDE_SET.set('\'');
		URI_FULL_EXCLUDE_SET.set('(');
		URI_FULL_EXCLUDE_SET.set(')');
		URI_FULL_EXCLUDE_SET.set(';');
		URI_FULL_EXCLUDE_SET.set('/');
		URI_FULL_EXCLUDE_SET.set('?');
		URI_FULL_EXCLUDE_SET.set(':');
		URI_FULL_EXCLUDE_SET.set('@');
		URI_FULL_EXCLUDE_SET.set('&');
		URI_FULL_EXCLUDE_SET.set('=');
		URI_FULL_EXCLUDE_SET.set('+');
		URI_FULL_EXCLUDE_SET.set('$');
		URI_FULL_EXCLUDE_SET.set(',');
		URI_FULL_EXCLUDE_SET.set('#');
	}
	
	/** The Constant URI_COMPONENT_EXCLUDE_SET. */
	private static final BitSet URI_COMPONENT_EXCLUDE_SET = new BitSet(128);
	/**
	 * Characters left unescaped in a single component. Unlike the full set, delimiters such as
	 * '/', '&' and '=' are escaped, so a value cannot split the component it is placed in.
	 */
	static
	{
		URI_COMPONENT_EXCLUDE_SET.set('a', 'z' + 1);
		URI_COMPONENT_EXCLUDE_SET.set('A', 'Z' + 1);
		URI_COMPONENT_EXCLUDE_SET.set('0', '9' + 1);
		URI_COMPONENT_EXCLUDE_SET.set('-');
		URI_COMPONENT_EXCLUDE_SET.set('_');
		URI_COMPONENT_EXCLUDE_SET.set('.');
		URI_COMPONENT_EXCLUDE_SET.set('!');
		URI_COMPONENT_EXCLUDE_SET.set('~');
		URI_COMPONENT_EXCLUDE_SET.set('*');
		URI_COMPONENT_EXCLUDE_SET.set('\'');
		URI_COMPONENT_EXCLUDE_SET.set('(');
		URI_COMPONENT_EXCLUDE_SET.set(')');
	}

	/**
	 * Instantiates a new uRI utils.
	 */
	private URIUtils()
	{
		// block
	}

	/**
	 * Encode the uris. Takes care to escape illegal and existing escape character sequences.
	 *
	 * @param url to be encoded
	 * @return encoded uri
	 * @throws URISyntaxException the uRI syntax exception
	 * @see URIUtils#encodeUri(URL uri, boolean)
	 * @see URIUtils#encodeUri(String uri)
	 * @see URIUtils#encodeUri(String uri, boolean)
	 */
	public static URI encodeUri(final URL url) throws URISyntaxException
	{
		return encodeUri(url, false);
	}

	/**
	 * Encode the uris. Takes care to escape illegal and existing escape character sequences.
	 *
	 * @param strUrl to be encoded
	 * @return encoded uri
	 * @throws URISyntaxException the uRI syntax exception
	 * @see URIUtils#encodeUri(URL uri)
	 * @see URIUtils#encodeUri(URL uri, boolean)
	 * @see URIUtils#encodeUri(String uri, boolean)
	 */
	public static URI encodeUri(final String strUrl) throws URISyntaxException
	{
		return encodeUri(strUrl, false);
	}

	/**
	 * Encode the uris. Takes care to escape illegal and existing escape character sequences.
	 *
	 * @param url to be encoded
	 * @param bIgnoreAlreadyEncodedCharacters the b ignore already encoded characters
	 * @return encoded uri
	 * @throws URISyntaxException the uRI syntax exception
	 * @see URIUtils#encodeUri(URL uri)
	 * @see URIUtils#encodeUri(String uri)
	 * @see URIUtils#encodeUri(String uri, boolean)
	 */
	public static URI encodeUri(final URL url, final boolean bIgnoreAlreadyEncodedCharacters) throws URISyntaxException
	{
		return encodeUri(url.toExternalForm(), bIgnoreAlreadyEncodedCharacters);
	}

	/**
	 * Encode the uris. Takes care to escape illegal and existing escape character sequences.
	 *
	 * @param strUrl to be encoded
	 * @param bIgnoreAlreadyEncodedCharacters the b ignore already encoded characters
	 * @return encoded uri
	 * @throws URISyntaxException the uRI syntax exception
	 * @see URIUtils#encodeUri(URL uri)
	 * @see URIUtils#encodeUri(URL uri, boolean)
	 * @see URIUtils#encodeUri(String uri)
	 */
	public static URI encodeUri(final String strUrl, final boolean bIgnoreAlreadyEncodedCharacters) throws URISyntaxException
	{
		// The escaped string is parsed by URI, so anything still invalid there surfaces as
		// URISyntaxException.
		return new URI(encode(strUrl, URI_FULL_EXCLUDE_SET, bIgnoreAlreadyEncodedCharacters));
	}

	/**
	 * Encode the uri components. Takes care to escape illegal and existing escape character sequences.
	 *
	 * @param uriComponent to be encoded
	 * @return encoded uri
	 * @throws InvalidUriCharacterException the invalid uri character exception
	 */
	public static String encodeUriComponent(final CharSequence uriComponent) throws InvalidUriCharacterException
	{
		try
		{
			// Component encoding never treats '%' as an existing escape, so "%41" becomes "%2541".
			return encode(uriComponent, URI_COMPONENT_EXCLUDE_SET, false);
		}
		catch (final URISyntaxException uriSyntaxException)
		{
			// Wrapped so callers get an unchecked exception with the same message and the original
			// as its cause.
			throw new InvalidUriCharacterException(uriSyntaxException);
		}
	}

	/**
	 * Decode the uri components. Takes care to unescape all escaped parts of the string.
	 *
	 * @param uriComponent to be decoded
	 * @return decoded uri
	 * @throws InvalidUriCharacterException
	 */
	public static String decodeUriComponent(final CharSequence uriComponent) throws InvalidUriCharacterException
	{
		try
		{
			return decode(uriComponent);
		}
		catch (final URISyntaxException uriSyntaxException)
		{
			throw new InvalidUriCharacterException(uriSyntaxException);
		}
	}

	/**
	 * Resolve the uri
	 *
	 * @param baseUri
	 *            the base uri
	 * @param strResolvablePath
	 *            the path to be resolved
	 * @return encoded uri
	 * @throws URISyntaxException the uRI syntax exception
	 */
	public static URI resolveUri(final URI baseUri, final String strResolvablePath) throws URISyntaxException
	{
		// The path is encoded before resolving, and any '%' in it is re-escaped as "%25".
		return resolve(baseUri, encodeUri(strResolvablePath));
	}

	/**
	 * Resolve the uri
	 *
	 * @param baseUri
	 *            the base uri
	 * @param strResolvablePath
	 *            the path to be resolved
	 * @param bIgnoreAlreadyEncodedCharacters
	 *            whether to ignore already encoded characters or not
	 * @return encoded uri
	 * @throws URISyntaxException the uRI syntax exception
	 */
	public static URI resolveUri(final URI baseUri, final String strResolvablePath, final boolean bIgnoreAlreadyEncodedCharacters)
			throws URISyntaxException
	{
		return resolve(baseUri, encodeUri(strResolvablePath, bIgnoreAlreadyEncodedCharacters));
	}
	
	/**
	 * Encode the given {@link CharSequence} with UTF-8 encoding. Takes care
	 * for escaped characters as well as unescaped characters which need to be
	 * escaped.
	 *
	 * @param charSequence
	 *            input to be encoded
	 * @param excludeCharacterSet
	 *            {@link BitSet} to identify characters which should not be
	 *            escaped
	 * @param bIgnoreAlreadyEncodedCharacters
	 *            whether to ignore already encoded characters or not
	 * @return escaped character sequence
	 * @throws URISyntaxException the uRI syntax exception
	 */
	private static String encode(final CharSequence charSequence, final BitSet excludeCharacterSet,
			final boolean bIgnoreAlreadyEncodedCharacters) throws URISyntaxException
	{
		// Each character outside the exclude set is encoded as UTF-8 and written as one %XX per
		// byte, e.g. 'é' becomes "%C3%A9". Two chars hold a surrogate pair, and four bytes hold
		// the longest UTF-8 sequence of one code point.
		final int iInitialLength = charSequence.length();
		final StringBuilder encodedStringBuilder = new StringBuilder(iInitialLength);
		final CharBuffer charBuffer = CharBuffer.allocate(2);
		final ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		for (int iCounter = 0; iCounter < iInitialLength; ++iCounter)
		{
			char cCurrent = charSequence.charAt(iCounter);

			// Only taken when two characters follow the '%'. A '%' in one of the last two
			// positions falls through and becomes "%25", because '%' is in neither exclude set.
			if (bIgnoreAlreadyEncodedCharacters && (cCurrent == '%') && (iCounter + 2 < iInitialLength))
			{
				final char cHigh = charSequence.charAt(iCounter + 1);
				final char cLow = charSequence.charAt(iCounter + 2);
				if ((Character.digit(cHigh, 16) >= 0) && (Character.digit(cLow, 16) >= 0))
				{
					// Element is already an escape sequence
					encodedStringBuilder.append(cCurrent);
					encodedStringBuilder.append(cHigh);
					encodedStringBuilder.append(cLow);
					// Skips the two hex digits; the loop increment then moves past the last one.
					iCounter = iCounter + 2;
				}
				else
				{
					// Element contains a % character which is no escape sequence
					encodedStringBuilder.append("%25"); //$NON-NLS-1$
				}
			}
			else if (excludeCharacterSet.get(cCurrent))
			{
				// Element can be directly added
				encodedStringBuilder.append(cCurrent);
			}
			else
			{
				// Element needs to be escaped
				// A surrogate as the last character has no other half and goes to the encoder alone.
				if (Character.isSurrogate(cCurrent) && (iCounter + 1 < iInitialLength))
				{
					// Element which needs to be escaped is a surrogate character
					charBuffer.append(cCurrent);
					// Consumes the next char as the other half of the pair, so the encoder sees
					// both halves together.
					++iCounter;
					cCurrent = charSequence.charAt(iCounter);
					charBuffer.append(cCurrent);
				}
				else
				{
					charBuffer.append(cCurrent);
				}
				charBuffer.flip();
				final CoderResult coderResult = UTF8_ENCODER.get().encode(charBuffer, byteBuffer, true);
				// A lone or mismatched surrogate makes the encoder report malformed input instead
				// of underflow. That becomes a URISyntaxException at the current position.
				if (coderResult.isUnderflow() == false)
				{
					throw new URISyntaxException(charSequence.toString(),
							String.format("Encode: Unknown %s character", UTF8_ENCODER.get().charset().name()), iCounter); //$NON-NLS-1$
				}
				byteBuffer.flip();
				encodedStringBuilder.append(percentEncode(byteBuffer));
				// Both buffers are reset for reuse with the next character.
				charBuffer.clear();
				byteBuffer.clear();
			}
		}
		return encodedStringBuilder.toString();
	}

	/**
	 * Decodes the given {@link CharSequence} with UTF-8 encoding.
	 *
	 * @param charSequence input to be decoded
	 * @return unescaped character sequence
	 * @throws URISyntaxException the uRI syntax exception
	 */
	private static String decode(final CharSequence charSequence) throws URISyntaxException
	{
		// Consecutive %XX escapes are collected and decoded as one run, because one multi-byte
		// UTF-8 character spans several escapes: "%C3%A9" yields 'é'. Other characters, including
		// a '%' not followed by two hex digits, are copied unchanged.
		final int iInitialLength = charSequence.length();
		final StringBuilder decodedStringBuilder = new StringBuilder(iInitialLength);
		CharBuffer charBuffer = null;
		ByteBuffer byteBuffer = null;
		for (int iCounter = 0; iCounter < iInitialLength;)
		{
			char cCurrent = charSequence.charAt(iCounter);
			boolean bNotEol = true;
			if (cCurrent == '%')
			{
				if ((charBuffer == null) || (byteBuffer == null))
				{
					// Buffers are created once, at the first '%', and sized from the remaining
					// length divided by three. Each escape takes three characters and yields one
					// byte.
					final int iBufferSize = (iInitialLength - iCounter) / 3;
					charBuffer = CharBuffer.allocate(iBufferSize);
					byteBuffer = ByteBuffer.allocate(iBufferSize);
				}
				final int iStart = iCounter;
				while ((cCurrent == '%') && (iCounter + 2 < iInitialLength))
				{
					final int iHigh = Character.digit(charSequence.charAt(iCounter + 1), 16);
					final int iLow = Character.digit(charSequence.charAt(iCounter + 2), 16);
					if ((iHigh >= 0) && (iLow >= 0))
					{
						byteBuffer.put((byte) ((iHigh << 4) | iLow));
						iCounter = iCounter + 3;
						// False means the escape run reached the end of the input, so no trailing
						// character is appended below.
						bNotEol = iCounter < iInitialLength;
						if (bNotEol)
						{
							cCurrent = charSequence.charAt(iCounter);
						}
					}
					else
					{
						// A '%' without two hex digits ends the run and is then copied literally
						// below.
						break;
					}
				}
				byteBuffer.flip();
				if (byteBuffer.hasRemaining())
				{
					final CoderResult coderResult = UTF8_DECODER.get().decode(byteBuffer, charBuffer, true);
					// An incomplete or invalid UTF-8 sequence is reported at the position where
					// the run started.
					if (coderResult.isUnderflow() == false)
					{
						throw new URISyntaxException(charSequence.toString(),
								String.format("Decode: Unknown %s character sequence", UTF8_DECODER.get() //$NON-NLS-1$
										.charset().name()), iStart);
					}
					charBuffer.flip();
					decodedStringBuilder.append(charBuffer);
				}
				charBuffer.clear();
				byteBuffer.clear();
			}
			if (bNotEol)
			{
				// Appends the character that ended the escape run, or an ordinary character.
				decodedStringBuilder.append(cCurrent);
				++iCounter;
			}
		}
		return decodedStringBuilder.toString();
	}

	/**
	 * Creates a percent encoded string.
	 *
	 * @param byteBuffer the byte buffer
	 * @return the string
	 */
	private static String percentEncode(final ByteBuffer byteBuffer)
	{
		final CharArrayWriter charArrayWriter = new CharArrayWriter();
		while (byteBuffer.hasRemaining())
		{
			final byte bCurrent = byteBuffer.get();
			charArrayWriter.append('%');
			// The nibbles are masked so that sign extension of negative bytes has no effect.
			// forDigit yields lowercase, hence the upper-casing: byte 0xC3 gives "%C3".
			charArrayWriter.append(Character.toUpperCase(Character.forDigit((bCurrent >> 4) & 0xF, 16)));
			charArrayWriter.append(Character.toUpperCase(Character.forDigit(bCurrent & 0xF, 16)));
		}
		return charArrayWriter.toString();
	}
	
	/**
	 * Resolves the resolvable path against the baseUri.
	 *
	 * @param baseUri the base uri
	 * @param resolvableUri the resolvable path
	 * @return the resolved uri path
	 */
	private static URI resolve(final URI baseUri, final URI resolvableUri)
	{
		// With a null base, the encoded path is returned as is.
		if (baseUri == null)
		{
			return resolvableUri;
		}
		else
		{
			return baseUri.resolve(resolvableUri);
		}
	}

	/**
	 * InvalidUriCharacterException is a wrapper exception for cases where an
	 * implicit {@link URISyntaxException} is generated by trying to decode or
	 * encode an uriComponent.
	 */
	public static class InvalidUriCharacterException extends IllegalArgumentException
	{
		private static final long serialVersionUID = -5882960027651710211L;

		/**
		 * Instantiates a new invalid uri character exception.
		 * 
		 * @param uriSyntaxException the uri syntax exception which caused the problem
		 */
		public InvalidUriCharacterException(final URISyntaxException uriSyntaxException)
		{
			super(uriSyntaxException.getMessage(), uriSyntaxException);
		}
	}
}
