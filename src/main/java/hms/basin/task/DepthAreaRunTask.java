package hms.basin.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.analysis.BasinAnalysisRun;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.DataStore;

import java.util.concurrent.Callable;

/**
 * Computes a depth-area analysis on its basin and meteorologic models. call() returns 0 when the
 * analysis computed and -1 otherwise.
 */
public class DepthAreaRunTask implements Callable {

    private final String name;
    private final boolean interactive;

    /**
     * @param name        the analysis's name
     * @param interactive the batch's interactive setting, handed to the compute
     */
    public DepthAreaRunTask(String name, boolean interactive) {
        this.name = name;
        this.interactive = interactive;
    }

    /**
     * @return 0 when the analysis computed, -1 when it is missing or failed
     */
    public Integer execute() {
        try {
            Project project = DataStore.getProject();
            DepthAreaAnalysis analysis = project.getDepthAreaAnalysisManager().getAnalysis(name, false);
            if (analysis == null) {
                return -1;
            }
            BasinAnalysisRun compute = new BasinAnalysisRun(project, analysis, interactive);
            return OpenRunEditorShowTask.compute(project, compute, analysis, null) ? 0 : -1;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
