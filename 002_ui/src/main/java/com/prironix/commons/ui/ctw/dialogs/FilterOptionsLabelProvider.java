/*
 * Supplies the tree column text: a filter option shows its own label, and any other element falls
 * back to the inherited ColumnLabelProvider text.
 */
package com.prironix.commons.ui.ctw.dialogs;

import com.prironix.commons.ui.ctw.ICTWFilterOption;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class FilterOptionsLabelProvider extends ColumnLabelProvider
{

	@Override
	public String getText(Object objElement)
	{
		String strText;
		if (objElement instanceof ICTWFilterOption)
		{
			ICTWFilterOption filterElement = (ICTWFilterOption)objElement;
			strText = filterElement.getLabel();
		}
		else
		{
			strText = super.getText(objElement);
		}
		return strText;
	}
	
}
