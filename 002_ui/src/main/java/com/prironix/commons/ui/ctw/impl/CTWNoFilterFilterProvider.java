package com.prironix.commons.ui.ctw.impl;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.prironix.commons.ui.ctw.ICTWFilterOption;
import com.prironix.commons.ui.ctw.ICTWFilterProvider;

/**
 * The filter provider of a ComfortTreeWidget whose caller offers no filter: no options, no text filter.
 */
public class CTWNoFilterFilterProvider implements ICTWFilterProvider {

	/**
	 * Every getter returns an empty or false value, so the tree shows neither filter options nor a
	 * text filter field.
	 */
	@Override
	public List<ICTWFilterOption> getRootFilterOptions() {
		return Collections.emptyList();
	}

	@Override
	public Set<ICTWFilterOption> getDefaultCheckedFilterOptions() {
		return Collections.emptySet();
	}

	@Override
	public boolean getDefaultIsTextFilterVisible() {
		return false;
	}
}
