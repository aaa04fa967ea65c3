package com.prironix.commons.ui;

/**
 * Represents an UI component, that is either focusable
 * or an UI component that represents another UI component,
 * which is focusable.
 */
public interface IFocusable {

	/**  Gets the currently used {@link FocusableControl}.
	 * @return The current {@link FocusableControl}.
	 */
	FocusableControl getFocusControl();
}
