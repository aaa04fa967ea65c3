/*
 * Asserts that each of the three Mac OS X folder lookups on MacOSXSystemDirProvider fails with
 * SystemDirProviderException error code EC0006. Only the documents lookup also checks that the
 * message equals EC0006_MSG.
 */
package com.prironix.commons.sys.utils.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MacOSXSystemDirProviderTest {

	@Test
	void withoutApplesFileManagerEveryFolderEndsInErrorCode6() {
		SystemDirProviderException e = assertThrows(SystemDirProviderException.class, MacOSXSystemDirProvider::getUserDocumentsPath);
		assertEquals(SystemDirProviderException.EC0006, e.getErrorCode());
		assertEquals(SystemDirProviderException.EC0006_MSG, e.getMessage());
		// The next two checks compare with the literal 6, so they pass only while EC0006 keeps
		// that value.
		assertEquals(6, assertThrows(SystemDirProviderException.class, MacOSXSystemDirProvider::getUserLibraryApplicationSupportPath).getErrorCode());
		assertEquals(6, assertThrows(SystemDirProviderException.class, MacOSXSystemDirProvider::getLocalLibraryApplicationSupportPath).getErrorCode());
	}
}
