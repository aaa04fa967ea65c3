package com.prironix.commons.sys.xml.functions;

import java.text.MessageFormat;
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
 * Extension function that formats a message based on a message pattern e.g.
 * "There are {0} files in directory {1}" and a list of parameters
 * 
 */
public class MessageFormatter extends CommonsSysAbstractExtensionFunctionDefinition {

    /**
     * Constants
     */
    private static final String FUNCTION_NAME = "formatMessage"; //$NON-NLS-1$

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[] {SequenceType.SINGLE_STRING, SequenceType.ANY_SEQUENCE};
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new MessageFormatterExtensionFunction();
    }

    /**
     * Extension function that formats a message based on a message pattern e.g.
     * "There are {0} files in directory {1}" and a list of parameters
     * 
     * 
     */
    private static class MessageFormatterExtensionFunction extends ExtensionFunctionCall {
        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            String strMessage = arguments[0].head().getStringValue();
            // All items of the second argument, including an empty sequence, become positional
            // bindings: the first item fills {0}, the second {1}, and so on.
            SequenceIterator bindingIterator = arguments[1].iterate();
            List<String> bindings = new ArrayList<String>();
            Item item = bindingIterator.next();
            while (item != null) {
                bindings.add(item.getStringValue());
                item = bindingIterator.next();
            }
            // The pattern follows MessageFormat syntax, so a single quote escapes text and
            // unmatched braces cause an IllegalArgumentException. Placeholders with no binding are
            // left as written.
            MessageFormat msgFormat = new MessageFormat(strMessage);
            // Bindings are strings, so number or date format styles in the pattern such as
            // {0,number} cannot format them.
            return new StringValue(msgFormat.format(bindings.toArray()));
        }
    }
}
