/*
 * Lets TreeSearcher walk any tree by parent and child links and test each node against a pattern
 * and a scope.
 */
package com.prironix.commons.sys.search.tree;

import java.util.List;
import java.util.regex.Pattern;

public interface ISearchableTreeProvider<E> {

	E getFirstNode();

	E getLastNode();

	List<? extends E> getRootNodes();

	List<? extends E> getChildNodes(E node);

	E getParentNode(E parentOfNode);

	boolean nodeMatchesPattern(E node, Pattern p, int iScope);
}
