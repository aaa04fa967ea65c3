/*
 * A NamespaceContext backed by two HashMaps that declareNamespace keeps in step: one maps prefix
 * to URI, the other URI to prefix. Lookups of undeclared prefixes or URIs return null.
 */
package com.prironix.commons.sys.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class NameSpaceCtx implements NamespaceContext
{
    // prefix -> URI
    private Map <String, String> m_P2UMap = new HashMap <String, String> ();
    // URI -> prefix
    private Map <String, String> m_U2PMap = new HashMap <String, String> ();

    @Override
    public String getNamespaceURI (String prefix)
    {
        return m_P2UMap.get (prefix);
    }

    @Override
    public String getPrefix (String namespaceURI)
    {
        return m_U2PMap.get (namespaceURI);
    }

    @Override
    public Iterator<String> getPrefixes (String namespaceURI)
    {
        // Returns every declared prefix, whatever URI is passed in.
        return m_P2UMap.keySet ().iterator ();
    }

    public void declareNamespace (final String strPrefix, final String strURI)
    {
        m_P2UMap.put (strPrefix, strURI);
        // For duplicates, the later declaration wins. Declaring ("a","u") and then ("b","u") makes
        // getPrefix("u") return "b", while "a" still resolves to "u".
        m_U2PMap.put (strURI, strPrefix);
    }
}
