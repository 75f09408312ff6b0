package hms.model.frequency;

import hms.SimulationMessageProcessor;
import hms.model.Project;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ProgressTracker;

/**
 * The compute of a frequency analysis as a whole: it gathers the messages of the analysis, which
 * computes its ordinates through runs of their own, and stands for the analysis to its listeners.
 */
class ComputeSession extends AbstractComputeRun {

    /** The analysis computing. */
    private final FrequencyAnalysis analysis;

    /**
     * @param project  the project of the analysis
     * @param analysis the analysis computing
     * @param force    true to compute every element, whether or not it changed
     */
    ComputeSession(Project project, FrequencyAnalysis analysis, boolean force) {
        super(project, analysis, force);
        this.analysis = analysis;
        setSpecification(analysis);
    }

    /**
     * Makes the session's messages the ones the program shows again, as a run of an ordinate
     * installs its own.
     */
    void refresh() {
        registerMessages();
    }

    /**
     * @return the messages of the compute
     */
    SimulationMessageProcessor getMessageProcessor() {
        return getMessageLog();
    }

    /**
     * Ends the compute: its messages are flushed.
     */
    void finish() {
        flushMessages();
    }

    @Override
    public String getRunName() {
        return analysis.getName();
    }

    /**
     * The ordinates prepare their own runs.
     */
    @Override
    public void prepare(boolean resume) {
    }

    /**
     * The ordinates compute in their own runs; the analysis drives them.
     */
    @Override
    protected void execute() {
    }

    @Override
    public ProgressTracker getComputeKind() {
        return analysis.getProgress();
    }

    /**
     * Computing the session computes the analysis, which runs its ordinates itself.
     */
    @Override
    protected boolean doCompute() {
        return analysis.compute() == 0;
    }
}
