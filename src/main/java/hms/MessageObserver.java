package hms;

/**
 * Receives the messages that a SimulationMessageProcessor dispatches. The processor hands each
 * message to the observers whose destination matches the message's, or is UNKNOWN.
 */
public interface MessageObserver {

    /**
     * @return the destination whose messages this observer wants; UNKNOWN takes all
     */
    ErrorDestination destination();

    /**
     * Called for a note.
     *
     * @param message the formatted message
     */
    void observeNote(String message);

    /**
     * Called for a warning.
     *
     * @param message the formatted message
     */
    void observeWarning(String message);

    /**
     * Called for an error.
     *
     * @param message the formatted message
     */
    void observeError(String message);

    /**
     * Called when the processor closes, so the observer drops its reference to it.
     */
    void close();
}
