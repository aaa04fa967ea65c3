package com.prironix.commons.sys.utils.xml.saxhelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Represents an unchangeable QName-Path. To create a modifiable path use the ModifiableQNamePath class
 */
public class QNamePath {

	private static final String PATH_ELEMENT_SEPERATOR = "/";

	protected final LinkedList<String> m_qNames;

	/**
	 * The list is stored as passed, not copied; callers must not change it afterwards if the path
	 * is to stay unchanged.
	 */
	QNamePath(LinkedList<String> qNames) {
		m_qNames = qNames;
	}

	/**
	 * Returns the QName of the current element referenced by this path
	 * 
	 * @return the QName of the current element
	 */
	public String getElementQName() {
		// Throws NoSuchElementException on an empty path, for example one parsed from "" or "/".
		return m_qNames.getLast();
	}

	/**
	 * Resolves this path by one or more QName elements (adds the elements to the existing path) and returns a new QNamePath starting from the resolved path
	 * 
	 * @param strQNamePathElement
	 *            QName of an element or path which should be added to the current path
	 * @param morePathElements
	 *            Additional path elements, maybe simple QName elements or pathes containing '/'
	 * @return new QNamePath starting from the resolved path
	 * @throws NullPointerException
	 *             if an element of morePathElements is null
	 */
	public QNamePath resolve(String strQNamePathElement, String... morePathElements) {
		return resolve(this, strQNamePathElement, morePathElements);
	}

	/**
	 * Checks if this path starts with the pathToCheck
	 * 
	 * @param qNamePath
	 *            the path to check against this path
	 * @return true if this path starts with the pathToCheck
	 */
	public boolean startsWith(QNamePath qNamePath) {
		if (qNamePath == null)
			return false;
		// Prefix test: every element of the given path must match the start of this path. An empty
		// argument always matches, and a path starts with itself.
		return isMatchingPath(m_qNames.iterator(), qNamePath.m_qNames.iterator());
	}

	@Override
	public String toString() {
		return String.join(PATH_ELEMENT_SEPERATOR, m_qNames);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_qNames);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a QNamePath and a ModifiableQNamePath with equal elements are
		// not equal.
		if (getClass() != obj.getClass())
			return false;
		var other = (QNamePath) obj;
		if (m_qNames.size() != other.m_qNames.size())
			return false;
		// Sizes are already equal here, so a full match in either direction means equality.
		// Comparing from the last element tends to reject differing paths sooner, since the leaves
		// usually differ first.
		return isMatchingPath(m_qNames.descendingIterator(), other.m_qNames.descendingIterator());
	}

	/**
	 * Parses a new QNamePath from the passed path elements
	 * 
	 * @param strQNamePath
	 *            The base path which will be parsed and used as new path
	 * @param morePathElements
	 *            Additional path elements, maybe simple QName elements or pathes containing '/'
	 * @return new QNamePath
	 * @throws NullPointerException
	 *             if an element of morePathElements is null
	 */
	public static QNamePath parse(String strQNamePath, String... morePathElements) {
		return resolve(null, strQNamePath, morePathElements);
	}

	/**
	 * Matches when fullPathIterator runs out first or at the same time and every pair is equal,
	 * meaning the full path is a prefix of the tested one.
	 */
	private boolean isMatchingPath(final Iterator<String> iteratorToTest, final Iterator<String> fullPathIterator) {
		var bIsMatch = true;

		while (true) {
			if (!fullPathIterator.hasNext())
				break;
			if (!iteratorToTest.hasNext()) {
				bIsMatch = false;
				break;
			}

			if (!fullPathIterator.next().equals(iteratorToTest.next())) {
				bIsMatch = false;
				break;
			}
		}

		return bIsMatch;
	}

	private static QNamePath resolve(final QNamePath baseQNamePath, String strQNamePath, String... morePathElements) {
		var list = new LinkedList<String>();

		if (baseQNamePath != null)
			list.addAll(baseQNamePath.m_qNames);

		Objects.requireNonNull(strQNamePath, "Argument \"strQNamePath\" must not be -null-");

		// Splitting on "/" with blank segments skipped means "a//b/", "/a/b" and "a/b" all give
		// [a, b]. A segment of only spaces is dropped, but surrounding spaces in other segments
		// are kept.
		for (var strElementQName : strQNamePath.split(PATH_ELEMENT_SEPERATOR)) {
			if (!strElementQName.isBlank())
				list.add(strElementQName);
		}

		// A null vararg array itself, rather than a null element, would throw a
		// NullPointerException here without the message below.
		for (var strAnotherPath : morePathElements) {
			Objects.requireNonNull(strAnotherPath, "Argument \"morePathElements\" must not contain any -null- elements");

			for (var strElementQName : strAnotherPath.split(PATH_ELEMENT_SEPERATOR)) {
				if (!strElementQName.isBlank())
					list.add(strElementQName);
			}
		}
		return new QNamePath(list);
	}

}
