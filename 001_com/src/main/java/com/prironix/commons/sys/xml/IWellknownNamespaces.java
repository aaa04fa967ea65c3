/*
 * Pairs the namespace URIs used across XPath and XSLT work with fixed prefixes: XML Schema, XPath
 * functions, XSLT, XML Signature, Saxon and the ssyxf extension namespace. getAllNamespaces packs
 * all six pairs into a NameSpaceCtx. That context can be passed wherever a NamespaceContext is
 * needed, for example ISaxonUtils.compileXPathExpression, so an expression such as
 * "fn:string(xs:date(.))" resolves its prefixes.
 */
package com.prironix.commons.sys.xml;

public interface IWellknownNamespaces
{
    String XMLSCHEMA_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema";
    String XMLSCHEMA_NAMESPACE_PREFIX = "xs";

    String XPATH_FUNCTIONS_NAMESPACE_URI = "http://www.w3.org/2005/xpath-functions";
    String XPATH_FUNCTIONS_NAMESPACE_PREFIX = "fn";

    String XSL_TRANSFORM_NAMESPACE_URI = "http://www.w3.org/1999/XSL/Transform";
    String XSL_TRANSFORM_NAMESPACE_PREFIX = "xsl";

    String XMLSIGNATURE_NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";
    String XMLSIGNATURE_NAMESPACE_PREFIX = "ds";

    String SAXON_NAMESPACE_URI = "http://saxon.sf.net/";
    String SAXON_NAMESPACE_PREFIX = "saxon";

    String SSY_SAXONEXTENSIONS_NAMESPACE_URI = "http://prironix.com/xml/functions/v1";
    String SSY_SAXONEXTENSIONS_NAMESPACE_PREFIX = "ssyxf";

    /**
     * A new context is built on each call, so a caller that declares extra prefixes on the result
     * leaves other callers unaffected.
     */
    static NameSpaceCtx getAllNamespaces ()
    {
        final NameSpaceCtx aNSCtx = new NameSpaceCtx ();
        aNSCtx.declareNamespace (IWellknownNamespaces.XMLSCHEMA_NAMESPACE_PREFIX,
                                 IWellknownNamespaces.XMLSCHEMA_NAMESPACE_URI);
        aNSCtx.declareNamespace (IWellknownNamespaces.XPATH_FUNCTIONS_NAMESPACE_PREFIX,
                                 IWellknownNamespaces.XPATH_FUNCTIONS_NAMESPACE_URI);
        aNSCtx.declareNamespace (IWellknownNamespaces.XSL_TRANSFORM_NAMESPACE_PREFIX,
                                 IWellknownNamespaces.XSL_TRANSFORM_NAMESPACE_URI);
        aNSCtx.declareNamespace (IWellknownNamespaces.XMLSIGNATURE_NAMESPACE_PREFIX,
                                 IWellknownNamespaces.XMLSIGNATURE_NAMESPACE_URI);
        aNSCtx.declareNamespace (IWellknownNamespaces.SAXON_NAMESPACE_PREFIX,
                                 IWellknownNamespaces.SAXON_NAMESPACE_URI);
        // All six prefixes are distinct, so none overwrites another in the prefix-to-URI map.
        aNSCtx.declareNamespace (IWellknownNamespaces.SSY_SAXONEXTENSIONS_NAMESPACE_PREFIX,
                                 IWellknownNamespaces.SSY_SAXONEXTENSIONS_NAMESPACE_URI);
        return aNSCtx;
    }
}
