/*
 * Holds a search hit; a null node means the end node was reached.
 */
package com.prironix.commons.sys.search.tree;

public class TreeSearchResult<E> {

	private E m_FoundNode = null;

	public TreeSearchResult(E foundNode) {
		m_FoundNode = foundNode;
	}

	public E getFoundNode() {
		return m_FoundNode;
	}
}
