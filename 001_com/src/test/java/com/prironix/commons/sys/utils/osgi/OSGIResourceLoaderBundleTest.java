/*
 * Loads resources through OSGIResourceLoader, with a class naming where to look. It checks that a
 * manifest read from the sys bundle names that bundle, and that a missing resource returns null.
 * It also checks that a boot class such as String still resolves.
 */
package com.prironix.commons.sys.utils.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.Activator;

/** Resources of the sys bundle, loaded through a class's bundle class loader inside Equinox. */
class OSGIResourceLoaderBundleTest {

	@Test
	void loadsABundleResourceThroughTheClassLoader() throws Exception {
		// The stream is closed by try-with-resources even if an assertion fails.
		try (InputStream in = OSGIResourceLoader.getResourceAsStream("/META-INF/MANIFEST.MF", Activator.class)) {
			assertNotNull(in, "a leading '/' works with the bundle class loader");
			String manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(true, manifest.contains("Bundle-SymbolicName: com.prironix.commons.sys"), manifest);
		}
		URL url = OSGIResourceLoader.getResourceAsURL("com/prironix/commons/sys/Activator.class", Activator.class);
		assertNotNull(url);
		// A missing resource gives null rather than an exception.
		assertNull(OSGIResourceLoader.getResourceAsStream("no/such/resource.txt", Activator.class));
		// String has no bundle loader, so the lookup must go through the system class loader.
		assertNotNull(OSGIResourceLoader.getResourceAsURL("java/lang/String.class", String.class), "the system loader for boot classes");
	}
}
