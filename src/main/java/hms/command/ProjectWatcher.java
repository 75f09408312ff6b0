package hms.command;

import hms.model.project.AbstractComputeRun;
import hms.model.project.ProgressListener;
import hms.model.project.ProgressTracker;

/**
 * Watches the progress of the compute run that the command interface has attached, and sends the
 * host a compute progress message, with the run's latest status text, each time the run's
 * progress moves on.
 */
class ProjectWatcher extends ProgressListener {

    /** The tracker watched; its source is the run whose progress it counts. */
    private final ProgressTracker tracker;

    /** The command interface that sends the messages; null once detached. */
    private volatile HmsCommand hmsCommand;

    /**
     * True when the run is one step of a larger compute, such as a trial of an optimization, so
     * the run is not asked at its end whether it has a notice for the user.
     */
    private final boolean avoidQuery;

    /** The run's latest status text. */
    private String status = "";

    /**
     * Registers with the tracker.
     *
     * @param tracker the progress of the compute run
     * @param hmsCommand the command interface that sends the messages
     * @param avoidQuery true to leave out the query at the end of the run
     */
    ProjectWatcher(ProgressTracker tracker, HmsCommand hmsCommand, boolean avoidQuery) {
        super(tracker);
        this.tracker = tracker;
        this.hmsCommand = hmsCommand;
        this.avoidQuery = avoidQuery;
    }

    /**
     * Stops watching; progress that still arrives is dropped.
     */
    @Override
    public void detach() {
        hmsCommand = null;
        super.detach();
    }

    /**
     * Keeps the run's status text for the next progress message.
     */
    @Override
    public void onNameChanged(String name) {
        status = name == null ? "" : name;
    }

    /**
     * Sends the progress to the host.
     */
    @Override
    public void onPrimaryProgress(int newValue) {
        HmsCommand command = hmsCommand;
        if (command != null) {
            command.sendCallbackMessage(command.documentToString(command.createComputeProgress(status, newValue)));
        }
    }

    /**
     * At the end of the run, unless the query is to be avoided, asks the run whether a notice was
     * requested while it computed; the run then posts the notice, which its message watcher
     * passes on to the host.
     */
    @Override
    public void onPrimaryFinished(boolean done) {
        AbstractComputeRun run = tracker.getSource();
        if (!avoidQuery && hmsCommand != null && run != null) {
            run.consumeNotify();
        }
    }
}
