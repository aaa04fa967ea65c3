/*
 * Immutable outcome of a single replace step: the number of replacements performed, plus a flag
 * supplied by the caller that reports whether possible replacements exist.
 */
package com.prironix.commons.sys.search;

public class ReplaceResult {

	private final int m_iReplaceCount;
	private final boolean m_bContainsPossibleReplacements;

	public ReplaceResult(final int iReplaceCount, final boolean bContainsPossibleReplacements) {
		m_iReplaceCount = iReplaceCount;
		m_bContainsPossibleReplacements = bContainsPossibleReplacements;
	}

	public boolean containsPossibleReplacements() {
		return m_bContainsPossibleReplacements;
	}

	public int getReplaceCount() {
		return m_iReplaceCount;
	}
}
