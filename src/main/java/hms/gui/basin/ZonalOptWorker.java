package hms.gui.basin;

import javax.swing.SwingWorker;

/**
 * Creates the zonal optimization trials off the event dispatch thread, then shows the wizard's
 * finished card.
 */
class ZonalOptWorker extends SwingWorker<Void, Void> {

    /** The wizard that asked for the trials. */
    private final ZonalOptimizationWizard wizard;

    /** The trial name as typed; the wizard makes it unique. */
    private final String name;

    /**
     * @param wizard the wizard that asked for the trials
     * @param name   the trial name as typed
     */
    ZonalOptWorker(ZonalOptimizationWizard wizard, String name) {
        this.wizard = wizard;
        this.name = name;
    }

    @Override
    protected Void doInBackground() {
        wizard.createTrials(name);
        return null;
    }

    @Override
    protected void done() {
        wizard.showFinished();
    }
}
