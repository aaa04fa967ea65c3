/*
 * Registers every function from IWellknownSaxonExtensions.getAllFunctions, plus a locally defined
 * one, on a new Saxon Processor. It then calls them from an XSLT 3.0 stylesheet and from compiled
 * XPath expressions bound to the ssyxf prefix. Expected dates and times come from TimeUtils, so
 * those checks do not depend on the default locale. The number tests show that bad input comes
 * back as a message string instead of an XPath error.
 */
package com.prironix.commons.sys.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.time.Instant;
import java.util.Date;

import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

import com.prironix.commons.sys.utils.TimeUtils;
import com.prironix.commons.sys.xml.functions.CommonsSysAbstractExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XsltTransformer;
import net.sf.saxon.trans.XPathException;

/** The ssyxf: functions, registered on a caller's Saxon-HE processor and called from XSLT and XPath. */
class WellknownSaxonExtensionsTest {

	/**
	 * Both the stylesheet and the XPath compiler bind "ssyxf" to this URI, so every call resolves
	 * to the registered definitions.
	 */
	private static final String NS = IWellknownNamespaces.SSY_SAXONEXTENSIONS_NAMESPACE_URI;

	/** A caller's own function on the project's base class: ssyxf:shout('a') gives 'A!'. */
	static final class Shout extends CommonsSysAbstractExtensionFunctionDefinition {
		/**
		 * The name is combined with the namespace by the base class; the function is called as
		 * ssyxf:shout.
		 */
		@Override
		protected String getExtensionFunctionName() {
			return "shout";
		}

