package com.prironix.commons.sys.xml.functions;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.bouncycastle.util.encoders.Hex;

/**
 * Extension function that calculates a hash value e.g. MD5 of a value of a
 * string and returns the hex representation of this result as a string
 * 
 */
public class ComputeHashExtension extends CommonsSysAbstractExtensionFunctionDefinition {

    /**
     * Constants
     */
    private static final String FUNCTION_NAME = "computeHash"; //$NON-NLS-1$

    @Override
    public SequenceType[] getArgumentTypes() {
        return new SequenceType[] {SequenceType.SINGLE_STRING};
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        // The declared result is optional, but call() always returns exactly one string or throws.
        return SequenceType.OPTIONAL_STRING;
    }

    @Override
    protected String getExtensionFunctionName() {
        return FUNCTION_NAME;
    }

    @Override
    public ExtensionFunctionCall makeCallExpression() {
        return new ComputeHashExtensionCall();
    }

    /**
     * Extension function that calculates a hash value e.g. MD5 of a value of a
     * string and returns the hex representation of this result as a string
     * 
     *
     */
    private class ComputeHashExtensionCall extends ExtensionFunctionCall {

        private static final String ENCODING_UTF8 = "UTF-8"; //$NON-NLS-1$
        private static final String ALGORITHM_MD5 = "MD5"; //$NON-NLS-1$

        @Override
        public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
            Sequence res = null;
            try {
                String strValue = arguments[0].head()
                        .getStringValue();
                // Encoding as UTF-8 before hashing gives the same digest for the same text
                // whatever the platform default charset is.
                byte[] input = strValue.getBytes(Charset.forName(ENCODING_UTF8));
                MessageDigest md = MessageDigest.getInstance(ALGORITHM_MD5);
                // MD5 always produces 16 bytes, so the hex string is always 32 lowercase
                // characters, for example "d41d8cd98f00b204e9800998ecf8427e" for the empty string.
                byte[] output = md.digest(input);
                String strRes = new String(Hex.encode(output));
                res = new StringValue(strRes);
            } catch (NoSuchAlgorithmException e) {
                // Any failure to obtain the digest is rethrown as an XPathException so that the
                // transformation reports it as an error.
                throw new XPathException(
                        "Failed to generate hash due to unexpected error! No hashing for "
                                + ALGORITHM_MD5 + " Algorithm available.", e);
            }
            return res;
        }
    }
}
