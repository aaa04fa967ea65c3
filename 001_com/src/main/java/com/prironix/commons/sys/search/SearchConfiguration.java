/*
 * Bundles the direction, a scope bit mask, the option switches, the descriptor and the replacement
 * text for one search, and turns the descriptor into a regex on first request. getFindPattern
 * compiles once and caches the Pattern; the inputs are final, so the cache stays consistent with
 * them. compareTo is an equality test over every field except that cache.
 */
package com.prironix.commons.sys.search;

import java.util.regex.Pattern;

public class SearchConfiguration implements Comparable<SearchConfiguration> {

	/**
	 * Bits combine with OR into iScope; SEARCH_ALL sets all four bits, giving 15.
	 */
	public static final int SEARCH_LABEL = 1;
	public static final int SEARCH_QNAME = 2;
	public static final int SEARCH_VALUE = 4;
	public static final int SEARCH_DISPLAY_VALUE =  8;
	public static final int SEARCH_ALL = SEARCH_LABEL | SEARCH_QNAME | SEARCH_VALUE | SEARCH_DISPLAY_VALUE;

	private final Direction m_Direction;
	private final int m_iScope;
	private final Options m_Options;
	private final String m_strDescriptor;
	private final String m_strReplace;
	private Pattern m_FindPattern = null;

	public SearchConfiguration(final Direction direction,
			final int iScope,
			final Options options,
			final String strDescriptor,
			final String strReplace) {

		m_Direction = direction;
		m_iScope = iScope;
		m_Options = options;
		m_strDescriptor = strDescriptor;
		m_strReplace = strReplace;
	}

	public Direction getDirection() {
		return m_Direction;
	}

	public int getScope() {
		return m_iScope;
	}

	public Options getOptions() {
		return m_Options;
	}

	public String getDescriptor() {
		return m_strDescriptor;
	}

	public String getReplace() {
		return m_strReplace;
	}

	public Pattern getFindPattern() {

		if (m_FindPattern == null) {
			createFindPattern();
		}
		return m_FindPattern;
	}

	private void createFindPattern() {

		// DOTALL lets '.*' span line breaks in multi-line values.
		int iFlags = Pattern.DOTALL;

		if (!m_Options.isCaseSensitive()) {
			iFlags |= Pattern.CASE_INSENSITIVE;
		}

		// The descriptor is compiled as given, so whole expression and whole word are ignored
		// here, and an invalid regex throws PatternSyntaxException.
		if (m_Options.useDescriptorAsRegex()) {
			m_FindPattern = Pattern.compile(m_strDescriptor, iFlags);

		} else {
			StringBuilder sbPattern = prepareDescriptor();

			// Without the MULTILINE flag, ^ and $ anchor to the whole text, so "ab" becomes
			// ^\Qab\E$.
			if (m_Options.matchWholeExpression()) {
				sbPattern.insert(0, "^");
				sbPattern.append("$");
			} else if (m_Options.matchWholeWord()) {
				sbPattern.insert(0, "\\b");
				sbPattern.append("\\b");
			}
			m_FindPattern = Pattern.compile(sbPattern.toString(), iFlags);
		}
	}

	/**
	 * Quotes each literal piece and turns each '*' into '.*'. For example, "a*b" splits into [a,
	 * b] and yields \Qa\E.*\Qb\E.
	 */
	private StringBuilder prepareDescriptor() {
		StringBuilder sbPattern = new StringBuilder();
		String[] literalParts = m_strDescriptor.split("\\*");
		// escape any literal content otherwise it might be misinterpreted when compiling the pattern
		for (int i = 0; i < literalParts.length; i++) {
			literalParts[i] = Pattern.quote(literalParts[i]);
		}
		// replace '*' with '.*' (any character, any number of times) while preserving the literal content in between
		if (m_strDescriptor.startsWith("*")) {
			sbPattern.append(".*");
		}
		for (int i = 0; i < literalParts.length; i++) {
			sbPattern.append(literalParts[i]);
			if (i < (literalParts.length - 1)) {
				sbPattern.append(".*");
			}
		}
		// split drops trailing empty parts, so "a*" gives only [a] and needs the '.*' appended
		// here.
		if (m_strDescriptor.endsWith("*")) {
			sbPattern.append(".*");
		}
		return sbPattern;
	}

	public int compareTo(final SearchConfiguration anotherConfig) {

		int iRes = -1;

		if (anotherConfig.m_Direction.compareTo(m_Direction) == 0
				&& anotherConfig.m_Options.compareTo(m_Options) == 0
				&& anotherConfig.m_iScope == m_iScope
				&& compareStrings(anotherConfig) == 0 ) {
			iRes = 0;
		}

		return iRes;
	}

	/**
	 * Two nulls count as equal and null against a non-null string does not; returns 0 only when
	 * both descriptor and replacement agree.
	 */
	private int compareStrings(final SearchConfiguration anotherConfig) {

		boolean bEqualDescriptors = false;
		boolean bEqualReplaces = false;

		if (anotherConfig.m_strDescriptor == null
				&& m_strDescriptor == null) {
			bEqualDescriptors = true;

		} else if (anotherConfig.m_strDescriptor != null
				&& m_strDescriptor != null
				&& anotherConfig.m_strDescriptor.compareTo(m_strDescriptor) == 0) {
			bEqualDescriptors = true;
		}

		if (anotherConfig.m_strReplace == null
				&& m_strReplace == null) {

			bEqualReplaces = true;

		} else if (anotherConfig.m_strReplace != null
				&& m_strReplace != null
				&& anotherConfig.m_strReplace.compareTo(m_strReplace) == 0) {
			bEqualReplaces = true;
		}

		if (bEqualDescriptors && bEqualReplaces) {
			return 0;
		}

		return -1;
	}
}
