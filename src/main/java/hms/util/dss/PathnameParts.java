package hms.util.dss;

/**
 * The six parts of a data-store pathname "/A/B/C/D/E/F/": A the group, B the location, C the
 * parameter, D the block start, E the interval and F the version.
 */
public final class PathnameParts {

    /** The parts A to F. */
    private final String[] parts;

    /**
     * @param a the group
     * @param b the location
     * @param c the parameter
     * @param d the block start
     * @param e the interval
     * @param f the version
     */
    public PathnameParts(String a, String b, String c, String d, String e, String f) {
        this.parts = new String[] {orEmpty(a), orEmpty(b), orEmpty(c), orEmpty(d), orEmpty(e), orEmpty(f)};
    }

    /**
     * Splits a pathname into its parts; missing parts are empty.
     *
     * @param pathname a pathname such as "/A/B/C/D/E/F/", may be null
     * @return its parts
     */
    public static PathnameParts parse(String pathname) {
        String[] found = new String[6];
        String text = pathname == null ? "" : pathname.trim();
        if (text.startsWith("/")) {
            text = text.substring(1);
        }
        String[] split = text.split("/", -1);
        for (int i = 0; i < found.length; i++) {
            found[i] = i < split.length ? split[i] : "";
        }
        return new PathnameParts(found[0], found[1], found[2], found[3], found[4], found[5]);
    }

    /**
     * @param text a part, may be null
     * @return the part, empty for null
     */
    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * @return the D part, the block start
     */
    public String getPartD() {
        return parts[3];
    }

    /**
     * @return the E part, the interval
     */
    public String getPartE() {
        return parts[4];
    }

    /**
     * @return the pathname, each part between slashes: "/A/B/C/D/E/F/"
     */
    @Override
    public String toString() {
        return "/" + String.join("/", parts) + "/";
    }
}
