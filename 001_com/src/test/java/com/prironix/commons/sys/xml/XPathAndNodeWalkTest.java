/*
 * Compiles XPath expressions with Saxon's JAXP XPath factory under an ExtendableNamespaceContext.
 * That context merges the well-known namespaces with an added "x" prefix. The expressions run
 * through the synchronized wrappers over Saxon NodeInfo trees and over DOM documents from XMLUtil.
 * The class also checks prefix lookup order, depth-first search with XmlNodeWalk, and early
 * stopping in XmlNodeListProcessor.
 */
package com.prironix.commons.sys.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.prironix.commons.sys.utils.xml.XMLUtil;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.xpath.XPathFactoryImpl;

class XPathAndNodeWalkTest {

	/**
	 * One document gives both a well-known prefix (ds) and a locally declared one (x) something to
	 * match.
	 */
	private static final String XML = "<r xmlns:ds='http://www.w3.org/2000/09/xmldsig#' xmlns:x='urn:x'>"
			+ "<ds:Signature id='s1'/><x:item n='1'>a</x:item><x:item n='2'>b</x:item></r>";

	/**
	 * All tests share one Configuration. Documents built by buildDocumentTree and the XPath
	 * factory must come from the same configuration so that compiled expressions can run on them.
	 */
	private static final Configuration SAXON = Configuration.newConfiguration();

	/**
	 * The namespace context must be set before compile, because prefixes are resolved at compile
	 * time.
	 */
	private static XPath xpath(NameSpaceCtx ctx) {
		XPath xpath = new XPathFactoryImpl(SAXON).newXPath();
		xpath.setNamespaceContext(ctx);
		return xpath;
	}

	/**
	 * Well-known namespaces are added first, then the context holding "x". Both are consulted
	 * after the context's own declarations.
	 */
	private static ExtendableNamespaceContext wellknownPlusX() {
		ExtendableNamespaceContext ctx = new ExtendableNamespaceContext();
		ctx.addAdditionalContext(IWellknownNamespaces.getAllNamespaces());
		NameSpaceCtx x = new NameSpaceCtx();
		x.declareNamespace("x", "urn:x");
		ctx.addAdditionalContext(x);
		return ctx;
	}

	@Test
	void saxonXPathOverSaxonNodesWithWellknownPrefixes() throws Exception {
		XPath xpath = xpath(wellknownPlusX());
		NodeInfo doc = SAXON.buildDocumentTree(new StreamSource(new StringReader(XML))).getRootNode();
		// queryString returns the string result, queryNodes a list, and querySingleNode a single
		// node.
		assertEquals("s1", new SynchronizedSaxonXPathExpression(xpath.compile("string(//ds:Signature/@id)")).queryString(doc));
		List<NodeInfo> items = new SynchronizedSaxonXPathExpression(xpath.compile("//x:item")).queryNodes(doc);
		assertEquals(2, items.size());
		assertEquals("b", new SynchronizedSaxonXPathExpression(xpath.compile("//x:item[@n='2']")).querySingleNode(doc).getStringValue());
		// "saxon" is known only through the well-known namespace list, and "xs" resolves without
		// any declaration here.
		assertEquals("http://saxon.sf.net/", new SynchronizedSaxonXPathExpression(xpath.compile("namespace-uri-from-QName(xs:QName('saxon:a'))")).queryString(doc));
		// The wrapper rejects a null expression at construction time.
		assertThrows(IllegalArgumentException.class, () -> new SynchronizedSaxonXPathExpression(null));
	}

	@Test
	void qualifiedBooleanOfAResultSequence() throws Exception {
		XPath xpath = xpath(wellknownPlusX());
		NodeInfo doc = SAXON.buildDocumentTree(new StreamSource(new StringReader(XML))).getRootNode();
		// A non-empty node sequence is true and an empty one false.
		assertTrue(new SynchronizedSaxonXPathExpression(xpath.compile("//x:item")).queryQualifiedBoolean(doc));
		assertFalse(new SynchronizedSaxonXPathExpression(xpath.compile("//x:none")).queryQualifiedBoolean(doc));
		// ('a', 3) is true but ('a', '') is false, so a single empty string among the items makes
		// the whole sequence false.
		assertTrue(new SynchronizedSaxonXPathExpression(xpath.compile("('a', 3)")).queryQualifiedBoolean(doc));
		assertFalse(new SynchronizedSaxonXPathExpression(xpath.compile("('a', '')")).queryQualifiedBoolean(doc));
		assertFalse(new SynchronizedSaxonXPathExpression(xpath.compile("(1 = 2)")).queryQualifiedBoolean(doc));
	}

	@Test
	void w3cXPathOverDomNodes() throws Exception {
		XPath xpath = xpath(wellknownPlusX());
		Document doc = XMLUtil.parseXML(XML.getBytes(StandardCharsets.UTF_8));
		// The same compiled-expression style works on DOM nodes. queryNodes returns a NodeList
		// here, and a missing node gives null.
		assertEquals("a", new SynchronizedW3CXPathExpression(xpath.compile("//x:item[1]")).queryString(doc));
		assertEquals(2, new SynchronizedW3CXPathExpression(xpath.compile("//x:item")).queryNodes(doc).getLength());
		assertEquals("s1", ((Element) new SynchronizedW3CXPathExpression(xpath.compile("//ds:Signature")).querySingleNode(doc)).getAttribute("id"));
		assertNull(new SynchronizedW3CXPathExpression(xpath.compile("//x:none")).querySingleNode(doc));
	}

	@Test
	void namespaceContextsAreSearchedOwnFirst() {
		ExtendableNamespaceContext ctx = wellknownPlusX();
		assertEquals("http://saxon.sf.net/", ctx.getNamespaceURI("saxon"));
		assertEquals("x", ctx.getPrefix("urn:x"));
		// An own declaration replaces the "x" from the added context, because the context's own
		// mappings are searched first. An unknown prefix gives null.
		ctx.declareNamespace("x", "urn:own");
		assertEquals("urn:own", ctx.getNamespaceURI("x"));
		assertNull(ctx.getNamespaceURI("unknown"));
	}

	@Test
	void walkFindsTheFirstMatchDepthFirstAndProcessorStops() throws Exception {
		Document doc = XMLUtil.parseXML("<r><a><b id='1'/></a><b id='2'/><c/></r>".getBytes(StandardCharsets.UTF_8));
		XmlNodeWalk walk = new XmlNodeWalk(n -> "b".equals(n.getNodeName()));
		// The search is depth first: b with id 1 inside <a> is found before its sibling b with id
		// 2.
		Node first = walk.walk(doc);
		assertEquals("1", ((Element) first).getAttribute("id"));
		Node a = doc.getDocumentElement().getFirstChild();
		// walkNextSibling starts at the node after <a> and skips <a>'s own subtree.
		assertEquals("2", ((Element) walk.walkNextSibling(a)).getAttribute("id"));
		// changeMatcher reuses the walker with a new test; with no "x" element, both searches
		// return null.
		walk.changeMatcher(n -> "x".equals(n.getNodeName()));
		assertNull(walk.walk(doc));
		assertNull(walk.walkNextSibling(a));

		List<String> processed = new ArrayList<>();
		// Returning false from the callback stops processing, so <c> after the first <b> is never
		// visited.
		new XmlNodeListProcessor(n -> {
			processed.add(n.getNodeName());
			return !"b".equals(n.getNodeName());
		}).process(doc.getDocumentElement().getChildNodes());
		assertEquals(List.of("a", "b"), processed);
	}
}
