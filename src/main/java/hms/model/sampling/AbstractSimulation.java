package hms.model.sampling;

import hec.heclib.dss.DSSPathname;

import hms.model.Project;
import hms.model.project.ProgressTracker;

/**
 * The run that computes the realizations of a sampled model one after another. Before each
 * realization computes, the values sampled for it are applied to the run's basin and meteorologic
 * models, and the realization writes its results under its own collection member of the F part,
 * so the realizations' records stand side by side in the same file.
 */
public abstract class AbstractSimulation extends ProjectVariableApplier {

    /** The model whose realizations this run computes. */
    private final SamplingModel model;

    /** The realization computing now, counted from 1. */
    private int instance;

    /**
     * @param project  the project of the model
     * @param model    the model whose realizations this run computes
     * @param prepared true to compute every element, whether or not it changed
     */
    protected AbstractSimulation(Project project, SamplingModel model, boolean prepared) {
        super(project, model, prepared);
        this.model = model;
        this.instance = 1;
        setSpecification(model);
        registerMessages();
    }

    /**
     * @return the file the basin writes the results of a realization to
     */
    public abstract String getDssPath();

    /**
     * @return the progress of the analysis this run computes for
     */
    public abstract ProgressTracker getProgress();

    @Override
    public ProgressTracker getComputeKind() {
        return getProgress();
    }

    /**
     * @return the realization computing now, counted from 1
     */
    public int getInstance() {
        return instance;
    }

    /**
     * @param instance the realization to compute next, counted from 1
     */
    public void setInstance(int instance) {
        this.instance = instance;
    }

    /**
     * @return the file the realization computed last wrote its results to
     */
    protected String getOutputPath() {
        return getDssPath();
    }

    /**
     * Applies the values sampled for the current realization once the models are prepared, so
     * the meteorology and the basin compute with them.
     */
    @Override
    public void prepareRun() {
        super.prepareRun();
        applyToVariables(model.getAnalysisVariables(), getTimeWindow());
    }

    /**
     * Ends the sampling of every realization: applying the sampled values may have moved the
     * window of the run, which goes back to the window of the model.
     */
    void completeSampling() {
        setTimeOverride(getTimeWindow().getStart(), getTimeWindow().getEnd());
    }

    /**
     * Counts a realization as done, whatever its outcome, in the second level of the progress.
     *
     * @param succeeded whether the realization computed
     */
    protected void complete(boolean succeeded) {
        getProgress().incrementSecondary();
    }

    /**
     * The F part of the model, marked with the current realization as its collection member, such
     * as "C:000003|MCA:Name" for the third.
     */
    @Override
    public String getSpecificationNote() {
        DSSPathname pathname = new DSSPathname();
        pathname.setFPart(super.getSpecificationNote());
        pathname.setCollectionSequence(String.format("%06d", instance));
        return pathname.fPart();
    }
}
