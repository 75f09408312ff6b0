/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a handle on one record file that lists and looks up its records.
 */
package hec.heclib.dss;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A record file handle with a current pathname, a catalog of the records and record lookup.
 */
public class HecDataManager extends HecDSSFileAccess {

    /** The current record pathname of this handle. */
    private String pathname = "";

    /**
     * A handle on the default file.
     */
    public HecDataManager() {
    }

    /**
     * A handle on a file, which is created when it does not exist.
     *
     * @param fileName the file
     */
    public HecDataManager(String fileName) {
        super(fileName);
    }

    /**
     * Sets a library setting, such as the name of the program, which new files record.
     *
     * @param name the setting
     * @param value its text
     * @param number its number, recorded when the text is empty
     */
    public static void zset(String name, String value, int number) {
        synchronized (DssStore.LOCK) {
            DssStore.SETTINGS.put(name.toUpperCase(Locale.ROOT),
                    value == null || value.isEmpty() ? Integer.toString(number) : value);
        }
    }

    /**
     * Sets the current record pathname.
     *
     * @param pathname the pathname
     */
    public void setPathname(String pathname) {
        this.pathname = pathname == null ? "" : pathname;
    }

    /**
     * The current record pathname.
     *
     * @return the pathname, empty when none is set
     */
    public String pathname() {
        return pathname;
    }

    /**
     * Lets go of the file, as {@link #done()}.
     */
    public void closeDSSFile() {
        done();
    }

    /**
     * The format number of the file.
     *
     * @return the number, 0 when the file can't be opened
     */
    public int getDssFileVersion() {
        DssStore s = store(false);
        try {
            return s == null ? 0 : s.version();
        } catch (IOException e) {
            fail(e);
            return 0;
        }
    }

    /**
     * The pathnames of the records matching a mask, such as "/*&#47;BASIN/FLOW/*&#47;1HOUR/RUN 1/":
     * each part of the mask matches its part of a pathname ignoring case and surrounding spaces,
     * and a "*" in a part matches any text.
     *
     * @param sorted true to sort the pathnames (A, B, C and F parts, then D and E by date);
     *        otherwise they come in the file's order
     * @param mask the mask, null or empty for every record
     * @return the pathnames, empty when none match or the file can't be opened
     */
    public String[] getCatalog(boolean sorted, String mask) {
        List<String> matches = catalog(mask);
        if (sorted) {
            matches.sort(HecDataManager::comparePathnames);
        }
        return matches.toArray(new String[0]);
    }

    /**
     * The type code of a record: 100 for a regular-interval time series (its E part names an
     * interval), 110 for an irregular one, 200 for paired data, 300 for text and 400 for a grid.
     *
     * @param pathname the pathname
     * @return the code, 0 when the record is missing
     */
    public int recordType(String pathname) {
        DssStore s = store(false);
        if (s == null) {
            return 0;
        }
        byte[] record;
        try {
            record = s.get(pathname);
        } catch (IOException e) {
            fail(e);
            return 0;
        }
        if (record == null || record.length == 0) {
            return 0;
        }
        switch (record[0]) {
            case TIME_SERIES:
                return HecTimeSeriesBase.blockCode(new DSSPathname(pathname).ePart()) != 0 ? 100 : 110;
            case PAIRED_DATA:
                return 200;
            case TEXT:
                return 300;
            case GRID:
                return 400;
            default:
                return 0;
        }
    }

    /**
     * Whether a record exists. A time-series pathname whose D part is empty exists when any block
     * of the series does; one whose D part is a date exists when the block holding that date
     * does.
     *
     * @param pathname the pathname
     * @return true when it exists
     */
    public boolean recordExists(String pathname) {
        DssStore s = store(false);
        if (s == null) {
            return false;
        }
        try {
            if (s.get(pathname) != null) {
                return true;
            }
        } catch (IOException e) {
            fail(e);
            return false;
        }
        DSSPathname p = new DSSPathname(pathname);
        int code = HecTimeSeriesBase.blockCode(p.ePart());
        if (code == 0) {
            return false;
        }
        String d = p.dPart().trim();
        if (d.isEmpty()) {
            p.setDPart("*");
            return !catalog(p.getPathname()).isEmpty();
        }
        // A block date of another block length is looked up in the block of this file that
        // holds that date.
        LocalDateTime date = HecTimeSeriesBase.parseDPart(d);
        if (date == null) {
            return false;
        }
        p.setDPart(HecTimeSeriesBase.dPart(HecTimeSeriesBase.blockStart(date, code)));
        try {
            return s.get(p.getPathname()) != null;
        } catch (IOException e) {
            fail(e);
            return false;
        }
    }

    /**
     * The pathnames matching a mask, in the file's order.
     *
     * @param mask the mask, null or empty for every record
     * @return the pathnames, empty when the file can't be opened
     */
    List<String> catalog(String mask) {
        DssStore s = store(false);
        if (s == null) {
            return new ArrayList<>();
        }
        try {
            List<String> all = s.pathnames();
            if (mask == null || mask.isBlank()) {
                return all;
            }
            Pattern[] patterns = maskPatterns(mask);
            List<String> matches = new ArrayList<>();
            for (String name : all) {
                if (matches(patterns, name)) {
                    matches.add(name);
                }
            }
            return matches;
        } catch (IOException e) {
            fail(e);
            return new ArrayList<>();
        }
    }

    /**
     * One pattern per part of a mask.
     */
    private static Pattern[] maskPatterns(String mask) {
        DSSPathname m = new DSSPathname(mask);
        String[] parts = {m.aPart(), m.bPart(), m.cPart(), m.dPart(), m.ePart(), m.fPart()};
        Pattern[] patterns = new Pattern[6];
        for (int i = 0; i < 6; i++) {
            StringBuilder regex = new StringBuilder();
            for (String piece : parts[i].trim().split("\\*", -1)) {
                if (!regex.isEmpty()) {
                    regex.append(".*");
                }
                regex.append(Pattern.quote(piece));
            }
            patterns[i] = Pattern.compile(regex.toString(),
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
        return patterns;
    }

    /**
     * Whether every part of a pathname matches its pattern.
     */
    private static boolean matches(Pattern[] patterns, String pathname) {
        DSSPathname p = new DSSPathname(pathname);
        String[] parts = {p.aPart(), p.bPart(), p.cPart(), p.dPart(), p.ePart(), p.fPart()};
        for (int i = 0; i < 6; i++) {
            if (!patterns[i].matcher(parts[i].trim()).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Orders pathnames by their A, B, C and F parts ignoring case, then by D and E, by date where
     * they are dates (block starts, grid times).
     */
    private static int comparePathnames(String a, String b) {
        DSSPathname x = new DSSPathname(a);
        DSSPathname y = new DSSPathname(b);
        String[] px = {x.aPart(), x.bPart(), x.cPart(), x.fPart()};
        String[] py = {y.aPart(), y.bPart(), y.cPart(), y.fPart()};
        for (int i = 0; i < px.length; i++) {
            int c = px[i].trim().compareToIgnoreCase(py[i].trim());
            if (c != 0) {
                return c;
            }
        }
        int c = HecTimeSeriesBase.compareDParts(x.dPart(), y.dPart());
        return c != 0 ? c : HecTimeSeriesBase.compareDParts(x.ePart(), y.ePart());
    }
}
