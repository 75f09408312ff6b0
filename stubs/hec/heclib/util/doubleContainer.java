/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * a holder through which a method hands back one number.
 */
package hec.heclib.util;

/**
 * One double that a called method fills in.
 */
public class doubleContainer {

    /** The value handed back. */
    public double value;
}
