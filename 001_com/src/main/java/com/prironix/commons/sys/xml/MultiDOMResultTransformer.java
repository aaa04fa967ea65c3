/*
 * Gives AbstractMultiResultTransformer DOM targets, one new empty Document per output. The base
 * class asks for a primary Result and for secondary Results keyed by href and base URI. Each
 * secondary result also records the href and base URI it was created for and exposes them through
 * IURIAwareResultImpl. Because every call builds its own Document, separate outputs never share a
 * tree.
 */
package com.prironix.commons.sys.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;

/**
 * A multi result transformer that returns a DOM document.
 */
public class MultiDOMResultTransformer extends AbstractMultiResultTransformer
{
    public MultiDOMResultTransformer (final IMultiResultTransformerHandler aMultiResultTransformerHandler)
    {
        // Chains to the two-argument constructor with a null error listener; the base class
        // decides how null is handled.
        this (aMultiResultTransformerHandler, null);
    }

    public MultiDOMResultTransformer (final IMultiResultTransformerHandler aMultiResultTransformerHandler,
                                      final ErrorListener aErrorListener)
    {
        super (aMultiResultTransformerHandler, aErrorListener);
    }

    @Override
    protected Result createPrimaryResult ()
    {
        // Each call yields a fresh empty Document, so the primary output starts with no nodes.
        return new DOMResult (createEmptyDocument ());
    }

    private Document createEmptyDocument ()
    {
        try
        {
            // A new DocumentBuilderFactory is created for every document. The checked
            // ParserConfigurationException is wrapped in a RuntimeException because the overridden
            // hooks declare no checked exceptions.
            return DocumentBuilderFactory.newInstance ().newDocumentBuilder ().newDocument ();
        }
        catch (final ParserConfigurationException ex)
        {
            throw new RuntimeException (ex);
        }
    }

    @Override
    protected Result createSecondaryResult (final String strHref, final String strBaseURI)
    {
        // The arguments arrive as (href, baseURI), but the constructor takes (doc, baseURI, href),
        // so they are swapped here on purpose.
        return new URIAwareDOMResultImpl (createEmptyDocument (), strBaseURI, strHref);
    }

    /**
     * Non-static inner class. Its final fields are fixed at construction, so the reported href and
     * base URI cannot change afterwards.
     */
    private class URIAwareDOMResultImpl extends DOMResult implements IURIAwareResultImpl
    {
        public final String m_strBaseURI;
        public final String m_strHref;

        public URIAwareDOMResultImpl (final Document aDoc, final String strBaseURI, final String strHref)
        {
            super (aDoc);
            m_strBaseURI = strBaseURI;
            m_strHref = strHref;
        }

        @Override
        public String getBaseURI ()
        {
            return m_strBaseURI;
        }

        @Override
        public String getHref ()
        {
            return m_strHref;
        }
    }
}
