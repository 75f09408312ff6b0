package hms.fileio;

/** Thrown when an issue is encountered in the execution of a {@link FeatureSource} */
public final class FeatureSourceException extends RuntimeException {

    /**
     * Unchecked, so callers of toSubbasinData need not declare it.
     */
    public FeatureSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
