/*
 * Pairs a compiled XSLT Templates object with a base URI string, both fixed at construction, so
 * they travel together and are read back through the getters.
 */
package com.prironix.commons.sys.utils.xml;

import javax.xml.transform.Templates;

public class BaseURIAwareTemplates {

    private final Templates m_Templates;
    private final String m_strBaseURI;

    public BaseURIAwareTemplates(Templates t, String strBaseURI) {
        m_Templates = t;
        m_strBaseURI = strBaseURI;
    }

    public Templates getTemplates() {
        return m_Templates;
    }

    public String getBaseURI() {
        return m_strBaseURI;
    }
}
