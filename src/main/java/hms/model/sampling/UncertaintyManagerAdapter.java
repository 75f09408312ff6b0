package hms.model.sampling;

/**
 * Follows the analyses of a project's Monte Carlo manager as a whole: one is added or changed, one
 * is about to be removed, one was renamed. Every event does nothing unless a subclass overrides it.
 */
public class UncertaintyManagerAdapter extends UncertaintyManagerListener {

    /**
     * @param source the manager of the analyses to follow
     */
    public UncertaintyManagerAdapter(UncertaintyAnalysisManager source) {
        super(source);
    }

    @Override
    public void onModelAdded(UncertaintyAnalysis model) {
        samplingMethodChanged(model);
    }

    @Override
    public void onModelReplaced(UncertaintyAnalysis model) {
        samplingMethodChanged(model);
    }

    @Override
    public void onModelRemoving(UncertaintyAnalysis model) {
        samplingMethodRemoved(model);
    }

    @Override
    public void onModelRenamed(UncertaintyAnalysis model, String name) {
        samplingMethodRenamed(model, name);
    }

    /**
     * @param analysis an analysis that was added or changed
     */
    public void samplingMethodChanged(UncertaintyAnalysis analysis) {
    }

    /**
     * @param analysis an analysis about to be removed
     */
    public void samplingMethodRemoved(UncertaintyAnalysis analysis) {
    }

    /**
     * @param analysis an analysis that was renamed
     * @param oldName  its former name
     */
    public void samplingMethodRenamed(UncertaintyAnalysis analysis, String oldName) {
    }
}
