package hms;

/**
 * Where a program message is meant to be shown.
 */
public enum ErrorDestination {
    /** The message list of the main window (and the log). */
    DISPLAYLIST,
    /** A dialog that pops up over the window. */
    POPUP,
    /** No particular place; an observer with this destination receives messages for every one. */
    UNKNOWN
}
