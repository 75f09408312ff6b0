/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the failure of a data arithmetic operation.
 */
package hec.hecmath;

/**
 * A data arithmetic operation could not be carried out.
 */
public class HecMathException extends Exception {

    /**
     * A failure.
     *
     * @param message what went wrong
     */
    public HecMathException(String message) {
        super(message);
    }
}
