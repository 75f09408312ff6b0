package hms.model.sampling;

/**
 * Follows the analyses of a project's Monte Carlo manager as a whole: one is added or changed, one
 * is about to be removed, one was renamed. Every event does nothing unless a subclass overrides it.
 */
public class RadiationListener extends FlowTableListenerBase {

    /**
     * @param source the manager of the analyses to follow
     */
    public RadiationListener(FlowTableSource source) {
        super(source);
    }

    @Override
    public void onModelAdded(FlowTableEvent model) {
        samplingMethodChanged(model);
    }

    @Override
    public void onModelReplaced(FlowTableEvent model) {
        samplingMethodChanged(model);
    }

    @Override
    public void onModelRemoving(FlowTableEvent model) {
        samplingMethodRemoved(model);
    }

    @Override
    public void onModelRenamed(FlowTableEvent model, String name) {
        samplingMethodRenamed(model, name);
    }

    /**
     * @param analysis an analysis that was added or changed
     */
    public void samplingMethodChanged(FlowTableEvent analysis) {
    }

    /**
     * @param analysis an analysis about to be removed
     */
    public void samplingMethodRemoved(FlowTableEvent analysis) {
    }

    /**
     * @param analysis an analysis that was renamed
     * @param oldName  its former name
     */
    public void samplingMethodRenamed(FlowTableEvent analysis, String oldName) {
    }
}
