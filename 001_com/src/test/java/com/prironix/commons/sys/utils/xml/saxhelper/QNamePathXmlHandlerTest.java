/*
 * Drives QNamePathXmlHandler subclasses through a JDK SAX parser. Each subclass overrides
 * startElement and endElement, which receive the element's slash-separated QNamePath. endElement
 * also receives the character blocks collected for that element. The tests cover reuse of one
 * handler across documents, blank-block handling, turning callback exceptions into
 * SAXParseException, and the path and wildcard-pointer helpers.
 */
package com.prironix.commons.sys.utils.xml.saxhelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

class QNamePathXmlHandlerTest {

	/**
	 * The handler is not a SAX handler itself; getSaxHandler returns the adapter that the parser
	 * calls.
	 */
	private static void parse(String xml, QNamePathXmlHandler handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler.getSaxHandler());
	}

	@Test
	void tracksElementPathsAndTheirText() throws Exception {
		// "*" matches exactly one element, so "lines" satisfies the middle step.
		QNamePointer items = QNamePointer.parse("order/*/item");
		List<String> seen = new ArrayList<>();
		List<QNamePath> kept = new ArrayList<>();
		// With the true argument, " pear " is reported as "pear" and the note's trailing blank
		// block is dropped. The no-argument handler below keeps a blank " " block.
		QNamePathXmlHandler handler = new QNamePathXmlHandler(true) {
			@Override
			public void startElement(QNamePath elementPath, Attributes attributes) {
				kept.add(elementPath);
				if (items.matches(elementPath)) {
					seen.add("start " + elementPath + " id=" + attributes.getValue("id"));
				}
			}

			@Override
			public void endElement(QNamePath elementPath, Characters blocks) {
				if (items.matches(elementPath)) {
					seen.add(elementPath.getElementQName() + "=" + blocks.asText());
				} else if (elementPath.equals(QNamePath.parse("order/note"))) {
					// Child elements split the note's text into blocks, so "a<b/>c<b/>  " yields
					// [a, c] once the blank tail is ignored.
					seen.add("note " + blocks.asList());
				}
			}
		};
		String xml = "<order><lines><item id='1'>apple</item><item id='2'> pear </item></lines><note>a<b/>c<b/>  </note></order>";
		parse(xml, handler);
		// Parsing twice with the same handler must produce the same events again, so the expected
		// list is the single run repeated.
		parse(xml, handler); // the same handler serves the next document
		List<String> once = List.of("start order/lines/item id=1", "item=apple", "start order/lines/item id=2", "item=pear", "note [a, c]");
		List<String> twice = new ArrayList<>(once);
		twice.addAll(once);
		assertEquals(twice, seen);
		assertEquals("order/lines/item", kept.get(2).toString(), "a path kept from a callback stays as it was given");
	}

	@Test
	void blankBlocksAreKeptUnlessIgnored() throws Exception {
		List<QNamePathXmlHandler.Characters> blocks = new ArrayList<>();
		QNamePathXmlHandler handler = new QNamePathXmlHandler() {
			@Override
			public void endElement(QNamePath elementPath, Characters text) {
				blocks.add(text);
			}
		};
		// Blocks are recorded in end-element order: <b/> first, then <a>.
		parse("<a> <b/>x</a>", handler);
		assertEquals(List.of(""), blocks.get(0).asList()); // <b/>: one empty block
		assertEquals(List.of(" ", "x"), blocks.get(1).asList());
		// asText joins the blocks with the platform line separator.
		assertEquals(" " + System.lineSeparator() + "x", blocks.get(1).asText());
	}

	@Test
	void aCallbackExceptionStopsParsingWithItsPositionAndTheNextDocumentStartsAfresh() {
		List<String> paths = new ArrayList<>();
		QNamePathXmlHandler handler = new QNamePathXmlHandler() {
			@Override
			public void startElement(QNamePath elementPath, Attributes attributes) throws XmlParseException {
				paths.add(elementPath.toString());
				if (elementPath.getElementQName().equals("bad")) {
					throw new XmlParseException("bad element");
				}
			}
		};
		SAXParseException e = assertThrows(SAXParseException.class, () -> parse("<a>\n<bad/></a>", handler));
		assertEquals("bad element", e.getMessage());
		assertEquals(2, e.getLineNumber());
		e = assertThrows(SAXParseException.class, () -> parse("<invoice>\n\n<bad/></invoice>", handler));
		// The second document's paths start at "invoice", not "a/invoice", so the path state from
		// the aborted parse does not carry over.
		assertEquals(List.of("a", "a/bad", "invoice", "invoice/bad"), paths);
		assertEquals(3, e.getLineNumber());
	}

	@Test
	void pathsAndPointers() {
		// Empty segments from leading, trailing or doubled slashes are dropped, and the extra
		// argument is appended as a further step.
		QNamePath path = QNamePath.parse("/a//b/", "c");
		assertEquals("a/b/c", path.toString());
		assertEquals(path, QNamePath.parse("a").resolve("b/c"));
		assertTrue(path.startsWith(QNamePath.parse("a/b")));
		assertFalse(path.startsWith(QNamePath.parse("b")));
		assertTrue(QNamePointer.parse("*/b/*").matches(path));
		assertFalse(QNamePointer.parse("*/*").matches(path), "a wildcard stands for exactly one element");
		assertTrue(QNamePointer.parse("a/*").matchesStart(path));
		assertFalse(QNamePointer.parse("x").matchesStart(path));
		assertTrue(QNamePointer.parse("a").resolve("*", "c").matches(path));
	}
}
