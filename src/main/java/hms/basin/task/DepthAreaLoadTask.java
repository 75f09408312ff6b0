package hms.basin.task;

import hms.model.data.DataStore;

/**
 * Makes a depth-area analysis the current one, before its dialog is built.
 */
public class DepthAreaLoadTask implements Runnable {

    private final String name;

    /**
     * @param name the analysis's name
     */
    public DepthAreaLoadTask(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        DataStore.getProject().getDepthAreaAnalysisManager().loadAnalysis(name, true);
    }
}
