/*
 * Declares one set of XML helpers spanning Saxon's native s9api and the standard JAXP interfaces.
 * Callers can reach the shared Processor, build transformers and compiled Templates from an XSLT
 * Source, and compile XPath expressions. Documents can be parsed from a stream, text or Reader
 * into XdmNode trees and written back out with a chosen encoding, indentation and XML declaration.
 * Attributes can be read, tested and set on Saxon node trees, and node text and root nodes can be
 * fetched. Only the contract is declared here; each behaviour depends on the implementing class.
 */
package com.prironix.commons.sys.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.MutableNodeInfo;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

/**
 * Helper methods for native Saxon API classes as well as for the classical JAXP classes.
 */
public interface ISaxonUtils
{
    Processor getProcessor();

    /**
     * The XSLT Source is compiled into a Transformer for one use, while getTemplate returns
     * reusable compiled Templates for the same kind of input.
     */
    Transformer getNewTransformer (Source aXSLTSource) throws TransformerConfigurationException;
    Transformer getNewIdentityTransformer () throws TransformerConfigurationException;

    /**
     * The listener argument lets a caller receive transformation errors through its own
     * ErrorListener on the returned factory.
     */
    TransformerFactory getTF (ErrorListener aCustomErrorListener);
    SAXParserFactory getSPF ();
    XPathExpression compileXPathExpression (String strXPath) throws XPathExpressionException;
    /**
     * Prefixes in the expression are resolved through the given context;
     * IWellknownNamespaces.getAllNamespaces builds one that covers xs, fn, xsl, ds, saxon and
     * ssyxf.
     */
    XPathExpression compileXPathExpression (String strXPath, NamespaceContext aNSCtx) throws XPathExpressionException;
    XPath getXPathGenerator ();
    Templates getTemplate (Source aXSLTSource) throws TransformerConfigurationException;

    XdmNode buildDoc (InputStream aInputStream, boolean bModifiable) throws SaxonApiException;

    /**
     * The content is parsed as XML text; the flag asks for a modifiable (linked) tree instead of a
     * tiny tree.
     */
    XdmNode buildDoc (CharSequence strContent, boolean bModifiable) throws SaxonApiException;
    /**
     * The Reader overload takes the same modifiable-tree flag as the other two buildDoc variants.
     */
    XdmNode buildDoc (Reader reader, boolean bModifiable) throws SaxonApiException;
    void serializeEDPDoc (XdmNode aDoc, OutputStream os, String strEncoding, boolean bPrettyPrint, boolean bIncludeXmlDeclaration) throws SaxonApiException;

    /**
     * The value argument is part of the test, so both the attribute's presence and its value are
     * checked.
     */
    boolean hasAttribute (MutableNodeInfo aDoc, String strNamespaceURI, String strLocalName, String strValue);

    String getAttributeValue (NodeInfo aNode, String strLocalName);
    /**
     * The namespace-free overload looks up the attribute by local name alone.
     */
    String getAttributeValue (NodeInfo aNode, String strNamespaceURI, String strLocalName);

    NodeInfo getAttribute (MutableNodeInfo node, String strNamespaceURI, String strLocalName, String strValue);

    void setAttribute (MutableNodeInfo aNode, String strLocalName, String strValue);
    /**
     * The prefix is supplied separately from the URI so the attribute is written with a chosen
     * qualified name.
     */
    void setAttribute (MutableNodeInfo aNode, String strNamespaceURI, String strLocalName, String strValue, String strPrefix);

    /**
     * Any NodeInfo is accepted, but the result is typed as MutableNodeInfo.
     */
    MutableNodeInfo getRootNode (NodeInfo aNode);

    String getNodeText (NodeInfo aDoc);

    Object getSaxonStringValue (String strValue);
}
