package hms.command;

import hms.ErrorDestination;
import hms.MessageObserver;
import hms.SimulationMessageProcessor;

/**
 * Watches the messages of the compute run that the command interface has attached and sends each
 * note, warning and error on to the host as a compute message.
 */
class ModelWatcher implements MessageObserver {

    /** The message processor of the run; null once detached or closed. */
    private volatile SimulationMessageProcessor processor;

    /** The command interface that sends the messages; null once detached. */
    private volatile HmsCommand hmsCommand;

    /**
     * Registers with the run's message processor.
     *
     * @param processor the message processor of the compute run
     * @param hmsCommand the command interface that sends the messages
     */
    ModelWatcher(SimulationMessageProcessor processor, HmsCommand hmsCommand) {
        this.processor = processor;
        this.hmsCommand = hmsCommand;
        processor.registerObserver(this);
    }

    /**
     * Stops watching: unregisters from the processor, and messages that still arrive are dropped.
     */
    void detach() {
        hmsCommand = null;
        SimulationMessageProcessor current = processor;
        processor = null;
        if (current != null) {
            current.unregisterObserver(this);
        }
    }

    /**
     * @return UNKNOWN, so that the messages for every destination are watched
     */
    @Override
    public ErrorDestination destination() {
        return ErrorDestination.UNKNOWN;
    }

    /**
     * Sends a note to the host.
     */
    @Override
    public void observeNote(String message) {
        send("Note", message);
    }

    /**
     * Sends a warning to the host.
     */
    @Override
    public void observeWarning(String message) {
        send("Warning", message);
    }

    /**
     * Sends an error to the host.
     */
    @Override
    public void observeError(String message) {
        send("Error", message);
    }

    /**
     * Drops the processor, which is closing and lets go of its observers itself.
     */
    @Override
    public void close() {
        processor = null;
    }

    /**
     * Sends one message as a compute message of the given type.
     *
     * @param type the type of the message
     * @param message the text of the message
     */
    private void send(String type, String message) {
        HmsCommand command = hmsCommand;
        if (command != null) {
            command.sendCallbackMessage(command.documentToString(command.createComputeMessage(type, message)));
        }
    }
}
