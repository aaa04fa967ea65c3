package com.prironix.commons.sys.xml;

import org.w3c.dom.NodeList;

/**
 * Utility class to handle an XML node list.
 */
public final class XmlNodeListProcessor
{
	/**
	 * The node list processor.
	 */
	private final IXmlNodeProcessor m_processor;

	/**
	 * Constructs a new node list processor for given processor.
	 *
	 * @param processor
	 *            A processor which handles the node according to current purpose.
	 */
	public XmlNodeListProcessor(final IXmlNodeProcessor processor)
	{
		m_processor = processor;
	}

	/**
	 * Process the given node list.
	 *
	 * @param nodes
	 *            XML node list.
	 */
	public void process(final NodeList nodes)
	{
		// The length is read again on each pass, so a live list that shrinks while being processed
		// ends the loop early instead of failing.
		for (int iNodeIdx = 0; iNodeIdx < nodes.getLength(); iNodeIdx++)
		{
			// Process the current node; stop when the processor returns false.
			if (!m_processor.process(nodes.item(iNodeIdx)))
				break;
		}
	}
}
