/*
 * Checks TimeUtils serialisation, parsing, localized formatting and day arithmetic. The default
 * time zone is set fourteen hours ahead of UTC, so a result computed in the local zone instead of
 * UTC lands on another day and fails. Each test saves the JVM-wide default zone and locale before
 * changing them and restores them afterwards, which keeps the change from leaking into other test
 * classes. The UK locale fixes the text produced by the localized formats.
 */
package com.prironix.commons.sys.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimeUtilsTest {

	/**
	 * 23:30:15 UTC is 13:30:15 on the next calendar day in UTC+14, which lets each test tell UTC
	 * results from local ones.
	 */
	private static final Instant AT = Instant.parse("2024-03-01T23:30:15Z");
	/**
	 * Builds the medium date and time style that the localized methods are expected to produce,
	 * with the UK locale fixed so the text does not depend on the machine.
	 */
	private static final DateTimeFormatter MEDIUM = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM).withLocale(Locale.UK);
	private TimeZone zone;
	private Locale locale;

	@BeforeEach
	void farFromUtc() {
		// The previous defaults are kept in fields so that restore, which runs even after a failed
		// test, can put them back.
		zone = TimeZone.getDefault();
		locale = Locale.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati")); // UTC+14: another day than UTC
		Locale.setDefault(Locale.UK);
	}

	@AfterEach
	void restore() {
		TimeZone.setDefault(zone);
		Locale.setDefault(locale);
	}

	@Test
	void serialisesAndParsesUtcTimestamps() throws Exception {
		// The basic form drops the separators and the extended form keeps them; the SSY default
		// matches the extended form.
		assertEquals("20240301T233015Z", TimeUtils.serializeToBasicISO8601UTC(AT));
		assertEquals("2024-03-01T23:30:15Z", TimeUtils.serializeToExtendedISO8601UTC(Date.from(AT)));
		assertEquals("2024-03-01T23:30:15Z", TimeUtils.serializeToSSYDefault(AT));
		assertEquals(AT, TimeUtils.parseFromBasicISO8601UTCAsInstant("20240301T233015Z"));
		assertEquals(AT, TimeUtils.parseFromExtendedISO8601UTCAsInstant("2024-03-01T23:30:15Z"));
		assertEquals(Date.from(AT), TimeUtils.parseFromSSYDefaultAsDate("2024-03-01T23:30:15Z"));
		assertEquals(Date.from(AT), TimeUtils.parseFromBasicISO8601UTCAsDate("20240301T233015Z"));
		assertEquals(Date.from(AT), TimeUtils.parseFromExtendedISO8601UTCAsDate("2024-03-01T23:30:15Z"));
		assertEquals(AT, TimeUtils.parseFromAnyISO8601UTCAsInstant("20240301T233015Z"));
		// An explicit offset is honoured: 01:30:15 at +02:00 is 23:30:15 UTC on the previous day.
		assertEquals(Date.from(AT), TimeUtils.parseFromAnyISO8601AsDate("2024-03-02T01:30:15+02:00"));
		// A custom pattern is read as UTC, not in the default zone, so the result equals AT.
		assertEquals(Date.from(AT), TimeUtils.parseAsDate("01.03.2024 23:30:15", "dd.MM.yyyy HH:mm:ss"), "pattern parsing is in UTC");
	}

	@Test
	void invalidTimestampsThrowWithTheInput() {
		// Month 13 is rejected, and the message quotes both the input and the pattern.
		TimeStampParserException e = assertThrows(TimeStampParserException.class, () -> TimeUtils.parseFromSSYDefaultAsInstant("2024-13-01T00:00:00Z"));
		assertEquals("Invalid Timestamp '2024-13-01T00:00:00Z' for date format 'uuuu-MM-dd'T'HH:mm:ss'Z''", e.getMessage());
		assertThrows(TimeStampParserException.class, () -> TimeUtils.parseAsDate("tomorrow", "dd.MM.yyyy"));
		// When no pattern is involved, the message names only the input.
		assertEquals("Invalid Timestamp 'x'", assertThrows(TimeStampParserException.class, () -> TimeUtils.parseFromAnyISO8601AsDate("x")).getMessage());
	}

	@Test
	void localizedFormatsUseTheDefaultZoneOrUtc() {
		ZoneId local = ZoneId.systemDefault();
		// formatToLocalized uses the default zone, while the UTC variant formats the same instant
		// in UTC; here they differ by fourteen hours.
		assertEquals(MEDIUM.format(LocalDateTime.ofInstant(AT, local)), TimeUtils.formatToLocalized(AT));
		assertEquals(MEDIUM.format(LocalDateTime.ofInstant(AT, ZoneId.of("UTC"))), TimeUtils.formatToLocalizedUTC(Date.from(AT)));
		// The date-only and time-only forms also use the default zone, so the next day and
		// 13:30:15 appear.
		assertEquals("2 Mar 2024", TimeUtils.formatToLocalizedDateOnly(AT));
		assertEquals("13:30:15", TimeUtils.formatToLocalizedTimeOnly(Date.from(AT)));
	}

	@Test
	void localizedUtcOfNullIsTheCurrentUtcTime() {
		// The lower bound has its nanoseconds cut because the medium format has no fractions. A
		// result within the same second then does not count as before it.
		LocalDateTime before = LocalDateTime.now(ZoneId.of("UTC")).withNano(0);
		// A null instant stands for the current time, formatted in UTC.
		LocalDateTime formatted = LocalDateTime.parse(TimeUtils.formatToLocalizedUTC((Instant) null), MEDIUM);
		LocalDateTime after = LocalDateTime.now(ZoneId.of("UTC"));
		assertFalse(formatted.isBefore(before), formatted + " before " + before);
		assertFalse(formatted.isAfter(after), formatted + " after " + after);
	}

	@Test
	void dayAndSecondComparisonsAndMidnights() {
		// Days are compared in UTC. 23:30 and midnight of the same UTC day count as equal, even
		// though in UTC+14 they fall on different days.
		assertTrue(TimeUtils.isEqualDateOnly(Date.from(AT), Date.from(Instant.parse("2024-03-01T00:00:00Z"))));
		assertFalse(TimeUtils.isEqualDateOnly(Date.from(AT), Date.from(Instant.parse("2024-03-02T00:00:00Z"))));
		// Second precision truncates milliseconds: 1000 and 1999 share second one, but 1999 and
		// 2000 do not.
		assertTrue(TimeUtils.isEqualSecondsPrecision(1_000, 1_999));
		assertFalse(TimeUtils.isEqualSecondsPrecision(1_999, 2_000));
		// Midnights are in UTC. An instant already at midnight gets the following one as next, a
		// full day later.
		assertEquals(Instant.parse("2024-03-01T00:00:00Z"), TimeUtils.getLastUTCMidnight(AT));
		assertEquals(Instant.parse("2024-03-02T00:00:00Z"), TimeUtils.getNextUTCMidnight(AT));
		assertEquals(Instant.parse("2024-03-02T00:00:00Z"), TimeUtils.getNextUTCMidnight(Instant.parse("2024-03-01T00:00:00Z")));
	}

	@Test
	void nextLocalClockTimeIsWithinADay() {
		// now is taken before the call, so the result must be after it and at most one day later;
		// this holds whichever side of six o'clock the test runs on.
		LocalDateTime now = LocalDateTime.now();
		LocalDateTime next = TimeUtils.getNextLocalTimestampForTime(LocalTime.of(6, 0));
		assertEquals(LocalTime.of(6, 0), next.toLocalTime());
		assertTrue(next.isAfter(now) && !next.isAfter(now.plusDays(1)), next.toString());
	}
}
