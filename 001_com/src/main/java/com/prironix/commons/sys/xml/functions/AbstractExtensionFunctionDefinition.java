package com.prironix.commons.sys.xml.functions;

import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.StructuredQName;

/**
 * Super type for all extension functions implemented via a class which extends
 * {@link ExtensionFunctionDefinition}
 * 
 *
 */
public abstract class AbstractExtensionFunctionDefinition extends ExtensionFunctionDefinition {
    /**
     * Get the fully qualified name of the extension function
     * 
     * @see net.sf.saxon.lib.ExtensionFunctionDefinition#getFunctionQName()
     */
    @Override
    public StructuredQName getFunctionQName() {
        // Saxon matches calls by namespace URI and local name, so subclasses must return a stable,
        // non-null URI and name; the prefix only affects how the name is displayed.
        return new StructuredQName(getNamespacePrefix(), getNamespace(), getExtensionFunctionName());
    }

    /**
     * Get the function name of the extension function without namespace and
     * prefix nor any arguments
     */
    protected abstract String getExtensionFunctionName();

    /**
     * Get the prefix part of the qualified name e.g. f (in f:doSomething)
     */
    protected abstract String getNamespacePrefix();

    /**
     * Get the namespace URI of the qualified name
     */
    protected abstract String getNamespace();
}
