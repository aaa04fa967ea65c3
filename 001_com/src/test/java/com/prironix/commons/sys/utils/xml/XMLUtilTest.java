package com.prironix.commons.sys.utils.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.ls.LSException;
import org.xml.sax.SAXException;

import com.prironix.commons.sys.utils.ResettableFileInputStream;

class XMLUtilTest {

	/** A control character as a character reference: refused by XML 1.0, allowed by XML 1.1. */
	private static final String XML10_WITH_CONTROL_CHAR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><r a=\"1\">x&#1;y</r>";

	@Test
	void parsesAndSerialisesADocument() throws Exception {
		Document doc = XMLUtil.parseXML("<?xml version=\"1.0\"?><r xmlns=\"urn:t\"><c>text</c></r>".getBytes(StandardCharsets.UTF_8));
		assertEquals("urn:t", doc.getDocumentElement().getNamespaceURI());
		doc.getDocumentElement().setAttribute("n", "v");
		String out = new String(XMLUtil.serializeXML(doc, false), StandardCharsets.UTF_8);
		assertTrue(out.contains("<c>text</c>"), out);
		assertTrue(out.contains("n=\"v\""), out);
	}

	@Test
	void invalidXml10CharactersAreRetriedAsXml11() throws Exception {
		byte[] bytes = XML10_WITH_CONTROL_CHAR.getBytes(StandardCharsets.UTF_8);
		Document doc = XMLUtil.parseXML(bytes);
		assertEquals("x\u0001y", doc.getDocumentElement().getTextContent());
		assertEquals("1.0", doc.getXmlVersion());
		assertArrayEquals(XML10_WITH_CONTROL_CHAR.getBytes(StandardCharsets.UTF_8), bytes, "the caller's bytes stay as they were");
	}

	@Test
	void streamsAreRetriedOnlyWhenResettable(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("in.xml"), XML10_WITH_CONTROL_CHAR);
		try (ResettableFileInputStream in = new ResettableFileInputStream(file.toFile())) {
			assertEquals("x\u0001y", XMLUtil.parseXML(in).getDocumentElement().getTextContent());
		}
		assertThrows(SAXException.class, () -> XMLUtil.parseXML(new ByteArrayInputStream(XML10_WITH_CONTROL_CHAR.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	void externalEntitiesAreNotResolved(@TempDir Path dir) throws Exception {
		Path secret = Files.writeString(dir.resolve("secret.txt"), "SECRET");
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY e SYSTEM \"" + secret.toUri() + "\">]><r>&e;</r>";
		Document doc = XMLUtil.parseXML(xml.getBytes(StandardCharsets.UTF_8));
		assertFalse(doc.getDocumentElement().getTextContent().contains("SECRET"));

		Path dtd = Files.writeString(dir.resolve("r.dtd"), "<!ATTLIST r a CDATA \"fromDtd\">");
		Document withDtd = XMLUtil.parseXML(("<?xml version=\"1.0\"?><!DOCTYPE r SYSTEM \"" + dtd.toUri() + "\"><r/>").getBytes(StandardCharsets.UTF_8));
		assertFalse(withDtd.getDocumentElement().hasAttribute("a"), "the external DTD is not loaded");
	}

	@Test
	void invalidCharactersAreRemovedWhenSerialisingWithAutocorrection() throws Exception {
		Document doc = XMLUtil.parseXML(XML10_WITH_CONTROL_CHAR.getBytes(StandardCharsets.UTF_8));
		doc.getDocumentElement().setAttribute("b", "p\u0002q");
		assertThrows(LSException.class, () -> XMLUtil.serializeXML(doc, false));
		String out = new String(XMLUtil.serializeXML(doc, true), StandardCharsets.UTF_8);
		assertTrue(out.contains(">xy</r>"), out);
		assertTrue(out.contains("b=\"pq\""), out);
	}

	@Test
	void processingInstructionNeedsTargetAndData() throws Exception {
		byte[] xml = "<?xml version=\"1.0\"?><?app mode=on?><r/>".getBytes(StandardCharsets.UTF_8);
		assertTrue(XMLUtil.hasProcessingInstruction("app", "mode=on", xml));
		assertFalse(XMLUtil.hasProcessingInstruction("app", "mode=off", xml));
		assertFalse(XMLUtil.hasProcessingInstruction("other", "mode=on", xml));
	}

	@Test
	void streamWriterAndLocalNames() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLStreamWriter writer = XMLUtil.getXMLStreamWriter(out, "UTF-8");
		writer.writeStartDocument("UTF-8", "1.0");
		writer.writeStartElement(XMLUtil.simpleEscapeLocalname("1st-item"));
		writer.writeCharacters("a<b");
		writer.writeEndElement();
		writer.writeEndDocument();
		writer.close();
		assertEquals("<?xml version='1.0' encoding='UTF-8'?><a1stitem>a&lt;b</a1stitem>", out.toString(StandardCharsets.UTF_8));
		assertEquals("name", XMLUtil.simpleEscapeLocalname("name"));
	}
}
