package com.prironix.commons.ui.widgets.detailsViewer;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * interface for the label provider of the {@link DetailsViewer}
 */
public interface IDetailsLabelProvider
{
	/**
	 * returns the headline, which should be shown in the details viewer. <code>null</code> is
	 * allowed and will be interpreted as empty string.
	 * 
	 * @param element
	 * @return headline
	 */
	String getHeadline(
			Object element);

	/**
	 * returns the message, which is shown below the headline. <code>null</code> is allowed and
	 * will be interpreted as empty string.
	 * 
	 * @param element
	 * @return message
	 */
	String getMessage(
			Object element);

	/**
	 * returns the icon, which should be shown in the details viewer. <code>null</code> is allowed
	 * and won't be shown.
	 * 
	 * @param element
	 * @return icon
	 */
	Image getIcon(
			Object element);

	/**
	 * returns a List holding state images, which will be shown next to the headline. A valid
	 * empty List can be returned to indicate that no state images should be shown. The
	 * effect is the same if <code>null</code> is returned, which is allowed.
	 * 
	 * @param element
	 * @return
	 */
	List<Image> getStateImages(
			Object element);

	/**
	 * additionally disposes icon and state images
	 */
	void dispose();
}
