package com.prironix.commons.sys.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;

/**
 * Simple class which is responsible to encapsulate XPathExpression functionality and provides a synchronized evaluation
 * which allows the usage in multithreaded environments.
 */
public class SynchronizedSaxonXPathExpression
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
	public SynchronizedSaxonXPathExpression(final XPathExpression xpe)
	{
		if (xpe == null)
			throw new IllegalArgumentException("-null- is not a valid XPathExpression");

		m_UnderlyingExpression = xpe;
	}

	/**
	 * Evaluates the underlying XPath expression and returns the result as string
	 * 
	 * @param item
	 *            The node or document we evaluate the XPath against
	 * @return The string result of XPath expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	public synchronized String queryString(final Item item) throws XPathExpressionException
	{
		// One instance is shared, so evaluations are serialized: a slow query blocks every other
		// thread using this expression.
		return (String) m_UnderlyingExpression.evaluate(item, XPathConstants.STRING);
	}

	/**
	 * Evaluates the underlying XPath expression and returns the first Object found as a node set
	 * 
	 * @param item
	 *            The node or document we evaluate the XPath against
	 * @return The first node in the node set result of the XPath expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	public synchronized NodeInfo querySingleNode(final Item item) throws XPathExpressionException
	{
		// Returns the first node in document order, or null when nothing matches.
		return (NodeInfo) m_UnderlyingExpression.evaluate(item, XPathConstants.NODE);
	}

	/**
	 * Evaluates the underlying XPath expression and returns the set of nodes as a node set
	 * 
	 * @param item
	 *            The node or document we evaluate the XPath against
	 * @return The set of nodes list result of the XPath expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	@SuppressWarnings("unchecked")
	public synchronized List<NodeInfo> queryNodes(final Item item) throws XPathExpressionException
	{
		final Object result = m_UnderlyingExpression.evaluate(item, XPathConstants.NODESET);
		// Null is turned into an empty list so callers can iterate without checking.
		if (result == null)
			return new ArrayList<>();
		else
			return (List<NodeInfo>) result;
	}

	/**
	 * Evaluates the underlying XPath expression and returns the set of objects as a node set
	 * 
	 * @param item
	 *            The node or document we evaluate the XPath against
	 * @return The set of objects list result of the XPath expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	public synchronized List<?> queryObjects(final Item item) throws XPathExpressionException
	{
		final Object result = m_UnderlyingExpression.evaluate(item, XPathConstants.NODESET);
		if (result == null)
			return new ArrayList<>();
		else
			return (List<?>) result;
	}

	/**
	 * Query the expression and qualify the result as a boolean, based on custom rules:<br>
	 * An empty result returns <code>false</code>.<br>
	 * Each result item is checked in order until one qualifies as <code>false</code>: an empty string, a
	 * <code>Boolean</code> false or any item that is neither a string, node, boolean nor number.<br>
	 * In all other cases return <code>true</code>.
	 * 
	 * @param item
	 *            The node or document we evaluate the XPath against
	 * 
	 * @return return the qualified value of expression evaluation
	 * @throws XPathExpressionException
	 *             if a internal error in XPath engine occurred
	 */
	public synchronized boolean queryQualifiedBoolean(final Item item) throws XPathExpressionException
	{
		// Starts true so a non-empty result stays true unless some item turns it false; for
		// example ("a", 3) gives true and ("a", "") gives false.
		boolean bXpathRes = true;

		// Calls another synchronized method on the same object; Java locks are reentrant, so this
		// does not deadlock.
		final List<?> resList = queryObjects(item);
		final int len = resList.size();
		if (len == 0)
			bXpathRes = false;

		for (int i = 0; i < len && bXpathRes; i++)
		{
			final Object resItem = resList.get(i);
			if (resItem instanceof String)
			{
				final String strResItem = (String) resItem;
				if (strResItem.isEmpty())
				{
					bXpathRes = false;
					break;
				}
			}
			else if (!(resItem instanceof NodeInfo))
			{
				if (resItem instanceof Boolean)
					bXpathRes = (Boolean) resItem;
				else if (resItem instanceof Number)
					bXpathRes = true;
				else
					bXpathRes = false;
			}

		}
		return bXpathRes;
	}

	/**
	 * Returns the string representation of the underlying XPath expression
	 */
	@Override
	public String toString()
	{
		return m_UnderlyingExpression.toString();
	}
}
