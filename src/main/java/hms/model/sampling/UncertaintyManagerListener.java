package hms.model.sampling;

import hms.model.ModelObserver;

/**
 * Empty defaults, so subclasses override only the events they need. UncertaintyAnalysisManager
 * notifies only observers of this type.
 */
public class UncertaintyManagerListener extends ModelObserver {

    public UncertaintyManagerListener(UncertaintyAnalysisManager model) {
        super(model);
    }

    /**
     * Stops listening: the source drops this listener.
     */
    public void dispose() {
        detach();
    }

    public void onModelAdded(UncertaintyAnalysis model) {}

    public void onModelRemoving(UncertaintyAnalysis model) {}

    public void onModelRemoved(String name) {}

    public void onModelRenaming(UncertaintyAnalysis model, String newName) {}

    public void onModelRenamed(UncertaintyAnalysis model, String name) {}

    public void onModelReplaced(UncertaintyAnalysis model) {}
}
