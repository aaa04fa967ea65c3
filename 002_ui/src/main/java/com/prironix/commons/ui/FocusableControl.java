package com.prironix.commons.ui;

import org.eclipse.swt.widgets.Control;

/**
 * Is a simple wrapper around some UI component, that can be focused.
 */
public class FocusableControl {
	
	/** The instace of the {@link Control} to be managed by this wrapper. */
	private final Control m_Control;
	
	/**
	 * Constructs a new instance of this {@link FocusableControl} class.
	 * @param control The {@link Control} that can be managed by this wrapper.
	 */
	public FocusableControl( Control control ) {
		m_Control = control;
	}
	
	/** @return {@code True}, if this {@link Control} could possibly be focused. */
	public boolean canFocus() {
		// A null control, or one that is hidden or disabled, counts as not focusable. The other
		// methods then return false without touching it.
		if( ( m_Control != null ) && m_Control.isVisible() && m_Control.isEnabled() ) {
			return true;
		}
		return false;
	}
	
	/** @return {@code True}, if this {@link Control} is focused. */
	public boolean isFocused() {
		// canFocus is checked first so isFocusControl is never called on a null control.
		if( canFocus() && m_Control.isFocusControl() ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Force this {@link Control} managed by this {@link FocusableControl}'s instance to be focused.
	 * @return {@code True}, that this {@link Control} could be focused.
	 */
	public boolean forceFocus() {
		// This returns true only when SWT actually gave focus to the control. forceFocus may still
		// fail even on a visible, enabled control.
		if( canFocus() && m_Control.forceFocus() ) {
			return true;
		}
		return false;
	}
}
