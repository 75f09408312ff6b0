/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: the failure to read a
 * gridded data file.
 */
package mil.army.usace.hec.vortex.io;

/**
 * Thrown when a gridded data file or one of its records can't be read.
 */
public class DataReadException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     * @param cause   the failure underneath, or null
     */
    public DataReadException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message what failed
     */
    public DataReadException(String message) {
        super(message);
    }
}
