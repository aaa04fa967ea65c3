package com.prironix.commons.ui.widgets.breadcrumb;

/**
 * <h1>{@link IBreadcrumbSelectionHandler}</h1> The selection handler handles selections on the Breadcrumb elements.
 * <br>
 * <br>
 * 
 * @see IBreadcrumbInfoProvider
 */
public interface IBreadcrumbSelectionHandler {

	/**
	 * The handler method for selecting an element from the Breadcrumb.
	 * 
	 * @param objElement
	 *            The individual element {@link Object}
	 */
	public void breadcrumbElementSelected(Object objElement);
}
