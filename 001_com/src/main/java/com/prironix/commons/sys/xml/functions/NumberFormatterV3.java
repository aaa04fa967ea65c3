package com.prironix.commons.sys.xml.functions;

import com.prironix.commons.sys.utils.SSYNumberFormatter;
import com.prironix.commons.sys.utils.SSYNumberFormatterOptions;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * An extension function to format numbers
 *
 */
public class NumberFormatterV3 extends AbstractNumberFormatExtensionFunction
{
    private static final String FUNCTION_NAME = "formatNumberV3";

    /**
     * Ten positions in fixed order; only the first is required. The indexes read in init() must
     * stay in step with this list.
     */
    @Override
    public SequenceType[] getArgumentTypes()
    {
        /*
         * Expects the following parameters: string, optional integer, optional
         * integer, optional boolean, optional boolean, optional boolean,
         * optional boolean, optional double, optional double, optional integer
         */
        return new SequenceType[] { SequenceType.SINGLE_STRING,
                SequenceType.OPTIONAL_INTEGER, SequenceType.OPTIONAL_INTEGER,
                SequenceType.OPTIONAL_BOOLEAN, SequenceType.OPTIONAL_BOOLEAN,
                SequenceType.OPTIONAL_BOOLEAN, SequenceType.OPTIONAL_BOOLEAN,
                SequenceType.OPTIONAL_DOUBLE, SequenceType.OPTIONAL_DOUBLE,
                SequenceType.OPTIONAL_INTEGER };
    }

    @Override
    protected String getExtensionFunctionName()
    {
        return FUNCTION_NAME;
    }

    @Override
    public SequenceType getResultType(final SequenceType[] suppliedArgumentTypes)
    {
        return SequenceType.SINGLE_STRING;
    }

    /**
     * @see net.sf.saxon.lib.ExtensionFunctionDefinition#makeCallExpression()
     */
    public ExtensionFunctionCall makeCallExpression()
    {
        return new NumberFormatterExtensionFunction();
    }

    /**
     * Implementation of the number formatter extension function
     *
     */
    private class NumberFormatterExtensionFunction extends
            AbstractNumberFormatExtensionFunction.AbstractNumberExtensionFunctionCall
    {
        /**
         * A helper class for handling and converting the XSLT or XPath
         * parameters of the function.
         *
         */
        private class NumberFormatParamsHandler
        {
            private String m_strNumber;
            private final Sequence[] m_arguments;
            private final int m_iArgumentsLength;
            private final SSYNumberFormatter m_nf;
            private final SSYNumberFormatterOptions m_nfOptions;

            /**
             * Creates a new parameter handler instance
             *
             * @param arguments
             *            The supplied XSLT or XPath arguments
             */
            NumberFormatParamsHandler(final Sequence[] arguments)
            {
                // A shallow copy of the array: later changes to the caller's array do not reach
                // the handler, but the Sequence objects are shared.
                this.m_arguments = arguments.clone();
                this.m_iArgumentsLength = this.m_arguments.length;
                this.m_nf = new SSYNumberFormatter();
                this.m_nfOptions = new SSYNumberFormatterOptions();
            }

            /**
             * Initializes the formatting parameters
             *
             * @throws XPathException
             *             May be thrown if anything goes wrong
             */
            private void init() throws XPathException
            {
                // The first argument's string value is passed unparsed to the formatter; parsing
                // the number is left to SSYNumberFormatter.
                this.m_strNumber = this.m_arguments[0].head()
                        .getStringValue();

                // Each option is set only when its position was supplied. Options not supplied
                // keep the defaults of SSYNumberFormatterOptions.
                if (this.m_iArgumentsLength > 1)
                {
                    // The integer's string form is parsed as a Java int. A value outside int range
                    // throws NumberFormatException, not XPathException.
                    this.m_nfOptions.setNumDecimalPlaces(Integer
                            .parseInt(this.m_arguments[1].head()
                                    .getStringValue()));
                }

                if (this.m_iArgumentsLength > 2)
                {
                    this.m_nfOptions.setNumDigits(Integer
                            .parseInt(this.m_arguments[2].head()
                                    .getStringValue()));
                }

                if (this.m_iArgumentsLength > 3)
                {
                    // Boolean.parseBoolean yields true only for "true", ignoring case. Any other
                    // string value gives false.
                    this.m_nfOptions
                            .setUseDotBasedAlignment(Boolean
                                    .parseBoolean(this.m_arguments[3].head()
                                            .getStringValue()));
                }

                if (this.m_iArgumentsLength > 4)
                {
                    this.m_nfOptions.setShowNan(Boolean
                            .parseBoolean(this.m_arguments[4].head()
                                    .getStringValue()));
                }

                if (this.m_iArgumentsLength > 5)
                {
                    this.m_nfOptions.setShowInf(Boolean
                            .parseBoolean(this.m_arguments[5].head()
                                    .getStringValue()));
                }

                if (this.m_iArgumentsLength > 6)
                {
                    this.m_nfOptions.setUseENotationSmallNumbers(Boolean
                            .parseBoolean(this.m_arguments[6].head()
                                    .getStringValue()));
                }

                if (this.m_iArgumentsLength > 7)
                {
                    // The double is read as a number, so INF passes too.
                    this.m_nfOptions
                            .setSmallNumberBoundary(((NumericValue) this.m_arguments[7].head())
                                            .getDoubleValue());
                }

                if (this.m_iArgumentsLength > 8)
                {
                    this.m_nfOptions
                            .setLargeNumberBoundary(((NumericValue) this.m_arguments[8].head())
                                            .getDoubleValue());
                }

                if (this.m_iArgumentsLength > 9)
                {
                    this.m_nfOptions.setNumScientificDecimalPlaces(Integer
                            .parseInt(this.m_arguments[9].head()
                                    .getStringValue()));
                }
            }

            /**
             * Verifies and checks the XPath or XSLT parameters and calls the
             * actual formatting method.
             *
             * @return The formatted number
             * @throws XPathException
             *             In case anything goes wrong
             */
            private Sequence callFormatFunction() throws XPathException
            {
                init();

                // Checked only after init(), so the first ten arguments are still parsed. The
                // problem is returned as an ordinary string result rather than thrown, so it
                // appears in the transformation output.
                if (this.m_iArgumentsLength > 10)
                {
                    return new StringValue(String.format(
                            ERROR_INVALID_NUMBER_OF_ARGUMENTS,
                            this.m_iArgumentsLength), BuiltInAtomicType.STRING);
                }

                // The outer class's getSequenceValue wraps the formatter's result as the
                // function's return value.
                return NumberFormatterV3.this
                        .getSequenceValue(this.m_nf.formatNumberV3(
                                this.m_strNumber, this.m_nfOptions));
            }
        }

        /**
         * Calls the actual formatting method
         *
         * @param context
         *            The called context
         * @param arguments
         *            Supplied XSLT/XPath arguments
         * @return The formatted number
         * @throws XPathException
         *             In case anything goes wrong
         */
        public Sequence call(final XPathContext context,
                final Sequence[] arguments) throws XPathException
        {

            // A new handler is created for every call, so options set by one invocation never
            // carry over to the next.
            final NumberFormatParamsHandler numberFormatParamsHandler = new NumberFormatParamsHandler(
                    arguments);

            return numberFormatParamsHandler.callFormatFunction();
        }
    }
}
