package com.prironix.commons.sys.utils.xml.saxhelper;

import java.util.LinkedList;

/**
 * A QName-Path which can be modified during processing of elements
 */
public class ModifiableQNamePath extends QNamePath {

	/**
	 * Create a new Modifiable QNamePath
	 */
	public ModifiableQNamePath() {
		// The path starts empty, so the first resolveChild call supplies the root element name.
		super(new LinkedList<String>());
	}

	/**
	 * Copy-Constructor which provides a copy of the given ModifiableQNamePath
	 * 
	 * @param p
	 *            path to create a copy from
	 */
	public ModifiableQNamePath(ModifiableQNamePath p) {
		// The list is copied, so later changes to either path do not affect the other.
		super(new LinkedList<String>(p.m_qNames));
	}

	/**
	 * Resolves a child path by adding an element-QName to the path
	 * 
	 * @param strChildElementQName
	 *            QName of the element
	 */
	public void resolveChild(String strChildElementQName) {
		m_qNames.add(strChildElementQName);
	}

	/**
	 * Resolves a parent path by removing the last element-QName from the path
	 */
	public void resolveParent() {
		// Throws NoSuchElementException when the path is already empty, so each call must pair
		// with an earlier resolveChild.
		m_qNames.removeLast();
	}

	/**
	 * Provides a unmodifiable immutable instance of this QNamePath
	 * 
	 * @return unmodifiable immutable instance of this QNamePath
	 */
	public QNamePath unmodifiable() {
		// The returned path holds a copy of the list, so later resolveChild and resolveParent
		// calls do not change it.
		return new QNamePath(new LinkedList<String>(m_qNames));
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		// Because QNamePath.equals compares classes, a ModifiableQNamePath never equals a plain
		// QNamePath with the same elements.
		return super.equals(o);
	}

}
