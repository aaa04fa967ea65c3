/*
 * Fixes the qualified name of every subclass to the shared namespace URI and prefix from
 * IWellknownNamespaces, so a subclass supplies only the local function name. It also gives
 * defaults of one single-string argument and a single-string result, plus two helpers for call
 * code: one reads the first argument as text, the other wraps result text as an xs:string value.
 */
package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.xml.IWellknownNamespaces;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * Super type for the SSY extension functions for which a special namespace is
 * defined
 * 
 * Every XML extension of SSY has to be defined in this way.
 * 
 *
 */
public abstract class CommonsSysAbstractExtensionFunctionDefinition
        extends
        AbstractExtensionFunctionDefinition {

    @Override
    protected String getNamespace() {
        return IWellknownNamespaces.SSY_SAXONEXTENSIONS_NAMESPACE_URI;
    }

    @Override
    protected String getNamespacePrefix() {
        return IWellknownNamespaces.SSY_SAXONEXTENSIONS_NAMESPACE_PREFIX;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[] {SequenceType.SINGLE_STRING};
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    /**
     * Takes the first item of the first argument iterator, so a later read of that iterator starts
     * at its second item.
     */
    protected String getStringParameter(SequenceIterator[] arguments) throws XPathException {
        SequenceIterator argument = arguments[0];
        return argument.next()
                .getStringValue();
    }

    /**
     * Labels the value with the built-in xs:string type, matching the default SINGLE_STRING result
     * type.
     */
    protected Sequence getSequenceValue(String strValue) {
        return new StringValue(strValue, BuiltInAtomicType.STRING);
    }

    @Override
    protected abstract String getExtensionFunctionName();
}
