/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the record name "/A/B/C/D/E/F/" of the data files.
 */
package hec.heclib.dss;

import java.util.Locale;

/**
 * A record pathname of six parts: A (group or project), B (location), C (parameter), D (block
 * start date, or a grid's start time), E (interval, or a grid's end time) and F (version). Parts
 * are kept as given; the files compare them trimmed and without regard to case.
 */
public class DSSPathname {

    /** The six parts, never null. */
    private final String[] parts = {"", "", "", "", "", ""};

    /**
     * A pathname with all parts empty.
     */
    public DSSPathname() {
    }

    /**
     * A pathname parsed from "/A/B/C/D/E/F/".
     *
     * @param pathname the text
     */
    public DSSPathname(String pathname) {
        setPathname(pathname);
    }

    /**
     * Replaces all parts with those of "/A/B/C/D/E/F/"; missing parts become empty.
     *
     * @param pathname the text, null for all parts empty
     */
    public void setPathname(String pathname) {
        String[] split = split(pathname);
        System.arraycopy(split, 0, parts, 0, 6);
    }

    /**
     * The pathname, "/A/B/C/D/E/F/".
     *
     * @return the pathname
     */
    public String getPathname() {
        return "/" + String.join("/", parts) + "/";
    }

    /**
     * The pathname, "/A/B/C/D/E/F/".
     *
     * @return the pathname
     */
    public String pathname() {
        return getPathname();
    }

    /**
     * The pathname, "/A/B/C/D/E/F/".
     *
     * @return the pathname
     */
    @Override
    public String toString() {
        return getPathname();
    }

    /**
     * The A part.
     *
     * @return the part
     */
    public String aPart() {
        return parts[0];
    }

    /**
     * The B part.
     *
     * @return the part
     */
    public String bPart() {
        return parts[1];
    }

    /**
     * The C part.
     *
     * @return the part
     */
    public String cPart() {
        return parts[2];
    }

    /**
     * The D part.
     *
     * @return the part
     */
    public String dPart() {
        return parts[3];
    }

    /**
     * The E part.
     *
     * @return the part
     */
    public String ePart() {
        return parts[4];
    }

    /**
     * The E part.
     *
     * @return the part
     */
    public String getEPart() {
        return parts[4];
    }

    /**
     * The F part.
     *
     * @return the part
     */
    public String fPart() {
        return parts[5];
    }

    /**
     * Sets the A part.
     *
     * @param part the part, null for empty
     */
    public void setAPart(String part) {
        parts[0] = part == null ? "" : part;
    }

    /**
     * Sets the B part.
     *
     * @param part the part, null for empty
     */
    public void setBPart(String part) {
        parts[1] = part == null ? "" : part;
    }

    /**
     * Sets the C part.
     *
     * @param part the part, null for empty
     */
    public void setCPart(String part) {
        parts[2] = part == null ? "" : part;
    }

    /**
     * Sets the D part.
     *
     * @param part the part, null for empty
     */
    public void setDPart(String part) {
        parts[3] = part == null ? "" : part;
    }

    /**
     * Sets the E part.
     *
     * @param part the part, null for empty
     */
    public void setEPart(String part) {
        parts[4] = part == null ? "" : part;
    }

    /**
     * Sets the F part.
     *
     * @param part the part, null for empty
     */
    public void setFPart(String part) {
        parts[5] = part == null ? "" : part;
    }

    /**
     * Sets the collection member of the F part, written "C:000001|REST"; null or blank removes
     * it, leaving "REST".
     *
     * @param sequence the member number, such as "000001"
     */
    public void setCollectionSequence(String sequence) {
        String f = parts[5];
        int bar = f.indexOf('|');
        String rest = f.regionMatches(true, 0, "C:", 0, 2) && bar > 0 ? f.substring(bar + 1) : f;
        parts[5] = sequence == null || sequence.isBlank() ? rest : "C:" + sequence.trim() + "|" + rest;
    }

    /**
     * The interval of a time-series E part in seconds, and the length of the record blocks its
     * data is stored in: 1 day, 2 month, 3 year, 4 decade, 5 century, negative for irregular
     * data.
     *
     * @param ePart the E part, such as "1HOUR" or "IR-MONTH"
     * @param blockSize receives the block code in element 0
     * @return the interval in seconds, 0 for irregular data, -1 when the E part is no interval
     */
    public static int getTSIntervalSeconds(String ePart, int[] blockSize) {
        int minutes = HecTimeSeriesBase.getIntervalFromEPart(ePart);
        int code = HecTimeSeriesBase.blockCode(ePart);
        if (blockSize != null && blockSize.length > 0) {
            blockSize[0] = code;
        }
        if (code == 0) {
            return -1;
        }
        return Math.max(minutes, 0) * 60;
    }

    /**
     * The pathname as the files compare it: every part trimmed and in upper case.
     *
     * @param pathname the pathname
     * @return the normalized pathname
     */
    static String normalize(String pathname) {
        String[] p = split(pathname);
        for (int i = 0; i < p.length; i++) {
            p[i] = p[i].trim().toUpperCase(Locale.ROOT);
        }
        return "/" + String.join("/", p) + "/";
    }

    /**
     * Splits "/A/B/C/D/E/F/" into six parts; a missing leading or trailing slash is tolerated
     * and missing parts are empty.
     */
    private static String[] split(String pathname) {
        String[] out = {"", "", "", "", "", ""};
        if (pathname == null) {
            return out;
        }
        String s = pathname.trim();
        if (s.startsWith("/")) {
            s = s.substring(1);
        }
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        String[] tokens = s.split("/", -1);
        for (int i = 0; i < Math.min(6, tokens.length); i++) {
            out[i] = tokens[i];
        }
        return out;
    }
}
