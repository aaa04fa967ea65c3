package com.prironix.commons.sys.xml.functions;

import java.util.Locale;

import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.value.SequenceType;

/**
 * Abstract super class for implementing a extension function for formatting
 * SSY number types via {@link SSYNumberFormatter} to be added to Saxon
 * processor
 * 
 *
 */
public abstract class AbstractNumberFormatExtensionFunction
        extends
        CommonsSysAbstractExtensionFunctionDefinition {

    /**
     * Minimum number of arguments for number extension functions
     */
    private final static int MINIMUM_NUMBER_OF_ARGUMENTS = 1;
    

    @Override
    public int getMaximumNumberOfArguments() {
        // The maximum follows the declared argument types, so a subclass that adds an argument
        // type also raises the accepted arity without changing this method.
        return this.getArgumentTypes().length;
    }

    @Override
    public int getMinimumNumberOfArguments() {
        // Only the number to format is mandatory; any further arguments are optional and validated
        // by the call implementation.
        return MINIMUM_NUMBER_OF_ARGUMENTS;
    }

    @Override
    public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
        return SequenceType.SINGLE_STRING;
    }

    /**
     * Super type for all Saxon {@link ExtensionFunctionCall}-s used for SSY
     * number formatting via {@link SSYNumberFormatter}
     * 
     *
     */
    protected abstract class AbstractNumberExtensionFunctionCall extends ExtensionFunctionCall {
    	
        /**
         * Error message template - locale invalid
         */
        protected static final String ERROR_INVALID_LOCALE =
                "Invalid locale: %s"; //$NON-NLS-1$
        
        /**
         * Error message template - number of arguments is invalid
         */
        protected static final String ERROR_INVALID_NUMBER_OF_ARGUMENTS =
                "Invalid number of arguments: %s"; //$NON-NLS-1$
       
        /**
         * Get the {@link Locale} whose string form equals the given one, or null
         * if no available locale matches
         */
        protected Locale getLocale(String strLocale) {
            // The match is an exact, case-sensitive comparison with Locale.toString(), so "de_DE"
            // matches but "de-DE" or "de_de" do not. The whole list is scanned on every call.
            Locale[] list = Locale.getAvailableLocales();
            Locale selectedLocale = null;
            for (Locale locale : list) {
                if (locale.toString()
                        .equals(strLocale)) {
                    selectedLocale = locale;
                    break;
                }
            }
            // A null result means no available locale matched; callers turn this into an error
            // message string rather than throwing.
            return selectedLocale;
        }
    }
}
