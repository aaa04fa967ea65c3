/*
 * Checks, inside the running OSGi framework, that the ui bundle is active and its activator holds
 * the framework's state for it, and that the XmlSchema package it imports is wired to the sys
 * bundle.
 */
package com.prironix.commons.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The ui bundle as Equinox starts it. */
class ActivatorTest {

	@Test
	void equinoxStartsThePlugin() {
		Activator plugin = Activator.getDefault();
		assertNotNull(plugin, "the lazy bundle started when its class was loaded");
		Bundle bundle = FrameworkUtil.getBundle(Activator.class);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertEquals(Activator.PLUGIN_ID, bundle.getSymbolicName());
		// The context kept by the activator must be the very object the framework gave this
		// bundle, not just an equal one.
		assertSame(bundle.getBundleContext(), Activator.getContext());
	}

	@Test
	void importedXmlSchemaPackageIsTheSysBundlesPatchedOne() throws Exception {
		// the fragment imports org.apache.ws.commons.schema as a caller's bundle does
		Class<?> schema = Class.forName("org.apache.ws.commons.schema.XmlSchema");
		// This checks which bundle defined the loaded class, so it fails if the import is wired to
		// any other provider of that package.
		assertEquals("com.prironix.commons.sys", FrameworkUtil.getBundle(schema).getSymbolicName());
	}
}
