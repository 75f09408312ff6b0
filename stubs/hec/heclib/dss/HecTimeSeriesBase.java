/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the intervals of time-series records and the blocks their values are stored in.
 */
package hec.heclib.dss;

import hec.heclib.util.HecTime;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A record file handle for time series. The E part of a time-series pathname names its
 * interval; its values are stored in blocks of a day, month, year, decade or century (longer for
 * longer intervals), one record per block, whose D part is the block's start date such as
 * "01JAN2000".
 */
public class HecTimeSeriesBase extends HecDataManager {

    /** The standard regular intervals, E part to minutes. */
    private static final Map<String, Integer> INTERVALS = new LinkedHashMap<>();

    static {
        int[] minutes = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30};
        for (int m : minutes) {
            INTERVALS.put(m + "MIN", m);
        }
        int[] hours = {1, 2, 3, 4, 6, 8, 12};
        for (int h : hours) {
            INTERVALS.put(h + "HOUR", h * 60);
        }
        INTERVALS.put("1DAY", 1440);
        INTERVALS.put("1WEEK", 10080);
        INTERVALS.put("1MON", 43200);
        INTERVALS.put("1YEAR", 525600);
    }

    /** An interval written with another count or unit spelling, such as "2HOURS". */
    private static final Pattern LOOSE_INTERVAL =
            Pattern.compile("(\\d+)\\s*(MIN|MINS|MINUTE|MINUTES|HOUR|HOURS|DAY|DAYS|WEEK|WEEKS|MON|MONTH|MONTHS|YEAR|YEARS)");

    /** Block lengths of irregular E parts; the codes are negative. */
    private static final Map<String, Integer> IRREGULAR_BLOCKS = Map.of(
            "IR-DAY", -1, "IR-MONTH", -2, "IR-YEAR", -3, "IR-DECADE", -4, "IR-CENTURY", -5);

    /** Block start dates, "01JAN2000". */
    private static final DateTimeFormatter D_PART = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("ddMMMyyyy").toFormatter(Locale.US);

    /**
     * A handle on the default file.
     */
    public HecTimeSeriesBase() {
    }

    /**
     * A handle on a file, which is created when it does not exist.
     *
     * @param fileName the file
     */
    public HecTimeSeriesBase(String fileName) {
        super(fileName);
    }

    /**
     * The interval an E part names.
     *
     * @param ePart the E part, such as "15MIN" or "1DAY"
     * @return the minutes, 0 for an irregular E part ("IR-MONTH"), -1 when it names no interval
     */
    public static int getIntervalFromEPart(String ePart) {
        if (ePart == null) {
            return -1;
        }
        String e = ePart.trim().toUpperCase(Locale.ROOT);
        if (e.startsWith("IR-")) {
            return 0;
        }
        Integer minutes = INTERVALS.get(e);
        if (minutes != null) {
            return minutes;
        }
        Matcher m = LOOSE_INTERVAL.matcher(e);
        if (!m.matches()) {
            return -1;
        }
        int count = Integer.parseInt(m.group(1));
        int unit = switch (m.group(2).charAt(0)) {
            case 'H' -> 60;
            case 'D' -> 1440;
            case 'W' -> 10080;
            case 'Y' -> 525600;
            default -> m.group(2).startsWith("MON") ? 43200 : 1;
        };
        return count * unit;
    }

    /**
     * The E part of a standard interval.
     *
     * @param minutes the interval in minutes
     * @return the E part, such as "1HOUR", empty when the interval is not a standard one
     */
    public static String getEPartFromInterval(int minutes) {
        for (Map.Entry<String, Integer> e : INTERVALS.entrySet()) {
            if (e.getValue() == minutes) {
                return e.getKey();
            }
        }
        return "";
    }

    /**
     * The block length of an E part: 1 day, 2 month, 3 year, 4 decade, 5 century, negative for
     * irregular data.
     *
     * @param ePart the E part
     * @return the code, 0 when the E part names no interval
     */
    static int blockCode(String ePart) {
        String e = ePart == null ? "" : ePart.trim().toUpperCase(Locale.ROOT);
        Integer irregular = IRREGULAR_BLOCKS.get(e);
        if (irregular != null) {
            return irregular;
        }
        int minutes = getIntervalFromEPart(e);
        if (minutes <= 0) {
            return 0;
        }
        if (minutes < 15) {
            return 1;
        }
        if (minutes < 1440) {
            return 2;
        }
        if (minutes < 10080) {
            return 3;
        }
        return minutes < 525600 ? 4 : 5;
    }

    /**
     * The start of the block that holds a time.
     *
     * @param time the time
     * @param code the block code
     * @return the block start, midnight of its first day
     */
    static LocalDateTime blockStart(LocalDateTime time, int code) {
        LocalDate d = time.toLocalDate();
        return switch (Math.abs(code)) {
            case 1 -> d.atStartOfDay();
            case 2 -> d.withDayOfMonth(1).atStartOfDay();
            case 3 -> d.withDayOfYear(1).atStartOfDay();
            case 4 -> LocalDate.of(Math.floorDiv(d.getYear(), 10) * 10, 1, 1).atStartOfDay();
            default -> LocalDate.of(Math.floorDiv(d.getYear(), 100) * 100, 1, 1).atStartOfDay();
        };
    }

    /**
     * The start of the next block.
     *
     * @param start a block start
     * @param code the block code
     * @return the next block's start
     */
    static LocalDateTime nextBlock(LocalDateTime start, int code) {
        return switch (Math.abs(code)) {
            case 1 -> start.plusDays(1);
            case 2 -> start.plusMonths(1);
            case 3 -> start.plusYears(1);
            case 4 -> start.plusYears(10);
            default -> start.plusYears(100);
        };
    }

    /**
     * The D part of a block start.
     *
     * @param blockStart the block start
     * @return the D part, such as "01JAN2000"
     */
    static String dPart(LocalDateTime blockStart) {
        return D_PART.format(blockStart).toUpperCase(Locale.ROOT);
    }

    /**
     * Reads a block D part.
     *
     * @param dPart the D part, such as "01JAN2000"
     * @return its midnight, null when it is no date
     */
    static LocalDateTime parseDPart(String dPart) {
        try {
            return LocalDate.parse(dPart.trim(), D_PART).atStartOfDay();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Orders D or E parts by date and time when both are dates (such as "01JAN2000" or a grid's
     * "01JAN2000:0600"), otherwise as text ignoring case.
     *
     * @param a a part
     * @param b another part
     * @return negative, zero or positive
     */
    static int compareDParts(String a, String b) {
        HecTime x = new HecTime(a);
        HecTime y = new HecTime(b);
        if (x.isDefined() && y.isDefined()) {
            return Long.compare(x.getTimeInMillis(), y.getTimeInMillis());
        }
        return a.trim().compareToIgnoreCase(b.trim());
    }
}
