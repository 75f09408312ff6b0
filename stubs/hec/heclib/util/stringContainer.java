/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a holder through which a method hands back one piece of text.
 */
package hec.heclib.util;

/**
 * One string that a called method fills in.
 */
public class stringContainer {

    /** The text handed back, null until set. */
    public String string;

    /**
     * The text, or an empty string when none was set.
     *
     * @return the text
     */
    @Override
    public String toString() {
        return string == null ? "" : string;
    }
}
