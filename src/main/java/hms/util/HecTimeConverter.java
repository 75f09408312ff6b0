/*
 * Converts between HecTime, java.time values and short text, treating every local time as UTC.
 * Local values go through offset zero, and zoned values come back at offset zero. Also maps plot
 * block sizes to time units and parses day-month-year dates.
 */
package hms.util;

import hec.heclib.util.HecTime;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalUnit;
import java.util.Date;
import java.util.Locale;

public class HecTimeConverter
{
	private static final DateTimeFormatter dateFormatter = createDateFormatter();

	public static ZonedDateTime toZonedDateTime2(HecTime time)
	{
		if (time == null || !time.isDefined())
		{
			return null;
		}

		return Instant.ofEpochMilli(time.getTimeInMillis())
				.atOffset(ZoneOffset.ofHours(0))
				.toZonedDateTime();
	}

	public static ZonedDateTime localToZoned(LocalDateTime time)
	{
		return time.atZone(ZoneId.of("Z"));
	}

	public static HecTime zonedToHecTime(ZonedDateTime time)
	{
		// A null time yields a default-constructed HecTime instead of null.
		if (time == null)
			return new HecTime();

		return new HecTime(Date.from(time.toInstant()), 0);
	}

	public static HecTime localToHecTime(LocalDateTime time)
	{
		return new HecTime(Date.from(time.toInstant(ZoneOffset.ofHours(0))), 0);
	}

	public static HecTime localToHecTimeBlock(LocalDateTime time, int plotBlockSize)
	{
		HecTime hecTime = new HecTime(plotBlockSize);
		hecTime.set(Date.from(time.toInstant(ZoneOffset.ofHours(0))), 0);
		return hecTime;
	}

	public static LocalDateTime parseDate(String s)
	{
		// Parses two digits, an English month abbreviation in any case and four digits, then sets
		// the time to midnight.
		return LocalDateTime.of(LocalDate.parse(s, dateFormatter), LocalTime.MIDNIGHT);
	}

	public static TemporalUnit blockSizeUnit(int plotBlockSize)
	{
		// The sign of the block size is ignored. Magnitudes 1 to 5 map to days through centuries,
		// and anything else throws.
		switch (plotBlockSize)
		{
			case 1:
			case -1:
				return ChronoUnit.DAYS;
			case 2:
			case -2:
				return ChronoUnit.MONTHS;
			case 3:
			case -3:
				return ChronoUnit.YEARS;
			case 4:
			case -4:
				return ChronoUnit.DECADES;
			case 5:
			case -5:
				return ChronoUnit.CENTURIES;
			default:
				throw new IllegalArgumentException("blockSize not recognized");
		}
	}

	private static DateTimeFormatter createDateFormatter()
	{
		return new DateTimeFormatterBuilder().parseCaseInsensitive()
				.appendPattern("ddMMMyyyy")
				.toFormatter(Locale.ENGLISH);
	}

	public static String[] toMinutesAndSeconds(long millis)
	{
		final long totalSeconds = millis / 1000;
		// Minutes are not wrapped at 60, and leftover milliseconds are dropped: 125000 gives "02"
		// and "05", and 3725000 gives "62" and "05".
		final int minutes = (int) totalSeconds / 60;
		final long seconds = totalSeconds - minutes * 60;
		final String minutesText = String.format("%02d", minutes);
		final String secondsText = String.format("%02d", seconds);

		return new String[]{minutesText, secondsText};
	}
}
