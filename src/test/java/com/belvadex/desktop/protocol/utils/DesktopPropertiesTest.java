/*
 * Writes two properties files into /usr/local/idazki-desktop before the tests and copies the
 * bundled files over them afterwards, so the reads in between see this test's values layered over
 * the bundled defaults. The tests need write access to that directory, and the bundled copies stay
 * there afterwards.
 */
package com.belvadex.desktop.protocol.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both DesktopProperties classes: the system file of /usr/local/idazki-desktop over the bundled
 * defaults, a proxy value over a main value.
 */
class DesktopPropertiesTest {

	private static final Path SYSTEM = Paths.get("/usr/local/idazki-desktop");
	private static final Path SHIPPED = Paths.get("src/main/resources/resources");

	@BeforeAll
	static void systemFiles() throws Exception {
		Files.createDirectories(SYSTEM);
		// connectTimeOut is present but empty, and the proxy value in this file is overridden by
		// the one in the proxy file.
		Files.write(SYSTEM.resolve("izenpesigner-desktop.properties"),
				List.of("connectTimeOut=", "proxy=ignored:1", "showCNPinDialog=yes"));
		Files.write(SYSTEM.resolve("izenpesigner-proxy.properties"), List.of("proxy=sistema:3128", "proxyAuto=FALSE"));
	}

	@AfterAll
	static void shippedFiles() throws Exception {
		for (String name : List.of("izenpesigner-desktop.properties", "izenpesigner-proxy.properties")) {
			Files.copy(SHIPPED.resolve(name), SYSTEM.resolve(name), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	void systemValueWinsOverDefault() {
		// An empty value reads as an empty string, not null.
		assertEquals("", DesktopProperties.getPropertyString("connectTimeOut"));
		assertEquals("sistema:3128", DesktopProperties.getPropertyString("proxy"));
		// readTimeOut is missing from both system files, so 60000 comes from the bundled defaults,
		// and a key found nowhere gives null.
		assertEquals("60000", DesktopProperties.getPropertyString("readTimeOut"));
		assertNull(DesktopProperties.getPropertyString("noSuchKey"));
		assertFalse(DesktopProperties.getPropertyBoolean("proxyAuto"));
		assertTrue(DesktopProperties.getPropertyBoolean("enableMozillaKeyStore"));

		assertEquals("sistema:3128", belvadex.lib.utils.DesktopProperties.getPropertyString("proxy"));
		// For enablePkcs11 the library's string reader returns the bundled value, false.
		assertEquals("false", belvadex.lib.utils.DesktopProperties.getPropertyString("enablePkcs11"));
		// The library's readers default to true, or to false, for a key the system file lacks.
		assertTrue(belvadex.lib.utils.DesktopProperties.getPropertyBoolean("enablePkcs11"));
		assertFalse(belvadex.lib.utils.DesktopProperties.getPropertyBooleanDefaultFalse("enablePkcs11"));
		// A value of yes is not read as true.
		assertFalse(belvadex.lib.utils.DesktopProperties.getPropertyBooleanDefaultFalse("showCNPinDialog"));
	}
}
