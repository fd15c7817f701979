/*
 * Tests that XMLUtilsExtension.selectElement finds an element by namespace URI and local name,
 * searching below and after the start node and ignoring prefixes, and that it gives null when
 * nothing matches.
 */
package org.apache.xml.security.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XMLUtilsExtensionTest {

	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

	@Test
	void findsElementByNamespaceAndLocalNameInDepthAndSiblings() throws Exception {
		// Element a holds a CertificateValues in another namespace, so finding the deep one under
		// b/c shows the search compares namespaces, not local names alone.
		String xml = "<r xmlns:x='" + XADES + "' xmlns:o='urn:other'>"
				+ "<a><o:CertificateValues id='other'/></a>"
				+ "<b><c><x:CertificateValues id='deep'/></c></b>"
				+ "<x:RevocationValues id='sibling'/></r>";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This is needed so that elements carry namespace URIs for the search to compare.
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// There is no whitespace between tags, so the first child is element a and not a text
		// node.
		Element first = (Element) document.getDocumentElement().getFirstChild();

		assertEquals("deep", XMLUtilsExtension.selectElement(first, XADES, ConstantsExtension._TAG_CERTIFICATE_VALUES).getAttribute("id"));
		assertEquals("sibling", XMLUtilsExtension.selectElement(first, XADES, ConstantsExtension._TAG_REVOCATION_VALUES).getAttribute("id"));
		assertEquals("other", XMLUtilsExtension.selectElement(document, "urn:other", "CertificateValues").getAttribute("id"));
		assertNull(XMLUtilsExtension.selectElement(first, XADES, ConstantsExtension._TAG_CRL_VALUES));
	}
}
