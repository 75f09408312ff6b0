package hms.model;

/**
 * Raised when the compute of a model element cannot go on, such as when a reservoir cannot route
 * its outflow; the element's compute catches it and reports the failure.
 */
public class ModelRunException extends Exception {

    private static final long serialVersionUID = 1L;
}
