package com.prironix.commons.sys.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Standard Time Utils
 *
 */
public final class TimeUtils {

	/**
	 * Regexes only pick the parse pattern; the formatters below still check field ranges such as
	 * month or hour.
	 */
	private static final String EXTENDED_ISO8601_DATETIME_REGEX = "\\d{4}-\\d{2}-\\d{2}T\\d{2}\\:\\d{2}\\:\\d{2}Z";
	private static final String BASIC_ISO8601_DATETIME_REGEX = "\\d{4}\\d{2}\\d{2}T\\d{2}\\d{2}\\d{2}Z";

	public static final String UTC_TIME_ZONE_ID = "UTC";
	/**
	 * Shared by the SimpleDateFormat and GregorianCalendar code, which need a TimeZone rather than
	 * a ZoneId.
	 */
	public static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone(UTC_TIME_ZONE_ID);

	public static final ZoneId UTC_ZONE_ID = ZoneId.of(UTC_TIME_ZONE_ID);

	/**
	 * Basic ISO 8601 date/time pattern for UTC.
	 */
	public static final String BASIC_ISO_8601_DATE_TIME_PATTERN = "uuuuMMdd'T'HHmmss'Z'";

	/**
	 * Extended ISO 8601 date/time pattern for UTC.
	 */
	public static final String EXTENDED_ISO_8601_DATE_TIME_PATTERN = "uuuu-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * Default SSY date/time pattern for UTC.
	 */
	public static final String SSYDEFAULT_DATE_TIME_PATTERN = EXTENDED_ISO_8601_DATE_TIME_PATTERN;

	private static final Pattern BASIC_ISO8601_PATTERN = Pattern.compile(BASIC_ISO8601_DATETIME_REGEX);
	private static final Pattern EXTENDED_ISO8601_PATTERN = Pattern.compile(EXTENDED_ISO8601_DATETIME_REGEX);

	private static final long SECOND_IN_MILLISECONDS = 1000L;

	private TimeUtils() {

	}

	// Export methods (Date inputs)

	/**
	 * Serializes a Date with Basic ISO 8601 date/time pattern.
	 * 
	 * @param date
	 * @return
	 */
	public static String serializeToBasicISO8601UTC(Date date) {
		return serializeToBasicISO8601UTC(safeConvertDateToInstant(date));
	}

	/**
	 * Serializes a Date with Extended ISO 8601 date/time pattern.
	 * 
	 * @param date
	 * @return
	 */
	public static String serializeToExtendedISO8601UTC(Date date) {
		return serializeToExtendedISO8601UTC(safeConvertDateToInstant(date));
	}

	/**
	 * Serializes a Date with default SSY date/time pattern.
	 * 
	 * @param date
	 * @return
	 */
	public static String serializeToSSYDefault(Date date) {
		return serializeToSSYDefault(safeConvertDateToInstant(date));
	}

	// Export methods (Instant inputs)

	/**
	 * Serializes an Instant with Basic ISO 8601 date/time.
	 * 
	 * @param instant
	 * @return
	 */
	public static String serializeToBasicISO8601UTC(Instant instant) {
		return serializeToUTC(instant, BASIC_ISO_8601_DATE_TIME_PATTERN);
	}

	/**
	 * Serializes an Instant with Extended ISO 8601 date/time.
	 * 
	 * @param instant
	 * @return
	 */
	public static String serializeToExtendedISO8601UTC(Instant instant) {
		return serializeToUTC(instant, EXTENDED_ISO_8601_DATE_TIME_PATTERN);
	}

	/**
	 * Serializes an Instant with default SSY date/time.
	 * 
	 * @param instant
	 * @return
	 */
	public static String serializeToSSYDefault(Instant instant) {
		return serializeToUTC(instant, SSYDEFAULT_DATE_TIME_PATTERN);
	}

	/**
	 * A null timestamp formats the current time instead of failing; the zone is required because
	 * an Instant has no date fields of its own.
	 */
	private static String serializeToUTC(Instant timestamp, String strDateFormatPattern) {
		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(strDateFormatPattern)
				.withZone(UTC_ZONE_ID);
		return dateTimeFormatter
				.format(timestamp == null ? Instant.now() : timestamp);
	}

	// Formatting (Date input)

	/**
	 * Formats a Date to local date/time (MEDIUM,MEDIUM or similar). Formatting will
	 * be done with default {@link Locale} and default {@link ZoneId}.
	 * 
	 * @param date
	 * @return
	 */
	public static String formatToLocalized(Date date) {
		return formatToLocalized(safeConvertDateToInstant(date));
	}

