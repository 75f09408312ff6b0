/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: the date and time text
 * of DSS grid pathnames.
 */
package mil.army.usace.hec.vortex.io;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;

/**
 * Reads and writes times as the D and E parts of a grid pathname name them, such as
 * "01JAN2020:0600", in UTC. The end of a day may be written "2400" of that day.
 */
final class DssTimes {

    private static final DateTimeFormatter DATE = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern("ddMMMyyyy")
            .toFormatter(Locale.ENGLISH);

    private DssTimes() {
    }

    /**
     * @param text a time such as "01JAN2020:0600" or "01JAN2020:2400"
     * @return the time, or null for text that is not one
     */
    static ZonedDateTime parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        int colon = trimmed.indexOf(':');
        if (colon != 9 || trimmed.length() < 14) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(trimmed.substring(0, 9), DATE);
            int hours = Integer.parseInt(trimmed.substring(10, 12));
            int minutes = Integer.parseInt(trimmed.substring(12, 14));
            return date.atStartOfDay(ZoneOffset.UTC).plusHours(hours).plusMinutes(minutes);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @param time a time
     * @param end  true for the end of a window, which writes midnight as "2400" of the day before
     * @return the text
     */
    static String format(ZonedDateTime time, boolean end) {
        ZonedDateTime utc = time.withZoneSameInstant(ZoneOffset.UTC);
        if (end && utc.getHour() == 0 && utc.getMinute() == 0) {
            return DATE.format(utc.minusDays(1)).toUpperCase(Locale.ROOT) + ":2400";
        }
        return DATE.format(utc).toUpperCase(Locale.ROOT) + ":" + String.format(Locale.ROOT, "%02d%02d", utc.getHour(), utc.getMinute());
    }
}
