package hms.basin.task;

import hms.model.data.DataStore;
import hms.model.project.SimulationRun;

/**
 * Makes a simulation run the compute being prepared, before its run dialog is built.
 */
public class OpenRunEditorPrepareTask implements Runnable {

    private final String name;

    /**
     * @param name the run's name
     */
    public OpenRunEditorPrepareTask(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        SimulationRun run = DataStore.getProject().getRunManager().getRun(name);
        if (run != null) {
            DataStore.getInstance().prepare(run, false);
        }
    }
}
