package com.prironix.commons.sys.utils.xml.saxhelper;

import java.util.Iterator;
import java.util.Objects;

/**
 * Provides the same functionality as QNamePath with extensions:<br>
 * - Wildcard * matching any single element
 */
public final class QNamePointer {

	private static final String PATH_ELEMENT_WILDCARD = "*";

	private final QNamePath m_qNamePath;

	private QNamePointer(QNamePath qNamePath) {
		m_qNamePath = qNamePath;
	}

	/**
	 * Resolves this path by one or more QName elements (adds the elements to the existing path) and returns a new QNamePointer starting from the resolved path
	 * 
	 * @param strQNamePathPattern
	 *            pattern for an element or path which should be added to the current path
	 * @param morePathElements
	 *            Additional pattern elements, maybe simple QName elements or pathes containing '/'
	 * @return new QNamePointer starting from the resolved path
	 * @throws NullPointerException
	 *             if an element of morePathElements is null
	 */
	public QNamePointer resolve(String strQNamePathPattern, String... morePathElements) {
		return new QNamePointer(m_qNamePath.resolve(strQNamePathPattern, morePathElements));
	}

	/**
	 * Checks if this pattern of this QNamePointer matches the passed path
	 * 
	 * @param qNamePath
	 *            the path to check against this pattern
	 * @return true if this pattern matches the path
	 */
	public boolean matches(QNamePath qNamePath) {
		// The comparison is by size and element order; "*" on either side matches any one element
		// but never stands for zero or several elements.
		var patternQNames = m_qNamePath.m_qNames;
		var pathQNames = qNamePath.m_qNames;

		if (patternQNames.size() != pathQNames.size())
			return false;

		// Either the pattern or the path may contain "*", since doesElementMatch treats the
		// wildcard the same on both sides.
		return isMatchingPath(pathQNames.descendingIterator(), patternQNames.descendingIterator());
	}

	/**
	 * Checks if the pattern of this QNamePointer matches the start of the passed path
	 * 
	 * @param qNamePath
	 *            the path to check against the pattern of this QNamePointer
	 * @return true if the pattern of this QNamePointer matches the start of the passed path
	 */
	public boolean matchesStart(QNamePath qNamePath) {
		return isMatchingPath(qNamePath.m_qNames.iterator(), m_qNamePath.m_qNames.iterator());
	}

	/**
	 * Parses a new QNamePointer from the passed path elements
	 * 
	 * @param strQNamePathPattern
	 *            The base path which will be parsed and used as new path
	 * @param morePathElements
	 *            Additional path elements, maybe simple QName elements or pathes containing '/'
	 * @return new QNamePointer
	 * @throws NullPointerException
	 *             if an element of morePathElements is null
	 */
	public static QNamePointer parse(String strQNamePathPattern, String... morePathElements) {
		return new QNamePointer(QNamePath.parse(strQNamePathPattern, morePathElements));
	}

	@Override
	public String toString() {
		return m_qNamePath.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_qNamePath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QNamePointer other = (QNamePointer) obj;
		return Objects.equals(m_qNamePath, other.m_qNamePath);
	}

	private boolean isMatchingPath(final Iterator<String> iteratorToTest, final Iterator<String> fullPathIterator) {
		var bIsMatch = true;

		while (true) {
			if (!fullPathIterator.hasNext())
				break;
			if (!iteratorToTest.hasNext()) {
				bIsMatch = false;
				break;
			}

			if (!doesElementMatch(fullPathIterator.next(), iteratorToTest.next())) {
				bIsMatch = false;
				break;
			}
		}

		return bIsMatch;
	}

	private boolean doesElementMatch(String strQNameFirst, String strQNameSecond) {
		// A wildcard on either side matches, so a path holding a literal "*" element also matches
		// any pattern element.
		if (PATH_ELEMENT_WILDCARD.equals(strQNameFirst))
			return true;
		if (PATH_ELEMENT_WILDCARD.equals(strQNameSecond))
			return true;

		return strQNameFirst.equals(strQNameSecond);
	}
}
