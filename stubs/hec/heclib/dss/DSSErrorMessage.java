/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the last error of a record file operation.
 */
package hec.heclib.dss;

/**
 * What went wrong in the last failed operation of a handle: a code, 0 for none, and a message.
 */
public class DSSErrorMessage {

    /** The error code: 0 for none, negative for a failure. */
    public int errorCode;

    /** What went wrong. */
    private final String message;

    /**
     * An error.
     *
     * @param errorCode the code, 0 for none
     * @param message what went wrong
     */
    DSSErrorMessage(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    /**
     * What went wrong.
     *
     * @return the message, empty for no error
     */
    public String message() {
        return message;
    }
}
