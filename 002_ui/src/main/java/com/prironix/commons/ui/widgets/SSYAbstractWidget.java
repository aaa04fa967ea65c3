package com.prironix.commons.ui.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * <h1>{@link SSYAbstractWidget}</h1> The abstract base class for all widgets.
 */
public abstract class SSYAbstractWidget {

	/**
	 * The used root composite to host all other elements of the widget.<br>
	 * <br>
	 * NOTE: Initialised lazily to enable the creation of {@link Composite} sub classes. Use the {@link #getRootComposite()} method to
	 * access this attribute.
	 */
	private Composite m_cmpRoot;

	/**
	 * Constructor
	 * 
	 * @param cmpParent
	 *            The parent {@link Composite}
	 * @param iStyle
	 *            The style bits
	 */
	public SSYAbstractWidget(Composite cmpParent, int iStyle) {
		// createRootComposite runs here, before any subclass field initialisers, so overrides must
		// not rely on subclass fields.
		initRootComposite(cmpParent, iStyle);
	}

	/**
	 * Constructor<br>
	 * NOTE: Only to be used if the root composite is initialised later via {@link #initRootComposite(Composite, int)}.
	 */
	public SSYAbstractWidget() {
		// The root stays null until initRootComposite is called; isDisposed reports true until
		// then.
		super();
	}

	/**
	 * All initializations needed in order to create the root composite. Includes all required listeners for disposal.
	 * 
	 * @param cmpParent
	 *            The parent {@link Composite}
	 * @param iStyle
	 *            The style bits
	 */
	protected final void initRootComposite(Composite cmpParent, int iStyle) {
		// Later calls are ignored, so the first parent and style win.
		if (m_cmpRoot == null) {
			m_cmpRoot = createRootComposite(cmpParent, iStyle);
			// The hook runs however the root gets disposed, whether through dispose() or through
			// disposal of a parent.
			m_cmpRoot.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					disposeAdditionalResources();
				}
			});
		}
	}

	/**
	 * Creates the root composite required by the widget.
	 * 
	 * @param cmpParent
	 *            The parent {@link Composite}
	 * @param iStyle
	 *            The used style bits
	 * 
	 * @return The {@link Composite}
	 */
	protected Composite createRootComposite(Composite cmpParent, int iStyle) {
		return new Composite(cmpParent, iStyle);
	}

	/**
	 * Disposes all required resources not covered by the dispose event of the root {@link Composite}.
	 */
	protected abstract void disposeAdditionalResources();

	/**
	 * Disposes the widget by disposing its root {@link Composite}, which in turn releases the additional resources.
	 */
	public void dispose() {
		// Requires the root composite to have been initialised.
		getRootComposite().dispose();
	}

	/**
	 * If the root composite is defined and the root composite is not disposed, the method returns false. Otherwise, the method returns
	 * true.
	 * 
	 * @return Has the the element been disposed
	 */
	public boolean isDisposed() {
		// A root that was never created counts as disposed.
		if ((m_cmpRoot != null) && (!m_cmpRoot.isDisposed())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the root {@link Composite} of the widget.
	 * 
	 * @return The root {@link Composite}
	 */
	protected Composite getRootComposite() {
		return m_cmpRoot;
	}
}
