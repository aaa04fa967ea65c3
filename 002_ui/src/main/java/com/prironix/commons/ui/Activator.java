package com.prironix.commons.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * When it is necessary to have access to the bundle id of this bundle, use
 * this Activator to store the bundle id.
 */
public class Activator extends AbstractUIPlugin {

	/** The eclipse plugin id for this bundle. */
	public static final String PLUGIN_ID = "com.prironix.commons.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator s_Instance;

	// The bundle context
	private static BundleContext s_BundleContext;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugins#start(org.osgi.framework.BundleContext) */
	@Override
	public void start(final BundleContext context) throws Exception {
		// The superclass must start before the context is published, so callers of getContext
		// never see a plugin that is half started.
		super.start(context);
		setContext(context);
		s_Instance = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugins#stop(org.osgi.framework.BundleContext) */
	@Override
	public void stop(final BundleContext context) throws Exception {
		// This clears state in the reverse order of start, so getDefault and getContext return
		// null before the superclass tears down.
		s_Instance = null;
		setContext(null);
		super.stop(context);
	}

	/**
	 * A static method to access the current bundle context for this bundle.
	 * @return The bundle context.
	 */
	public static synchronized BundleContext getContext() {
		return s_BundleContext;
	}

	/**
	 * This is synchronized together with getContext so a context set on one thread is visible to
	 * readers on other threads. Passing null clears it.
	 */
	public static synchronized void setContext(BundleContext ctx) {
		s_BundleContext = ctx;
	}

	/**
	 * Gets the default singleton instance of this {@link AbstractUIPlugin} class.
	 * @return The default instance of the {@link AbstractUIPlugin}.
	 */
	public static Activator getDefault() {
		// This is null before start and after stop, so callers must expect null outside the
		// bundle's active period.
		return s_Instance;
	}
}
