/*
 * Pins the text output of SSYNumberFormatter for default and explicit settings, and its decision
 * on when formatting is needed. It also checks the FileSizeUtils and MathUtil helpers. Values are
 * passed as strings, so special inputs such as NaN, INF and plain text are covered alongside
 * rounding, exponent form, padding and locale. All tests share the one formatter instance held in
 * the field.
 */
package com.prironix.commons.sys.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class NumbersAndSizesTest {

	private final SSYNumberFormatter formatter = new SSYNumberFormatter();

	@Test
	void formatsNumbersWithTheDefaults() {
		// By default five decimal places are shown. Values beyond 1e7, or below 0.001, switch to
		// exponent form with three places, so 12345678 gives 1.235 E+07.
		assertEquals("1.50000", formatter.formatNumberV2("1.5"));
		assertEquals("123.45679", formatter.formatNumberV2("123.456789"));
		assertEquals("1.235 E+07", formatter.formatNumberV2("12345678"));
		assertEquals("1.000 E-04", formatter.formatNumberV2("0.0001"));
		assertEquals("1.50", formatter.formatNumberV2("1.5", 2));
		// By default the percent form multiplies by 100, so 5.45552 becomes 545.55% with two
		// places. With both flags false and one place, it gives 5.5 without scaling.
		assertEquals("545.55%", formatter.formatNumberPercentV2("5.45552"));
		assertEquals("5.5", formatter.formatNumberPercentV2("5.45552", false, false, 1));
		assertEquals("!! INF !!", formatter.formatNumberPercentV2("inf"));
	}

	@Test
	void specialValuesFollowTheirSwitches() {
		// The first flag controls text and NaN, the second controls infinities. A flag set to
		// false turns its case into an empty string: NaN is blank when the first is false, +INF is
		// blank when the second is false.
		assertEquals("N/A", formatter.formatNumberV2("abc", true, true, 8, 5, 3, 0.001, 1e7, false, null));
		assertEquals("", formatter.formatNumberV2("NaN", false, true, 8, 5, 3, 0.001, 1e7, false, null));
		assertEquals("-INF", formatter.formatNumberV2("-INF", true, true, 8, 5, 3, 0.001, 1e7, false, null));
		assertEquals("", formatter.formatNumberV2("+INF", true, false, 8, 5, 3, 0.001, 1e7, false, null));
		// Passing a locale changes the decimal separator, here to a comma.
		assertEquals("1,50000", formatter.formatNumberV2("1.5", true, true, 8, 5, 3, 0.001, 1e7, false, Locale.GERMANY));

		// formatNumberV3 reads its settings from an options object. With showInf on, both signed
		// infinity and overflow such as 1E400 come out as Infinity, and a small value is written
		// the way Double.toString writes it.
		SSYNumberFormatterOptions options = new SSYNumberFormatterOptions();
		options.setShowInf(true);
		assertEquals("-Infinity", formatter.formatNumberV3("-INF", options));
		assertEquals("Infinity", formatter.formatNumberV3("1E400", options));
		assertEquals("1.0E-4", formatter.formatNumberV3("0.0001", options));
		// With the small boundary at zero, tiny values are rounded to five places instead, and the
		// resulting zero is printed without a minus sign.
		options.setSmallNumberBoundary(0);
		assertEquals("0.00000", formatter.formatNumberV3("-0.000001", options), "a rounded zero shows no sign");
		options.setNumDecimalPlaces(2);
		// With alignment off, exactly the requested places are printed and nothing is padded.
		options.setUseDotBasedAlignment(false);
		assertEquals("2.50", formatter.formatNumberV3("2.5", options));
	}

	@Test
	void dotAlignmentPadsToTheFullDecimalPlaces() {
		// 1234567.5 stays below 1e7, so it is not put in exponent form. Its single decimal digit
		// is padded with four blanks to fill five places, which puts the dot where 1.50000 has it.
		String padded = formatter.formatNumberV2("1234567.5", true, true, 8, 5, 3, 0.001, 1e7, true, null);
		assertEquals("1234567.5    ", padded);
		assertEquals(padded.length() - padded.indexOf('.'), "1.50000".length() - 1, "lines up with 1.50000 at the dot");
		// A default options object gives the same result as the explicit V2 arguments, so dot
		// alignment is on by default.
		assertEquals("1234567.5    ", formatter.formatNumberV3("1234567.5", new SSYNumberFormatterOptions()));
	}

	@Test
	void formattingIsRequiredForExtremeOrLongValues() {
		// An empty list, or short plain values, need no formatting. Any single value that is
		// small, large, longer than the digit limit, NaN or text makes formatting necessary.
		assertFalse(formatter.isFormattingRequired(List.of()));
		assertFalse(formatter.isFormattingRequired(List.of("1.5", "0", "-123.25")));
		assertTrue(formatter.isFormattingRequired(List.of("1.5", "0.0001")));
		assertTrue(formatter.isFormattingRequired(List.of("20000000")));
		assertTrue(formatter.isFormattingRequired(List.of("1.23456789")));
		assertTrue(formatter.isFormattingRequired(List.of("NaN")));
		assertTrue(formatter.isFormattingRequired(List.of("text")));
		// This overload takes the digit limit and the small and large bounds; seven digits fit a
		// limit of eight.
		assertFalse(formatter.isFormattingRequired(List.of("1.234567"), 8, 0.001, 1e7));
	}

	@Test
	void fileSizesAndNearlyEqualDoubles() {
		// Zero gives null rather than 0 B. Units step by 1024, and whole values drop the fraction.
		assertEquals(null, FileSizeUtils.convertSizeToHumanReadable(0));
		assertEquals("512 B", FileSizeUtils.convertSizeToHumanReadable(512));
		// The decimal separator follows the default locale, so a comma is mapped to a dot before
		// comparing.
		assertEquals("1.5 KB", FileSizeUtils.convertSizeToHumanReadable(1536).replace(',', '.'));
		assertEquals("3 MB", FileSizeUtils.convertSizeToHumanReadable(3L * 1024 * 1024));
		// The conversions truncate, so 2 MiB plus 10 bytes counts as 2.
		assertEquals(2, FileSizeUtils.convertBytesToMegaBytes(2L * 1024 * 1024 + 10));
		assertEquals(2, FileSizeUtils.convertBytesToKiloBytes(2048));

		// 0.1 + 0.2 is one unit in the last place above 0.3, so a limit of one ulp accepts it.
		assertTrue(MathUtil.isAlmostEqualUlpsAndAbs(0.1 + 0.2, 0.3, 0, 1));
		assertFalse(MathUtil.isAlmostEqualUlpsAndAbs(1.0, 1.1, 0.01, 4));
		// Values of opposite sign fail the ulp test however close they are, unless the absolute
		// tolerance covers their difference of 2e-20.
		assertFalse(MathUtil.isAlmostEqualUlpsAndAbs(1e-20, -1e-20, 0, 4), "opposite signs");
		assertTrue(MathUtil.isAlmostEqualUlpsAndAbs(1e-20, -1e-20, 1e-10, 4));
		// A relative tolerance of 1e-3 accepts a 0.1 gap at 1000. It rejects a gap of 2.0, which
		// also exceeds the absolute tolerance of 0.5.
		assertTrue(MathUtil.isAlmostEqualRelativeAndAbs(1000.0, 1000.1, 0, 1e-3));
		assertFalse(MathUtil.isAlmostEqualRelativeAndAbs(1000.0, 1002.0, 0.5, 1e-3));
	}
}
