package com.belvadex.desktop.protocol.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvadex.idazki.protocol.services.vo.IdazkiProtocolVersionVO;

import org.junit.jupiter.api.Test;

class DesktopUtilsTest {

	@Test
	void protocolUrlGivesServiceTokenAndRequestKind() {
		// The letter before the token picks the scheme: s gives https and h gives http, and a
		// trailing slash after the token is dropped.
		assertEquals("https://signer.example:9080/rest", DesktopUtils.getServiceURL("idazki://signer.example:9080/rest/s/t0k3n"));
		assertEquals("http://signer.example:9080/rest", DesktopUtils.getServiceURL("idazki://signer.example:9080/rest/h/t0k3n"));
		assertEquals("t0k3n", DesktopUtils.getToken("idazki://signer.example:9080/rest/h/t0k3n/"));
		// A hello URL has /hello after the token, and its service URL keeps the whole path before
		// the scheme letter.
		String hello = "idazki://signer.example:9080/WAS/rest/api/v1/s/ae4b3e9b/hello";
		assertTrue(DesktopUtils.isSayHelloRequest(hello));
		assertEquals("https://signer.example:9080/WAS/rest/api/v1", DesktopUtils.getServiceURLSayHello(hello));
		assertEquals("ae4b3e9b", DesktopUtils.getTokenSayHello(hello));
		assertFalse(DesktopUtils.isSayHelloRequest(null));
		// The scheme matches regardless of case.
		assertTrue(DesktopUtils.isIdazkiAbout("IDAZKI://about"));
		assertTrue(DesktopUtils.isIdazkiIdle("idazki://idle"));
		assertFalse(DesktopUtils.isIdazkiIdle("idazki://about"));
	}

	@Test
	void clientVersionIsCheckedAgainstTheServiceVersions() {
		// In order: client min 1.0 and max 2.0, the three rest-server versions 2.0, client last
		// 2.0, then the repository URL.
		IdazkiProtocolVersionVO service = new IdazkiProtocolVersionVO("1.0", "2.0", "2.0", "2.0", "2.0", "2.0", "http://example");
		// A text suffix does not stop the ranking: 2.1-casads is above max 2.0, 0.0.1-vadsas is
		// below min 1.0, and 1.09.1-cvasa is below last 2.0 and so can be updated, while 2.0.0
		// equals last.
		assertTrue(DesktopUtils.isClientTooNew(service, "2.1-casads"));
		assertFalse(DesktopUtils.isClientTooNew(service, "2.0"));
		assertTrue(DesktopUtils.isClientTooOld(service, "0.0.1-vadsas"));
		assertFalse(DesktopUtils.isClientTooOld(service, "1.0"));
		assertTrue(DesktopUtils.isClientUpdateable(service, "1.09.1-cvasa"));
		assertFalse(DesktopUtils.isClientUpdateable(service, "2.0.0"));
		assertEquals(DesktopUtils.IDAZKI_VERSION, DesktopUtils.getClientVersion());
	}
}
