/*
 * Gives AbstractMultiResultTransformer in-memory byte buffers as output targets. The primary
 * result and each secondary result wrap their own new ByteArrayOutputStream. A secondary result
 * also remembers its href and base URI and exposes them through IURIAwareResultImpl. Serialized
 * bytes can be read back from each result's output stream.
 */
package com.prironix.commons.sys.xml;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * A multi result transformer that returns a ByteArrayOutputStream.
 */
public class MultiStreamResultTransformer extends AbstractMultiResultTransformer
{
    public MultiStreamResultTransformer (final IMultiResultTransformerHandler aMultiResultTransformerHandler)
    {
        // Chains to the two-argument constructor with a null error listener.
        this (aMultiResultTransformerHandler, null);
    }

    public MultiStreamResultTransformer (final IMultiResultTransformerHandler aMultiResultTransformerHandler,
                                         final ErrorListener aErrorListener)
    {
        super (aMultiResultTransformerHandler, aErrorListener);
    }

    @Override
    protected Result createPrimaryResult ()
    {
        return new StreamResult (new ByteArrayOutputStream ());
    }

    @Override
    protected Result createSecondaryResult (final String strHref, final String strBaseURI)
    {
        // Parameters arrive as (href, baseURI) and are passed on as (baseURI, href) to match the
        // constructor.
        return new URIAwareStreamResultImpl (strBaseURI, strHref);
    }

    private class URIAwareStreamResultImpl extends StreamResult implements IURIAwareResultImpl
    {
        public final String m_strBaseURI;
        public final String m_strHref;

        public URIAwareStreamResultImpl (final String strBaseURI, final String strHref)
        {
            // Each secondary output gets its own buffer, so documents written to different hrefs
            // never mix bytes.
            super (new ByteArrayOutputStream ());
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
