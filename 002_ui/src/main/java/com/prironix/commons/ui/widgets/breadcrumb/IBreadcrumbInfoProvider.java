package com.prironix.commons.ui.widgets.breadcrumb;

import org.eclipse.swt.graphics.Image;

/**
 * <h1>{@link IBreadcrumbInfoProvider}</h1> This interface provides the information about the Breadcrumb elements.
 * <br>
 * <br>
 * 
 * @see IBreadcrumbSelectionHandler
 */
public interface IBreadcrumbInfoProvider {

	/**
	 * Returns the parent {@link Object} of the given element {@link Object}.<br>
	 * If the given element doesn't have a parent, return null.
	 * 
	 * @param objElement
	 *            The individual element {@link Object}
	 * 
	 * @return The parent element {@link Object}
	 */
	public Object getParent(Object objElement);

	/**
	 * Returns the label {@link String} of the given element {@link Object}.
	 * 
	 * @param objElement
	 *            The individual element {@link Object}
	 * 
	 * @return The label {@link String}
	 */
	public String getLabel(Object objElement);

	/**
	 * Returns the tooltip {@link String} of the given element {@link Object}.
	 * 
	 * @param objElement
	 *            The individual element {@link Object}
	 * 
	 * @return The tooltip {@link String}
	 */
	public String getTooltip(Object objElement);

	/**
	 * Returns the {@link Image} of the given element {@link Object}.
	 * 
	 * @param objElement
	 *            The individual element {@link Object}
	 * 
	 * @return The {@link Image}
	 */
	public Image getImage(Object objElement);
}
