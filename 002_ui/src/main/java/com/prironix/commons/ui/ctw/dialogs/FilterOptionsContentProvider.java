/*
 * Feeds a JFace tree viewer from a filter provider. The provider given as the viewer input
 * supplies the root filter options, and each option then answers for its own children, its parent
 * and whether it has children. Any element of another type gets an empty array, a null parent or
 * false, so the tree simply ends there instead of failing a cast.
 */
package com.prironix.commons.ui.ctw.dialogs;

import com.prironix.commons.ui.ctw.ICTWFilterOption;
import com.prironix.commons.ui.ctw.ICTWFilterProvider;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class FilterOptionsContentProvider implements ITreeContentProvider
{

	/**
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object objInputElement) {
		Object[] elements = new Object[0]; //default: return an empty array
		if (objInputElement instanceof ICTWFilterProvider) {
			ICTWFilterProvider filter = (ICTWFilterProvider)objInputElement;
			// The root options are copied into a fresh array on each call. An input of any other
			// type, or null, keeps the empty default.
			elements = filter.getRootFilterOptions().toArray();
		}
		return elements;
	}
	
	/**
	 * @see ITreeContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object objParentElement) {
		Object[] children;
		if (objParentElement instanceof ICTWFilterOption) {
			ICTWFilterOption filterElement = (ICTWFilterOption)objParentElement;
			children = filterElement.getChildren().toArray();
		}
		else
		{
			children = new Object[0];
		}
		return children;
	}
	
	/**
	 * @see ITreeContentProvider#getParent(Object)
	 */
	public Object getParent(Object objElement) {
		Object objParent;
		if (objElement instanceof ICTWFilterOption) {
			ICTWFilterOption filterElement = (ICTWFilterOption)objElement;
			objParent = filterElement.getParent();
		}
		else
		{
			objParent = null;
		}
		return objParent;
	}
	
	/**
	 * @see ITreeContentProvider#hasChildren(Object)
	 */
	public boolean hasChildren(Object objElement) {
		boolean bChildren;
		if (objElement instanceof ICTWFilterOption) {
			ICTWFilterOption filterElement = (ICTWFilterOption)objElement;
			// The expand arrow comes from the option's own hasChildren, not from counting
			// getChildren, so the option must keep the two answers consistent.
			bChildren = filterElement.hasChildren();
		}
		else
		{
			bChildren = false;
		}
		return bChildren;
	}
	
}
