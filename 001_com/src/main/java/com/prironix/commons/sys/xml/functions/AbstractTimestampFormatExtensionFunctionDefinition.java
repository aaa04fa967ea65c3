package com.prironix.commons.sys.xml.functions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * Abstract super class for timestamp formatting extension function definition
 * 
 *
 */
public abstract class AbstractTimestampFormatExtensionFunctionDefinition
        extends CommonsSysAbstractExtensionFunctionDefinition {
    /**
     * Require two parameters (one mandatory and one optional). The first one
     * should be a string value representing the timestamp. The second one - also
     * a string value - should hold the input timestamp format
     */
    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[]{SequenceType.SINGLE_STRING, SequenceType.OPTIONAL_STRING};
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public int getMinimumNumberOfArguments() {
        return 1;
    }

    @Override
    public int getMaximumNumberOfArguments() {
        return 2;
    }

    /**
     * Abstract super class for timestamp formatting extensions
     * 
     */
    protected abstract class AbstractTimestampExtensionFunctionCall extends ExtensionFunctionCall {
        /**
         * Error message template - timestamp format invalid
         */
        protected static final String ERROR_INVALID_DATETIME_FORMAT =
                "Invalid format: %s"; //$NON-NLS-1$

        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // The first argument is declared as a single string, so head() is never empty here.
            String strTimestamp = arguments[0].head().getStringValue();
            String strTimestampFormat = null;
            // Saxon passes only the arguments the stylesheet supplied, so with one argument the
            // format stays null and subclasses apply their own default.
            if (arguments.length > 1 && arguments[1].head() != null) {
                // An empty sequence for the optional second argument leaves the format null.
                strTimestampFormat = arguments[1].head().getStringValue();
            }
            // Parse failures come back as the text of ERROR_INVALID_DATETIME_FORMAT rather than as
            // an XPath error, so the transformation continues.
            return new StringValue(getFormattedValue(strTimestamp, strTimestampFormat));
        }

        /**
         * Get formatted result value as string (either generated timestamp or
         * invalid format message)
         */
        protected abstract String getFormattedValue(String strTimestamp,
                String strTimestampFormat);
    }
}
