/*
 * Bundle activator whose start and stop hooks are both empty, so bundle start and stop do nothing.
 */
package com.prironix.commons.ui.webView;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
	}

	public void stop(BundleContext context) throws Exception {
	}
}
