/*
 * Identifies which key ended a cell edit: Enter, Tab, Shift+Enter or Shift+Tab.
 */
package com.prironix.commons.ui.cellediting;

public enum ApplyAction {
    CR, TAB, SHIFT_CR, SHIFT_TAB;
}
