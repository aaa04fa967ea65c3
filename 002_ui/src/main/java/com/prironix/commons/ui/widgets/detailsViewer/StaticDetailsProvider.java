/*
 * Gives a DetailsViewer the same headline, message and icon for every element, ignoring the
 * element argument, and never supplies state images.
 */
package com.prironix.commons.ui.widgets.detailsViewer;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class StaticDetailsProvider implements IDetailsLabelProvider
{
	private final String m_strHeadline;
	private final String m_strMessage;
	private final Image m_image;

	/**
	 * constructor
	 * 
	 * @param strHeadline
	 * @param strMessage
	 * @param image
	 */
	public StaticDetailsProvider(
			String strHeadline,
			String strMessage,
			Image image) {
		this.m_strHeadline = strHeadline;
		this.m_strMessage = strMessage;
		this.m_image = image;
	}

	/**
	 * constructor, same as <code>StaticDetailsProvider(strHeadline, strMessage, null)</code>
	 * 
	 * @param strHeadline
	 * @param strMessage
	 */
	public StaticDetailsProvider(
			String strHeadline,
			String strMessage) {
		// A null icon leaves DetailsViewer's icon label without an image.
		this(strHeadline,
			strMessage,
			null);
	}

	@Override
	public String getHeadline(
			Object element) {
		return this.m_strHeadline;
	}

	@Override
	public String getMessage(
			Object element) {
		return this.m_strMessage;
	}

	@Override
	public Image getIcon(
			Object element) {
		return this.m_image;
	}

	/**
	 * The icon passed in is not disposed here, so whoever created it must still dispose it.
	 */
	@Override
	public void dispose() {
		// nothing to do here
	}

	@Override
	public List<Image> getStateImages(
			Object element) {
		// Null makes DetailsViewer.setInput exclude the state-image composite from layout, the
		// same as an empty list.
		return null;
	}
}
