package com.prironix.commons.sys.utils.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * RegistryWrapper runs Windows' "reg query". The build puts the stand-in stubs/reg/reg first on the PATH of the test
 * process and names its data file in REG_STUB_DATA (see the module's pom); this test writes that file.
 */
class RegistryWrapperTest {

	@Test
	void readsAValueFromRegQueryOutput() throws Exception {
		// Each line holds key, value name, type and data separated by tabs, as reg query prints
		// them; the final empty string ends the file with a newline.
		Files.writeString(Path.of(System.getenv("REG_STUB_DATA")), String.join("\n",
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\Example\tInstallDir\tREG_SZ\tC:\\Program Files\\Example",
				"HKEY_LOCAL_MACHINE\\SOFTWARE\\Example\tVersion\tREG_DWORD\t0x2", ""));
		assertEquals("C:\\Program Files\\Example", RegistryWrapper.getValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Example", "InstallDir"));
		// The data comes back as printed, so a REG_DWORD stays in hex form.
		assertEquals("0x2", RegistryWrapper.getValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Example", "Version"));
		// An unlisted value name gives null.
		assertNull(RegistryWrapper.getValue("HKEY_LOCAL_MACHINE\\SOFTWARE\\Example", "Missing"));
	}
}
