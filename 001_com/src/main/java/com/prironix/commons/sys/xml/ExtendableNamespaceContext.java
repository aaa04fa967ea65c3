package com.prironix.commons.sys.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * NamespaceContext that supports additional contexts specified as parameter.<br>
 * Use to create a namespace context for different scopes.
 */
public class ExtendableNamespaceContext extends NameSpaceCtx {

	protected List<NameSpaceCtx> m_AdditionalContexts;

	/**
	 * Creates a new but empty instance
	 */
	public ExtendableNamespaceContext() {
		super();
		m_AdditionalContexts = new ArrayList<>();
	}

	/**
	 * Adds an additional context to this instance.<br>
	 * Contained prefixes, uris must be registered inside that context before! That's not uses by this methods to achieve good performance without memorizing.
	 * 
	 * @param addCtx
	 *            Context to add
	 */
	public void addAdditionalContext(NameSpaceCtx addCtx) {
		m_AdditionalContexts.add(addCtx);
	}

	/**
	 * Removes an additional that is currently associated to this instance
	 * 
	 * @param addCtx
	 *            Context to remove
	 */
	public void removeAdditionalContext(NameSpaceCtx addCtx) {
		// Removal uses equals, so only the first equal context is removed.
		m_AdditionalContexts.remove(addCtx);
	}

	@Override
	public String getNamespaceURI(String prefix) {
		// Own mappings are searched first, then the added contexts in the order they were added;
		// the first non-null answer is returned.
		String strRes = super.getNamespaceURI(prefix);
		if (strRes == null) {
			for (NameSpaceCtx curAddCtx : m_AdditionalContexts) {
				strRes = curAddCtx.getNamespaceURI(prefix);
				if (strRes != null) { // stop search (first-win)
					break;
				}
			}
		}
		return strRes;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		String strRes = super.getPrefix(namespaceURI);
		if (strRes == null) {
			for (NameSpaceCtx curAddCtx : m_AdditionalContexts) {
				strRes = curAddCtx.getPrefix(namespaceURI);
				if (strRes != null) { // stop search (first-win)
					break;
				}
			}
		}
		return strRes;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		List<String> res = new ArrayList<>();
		Iterator<String> it = super.getPrefixes(namespaceURI);
		while (it.hasNext()) {
			// Prefixes from all contexts are collected without removing duplicates, so a prefix
			// bound in two contexts appears twice.
			res.add(it.next());
		}
		for (NameSpaceCtx curAddCtx : m_AdditionalContexts) {
			it = curAddCtx.getPrefixes(namespaceURI);
			while (it.hasNext()) {
				res.add(it.next());
			}
		}
		return res.iterator();
	}

}
