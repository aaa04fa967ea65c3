package com.prironix.commons.ui;

import org.eclipse.swt.widgets.Link;

/**
 * Represents data for a help section containing a help text.
 */
public class HelpSectionData {
	private final Link m_LnkHelpText;
	
	/**
	 * Constructs a new instance for the given Link widget.
	 */
	public HelpSectionData(final Link lnkHelpText) {
		m_LnkHelpText = lnkHelpText;
	}
	
	/**
	 * Sets a message to be displayed in the associated Link widget.
	 * @param strMsg the message to be displayed
	 */
	public void setMessage(final String strMsg) {
		// Setting the text alone does not resize the Link. Laying out the parent with changed and
		// all set lets the new text get its space.
		m_LnkHelpText.setText(strMsg);
		//...this is not enough so that the message element is really visible:
		m_LnkHelpText.getParent().layout(true, true);
	}
}
