package com.prironix.commons.ui.widgets.virtualTable;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

public class SSYVirtualTableViewer extends TableViewer
{
	public SSYVirtualTableViewer(Table table)
	{
		super (table);
	}	

	@Override
	public void setItemCount(int iCount)
	{
		// Only an empty count drops every element mapping first, so no stale element stays mapped
		// to a removed item; other counts go straight to the regular update.
		if (iCount == 0)
		{
			/////////////////////////////////////////////////
			//Explicitly drop all element mappings and items
			//before the regular item count update
			/////////////////////////////////////////////////
			unmapAllElements();
			doSetItemCount(iCount);
		}
		super.setItemCount(iCount);
	}
}
