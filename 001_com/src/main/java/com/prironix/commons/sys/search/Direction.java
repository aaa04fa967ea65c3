/*
 * Holds a search's direction and whether it wraps past the tree's end. compareTo works as an
 * equality test rather than as an ordering.
 */
package com.prironix.commons.sys.search;

public class Direction implements Comparable<Direction> {

	private boolean m_bForward = true;
	private boolean m_bWrapSearch = true;

	public Direction(boolean bForward, boolean bWrapSearch) {
		m_bForward = bForward;
		m_bWrapSearch = bWrapSearch;
	}

	public boolean searchForward() {
		return m_bForward;
	}

	public boolean searchBackward() {
		return !m_bForward;
	}

	public boolean wrapSearch() {
		return m_bWrapSearch;
	}

	/**
	 * Returns 0 only when both flags match, otherwise -1.
	 */
	public int compareTo(Direction anotherDirection) {

		int iRes = -1;

		if (anotherDirection.m_bForward == m_bForward
			&& (anotherDirection.m_bWrapSearch == m_bWrapSearch) ) {
			iRes = 0;
		}

		return iRes;
	}
}
