/*
 * Gathers the nine Saxon extension function definitions used here (date, time and number
 * formatters, a format checker, a message formatter and a hash function) into a single list. A
 * caller can register the list with a Saxon processor or configuration in one step.
 */
package com.prironix.commons.sys.xml;

import com.prironix.commons.sys.xml.functions.ComputeHashExtension;
import com.prironix.commons.sys.xml.functions.DateFormatter;
import com.prironix.commons.sys.xml.functions.DateTimeFormatter;
import com.prironix.commons.sys.xml.functions.FormatChecker;
import com.prironix.commons.sys.xml.functions.MessageFormatter;
import com.prironix.commons.sys.xml.functions.NumberFormatterPercentV2;
import com.prironix.commons.sys.xml.functions.NumberFormatterV2;
import com.prironix.commons.sys.xml.functions.NumberFormatterV3;
import com.prironix.commons.sys.xml.functions.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.lib.ExtensionFunctionDefinition;

public interface IWellknownSaxonExtensions
{
    /**
     * Each call creates new definition instances in a new mutable list, so callers can add to or
     * remove from it freely.
     */
    static List<ExtensionFunctionDefinition> getAllFunctions ()
    {
        final List<ExtensionFunctionDefinition> ret = new ArrayList<> ();
        ret.add (new DateTimeFormatter ());
        ret.add (new DateFormatter ());
        ret.add (new TimeFormatter ());
        ret.add (new NumberFormatterV2 ());
        ret.add (new NumberFormatterV3 ());
        ret.add (new NumberFormatterPercentV2 ());
        ret.add (new FormatChecker ());
        ret.add (new MessageFormatter ());
        ret.add (new ComputeHashExtension ());
        return ret;
    }
}
