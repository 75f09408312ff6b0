package hms;

import hms.util.MatrixStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of a check: whether it passed, the messages that say why not, and for a
 * correlation matrix the kind of fault found.
 */
public final class ValidationResult {

    /** The outcome of a check that passed. */
    private static final ValidationResult SUCCESS = new ValidationResult(true, List.of(), null);

    /** Whether the check passed. */
    private final boolean valid;

    /** The messages, in the order they were found. */
    private final List<String> messages;

    /** The fault of a correlation matrix, or null. */
    private final MatrixStatus status;

    private ValidationResult(boolean valid, List<String> messages, MatrixStatus status) {
        this.valid = valid;
        this.messages = Collections.unmodifiableList(new ArrayList<>(messages));
        this.status = status;
    }

    /**
     * @return the outcome of a check that passed
     */
    public static ValidationResult success() {
        return SUCCESS;
    }

    /**
     * Same as {@link #success()}.
     *
     * @return the outcome of a check that passed
     */
    public static ValidationResult valid() {
        return SUCCESS;
    }

    /**
     * @param valid   whether the check passed
     * @param message the message, none when null or empty
     * @return the outcome
     */
    public static ValidationResult of(boolean valid, String message) {
        return new ValidationResult(valid, message == null || message.isEmpty() ? List.of() : List.of(message), null);
    }

    /**
     * @param valid    whether the check passed
     * @param messages the messages
     * @return the outcome
     */
    public static ValidationResult of(boolean valid, List<String> messages) {
        return new ValidationResult(valid, messages == null ? List.of() : messages, null);
    }

    /**
     * @param status the fault found in a correlation matrix
     * @return the outcome of a failed matrix check
     */
    public static ValidationResult of(MatrixStatus status) {
        return new ValidationResult(false, List.of(), status);
    }

    /**
     * Joins outcomes: valid only when all are, with all their messages.
     *
     * @param results the outcomes
     * @return the joined outcome; the first matrix fault found is kept
     */
    public static ValidationResult combine(ValidationResult... results) {
        boolean valid = true;
        List<String> messages = new ArrayList<>();
        MatrixStatus status = null;
        for (ValidationResult result : results) {
            if (result == null) {
                continue;
            }
            valid &= result.valid;
            messages.addAll(result.messages);
            if (status == null) {
                status = result.status;
            }
        }
        return new ValidationResult(valid, messages, status);
    }

    /**
     * @return whether the check passed
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * @return the messages, which cannot be changed
     */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * @return the fault of a correlation matrix, null when there is none
     */
    public MatrixStatus getStatus() {
        return status;
    }
}
