package hms;

/**
 * Observer of the program messages that ErrorProcessor dispatches. Subclasses override the
 * observe methods they need; the others ignore their message. When ErrorProcessor announces the
 * message processor of a new simulation, the observer registers itself there too, so it also sees
 * the simulation's messages.
 */
public abstract class ErrorObserver implements MessageObserver {

    /** The destination whose messages this observer receives. */
    private final ErrorDestination destination;

    /** The simulation processor this observer is registered with, or null. */
    private SimulationMessageProcessor processor;

    /**
     * Creates an observer of the messages for every destination.
     */
    protected ErrorObserver() {
        this(ErrorDestination.UNKNOWN);
    }

    /**
     * Creates an observer of the messages for one destination.
     *
     * @param destination the destination to observe; UNKNOWN takes all
     */
    protected ErrorObserver(ErrorDestination destination) {
        this.destination = destination;
    }

    @Override
    public ErrorDestination destination() {
        return destination;
    }

    @Override
    public void observeNote(String message) {
        // Ignored unless a subclass wants notes.
    }

    @Override
    public void observeWarning(String message) {
        // Ignored unless a subclass wants warnings.
    }

    @Override
    public void observeError(String message) {
        // Ignored unless a subclass wants errors.
    }

    /**
     * Registers this observer with the message processor of a new simulation, leaving the one
     * it observed before.
     *
     * @param newProcessor the new processor, may be null
     */
    public void observeSimulationMessageProcessor(SimulationMessageProcessor newProcessor) {
        SimulationMessageProcessor old = processor;
        if (old != null) {
            old.unregisterObserver(this);
        }
        processor = newProcessor;
        if (newProcessor != null) {
            newProcessor.registerObserver(this);
        }
    }

    /**
     * The simulation processor is closing: only the reference is dropped, because the processor
     * clears its observer list itself.
     */
    @Override
    public void close() {
        processor = null;
    }

    /**
     * Stops observing: leaves ErrorProcessor and the simulation processor.
     */
    public void releaseReferences() {
        ErrorProcessor.unregisterObserver(this);
        SimulationMessageProcessor old = processor;
        processor = null;
        if (old != null) {
            old.unregisterObserver(this);
        }
    }
}
