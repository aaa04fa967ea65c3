package com.prironix.commons.sys.xml;

import org.w3c.dom.Node;

/**
 * Callback that processes a single node during a tree walk.
 */
@FunctionalInterface
public interface IXmlNodeProcessor
{
    /**
     * The return value is handed back to the tree walk that calls this.
     */
    boolean process (Node aNode);
}
