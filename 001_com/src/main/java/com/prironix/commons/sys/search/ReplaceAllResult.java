/*
 * Immutable pair of counts for a replace-all pass: the number of replacements made and a node
 * count.
 */
package com.prironix.commons.sys.search;

public class ReplaceAllResult {

	private final int m_iReplaceCount;
	private final int m_iNodeCount;

	public ReplaceAllResult(int iReplaceCount, int iNodeCount) {
		m_iReplaceCount = iReplaceCount;
		m_iNodeCount = iNodeCount;
	}

	public int getReplaceCount() {
		return m_iReplaceCount;
	}

	public int getNodeCount() {
		return m_iNodeCount;
	}
}
