/*
 * Formats and parses dates and times as text, in a fixed US form and in a form that follows the
 * locale returned by DataPaths.getLocale(). minDateTime, the earliest date-time at the system
 * zone, marks a missing value: the formatters taking a ZonedDateTime print it as an empty string,
 * and isMissing and isValid test for it. Locale-dependent formatters and parsers are built on
 * first use and cached in static fields, then rebuilt whenever the current locale differs from the
 * one they were built for. Date parsing falls back through several parser variants before logging
 * and returning null, and a time starting with 24 means midnight of the next day.
 */
package hms.util;

import hms.model.data.DataPaths;

import java.awt.ComponentOrientation;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimes {
	private static final Logger logger = Logger.getLogger(DateTimes.class.getName());
	/**
	 * Built from LocalDateTime.MIN, so its offset and instant depend on the system zone when the
	 * class loads.
	 */
	public static final ZonedDateTime minDateTime = LocalDateTime.MIN.atZone(ZoneId.systemDefault());
	/**
	 * Same as {@link #minDateTime}.
	 */
	public static final ZonedDateTime MIN_DATE_TIME = minDateTime;
	/**
	 * The time a model reports before it has one of its own: the missing marker {@link #minDateTime}.
	 */
	public static final ZonedDateTime DEFAULT_TIME = minDateTime;
	/**
	 * Matches date input hints such as DDMMMYYYY or ddmmmyy: one or two d, three or four m and two
	 * to four y, in any case.
	 */
	private static final Pattern dayMonthYearPattern = Pattern.compile("(?i)d{1,2}m{3,4}y{2,4}");
	/**
	 * Fixed US form for file-style dates, e.g. "5 January 2000".
	 */
	private static final DateTimeFormatter longDateFormatter = DateTimeFormatter.ofPattern("d MMMM uuuu", Locale.US);
	private static final DateTimeFormatter hourMinuteFormatter = DateTimeFormatter.ofPattern("HH:mm").withLocale(Locale.US);
	private static final DateTimeFormatter hourMinuteSecondFormatter = DateTimeFormatter.ofPattern("HH:mm:ss").withLocale(Locale.US);
	/**
	 * Either bracketed form is accepted, so both "5 January 2000" and "5jan2000" parse, the second
	 * through case-insensitive matching.
	 */
	private static final DateTimeFormatter flexibleDateParser = new DateTimeFormatterBuilder()
		.parseLenient()
		.parseCaseInsensitive()
		.appendPattern("[d MMMM uuuu][dMMMuuuu]")
		.toFormatter(Locale.US);
	/**
	 * Accepts "13:45", "13:45:30" or "1345".
	 */
	private static final DateTimeFormatter timeParser = DateTimeFormatter.ofPattern("[HH:mm[:ss]][HHmm]", Locale.US);
	/**
	 * Same patterns as flexibleDateParser; parseDate's last fallback when the locale parsers fail.
	 */
	private static final DateTimeFormatter dateParser = new DateTimeFormatterBuilder()
		.parseLenient()
		.parseCaseInsensitive()
		.appendPattern("[d MMMM uuuu][dMMMuuuu]")
		.toFormatter(Locale.US);
	/**
	 * Fixed US day-month form such as "05Jan", the last fallback of parseMonthDay.
	 */
	private static final DateTimeFormatter dayMonthParser = new DateTimeFormatterBuilder()
		.parseLenient()
		.parseCaseInsensitive()
		.appendPattern("ddMMM")
		.toFormatter(Locale.US);
	/**
	 * These formatters are cached across calls and rebuilt when DataPaths.getLocale() no longer
	 * matches the locale they were built for. Some caches compare the formatter's own locale,
	 * others the companion locale field.
	 */
	private static DateTimeFormatter localeDateFormatter;
	private static DateTimeFormatter localeHourMinuteFormatter;
	private static DateTimeFormatter localeHourMinuteSecondFormatter;
	private static DateTimeFormatter localeDateParser;
	private static DateTimeFormatter localeTimeParser;
	private static Locale dateParserLocale = null;
	private static List<DateTimeFormatter> alternateDateFormatters = null;
	private static DateTimeFormatter cachedDateFormatter;
	private static Locale cachedDateFormatterLocale = null;
	private static DateTimeFormatter cachedMonthDayFormatter;
	private static Locale cachedMonthDayFormatterLocale = null;

	/**
	 * Throws so the class can't be instantiated, even by reflection.
	 */
	private DateTimes() {
		throw new IllegalStateException();
	}

	public static boolean isValid(ZonedDateTime dateTime) {
		// isEqual compares instants, so the marker still counts as missing after conversion to
		// another zone.
		return dateTime != null && !dateTime.isEqual(DateTimes.minDateTime);
	}

	public static boolean isMissing(ZonedDateTime dateTime) {
		return dateTime == null || dateTime.isEqual(DateTimes.minDateTime);
	}

	public static int minutesOfDay(LocalDateTime dateTime) {
		// Minutes since midnight of the same date, e.g. 13:45 gives 825.
		return (int)dateTime.toLocalDate().atStartOfDay().until(dateTime, ChronoUnit.MINUTES);
	}

	/**
	 * The missing marker of a system zone east of UTC comes back as it is, since its instant lies
	 * before the first UTC date there is; isMissing still reports it as missing.
	 */
	public static ZonedDateTime toUtc(ZonedDateTime systemDateTime) {
		// Without this check, withZoneSameInstant would throw a DateTimeException, because the UTC
		// result would fall before LocalDateTime.MIN.
		if (systemDateTime.getOffset().getTotalSeconds() > 0 && systemDateTime.isEqual(DateTimes.minDateTime)) {
			return systemDateTime;
		}
		return systemDateTime.withZoneSameInstant(ZoneOffset.UTC);
	}

	public static ZonedDateTime atUtc(LocalDateTime dateTime) {
		// Reads the wall-clock time as UTC rather than converting it: 12:00 stays 12:00Z.
		return dateTime.atOffset(ZoneOffset.UTC).toZonedDateTime();
	}

	public static ZonedDateTime toSystemZone(ZonedDateTime utcDateTime) {
		// The offset is compared, not the zone, so any zone at offset zero is accepted; any other
		// offset throws.
		if (utcDateTime.getOffset().equals(ZoneOffset.UTC)) {
			return utcDateTime.withZoneSameInstant(ZoneOffset.systemDefault());
		} else {
			throw new IllegalStateException(utcDateTime + "is not UTC");
		}
	}

	/**
	 * Date of the value's own wall-clock time, without converting its zone, in the fixed form "5
	 * January 2000"; a missing value gives "".
	 */
	public static String formatDate(ZonedDateTime dateTime) {
		if (isMissing(dateTime)) {
			return "";
		} else {
			return dateTime.toLocalDateTime().format(longDateFormatter);
		}
	}

	/**
	 * Time of day as "13:45:30" in the value's own zone; a missing value gives "".
	 */
	public static String formatTime(ZonedDateTime dateTime) {
		if (isMissing(dateTime)) {
			return "";
		} else {
			return dateTime.toLocalDateTime().format(hourMinuteSecondFormatter);
		}
	}

	/**
	 * The date of a wall-clock time, as {@link #formatDate(ZonedDateTime)} writes it; null gives "".
	 */
	public static String formatDate(LocalDateTime dateTime) {
		return formatDateTimeLocal(dateTime);
	}

	/**
	 * The time of day of a wall-clock time, as {@link #formatTime(ZonedDateTime)} writes it; null
	 * gives "".
	 */
	public static String formatTime(LocalDateTime dateTime) {
		return formatTimeSeconds(dateTime);
	}

	/**
	 * Writes only the date part, in the fixed form.
	 */
	public static String formatDateTimeLocal(LocalDateTime dateTime) {
		return dateTime == null ? "" : dateTime.format(longDateFormatter);
	}

	public static String formatDateValue(LocalDate date) {
		return date == null ? "" : date.format(longDateFormatter);
	}

	private static String formatTimeSeconds(LocalDateTime dateTime) {
		return dateTime == null ? "" : dateTime.format(hourMinuteSecondFormatter);
	}

	public static String formatHourMinute(LocalDateTime dateTime) {
		return dateTime == null ? "" : dateTime.format(hourMinuteFormatter);
	}

	public static String formatDateAndHourMinute(LocalDateTime dateTime) {
		return dateTime == null ? "" : DateTimes.formatDateTimeLocal(dateTime) + ", " + DateTimes.formatHourMinute(dateTime);
	}

	public static String formatDateAndTimeSeconds(LocalDateTime dateTime) {
		return dateTime == null ? "" : DateTimes.formatDateTimeLocal(dateTime) + ", " + DateTimes.formatTimeSeconds(dateTime);
	}

	/**
	 * E.g. "5 January 2000, 13:45:30".
	 */
	public static String formatDateAndTime(ZonedDateTime dateTime) {
		if (isMissing(dateTime)) {
			return "";
		} else {
			return DateTimes.formatDate(dateTime) + ", " + DateTimes.formatTime(dateTime);
		}
	}

	public static String formatDatePart(LocalDateTime dateTime) {
		return dateTime == null ? "" : DateTimes.formatLocalDate(LocalDate.from(dateTime));
	}

	/**
	 * Locale-dependent date text. The cached formatter uses the pattern with the year, so English
	 * gives "05Jan2000" and a right-to-left locale "05/01/2000". If that formatter fails, each
	 * alternate pattern of the locale is tried in turn, and the original exception is rethrown
	 * when none of them works.
	 */
	public static String formatLocalDate(LocalDate date) {
		if (date == null) {
			return "";
		}
		Locale locale = DataPaths.getLocale();
		if (cachedDateFormatter == null || !locale.equals(cachedDateFormatterLocale)) {
			cachedDateFormatter = DateTimes.buildLenientParser(locale);
			cachedDateFormatterLocale = locale;
		}
		try {
			return date.format(cachedDateFormatter);
		} catch (Exception e) {
			for (DateTimeFormatter formatter : buildAlternateFormatters(locale)) {
				try {
					return date.format(formatter);
				} catch (Exception ignored) {
					// Try the next candidate until one formats successfully.
				}
			}
			throw e;
		}
	}

	private static DateTimeFormatter buildLenientParser(Locale locale) {
		return new DateTimeFormatterBuilder()
			.parseLenient()
			.parseCaseInsensitive()
			.appendPattern(datePattern(locale, true))
			.toFormatter(locale);
	}

	/**
	 * Korean, Japanese and Chinese put the year first, and right-to-left locales use
	 * day/month/year; both ignore includeYear. Other locales give "ddMMMuuuu" when includeYear is
	 * true and the spaced long form when it is false.
	 */
	private static String datePattern(Locale locale, boolean includeYear) {
		String language = locale.getLanguage();
		if ("ko".equals(language)) {
			return "uuuu'년'" + dayMonthPattern(locale);
		}
		if ("ja".equals(language) || "zh".equals(language)) {
			return "uuuu'年'" + dayMonthPattern(locale);
		}
		if (!ComponentOrientation.getOrientation(locale).isLeftToRight()) {
			return dayMonthPattern(locale) + "/uuuu";
		}
		return includeYear ? dayMonthPattern(locale) + "uuuu" : "d MMMM uuuu";
	}

	/**
	 * Input hint matching the order the locale's date parser expects; normalizeDates writes it
	 * into label text.
	 */
	public static String dateInputPattern() {
		Locale locale = DataPaths.getLocale();
		String language = locale.getLanguage();
		if ("ko".equals(language) || "ja".equals(language) || "zh".equals(language)) {
			return "YYYYMMDD";
		}
		if (!ComponentOrientation.getOrientation(locale).isLeftToRight()) {
			return "DD/MM/YYYY";
		}
		return "DDMMMYYYY";
	}

	public static String normalizeDates(String source) {
		if (source == null) {
			return null;
		}
		// quoteReplacement keeps the hint literal in replaceAll. E.g. "Start (DDMMMYYYY)" becomes
		// "Start (DD/MM/YYYY)" in a right-to-left locale.
		return dayMonthYearPattern.matcher(source).replaceAll(Matcher.quoteReplacement(dateInputPattern()));
	}

	private static String dayMonthPattern(Locale locale) {
		String language = locale.getLanguage();
		if ("ko".equals(language)) {
			return "M'월'd'일'";
		}
		if ("ja".equals(language) || "zh".equals(language)) {
			return "M'月'd'日'";
		}
		if (!ComponentOrientation.getOrientation(locale).isLeftToRight()) {
			return "dd/MM";
		}
		return "ddMMM";
	}

	/**
	 * Day and month in the locale's order, e.g. "05Jan" in English.
	 */
	public static String formatMonthDay(MonthDay dayMonth) {
		if (dayMonth == null) {
			return "";
		}
		return dayMonth.format(monthDayFormatter(DataPaths.getLocale()));
	}

	private static DateTimeFormatter monthDayFormatter(Locale locale) {
		if (cachedMonthDayFormatter == null || !locale.equals(cachedMonthDayFormatterLocale)) {
			cachedMonthDayFormatter = new DateTimeFormatterBuilder()
				.parseLenient()
				.parseCaseInsensitive()
				.appendPattern(dayMonthPattern(locale))
				.toFormatter(locale);
			cachedMonthDayFormatterLocale = locale;
		}
		return cachedMonthDayFormatter;
	}

	/**
	 * Tries, in order: the locale's day-month parser on the text with digits and spaces
	 * normalized, the same parser on StringUtil.normalizeText's version if that differs, then the
	 * fixed US "ddMMM" parser on both. Only when every attempt fails is the first exception logged
	 * and null returned; blank input gives null without logging.
	 */
	public static MonthDay parseMonthDay(String source) {
		if (source == null || source.isBlank()) {
			return null;
		}
		String normalized = DateTimes.normalizeDigits(source.trim());
		DateTimeFormatter formatter = monthDayFormatter(DataPaths.getLocale());
		try {
			return MonthDay.parse(normalized, formatter);
		} catch (DateTimeParseException e) {
			String normalizedStripped = StringUtil.normalizeText(normalized);
			if (!normalizedStripped.equals(normalized)) {
				try {
					return MonthDay.parse(normalizedStripped, formatter);
				} catch (DateTimeParseException ignored) {
					// Try the next parser variant below.
				}
			}
			MonthDay parsed = DateTimes.parseMonthDayStrict(normalized);
			if (parsed == null && !normalizedStripped.equals(normalized)) {
				parsed = DateTimes.parseMonthDayStrict(normalizedStripped);
			}
			if (parsed != null) {
				return parsed;
			}
			logger.log(Level.WARNING, e, () -> "Unable to parse day/month: " + source);
			return null;
		}
	}

	/**
	 * Returns null rather than throwing, so parseMonthDay can try the next variant.
	 */
	private static MonthDay parseMonthDayStrict(String normalized) {
		try {
			return MonthDay.parse(normalized, dayMonthParser);
		} catch (DateTimeParseException ignored) {
			return null;
		}
	}

	private static String formatDatePortion(LocalDateTime dateTime) {
		return dateTime == null ? "" : DateTimes.formatDateNumeric(LocalDate.from(dateTime));
	}

	/**
	 * Uses datePattern without the year flag, so English gives "5 January 2000" where
	 * formatLocalDate gives "05Jan2000".
	 */
	private static String formatDateNumeric(LocalDate date) {
		return date == null ? "" : date.format(DateTimes.localeDateFormatter());
	}

	private static DateTimeFormatter localeDateFormatter() {
		Locale locale = DataPaths.getLocale();
		if (localeDateFormatter == null || !localeDateFormatter.getLocale().equals(locale)) {
			localeDateFormatter = DateTimeFormatter.ofPattern(DateTimes.datePattern(locale, false)).withLocale(locale);
		}
		return localeDateFormatter;
	}

	public static String formatLocalHourMinute(LocalDateTime dateTime) {
		// The pattern is HH:mm in every locale; only the formatter's locale changes.
		return dateTime == null ? "" : LocalTime.from(dateTime).format(DateTimes.hourMinuteFormatterForLocale());
	}

	private static String formatLocalHourMinuteSecond(LocalDateTime dateTime) {
		return dateTime == null ? "" : LocalTime.from(dateTime).format(DateTimes.hourMinuteSecondFormatterForLocale());
	}

	private static DateTimeFormatter hourMinuteFormatterForLocale() {
		if (localeHourMinuteFormatter == null || !localeHourMinuteFormatter.getLocale().equals(DataPaths.getLocale())) {
			localeHourMinuteFormatter = DateTimeFormatter.ofPattern("HH:mm").withLocale(DataPaths.getLocale());
		}
		return localeHourMinuteFormatter;
	}

	private static DateTimeFormatter hourMinuteSecondFormatterForLocale() {
		if (localeHourMinuteSecondFormatter == null || !localeHourMinuteSecondFormatter.getLocale().equals(DataPaths.getLocale())) {
			localeHourMinuteSecondFormatter = DateTimeFormatter.ofPattern("HH:mm:ss").withLocale(DataPaths.getLocale());
		}
		return localeHourMinuteSecondFormatter;
	}

	public static String formatDateAndLocalHourMinute(LocalDateTime dateTime) {
		return dateTime == null ? "" : DateTimes.formatDatePart(dateTime) + ", " + DateTimes.formatLocalHourMinute(dateTime);
	}

	public static String formatDatePortionAndHourMinute(LocalDateTime dateTime) {
		return dateTime == null ? "" : DateTimes.formatDatePortion(dateTime) + ", " + DateTimes.formatLocalHourMinute(dateTime);
	}

	public static String formatDateAndLocalHourMinuteSecond(LocalDateTime dateTime) {
		return dateTime == null ? "" : DateTimes.formatDatePart(dateTime) + ", " + DateTimes.formatLocalHourMinuteSecond(dateTime);
	}

	/**
	 * Wall-clock time of the value's own zone, without conversion, in the locale's date form
	 * followed by HH:mm:ss.
	 */
	public static String formatZonedDateAndTime(ZonedDateTime dateTime) {
		if (DateTimes.isMissing(dateTime)) {
			return "";
		}
		LocalDateTime localDateTime = dateTime.toLocalDateTime();
		return DateTimes.formatDatePart(localDateTime) + ", " + DateTimes.formatLocalHourMinuteSecond(localDateTime);
	}

	/**
	 * Splits on commas, or on spaces when there is no comma, so a date containing spaces must be
	 * followed by a comma; parts after the second are ignored. A null source throws
	 * NullPointerException.
	 */
	public static LocalDateTime parseDateTime(String source) {
		source = source.trim();
		String[] parts = source.split(",");
		if (parts.length == 1) {
			parts = source.split(" ");
		}
		if (parts.length < 2) {
			return DateTimes.parseDateAndTime(source, "");
		}
		return DateTimes.parseDateAndTime(parts[0], parts[1]);
	}

	/**
	 * A date that can't be parsed gives null whatever the time is. A missing or unparseable time
	 * gives midnight. A time starting with "24" is midnight at the end of the day, as in
	 * parseDateTimeValue: "2Jan2000" at "24:00" gives 2000-01-03T00:00.
	 */
	public static LocalDateTime parseDateAndTime(String datePart, String timePart) {
		LocalDate date = DateTimes.parseDate(datePart);
		LocalTime time = DateTimes.parseTime(timePart);
		if (date == null) {
			return null;
		}
		if (timePart != null && timePart.trim().startsWith("24")) {
			return date.plusDays(1).atStartOfDay();
		}
		if (time == null) {
			return date.atStartOfDay();
		}
		return LocalDateTime.of(date, time);
	}

	/**
	 * Tries the locale's parser and then its alternates through parseDateLocale. On failure it
	 * repeats that with StringUtil.normalizeText's version of the text if it differs, then tries
	 * the fixed US dateParser on both. Only when all fail is the locale parser's exception logged
	 * and null returned. E.g. "5jan2000" in English gives 2000-01-05.
	 */
	public static LocalDate parseDate(String source) {
		if (source == null || source.isBlank()) {
			return null;
		}
		String normalized = DateTimes.normalizeDigits(source.trim());
		Locale locale = DataPaths.getLocale();
		// The parser and its alternates are rebuilt together, so both follow the locale recorded
		// in dateParserLocale.
		if (localeDateParser == null || !locale.equals(dateParserLocale)) {
			localeDateParser = DateTimes.buildDateParser(locale);
			alternateDateFormatters = buildAlternateFormatters(locale);
			dateParserLocale = locale;
		}
		try {
			return DateTimes.parseDateLocale(normalized, locale);
		} catch (DateTimeParseException e) {
			String normalizedStripped = StringUtil.normalizeText(normalized);
			if (!normalizedStripped.equals(normalized)) {
				try {
					return DateTimes.parseDateLocale(normalizedStripped, locale);
				} catch (DateTimeParseException ignored) {
					// Try fallback parsing variants.
				}
			}
			LocalDate parsed = DateTimes.parseDateFallback(normalized);
			if (parsed == null && !normalizedStripped.equals(normalized)) {
				parsed = DateTimes.parseDateFallback(normalizedStripped);
			}
			if (parsed != null) {
				return parsed;
			}
			logger.log(Level.WARNING, e, () -> "Unable to parse date: " + source);
			return null;
		}
	}

	private static LocalDate parseDateFallback(String normalized) {
		try {
			return LocalDate.parse(normalized, dateParser);
		} catch (DateTimeParseException ignored) {
			return null;
		}
	}

	/**
	 * When no alternate matches, the exception thrown is the locale parser's own, not an
	 * alternate's.
	 */
	private static LocalDate parseDateLocale(String normalized, Locale locale) {
		try {
			return LocalDate.parse(normalized, localeDateParser);
		} catch (DateTimeParseException e) {
			return DateTimes.parseDateAlternate(normalized, locale, e);
		}
	}

	/**
	 * Right-to-left locales parse "5/1/2000" or "05/01/2000" as 5 January; other locales outside
	 * the three year-first languages parse "5Jan2000".
	 */
	private static DateTimeFormatter buildDateParser(Locale locale) {
		String language = locale.getLanguage();
		String pattern;
		if ("ko".equals(language)) {
			pattern = "uuuu'년'M'월'd'일'";
		} else if ("ja".equals(language) || "zh".equals(language)) {
			pattern = "uuuu'年'M'月'd'日'";
		} else if (!ComponentOrientation.getOrientation(locale).isLeftToRight()) {
			pattern = "d/M/uuuu";
		} else {
			pattern = "dMMMuuuu";
		}
		return new DateTimeFormatterBuilder()
			.parseLenient()
			.parseCaseInsensitive()
			.appendPattern(pattern)
			.toFormatter(locale);
	}

	private static LocalDate parseDateAlternate(String normalized, Locale locale, DateTimeParseException originalException) {
		if (alternateDateFormatters == null || !locale.equals(dateParserLocale)) {
			alternateDateFormatters = buildAlternateFormatters(locale);
		}
		for (DateTimeFormatter formatter : alternateDateFormatters) {
			try {
				return LocalDate.parse(normalized, formatter);
			} catch (DateTimeParseException ignored) {
				// Try the next candidate until one succeeds.
			}
		}
		throw originalException;
	}

	/**
	 * Candidate patterns per language. For Chinese, Japanese and Korean these are the year-first
	 * forms with and without zero padding, plus the spaced and compact day-month-year forms, with
	 * month names in that locale. For all other languages there is a compact form with short month
	 * names and one with full names, e.g. "05January2000" in English.
	 */
	private static List<DateTimeFormatter> buildAlternateFormatters(Locale locale) {
		List<DateTimeFormatter> formatters = new ArrayList<>();
		String language = locale.getLanguage();
		String[] patterns;
		if ("zh".equals(language)) {
			patterns = new String[] { "uuuu'年'M'月'd'日'", "uuuu'年'MM'月'dd'日'", "d MMMM uuuu", "ddMMMuuuu" };
		} else if ("ja".equals(language)) {
			patterns = new String[] { "uuuu'年'M'月'd'日'", "uuuu'年'MM'月'dd'日'", "d MMMM uuuu", "ddMMMuuuu" };
		} else if ("ko".equals(language)) {
			patterns = new String[] { "uuuu'년'M'월'd'일'", "uuuu'년'MM'월'dd'일'", "d MMMM uuuu", "ddMMMuuuu" };
		} else {
			patterns = new String[] { "dMMMuuuu", "ddMMMMuuuu" };
		}
		for (String pattern : patterns) {
			formatters.add(new DateTimeFormatterBuilder()
				.parseLenient()
				.parseCaseInsensitive()
				.appendPattern(pattern)
				.toFormatter(locale));
		}
		return formatters;
	}

	// Converts full-width digits to ASCII and all kinds of whitespace to plain spaces.
	private static String normalizeDigits(String source) {
		StringBuilder normalized = new StringBuilder(source.length());
		for (char ch : source.toCharArray()) {
			// Full-width digits form a contiguous block, so the offset from full-width zero gives
			// the ASCII digit.
			if (ch >= '０' && ch <= '９') {
				normalized.append((char)('0' + (ch - '０')));
			} else if (Character.isWhitespace(ch) || ch == '\u00A0' || ch == '\u202F') {
				normalized.append(' ');
			} else {
				normalized.append(ch);
			}
		}
		return normalized.toString();
	}

	/**
	 * Accepts only the strict "HH:mm" form, e.g. "13:45". A null source throws
	 * NullPointerException, and any other input that doesn't match logs a warning and gives null.
	 */
	public static LocalTime parseHourMinute(String source) {
		try {
			return LocalTime.parse(source.trim(), hourMinuteFormatter);
		} catch (DateTimeParseException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			return null;
		}
	}

	public static LocalTime parseTime(String source) {
		if (source == null || source.isBlank()) {
			return null;
		}
		if (localeTimeParser == null || localeTimeParser.getLocale() != DataPaths.getLocale()) {
			// Accepts "1345", "13:45" and "13:45:30"; the colon and the seconds are optional.
			localeTimeParser = DateTimeFormatter.ofPattern("HH[:]mm[:ss]", DataPaths.getLocale());
		}
		try {
			return LocalTime.parse(source.trim(), localeTimeParser);
		} catch (DateTimeParseException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			return null;
		}
	}

	public static LocalDate parseDateFlexible(String source) {
		if (source == null || source.isBlank()) {
			return null;
		}
		try {
			return LocalDate.parse(source.trim(), flexibleDateParser);
		} catch (DateTimeParseException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			return null;
		}
	}

	/**
	 * Unlike parseDateFlexible, the text isn't trimmed here, so surrounding spaces make it fail.
	 */
	public static LocalTime parseTimeFlexible(String source) {
		if (source == null || source.isBlank()) {
			return null;
		}
		try {
			return LocalTime.parse(source, timeParser);
		} catch (DateTimeParseException e) {
			logger.log(Level.WARNING, e, e::getMessage);
			return null;
		}
	}

	/**
	 * Parsed values are read as UTC wall-clock time. Blank or unparseable input gives the missing
	 * marker, in UTC when the system offset allows it, which isMissing still reports as missing.
	 */
	public static ZonedDateTime parseZonedDateTime(String source) {
		LocalDateTime parsed = DateTimes.parseDateTimeValue(source);
		if (parsed != null) {
			return parsed.atZone(ZoneOffset.UTC);
		}
		return DateTimes.toUtc(DateTimes.minDateTime);
	}

	/**
	 * Uses the fixed US parsers, not the locale ones. A blank or absent time gives midnight, and a
	 * time starting with 24 gives the next midnight, so "5Jan2000, 24:00" gives 2000-01-06T00:00.
	 * Unlike parseDateAndTime, a time that won't parse gives null.
	 */
	public static LocalDateTime parseDateTimeValue(String source) {
		if (source == null || source.isBlank()) {
			return null;
		}
		String[] parts = source.split(",");
		if (parts.length == 1) {
			parts = source.split(" ");
		}
		LocalDate date = DateTimes.parseDateFlexible(parts[0].trim());
		if (date != null) {
			if (parts.length > 1) {
				String text = parts[1].trim();
				if (!text.isBlank()) {
					LocalTime time;
					if (text.startsWith("24")) {
						date = date.plusDays(1);
						time = LocalTime.of(0, 0);
					} else {
						time = DateTimes.parseTimeFlexible(text);
					}
					if (time != null) {
						return LocalDateTime.of(date, time);
					}
				} else {
					return date.atStartOfDay();
				}
			} else {
				return date.atStartOfDay();
			}
		}
		return null;
	}

	/**
	 * Same rules as parseDateTimeValue, applied to the date and time texts held in fields; null
	 * when fields.isValid() is false.
	 */
	static LocalDateTime parseDateTimeFromFields(DateFields fields) {
		if (!fields.isValid()) {
			return null;
		}
		LocalDate date = parseDateFlexible(fields.dateText);
		if (date != null) {
			LocalTime time;
			if (fields.timeText.isBlank()) {
				time = LocalTime.of(0, 0);
			} else if (fields.timeText.startsWith("24")) {
				date = date.plusDays(1);
				time = LocalTime.of(0, 0);
			} else {
				time = parseTimeFlexible(fields.timeText);
			}
			if (time != null) {
				return LocalDateTime.of(date, time);
			}
		}
		return null;
	}


	/**
	 * Same as {@link #formatDateAndLocalHourMinute(LocalDateTime)}.
	 */
	public static String format(LocalDateTime dateTime) {
		return formatDateAndLocalHourMinute(dateTime);
	}

	/**
	 * Same as {@link #formatDateAndLocalHourMinute(LocalDateTime)}.
	 */
	public static String formatDateTime(LocalDateTime dateTime) {
		return formatDateAndLocalHourMinute(dateTime);
	}

	/**
	 * Same as {@link #formatDateValue(LocalDate)}.
	 */
	public static String formatForFile(LocalDate date) {
		return formatDateValue(date);
	}

	/**
	 * Same as {@link #parseDateFlexible(String)}.
	 */
	public static LocalDate parseFromFile(String source) {
		return parseDateFlexible(source);
	}

	/**
	 * Same as {@link #parseDateTimeValue(String)}.
	 */
	public static LocalDateTime parseLocalDateTime(String source) {
		return parseDateTimeValue(source);
	}

	/**
	 * Same as {@link #parseDateTimeValue(String)}.
	 */
	public static LocalDateTime parseTimestamp(String source) {
		return parseDateTimeValue(source);
	}

	/**
	 * Same as {@link #atUtc(LocalDateTime)}; null stays null.
	 */
	public static ZonedDateTime toZonedDateTime(LocalDateTime dateTime) {
		return dateTime == null ? null : atUtc(dateTime);
	}

	/**
	 * Same as {@link #parseDateAndTime(String, String)}.
	 */
	public static LocalDateTime toDateTime(String datePart, String timePart) {
		return parseDateAndTime(datePart, timePart);
	}

	/**
	 * Same as {@link #normalizeDates(String)}: a label with the locale's date input hint.
	 */
	public static String withDateFormat(String source) {
		return normalizeDates(source);
	}

	/**
	 * @return the whole minutes of a duration, 0 for null
	 */
	public static int toMinutes(java.time.Duration duration) {
		// The int cast wraps for durations over Integer.MAX_VALUE minutes.
		return duration == null ? 0 : (int) duration.toMinutes();
	}
}
