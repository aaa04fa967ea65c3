package com.prironix.commons.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Represents an abstract {@link KeyAdapter} to allow a handler of the {@link KeyEvent} when notified that
 * the user has pressed the CTRL + A combination on a the <tt>SWT</tt> control ,for which this handler is triggered.
 */
public abstract class AbstractSelectAllKeyPressedListener extends KeyAdapter {

    /** {@inheritDoc}
     * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent) */
    @Override
    public void keyPressed(KeyEvent evt) {
        // Masking with MODIFIER_MASK and comparing for equality means any extra modifier such as
        // SHIFT or ALT keeps the handler from firing. MOD1 is CTRL on most platforms and COMMAND
        // on macOS. keyCode is the lowercase 'a' even when caps lock is on.
        if (((evt.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1) && (evt.keyCode == 'a')) {
            // CTRL + A (or COMMAND + A for macOS)
            executeSelectAll(evt);
        }
    }

    /**
     * This <i>template method</i> is called when it is noticed that the user has pressed the CTRL + A combination.
     * The <tt>SWT</tt> {@link KeyEvent} provides information about the key event, that may be used to determine whether
     * or not the user selected all items in case of an <tt>SWT</tt> component, that may show multiple selectable items.
     * @param evt The {@link KeyEvent} providing necessary information about the key event.
     */
    protected abstract void executeSelectAll(KeyEvent evt);
}
