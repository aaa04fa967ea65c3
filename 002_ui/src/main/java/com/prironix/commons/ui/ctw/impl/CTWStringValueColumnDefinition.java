package com.prironix.commons.ui.ctw.impl;

import java.util.Comparator;

import org.eclipse.jface.viewers.ColumnWeightData;

import com.prironix.commons.ui.ctw.ICTWNode;

/**
 * A column that is sortable by its string values (nodes without a value come first).
 */
public class CTWStringValueColumnDefinition extends CTWColumnDefinition {

	public CTWStringValueColumnDefinition(String strName, String strLabel, ColumnWeightData layoutData) {
		super(strName, strLabel, layoutData);
	}

	@Override
	public Comparator<? extends ICTWNode> getValueComparator() {
		// Sorts by the value stored under this column's name; a node whose value is null sorts
		// before every node that has one.
		return Comparator.comparing((ICTWNode node) -> node.getStringValue(getName()), Comparator.nullsFirst(Comparator.naturalOrder()));
	}
}
