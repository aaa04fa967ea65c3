package com.prironix.commons.sys.xml;

import org.w3c.dom.Node;

/**
 * Decides whether a node matches during a tree walk.
 */
@FunctionalInterface
public interface IXmlNodeWalkMatcher
{
    /**
     * Returns true when the node should be treated as a match.
     */
    boolean isMatching (Node aNode);
}
