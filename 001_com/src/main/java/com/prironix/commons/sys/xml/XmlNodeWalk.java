package com.prironix.commons.sys.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML node walking through the whole XML tree (from children to sibling) by using an {@link IXmlNodeWalkMatcher}.
 */
public final class XmlNodeWalk
{
	/**
	 * The node walk matcher. May be replaced via {@link #changeMatcher(IXmlNodeWalkMatcher)}.
	 */
	private IXmlNodeWalkMatcher m_matcher;

	/**
	 * Constructs a node walk for the given matcher.
	 *
	 * @param matcher
	 *            The matcher which is responsible to match the searched node.
	 */
	public XmlNodeWalk(final IXmlNodeWalkMatcher matcher)
	{
		// Not checked for null; a null matcher only fails once a walk reaches a node.
		m_matcher = matcher;
	}

	/**
	 * Change the current matcher by the new one.
	 *
	 * @param matcher
	 *            A new matcher.
	 */
	public void changeMatcher(final IXmlNodeWalkMatcher matcher)
	{
		m_matcher = matcher;
	}

	/**
	 * Walk to the next sibling of the given node.
	 *
	 * @param node
	 *            The node from which the walk starts. So this node never match.
	 *
	 * @return The next matched node or <code>null</code> if nothing found.
	 */
	public Node walkNextSibling(final Node node)
	{
		Node currentNode = node;
		while (currentNode != null)
		{
			// The start node is skipped; only later siblings are tested, never their children.
			currentNode = currentNode.getNextSibling();
			if (currentNode == null)
			{
				// End of iteration ... nothing found
				break;
			}
			else if (m_matcher.isMatching(currentNode))
			{
				// The current node match -> result found
				return currentNode;
			}
		}
		// Nothing found at all
		return null;
	}

	/**
	 * Walk depth-first through the given node and its descendants.
	 *
	 * @param node
	 *            The node from which the walk starts. This node itself may match.
	 *
	 * @return The first matched node or <code>null</code> if nothing found.
	 */
	public Node walk(final Node node)
	{
		if (m_matcher.isMatching(node))
		{
			// The current node match
			return node;
		}
		// Recursion depth follows the tree depth, so very deep documents can overflow the stack.
		return walk(node.getChildNodes());
	}

	/**
	 * Walk depth-first through the nodes of the given node list and their descendants.
	 *
	 * @param nodes
	 *            The node list from which the walk starts.
	 *
	 * @return The first matched node or <code>null</code> if nothing found.
	 */
	public Node walk(final NodeList nodes)
	{
		for (int iChildIdx = 0; iChildIdx < nodes.getLength(); iChildIdx++)
		{
			final Node childNode = walk(nodes.item(iChildIdx));
			if (childNode != null)
			{
				// -> result found
				return childNode;
			}
		}
		// Nothing found at all
		return null;
	}
}