	/**
	 * Formats a Date to local date/time (MEDIUM,MEDIUM or similar) for UTC zone Id.
	 * This can be used to log UTC times non disturbing with other timestamps for
	 * local time.
	 * 
	 * @param date
	 * @return
	 */
	public static String formatToLocalizedUTC(Date date) {
		return formatToLocalizedUTC(safeConvertDateToInstant(date));
	}

	/**
	 * Formats a Date to local date only (MEDIUM or similar). Formatting will be
	 * done with default {@link Locale} and default {@link ZoneId}.
	 * 
	 * @param date
	 * @return
	 */
	public static String formatToLocalizedDateOnly(Date date) {
		return formatToLocalizedDateOnly(safeConvertDateToInstant(date));
	}

	/**
	 * Formats a Date to local time only (MEDIUM or similar). Formatting will be
	 * done with default {@link Locale} and default {@link ZoneId}.
	 * 
	 * @param date
	 * @return
	 */
	public static String formatToLocalizedTimeOnly(Date date) {
		return formatToLocalizedTimeOnly(safeConvertDateToInstant(date));
	}

	// Formatting (Instant inputs)

	/**
	 * Formats an Instant to local date/time (MEDIUM,MEDIUM or similar). Formatting
	 * will be done with default {@link Locale} and default {@link ZoneId}.
	 * 
	 * @param instant
	 * @return
	 */
	public static String formatToLocalized(Instant instant) {
		// A null instant gives the current local time, in line with the other formatting methods.
		return formatToDateFormat(
				instant == null ? LocalDateTime.now() : LocalDateTime.ofInstant(instant, ZoneId.systemDefault()),
				DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM)
						.withLocale(Locale.getDefault()));
	}

	/**
	 * Formats an Instant to local date/time (MEDIUM,MEDIUM or similar) for UTC zone
	 * Id. This can be used to log UTC times non disturbing with other timestamps for
	 * local time.
	 * 
	 * @param instant
	 * @return
	 */
	public static String formatToLocalizedUTC(Instant instant) {
		// A null instant gives the current time in UTC.
		return formatToDateFormat(
				instant == null ? LocalDateTime.now(UTC_ZONE_ID) : LocalDateTime.ofInstant(instant, UTC_ZONE_ID),
				DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM)
						.withLocale(Locale.getDefault()).withZone(UTC_ZONE_ID));
	}

	/**
	 * Formatting an Instant to local date only (MEDIUM or similar). Formatting will
	 * be done with default {@link Locale} and default {@link ZoneId}.
	 * 
	 * @param instant
	 * @return
	 */
	public static String formatToLocalizedDateOnly(Instant instant) {
		// Date only, without time; the day depends on the system default zone.
		return formatToDateFormat(
				instant == null ? LocalDate.now() : LocalDate.ofInstant(instant, ZoneId.systemDefault()),
				DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.getDefault()));
	}

	/**
	 * Formats an Instant to local time only (MEDIUM or similar). Formatting will be
	 * done with default {@link Locale} and default {@link ZoneId}.
	 * 
	 * @param instant
	 * @return
	 */
	public static String formatToLocalizedTimeOnly(Instant instant) {
		return formatToDateFormat(
				instant == null ? LocalTime.now() : LocalTime.ofInstant(instant, ZoneId.systemDefault()),
				DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM).withLocale(Locale.getDefault()));
	}

	private static String formatToDateFormat(TemporalAccessor accessor, DateTimeFormatter dateTimeFormatter) {
		return dateTimeFormatter.format(accessor);
	}

	// Time stamp import methods (Date outputs)

	/**
	 * Parsing any ISO8601 format as Date, first as UTC, otherwise with offset
	 * (millisecond precision)
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp is none of the above.
	 */
	@Deprecated
	public static Date parseFromAnyISO8601AsDate(String strTimestamp) throws TimeStampParserException {
		// Tries the UTC forms first; any other input, including offset forms like +02:00, falls
		// back to OffsetDateTime parsing.
		try {
			// Try to parse assuming UTC --> Either fail or done if succeeded
			return parseFromAnyISO8601UTCAsDate(strTimestamp);
		} catch (TimeStampParserException e) {
			// Not UTC parseable ---> must be non UTC
			try {
				// Try to parse now with offset
				OffsetDateTime offsetDateTime = OffsetDateTime.parse(strTimestamp);
				Instant instant = offsetDateTime.toInstant();
				return Date.from(instant);
			} catch (DateTimeParseException dtpe) {
				// Only the offset parse error is kept as the cause; the first UTC parse error is
				// dropped.
				throw new TimeStampParserException(String.format("Invalid Timestamp '%s'", strTimestamp), dtpe);
			}
		}
	}

	/**
	 * Parsing any ISO8601 UTC format as Date --> java.util.Date (millisecond
	 * precision)
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp no ISO8601 format too or is not UTC.
	 */
	@Deprecated
	public static Date parseFromAnyISO8601UTCAsDate(String strTimestamp) throws TimeStampParserException {
		return Date.from(parseFromAnyISO8601UTCAsInstant(strTimestamp));
	}

	/**
	 * Parsing Basic ISO8601 format as Date.
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp no ISO8601 format too or is not UTC.
	 */
	public static Date parseFromBasicISO8601UTCAsDate(String strTimestamp) throws TimeStampParserException {
		return Date.from(parseAsInstant(strTimestamp, BASIC_ISO_8601_DATE_TIME_PATTERN));
	}

	/**
	 * Parsing Extended ISO8601 format as Date.
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp no ISO8601 format too or is not UTC.
	 */
	public static Date parseFromExtendedISO8601UTCAsDate(String strTimestamp) throws TimeStampParserException {
		return Date.from(parseAsInstant(strTimestamp, EXTENDED_ISO_8601_DATE_TIME_PATTERN));
	}

	/**
	 * Parsing default SSY format as Date --> {@link TimeUtils}.
	 * SSYDEFAULT_DATE_TIME_PATTERN
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp no ISO8601 format too or is not UTC.
	 */
	public static Date parseFromSSYDefaultAsDate(String strTimestamp) throws TimeStampParserException {
		return Date.from(parseAsInstant(strTimestamp, SSYDEFAULT_DATE_TIME_PATTERN));
	}

	// Time stamp import methods (Instant outputs)

	/**
	 * Parsing any ISO8601 UTC format as Instant, detected as Basic/Extended
	 * ISO8601 format.
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp is none of the above.
	 */
	@Deprecated
	public static Instant parseFromAnyISO8601UTCAsInstant(String strTimestamp) throws TimeStampParserException {
		// Check which pattern to use
		Matcher compactISO8601Matcher = BASIC_ISO8601_PATTERN.matcher(strTimestamp);
		// Basic form is checked first; its regex cannot match the extended form, so the order is
		// not significant.
		if (compactISO8601Matcher.matches()) {
			// Compact ISO8601
			return parseAsInstant(strTimestamp, BASIC_ISO_8601_DATE_TIME_PATTERN);
		}
		// Check if extended ISO8601
		Matcher extendedISO8601Matcher = EXTENDED_ISO8601_PATTERN.matcher(strTimestamp);
		if (extendedISO8601Matcher.matches()) {
			// Extended ISO8601
			return parseAsInstant(strTimestamp, EXTENDED_ISO_8601_DATE_TIME_PATTERN);
		}
		// Fall back to SSY default
		return parseAsInstant(strTimestamp, SSYDEFAULT_DATE_TIME_PATTERN);
	}

	/**
	 * Parsing Basic ISO8601 format as Instant.
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp no ISO8601 format too or is not UTC.
	 */
	public static Instant parseFromBasicISO8601UTCAsInstant(String strTimestamp) throws TimeStampParserException {
		return parseAsInstant(strTimestamp, BASIC_ISO_8601_DATE_TIME_PATTERN);
	}

	/**
	 * Parsing Extended ISO8601 format as Instant.
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp no ISO8601 format too or is not UTC.
	 */
	public static Instant parseFromExtendedISO8601UTCAsInstant(String strTimestamp) throws TimeStampParserException {
		return parseAsInstant(strTimestamp, EXTENDED_ISO_8601_DATE_TIME_PATTERN);
	}
	
	/**
	 * Parsing SSY default format as Instant.
	 * 
	 * @param strTimestamp
	 *            Input time stamp
	 * @return
	 * @throws TimeStampParserException
	 *             Error if time stamp no ISO8601 format too or is not UTC.
	 */
	public static Instant parseFromSSYDefaultAsInstant(String strTimestamp) throws TimeStampParserException {
		return parseAsInstant(strTimestamp, SSYDEFAULT_DATE_TIME_PATTERN);
	}


	// Basic parsing methods

	/**
	 * Parsing according a {@link SimpleDateFormat} in UTC.
	 * 
	 * @param strTimestamp
	 * @param strDateFormat
	 * @return
	 * @throws TimeStampParserException
	 */
	public static Date parseAsDate(String strTimestamp, String strDateFormat) throws TimeStampParserException {
		try {
			// A new SimpleDateFormat per call, since that class is not thread safe; its parse is
			// lenient and may accept trailing text.
			SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
			dateFormat.setTimeZone(UTC_TIME_ZONE);
			return dateFormat.parse(strTimestamp);
		} catch (ParseException e) {
			throw new TimeStampParserException(
					String.format("Invalid Timestamp '%s' for date format '%s'", strTimestamp, strDateFormat),
					e);
		}
	}

	/**
	 * Internal method for parsing according a {@link DateTimeFormatter}.
	 * 
	 * @param strTimestamp
	 * @param strDateFormat
	 * @return
	 * @throws TimeStampParserException
	 */
	private static Instant parseAsInstant(String strTimestamp, String strDateFormat)
			throws TimeStampParserException {
		try {
			// The zone is needed because the literal 'Z' gives no offset; without withZone,
			// Instant.from would throw for lack of an offset.
			DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(strDateFormat)
					.withZone(UTC_ZONE_ID);
			return Instant.from(dateTimeFormatter.parse(strTimestamp));
		} catch (DateTimeException dt) {
			throw new TimeStampParserException(
					String.format("Invalid Timestamp '%s' for date format '%s'", strTimestamp, strDateFormat),
					dt);
		}
	}

	// Comparison utils

	/**
	 * Using a GregorianCalendar; truncation to day precision
	 * 
	 * @param expectedDate
	 * @param actualDate
	 * @return
	 */
	public static boolean isEqualDateOnly(Date expectedDate, Date actualDate) {
		// Both dates are compared by UTC calendar day, so two times on the same local day can
		// still differ here.
		GregorianCalendar calExpected = new GregorianCalendar(UTC_TIME_ZONE);
		GregorianCalendar calActual = new GregorianCalendar(UTC_TIME_ZONE);

		calExpected.setTime(expectedDate);
		calActual.setTime(actualDate);

		if ((calExpected.get(Calendar.YEAR) == calActual.get(Calendar.YEAR))
				&& (calExpected.get(Calendar.MONTH) == calActual.get(Calendar.MONTH))
				&& (calExpected.get(Calendar.DATE) == calActual.get(Calendar.DATE))) {
			return true;
		}

		return false;
	}

	public static boolean isEqualSecondsPrecision(long lExpectedMilliSeconds, long lActualMilliSeconds) {
		// Integer division truncates toward zero, so negative values group differently: -500 and
		// 500 both give 0 and count as equal.
		if (lExpectedMilliSeconds / SECOND_IN_MILLISECONDS == lActualMilliSeconds / SECOND_IN_MILLISECONDS) {
			return true;
		}
		return false;
	}

	// UTC utils

	/**
	 * Calculate a timestamp at the UTC midnight of that day.
	 * 
	 * @param timestamp
	 *            input timestamp for deriving the truncation
	 * @return timestamp truncated to UTC midnight
	 */
	public static Instant getLastUTCMidnight(Instant timestamp) {
		// Instant has no zone, so day truncation is always at UTC midnight; an Instant already at
		// midnight is returned unchanged.
		return timestamp.truncatedTo(ChronoUnit.DAYS);
	}

	/**
	 * Calculate a timestamp for the next UTC midnight (= 00:00 next day in UTC).
	 * 
	 * @param timestamp
	 *            input timestamp for deriving the truncation
	 * @return next UTC midnight timestamp
	 */
	public static Instant getNextUTCMidnight(Instant timestamp) {
		// Always a full day after the last midnight, so an input exactly at midnight gives the
		// following midnight.
		return getLastUTCMidnight(timestamp).plus(1, ChronoUnit.DAYS);
	}
	
	/**
	 * Return {@link LocalDateTime} for the next {@link LocalTime} in local time.
	 * Helpful for example to find next local 6 am / 6 pm or similar.
	 * 
	 * @param targetLocalTime
	 * @return
	 */
	public static LocalDateTime getNextLocalTimestampForTime(LocalTime targetLocalTime) {
		LocalDateTime now = LocalDateTime.now();
		// With target equal to now, isAfter is false, so the result is the next day; a target in a
		// DST gap is moved by LocalDateTime rules without zone adjustment.
		LocalDateTime timeForToday = now.with(targetLocalTime);
		// return today if still ahead, otherwise next day
		return timeForToday.isAfter(now) ? timeForToday : timeForToday.plusDays(1);
	}

	private static Instant safeConvertDateToInstant(Date date) {
		// A null Date stands for the current time throughout the Date based methods.
		return date == null ? Instant.now() : date.toInstant();
	}
}
