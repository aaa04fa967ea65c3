/*
 * Exposes SSYNumberFormatter.formatNumberPercentV2 as an XPath extension function under the shared
 * namespace set by the parent class. A call reads four arguments by their string value: the number
 * text, whether to multiply by 100, whether to append a percent sign, and the count of decimal
 * places. It hands them to the formatter and wraps the returned text with the inherited
 * getSequenceValue.
 */
package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.utils.SSYNumberFormatter;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

/**
 * Extension function to format a percent value to a user friendly representation
 * using a {@link SSYNumberFormatter}
 * 
 * 
 */
public class NumberFormatterPercentV2 extends CommonsSysAbstractExtensionFunctionDefinition {
    /**
     * Constants
     */
    private static final String FUNCTION_NAME = "formatNumberPercentV2"; //$NON-NLS-1$

    /**
     * Arguments
     */
    @Override
    public SequenceType[] getArgumentTypes() {
        // Every type is SINGLE, so Saxon checks that each supplied argument holds exactly one item
        // before call reads it with head().
        return new SequenceType[] { SequenceType.SINGLE_STRING, SequenceType.SINGLE_BOOLEAN,
                SequenceType.SINGLE_BOOLEAN, SequenceType.SINGLE_INTEGER, };
    }

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new NumberFormatterPercentV2ExtensionFunction();
    }

    /**
     * Extension function to format the given numbers to a user friendly
     * representation using a {@link SSYNumberFormatter}
     * 
     * 
     */
    private class NumberFormatterPercentV2ExtensionFunction extends ExtensionFunctionCall {
        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            // A new formatter is built on each call, so no formatter state carries over between
            // calls.
            SSYNumberFormatter nf = new SSYNumberFormatter();

            String strNumber = arguments[0].head().getStringValue();
            // xs:boolean renders as "true" or "false", and Boolean.valueOf gives true only for
            // "true" in any case, so true() maps to true.
            boolean bMultiplyWith100 = Boolean.valueOf(arguments[1].head().getStringValue())
                    .booleanValue();
            boolean bAppendPercentSign = Boolean.valueOf(arguments[2].head().getStringValue())
                    .booleanValue();
            // An xs:integer 2 renders as "2" and parses to 2; a value outside the int range makes
            // parseInt throw NumberFormatException, which is not caught here.
            int iNumDecimalPlaces = Integer.parseInt(arguments[3].head().getStringValue());

            String strFormattedValue = nf.formatNumberPercentV2(strNumber, bMultiplyWith100,
                    bAppendPercentSign, iNumDecimalPlaces);

            return getSequenceValue(strFormattedValue);
        }
    }
}
