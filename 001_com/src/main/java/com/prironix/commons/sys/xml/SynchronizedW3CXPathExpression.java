package com.prironix.commons.sys.xml;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simple class which is responsible to encapsulate XPath functionality and provides a synchronized evaluation which
 * allows the usage in multithreaded environments.
 */
public class SynchronizedW3CXPathExpression
{
	/**
	 * The underlying XPath with we do our work
	 */
	private final XPathExpression m_UnderlyingExpression;

	/**
	 * Constructor gets as parameter the underlying XPathExpression
	 * 
	 * @param xpe
	 *            The underlying XPathExpression
	 */
	public SynchronizedW3CXPathExpression(final XPathExpression xpe)
	{
		if (xpe == null)
			throw new IllegalArgumentException("-null- is not a valid XPathExpression");

		m_UnderlyingExpression = xpe;
	}

	/**
	 * Evaluates the underlying XPath expression and returns the result as string
	 * 
	 * @param node
	 *            The node or document we evaluate the XPath against
	 * @return The string result of the XPath expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	public synchronized String queryString(final Node node) throws XPathExpressionException
	{
		return (String) m_UnderlyingExpression.evaluate(node, XPathConstants.STRING);
	}

	/**
	 * Evaluates the underlying XPath expression and returns the result as node set
	 * 
	 * @param node
	 *            The node or document we evaluate the XPath against
	 * @return The node set result of the XPath expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	public synchronized NodeList queryNodes(final Node node) throws XPathExpressionException
	{
		final Object result = m_UnderlyingExpression.evaluate(node, XPathConstants.NODESET);
		// An empty list object instead of null, so the loops of callers work without a null check.
		if (result == null)
			return new EmptyNodeList();
		else
			return (NodeList) result;
	}

	/**
	 * Evaluates the underlying XPath expression and returns the first found node of the node set
	 * 
	 * @param node
	 *            The node or document we evaluate the XPath against
	 * @return The first node in the node set result of the XPath expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	public synchronized Node querySingleNode(final Node node) throws XPathExpressionException
	{
		// Returns null when nothing matches.
		return (Node) m_UnderlyingExpression.evaluate(node, XPathConstants.NODE);
	}

	/**
	 * Empty implementation of a {@link NodeList}.
	 */
	private class EmptyNodeList implements NodeList
	{
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getLength()
		{
			return 0;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Node item(final int i)
		{
			// Any index gives null, as NodeList requires for an index out of range.
			return null;
		}
	}

}
