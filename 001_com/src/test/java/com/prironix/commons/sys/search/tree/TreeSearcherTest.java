/*
 * Drives TreeSearcher over a small in-memory tree through an ISearchableTreeProvider built on the
 * Node fields. Each find call wraps direction, wrap flag, options and a search descriptor in a
 * SearchConfiguration, then asks findNextNode for the next match after the start node. Matching
 * looks only at labels. The assertions fix the traversal as pre-order across both roots, what
 * wrapping does at either end, and how the Options flags turn the descriptor into a regex.
 */
package com.prironix.commons.sys.search.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.search.Direction;
import com.prironix.commons.sys.search.Options;
import com.prironix.commons.sys.search.SearchConfiguration;

/**
 * Searching a caller's tree. The tree has two roots:
 * <pre>
 * Alpha (label "Alpha one")
 *   a1 (label "apple pie")
 *   a2 (label "Apricot")
 * Beta  (label "beta two")
 *   b1 (label "banana apple")
 * </pre>
 */
class TreeSearcherTest {

	/**
	 * The constructor links each node into its parent's children, so the order of the field
	 * declarations fixes the child order: a1 before a2.
	 */
	static final class Node {
		final String label;
		final Node parent;
		final List<Node> children = new ArrayList<>();

		Node(Node parent, String label) {
			this.parent = parent;
			this.label = label;
			if (parent != null) {
				parent.children.add(this);
			}
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private final Node alpha = new Node(null, "Alpha one");
	private final Node a1 = new Node(alpha, "apple pie");
	private final Node a2 = new Node(alpha, "Apricot");
	private final Node beta = new Node(null, "beta two");
	private final Node b1 = new Node(beta, "banana apple");

	/**
	 * getFirstNode and getLastNode return the two ends of the pre-order walk, alpha and b1.
	 */
	private final ISearchableTreeProvider<Node> provider = new ISearchableTreeProvider<>() {
		@Override
		public Node getFirstNode() {
			return alpha;
		}

		@Override
		public Node getLastNode() {
			return b1;
		}

		@Override
		public List<Node> getRootNodes() {
			return List.of(alpha, beta);
		}

		@Override
		public List<Node> getChildNodes(Node node) {
			// A null node gets an empty list rather than an exception.
			return node == null ? List.of() : node.children;
		}

		@Override
		public Node getParentNode(Node node) {
			return node.parent;
		}

		@Override
		public boolean nodeMatchesPattern(Node node, Pattern p, int iScope) {
			// find on the matcher looks for a match anywhere in the label; the helper below passes
			// SEARCH_ALL, and the tests rely on that mask including the SEARCH_LABEL bit.
			return (iScope & SearchConfiguration.SEARCH_LABEL) != 0 && p.matcher(node.label).find();
		}
	};

	private Node find(Node start, String descriptor, boolean forward, boolean wrap, Options options) {
		SearchConfiguration config = new SearchConfiguration(new Direction(forward, wrap), SearchConfiguration.SEARCH_ALL, options, descriptor, null);
		return new TreeSearcher<Node>().findNextNode(provider, start, config);
	}

	private Node find(Node start, String descriptor, boolean forward, boolean wrap) {
		// All four Options flags off: the expected matches show case-insensitive matching with
		// star as a wildcard.
		return find(start, descriptor, forward, wrap, new Options(false, false, false, false));
	}

	@Test
	void findsTheNextMatchingNodeInPreOrder() {
		assertEquals(a1, find(null, "apple", true, false));
		// Starting at a1 skips a1 itself and crosses over into the beta subtree to find b1.
		assertEquals(b1, find(a1, "apple", true, false));
	}

	@Test
	void forwardSearchGoesOnToTheNextRootAndWraps() {
		assertEquals(beta, find(a2, "two", true, false));
		assertEquals(b1, find(a2, "banana", true, false));
		// Without wrap, no node after b1 remains, so the result is null; with wrap the search
		// comes round to a1.
		assertNull(find(b1, "apple", true, false));
		assertEquals(a1, find(b1, "apple", true, true));
		assertEquals(alpha, find(beta, "one", true, true));
	}

	@Test
	void backwardSearchGoesOnToThePreviousRootAndWraps() {
		assertEquals(a2, find(b1, "apricot", false, false));
		// Going backward from a1 reaches its parent alpha, because in pre-order a parent comes
		// first.
		assertEquals(alpha, find(a1, "alpha", false, false), "a parent comes before its children");
		assertEquals(a1, find(beta, "apple", false, false));
		assertNull(find(a1, "banana", false, false));
		assertEquals(b1, find(a1, "banana", false, true));
		// With no start node a backward search begins at the end, so b1 is the first candidate.
		assertEquals(b1, find(null, "apple", false, false));
	}

	@Test
	void optionsShapeThePattern() {
		assertEquals(a2, find(a1, "Ap", true, false, new Options(true, false, false, false)), "case sensitive");
		// The star stands for any run of characters, so apr*t matches Apricot.
		assertEquals(a2, find(a1, "apr*t", true, false));
		// The wildcard also spans the space, so b*two matches beta two.
		assertEquals(beta, find(alpha, "b*two", true, false));
		assertEquals(a2, find(null, "^apricot$", true, false, new Options(false, false, false, true)), "regex");
		assertEquals(a2, find(null, "apricot", true, false, new Options(false, true, false, false)), "whole expression");
		// With whole word on, app is only part of apple, so no node matches; pie is a whole word
		// and finds a1.
		assertNull(find(null, "app", true, false, new Options(false, false, true, false)), "whole word");
		assertEquals(a1, find(null, "pie", true, false, new Options(false, false, true, false)));
		// Literal text is quoted and the star becomes .*: for a.b* the pattern is \Qa.b\E.*, so
		// the dot stays a plain dot.
		assertEquals("\\Qa.b\\E.*", new SearchConfiguration(new Direction(true, true), 1, new Options(true, false, false, false), "a.b*", null).getFindPattern().pattern());
	}
}
