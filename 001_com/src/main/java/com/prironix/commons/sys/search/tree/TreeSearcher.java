/*
 * Finds the next or previous node matching a pattern in a tree reached through an
 * ISearchableTreeProvider, going forward in pre-order and backward in its reverse. If the first
 * pass from the start node finds nothing and wrapping is on, a second pass runs from the first or
 * last node up to the start node. The helpers return null to keep going, a result holding the
 * match, or a result holding null once the end node is reached.
 */
package com.prironix.commons.sys.search.tree;

import com.prironix.commons.sys.search.SearchConfiguration;

import java.util.List;
import java.util.regex.Pattern;

public class TreeSearcher<E> {

	/**
	 * Takes the pattern, direction, wrap flag and scope from the configuration and delegates.
	 */
	public E findNextNode(
			final ISearchableTreeProvider<E> treeProv,
			E startNode,
			final SearchConfiguration config ) {

		return findNextNode(treeProv, startNode, config.getFindPattern(),
				config.getDirection().searchForward(), config.getDirection().wrapSearch(), config.getScope() );
	}

	/**
	 * Returns the match or null. A null startNode begins at the first or last node and tests it;
	 * otherwise the start node itself is skipped on the first pass.
	 */
	public E findNextNode(
			final ISearchableTreeProvider<E> treeProv,
			E startNode,
			final Pattern p,
			boolean bSearchForward,
			boolean bWrapSearch,
			int iScope ) {

		E nextNode = null;
		TreeSearchResult<E> res = null;
		boolean bCheckGivenNode = false;

		if (bSearchForward) {

			if (startNode == null) {
				startNode = treeProv.getFirstNode();
				bCheckGivenNode = true;
			}
			res = findNextNodeInSubTree(treeProv, startNode, p, null, null, true, bCheckGivenNode, iScope);

			// A node is tested before the end-node check, so the wrap pass can return startNode
			// itself, for example when it is the tree's only match.
			if (res == null && bWrapSearch) {
				res = findNextNodeInSubTree(treeProv, treeProv.getFirstNode(), p, null, startNode, true, true, iScope);
			}

		} else { // search backwards

			if (startNode == null) {
				startNode = treeProv.getLastNode();
				bCheckGivenNode = true;
			}
			res = findPreviousNodeInSubTree(treeProv, startNode, p, null, null, true, bCheckGivenNode, false, iScope);

			if (res == null && bWrapSearch) {
				res = findPreviousNodeInSubTree(treeProv, treeProv.getLastNode(), p, null, startNode, true, true, false, iScope);
			}
		}

		if (res != null) {
			nextNode = res.getFoundNode();
		}
		return nextNode;
	}

	/**
	 * Tests subTreeRoot if asked, then each child subtree, then optionally climbs to the parent
	 * and resumes after subTreeRoot. A null subTreeRoot means the level above the roots, whose
	 * children are the root nodes.
	 */
	private TreeSearchResult<E> findNextNodeInSubTree(
			final ISearchableTreeProvider<E> treeProv,
			E subTreeRoot,
			final Pattern p,
			E lastCheckedNode,
			E endNode,
			boolean bVisitAncestors,
			boolean bCheckSubTreeRoot,
			int iScope) {

		if (subTreeRoot != null && bCheckSubTreeRoot && treeProv.nodeMatchesPattern(subTreeRoot, p, iScope)) {
			return new TreeSearchResult<E>(subTreeRoot);
		}
		// A non-null result holding a null node passes up through every caller and ends the whole
		// search.
		if (endNode != null && subTreeRoot == endNode) {
			return new TreeSearchResult<E>(null);
		}

		List<? extends E> children = treeProv.getChildNodes(subTreeRoot);

		if (subTreeRoot != null) {
			children = treeProv.getChildNodes(subTreeRoot);

		} else {
			children = treeProv.getRootNodes();
		}
		// Children up to and including lastCheckedNode are skipped. For children [a, b, c] with
		// lastCheckedNode b, only c is visited.
		boolean bVisitNodes = lastCheckedNode == null;

		for (E curNode : children) {

			if (bVisitNodes) {
				TreeSearchResult<E> findRes = findNextNodeInSubTree(treeProv, curNode, p, null, endNode, false, true, iScope);
				if (findRes != null) {
					return findRes;
				}
			}
			if (lastCheckedNode != null && lastCheckedNode == curNode) {
				bVisitNodes = true; // continue visiting the next siblings
			}
		}

		if (bVisitAncestors && subTreeRoot != null) {

			// Above a root node (no parent) the search goes on with the next root nodes.
			E parent = treeProv.getParentNode(subTreeRoot);
			// The parent is not retested because pre-order visits it before its children. At root
			// level the parent is null, so the remaining roots are scanned.
			TreeSearchResult<E> findRes = findNextNodeInSubTree(treeProv, parent, p, subTreeRoot, endNode, parent != null, false, iScope);
			if (findRes != null) {
				return findRes;
			}
		}
		return null;
	}

	/**
	 * Mirrors the forward walk: children from last to first, then subTreeRoot, then the parent
	 * level before it. The first call skips children, since a node's descendants follow it in
	 * forward order.
	 */
	private TreeSearchResult<E> findPreviousNodeInSubTree(
			final ISearchableTreeProvider<E> treeProv,
			E subTreeRoot,
			final Pattern p,
			E lastCheckedNode,
			E endNode,
			boolean bVisitAncestors,
			boolean bCheckSubTreeRoot,
			boolean bCheckChildren,
			int iScope) {

		if (bCheckChildren) {
			List<? extends E> children = treeProv.getChildNodes(subTreeRoot);

			if (subTreeRoot != null) {
				children = treeProv.getChildNodes(subTreeRoot);

			} else {
				children = treeProv.getRootNodes();
			}
			boolean bVisitNodes = lastCheckedNode == null;

			for (int i = children.size() - 1; i >= 0; i--) {
	
				E curNode = children.get(i);
				if (bVisitNodes) {
					TreeSearchResult<E> findRes = findPreviousNodeInSubTree(treeProv, curNode, p, null, endNode, false, true, true, iScope);
					if (findRes != null) {
						return findRes;
					}
				}
				if (lastCheckedNode != null && lastCheckedNode == curNode) {
					bVisitNodes = true; // continue visiting the previous siblings
				}
			}
		}

		if (bCheckSubTreeRoot && treeProv.nodeMatchesPattern(subTreeRoot, p, iScope)) {
			return new TreeSearchResult<E>(subTreeRoot);
		}
		if (endNode != null && subTreeRoot == endNode) {
			return new TreeSearchResult<E>(null);
		}

		if (bVisitAncestors && subTreeRoot != null) {

			// The parent's children are rescanned starting before subTreeRoot, and the parent
			// itself is then checked, unlike the forward case. Above a root node (no parent) the
			// search goes on with the previous root nodes.
			E parent = treeProv.getParentNode(subTreeRoot);
			TreeSearchResult<E> findRes = findPreviousNodeInSubTree(treeProv, parent, p, subTreeRoot, endNode, parent != null, parent != null, true, iScope);
			if (findRes != null) {
				return findRes;
			}
		}
		return null;
	}
}
