package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.utils.SSYNumberFormatter;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * Extension to check if a given list of values has to be normed with respect to
 * align dots
 * 
 * 
 */
public class FormatChecker extends CommonsSysAbstractExtensionFunctionDefinition {
    /**
     * Constants
     */
    private static final String FUNCTION_NAME = "isFormattingRequired"; //$NON-NLS-1$

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[] { SequenceType.NODE_SEQUENCE };
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new TestFormattingExtensionFunction();
    }

    /**
     * Extension to check if a given list of values has to be normed with respect to
     * align dots
     * 
     * 
     */
    private class TestFormattingExtensionFunction extends ExtensionFunctionCall {
        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            SSYNumberFormatter nf = new SSYNumberFormatter();
            List<String> numbersList = new ArrayList<String>();
            // Every item of every argument reaches the checker.
            for (int i = 0; i < arguments.length; i++) {
                SequenceIterator items = arguments[i].iterate();
                for (Item item = items.next(); item != null; item = items.next()) {
                    numbersList.add(item.getStringValue());
                }
            }
            // The boolean result is returned as the string "true" or "false", not as an
            // xs:boolean.
            String strResult = String.valueOf(nf.isFormattingRequired(numbersList));
            return new StringValue(strResult);
        }
    }
}