		@Override
		public ExtensionFunctionCall makeCallExpression() {
			return new ExtensionFunctionCall() {
				@Override
				public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
					// getStringParameter reads the first argument's iterator, and getSequenceValue
					// wraps the resulting Java string as an XPath string.
					return getSequenceValue(getStringParameter(new net.sf.saxon.om.SequenceIterator[] { arguments[0].iterate() }).toUpperCase() + "!");
				}
			};
		}
	}

	/**
	 * Processor(false) creates an unlicensed Saxon-HE processor. Functions must be registered
	 * before any compiler is created from it.
	 */
	private static Processor processor() {
		Processor processor = new Processor(false);
		for (ExtensionFunctionDefinition function : IWellknownSaxonExtensions.getAllFunctions()) {
			processor.registerExtensionFunction(function);
		}
		processor.registerExtensionFunction(new Shout());
		return processor;
	}

	/**
	 * With a null context, the expression must not refer to nodes. evaluateSingle takes the first
	 * result item, whose string value is returned.
	 */
	private static String xpath(Processor processor, String expression, XdmNode context) throws Exception {
		XPathCompiler compiler = processor.newXPathCompiler();
		compiler.declareNamespace("ssyxf", NS);
		var selector = compiler.compile(expression).load();
		if (context != null) {
			selector.setContextItem(context);
		}
		return selector.evaluateSingle().getStringValue();
	}

	@Test
	void stylesheetCallsTheFunctions() throws Exception {
		Processor processor = processor();
		// value-of joins the six results with '|', so one assertion covers them all.
		String xslt = "<xsl:stylesheet version='3.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:ssyxf='" + NS + "'>"
				+ "<xsl:output method='text'/>"
				+ "<xsl:template match='/'>"
				+ "<xsl:value-of select=\"ssyxf:computeHash('abc'), ssyxf:formatMessage('{0}-{1}', ('x', 'y')), ssyxf:shout('hi'),"
				+ " ssyxf:formatNumberV2('1.5'), ssyxf:formatNumberPercentV2('0.12345', true(), true(), 2), ssyxf:isFormattingRequired(//n)\" separator='|'/>"
				+ "</xsl:template></xsl:stylesheet>";
		XsltTransformer transformer = processor.newXsltCompiler().compile(new StreamSource(new StringReader(xslt))).load();
		transformer.setSource(new StreamSource(new StringReader("<r><n>1.5</n><n>0.00001</n></r>")));
		StringWriter out = new StringWriter();
		transformer.setDestination(processor.newSerializer(out));
		transformer.transform();
		// The expected values are taken as given: formatNumberV2('1.5') gives "1.50000", and
		// 0.12345 with two digits gives "12.35%". isFormattingRequired is true for the values 1.5
		// and 0.00001.
		assertEquals("900150983cd24fb0d6963f7d28e17f72|x-y|HI!|1.50000|12.35%|true", out.toString());
	}

	@Test
	void xpathCallsTheTimestampFunctions() throws Exception {
		Processor processor = processor();
		Date at = Date.from(Instant.parse("2024-03-01T10:20:30Z"));
		// An ISO instant and a pattern-driven parse of the same moment in UTC must produce the
		// same localized text.
		assertEquals(TimeUtils.formatToLocalized(at), xpath(processor, "ssyxf:formatDateTimeLocal('2024-03-01T10:20:30Z')", null));
		assertEquals(TimeUtils.formatToLocalized(at), xpath(processor, "ssyxf:formatDateTimeLocal('01.03.2024 10:20:30', 'dd.MM.yyyy HH:mm:ss')", null));
		// A date-only value with "Z" is read as midnight UTC, and a time-only value as that time
		// on 1970-01-01 UTC.
		assertEquals(TimeUtils.formatToLocalizedDateOnly(Date.from(Instant.parse("2024-03-01T00:00:00Z"))), xpath(processor, "ssyxf:formatDate('2024-03-01Z')", null));
		assertEquals(TimeUtils.formatToLocalizedTimeOnly(Date.from(Instant.parse("1970-01-01T10:20:30Z"))), xpath(processor, "ssyxf:formatTime('10:20:30Z')", null));
		// An unparsable date returns "Invalid format: " followed by the input, not an error.
		assertEquals("Invalid format: yesterday", xpath(processor, "ssyxf:formatDate('yesterday')", null));
		XdmNode noFormat = processor.newDocumentBuilder().build(new StreamSource(new StringReader("<t time='10:20:30Z'/>")));
		// A missing fmt attribute is an empty sequence, which is treated the same as omitting the
		// format argument.
		assertEquals(xpath(processor, "ssyxf:formatTime('10:20:30Z')", null), xpath(processor, "ssyxf:formatTime(/t/@time, /t/@fmt)", noFormat));
	}

	@Test
	void isFormattingRequiredChecksEveryValueOfTheSequence() throws Exception {
		Processor processor = processor();
		XdmNode doc = processor.newDocumentBuilder().build(new StreamSource(new StringReader("<r><n>1.5</n><n>2</n><n>123456789</n></r>")));
		// 1.5 and 2 alone give false, and adding 123456789 makes the result true. An empty
		// sequence gives false.
		assertEquals("true", xpath(processor, "ssyxf:isFormattingRequired(//n)", doc));
		assertEquals("false", xpath(processor, "ssyxf:isFormattingRequired(//n[position() lt 3])", doc));
		assertEquals("false", xpath(processor, "ssyxf:isFormattingRequired(//none)", doc));
	}

	@Test
	void numberFunctionsTakeTheirOptionalArguments() throws Exception {
		Processor processor = processor();
		// With only the value given, 12345678 comes out in scientific form with four significant
		// digits.
		assertEquals("1.235 E+07", xpath(processor, "ssyxf:formatNumberV2('12345678')", null));
		assertEquals("N/A", xpath(processor, "ssyxf:formatNumberV2('abc', true(), true(), 8, 5, 3, 0.001, 1.0E7, false())", null));
		assertEquals("Invalid locale: xx_YY", xpath(processor, "ssyxf:formatNumberV2('1', true(), true(), 8, 5, 3, 0.001, 1.0E7, false(), 'xx_YY')", null));
		// Argument counts with no defined meaning, here two, return a message naming the count.
		assertEquals("Invalid number of arguments: 2", xpath(processor, "ssyxf:formatNumberV2('1', true())", null));
		assertEquals("2.5000", xpath(processor, "ssyxf:formatNumberV3('2.5', 4, 8, false())", null));
	}
}
