package hms.gui.workspace;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.ErrorProcessor;

/**
 * Shows the program's messages, those that ErrorProcessor sends to the message list, in the
 * message pane. {@link #releaseReferences()} ends it.
 */
class PaneHydrologyListener extends ErrorObserver {

    private final WorkspacePane pane;

    /**
     * @param pane the pane that shows the messages
     */
    PaneHydrologyListener(WorkspacePane pane) {
        super(ErrorDestination.DISPLAYLIST);
        this.pane = pane;
        ErrorProcessor.registerObserver(this);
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
