package hms;

import java.time.LocalDateTime;

/**
 * The program's version. Files the program writes carry it, and readers compare the version a
 * file was saved with against it to decide which conversions an older file needs; so the version
 * is the newest file format that the readers know ("4.13").
 */
public final class AppVersion {

    /** The full version, its parts separated by points. */
    private static final String VERSION = "4.13";

    /** The build number. */
    private static final String BUILD = "1";

    /** The release type; any other type marks a pre-release build. */
    private static final String RELEASE = "Release";

    /** The type of this build. */
    private static final String TYPE = RELEASE;

    private AppVersion() {
    }

    /**
     * @return the full version
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * @param parts how many leading parts to give
     * @return the version cut to that many parts ("4.13" for 3, "4" for 1)
     */
    public static String getVersionString(int parts) {
        String[] fields = VERSION.split("\\.");
        int count = Math.max(1, Math.min(parts, fields.length));
        return String.join(".", java.util.Arrays.copyOf(fields, count));
    }

    /**
     * @return the build number
     */
    public static String getBuild() {
        return BUILD;
    }

    /**
     * @return the type of this build, "Release" for a general release
     */
    public static String getType() {
        return TYPE;
    }

    /**
     * @return whether this build is a pre-release, whose use falls under the non-disclosure
     *         agreement
     */
    public static boolean isPreRelease() {
        return !RELEASE.equals(TYPE);
    }

    /**
     * @return the build's date and time as recorded by the build resources, empty when they
     *         hold none
     */
    public static String getTime() {
        LocalDateTime time = VersionInfo.getRevisionDateTime();
        return time == null ? "" : time.toString();
    }

    /**
     * @return the part of a file name that keeps this version's files apart from those of other
     *         versions: the first two version parts without the point ("413")
     */
    public static String fileSuffix() {
        return getVersionString(2).replace(".", "");
    }

    /**
     * Compares two versions part by part, numerically; a missing part counts as 0, so "4.1"
     * equals "4.1.0", and "4.10" is after "4.9". Letters after a part's digits are ignored.
     *
     * @param first  a version
     * @param second another version
     * @return negative, zero or positive as the first is before, equal to or after the second
     */
    public static int compare(String first, String second) {
        String[] a = first == null ? new String[0] : first.trim().split("\\.");
        String[] b = second == null ? new String[0] : second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = Long.compare(partNumber(a, i), partNumber(b, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /**
     * @param parts the parts of a version
     * @param index a part's index
     * @return the number the part starts with, 0 when there is none
     */
    private static long partNumber(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String part = parts[index].trim();
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
