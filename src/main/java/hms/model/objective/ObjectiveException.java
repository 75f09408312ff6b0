package hms.model.objective;

/**
 * Error raised by objective function code.
 */
public class ObjectiveException extends Error {

    /**
     * Extends Error, so it is unchecked and escapes catch (Exception) blocks.
     */
    public ObjectiveException(final String msg) {
        super(msg);
    }
}
