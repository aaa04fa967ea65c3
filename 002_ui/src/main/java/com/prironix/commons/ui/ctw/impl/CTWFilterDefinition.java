package com.prironix.commons.ui.ctw.impl;

import java.util.Set;

import com.prironix.commons.ui.ctw.ICTWFilterDefinition;
import com.prironix.commons.ui.ctw.ICTWFilterOption;

/**
 * The current filter settings of a ComfortTreeWidget, as handed to its nodes.
 */
public class CTWFilterDefinition implements ICTWFilterDefinition {

	private final String m_strTextFilterDescriptor;
	/**
	 * The set is held by reference, so later changes by the caller show through
	 * getActiveFilterOptions.
	 */
	private final Set<ICTWFilterOption> m_ActiveFilterOptions;

	/**
	 * @param strTextFilterDescriptor
	 *            the filter text, "" for no text filter
	 * @param activeFilterOptions
	 *            the checked filter options
	 */
	public CTWFilterDefinition(String strTextFilterDescriptor, Set<ICTWFilterOption> activeFilterOptions) {
		// Nothing is checked; the empty string, not null, stands for no text filter.
		m_strTextFilterDescriptor = strTextFilterDescriptor;
		m_ActiveFilterOptions = activeFilterOptions;
	}

	@Override
	public String getTextFilterDescriptor() {
		return m_strTextFilterDescriptor;
	}

	@Override
	public Set<ICTWFilterOption> getActiveFilterOptions() {
		return m_ActiveFilterOptions;
	}
}
