package com.prironix.commons.ui;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Extended {@link CDateTime} that provides a proper handling of
 * dropdown closures.
 */
public class CustomCDateTime extends CDateTime {
   
	/**
	 * Constructs a new instance of this class given its parent
     * and a style value describing its behavior and appearance.
	 */
	public CustomCDateTime(final Composite parent, final int iStyle) {
		super( parent, iStyle );
	}
	
	/** {@inheritDoc}
	 * @see org.eclipse.nebula.widgets.cdatetime.CDateTime#setOpen(boolean) */
	@Override
    public void setOpen(final boolean bOpen) {
        // Only a real state change is passed on, so repeated calls with the same value neither
        // reopen the dropdown nor trigger an extra redraw.
        if( isOpen() != bOpen ) {
            super.setOpen(bOpen);
            
            if( !bOpen ) {
                // After the dropdown closes, the whole shell area is redrawn, with all children
                // included, so no leftover pixels from the popup remain visible.
                Shell shell = this.getShell();
                shell.redraw(0, 0, shell.getBounds().width, shell.getBounds().height, true);
            }
        }
    }
}
