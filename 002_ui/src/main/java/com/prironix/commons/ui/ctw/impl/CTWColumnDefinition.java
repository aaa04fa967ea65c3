package com.prironix.commons.ui.ctw.impl;

import java.util.Comparator;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;

import com.prironix.commons.ui.ctw.ICTWNode;

/**
 * Definition of a column of a ComfortTreeWidget: its unique name, its header label and its layout
 * data. A plain definition is neither editable nor sortable.
 */
public class CTWColumnDefinition {

	private final String m_strName;
	private final String m_strLabel;
	/**
	 * Kept as ColumnWeightData but handed out as the wider ColumnLayoutData type.
	 */
	private final ColumnWeightData m_LayoutData;
	/**
	 * Editable is the only setting that can change; name, label and layout are fixed at
	 * construction.
	 */
	private boolean m_bEditable = false;

	/**
	 * @param strName
	 *            the unique name of the column, must not be <code>null</code>
	 * @param strLabel
	 *            the header text
	 * @param layoutData
	 *            the width of the column, must not be <code>null</code>
	 */
	public CTWColumnDefinition(String strName, String strLabel, ColumnWeightData layoutData) {
		// Nothing is checked here; the caller has to keep name and layout data non-null.
		m_strName = strName;
		m_strLabel = strLabel;
		m_LayoutData = layoutData;
	}

	public String getName() {
		return m_strName;
	}

	public String getLabel() {
		return m_strLabel;
	}

	public ColumnLayoutData getLayoutData() {
		return m_LayoutData;
	}

	/**
	 * @return the alignment of the column's values: {@link SWT#LEFT}
	 */
	public int getValueAlignment() {
		return SWT.LEFT;
	}

	/**
	 * @return the comparator that sorts the nodes by this column; <code>null</code> if the column is not
	 *         sortable
	 */
	public Comparator<? extends ICTWNode> getValueComparator() {
		// Callers have to check for null before sorting by this column.
		return null;
	}

	public boolean isEditable() {
		return m_bEditable;
	}

	public void setEditable(boolean bEditable) {
		m_bEditable = bEditable;
	}
}
