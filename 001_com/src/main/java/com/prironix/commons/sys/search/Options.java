/*
 * Carries the four fixed boolean switches that SearchConfiguration reads when it builds its find
 * pattern.
 */
package com.prironix.commons.sys.search;

public class Options implements Comparable<Options> {

	private boolean m_bCaseSensitive = false;
	private boolean m_bWholeExpression = false;
	private boolean m_bWholeWord = false;
	private boolean m_bUseDescriptorAsRegex = false;

	public Options(final boolean bCaseSensitive,
			final boolean bWholeExpression,
			final boolean bWholeWord,
			final boolean bUseDescriptorAsRegex) {

		m_bCaseSensitive = bCaseSensitive;
		m_bWholeExpression = bWholeExpression;
		m_bWholeWord = bWholeWord;
		m_bUseDescriptorAsRegex = bUseDescriptorAsRegex;
	}

	public boolean isCaseSensitive() {
		return m_bCaseSensitive;
	}

	/**
	 * Whole expression takes precedence over whole word in createFindPattern. Both switches are
	 * ignored when the descriptor is used as a regex.
	 */
	public boolean matchWholeExpression() {
		return m_bWholeExpression;
	}

	public boolean matchWholeWord() {
		return m_bWholeWord;
	}

	public boolean useDescriptorAsRegex() {
		return m_bUseDescriptorAsRegex;
	}

	/**
	 * Returns 0 when all four switches agree, otherwise -1, so it serves as an equality check.
	 */
	public int compareTo(Options otherOptions) {

		int iRes = -1;

		if (otherOptions.m_bCaseSensitive == m_bCaseSensitive
			&& otherOptions.m_bUseDescriptorAsRegex == m_bUseDescriptorAsRegex
			&& otherOptions.m_bWholeExpression == m_bWholeExpression
			&& otherOptions.m_bWholeWord == m_bWholeWord ) {
			iRes = 0;
		}

		return iRes;
	}
}
