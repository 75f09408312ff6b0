package hms.gui.workspace;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.SimulationMessageProcessor;

/**
 * Shows the messages of one compute, those its message processor sends to the message list, in
 * the message pane.
 */
class PaneMessageListener extends ErrorObserver {

    private final WorkspacePane pane;

    /**
     * @param processor the compute's message processor
     * @param pane      the pane that shows the messages
     */
    PaneMessageListener(SimulationMessageProcessor processor, WorkspacePane pane) {
        super(ErrorDestination.DISPLAYLIST);
        this.pane = pane;
        observeSimulationMessageProcessor(processor);
    }

    /**
     * Stops listening to the processor.
     */
    void release() {
        observeSimulationMessageProcessor(null);
    }

    @Override
    public void observeNote(String message) {
        pane.showNote(message);
    }

    @Override
    public void observeWarning(String message) {
        pane.showWarning(message);
    }

    @Override
    public void observeError(String message) {
        pane.showError(message);
    }
}
